/*
 * Reward-video agent contract that BaseAdapter uses for the "video" type; reward tracking comes
 * from BaseAd.
 */
package com.brilavan.ad.agent;

import com.brilavan.ad.common.ADParam;

public abstract class BaseRewardVideoAgent extends BaseAd{
    public abstract void loadRewardVideo(ADParam param);

    public abstract void openRewardVideo(ADParam param);

    public abstract void closeRewardVideo(ADParam param);
}
