/*
 * Checks the lemonFilePicker functions in IndexKt under Robolectric. It covers fileSlectByJs with
 * its success, fail and complete callbacks, getRealPathFromURI across document authorities and SDK
 * levels, and the empty-string results of getDataColumn and getFileName. setUp hands UTSAndroid
 * the application and a live Activity, because the plug-in starts its picker and gets results
 * through that object, and it writes three bytes to photo.png. Results reach the plug-in only
 * through UTSAndroid.dispatchActivityResult, after select has read the started request. tearDown
 * puts SDK_INT back, because one test lowers that static field through reflection.
 */
package uts.sdk.modules.lemonFilePicker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;

import io.dcloud.uts.UTSAndroid;
import io.dcloud.uts.UTSCallback;
import io.dcloud.uts.UTSJSONObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import wp.winuponOA.PickerProvider;

@RunWith(RobolectricTestRunner.class)
public class IndexTest {
    /**
     * Authorities of Android's external storage, downloads and media document providers; serve
     * registers PickerProvider under each one so the plug-in's per-authority branches run against
     * a local file.
     */
    private static final String STORAGE = "com.android.externalstorage.documents";
    private static final String DOWNLOADS = "com.android.providers.downloads.documents";
    private static final String MEDIA = "com.android.providers.media.documents";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final List<Object> success = new ArrayList<>();
    private final List<Object> fail = new ArrayList<>();
    private final List<Object> complete = new ArrayList<>();
    private final byte[] bytes = {5, 6, 7};
    /**
     * Read when the test object is built, before any test changes it, so tearDown can restore the
     * level Robolectric started with.
     */
    private final int sdk = Build.VERSION.SDK_INT;
    private Application app;
    private Activity page;
    private File file;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        page = Robolectric.buildActivity(Activity.class).setup().get();
        UTSAndroid.INSTANCE.init(app, page);
        file = folder.newFile("photo.png");
        Files.write(file.toPath(), bytes);
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    /**
     * Keeps only the first argument, the result object, so assertions can compare identities and
     * JSON across callbacks.
     */
    private static UTSCallback collect(List<Object> into) {
        return new UTSCallback() {
            @Override
            public Object invoke(Object... args) {
                into.add(args[0]);
                return null;
            }
        };
    }

    /** Calls fileSlectByJs as a page's script does and returns the picker request it starts. */
    private ShadowActivity.IntentForResult select() {
        IndexKt.fileSlectByJs(new InfoOptionsJSONObject(collect(success), collect(fail), collect(complete)));
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        return request;
    }

