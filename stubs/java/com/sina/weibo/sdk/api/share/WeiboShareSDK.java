/* Stand-in for the Weibo SDK's WeiboShareSDK (no registry serves it; no Weibo client here): gives an IWeiboShareAPI that registers nothing and sends nothing, and reads back a reply that was put in an intent with BaseResponse.toBundle. */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class WeiboShareSDK {

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new NoClientApi();
    }

    private static final class NoClientApi implements IWeiboShareAPI {

        @Override
        public boolean registerApp() {
            return false;
        }

        @Override
        public boolean sendRequest(Activity activity, BaseRequest request) {
            return false;
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null || !extras.containsKey(BaseResponse.KEY_ERR_CODE)) {
                return false;
            }
            BaseResponse response = new BaseResponse();
            response.fromBundle(extras);
            handler.onResponse(response);
            return true;
        }
    }
}
