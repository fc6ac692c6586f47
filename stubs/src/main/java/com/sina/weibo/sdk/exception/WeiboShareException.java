// Stands in for the Weibo SDK's share error (com.sina.weibo.sdk.exception.WeiboShareException): thrown when
// Weibo can't take a share.
package com.sina.weibo.sdk.exception;

public class WeiboShareException extends Exception {
    public WeiboShareException(String message) {
        super(message);
    }
}
