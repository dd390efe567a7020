package widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * A dialog holding only a spinning progress indicator.
 */
public class ProgressDialog extends Dialog {

    /**
     * A themeResId of 0 gives the platform's default dialog theme.
     */
    public ProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(new ProgressBar(context));
    }
}
