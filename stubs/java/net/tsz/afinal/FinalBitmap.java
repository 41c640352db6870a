/* Stand-in for afinal's FinalBitmap (the library is not served by any registry): hands the loading
 * on to the BitmapUtils stand-in (universal-image-loader). */
package net.tsz.afinal;

import android.content.Context;
import android.view.View;

import com.lidroid.xutils.BitmapUtils;

public class FinalBitmap {

    private final BitmapUtils bitmapUtils;

    private FinalBitmap(Context context) {
        bitmapUtils = new BitmapUtils(context);
    }

    public static FinalBitmap create(Context context) {
        return new FinalBitmap(context);
    }

    public void display(View imageView, String uri) {
        bitmapUtils.display(imageView, uri);
    }
}
