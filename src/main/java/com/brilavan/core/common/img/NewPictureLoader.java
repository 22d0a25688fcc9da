package com.brilavan.core.common.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brilavan.core.common.GlobalHandler;
import com.brilavan.core.common.net.HttpClient;
import com.brilavan.core.common.net.HttpClientManager;
import com.brilavan.core.common.net.HttpResponse;

/**
 * 下载图片并解码为 Bitmap，结果在主线程回调，tag 为图片地址
 */
public class NewPictureLoader {
    private static final NewPictureLoader instance = new NewPictureLoader();

    public interface PictureBitmapListener {
        void onLoadSuccess(String tag, Bitmap bitmap);

        void onLoadFail(String tag, String error);
    }

    public static NewPictureLoader getInstance() {
        return instance;
    }

    public void downPictureBitmap(Context context, final String url, final PictureBitmapListener listener) {
        HttpClientManager.getInstance().getByteDataAsync(url, null, new HttpClient.HttpCallback() {
            @Override
            public void onRequestFinish(HttpResponse response) {
                byte[] data = response.getByteBody();
                final Bitmap bitmap = response.getCode() == 200 && data != null
                        ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
                final String error = bitmap != null ? null : response.getCode() == 200 ? "decode failed" : response.getCode() + " " + response.getMessage();
                GlobalHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) listener.onLoadSuccess(url, bitmap);
                        else listener.onLoadFail(url, error);
                    }
                });
            }
        }, url);
    }
}
