package com.baidu.platformsdk.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.baidu.platformsdk.widget.LoadingDialog;

/**
 * A dialog controller: it builds a view (createView), shows it in a window of the host activity
 * and hands its result to the host. Not an android.app.Dialog itself.
 */
public abstract class BaseDialog2 {

    protected ActivityContext activityContext;
    private Dialog dialog;
    private LoadingDialog loadingDialog;
    private boolean destroyed;

    public BaseDialog2(ActivityContext activityContext) {
        this.activityContext = activityContext;
    }

    protected abstract View createView(Activity activity);

    /**
     * Runs after the view is in the window but before it is shown, so setup here appears on first
     * show.
     */
    protected void onViewReady(Activity activity, View view) {
    }

    protected void onResumeChanged(boolean resumed, Bundle args) {
    }

    protected void refreshView() {
    }

    /** Returns true when the back key was handled here; otherwise the host closes. */
    public boolean onBackPressed() {
        return false;
    }

    protected void onDestroy() {
    }

    /** Called by the host's show(). */
    public void attach(Bundle args) {
        Activity activity = getActivity();
        View view = createView(activity);
        // The dialog is built over the host activity, so getActivity() must be usable when attach
        // runs.
        dialog = new Dialog(activity) {
            @Override
            public void onBackPressed() {
                if (!BaseDialog2.this.onBackPressed()) {
                    dismiss();
                    // Dismissing first lets onDestroy run before the host goes away.
                    activityContext.close();
                }
            }
        };
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // Touches outside the window cannot close it; the back key goes through the override
        // above.
        dialog.setCancelable(false);
        onViewReady(activity, view);
        dialog.show();
        // Runs only after show(), so args reach a dialog that is already visible.
        onResumeChanged(true, args);
    }

    /** Closes this dialog's window; onDestroy runs once. */
    public void dismiss() {
        // The spinner is hidden first so it does not outlive the window it belongs to.
        hideLoading();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (!destroyed) {
            // The flag is set before onDestroy, so a dismiss() called from inside it does not run
            // it again.
            destroyed = true;
            onDestroy();
        }
    }

    public void notifyResult(int code, String msg, Object extra) {
        // The window is closed and onDestroy has run before the host receives the result.
        dismiss();
        activityContext.setLoginResult(code, msg, extra);
    }

    public void switchController(BaseDialog2 next, Bundle args) {
        // Closes this dialog before the next one opens, so only one is on screen.
        dismiss();
        activityContext.show(next, args);
    }

    public void showLoading(int stringResId) {
        loading().loadStatusShow(stringResId);
    }

    /** A null message shows the spinner without text. */
    public void showLoadingMessage(String message) {
        loading().loadStatusShow(message);
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.loadStatusHide();
        }
    }

    private LoadingDialog loading() {
        // Created on first use and reused for the life of this controller.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }
        return loadingDialog;
    }

    public Context getContext() {
        return activityContext.getActivity();
    }

    public Activity getActivity() {
        return activityContext.getActivity();
    }

    public ActivityContext getActivityContext() {
        return activityContext;
    }
}
