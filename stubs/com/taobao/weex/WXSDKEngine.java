// Stand-in for the Weex engine's module base that the app's runtime provides; not served by any registry.
package com.taobao.weex;

import android.content.Intent;

public class WXSDKEngine {

    /** A script module that the engine creates for a page and destroys with it. */
    public abstract static class DestroyableModule {
        /** The page instance that the engine hands to the module. */
        public WXSDKInstance mWXSDKInstance;

        /** The engine passes on the page activity's results. */
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }

        public abstract void destroy();
    }
}
