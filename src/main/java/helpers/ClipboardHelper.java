package helpers;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import common.AppHelper;

/**
 * Reads the system clipboard.
 */
public class ClipboardHelper {

    /**
     * The text of the clipboard's first item, or "" when the clipboard is empty or holds no text.
     */
    public static String getClipboardText() {
        try {
            ClipboardManager manager = (ClipboardManager) AppHelper.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (manager == null || !manager.hasPrimaryClip()) {
                return "";
            }
            ClipData clip = manager.getPrimaryClip();
            if (clip == null || clip.getItemCount() == 0) {
                return "";
            }
            CharSequence text = clip.getItemAt(0).coerceToText(AppHelper.getContext());
            return text == null ? "" : text.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
