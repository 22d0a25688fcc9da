/*
 * Dialog that shows the approve layout and can only be closed through its OK button. All three
 * constructors call init after super, so every theme or listener variant gets the same content and
 * the same blocking behavior. Clicking OK stores a persistent health flag through SPUtil, sends an
 * analytics event through UmengNative, then dismisses.
 */
package brilavan.pay.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brilavan.core.common.utils.SPUtil;
import com.brilavan.core.kinetic.jni.UmengNative;

import brilavan.lanreLio.common.R;

public class ApproveDialog extends Dialog {
    public ApproveDialog(@NonNull Context context) {
        super(context);
        init();
    }

    public ApproveDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    /**
     * The cancelable argument has no lasting effect, because init runs afterwards and forces the
     * dialog to be non-cancelable.
     */
    protected ApproveDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    void init() {
        LayoutInflater infla = LayoutInflater.from(getContext());
        View layout = infla.inflate(R.layout.approve_dialog, null);
        layout.findViewById(R.id.approve_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is written before dismiss, so it is saved even if the dialog window
                // goes away right after.
                SPUtil.setBoolean("healthFlag", "isHealthFlag", true);
                UmengNative.event("app_frealname_authed_close");
                dismiss();
            }
        });
        // Back key and outside taps are both blocked, which leaves the OK click as the only way to
        // set the flag and close the dialog.
        setCancelable(false);//返回键不关闭对话框
        setCanceledOnTouchOutside(false);//点击对话框外部不关闭对话框
        setContentView(layout);
    }
}
