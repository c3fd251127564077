// Stand-in for the app runtime's hook that a plug-in registers to run at application start.
package io.dcloud.weex;

import android.app.Application;

public interface AppHookProxy {
    void onCreate(Application application);
}
