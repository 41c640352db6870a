/* Stand-in for the Weibo SDK's WeiboMultiMessage (no registry serves it): a Weibo post made of a text, an image and a web page, each optional. */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public WebpageObject mediaObject;
}
