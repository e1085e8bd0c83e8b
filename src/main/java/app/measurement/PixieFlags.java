/*
 * Flag source that reads boolean flags through a factory bound to a measurement content URI. The
 * static block creates two flags but keeps only the fix-array one.
 */
package app.measurement;

import android.net.Uri;

public final class PixieFlags implements FlagSource {
    public static final BooleanFlag FIX_ARRAY_FLAG;

    static {
        FlagFactory factory = new FlagFactory(
            null,
            UriFactory.getContentUri("com.google.android.gms.measurement"),
            false, true
        );
        // Registered for its side effect only; the returned flag is not kept.
        factory.createFlag("measurement.module.pixie.ees", true);
        FIX_ARRAY_FLAG = factory.createFlag("measurement.module.pixie.fix_array", true);
    }

    @Override
    public final boolean isAvailable() {
        // Reports availability unconditionally, whatever the flags hold.
        return true;
    }

    @Override
    public final boolean isFixArrayEnabled() {
        // Unboxing throws NullPointerException if the flag returns null.
        return (Boolean) FIX_ARRAY_FLAG.get();
    }
}
