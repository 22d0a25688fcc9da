package pl.droidsonroids.gif;

import android.content.Context;
import android.widget.ImageView;

/**
 * 替身：代替 android-gif-drawable 的 GifImageView，它的原生库在 JVM（Robolectric）上无法加载。
 * 作为普通 ImageView 显示 GIF 的首帧。
 */
public class GifImageView extends ImageView {

    /**
     * Unlike the library class, there is no (Context, AttributeSet) constructor, so XML layouts
     * cannot inflate this one.
     */
    public GifImageView(Context context) {
        super(context);
    }
}
