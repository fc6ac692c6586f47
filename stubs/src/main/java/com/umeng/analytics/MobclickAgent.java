// Stands in for the Umeng page statistics (com.umeng.analytics.MobclickAgent). Analytics are not rebuilt:
// the call lets the app start and does nothing.
package com.umeng.analytics;

public class MobclickAgent {
    public enum PageMode { AUTO }

    public static void setPageCollectionMode(PageMode mode) {
    }
}
