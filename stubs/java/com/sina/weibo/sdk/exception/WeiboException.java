/* Stand-in for the Weibo SDK's WeiboException (no registry serves it): the error a Weibo request reports; no request here fails with one. */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
