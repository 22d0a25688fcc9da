/*
 * Consent dialog drawn as a centered, full-width window. It puts the app label into the agreement
 * text, turns the tail of the bottom line into a link to HuaweiOtherProtocolActivity, and blocks
 * the back key so the user must press a button. Agreeing stores consent through SettingsUtil and
 * runs the callbacks queued in HuaweiInitUtil. Declining stores the refusal, finishes this and the
 * current SDK activity, and ends the process. Both choices write the same "Config" preferences
 * that HuaweiSP reads at startup.
 */
package com.brilavan.huawei.protocol;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.huawei.openalliance.ad.R;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.core.kinetic.config.ConfigVigame;
import com.brilavan.huawei.util.HuaweiInitUtil;
import com.brilavan.huawei.util.SettingsUtil;

public class HuaweiProtocolDialogActivity extends FragmentActivity implements View.OnClickListener {

    private TextView protocolContentTv;

    private TextView protocolTitleTv;

    private TextView protocolBottomTv;

    private Button negativeBtn;

    private Button positiveBtn;

    /**
     * Starts empty so that onCreate fills it from the app label; if the package lookup fails it
     * stays empty and the agreement text gets an empty title.
     */
    private String APP_TITLE = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API level 26 the orientation request is skipped; every other level gets the
        // configured orientation.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ConfigVigame.getInstance().getScreenOrientation());
        }
        setContentView(R.layout.activity_protocol_dialog);
        // Full width with wrapped height, plus center gravity, makes the activity look like a
        // dialog across the screen.
        getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER);

        protocolContentTv = findViewById(R.id.tv_msg);
        protocolTitleTv = findViewById(R.id.tv_title);
        protocolBottomTv = findViewById(R.id.tv_msg2);

        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    getPackageName(), 0);
            if (TextUtils.isEmpty(APP_TITLE)) {
                APP_TITLE = packageInfo.applicationInfo.loadLabel(packageManager).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The content resource is a format pattern whose single argument is the app title.
        String content = String.format(getResources().getString(R.string.procotol_content),APP_TITLE);
        protocolContentTv.setText(content);
        protocolTitleTv.setText(R.string.procotol_title);

        String bottomText = getResources().getString(R.string.procotol_bottom);

        SpannableStringBuilder style=new SpannableStringBuilder(bottomText);
        // The link covers the eight chars that end just before the last one. For a 30-char text it
        // spans indices 21 to 28, and the final char (index 29) stays plain. The bottom string
        // needs at least 9 chars, or the span start is negative.
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showOtherProtocol();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                //设置文字颜色
                ds.setColor(Color.parseColor("#0569cc"));
                // 去掉下划线
                ds.setUnderlineText(false);
            }
        }, bottomText.length()-9, bottomText.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 配置给TextView
        protocolBottomTv.setText(style);
        // LinkMovementMethod is what lets the ClickableSpan receive taps; without it the link text
        // does nothing.
        protocolBottomTv.setMovementMethod(LinkMovementMethod.getInstance());


        negativeBtn = findViewById(R.id.btn_negative);
        // These tags, not the view ids, select the branch in onClick, so they must match its cases
        // 1 and 2.
        negativeBtn.setTag(1);
        positiveBtn = findViewById(R.id.btn_positive);
        positiveBtn.setTag(2);
        negativeBtn.setOnClickListener(this);
        positiveBtn.setOnClickListener(this);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves every touch event, including taps outside the window, unhandled
        // by this activity.
        return false;
    }

    private boolean isOutOfBounds(Activity context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = context.getWindow().getDecorView();
        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    @Override
    public void onClick(View view) {
        int id = (int) view.getTag();
        switch (id){
            case 1:
                SettingsUtil.getInstance(this).userDecline();
                finish();
                if (SDKManager.getInstance().getCurrentActivity() != null){
                    SDKManager.getInstance().getCurrentActivity().finish();
                }
                // Ends the whole process after the refusal has been committed, so the app stops as
                // soon as the user declines.
                System.exit(0);
                break;
            case 2:
                SettingsUtil.getInstance(this).userAgree();
                // The choice is written before the queued callbacks run and the dialog closes.
                HuaweiInitUtil.agreed();
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // Consuming the back key keeps the dialog open until one of the two buttons is
            // pressed.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void showOtherProtocol(){
        Intent intent = new Intent(this, HuaweiOtherProtocolActivity.class);
        startActivity(intent);
    }
}
