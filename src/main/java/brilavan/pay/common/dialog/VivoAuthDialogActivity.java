/*
 * Activity styled as a full-width dialog, centered on screen, that shows a notice and closes only
 * through its confirm button. Orientation and full-screen mode come from ConfigVigame and are
 * applied before super.onCreate. Back presses are swallowed, and onTouchEvent skips the Activity
 * default, so outside touches do not finish it.
 */
package brilavan.pay.common.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.brilavan.core.kinetic.config.ConfigVigame;

import brilavan.lanreLio.common.R;

public class VivoAuthDialogActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ConfigVigame.getInstance().getScreenOrientation());
        ConfigVigame.getInstance().setFullScreen(VivoAuthDialogActivity.this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vivo_auth_dialog);

        findViewById(R.id.vivo_auth_confirm).setOnClickListener(this);

        Window window = getWindow();
        // Applied after setContentView: full screen width, height wrapped to the layout.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.vivo_auth_confirm) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {

    }

    /**
     * Not calling super avoids the Activity's close-on-outside-touch behavior.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
