/*
 * Base activity. onCreate first runs checkTaskRoot and stops if the screen is finishing. When the
 * layout id is positive, it sets the layout and the status bar style. It then calls initView,
 * initData and initListener in that order. It keeps a main-thread handler for post calls and a
 * non-cancelable progress dialog created on first use. Two maps link random request codes to
 * pending callbacks: one for activity results, one for permission requests. Each entry is removed
 * when its result arrives, and onDestroy hides the dialog and drops posted runnables.
 */
package base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.gyf.immersionbar.ImmersionBar;

import java.io.Serializable;
import java.util.Random;

import app.sdk.AppApi;
import core.ShareListener;

/**
 * Base of every screen: sets the layout, runs initView, initData and initListener in that order,
 * wires clicks, reads intent extras, and offers toast, loading dialog, keyboard, post,
 * start-for-result and permission-request helpers.
 */
public abstract class BaseActivity extends AppCompatActivity implements AppApi, View.OnClickListener {

    /**
     * Bound to the main looper, so posted runnables run on the UI thread. onDestroy clears them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Pending result callbacks by request code, each removed once its result is delivered.
     */
    private final SparseArray<OnActivityCallback> resultCallbacks = new SparseArray<>();
    /**
     * Pending permission listeners by request code, each removed once the grant results arrive.
     */
    private final SparseArray<ShareListener> permissionCallbacks = new SparseArray<>();
    /**
     * Created on the first showDialog and reused afterwards.
     */
    private ProgressDialog loadingDialog;

    /** The layout to show; 0 shows none. */
    protected abstract int getLayoutId();

    protected void initView() {}

    protected void initData() {}

    protected void initListener() {}

    /** Runs before the layout is set; a screen that finishes here is not initialised. */
    protected void checkTaskRoot() {}

    /**
     * Applied only when a layout is set, right after setContentView.
     */
    protected ImmersionBar createStatusBarConfig() {
        return ImmersionBar.with(this).statusBarDarkFont(true);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkTaskRoot();
        // checkTaskRoot may have called finish; returning here skips the layout and all three init
        // methods.
        if (isFinishing()) {
            return;
        }
        if (getLayoutId() > 0) {
            setContentView(getLayoutId());
            createStatusBarConfig().init();
        }
        initView();
        initData();
        initListener();
    }

    public Context getContext() {
        return this;
    }

    public Activity getActivity() {
        return this;
    }

    @Override
    public void onClick(View view) {}

    public void setOnClickListener(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    /**
     * An id with no matching view gives null, which the View overload skips.
     */
    public void setOnClickListener(@IdRes int... ids) {
        for (int id : ids) {
            setOnClickListener(findViewById(id));
        }
    }

    @Nullable
    public String getStringValue(String name) {
        return getIntent().getStringExtra(name);
    }

    /**
     * A missing extra reads as false.
     */
    public boolean getBoolean(String name) {
        return getIntent().getBooleanExtra(name, false);
    }

    @Nullable
    public Serializable getSerializable(String name) {
        return getIntent().getSerializableExtra(name);
    }

    /** Shows a short toast from any thread (Glide calls image listeners on its own threads). */
    public void toast(CharSequence text) {
        // runOnUiThread runs the toast at once when already on the main thread, and otherwise
        // posts it there.
        runOnUiThread(() -> Toast.makeText(this, text, Toast.LENGTH_SHORT).show());
    }

    public void toast(@StringRes int id) {
        toast(getString(id));
    }

    /**
     * Does nothing for a finishing or destroyed screen. The dialog is not cancelable, so only
     * hideDialog dismisses it.
     */
    public void showDialog() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }

    public void hideDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Hiding needs the view's window token, so a null view leaves the keyboard as it is.
     */
    public void hideKeyboard(@Nullable View view) {
        if (view == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public void startActivity(Class<? extends Activity> clazz) {
        startActivity(new Intent(this, clazz));
    }

    /** Starts the intent and hands its result to the callback. */
    public void startActivityForResult(Intent intent, OnActivityCallback callback) {
        // The callback is stored before starting, so onActivityResult can find it by code.
        int requestCode = newRequestCode(resultCallbacks);
        resultCallbacks.put(requestCode, callback);
        startActivityForResult(intent, requestCode);
    }

    /** Asks the system for the permissions; the listener's onConfirm runs once all are granted, else its onCancel. */
    public void requestPermissions(String[] permissions, ShareListener listener) {
        int requestCode = newRequestCode(permissionCallbacks);
        permissionCallbacks.put(requestCode, listener);
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    /**
     * Draws codes from 0 to 0xfffe until one is not pending in the given map. Each map picks its
     * codes independently of the other.
     */
    private static int newRequestCode(SparseArray<?> pending) {
        int requestCode;
        do {
            // Request codes must fit in the lower 16 bits
            requestCode = new Random().nextInt(0xffff);
        } while (pending.get(requestCode) != null);
        return requestCode;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Codes not registered here fall through to the superclass handling.
        OnActivityCallback callback = resultCallbacks.get(requestCode);
        if (callback != null) {
            resultCallbacks.remove(requestCode);
            callback.onActivityResult(resultCode, data);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ShareListener listener = permissionCallbacks.get(requestCode);
        if (listener == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // Removed before the listener runs, so each listener fires at most once.
        permissionCallbacks.remove(requestCode);
        // An interrupted request comes back with no results and counts as refused.
        boolean granted = grantResults.length > 0;
        // Example: results [GRANTED, DENIED] give false and call onCancel; only all-granted
        // results call onConfirm.
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            listener.onConfirm();
        } else {
            listener.onCancel();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog while the window still exists. removeCallbacksAndMessages(null)
        // then drops every pending post, so none runs on the destroyed screen.
        hideDialog();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Receives the result code and data intent of one startActivityForResult call.
     */
    public interface OnActivityCallback {
        void onActivityResult(int resultCode, @Nullable Intent data);
    }
}
