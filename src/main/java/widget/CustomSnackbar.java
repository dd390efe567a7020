/*
 * Builds a transient bottom bar from the custom_snackbar layout: make inflates the content and
 * sets the duration, setText fills its message view, and the caller then shows it.
 */
package widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.ContentViewCallback;
import com.pelrolor.R;

/**
 * The app's snackbar: one line of text at the bottom of the given parent.
 */
public class CustomSnackbar extends BaseTransientBottomBar<CustomSnackbar> {

    private CustomSnackbar(ViewGroup parent, View content, ContentViewCallback callback) {
        super(parent, content, callback);
    }

    public static CustomSnackbar make(ViewGroup parent, int duration) {
        View content = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_snackbar, parent, false);
        // Both content callbacks do nothing, so the message gets no entrance or exit animation of
        // its own.
        CustomSnackbar snackbar = new CustomSnackbar(parent, content, new ContentViewCallback() {
            @Override
            public void animateContentIn(int delay, int duration) {
            }

            @Override
            public void animateContentOut(int delay, int duration) {
            }
        });
        snackbar.setDuration(duration);
        return snackbar;
    }

    /**
     * Returns this so calls can be chained after make.
     */
    public CustomSnackbar setText(String text) {
        ((TextView) getView().findViewById(R.id.snackbar_message)).setText(text);
        return this;
    }
}
