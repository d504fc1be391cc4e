/*
 * Drives the "axial/backup" channel through MainActivity's document pickers. A call that opens a
 * picker is sent without waiting, pick answers the started activity, and waitFor then collects the
 * reply. The first test round-trips the saved preferences through export, import, commit and
 * previous. The second covers a second picker call while one is open, a cancelled pick, and an
 * export with nothing saved.
 */
package com.belvarel.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class BackupChannelTest extends ChannelTestBase {
    private static final Uri DOCUMENT = Uri.parse("content://docs/document/backup.json");

    /** Answers the picker that the last call opened with this request code and document. */
    private void pick(int requestCode, Uri document) {
        // The next activity started for a result; the assert pins which picker the call opened.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        shadowOf(activity).receiveResult(started.intent,
                document == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                document == null ? null : new Intent().setData(document));
    }

    @Test
    public void exportImportAndCommit() {
        String saved = "{\"dock\":[\"a\"]}";
        call("axial/launcher", "savePreferences", Collections.singletonMap("json", saved));
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        shadowOf(activity.getContentResolver()).registerOutputStream(DOCUMENT, written);
        Reply export = send("axial/backup", "export", Collections.singletonMap("name", "backup.json"));
        pick(4310, DOCUMENT);
        assertEquals(Boolean.TRUE, waitFor(export).value);
        assertEquals(saved, new String(written.toByteArray(), StandardCharsets.UTF_8));

        // The import reads back the very bytes the export wrote.
        shadowOf(activity.getContentResolver()).registerInputStream(DOCUMENT, new ByteArrayInputStream(written.toByteArray()));
        Reply imported = send("axial/backup", "import", null);
        pick(4311, DOCUMENT);
        assertEquals(saved, waitFor(imported).value);

        String changed = "{\"dock\":[\"b\"]}";
        assertEquals(Boolean.TRUE, call("axial/backup", "commit", Collections.singletonMap("json", changed)).value);
        assertEquals(changed, call("axial/launcher", "getPreferences", null).value);
        // previous gives the state that commit replaced.
        assertEquals(saved, call("axial/backup", "previous", null).value);
    }

    @Test
    public void busyCancelAndExportWithoutState() {
        Reply export = send("axial/backup", "export", Collections.singletonMap("name", "backup.json"));
        // While the export picker is open, import is refused at once with the error code busy.
        assertEquals("busy", call("axial/backup", "import", null).code);
        pick(4310, null);
        assertEquals(Boolean.FALSE, waitFor(export).value);
        // count 1 shows the cancelled export replied only once.
        assertEquals(1, export.count);

        // No state saved yet: the write fails and the pick ends in an error, not in a busy picker.
        shadowOf(activity.getContentResolver()).registerOutputStream(DOCUMENT, new ByteArrayOutputStream());
        Reply failed = send("axial/backup", "export", Collections.singletonMap("name", "backup.json"));
        pick(4310, DOCUMENT);
        assertEquals("backup", waitFor(failed).code);
        // previous gives no error code here, after exports only and no commit.
        assertNull(call("axial/backup", "previous", null).code);
    }
}
