/*
 * Runs both plug-ins end to end under Robolectric and prints each result instead of asserting on
 * it. run registers the app hook and starts a page Activity and one PickerProvider. For each name
 * in the pick property it drives the Weex module first and then the UTS function. answer reads the
 * request each call started and answers it by serving the named file, a path relative to the
 * working directory. An empty name answers with a cancel, so -Dpick=a.txt, gives the names "a.txt"
 * and "".
 */
package wp.winuponOA;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;

import com.taobao.weex.WXSDKInstance;

import io.dcloud.uts.UTSAndroid;
import io.dcloud.uts.UTSCallback;
import io.dcloud.uts.UTSJSONObject;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import uni.chuck.io.filemanager.FileManagerWXModule;
import uni.chuck.io.filemanager.FileManagerWXModule_AppProxy;
import uts.sdk.modules.lemonFilePicker.IndexKt;
import uts.sdk.modules.lemonFilePicker.InfoOptionsJSONObject;

/**
 * Plays the app's runtime for both plug-ins: picks each file named in -Dpick (comma-separated;
 * an empty name is a cancelled picker) and prints what the page's script receives.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    private Activity page;
    private PickerProvider picker;

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        // Gives the shadow process this JVM's real pid, so Process.myPid() returns it while the
        // app hook runs.
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        // The application hook runs before any page exists, as it would at app start.
        new FileManagerWXModule_AppProxy().onCreate(app);
        page = Robolectric.buildActivity(Activity.class).setup().get();
        picker = Robolectric.setupContentProvider(PickerProvider.class, PickerProvider.AUTHORITY);
        // A limit of -1 keeps trailing empty names, and the default "" gives one empty name, so
        // without -Dpick each plug-in runs a single cancel.
        String[] names = System.getProperty("pick", "").split(",", -1);

        FileManagerWXModule module = new FileManagerWXModule();
        module.mWXSDKInstance = new WXSDKInstance(page);
        for (String name : names) {
            System.out.println("weex pick '" + name + "'");
            module.onIntent(name, path -> System.out.println("  weex callback: " + path + sameBytes(path, name)));
            answer(name, module::onActivityResult);
        }
        // names always has at least one element, because split returns the whole string when no
        // comma is found.
        System.out.println("weex pick '" + names[0] + "', answered after dismiss()");
        module.onIntent(names[0], path -> System.out.println("  weex callback after dismiss: " + path));
        module.dismiss();
        answer(names[0], module::onActivityResult);

        // Must come before fileSlectByJs, which starts its picker on the activity kept here.
        UTSAndroid.INSTANCE.init(app, page);
        for (String name : names) {
            System.out.println("uts pick '" + name + "'");
            IndexKt.fileSlectByJs(new InfoOptionsJSONObject(print("success", name), print("fail", name), print("complete", name)));
            answer(name, UTSAndroid.INSTANCE::dispatchActivityResult);
        }
    }

    /**
     * A single signature for both result paths, the module's onActivityResult and
     * UTSAndroid.dispatchActivityResult, so one answer method serves both.
     */
    interface ResultHandler {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /** Answers the page's started picker with the named file's content Uri, or with a cancel for "". */
    private void answer(String name, ResultHandler handler) {
        // Takes the oldest request the page has started and not yet handed out, so each call has
        // to start exactly one picker for the loop to stay in step.
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        if (name.isEmpty()) {
            handler.onActivityResult(request.requestCode, Activity.RESULT_CANCELED, null);
            return;
        }
        // If no such file exists, the provider still lists it with size 0, but opening it throws
        // FileNotFoundException.
        picker.serve(name, new File(name));
        Uri uri = DocumentsContract.buildDocumentUri(PickerProvider.AUTHORITY, name);
        handler.onActivityResult(request.requestCode, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private static UTSCallback print(String callback, String name) {
        return new UTSCallback() {
            @Override
            public Object invoke(Object... args) {
                String json = ((UTSJSONObject) args[0]).toJSONString();
                try {
                    JSONObject res = new JSONObject(json);
                    // Only a result that carries filePath gets the byte comparison.
                    System.out.println("  uts " + callback + ": " + json + (res.has("filePath") ? sameBytes(res.getString("filePath"), name) : ""));
                } catch (JSONException e) {
                    // invoke cannot declare the checked JSONException, so it is rethrown
                    // unchecked.
                    throw new IllegalStateException(e);
                }
                return null;
            }
        };
    }

    private static String sameBytes(Object path, String name) {
        try {
            // String.valueOf turns a null path into "null", and any read failure is printed as the
            // exception instead of thrown, so a bad path never stops the run.
            boolean same = Arrays.equals(Files.readAllBytes(Paths.get(String.valueOf(path))), Files.readAllBytes(Paths.get(name)));
            return same ? " (same bytes as " + name + ")" : " (other bytes than " + name + ")";
        } catch (IOException e) {
            return " (" + e + ")";
        }
    }
}
