/*
 * Checks under Robolectric that FileManagerWXModule turns a picker result into at most one
 * callback that carries a readable path. setUp writes four bytes to a temporary file and serves it
 * through PickerProvider under the id notes.txt. It also gives the module a WXSDKInstance built on
 * a live Activity. Each test calls onIntent, takes the activity-for-result request that the shadow
 * activity recorded, and feeds a result back through onActivityResult. onIntent must run first, or
 * there is no recorded request to read.
 */
package uni.chuck.io.filemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.DocumentsContract;

import com.taobao.weex.WXSDKInstance;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import wp.winuponOA.PickerProvider;

@RunWith(RobolectricTestRunner.class)
public class FileManagerWXModuleTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Holds every value the module passes to its callback, in order, so a stray extra callback
     * shows up in the size and equality checks.
     */
    private final List<Object> received = new ArrayList<>();
    private final byte[] bytes = {1, 2, 3, 4};
    private Activity page;
    private FileManagerWXModule module;

    @Before
    public void setUp() throws Exception {
        page = Robolectric.buildActivity(Activity.class).setup().get();
        File file = folder.newFile("notes.txt");
        Files.write(file.toPath(), bytes);
        // The provider is registered under PickerProvider.AUTHORITY, the authority that picked
        // builds its Uris on, and knows only the id notes.txt, so a Uri with any other id resolves
        // to no file.
        Robolectric.setupContentProvider(PickerProvider.class, PickerProvider.AUTHORITY).serve("notes.txt", file);
        module = new FileManagerWXModule();
        module.mWXSDKInstance = new WXSDKInstance(page);
    }

    /** Calls onIntent as a script does and answers the started picker with data. */
    private void pick(Intent data) {
        module.onIntent("pick", received::add);
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        // The module's own request code routes the result back to the pending pick; the result
        // code here is always RESULT_OK, so a cancel is modelled only by null data.
        module.onActivityResult(request.requestCode, Activity.RESULT_OK, data);
    }

    private static Intent picked(String id) {
        // The document id becomes the Uri's last segment, which PickerProvider uses as its lookup
        // key; "missing.txt" is never served, so a query gives an empty cursor and opening it
        // throws FileNotFoundException.
        return new Intent().setData(DocumentsContract.buildDocumentUri(PickerProvider.AUTHORITY, id));
    }

    @Test
    public void pickCallsBackWithPathOfPickedFile() throws Exception {
        pick(picked("notes.txt"));
        assertEquals(1, received.size());
        // The callback value only has to be a path to a file with the same four bytes, not the
        // served file itself.
        assertArrayEquals(bytes, Files.readAllBytes(new File((String) received.get(0)).toPath()));
    }

    @Test
    public void cancelCallsNothingBackAndUriWithNoFileCallsBackEmpty() {
        pick(null);
        assertTrue(received.isEmpty());
        // Both picks share received, so after the cancel added nothing this second pick must leave
        // exactly one empty string.
        pick(picked("missing.txt"));
        assertEquals(Collections.singletonList(""), received);
    }

    @Test
    public void resultAfterDismissCallsNothingBack() {
        module.onIntent("pick", received::add);
        // dismiss falls between starting the picker and its result, and the test passes only if
        // that late result reaches no callback.
        module.dismiss();
        module.onActivityResult(shadowOf(page).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK, picked("notes.txt"));
        assertTrue(received.isEmpty());
    }
}
