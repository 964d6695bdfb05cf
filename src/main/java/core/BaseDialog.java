package core;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AppCompatDialog;

/**
 * Dialog without a title, built from a layout by {@link Builder}.
 */
public class BaseDialog extends AppCompatDialog {

    public BaseDialog(Context context) {
        super(context);
    }

    /**
     * Builds a {@link BaseDialog}: a layout, its window width and animations, whether it can be
     * cancelled, and click listeners on views of the layout.
     *
     * @param <B> the concrete builder type, returned by the setters so calls can be chained
     */
    public static class Builder<B extends Builder<?>> {

        private final Context context;
        private final SparseArray<OnClickListener<? extends View>> clickListeners =
                new SparseArray<>();

        private View contentView;
        private BaseDialog dialog;
        private int animStyle;
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        /** Inflates the layout {@code id} as the dialog's content. */
        public B setLayout(@LayoutRes int id) {
            contentView = LayoutInflater.from(context).inflate(id, new FrameLayout(context), false);
            return self();
        }

        /** Sets the window animation style; 0 keeps the theme's. */
        public B setAnimStyle(@StyleRes int id) {
            animStyle = id;
            return self();
        }

        /** Sets the window width in pixels or as a {@link ViewGroup.LayoutParams} constant. */
        public B setWidth(int width) {
            this.width = width;
            return self();
        }

        /** Whether back and a touch outside close the dialog. */
        public B setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            if (dialog != null) {
                dialog.setCancelable(cancelable);
                dialog.setCanceledOnTouchOutside(cancelable);
            }
            return self();
        }

        /** Calls {@code listener} when the view {@code id} of the layout is clicked. */
        public B setOnClickListener(@IdRes int id, OnClickListener<? extends View> listener) {
            clickListeners.put(id, listener);
            if (dialog != null) {
                bindClick(id, listener);
            }
            return self();
        }

        public String getString(@StringRes int id) {
            return context.getString(id);
        }

        public Context getContext() {
            return context;
        }

        /** Finds a view of the layout; {@link #setLayout} must have been called. */
        public <V extends View> V findViewById(@IdRes int id) {
            return requireContentView().findViewById(id);
        }

        /** Creates the dialog from the settings so far. */
        public BaseDialog create() {
            View content = requireContentView();
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            dialog = new BaseDialog(context);
            dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(content);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            Window window = dialog.getWindow();
            if (window != null) {
                if (animStyle != 0) {
                    window.setWindowAnimations(animStyle);
                }
                window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            for (int i = 0; i < clickListeners.size(); i++) {
                bindClick(clickListeners.keyAt(i), clickListeners.valueAt(i));
            }
            return dialog;
        }

        /** Shows the dialog, creating it first if needed, and returns it. */
        public BaseDialog show() {
            if (dialog == null) {
                create();
            }
            dialog.show();
            return dialog;
        }

        /** Dismisses the dialog if it was created. */
        public void dismiss() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        @SuppressWarnings("unchecked")
        private B self() {
            return (B) this;
        }

        private View requireContentView() {
            if (contentView == null) {
                throw new IllegalStateException("setLayout must be called first");
            }
            return contentView;
        }

        @SuppressWarnings("unchecked")
        private void bindClick(@IdRes int id, OnClickListener<? extends View> listener) {
            View view = requireContentView().findViewById(id);
            if (view == null) {
                return;
            }
            OnClickListener<View> target = (OnClickListener<View>) listener;
            view.setOnClickListener(v -> target.onClick(dialog, v));
        }
    }

    /** Click on a view of a {@link BaseDialog}'s layout. */
    public interface OnClickListener<V extends View> {
        void onClick(BaseDialog dialog, V view);
    }
}
