/*
 * Builder that starts from the instance DefaultInstances supplies; the second constructor ignores
 * its AppState argument.
 */
package app.measurement;

import common.AppState;

public final class EventRecordBuilder extends MessageBuilder implements MessageType {
    public EventRecordBuilder() {
        super(DefaultInstances.getDefaultInstance());
    }

    public EventRecordBuilder(final AppState appState) {
        super(DefaultInstances.getDefaultInstance());
    }
}
