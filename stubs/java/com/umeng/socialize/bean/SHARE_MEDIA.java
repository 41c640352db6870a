/* Stand-in for Umeng share's SHARE_MEDIA (no registry serves it): the platform a share went to; no caller names one, so it has no values. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
}
