/*
 * Function object whose name and result depend on mode: mode 0 returns the function itself, every
 * other mode returns 0.
 */
package app.measurement;

import java.util.List;

public final class ConstantFunction extends BaseFunction {
    public final int mode;

    public ConstantFunction(final int mode) {
        // Mode 1 is named getVersion, yet still yields 0.0 from call.
        super(mode != 1 ? "unmonitored" : "getVersion");
        this.mode = mode;
    }

    @Override
    public final Value call(final CallContext callContext, final List list) {
        switch (mode) {
            case 0: return this;
            default: return new NumberValue(0.0);
        }
    }
}
