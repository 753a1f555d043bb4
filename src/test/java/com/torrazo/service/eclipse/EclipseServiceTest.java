/*
 * Starts a fresh Equinox framework for each test, installs the platform and OSGi jars from the
 * test class path, the provider bundle and the plug-in as bundles, and resolves them. Each test
 * then loads EclipseServiceFactory through the plug-in bundle and calls it by reflection, as a
 * caller bundle would.
 */
package com.torrazo.service.eclipse;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * Runs the plug-in in Equinox beside a bundle that contributes providers, and looks them up as a
 * caller bundle does.
 */
public class EclipseServiceTest {

    private Framework framework;
    private Bundle plugin;

    @Before
    public void startEquinox() throws Exception {
        Map<String, String> config = new HashMap<String, String>();
        config.put(Constants.FRAMEWORK_STORAGE, "target/equinox");
        // Wipes any storage left in target/equinox when the framework is first initialised.
        config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        config.put("eclipse.consoleLog", "true");
        // Takes the first FrameworkFactory on the class path; next() throws if none is found.
        framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
        framework.start();
        List<String> paths = new ArrayList<String>();
        for (String path : System.getProperty("surefire.test.class.path").split(File.pathSeparator)) {
            // org.eclipse.osgi is skipped because it already runs as the system bundle.
            if (path.matches(".*/org/(eclipse/platform|osgi)/.*") && !path.contains("/org.eclipse.osgi/")) {
                paths.add(path);
            }
        }
        paths.add("target/test-classes/provider");
        // Added last, so after the install loop plugin holds this bundle.
        paths.add("target/classes");
        BundleContext context = framework.getBundleContext();
        for (String path : paths) {
            // A reference: location installs the directory or jar in place rather than copying it.
            plugin = context.installBundle("reference:" + new File(path).toURI());
        }
        // Passing null resolves every installed bundle, so loadClass can be wired.
        framework.adapt(FrameworkWiring.class).resolveBundles(null);
    }

    @After
    public void stopEquinox() throws Exception {
        framework.stop();
        framework.waitForStop(10000);
    }

    private Iterable<?> createService(Class<?> type) throws Exception {
        // The class comes from the bundle's own loader, not the test's, so it can only be reached
        // by reflection.
        Object factory = plugin.loadClass(EclipseServiceFactory.class.getName()).getConstructor().newInstance();
        return (Iterable<?>) factory.getClass().getMethod("createService", Class.class).invoke(factory, type);
    }

    @Test
    public void createsTheProvidersOfTheAskedTypeOnEachCall() throws Exception {
        Iterable<?> service = createService(List.class);
        List<Object> providers = new ArrayList<Object>();
        for (Object provider : service) {
            providers.add(provider);
        }
        // The Map provider is of another type; no.such.Provider can't be created and is logged.
        assertEquals(1, providers.size());
        assertTrue(providers.get(0) instanceof ArrayList);
        // A second iterator returns a new instance, which shows providers are created on each
        // iteration.
        assertNotSame(providers.get(0), service.iterator().next());
    }

    @Test
    public void findsNoProvidersWithoutExtensionRegistry() throws Exception {
        for (Bundle bundle : framework.getBundleContext().getBundles()) {
            if ("org.eclipse.equinox.registry".equals(bundle.getSymbolicName())) {
                bundle.stop();
            }
        }
        assertFalse(createService(List.class).iterator().hasNext());
    }
}
