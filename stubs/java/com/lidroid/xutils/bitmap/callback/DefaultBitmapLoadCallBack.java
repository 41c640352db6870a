/* Stand-in for xUtils' DefaultBitmapLoadCallBack (the library is not served by any registry): puts
 * the loaded bitmap (or the failed image) on an ImageView, or as background of another View. */
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public class DefaultBitmapLoadCallBack<T extends View> extends BitmapLoadCallBack<T> {

    @Override
    public void onLoadCompleted(T container, String uri, Bitmap bitmap,
            BitmapDisplayConfig config, BitmapLoadFrom from) {
        show(container, new BitmapDrawable(container.getResources(), bitmap));
    }

    @Override
    public void onLoadFailed(T container, String uri, Drawable failedDrawable) {
        if (failedDrawable != null) {
            show(container, failedDrawable);
        }
    }

    private static void show(View container, Drawable drawable) {
        if (container instanceof ImageView) {
            ((ImageView) container).setImageDrawable(drawable);
        } else {
            container.setBackground(drawable);
        }
    }
}
