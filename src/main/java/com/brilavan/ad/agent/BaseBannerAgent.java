/*
 * Contract for banner agents: load a banner for an ADParam, show it in an ADContainer, and close
 * it; BaseAdapter routes the "banner" type here.
 */
package com.brilavan.ad.agent;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;

public abstract class BaseBannerAgent extends BaseAd {

    public abstract void loadBanner(ADParam param);

    public abstract void openBanner(ADParam param, ADContainer container);

    public abstract void closeBanner(ADParam param);
}
