/* Stand-in for the HUAWEI Ads SDK's INativeAd (see AdSlots); serializable, as it travels in an Intent. */
package com.huawei.openalliance.ad.inter.data;

import java.io.Serializable;
import java.util.List;

public interface INativeAd extends Serializable {
    List<ImageInfo> getImageInfos();

    ImageInfo getIcon();

    String getTitle();

    String getDescription();

    String getLabel();

    String getCta();

    boolean isClicked();
}
