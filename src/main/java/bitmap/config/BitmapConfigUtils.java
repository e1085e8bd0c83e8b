/*
 * Gathers small static helpers for integer scaling, string building and mapping the codes 1 to 3
 * to fixed names. It also implements Factory: create passes the component container to
 * AbtRegistrar.a and returns the result. The helpers are independent and none of them reads shared
 * state.
 */
package bitmap.config;

import com.google.firebase.abt.component.AbtRegistrar;

import component.Container;
import component.Factory;

import ordinal.Ordinals;

public final class BitmapConfigUtils implements Factory {
    public static final BitmapConfigUtils INSTANCE = new BitmapConfigUtils();
    public static final int DEFAULT_LEVEL = 3;

    public static final int[] defaultLevels() {
        return Ordinals.sequence(3);
    }

    public static final int scale(int value, int offset, int numerator, int denominator) {
        // Subtraction and multiplication happen before the integer division, which truncates:
        // scale(10, 2, 3, 4) is (8*3)/4 = 6, and scale(5, 0, 1, 2) is 2. A large product can
        // overflow int.
        return (value - offset) * numerator / denominator;
    }

    // Appends both parts to the builder, moves its text into the buffer and starts a new builder with the last part.
    public static final StringBuilder appendBoth(StringBuilder builder, String first, String second, StringBuffer buffer, String next) {
        builder.append(first);
        builder.append(second);
        buffer.append(builder.toString());
        return new StringBuilder().append(next);
    }

    public static final String bitmapConfigName(int value) {
        String name;
        switch (value) {
            case 1:
                name = "ALWAYS_ARGB_8888";
                break;
            case 2:
                name = "PREFER_ARGB_8888";
                break;
            case 3:
                name = "PREFER_RGB_565";
                break;
            default:
                throw null;
        }

        return name;
    }

    /**
     * Same mapping as bitmapConfigName, but values outside 1 to 3 yield the text "null" instead of
     * throwing.
     */
    public static final String bitmapConfigLabel(int value) {
        String label;
        if (value == 1) {
            label = "ALWAYS_ARGB_8888";
        } else if (value == 2) {
            label = "PREFER_ARGB_8888";
        } else if (value == 3) {
            label = "PREFER_RGB_565";
        } else {
            label = "null";
        }

        return label;
    }

    /**
     * Codes 1 to 3 give OK, BAD_CONFIG and AUTH_ERROR; any other value yields the text "null".
     */
    public static final String authStatusName(int value) {
        String name;
        if (value == 1) {
            name = "OK";
        } else if (value == 2) {
            name = "BAD_CONFIG";
        } else if (value == 3) {
            name = "AUTH_ERROR";
        } else {
            name = "null";
        }

        return name;
    }

    @Override
    public Object create(Container components) {
        return AbtRegistrar.a(components);
    }
}
