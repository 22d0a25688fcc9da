/*
 * Exposes the no-login anti-addiction extension through its service interface: init starts the
 * extension, while fee events and the monthly price go through the LoginUtils singleton.
 */
package com.brilavan.extensions.login;

import android.content.Context;

import com.brilavan.core.common.router.service.NoLoginAntiAddictionExtService;

public class NoLoginAntiAddictionExtServiceImp implements NoLoginAntiAddictionExtService {
    @Override
    public void init(Context context) {
        NoLoginAntiAddictionExt ext = NoLoginAntiAddictionExt.getInstance();
        // getInstance can return null, and then init does nothing.
        if (ext != null) {
            ext.init(context);
        }

    }

    @Override
    public void eventFee(int price) {
        LoginUtils.getInstance().eventFee(price, null);
    }

    @Override
    public int getMonPrice() {
        // Reads the field directly, so the value is whatever LoginUtils currently holds.
        return LoginUtils.getInstance().mRechageNum;
    }
}
