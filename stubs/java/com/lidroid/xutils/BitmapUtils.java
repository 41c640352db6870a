/* Stand-in for xUtils' BitmapUtils (the library is not served by any registry): hands the loading
 * on to universal-image-loader, which the app's Application initialises. */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * The loading and failed resource ids are read each time a request builds its options, so a later
 * config call affects only later displays. An ImageView gets its image straight from ImageLoader;
 * any other view goes through a callback. A null bitmap is treated as a failure, and the failed
 * drawable is null while failedImage is 0.
 */
public class BitmapUtils {

    private final Context context;
    private int loadingImage;
    private int failedImage;

    public BitmapUtils(Context context) {
        this.context = context;
    }

    public void configDefaultLoadingImage(int resId) {
        loadingImage = resId;
    }

    public void configDefaultLoadFailedImage(int resId) {
        failedImage = resId;
    }

    public <T extends View> void display(T container, String uri) {
        if (container instanceof ImageView) {
            ImageLoader.getInstance().displayImage(uri, (ImageView) container, options());
        } else {
            display(container, uri, new DefaultBitmapLoadCallBack<T>());
        }
    }

    /** The callback alone decides what to show; it runs on the main thread. */
    public <T extends View> void display(final T container, final String uri,
            final BitmapLoadCallBack<T> callBack) {
        ImageLoader.getInstance().loadImage(uri, options(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                if (bitmap == null) {
                    onLoadingFailed(imageUri, view, null);
                } else {
                    callBack.onLoadCompleted(container, uri, bitmap, new BitmapDisplayConfig(),
                            BitmapLoadFrom.URI);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                callBack.onLoadFailed(container, uri,
                        failedImage == 0 ? null : context.getDrawable(failedImage));
            }
        });
    }

    private DisplayImageOptions options() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(loadingImage)
                .showImageForEmptyUri(failedImage)
                .showImageOnFail(failedImage)
                .handler(new Handler(Looper.getMainLooper()))
                .build();
    }
}
