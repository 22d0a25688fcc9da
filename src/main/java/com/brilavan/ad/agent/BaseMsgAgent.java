/*
 * Native-message agent contract: loadMsg and closeMsg are required, and the other native formats
 * default to doing nothing, so a subclass overrides only those its platform supports.
 */
package com.brilavan.ad.agent;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;

public abstract class BaseMsgAgent extends BaseAd {
    public abstract void loadMsg(ADParam param);

    public abstract void closeMsg(ADParam param);

    public void loadDraw(ADParam param) {};

    public void loadNatSplash(ADParam param) {};

    public void loadIcon(ADParam param) {};

    public void loadYuansMsg(ADParam param) {};

    public void openYuansMsg(ADParam param, ADContainer adContainer) {};

    public void closeYuansMsg(ADParam param) {};
}
