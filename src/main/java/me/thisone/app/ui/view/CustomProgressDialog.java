/*
 * Builds a dialog without the window title that shows the custom_progress_dialog layout, with the
 * Builder's message in its text view.
 */
package me.thisone.app.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import me.thisone.app.R;

/**
 * A spinner with a message, without the window title.
 */
public class CustomProgressDialog extends Dialog {

    private CustomProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder {
        private final Context context;
        private String message;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public CustomProgressDialog create() {
            CustomProgressDialog dialog = new CustomProgressDialog(context);
            // The layout is set first so that the dialog's findViewById on the next line finds the
            // message view. A message that was never set reaches setText as null and shows as
            // empty text.
            dialog.setContentView(R.layout.custom_progress_dialog);
            ((TextView) dialog.findViewById(R.id.customDialogProgressMessage)).setText(message);
            return dialog;
        }
    }
}
