/* Stand-in for xUtils' BitmapDisplayConfig (the library is not served by any registry): an empty
 * type passed to the bitmap callbacks. */
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
