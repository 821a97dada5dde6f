package com.davemorrissey.labs.subscaleview.decoder;

/**
 * A {@link DecoderFactory} implementation that creates a new instance of the given class for every call to {@link #make()}.
 *
 * @param <T> The base class, must be compatible with the return type of {@link #make()}.
 */
public class CompatDecoderFactory<T> implements DecoderFactory<T> {

    private Class<? extends T> decoderClass;

    public CompatDecoderFactory(Class<? extends T> decoderClass) {
        this.decoderClass = decoderClass;
    }

    @Override
    public T make() throws IllegalAccessException, InstantiationException {
        // Each call builds a new instance through the class's accessible no-argument constructor,
        // or throws.
        return decoderClass.newInstance();
    }
}
