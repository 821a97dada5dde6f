package com.davemorrissey.labs.subscaleview.decoder;

/**
 * A factory producing instances when {@link #make()} is called.
 *
 * @param <T> The base class, must be compatible with the type returned by {@link #make()}
 */
public interface DecoderFactory<T> {

    /**
     * Declares the reflection exceptions so implementations can instantiate through
     * Class.newInstance().
     */
    T make() throws IllegalAccessException, InstantiationException;

}