    /** Serves the file under the id at the authority, listed as a documents provider as Android does. */
    private Uri serve(String authority, String id) {
        // A registered provider answers queries, but DocumentsContract treats an authority as a
        // documents provider only if the package manager lists it with a PROVIDER_INTERFACE intent
        // filter, which the following steps add.
        Robolectric.setupContentProvider(PickerProvider.class, authority).serve(id, file);
        ProviderInfo info = new ProviderInfo();
        info.authority = authority;
        info.packageName = app.getPackageName();
        info.name = authority;
        shadowOf(app.getPackageManager()).addOrUpdateProvider(info);
        shadowOf(app.getPackageManager()).addIntentFilterForProvider(
                new ComponentName(info.packageName, info.name), new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        return DocumentsContract.buildDocumentUri(authority, id);
    }

    private void assertCopyInExternalCache(String path) throws Exception {
        // The copy must sit one folder below the external cache dir, for example
        // externalCache/some-folder/photo.png, so the grandparent is compared, and it must hold
        // the same three bytes.
        assertEquals(app.getExternalCacheDir(), new File(path).getParentFile().getParentFile());
        assertArrayEquals(bytes, Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void fileSlectByJsGivesSuccessAndCompleteACopyOfThePickedFileOnce() throws Exception {
        Robolectric.setupContentProvider(PickerProvider.class, PickerProvider.AUTHORITY).serve("photo.png", file);
        Intent data = new Intent().setData(DocumentsContract.buildDocumentUri(PickerProvider.AUTHORITY, "photo.png"));
        ShadowActivity.IntentForResult request = select();
        UTSAndroid.INSTANCE.dispatchActivityResult(request.requestCode, Activity.RESULT_OK, data);
        // The same result is dispatched twice, and success must still fire once, so the second
        // dispatch has to reach no callback.
        UTSAndroid.INSTANCE.dispatchActivityResult(request.requestCode, Activity.RESULT_OK, data);

        assertEquals(1, success.size());
        // complete must receive the very object that success got, not an equal copy.
        assertSame(success.get(0), complete.get(0));
        JSONObject res = new JSONObject(((UTSJSONObject) success.get(0)).toJSONString());
        assertTrue(fail.isEmpty());
        assertCopyInExternalCache(res.getString("filePath"));
        assertEquals("photo.png", res.getString("fileName"));
        assertEquals("fileselect:ok", res.getString("errMsg"));
    }

    @Test
    public void cancelOrUnresolvedFileCallsFailAndCompleteAndOtherRequestCodeNothing() throws Exception {
        // No file is served, so missing.png resolves to nothing.
        Robolectric.setupContentProvider(PickerProvider.class, PickerProvider.AUTHORITY);
        Intent missing = new Intent().setData(DocumentsContract.buildDocumentUri(PickerProvider.AUTHORITY, "missing.png"));
        // Each select starts a fresh request: a cancel must give "fileselect:fail cancel", an OK
        // result with an unresolved file must give "fileselect:fail", and a request code off by
        // one must call nothing.
        UTSAndroid.INSTANCE.dispatchActivityResult(select().requestCode, Activity.RESULT_CANCELED, null);
        UTSAndroid.INSTANCE.dispatchActivityResult(select().requestCode, Activity.RESULT_OK, missing);
        UTSAndroid.INSTANCE.dispatchActivityResult(select().requestCode + 1, Activity.RESULT_OK, missing);

        assertTrue(success.isEmpty());
        // complete must mirror fail exactly, with the same objects in the same order.
        assertEquals(fail, complete);
        assertEquals(2, fail.size());
        assertEquals("fileselect:fail cancel", new JSONObject(((UTSJSONObject) fail.get(0)).toJSONString()).getString("errMsg"));
        assertEquals("fileselect:fail", new JSONObject(((UTSJSONObject) fail.get(1)).toJSONString()).getString("errMsg"));
    }

    @Test
    public void documentUrisFromAndroid10AreCopiedIntoExternalCache() throws Exception {
        // At the SDK level the test starts with, a storage path id, an msf id and a media id must
        // each give a copy in external cache rather than an original path.
        assertCopyInExternalCache(IndexKt.getRealPathFromURI(app, serve(STORAGE, "primary:Download/photo.png")));
        assertCopyInExternalCache(IndexKt.getRealPathFromURI(app, serve(DOWNLOADS, "msf:12")));
        assertCopyInExternalCache(IndexKt.getRealPathFromURI(app, serve(MEDIA, "image:42")));
    }

    @Test
    public void urisBelowAndroid10GiveTheirPaths() {
        // The older branches are expected to look these ids up under the downloads and media
        // authorities; PickerProvider matches on selectionArgs[0] if given, else on the last
        // segment, so ids 7 and 42 match either way.
        Robolectric.setupContentProvider(PickerProvider.class, "downloads").serve("7", file);
        Robolectric.setupContentProvider(PickerProvider.class, "media").serve("42", file);
        Uri primary = serve(STORAGE, "primary:Download/a.txt");
        Uri raw = serve(DOWNLOADS, "raw:/storage/emulated/0/Download/a.pdf");
        Uri downloadId = serve(DOWNLOADS, "7");
        Uri notNumeric = serve(DOWNLOADS, "msf:12");
        Uri image = serve(MEDIA, "image:42");
        Uri document = serve(MEDIA, "document:3");
        // The level is lowered only after all serve calls, to P (API 28), which is below Android
        // 10 (API 29).
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);

        // A "primary:" id must map to the external storage directory plus the rest of the id.
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/a.txt",
                IndexKt.getRealPathFromURI(app, primary));
        // A "raw:" id must give the rest of the id unchanged.
        assertEquals("/storage/emulated/0/Download/a.pdf", IndexKt.getRealPathFromURI(app, raw));
        assertEquals(file.getAbsolutePath(), IndexKt.getRealPathFromURI(app, downloadId));
        // "msf:12" is not a number, so the download-id lookup must give "".
        assertEquals("", IndexKt.getRealPathFromURI(app, notNumeric));
        assertEquals(file.getAbsolutePath(), IndexKt.getRealPathFromURI(app, image));
        // Only id 42 is served under media, so "document:3" must give "".
        assertEquals("", IndexKt.getRealPathFromURI(app, document));
        // A file Uri must give its path as getPath returns it.
        assertEquals(file.getPath(), IndexKt.getRealPathFromURI(app, Uri.fromFile(file)));
    }

    @Test
    public void queriesWithNoRowGiveEmpty() {
        Robolectric.setupContentProvider(PickerProvider.class, PickerProvider.AUTHORITY);
        Uri missing = DocumentsContract.buildDocumentUri(PickerProvider.AUTHORITY, "missing.png");
        // With no selection args, PickerProvider looks up by the last segment "missing.png", finds
        // nothing and returns an empty cursor, so both functions must return "".
        assertEquals("", IndexKt.getDataColumn(app, missing, null, null));
        assertEquals("", IndexKt.getFileName(app, missing));
    }
}
