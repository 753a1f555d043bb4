/*
 * Supplies ServiceFactory clients with a new registry-backed EclipseService on every createService
 * call.
 */
package com.torrazo.service.eclipse;

import com.torrazo.service.Service;
import com.torrazo.service.ServiceFactory;

public class EclipseServiceFactory extends ServiceFactory {
    @Override
    public <T> Service<T> createService(Class<T> serviceType) {
        return new EclipseService<T>(serviceType);
    }
}
