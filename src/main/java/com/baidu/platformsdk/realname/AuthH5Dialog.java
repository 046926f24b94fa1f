/*
 * Shows a dialog with a WebView that loads a real-name authentication page and reports the page's
 * result to an AuthResultListener. createView builds the views and sets up the WebView, its
 * clients and a layout listener that sizes the content. onViewReady then builds an encoded
 * parameter string from the logged-in user and device and loads the URL, so it relies on
 * createView having assigned webView and closeButton. The page answers through JsBridge, which
 * moves the result to the main thread. The close button and back press report onCancel.
 */
package com.baidu.platformsdk.realname;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ActivityContext;
import com.baidu.platformsdk.controller.BaseDialog2;
import com.baidu.platformsdk.common.AppInfo;
import com.baidu.platformsdk.common.DeviceUtils;
import com.baidu.platformsdk.common.RealNameConfig;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.login.SdkCore;
import com.baidu.platformsdk.login.account.UserAccount;
import com.baidu.platformsdk.login.realname.bean.AuthResponse;
import com.baidu.platformsdk.utils.AuthUtils;
import com.baidu.platformsdk.utils.DisplayUtils;
import com.baidu.platformsdk.utils.ParamEncoder;
import com.baidu.platformsdk.utils.StatisticsLogger;
import com.baidu.platformsdk.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthH5Dialog extends BaseDialog2 implements View.OnClickListener {

    private String fromType;
    private String accessToken;
    private String url;
    private WebView webView;
    private LinearLayout errorLayout;
    private LinearLayout titleLayout;
    private ImageView closeButton;
    private TextView loadingText;
    private AuthResultListener resultListener;
    /**
     * JSON of user and device fields, replaced by its ParamEncoder output. It stays null when no
     * user is logged in or building the JSON throws, and then the URL is loaded with no query.
     */
    private String authParams;
    /**
     * Visible window height recorded by adjustForKeyboard; zero means no baseline has been taken
     * yet.
     */
    private int lastHeight;

    /**
     * fromWhere is sent to the page as "from". onViewReady appends the parameters to url starting
     * with "?".
     */
    public AuthH5Dialog(ActivityContext activityContext, String url, String accessToken, String fromWhere, AuthResultListener listener) {
        super(activityContext);
        this.accessToken= accessToken;
        this.fromType = fromWhere;
        this.url = url;
        this.resultListener = listener;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected View createView(final Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(
                ResourceUtils.getLayoutId(activity, "bdp_view_controller_account_authenticate_h5"),
                null);

        // Views are looked up by resource name, so the inflated layout must contain each of these
        // ids or later calls on them fail.
        closeButton = view.findViewById(ResourceUtils.getViewId(activity, "imgClose"));
        webView = view.findViewById(ResourceUtils.getViewId(activity, "webView"));
        webView.setVerticalScrollBarEnabled(false);
        errorLayout = view.findViewById(ResourceUtils.getViewId(activity, "bdp_layout_net_error"));
        titleLayout = view.findViewById(ResourceUtils.getViewId(activity, "auth_h5_title"));
        loadingText = view.findViewById(ResourceUtils.getViewId(activity, "bdp_web_view_loading"));

        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        // Page script reaches the @JavascriptInterface methods of JsBridge under this global name.
        JsBridge jsBridge = new JsBridge();
        webView.addJavascriptInterface(jsBridge, "BaiDuMobileGameJsBridge");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress runs from 0 to 100, so the loading text is hidden once progress passes
                // 85, before the page has fully finished.
                if (newProgress > 85) {
                    if (loadingText != null && loadingText.getVisibility() != View.GONE) {
                        loadingText.setVisibility(View.GONE);
                    }
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Only http(s) pages show the loading text; any other scheme returns without
                // calling super.
                if (url.startsWith("http") || url.startsWith("https")) {
                    super.onPageStarted(view, url, favicon);
                    loadingText.setVisibility(View.VISIBLE);
                } else {
                    return;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                errorLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                loadingText.setVisibility(View.GONE);
                Button retryButton = errorLayout.findViewById(ResourceUtils.getViewId(activity, "bdp_btn_retry"));
                retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        errorLayout.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                        webView.loadUrl(failingUrl);
                    }
                });
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                handler.useHttpAuthUsernamePassword();
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }

            @SuppressLint("NewApi")
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The load is cancelled, so a page with a certificate error is never shown.
                super.onReceivedSslError(view, handler, error);
                if (handler != null) {
                    handler.cancel();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true consumes URLs with other schemes so the WebView never navigates
                // to them; http(s) URLs load in place.
                if (!url.startsWith("http") && !url.startsWith("https")) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Content height is the screen height minus 94dp, cut to 70% in portrait, minus
                // the title bar. For example, a 2000px screen at density 2 gives 2000-188=1812,
                // then 1268 in portrait, and with a 100px title bar each view gets 1168.
                int barHeight = titleLayout.getMeasuredHeight();
                int windownHeight = DisplayUtils.getScreenHeight(activity) - DisplayUtils
                        .dpToPx(activity, 94);
                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    windownHeight = (int) (windownHeight * 0.7);
                }
                // Only a new height is set: setting the params again lays the view out again, every frame.
                if (webView.getLayoutParams().height != windownHeight - barHeight) {
                ViewGroup.LayoutParams layoutParams = errorLayout.getLayoutParams();
                layoutParams.height = windownHeight - barHeight;
                errorLayout.setLayoutParams(layoutParams);

                layoutParams = webView.getLayoutParams();
                layoutParams.height = windownHeight - barHeight;
                webView.setLayoutParams(layoutParams);

                layoutParams = loadingText.getLayoutParams();
                layoutParams.height = windownHeight - barHeight;
                loadingText.setLayoutParams(layoutParams);
                }

                // Runs on every layout pass, even when the heights above did not change.
                adjustForKeyboard(view);
            }
        });
        return view;
    }

    /**
     * Infers the soft keyboard from the visible frame height. A drop of more than 200px lifts
     * ll_content by 48dp, and a rise of more than 200px resets it. For example, going from 1800 to
     * 1000 sets the margin to -48dp and stores 1000. Smaller changes return without updating
     * lastHeight, so they are measured against the last stored height.
     */
    private void adjustForKeyboard(View view) {
        Rect r = new Rect();
        view.getWindowVisibleDisplayFrame(r);

        int curHeight = r.height();
        // The first pass only records the baseline.
        if (lastHeight == 0) {
            lastHeight = curHeight;
            return;
        }

        if (lastHeight == curHeight) {
            return;
        }

        LinearLayout layout = null;
        LinearLayout.LayoutParams layoutParams = null;
        if (lastHeight - curHeight > 200) {//软键盘弹起
            layout = view.findViewById(ResourceUtils.getViewId(getContext(), "ll_content"));
            // The cast requires ll_content to sit inside a LinearLayout, otherwise a
            // ClassCastException is thrown.
            layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
            layoutParams.topMargin = -DisplayUtils.dpToPx(getActivity(), 48);
        } else if (curHeight - lastHeight > 200) {//软键盘收起
            layout = view.findViewById(ResourceUtils.getViewId(getContext(), "ll_content"));
            layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
            layoutParams.topMargin = 0;
        } else {
            return;
        }

        layout.setLayoutParams(layoutParams);
        lastHeight = curHeight;
    }

    @Override
    protected void onViewReady(Activity activity, View view) {
        StatisticsLogger.getInstance(getContext())
                .logEvent("authenticate_view_show");
        closeButton.setOnClickListener(this);
        try {
            UserAccount loginUser = SdkCore.getInstance().getLoginUser();
            if (loginUser != null) {
                DisplayMetrics dm = activity.getResources().getDisplayMetrics();
                String bdUid = loginUser.getUserId();
                // Guest accounts send "guest_" followed by their guest id instead of the user id.
                if (loginUser.isGuest()) {
                    bdUid = "guest_" + loginUser.getGuestId();
                }

                authParams = new JSONObject()
                        .put("accessToken", accessToken)
                        .put("bdUid", bdUid)
                        .put("bdUss", loginUser.getBduss())
                        .put("from", fromType)
                        .put("sessionID", AppInfo.getInstance().getSessionId())
                        .put("appId", AppInfo.getInstance().getAppId())
                        .put("sDKVersion", "1.7.0.0")
                        .put("fWVersion", Build.VERSION.RELEASE)
                        .put("phoneType", android.os.Build.MODEL)
                        .put("resolution", dm.widthPixels + "x" + dm.heightPixels)
                        .put("network", String.valueOf(DeviceUtils.isNetworkAvailable(activity) ? 1 : 0))
                        .put("jailbreak", String.valueOf(DeviceUtils.isRooted() ? 1 : 0))
                        .put("channelID", AppInfo.getInstance().getChannelId(activity)).toString();
                // The encoded string is URL-encoded as UTF-8 below before it is appended to the
                // URL.
                authParams = (new ParamEncoder()).encode(authParams);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringBuffer sb = new StringBuffer(url);
        try {
            if (authParams != null) {
                sb.append("?param=" + URLEncoder.encode(authParams, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        webView.loadUrl(sb.toString());
    }

    @Override
    public boolean onBackPressed() {
        resultListener.onCancel();
        StatisticsLogger.getInstance(getContext())
                .logEvent("authenticate_close_click");
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            resultListener.onCancel();
            StatisticsLogger.getInstance(getContext())
                    .logEvent("authenticate_close_click");
        }
    }

    /**
     * onCancel follows the close button or a back press. onSuccess follows only a ResultCode of
     * "0" from the page.
     */
    public interface AuthResultListener {
        void onCancel();

        void onSuccess(AuthResponse response);
    }

    public class JsBridge {
        /**
         * JavascriptInterface calls arrive off the main thread; this handler moves the work onto
         * the main looper.
         */
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        /** Called on the WebView's bridge thread: the result is handled on the main thread. */
        @JavascriptInterface
        public void onRealNameAuthResult(final String json) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleAuthResult(json);
                }
            });
        }

        /**
         * Parses the page JSON. Only ResultCode "0" logs success and calls onSuccess; for example
         * {"ResultCode":"1"} does nothing. A missing key or malformed JSON throws, which is
         * caught, so the listener is not called either way.
         */
        private void handleAuthResult(String json) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                String result = jsonObject.getString("ResultCode");
                if (result.equals("0")) {
                    StatisticsLogger.getInstance(getContext())
                            .logEvent("authenticate_sucess");
                    AuthResponse authResponse = AuthResponse.parse(json);
                    // Attaches the local data AuthUtils returns for the host activity before
                    // handing the response on.
                    authResponse.setLocalData(
                            AuthUtils.getLocalData(activityContext.getActivity()));
                    resultListener.onSuccess(authResponse);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public boolean isGrayMode() {
            return RealNameConfig.getInstance().isGrayMode();
        }

        @JavascriptInterface
        public void showToast(String message) {
            // A null or empty message from the page shows no toast.
            if (TextUtils.isEmpty(message)) {
                return;
            }
            ToastUtils.showMessage(getActivity(), message);
        }
    }
}
