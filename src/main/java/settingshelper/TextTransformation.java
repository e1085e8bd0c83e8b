/*
 * At display time each character found in LOWER is shown as the character at the same index in
 * UPPER; the two arrays have equal length, 26 each.
 */
package settingshelper;

import android.content.Context;
import android.text.method.ReplacementTransformationMethod;

/**
 * Shows typed letters upper-cased (a country iso code), without changing the text itself.
 */
public class TextTransformation extends ReplacementTransformationMethod {
    /**
     * Order matters: 'c' at index 2 shows as 'C' at index 2 of UPPER, and any character not in
     * LOWER shows unchanged.
     */
    public static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
    public static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    public final Context context;

    public TextTransformation(Context context) {
        this.context = context;
    }

    @Override
    protected char[] getOriginal() {
        return LOWER;
    }

    @Override
    protected char[] getReplacement() {
        return UPPER;
    }
}
