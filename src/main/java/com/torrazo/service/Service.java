package com.torrazo.service;

/**
 * The providers of one service type; each implementation decides how they are discovered.
 */
public abstract class Service<T> implements Iterable<T> {

    public Service(Class<T> service) {
    }
}
