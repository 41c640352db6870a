/* Stand-in for Umeng share's WBShareCallBackActivity (no registry serves it; no Weibo client here): the base of the screen a Weibo share returns to; a plain Activity, whose subclass reads the reply itself. */
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity {
}
