package f6;

import android.content.Context;
import android.view.View;

/**
 * Flips the selected state of the check view whenever the view it is set on is tapped.
 */
public class CheckToggleListener implements View.OnClickListener {
    public final Context context;
    public final View check;

    public CheckToggleListener(Context context, View check) {
        this.context = context;
        this.check = check;
    }

    @Override
    public void onClick(View v) {
        check.setSelected(!check.isSelected());
    }
}
