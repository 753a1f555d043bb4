/*
 * Finds implementations of a service interface through the Eclipse extension registry. The
 * constructor records the interface's fully qualified name. Each call to iterator scans the
 * ServiceLoader extension point of the com.torrazo.service.eclipse namespace and instantiates the
 * class attribute of every element whose type attribute equals that name. Failures are logged
 * through the plugin Activator rather than thrown, so callers may get an empty iterator.
 */
package com.torrazo.service.eclipse;

import com.torrazo.service.Service;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public class EclipseService<T>  extends Service<T> {

    public static final String SERVICE_EXTENSION_POINT_ID = "ServiceLoader";
    /**
     * Fully qualified interface name, e.g. "java.lang.Runnable" for Runnable.class.
     */
    private String serviceType;

    @Override
    public Iterator<T> iterator() {
        // Rebuilt on every call, so each iteration creates fresh provider instances.
        List<T> providers = new LinkedList<T>();
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        if (registry != null) {
            IExtensionPoint extensionPoint = registry.getExtensionPoint(
                    "com.torrazo.service.eclipse", SERVICE_EXTENSION_POINT_ID);
            if (extensionPoint != null) {
                IExtension[] extensions = extensionPoint.getExtensions();
                for (IExtension e : extensions) {
                    IConfigurationElement[] configs = e
                            .getConfigurationElements();
                    for (IConfigurationElement cfe : configs) {
                        String type = cfe.getAttribute("type");
                        // Calling equals on serviceType means an element lacking a type attribute
                        // (null) is skipped quietly.
                        if (serviceType.equals(type)) {
                            // A provider that fails to load is logged and left out, so the
                            // remaining matches are still returned.
                            try {
                                // Because of erasure this cast checks nothing here; a class not
                                // implementing T fails only where the caller uses it as T.
                                @SuppressWarnings("unchecked")
                                T provider = (T) cfe
                                        .createExecutableExtension("class");
                                providers.add(provider);
                            } catch (CoreException ce) {
                                Activator.getDefault()
                                        .getLog()
                                        .log(new Status(IStatus.ERROR,
                                                "com.torrazo.service.eclipse",
                                                "CoreException Thrown", ce));
                            }
                        }
                    }
                }
            } else {
                Activator
                        .getDefault()
                        .getLog()
                        .log(new Status(IStatus.ERROR, "com.torrazo.service.eclipse",
                                "Extension Point not found: " + SERVICE_EXTENSION_POINT_ID));
            }
        } else {
            Activator
                    .getDefault()
                    .getLog()
                    .log(new Status(IStatus.ERROR, "com.torrazo.service.eclipse",
                    		"Platform.getExtensionRegistry() call returned null"));
            // Falls through to an empty iterator, as a missing extension point does.
        }
        return providers.iterator();
    }

    public EclipseService(Class<T> service) {
        super(service);
        this.serviceType = service.getName();
    }
}
