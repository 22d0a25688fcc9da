package com.brilavan.core.common.img;

import android.content.Context;
import android.graphics.Bitmap;

public class PictureLoader {

    public interface PictureBitmapListener {
        void onLoadSuccess(String tag, Bitmap bitmap);

        void onLoadFail(String tag, String error);
    }

    public void getPictureBitmap(Context context, String url, final PictureBitmapListener listener) {
        NewPictureLoader.getInstance().downPictureBitmap(context, url, new NewPictureLoader.PictureBitmapListener() {
            @Override
            public void onLoadSuccess(String tag, Bitmap bitmap) {
                listener.onLoadSuccess(tag, bitmap);
            }

            @Override
            public void onLoadFail(String tag, String error) {
                listener.onLoadFail(tag, error);
            }
        });
    }
}
