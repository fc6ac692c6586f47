// Stands in for the Weibo SDK's text-and-image message (obfuscated com.sina.weibo.sdk.api.b): a is the text,
// b_4 the image.
package com.sina.weibo.sdk.api;

public class b_2 {
    public TextObject a;
    public ImageObject b_4;
}
