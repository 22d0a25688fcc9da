package com.huawei.hms.support.hwid;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

/**
 * Stand-in for HUAWEI ID sign-in (HMS Account SDK): silent sign-in and the sign-in screen sign in the one local
 * player; the id token is given only when asked for. A test may make sign-in fail ({@link #setSignInFails}).
 */
public class HuaweiIdAuthManager {
    private static boolean signInFails;

    /** Test control: every sign-in fails (status 2002, sign-in needed) until set back to false. */
    public static void setSignInFails(boolean fails) {
        signInFails = fails;
    }

    private static Task<AuthHuaweiId> signIn(boolean idToken) {
        if (signInFails) return new Task<>(null, new ApiException(new Status(2002, "sign in required")));
        return new Task<>(new AuthHuaweiId(Player.LOCAL_OPEN_ID, "Local player", idToken ? "idtoken-" + Player.LOCAL_OPEN_ID : null), null);
    }

    public static HuaweiIdAuthService getService(Activity activity, final HuaweiIdAuthParams params) {
        return new HuaweiIdAuthService() {
            @Override
            public Task<AuthHuaweiId> silentSignIn() {
                return signIn(params.isRequested(HuaweiIdAuthParamsHelper.ID_TOKEN));
            }

            @Override
            public Intent getSignInIntent() {
                return new Intent("com.huawei.hms.account.SIGN_IN")
                        .putExtra(HuaweiIdAuthParamsHelper.ID_TOKEN, params.isRequested(HuaweiIdAuthParamsHelper.ID_TOKEN));
            }
        };
    }

    public static Task<AuthHuaweiId> parseAuthResultFromIntent(Intent data) {
        return signIn(data.getBooleanExtra(HuaweiIdAuthParamsHelper.ID_TOKEN, false));
    }
}
