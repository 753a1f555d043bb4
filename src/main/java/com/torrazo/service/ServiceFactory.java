package com.torrazo.service;

/**
 * Hands out the {@link Service} that discovers the providers of a service type.
 */
public abstract class ServiceFactory {
    public abstract <T> Service<T> createService(Class<T> serviceType);
}
