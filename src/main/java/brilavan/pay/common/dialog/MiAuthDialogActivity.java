/*
 * Activity styled as a full-width dialog, centered on screen, that shows a notice and closes only
 * through its confirm or close button. Orientation and full-screen mode come from ConfigVigame and
 * are applied before super.onCreate. Back presses are swallowed, and onTouchEvent skips the
 * Activity default, so outside touches cannot finish it either.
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

public class MiAuthDialogActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ConfigVigame.getInstance().getScreenOrientation());
        ConfigVigame.getInstance().setFullScreen(MiAuthDialogActivity.this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mi_auth_dialog);

        findViewById(R.id.mi_auth_confirm).setOnClickListener(this);
        // Both buttons share this listener, and onClick finishes the activity for either of them.
        findViewById(R.id.mi_auth_dialog_close_btn).setOnClickListener(this);

        Window window = getWindow();
        // Applied after the layout is set, so the window spans the screen width and its height
        // wraps the content.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.mi_auth_confirm || view.getId() == R.id.mi_auth_dialog_close_btn) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {

    }

    /**
     * Returning false without calling super bypasses the default handling that can finish the
     * activity on an outside touch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
