/*
 * Unless the activity is finishing, focuses the field, moves the cursor past its text and asks the
 * input method to show the keyboard.
 */
package settingshelper;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Focuses the field and opens the soft keyboard for it.
 */
public class ShowKeyboardRunnable implements Runnable {
    public final Activity activity;
    public final EditText editText;

    public ShowKeyboardRunnable(Activity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void run() {
        if (activity.isFinishing()) {
            return;
        }
        editText.requestFocus();
        // Setting the selection to the text's length puts the cursor at the end: for "us" it goes
        // to index 2.
        editText.setSelection(editText.getText().length());
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT is a soft request, so the input method may decline it.
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
