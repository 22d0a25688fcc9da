/*
 * Router service that forwards auth setup and the approve-dialog request to the PayComManager
 * singleton; below API 17 (JELLY_BEAN_MR1) the dialog request does nothing.
 */
package brilavan.pay.common.service;

import android.os.Build;

import com.brilavan.core.common.router.service.PayCommonService;

import brilavan.pay.common.PayComManager;

public class PayCommonServiceImp implements PayCommonService {

    @Override
    public void initAuth(boolean isAuth) {
        PayComManager.getInstance().initAuthCfg(isAuth);
    }

    @Override
    public void showApproveCommonDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            PayComManager.getInstance().showApproveCommonDialog();
        }
    }
}
