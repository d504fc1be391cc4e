/*
 * Serves a folder on disk through the documents-provider interface so tests can hand out content
 * Uris that point into it. A test calls register to install the provider, moves root if needed,
 * and builds Uris with uri. The resolver's queries then land in queryDocument and
 * queryChildDocuments, which map ids back to files through file and build rows with rows. Ids and
 * files stay in step only through root, so changing root after handing out Uris makes those Uris
 * point below the new folder.
 */
package com.belvarel.launcher;

import android.Manifest;
import android.content.ContentResolver;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;
import java.util.Arrays;

import org.robolectric.Robolectric;

/**
 * Host stand-in (test scope) for the storage the system pickers offer: a documents provider over a
 * local folder. Ids are "local:" plus the path below the root, like the "primary:Pictures" ids.
 */
public class FolderDocumentsProvider extends DocumentsProvider {
    public static final String AUTHORITY = "com.belvarel.launcher.documents";
    /**
     * Default projection that rows uses when a caller passes none; every row fills these four
     * columns.
     */
    private static final String[] COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_MIME_TYPE,
            Document.COLUMN_DISPLAY_NAME, Document.COLUMN_SIZE};
    /**
     * Starts as the absolute working directory; uri and file both resolve against it, so it must
     * be set before any Uris are built.
     */
    public File root = new File("").getAbsoluteFile();

    /** Builds the provider and registers it with the content resolver under AUTHORITY. */
    public static FolderDocumentsProvider register() {
        // DocumentsProvider refuses to attach unless the provider is exported, grants Uri
        // permissions and guards both reads and writes with MANAGE_DOCUMENTS, so all four settings
        // are needed.
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        return Robolectric.buildContentProvider(FolderDocumentsProvider.class).create(info).get();
    }

    /** A tree Uri for a folder, a document Uri for anything else (it may not exist yet). */
    public Uri uri(String path) {
        // Relative paths are taken below root; absolute ones are used as given.
        File file = new File(path).isAbsolute() ? new File(path) : new File(root, path);
        // Normalizing before relativizing removes "." and "..", and backslashes become slashes so
        // the ids match the ones child builds: "pics/a.png" under root gives "local:pics/a.png",
        // and root itself gives "local:", the id queryRoots reports.
        String id = "local:" + root.toPath().relativize(file.toPath().toAbsolutePath().normalize()).toString().replace('\\', '/');
        // The choice is made from what is on disk now, so a path that does not exist yet gets a
        // plain document Uri.
        return file.isDirectory() ? DocumentsContract.buildTreeDocumentUri(AUTHORITY, id) : DocumentsContract.buildDocumentUri(AUTHORITY, id);
    }

    private File file(String id) throws FileNotFoundException {
        // Any id without the prefix is reported as not found.
        if (!id.startsWith("local:")) {
            throw new FileNotFoundException(id);
        }
        // Six is the length of "local:", so "local:a/b" maps to root/a/b and "local:" maps to
        // root.
        return new File(root, id.substring(6));
    }

    private static String child(String parentId, String name) {
        // The root id already ends in the colon, so no slash is added: child("local:", "a") is
        // "local:a" and child("local:a", "b") is "local:a/b".
        return (parentId.endsWith(":") ? parentId : parentId + "/") + name;
    }

    private Cursor rows(String[] projection, String... ids) throws FileNotFoundException {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
        for (String id : ids) {
            File file = file(id);
            // Directories get the directory MIME type; other files are typed from their name, and
            // names with no known type fall back to application/octet-stream.
            String type = file.isDirectory() ? Document.MIME_TYPE_DIR : URLConnection.guessContentTypeFromName(file.getName());
            // MatrixCursor's row builder skips columns that are not in the projection, so a narrow
            // projection just drops the extra values.
            cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, id)
                    .add(Document.COLUMN_MIME_TYPE, type != null ? type : "application/octet-stream")
                    .add(Document.COLUMN_DISPLAY_NAME, file.getName()).add(Document.COLUMN_SIZE, file.length());
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        // Nothing to set up: all state is in the root field.
        return true;
    }

    /** Robolectric's resolver calls this older form; it goes to the Bundle form, as on a device. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, CancellationSignal signal) {
        return query(uri, projection, ContentResolver.createSqlQueryBundle(selection, selectionArgs, sortOrder), signal);
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        // A single root whose document is the root folder id "local:".
        MatrixCursor cursor = new MatrixCursor(new String[]{DocumentsContract.Root.COLUMN_ROOT_ID, DocumentsContract.Root.COLUMN_DOCUMENT_ID});
        cursor.addRow(new Object[]{"local", "local:"});
        return cursor;
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
        // rows does not check existence, so this is where a missing file becomes
        // FileNotFoundException.
        if (!file(documentId).exists()) {
            throw new FileNotFoundException(documentId);
        }
        return rows(projection, documentId);
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) throws FileNotFoundException {
        // list returns null when the id is not a readable folder, and that is turned into
        // FileNotFoundException.
        String[] names = file(parentDocumentId).list();
        if (names == null) {
            throw new FileNotFoundException(parentDocumentId);
        }
        // Children come back in name order; the sortOrder argument is not used.
        Arrays.sort(names);
        for (int i = 0; i < names.length; i++) {
            names[i] = child(parentDocumentId, names[i]);
        }
        return rows(projection, names);
    }

    @Override
    public boolean isChildDocument(String parentDocumentId, String documentId) {
        // A prefix test on the parent id plus its separator, so any descendant counts, not only
        // direct children, while "local:ab" is not a child of "local:a".
        return documentId.startsWith(child(parentDocumentId, ""));
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal) throws FileNotFoundException {
        // The mode string, such as "r" or "rw", is parsed into open flags; a missing file opened
        // for reading makes open throw FileNotFoundException.
        return ParcelFileDescriptor.open(file(documentId), ParcelFileDescriptor.parseMode(mode));
    }
}
