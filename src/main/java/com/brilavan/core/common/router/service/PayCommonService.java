package com.brilavan.core.common.router.service;

public interface PayCommonService {
    void initAuth(boolean isAuth);

    void showApproveCommonDialog();
}
