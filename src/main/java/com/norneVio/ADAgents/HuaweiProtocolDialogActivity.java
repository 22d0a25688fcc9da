/*
 * Shows a consent dialog that must be answered before the app continues. The body text gets the
 * app's label inserted into it, and the tail of the bottom line is a link that opens
 * HuaweiOtherProtocolActivity. Decline records the refusal through SettingsUtil and ends the whole
 * process. Agree records consent, calls HuaweiInitUtil.agreed() and closes only this activity. The
 * back key is swallowed, so one of the two buttons is the only way out.
 */
package com.norneVio.ADAgents;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.huawei.openalliance.ad.R;
import com.norneVio.HuaweiUtils.HuaweiInitUtil;
import com.norneVio.HuaweiUtils.SettingsUtil;
import com.libVigame.VigameLoader;

public class HuaweiProtocolDialogActivity extends FragmentActivity implements View.OnClickListener {

    private Button negativeBtn;

    private Button positiveBtn;

    private TextView protocolContentTv;

    private TextView protocolTitleTv;

    private TextView protocolBottomTv;

    /**
     * Starts empty, so the first onCreate always fills it from the application label resource; it
     * stays empty if the package lookup fails.
     */
    private String APP_TITLE = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On every release except API 26 the orientation comes from
        // VigameLoader.mScreenOrientation; on API 26 the window keeps its default orientation.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(VigameLoader.mScreenOrientation);
        }
        setContentView(R.layout.activity_protocol_dialog);
        // The window is full width and as tall as its content, centred on screen.
        getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER);
        protocolContentTv = findViewById(R.id.tv_msg);
        protocolTitleTv = findViewById(R.id.tv_title);
        protocolBottomTv = findViewById(R.id.tv_msg2);
        try {
            PackageManager pm = getPackageManager();
            int appNameId = pm.getPackageInfo(getPackageName(), 0).applicationInfo.labelRes;
            if (TextUtils.isEmpty(APP_TITLE)) {
                APP_TITLE = getResources().getString(appNameId);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // 设置协议文本
        String protocolText = String.format(getResources().getString(R.string.procotol_content), APP_TITLE);
        // The procotol_content resource is a format string whose placeholder receives APP_TITLE;
        // after a failed label lookup an empty title is inserted.
        protocolContentTv.setText(protocolText);
        // 设置标题
        protocolTitleTv.setText(R.string.procotol_title);
        // 设置底部协议链接
        String protocolOther = getResources().getString(R.string.procotol_bottom);
        SpannableStringBuilder bottomText = new SpannableStringBuilder(protocolOther);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showOtherProtocol();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // super runs first so ClickableSpan's own paint setup applies, and then the colour
                // and underline are overridden.
                ds.setColor(Color.parseColor("#0569cc"));
                ds.setUnderlineText(false);
            }
        };
        // The link covers the eight characters that end just before the last character. For a
        // 20-character string the span is 11 to 19, and the final character stays plain. Strings
        // shorter than 9 characters make the start index negative.
        bottomText.setSpan(clickableSpan, protocolOther.length() - 9, protocolOther.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolBottomTv.setText(bottomText);
        // Without LinkMovementMethod the TextView never passes taps to the ClickableSpan.
        protocolBottomTv.setMovementMethod(LinkMovementMethod.getInstance());

        // 取消按钮
        negativeBtn = findViewById(R.id.btn_negative);
        // onClick tells the buttons apart by these Integer tags: 1 means decline and 2 means
        // agree.
        negativeBtn.setTag(1);
        // 同意按钮
        positiveBtn = findViewById(R.id.btn_positive);
        positiveBtn.setTag(2);

        negativeBtn.setOnClickListener(this);
        positiveBtn.setOnClickListener(this);

    }

    /**
     * Reports true when the touch lies further than the window touch slop outside the decor view
     * on any side, with coordinates taken relative to the window.
     */
    private boolean isOutOfBounds(Activity act, MotionEvent ev) {
        final int x = (int) ev.getX();
        final int y = (int) ev.getY();
        final int slop = ViewConfiguration.get(act).getScaledWindowTouchSlop();
        final View decor = act.getWindow().getDecorView();
        return (x < -slop) || (y < -slop) || (x > (decor.getWidth() + slop)) || (y > (decor.getHeight() + slop));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity itself are never consumed here.
        return false;
    }

    @Override
    public void onClick(View v) {
        // The tag is unboxed from Integer. Any view without a tag would fail here, so only the two
        // tagged buttons are wired to this listener.
        switch ((int) v.getTag()) {
            case 1:
                SettingsUtil.getInstance(this).userDecline();
                finish();
                if (VigameLoader.mActivity != null) {
                    VigameLoader.mActivity.finish();
                }
                // The refusal is written before the activities are finished and the process is
                // terminated, so the break below is not reached in practice.
                System.exit(0);
                break;
            case 2:
                SettingsUtil.getInstance(this).userAgree();
                // Consent is saved before HuaweiInitUtil is notified, so code that reacts to
                // agreed() sees isAgreeProtocol() already true.
                HuaweiInitUtil.agreed();
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key, so the dialog cannot be dismissed without
            // choosing a button.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Opens the other protocol on top; this dialog stays underneath and is shown again when the
     * user returns.
     */
    public void showOtherProtocol() {
        Intent intent = new Intent(this, HuaweiOtherProtocolActivity.class);
        startActivity(intent);
    }
}
