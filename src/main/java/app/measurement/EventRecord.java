/*
 * Message that holds an event id and a microsecond timestamp, with each field's set state tracked
 * by its own bit in bitField0. The static block creates one default instance and registers it;
 * newBuilder obtains builders through it. The static setters write a field and set its bit, and
 * the has- methods read those bits back.
 */
package app.measurement;

public final class EventRecord extends GeneratedMessage implements MessageType {
    private static final EventRecord DEFAULT_INSTANCE;
    private int bitField0;
    private int eventId;
    private long timestampMicros;

    static {
        final EventRecord eventRecord = new EventRecord();
        DEFAULT_INSTANCE = eventRecord;
        GeneratedMessage.registerDefaultInstance(EventRecord.class, eventRecord);
    }

    public static EventRecordBuilderImpl newBuilder() {
        return (EventRecordBuilderImpl) DEFAULT_INSTANCE.createBuilder();
    }

    public static EventRecord getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static void setEventId(final EventRecord eventRecord, final int eventId) {
        // Bit 0x1 marks eventId as set, so hasEventId is true even when the id stored is 0.
        eventRecord.bitField0 |= 1;
        eventRecord.eventId = eventId;
    }

    public static void setTimestampMicros(final EventRecord eventRecord, final long timestampMicros) {
        // Bit 0x2 is kept separate from eventId's bit, so each field's presence is tracked on its
        // own.
        eventRecord.bitField0 |= 2;
        eventRecord.timestampMicros = timestampMicros;
    }

    // Dispatches on the requested operation: initialization state, message info, new instance, builder or default instance.
    @Override
    public final Object dynamicMethod(final int n, Object o, Object newMessageInfo) {
        // Subtracting one maps n=1 to case 0. n=2, n of 0 or below, and n above 6 all fall to
        // default and return null.
        switch (n - 1) {
            case 0: {
                return (byte) 1;
            }
            default: {
                return null;
            }
            case 2: {
                // The info is built from the shared default instance with empty descriptor
                // strings.
                final Object[] objects = { "", "", "" };
                return new ArrayMessageInfo(EventRecord.DEFAULT_INSTANCE, "", objects);
            }
            case 3: {
                return new EventRecord();
            }
            case 4: {
                return new EventRecordBuilderImpl(null);
            }
            case 5: {
                return EventRecord.DEFAULT_INSTANCE;
            }
        }
    }

    public final int getEventId() {
        return this.eventId;
    }

    public final long getTimestampMicros() {
        return this.timestampMicros;
    }

    public final boolean hasEventId() {
        // Reads the bit set by setEventId; it is false until that setter runs.
        return (this.bitField0 & 0x1) != 0x0;
    }

    public final boolean hasTimestampMicros() {
        // Reads the bit set by setTimestampMicros.
        return (this.bitField0 & 0x2) != 0x0;
    }
}
