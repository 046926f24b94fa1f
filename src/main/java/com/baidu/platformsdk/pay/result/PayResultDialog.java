/*
 * Shows a pay-result dialog with a title, a tip or promotion text and a back button chosen by
 * ResultStatus. The constructor only stores values; the views are filled in when BaseDialog calls
 * onInflateView. The dialog cannot be cancelled, so it only closes through the back button's
 * listener, which the caller supplies.
 */
package com.baidu.platformsdk.pay.result;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.platformsdk.stat.StatEvent;
import com.baidu.platformsdk.stat.StatReporter;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.utils.DisplayUtils;
import com.baidu.platformsdk.widget.BaseDialog;

public class PayResultDialog extends BaseDialog {
    private TextView titleView;
    private TextView tipView;
    private TextView activityView;
    private Button backButton;
    private ResultStatus status;
    private Spannable message;
    private String extraText;
    private View.OnClickListener clickListener;

    public PayResultDialog(Context context, ResultStatus status, Spannable message, String extraText,
            View.OnClickListener clickListener) {
        // The style resource is looked up by name at runtime through ResourceUtils.
        super(context, ResourceUtils.getStyleId(context, "bdp_pay_result_dialog_style"));
        this.status = status;
        this.message = message;
        this.extraText = extraText;
        this.clickListener = clickListener;
        // With setCancelable(false) and onBackPressed doing nothing, touches outside and the back
        // key cannot dismiss the dialog.
        setCancelable(false);
    }

    /**
     * Needs the views found in onInflateView; called before them it would dereference null fields.
     */
    private void updateContent() {
        switch (status) {
            case success: {
                titleView.setTextColor(Color.parseColor("#ff333333"));
                titleView.setText(ResourceUtils.getStringId(context, "bdp_paycenter_pay_result_notify_success"));
                // Promotion text, when present, replaces the message entirely and a statistic is
                // reported.
                if (TextUtils.isEmpty(extraText)) {
                    tipView.setVisibility(View.VISIBLE);
                    activityView.setVisibility(View.GONE);
                    tipView.setText(message);
                } else {
                    StatReporter.report(getContext(), StatEvent.create(42));
                    tipView.setVisibility(View.GONE);
                    activityView.setVisibility(View.VISIBLE);
                    activityView.setText(extraText);
                }
                break;
            }
            // The failure branch changes no visibility, so tip and activity views stay as the
            // layout defines them.
            case fail:
            case cancel:
            case notSupport: {
                titleView.setTextColor(Color.parseColor("#ff333333"));
                titleView.setText(ResourceUtils.getStringId(context, "bdp_paycenter_pay_result_notify_fail"));
                tipView.setText(message);
                break;
            }
            // The submitted branch ignores the message passed in and shows a fixed tip, or the
            // promotion text with its own title.
            case submit: {
                titleView.setTextColor(Color.parseColor("#ff333333"));
                if (TextUtils.isEmpty(extraText)) {
                    titleView
                            .setText(ResourceUtils.getStringId(context, "bdp_paycenter_pay_result_notify_submit"));
                    tipView.setVisibility(View.VISIBLE);
                    activityView.setVisibility(View.GONE);
                    tipView.setText(ResourceUtils
                            .getStringId(context, "bdp_paycenter_pay_result_notify_submit_tip"));
                } else {
                    StatReporter.report(getContext(), StatEvent.create(42));
                    tipView.setVisibility(View.GONE);
                    activityView.setVisibility(View.VISIBLE);
                    titleView.setText(
                            ResourceUtils.getStringId(context, "bdp_paycenter_pay_result_notify_submit_activity"));
                    activityView.setText(extraText);
                }

                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onScreenOrientationChanged() {
        // Width is fixed at 278 dp, converted to pixels for the current screen; height wraps the
        // content.
        getWindow().setLayout(DisplayUtils.dpToPx(context, 278), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected View onInflateView(LayoutInflater inflater) {
        View rootView = inflater.inflate(ResourceUtils.getLayoutId(context, "bdp_dialog_pay_result_notify"), null);

        titleView = rootView.findViewById(ResourceUtils.getViewId(context, "txt_type"));
        tipView = rootView.findViewById(ResourceUtils.getViewId(context, "txt_tip"));
        activityView = rootView.findViewById(ResourceUtils.getViewId(context, "txt_activity"));

        backButton = rootView.findViewById(ResourceUtils.getViewId(context, "btn_back"));

        // Content is set only once views exist; the status and texts are not updated after
        // inflation.
        updateContent();

        // The caller's listener decides what closing means; the dialog does not dismiss itself
        // here.
        backButton.setOnClickListener(clickListener);

        return rootView;
    }

    @Override
    public void onBackPressed() {
        // Back press is ignored; the dialog closes through its button
    }
}
