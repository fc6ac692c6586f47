// Stands in for the Weibo SDK's share request base (the callers name only its two kinds, h and j): a is the
// transaction.
package com.sina.weibo.sdk.api.c;

public class c_2 {
    public String a;
}
