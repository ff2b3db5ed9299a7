/*
 * Builds a dialog without the window title from the custom_dialog layout. The Builder only stores
 * what its setters were given. create() inflates the layout, fills in and makes visible the title,
 * message and buttons that were set, puts any content view into the content container, and then
 * installs the layout as the dialog's content. A button click calls the caller's DialogInterface
 * listener with the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE; nothing here dismisses the
 * dialog, so the listener has to.
 */
package me.thisone.app.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import me.thisone.app.R;

/**
 * A dialog without the window title, showing what its Builder was given: title, message,
 * content view and buttons; parts not given stay hidden.
 */
public class CustomDialog extends Dialog {

    /**
     * The no-title feature has to be requested before any content is set, and create() sets the
     * content only after this constructor has run.
     */
    private CustomDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder {
        private final Context context;
        private String title;
        /**
         * Zero means no message, since 0 is never a valid resource id.
         */
        private int messageId;
        private View contentView;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int messageId) {
            this.messageId = messageId;
            return this;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        /**
         * Text left null keeps this button out of use. Once text is given, the listener has to be
         * non-null, because the click handler calls it without a check.
         */
        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public CustomDialog create() {
            CustomDialog dialog = new CustomDialog(context);
            View layout = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);
            if (title != null) {
                TextView tvTitle = (TextView) layout.findViewById(R.id.customDialogTitle);
                tvTitle.setText(title);
                tvTitle.setVisibility(View.VISIBLE);
            }
            if (messageId != 0) {
                TextView tvMessage = (TextView) layout.findViewById(R.id.customDialogMessage);
                tvMessage.setText(messageId);
                tvMessage.setVisibility(View.VISIBLE);
            }
            // The view must not already have a parent, or addView throws.
            if (contentView != null) {
                ((ViewGroup) layout.findViewById(R.id.customDialogContent)).addView(contentView);
            }
            // The which argument lets one listener serve both buttons and tell them apart.
            bindButton(dialog, (Button) layout.findViewById(R.id.customDialogPositive), positiveText, positiveListener, BUTTON_POSITIVE);
            bindButton(dialog, (Button) layout.findViewById(R.id.customDialogNegative), negativeText, negativeListener, BUTTON_NEGATIVE);
            dialog.setContentView(layout);
            return dialog;
        }

        private void bindButton(final CustomDialog dialog, Button button, String text,
                                final DialogInterface.OnClickListener listener, final int which) {
            if (text == null) {
                return;
            }
            button.setText(text);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(dialog, which);
                }
            });
        }
    }
}
