/*
 * Shows a consent dialog that cannot be cancelled, whose message links two phrases to
 * PrivacyActivity pages, and records consent in the "LuckyPrivacy" preferences. showPrivacy shows
 * it only while the "first" flag is true or unset. Agreeing writes false, so later calls skip the
 * dialog; declining writes nothing, so the dialog appears again next time. The listener hears of
 * either choice after dismiss.
 */
package com.elnodor.one.screen.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.elnodor.one.screen.R;
import com.elnodor.one.screen.activity.PrivacyActivity;

public class PrivacyDialog extends Dialog {

    private String title;
    private String message;
    private String positive;
    private String negtive;
    private int imageResId = -1;
    public OnClickBottomListener onClickBottomListener;
    private ImageView positiveBn;
    private Button negtiveBn;
    private TextView titleTv;
    private TextView messageTv;
    private boolean isSingle = false;

    /**
     * Uses the CustomDialog theme. Its views only exist after onCreate runs on the first show.
     */
    public PrivacyDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    /**
     * Returns whether the dialog was shown, so a caller can wait for a listener callback when it
     * is true and go on at once when it is false. The flag defaults to true if it was never
     * written.
     */
    public static boolean showPrivacy(Context context, OnClickBottomListener onClickBottomListener) {
        SharedPreferences s = context.getSharedPreferences("LuckyPrivacy", Context.MODE_PRIVATE);
        boolean isFirst = s.getBoolean("first", true);
        if (isFirst) {
            new PrivacyDialog(context).setOnClickBottomListener(onClickBottomListener).show();
        }
        return isFirst;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_dialog_layout);
        // Outside taps and the back key cannot close the dialog, so only the two buttons end it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // initView must run first, because refreshView and initEvent both use the views it looks
        // up.
        initView();
        refreshView();
        initEvent();
    }

    private void initEvent() {
        positiveBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the dialog, stores consent with apply (an asynchronous write), and
                // only then notifies the listener. Declining below leaves the flag untouched.
                dismiss();
                SharedPreferences s = getContext().getSharedPreferences("LuckyPrivacy", Context.MODE_PRIVATE);
                s.edit().putBoolean("first", false).apply();
                if (onClickBottomListener != null) {
                    onClickBottomListener.onPositiveClick();
                }
            }
        });
        negtiveBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onClickBottomListener != null) {
                    onClickBottomListener.onNegtiveClick();
                }
            }
        });
    }

    /**
     * Rebuilds the linked text and sets the decline button's visibility from isSingle. show calls
     * this every time, so a setSingle change made before a later show takes effect.
     */
    private void refreshView() {
        messageTv.setText(message);

        String s = "请您先阅读并了解《用户协议》和《隐私政策》我们将严格按照上述协议为您提供服务，保护您的信息安全，点击“同意”即表示您已阅读并同意全部条款，可以继续使用我们的产品和服务。";
        SpannableStringBuilder style = new SpannableStringBuilder();
        style.append(s);

        ClickableSpan agreementClickSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                PrivacyActivity.showRule(getContext(), PrivacyActivity.ShowUserAgreement);
            }
        };

        ClickableSpan policyClickSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                PrivacyActivity.showRule(getContext(), PrivacyActivity.ShowPolicy);
            }
        };

        // Offsets count characters of the fixed text. Index 8 is the opening bracket, so 9 to 13
        // (end exclusive) covers the four characters of the user agreement name, and 16 to 20
        // covers the four of the privacy policy name. If the text changes, these offsets must
        // change with it.
        style.setSpan(agreementClickSpan, 9, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(policyClickSpan, 16, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageTv.setText(style);


        // Each range gets its own color span object, because setting the same span object again
        // would move it instead of adding a second range.
        ForegroundColorSpan policyColorSpan = new ForegroundColorSpan(Color.parseColor("#0000FF"));
        ForegroundColorSpan agreementColorSpan = new ForegroundColorSpan(Color.parseColor("#0000FF"));

        style.setSpan(agreementColorSpan, 9, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(policyColorSpan, 16, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        // LinkMovementMethod passes taps on the text to the ClickableSpans; without it the links
        // would not respond.
        messageTv.setMovementMethod(LinkMovementMethod.getInstance());
        messageTv.setText(style);

        if (isSingle) {
            negtiveBn.setVisibility(View.GONE);
        } else {
            negtiveBn.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void show() {
        // super.show runs onCreate on the first show, so the views exist before refreshView uses
        // them.
        super.show();
        refreshView();
    }

    /**
     * Finds the views, then builds the same linked text as refreshView, so the message is styled
     * as soon as the layout is inflated.
     */
    private void initView() {
        negtiveBn = findViewById(R.id.negtive);
        positiveBn = findViewById(R.id.positive);
        titleTv = findViewById(R.id.title);
        messageTv = findViewById(R.id.message);

        String s = "请您先阅读并了解《用户协议》和《隐私政策》我们将严格按照上述协议为您提供服务，保护您的信息安全，点击“同意”即表示您已阅读并同意全部条款，可以继续使用我们的产品和服务。";
        SpannableStringBuilder style = new SpannableStringBuilder();
        style.append(s);

        ClickableSpan agreementClickSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                PrivacyActivity.showRule(getContext(), PrivacyActivity.ShowUserAgreement);
            }
        };

        ClickableSpan policyClickSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                PrivacyActivity.showRule(getContext(), PrivacyActivity.ShowPolicy);
            }
        };

        style.setSpan(agreementClickSpan, 9, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(policyClickSpan, 16, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageTv.setText(style);


        ForegroundColorSpan policyColorSpan = new ForegroundColorSpan(Color.parseColor("#0000FF"));
        ForegroundColorSpan agreementColorSpan = new ForegroundColorSpan(Color.parseColor("#0000FF"));

        style.setSpan(agreementColorSpan, 9, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(policyColorSpan, 16, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        messageTv.setMovementMethod(LinkMovementMethod.getInstance());
        messageTv.setText(style);

    }

    /**
     * Returns this so the call can be chained with show, as showPrivacy does.
     */
    public PrivacyDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public PrivacyDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public PrivacyDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getPositive() {
        return positive;
    }

    public PrivacyDialog setPositive(String positive) {
        this.positive = positive;
        return this;
    }

    public String getNegtive() {
        return negtive;
    }

    public PrivacyDialog setNegtive(String negtive) {
        this.negtive = negtive;
        return this;
    }

    public int getImageResId() {
        return imageResId;
    }

    public boolean isSingle() {
        return isSingle;
    }

    public PrivacyDialog setSingle(boolean single) {
        isSingle = single;
        return this;
    }

    public PrivacyDialog setImageResId(int imageResId) {
        this.imageResId = imageResId;
        return this;
    }

    /**
     * Both callbacks fire from a button click, after dismiss.
     */
    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();

    }
}
