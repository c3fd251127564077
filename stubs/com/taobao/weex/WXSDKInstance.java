// Stand-in for the Weex engine's page instance; not served by any registry.
package com.taobao.weex;

import android.content.Context;

public class WXSDKInstance {
    private final Context context;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    /** The context (an Activity) that the page runs in. */
    public Context getContext() {
        return context;
    }
}
