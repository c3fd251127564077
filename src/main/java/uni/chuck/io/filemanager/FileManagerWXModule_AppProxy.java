/*
 * Hooks into application creation but does nothing when the application starts.
 */
package uni.chuck.io.filemanager;

import android.app.Application;

import io.dcloud.weex.AppHookProxy;

public class FileManagerWXModule_AppProxy implements AppHookProxy {
    @Override
    public void onCreate(Application application) {

    }
}
