package com.brilavan.core.common.router.service;

import android.content.Context;

public interface NoLoginAntiAddictionExtService {
    void init(Context context);

    void eventFee(int price);

    int getMonPrice();
}
