package dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.torrelia.mrjd.R;

import core.BaseDialog;

/**
 * Dialog with a message and confirm / cancel buttons.
 */
public final class MessageDialog {

    private MessageDialog() {
    }

    /**
     * Builds a message dialog on {@code R.layout.message_dialog}. Tapping confirm or cancel
     * dismisses the dialog, then calls the {@link OnListener}.
     */
    public static final class Builder extends BaseDialog.Builder<Builder> {

        private final TextView messageView;
        private final TextView confirmView;
        private final TextView cancelView;

        @Nullable
        private OnListener listener;

        public Builder(Context context) {
            super(context);
            setLayout(R.layout.message_dialog);
            messageView = findViewById(R.id.tv_message_message);
            confirmView = findViewById(R.id.tv_message_confirm);
            cancelView = findViewById(R.id.tv_message_cancel);
            BaseDialog.OnClickListener<View> onConfirm = (dialog, view) -> {
                dismiss();
                if (listener != null) {
                    listener.onConfirm(dialog);
                }
            };
            BaseDialog.OnClickListener<View> onCancel = (dialog, view) -> {
                dismiss();
                if (listener != null) {
                    listener.onCancel(dialog);
                }
            };
            setOnClickListener(R.id.tv_message_confirm, onConfirm);
            setOnClickListener(R.id.tv_message_cancel, onCancel);
        }

        public Builder setMessage(CharSequence text) {
            messageView.setText(text);
            return this;
        }

        /** Sets the confirm button's text; null hides the button. */
        public Builder setConfirm(@Nullable CharSequence text) {
            setButton(confirmView, text);
            return this;
        }

        /** Sets the cancel button's text; null hides the button. */
        public Builder setCancel(@Nullable CharSequence text) {
            setButton(cancelView, text);
            return this;
        }

        public Builder setListener(@Nullable OnListener listener) {
            this.listener = listener;
            return this;
        }

        private static void setButton(TextView button, @Nullable CharSequence text) {
            button.setText(text);
            button.setVisibility(text == null ? View.GONE : View.VISIBLE);
        }
    }

    /** Told which button of a message dialog was tapped, after the dialog is dismissed. */
    public interface OnListener {

        void onConfirm(BaseDialog dialog);

        default void onCancel(BaseDialog dialog) {
        }
    }
}
