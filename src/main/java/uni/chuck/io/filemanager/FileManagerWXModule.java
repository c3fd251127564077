/*
 * Lets script code pick any file through the system content picker and receive its absolute path.
 * onIntent stores the callback and starts the picker; onActivityResult turns the returned uri into
 * a file and invokes that stored callback. destroy and dismiss clear it, so a result arriving
 * afterwards is only logged.
 */
package uni.chuck.io.filemanager;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.blankj.utilcode.util.UriUtils;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.io.File;

public class FileManagerWXModule extends WXSDKEngine.DestroyableModule {

    private static final String TAG = "FileManagerWXModule";
    private static final int REQUEST_CODE_PICK_FILE = 10000;
    /**
     * Holds one request at a time; a second onIntent before the result replaces the first
     * callback.
     */
    private JSCallback pendingCallback;

    @JSMethod(uiThread = true)
    public void onIntent(String arg, JSCallback jsCallback) {
        pendingCallback = jsCallback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, REQUEST_CODE_PICK_FILE);
        Log.d(TAG, "onIntent: "+arg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // a cancelled picker delivers no data
        if (requestCode == REQUEST_CODE_PICK_FILE && data != null && data.getData() != null) {
            File file = UriUtils.uri2File(data.getData());
            // The picked uri may not map to a local file; then the callback gets "".
            String path = file == null ? "" : file.getAbsolutePath();
            if (pendingCallback != null) {
                pendingCallback.invoke(path);
            }
            Log.d(TAG, "onActivityResult: "+path);
        }
    }

    @Override
    public void destroy() {
        pendingCallback = null;
    }

    @JSMethod(uiThread = true)
    public void dismiss() {
        destroy();
    }
}
