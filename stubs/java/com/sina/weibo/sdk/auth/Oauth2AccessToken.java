/* Stand-in for the Weibo SDK's Oauth2AccessToken (no registry serves it): a Weibo access token; no sign-in here ever yields one. */
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
}
