/* Stand-in for the HUAWEI Ads SDK's OnClickActionListener (see inter.AdSlots). */
package com.huawei.openalliance.ad.views.interfaces;

import com.huawei.openalliance.ad.views.AppDownloadButton;

public interface OnClickActionListener {
    void onClickActionValid(AppDownloadButton button);

    void onClickActionFailed(AppDownloadButton button);

    void onLeftAdPage(AppDownloadButton button);
}
