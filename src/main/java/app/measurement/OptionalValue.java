/*
 * Serializable optional holder: absent returns one shared EmptyOptional, while of wraps its
 * argument in a new PresentOptional.
 */
package app.measurement;

import java.io.Serializable;

public abstract class OptionalValue implements Serializable {
    public static OptionalValue absent() {
        return EmptyOptional.INSTANCE;
    }

    public static OptionalValue of(final Object o) {
        return new PresentOptional(o);
    }

    public abstract Object get();

    public abstract boolean isPresent();
}
