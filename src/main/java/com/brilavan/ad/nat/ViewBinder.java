/*
 * Holds the root view of a native ad layout and the resource ids of its child views, so that ad
 * data can be bound to those views. A Builder starts from one of two sources: a layout id, which
 * it inflates at once, or an existing view, in which case the layout id stays 0. Its setters
 * record child ids, and build() copies them into a ViewBinder whose ids are final fields. Any id
 * that is never set stays 0.
 */
package com.brilavan.ad.nat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 原生广告UI适配元素类
 * <p>
 * 用法示例：
 * ViewBinder viewBinder = new ViewBinder.Builder(context, layout)
 * .titleId(id)
 * .descId(id)
 * .callToActionId(id)
 * .iconImageId(id)
 * .mediaViewId(id)
 * .adFlagViewId(id)
 * .sponsoredTextId(id)
 * .build();
 */
public class ViewBinder {

    /**
     * Root view taken from the Builder: either the view it inflated or the one passed in.
     */
    private View loayView;
    final int layoutId;
    final int titleId;
    final int textId;
    final int callToActionId;
    final int mainImageId;
    final int iconImageId;
    final int privacyInformationIconImageId;
    final int sponsoredTextId;

    private ViewBinder(Builder builder) {
        this.layoutId = builder.layoutId;
        this.titleId = builder.titleId;
        // Builder names differ from the field names here: descId becomes textId, mediaViewId
        // becomes mainImageId and adFlagViewId becomes privacyInformationIconImageId.
        this.textId = builder.descId;
        this.callToActionId = builder.callToActionId;
        this.mainImageId = builder.mediaViewId;
        this.iconImageId = builder.iconImageId;
        this.privacyInformationIconImageId = builder.adFlagViewId;
        this.sponsoredTextId = builder.sponsoredTextId;
        this.loayView = builder.view;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public int getTitleId() {
        return titleId;
    }

    public int getTextId() {
        return textId;
    }

    public int getCallToActionId() {
        return callToActionId;
    }

    public int getMainImageId() {
        return mainImageId;
    }

    public int getIconImageId() {
        return iconImageId;
    }

    public int getPrivacyInformationIconImageId() {
        return privacyInformationIconImageId;
    }

    public int getSponsoredTextId() {
        return sponsoredTextId;
    }

    public View getLoayView() {
        return loayView;
    }

    public static final class Builder {
        private final int layoutId;
        private int titleId;
        private int descId;
        private int callToActionId;
        private int mediaViewId;
        private int iconImageId;
        private int adFlagViewId;
        private int sponsoredTextId;
        private View view;

        public Builder(Context context, int layoutId) {
            this.layoutId = layoutId;
            // The layout is inflated with a null root and attachToRoot false, so the root view is
            // returned unattached, and getLayoutParams() on it returns null until it is added to a
            // parent.
            view = LayoutInflater.from(context).inflate(layoutId, null, false);
        }

        public Builder(View view) {
            // No layout id is known here, so getLayoutId() returns 0 for binders built this way.
            layoutId = 0;
            this.view = view;
        }

        /**
         * Each setter overwrites any earlier value and returns this for chaining.
         */
        public final Builder mediaViewId(int mediaViewId) {
            this.mediaViewId = mediaViewId;
            return this;
        }

        public final Builder callToActionId(int callToActionId) {
            this.callToActionId = callToActionId;
            return this;
        }

        public final Builder descId(int descId) {
            this.descId = descId;
            return this;
        }

        public final Builder adFlagViewId(int adFlagViewId) {
            this.adFlagViewId = adFlagViewId;
            return this;
        }

        public final Builder iconImageId(int iconImageId) {
            this.iconImageId = iconImageId;
            return this;
        }

        public final Builder sponsoredTextId(int sponsoredTextId) {
            this.sponsoredTextId = sponsoredTextId;
            return this;
        }

        public final Builder titleId(int titleId) {
            this.titleId = titleId;
            return this;
        }

        /**
         * Can be called more than once; each call makes a new ViewBinder that shares the same root
         * view.
         */
        public final ViewBinder build() {
            return new ViewBinder(this);
        }
    }

}
