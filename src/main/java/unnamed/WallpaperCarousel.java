/*
 * Runs a rotating wallpaper drawn from a document folder the user picks, keeping settings and file
 * names in the "wallpaper" shared preferences and image files in a private "wallpapers" directory.
 * Host calls come through handleMethodCall, which saves the interval settings, starts folder
 * imports on a single-thread executor that yield a standby image plus a round file, marks that
 * standby as staged, and commits it as the current wallpaper. Screen-off, screen-on and
 * user-present broadcasts drive onScreenEvent, which can commit the staged standby on unlock and
 * reports state back through emitState. A shared generation counter, bumped by configure and
 * disable, makes a running folder listing throw, and a cancellation signal aborts its query.
 * Replaced files wait in pendingFile and pendingRoundFile until the host sends carouselRelease.
 */
package unnamed;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.DocumentsContract;
import android.util.Log;

import com.belvarel.launcher.MainActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class WallpaperCarousel {
    /**
     * MIME types kept when listing a folder; listImageIds skips every child whose type is not in
     * this set.
     */
    public static final Set supportedMimeTypes = SetsKt.mutableSetOf("image/jpeg", "image/png", "image/webp", "image/bmp", "image/heic", "image/heif", "image/avif");

    public final Activity activity;
    public final HostChannel channel;
    public final SharedPreferences prefs;
    public final File wallpaperDir;
    public final ExecutorService executor;
    /**
     * Imports take a snapshot of this counter, and listImageIds throws InterruptedException as
     * soon as the live value no longer matches that snapshot.
     */
    public final AtomicInteger generation;
    public final Handler handler;
    public final BroadcastReceiverAdapter receiver;
    public final boolean receiverRegistered;
    public final CarouselState state;
    /**
     * Image, id and round file of the prepared next wallpaper; clearStandby and commitStandby
     * reset all three together.
     */
    public File standbyFile;
    public String standbyId;
    public File standbyRoundFile;
    public List images;
    /**
     * Non-null while the folder picker is open; a second carouselFolder call is refused until it
     * is cleared.
     */
    public ProgressCallback pendingCallback;
    /**
     * Files that were current before the last commit; they are kept until carouselRelease deletes
     * them, and while either is set carouselNext answers "busy".
     */
    public File pendingFile;
    public File pendingRoundFile;
    /**
     * Set when an import is handed to the executor; it blocks both carouselNext and
     * carouselFolder.
     */
    public boolean busy;
    /**
     * When true, emitState sends nothing and any folder listing in progress stops at its next row.
     */
    public volatile boolean cancelled;
    /**
     * Set by carouselStage once the host confirms the standby path; together with state.armed it
     * makes activePath report the standby and allows a commit on unlock.
     */
    public boolean staged;
    /**
     * Time in milliseconds of the last folder scan, compared with a ten-minute limit in
     * carouselNext.
     */
    public long lastScanTime;

    public volatile AssetFileDescriptor openDescriptor;

    /**
     * Signal of the folder query in progress; configure and disable cancel it so the query does
     * not run to the end.
     */
    public volatile CancellationSignal cancelSignal;

    /**
     * Restores the standby from preferences, deletes carousel files nothing refers to, and
     * registers for screen broadcasts.
     */
    public WallpaperCarousel(Activity activity, HostChannel channel) {
        super();

        this.activity = activity;
        this.channel = channel;
        prefs = activity.getSharedPreferences("wallpaper", 0);
        wallpaperDir = new File(activity.getFilesDir(), "wallpapers");
        wallpaperDir.mkdirs();
        executor = Executors.newSingleThreadExecutor();
        generation = new AtomicInteger();
        handler = new Handler(Looper.getMainLooper());
        images = CollectionsKt.emptyList();
        CarouselState carouselState = new CarouselState();
        // Restoring the sleeping flag lets onScreenEvent wake the carousel on the first unlock
        // even after a restart.
        carouselState.sleeping = prefs.getBoolean("carousel_sleeping", false);
        state = carouselState;
        receiver = new BroadcastReceiverAdapter(3, this);
        standbyFile = this.resolveCarouselFile("carousel_standby_file");
        standbyId = prefs.getString("carousel_standby_id", null);
        standbyRoundFile = this.resolveRoundFile("carousel_standby_round");

        // A commit needs both files, so if either name is missing, malformed or its file is gone,
        // the whole standby is dropped and the surviving file deleted.
        if (standbyFile == null || standbyRoundFile == null) {
            clearStandby();
        }

        // Carousel files still referenced by preferences are kept, all others are removed.
        Set keptNames = SetsKt.mutableSetOf(prefs.getString("carousel_file", null), standbyFile != null ? standbyFile.getName() : null, prefs.getString("carousel_round_file", null), standbyRoundFile != null ? standbyRoundFile.getName() : null);
        // listFiles returns null when the directory cannot be read; then nothing is deleted.
        File[] files = wallpaperDir.listFiles();

        if (files != null) {
            ArrayList arrayList = new ArrayList();

            for (File file : files) {
                String name = file.getName();
                name.getClass();

                // Round files also start with "carousel-", so they are covered, while "wallpaper-"
                // photos are never touched. Null entries in keptNames match no real file.
                if (name.startsWith("carousel-") && !keptNames.contains(file.getName())) {
                    arrayList.add(file);
                }
            }

            Iterator iterator = arrayList.iterator();

            while (iterator.hasNext()) {
                ((File) iterator.next()).delete();
            }
        }

        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("android.intent.action.SCREEN_OFF");
        intentFilter.addAction("android.intent.action.SCREEN_ON");
        intentFilter.addAction("android.intent.action.USER_PRESENT");

        boolean receiverRegistered;

        try {
            // From API 33 registration goes through ReceiverRegistrar; older versions use the
            // two-argument registerReceiver.
            if (Build.VERSION.SDK_INT >= 33) {
                ReceiverRegistrar.register(this.activity, this.receiver, intentFilter);
            } else {
                this.activity.registerReceiver(this.receiver, intentFilter);
            }

            // If registration throws, the flag stays false and the carousel runs without screen
            // events.
            receiverRegistered = true;
        } catch (Exception ignored) {
            receiverRegistered = false;
        }

        this.receiverRegistered = receiverRegistered;
    }

    // Each bit in mask resets the matching flag to its default value.
    public static void emitState(WallpaperCarousel carousel, boolean unlocked, boolean committed, int mask) {
        boolean screenOff;
        boolean resolvedCommitted = committed;
        boolean resolvedUnlocked = unlocked;
        // Bit 1 decides screenOff, which is not a parameter: with mask 1, as onScreenEvent passes,
        // screenOff is false, and with mask 0 it is true, which forces "available" to false.
        if ((mask & 1) != 0) {
            screenOff = false;
        } else {
            screenOff = true;
        }

        if ((mask & 2) != 0) {
            resolvedUnlocked = false;
        }

        if ((mask & 4) != 0) {
            resolvedCommitted = false;
        }

        // After cancellation no further state reaches the host.
        if (carousel.cancelled) {
            return;
        }

        // "available" is true only when screenOff is false and the screen is on and unlocked; the
        // payload also carries the armed flag, the active path and the next due time.
        carousel.channel.invoke("carouselActivity", MapHelper.toMap(new DataField("available", screenOff || !carousel.isScreenOnUnlocked() ? Boolean.FALSE : Boolean.TRUE), new DataField("screenOff", screenOff), new DataField("unlocked", resolvedUnlocked), new DataField("committed", resolvedCommitted), new DataField("armed", carousel.state.armed), new DataField("path", carousel.activePath()), new DataField("nextAt", carousel.prefs.getLong("carousel_next", 0L))), null);
    }

    /**
     * Builds an editor without writing it: a null value removes the key, while String, Boolean and
     * Long values are stored. Any other type, Integer included, logs a warning and returns null
     * for the whole map.
     */
    public static final SharedPreferences.Editor putPreferences(WallpaperCarousel carousel, Map map) {
        SharedPreferences.Editor editor = carousel.prefs.edit();
        Iterator iterator = map.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            Object value = entry.getValue();

            if (value == null) {
                editor.remove(key);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, ((Boolean) value).booleanValue());
            } else {
                if (!(value instanceof Long)) {
                    Log.w("AxialWallpaper", "Unsupported carousel preference");
                    return null;
                }

                editor.putLong(key, ((Number) value).longValue());
            }
        }

        return editor;
    }

    /**
     * True only when the device is interactive and the keyguard is not locked.
     */
    public final boolean isScreenOnUnlocked() {
        PowerManager powerManager = (PowerManager) activity.getSystemService("power");
        powerManager.getClass();

        if (powerManager.isInteractive()) {
            KeyguardManager keyguardManager = (KeyguardManager) activity.getSystemService("keyguard");
            keyguardManager.getClass();
            return !keyguardManager.isKeyguardLocked();
        } else {
            return false;
        }
    }

    /**
     * Promotes the standby to the current wallpaper. It returns false and changes nothing when
     * either standby file is missing or the synchronous commit fails.
     */
    public final boolean commitStandby(long nextAt) {
        File standbyFile = this.standbyFile;

        if (standbyFile == null || !standbyFile.isFile()) {
            standbyFile = null;
        }

        if (standbyFile != null) {
            File standbyRoundFile = this.standbyRoundFile;

            if (standbyRoundFile == null || !standbyRoundFile.isFile()) {
                standbyRoundFile = null;
            }

            if (standbyRoundFile != null) {
                // Resolved before writing, because after the commit these keys name the new files;
                // these are the files being replaced.
                File resolveCarouselFile = this.resolveCarouselFile("carousel_file");
                File resolveRoundFile = this.resolveRoundFile("carousel_round_file");

                // One commit sets the new current names and removes the standby keys, so a restart
                // cannot restore as standby what is now current.
                if (savePreferences(MapHelper.toMap(new DataField("carousel_file", standbyFile.getName()), new DataField("carousel_id", standbyId), new DataField("carousel_round_file", standbyRoundFile.getName()), new DataField("carousel_display", Boolean.TRUE), new DataField("carousel_next", nextAt), new DataField("carousel_standby_file", null), new DataField("carousel_standby_id", null), new DataField("carousel_standby_round", null)))) {
                    // A pending file the host never released is deleted here, so only one replaced
                    // pair is kept. Commits A→B→C without any release delete A when C commits.
                    File file = this.pendingFile;

                    if (file != null) {
                        file.delete();
                    }

                    this.pendingFile = resolveCarouselFile;
                    File file1 = this.pendingRoundFile;

                    if (file1 != null) {
                        file1.delete();
                    }

                    this.pendingRoundFile = resolveRoundFile;
                    this.standbyFile = null;
                    this.standbyId = null;
                    this.staged = false;
                    this.state.armed = false;
                    this.standbyRoundFile = null;

                    return true;
                }

                return false;
            }

            return false;
        }

        return false;
    }

    /**
     * Prefers the carousel image while carousel_display is on and its file is valid; otherwise
     * falls back to the single photo stored under "file"; null when neither exists.
     */
    public final String currentPath() {
        String absolutePath;
        if (this.prefs.getBoolean("carousel_display", false)) {
            File file = this.resolveCarouselFile("carousel_file");

            if (file != null) {
                absolutePath = file.getAbsolutePath();
            } else {
                absolutePath = null;
            }
        } else {
            absolutePath = null;
        }
        if (absolutePath != null) {
            return absolutePath;
        }

        String string = this.prefs.getString("file", null);
        if (string != null) {
            String checkedName;
            // Only names like "wallpaper-42.jpg" pass, so the stored value cannot reach a path
            // outside wallpaperDir.
            Pattern compile = Pattern.compile("wallpaper-[0-9]+\\.jpg");
            compile.getClass();

            if (!compile.matcher(string).matches()) {
                checkedName = null;
            } else {
                checkedName = string;
            }

            if (checkedName != null) {
                File file1 = new File(wallpaperDir, checkedName);

                if (!file1.isFile()) {
                    file1 = null;
                }

                if (file1 != null) {
                    return file1.getAbsolutePath();
                }

                return null;
            }

            return null;
        }

        return null;
    }

    /**
     * Deletes both standby files, resets the fields and the armed flag, and removes the keys with
     * apply, which writes asynchronously.
     */
    public final void clearStandby() {
        File standbyFile = this.standbyFile;
        if (standbyFile != null) {
            standbyFile.delete();
        }

        this.standbyFile = null;
        this.standbyId = null;
        this.staged = false;
        this.state.armed = false;

        File standbyRoundFile = this.standbyRoundFile;
        if (standbyRoundFile != null) {
            standbyRoundFile.delete();
        }

        this.standbyRoundFile = null;
        this.prefs.edit().remove("carousel_standby_file").remove("carousel_standby_id").remove("carousel_standby_round").apply();
    }

    /**
     * The standby path is reported only while armed and staged; in that case a null standbyFile
     * yields null rather than the current path.
     */
    public final String activePath() {
        String absolutePath;
        if (!this.state.armed || !this.staged) {
            return this.currentPath();
        }

        absolutePath = null;

        File file = this.standbyFile;
        if (file != null) {
            absolutePath = file.getAbsolutePath();
        }

        return absolutePath;
    }

    /**
     * Dispatches on the method name; each handled call answers through progressCallback and
     * returns true, and unknown names return false so the caller can try other handlers.
     */
    public final boolean handleMethodCall(ChannelHolder channelHolder, ProgressCallback progressCallback) {
        channelHolder.getClass();

        switch ((String) channelHolder.value) {
            case "carouselLoad": {
                progressCallback.success(this.buildState());
                return true;
            }

            case "carouselConfigure": {
                // The generation bump makes a running import stale, and the cancel aborts its
                // query; the standby is dropped because it was prepared under the old settings.
                this.generation.incrementAndGet();

                CancellationSignal cancellationSignal = this.cancelSignal;
                if (cancellationSignal != null) {
                    cancellationSignal.cancel();
                }

                this.clearStandby();

                boolean hours = Intrinsics.areEqual(channelHolder.argument("hours"), Boolean.TRUE);

                Number valueArgument = (Number) channelHolder.argument("value");

                int value;

                if (valueArgument != null) {
                    value = valueArgument.intValue();
                } else {
                    value = 5;
                }

                boolean enabled = Intrinsics.areEqual(channelHolder.argument("enabled"), Boolean.TRUE);

                // Hours must be 1 to 24; minutes must be 1, 3, 5, 10 or 30. For example minutes 15
                // gets an "interval" error, hours 24 passes and 25 fails. A missing value defaults
                // to 5, which passes both checks.
                if (hours && (1 > value || value >= 25) || !hours && !ArraysKt.asList(new Integer[]{1, 3, 5, 10, 30}).contains(value)) {
                    progressCallback.error("interval", "Choose a supported interval", null);

                    return true;
                } else if (enabled && prefs.getString("carousel_tree", null) == null) {
                    progressCallback.error("folder", "Choose a folder first", null);

                    return true;
                } else {
                    SharedPreferences.Editor editor = prefs.edit();

                    boolean timed;

                    // "timed" is true unless the argument is exactly FALSE, so a missing value
                    // means true; the other flags need an explicit TRUE.
                    if (!Intrinsics.areEqual(channelHolder.argument("timed"), Boolean.FALSE)) {
                        timed = true;
                    } else {
                        timed = false;
                    }

                    editor.putBoolean("carousel_enabled", enabled).putBoolean("carousel_timed", timed).putBoolean("carousel_unlock", Intrinsics.areEqual(channelHolder.argument("unlock"), Boolean.TRUE)).putBoolean("carousel_hours", hours).putInt("carousel_value", value);

                    Number nextAtArgument = (Number) channelHolder.argument("nextAt");
                    long nextAt;

                    if (nextAtArgument != null) {
                        nextAt = nextAtArgument.longValue();
                    } else {
                        nextAt = 0L;
                    }

                    // apply writes asynchronously, so success is sent before the data reaches
                    // disk.
                    editor.putLong("carousel_next", nextAt).apply();
                    progressCallback.success(null);

                    return true;
                }
            }

            case "carouselNext": {
                // Refused while an import runs or replaced files still await release.
                if (busy || pendingFile != null || pendingRoundFile != null) {
                    progressCallback.error("busy", "Wallpaper is busy", null);

                    return true;
                } else {
                    // A complete standby already on disk is handed back instead of starting a new
                    // import; count is at least 1 even when no images are known.
                    File file = standbyFile;
                    if (file != null) {
                        File file1 = file.isFile() ? file : null;

                        if (file1 != null) {
                            File file2 = standbyRoundFile;
                            if (file2 == null || !file2.isFile()) {
                                file1 = null;
                            }

                            if (file1 != null) {
                                progressCallback.success(MapHelper.toMap(new DataField("path", file1.getAbsolutePath()), new DataField("count", Math.max(1, images.size()))));

                                return true;
                            }
                        }
                    }

                    // A half-present standby is useless for a commit and is cleared before
                    // importing.
                    if (standbyFile != null || standbyRoundFile != null) {
                        clearStandby();
                    }

                    String tree = prefs.getString("carousel_tree", null);
                    if (tree == null) {
                        progressCallback.error("folder", "Choose an image folder", null);

                        return true;
                    } else {
                        // The snapshot goes to both the task and the timeout so their results can
                        // be matched to this request after a later configure or disable.
                        int gen = generation.get();
                        String currentId = prefs.getString("carousel_id", null);
                        File roundFile = resolveRoundFile("carousel_round_file");

                        // The folder is rescanned after ten minutes or when no images are known.
                        boolean isDue = System.currentTimeMillis() - lastScanTime > 600000L || images.isEmpty();

                        // The larger screen side clamped to 512..1600: 1080×2400 gives 1600,
                        // 480×800 gives 800.
                        int maxSize = RangesKt.coerceIn(Math.max(activity.getResources().getDisplayMetrics().widthPixels, activity.getResources().getDisplayMetrics().heightPixels), 512, 1600);
                        // An ImportListener for this generation is posted to the main thread for
                        // 30000 ms later and also passed to the task.
                        busy = true;
                        ImportListener timeout = new ImportListener(this, gen, 1);
                        handler.postDelayed(timeout, 30000L);

                        // The single-thread executor runs imports one at a time, in submission
                        // order.
                        this.executor.execute(new CarouselImportTask(tree, isDue, this, gen, images, roundFile, currentId, maxSize, timeout, progressCallback));
                        return true;
                    }
                }
            }

            case "carouselCommit": {
                String absolutePath = null;
                File file = standbyFile;
                if (file != null) {
                    absolutePath = file.getAbsolutePath();
                }

                // Only a commit for the path of the current standby is accepted. With no standby
                // and no path both sides are null and match, but commitStandby then fails and
                // "save" is reported.
                if (Intrinsics.areEqual(absolutePath, channelHolder.argument("path")) ) {
                    Number number = (Number) channelHolder.argument("nextAt");
                    long longValue;

                    if (number != null) {
                        longValue = number.longValue();
                    } else {
                        longValue = 0L;
                    }

                    if (commitStandby(longValue)) {
                        progressCallback.success(null);

                        return true;
                    }
                }

                progressCallback.error("save", "Wallpaper could not be saved", null);

                return true;
            }

            case "carouselFolder": {
                // Only one picker may be open, and none while an import runs.
                if (pendingCallback != null || busy) {
                    progressCallback.error("busy", "Wallpaper is busy", null);

                    return true;
                } else {
                    Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");

                    // 65 combines FLAG_GRANT_READ_URI_PERMISSION (1) and
                    // FLAG_GRANT_PERSISTABLE_URI_PERMISSION (64).
                    intent.addFlags(65);
                    // Kept so the picker result can be answered later; cleared again if the
                    // activity cannot be started.
                    pendingCallback = progressCallback;

                    try {
                        activity.startActivityForResult(intent, MainActivity.CAROUSEL_PICKER_REQUEST);
                    } catch (Exception ignored) {
                        pendingCallback = null;
                        progressCallback.error("folder", "Folder selection is unavailable", null);
                    }

                    return true;
                }
            }

            case "carouselSingle": {
                // Turns the carousel off and answers with the single saved photo path, which may
                // be null.
                disable();
                Map state = buildState();
                progressCallback.success(state.get("savedPhoto"));

                return true;
            }

            case "carouselStage": {
                File file = standbyFile;
                // Staging requires the host's path to match the standby and both files to exist;
                // persisting the names lets the constructor restore the standby after a restart.
                if (Intrinsics.areEqual(file != null ? file.getAbsolutePath() : null, channelHolder.argument("path")) && standbyFile != null && standbyFile.isFile() && standbyRoundFile != null && standbyRoundFile.isFile()) {
                    staged = true;
                    SharedPreferences.Editor putString = prefs.edit().putString("carousel_standby_file", standbyFile != null ? standbyFile.getName() : null).putString("carousel_standby_id", standbyId);
                    String name = null;

                    File file2 = standbyRoundFile;
                    if (file2 != null) {
                        name = file2.getName();
                    }

                    putString.putString("carousel_standby_round", name).apply();
                    progressCallback.success(null);

                    return true;
                }

                progressCallback.error("stale", "Wallpaper changed", null);

                return true;
            }

            case "carouselDiscard": {
                clearStandby();
                progressCallback.success(null);

                return true;
            }

            case "carouselRelease": {
                // Deleting the replaced files clears the block that made carouselNext answer
                // "busy".
                File file = this.pendingFile;
                if (file != null) {
                    file.delete();
                }

                this.pendingFile = null;
                File file1 = this.pendingRoundFile;

                if (file1 != null) {
                    file1.delete();
                }

                this.pendingRoundFile = null;
                progressCallback.success(null);

                return true;
            }

            default: {
                return false;
            }
        }
    }

    /**
     * Lists the document ids of the supported images directly inside the tree root. It throws
     * InterruptedException when the generation changes or the carousel is cancelled, and
     * IllegalArgumentException when the query returns no cursor.
     */
    public final ArrayList listImageIds(Uri uri, int generation) throws IOException, InterruptedException {
        CancellationSignal cancellationSignal = new CancellationSignal();

        // Publishing the signal lets configure and disable abort this query from another thread.
        cancelSignal = cancellationSignal;

        try {
            ArrayList arrayList = new ArrayList();
            Cursor cursor = this.activity.getContentResolver().query(DocumentsContract.buildChildDocumentsUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri)), new String[]{"document_id", "mime_type"}, null, null, null, cancellationSignal);

            if (cursor != null) {
                try {
                    int i = 0;

                    // At most 5000 entries of the folder are read.
                    while (i++ < 5000 && cursor.moveToNext()) {
                        // Checked on each row, so a stale scan stops within one row.
                        if (generation != this.generation.get() || this.cancelled) {
                            throw new InterruptedException();
                        }

                        String string = cursor.getString(1);
                        // A missing MIME type becomes "", which is not in the set, so the row is
                        // skipped.
                        if (string == null) {
                            string = "";
                        }

                        if (supportedMimeTypes.contains(string)) {
                            arrayList.add(cursor.getString(0));
                        }
                    }
                } catch (Throwable throwable) {
                    CloseUtils.closeFinally(cursor, throwable);
                    throw throwable;
                }

                cursor.close();

                return arrayList;
            }

            throw new IllegalArgumentException();
        } finally {
            // Cleared only if still ours, because a newer listing may already have replaced the
            // signal.
            if (this.cancelSignal == cancellationSignal) {
                this.cancelSignal = null;
            }
        }
    }

    /**
     * Runs for each screen broadcast. When the carousel was sleeping and the screen is now on and
     * unlocked, it wakes, and with carousel_enabled and carousel_unlock it moves the next due time
     * and commits a staged standby.
     */
    public final void onScreenEvent() {
        boolean isScreenOnUnlocked = this.isScreenOnUnlocked();
        boolean autoUnlocked = false;
        boolean committed = false;

        if ( this.state.sleeping && isScreenOnUnlocked) {
            this.state.sleeping = false;
            autoUnlocked = true;
        }

        if (autoUnlocked) {
            prefs.edit().putBoolean("carousel_sleeping", false).apply();

            if (prefs.getBoolean("carousel_enabled", false) && prefs.getBoolean("carousel_unlock", false)) {
                // Interval times the unit, added to now: value 5 in minutes gives now+300000 ms,
                // value 2 in hours gives now+7200000 ms. The long factor keeps the product from
                // overflowing int.
                long nextAt = prefs.getInt("carousel_value", 5) * (prefs.getBoolean("carousel_hours", false) ? 3600000L : 60000L) + System.currentTimeMillis();
                if (this.state.armed && this.staged && this.commitStandby(nextAt)) {
                    committed = true;
                }

                // Without a commit only the due time moves; commitStandby already writes it as
                // part of its own save.
                if (!committed) {
                    prefs.edit().putLong("carousel_next", nextAt).apply();
                }
            }

            // Armed is cleared on every wake, whether or not a commit happened.
            this.state.armed = false;
        }

        // Mask 1 makes screenOff false in the emitted state.
        emitState(this, autoUnlocked, committed, 1);
    }


    /**
     * Snapshots the current values of the keys it will change, commits synchronously, and on
     * failure writes the snapshot back with apply; keys that were absent get null and are removed.
     */
    public final boolean savePreferences(Map values) {
        Map current = this.prefs.getAll();
        Set keys = values.keySet();

        // Map capacity sized from the key count, never below 16.
        int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(keys, 10));
        LinkedHashMap previous = new LinkedHashMap(capacity < 16 ? 16 : capacity);

        Iterator elementIterator = keys.iterator();
        while (elementIterator.hasNext()) {
            Object element = elementIterator.next();

            String key = (String) element;
            previous.put(element, current.get(key));
        }

        // On a failed commit the previous values are written back.
        SharedPreferences.Editor commitEditor = putPreferences(this, values);
        if (commitEditor.commit()) {
            return true;
        } else {
            putPreferences(this, previous).apply();
            return false;
        }
    }

    /**
     * Snapshot sent to the host. The saved photo name is used as stored, with only a check that
     * its file exists in wallpaperDir.
     */
    public final Map buildState() {
        SharedPreferences prefs = this.prefs;

        String absolutePath;
        String string = prefs.getString("file", null);

        if (string != null) {
            File file = new File(this.wallpaperDir, string);

            if (!file.isFile()) {
                file = null;
            }

            if (file != null) {
                absolutePath = file.getAbsolutePath();
            } else {
                absolutePath = null;
            }
        } else {
            absolutePath = null;
        }

        return MapHelper.toMap(new DataField("enabled", prefs.getBoolean("carousel_enabled", false)), new DataField("timed", prefs.getBoolean("carousel_timed", true)), new DataField("unlock", prefs.getBoolean("carousel_unlock", false)), new DataField("hours", prefs.getBoolean("carousel_hours", false)), new DataField("value", prefs.getInt("carousel_value", 5)), new DataField("nextAt", prefs.getLong("carousel_next", 0L)), new DataField("folder", prefs.getString("carousel_label", null)), new DataField("available", this.isScreenOnUnlocked()), new DataField("path", this.activePath()), new DataField("currentPath", this.currentPath()), new DataField("standby", this.standbyFile != null ? this.standbyFile.getAbsolutePath() : null), new DataField("armed", this.state.armed), new DataField("needsRelease", Boolean.valueOf(this.pendingFile != null || this.pendingRoundFile != null)), new DataField("savedPhoto", absolutePath));
    }

    /**
     * Returns the file in wallpaperDir named by the preference only if the name matches
     * "carousel-<digits>.jpg" and the file exists. "carousel-17.jpg" passes, while
     * "carousel-round-17.bin" and "../x.jpg" do not.
     */
    public final File resolveCarouselFile(String key) {
        String nameOrNull = this.prefs.getString(key, null);

        if (nameOrNull != null) {
            String checkedName;

            Pattern compile = Pattern.compile("carousel-[0-9]+\\.jpg");
            compile.getClass();

            if (!compile.matcher(nameOrNull).matches()) {
                checkedName = null;
            } else {
                checkedName = nameOrNull;
            }

            if (checkedName != null) {
                File target = new File(this.wallpaperDir, checkedName);
                if (target.isFile()) {
                    return target;
                }
            }
            return null;
        }

        return null;
    }

    /**
     * Same as resolveCarouselFile, but for names like "carousel-round-17.bin".
     */
    public final File resolveRoundFile(String key) {
        String nameOrNull = this.prefs.getString(key, null);

        if (nameOrNull != null) {
            String checkedName;

            Pattern compile = Pattern.compile("carousel-round-[0-9]+\\.bin");
            compile.getClass();

            if (!compile.matcher(nameOrNull).matches()) {
                checkedName = null;
            } else {
                checkedName = nameOrNull;
            }

            if (checkedName != null) {
                File target = new File(this.wallpaperDir, checkedName);
                if (target.isFile()) {
                    return target;
                }
            }
            return null;
        }

        return null;
    }

    /**
     * Invalidates running imports, aborts the query and drops the standby, then turns off
     * carousel_enabled and carousel_display so currentPath falls back to the single photo.
     */
    public final void disable() {
        this.generation.incrementAndGet();

        CancellationSignal cancelSignal = this.cancelSignal;
        if (cancelSignal != null) {
            cancelSignal.cancel();
        }

        this.clearStandby();
        this.prefs.edit().putBoolean("carousel_enabled", false).putBoolean("carousel_display", false).apply();
    }

    public final File writeRoundFile(CarouselRound round) throws IOException {
        // The nanoTime name matches the round-file pattern, so resolveRoundFile accepts it once
        // its name is stored.
        File file = new File(this.wallpaperDir, "carousel-round-" + System.nanoTime() + ".bin");
        try {
            round.writeTo(file);
            return file;
        } catch (Throwable t) {
            // A failed write leaves no partial file behind.
            file.delete();
            throw t;
        }
    }
}
