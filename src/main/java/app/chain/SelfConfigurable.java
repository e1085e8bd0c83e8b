/*
 * Declares a fluent configure step that takes a class and an action and returns the implementing
 * type.
 */
package app.chain;

import androidx.annotation.NonNull;

import config.ConfigAction;

public interface SelfConfigurable<T extends SelfConfigurable<T>> {

    @NonNull
    <U> T configure(
            @NonNull final Class<U> type, @NonNull final ConfigAction<? super U> configAction
    );

}
