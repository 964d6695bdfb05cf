package app.callback;

import android.app.Activity;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import base.BaseActivity;
import okhttp3.Call;

/**
 * Callback of one request. The reply is parsed into T, the type argument of the subclass. By
 * default the owner's loading dialog shows while the request runs and a failure is toasted.
 * Every method runs on the main thread, and none once the owner is destroyed.
 */
public abstract class HttpCallback<T> {

    private final LifecycleOwner owner;

    public HttpCallback(LifecycleOwner owner) {
        this.owner = owner;
    }

    public LifecycleOwner getOwner() {
        return owner;
    }

    /** The type the reply is parsed into. */
    public Type getType() {
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public void onStart(Call call) {
        BaseActivity activity = getActivity();
        if (activity != null) {
            activity.showDialog();
        }
    }

    public abstract void onSucceed(T result);

    public void onFail(Exception e) {
        Activity activity = getAttachActivity();
        if (activity != null && e != null) {
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void onEnd(Call call) {
        BaseActivity activity = getActivity();
        if (activity != null) {
            activity.hideDialog();
        }
    }

    private Activity getAttachActivity() {
        if (owner instanceof Fragment) {
            return ((Fragment) owner).getActivity();
        }
        return owner instanceof Activity ? (Activity) owner : null;
    }

    private BaseActivity getActivity() {
        Activity activity = getAttachActivity();
        return activity instanceof BaseActivity ? (BaseActivity) activity : null;
    }
}
