/* Stand-in for xUtils' BitmapLoadFrom (the library is not served by any registry): where a bitmap
 * came from. */
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
    MEMORY_CACHE, DISK_CACHE, URI
}
