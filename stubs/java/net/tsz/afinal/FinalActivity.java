/* Stand-in for afinal's FinalActivity (the library is not served by any registry): a plain
 * Activity. */
package net.tsz.afinal;

import android.app.Activity;

public class FinalActivity extends Activity {
}
