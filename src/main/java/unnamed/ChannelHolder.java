/*
 * A holder with several uses. The String-and-arguments constructor wraps a channel call, whose
 * arguments are read through argument. The activity constructor registers the updates channel with
 * a kind-7 handler, and the same object then answers install-info and store-page requests. Both of
 * those go through installer, which picks the API that suits the platform level.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds a value under one of three uses: a channel method call (value is the method name), the
 * notification listener rebind state (value is the listener reference), and the updates channel
 * host (channel).
 */
public final class ChannelHolder {
    /**
     * volatile, so a value written on one thread is seen by others.
     */
    public volatile Object value;
    public Object arguments;
    public Object nextRebindAt;
    public Object channel;
    public Activity activity;

    public ChannelHolder(String method, Object arguments) {
        this.value = method;
        this.arguments = arguments;
    }

    public ChannelHolder(int kind, boolean unused) {
    }

    public ChannelHolder(Activity activity, BinaryMessenger messenger) {
        this.activity = activity;
        HostChannel updates = new HostChannel(messenger, "axial/updates");
        this.channel = updates;
        updates.setHandler(new ChannelMessageHandler(7, this));
    }

    /** The argument under key; null without arguments. Arguments that are no map throw. */
    public Object argument(String key) {
        // Absent arguments give null for every key, and a map without the key also gives null.
        Object args = this.arguments;
        if (args == null) {
            return null;
        }
        if (args instanceof Map) {
            return ((Map) args).get(key);
        }
        // Arguments of any other type, such as a list, throw rather than return null.
        throw new ClassCastException();
    }

    /** The installed version and the package that installed it, null when it was sideloaded. */
    public Map getInstallInfo() throws PackageManager.NameNotFoundException {
        String packageName = activity.getPackageName();
        PackageManager manager = activity.getPackageManager();
        // Flag 0 asks for no extra package data.
        PackageInfo info = manager.getPackageInfo(packageName, 0);
        Map result = new LinkedHashMap();
        result.put("packageName", packageName);
        result.put("versionName", info.versionName);
        // getLongVersionCode exists only from API 28; older levels read the int versionCode field.
        result.put("versionCode", Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : (long) info.versionCode);
        // A null installer is stored as null.
        result.put("installer", installer());
        return result;
    }

    /** Opens the store page of this package, in the installing store when it is known. */
    public void openUpdatePage() throws PackageManager.NameNotFoundException {
        String packageName = activity.getPackageName();
        // The market: scheme leaves the choice of store to whichever app handles it, unless a
        // package is set below.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        String installer = installer();
        if (installer != null) {
            // setPackage limits the intent to the installing store. If that app cannot handle it,
            // startActivity throws ActivityNotFoundException.
            intent.setPackage(installer);
        }
        activity.startActivity(intent);
    }

    private String installer() throws PackageManager.NameNotFoundException {
        PackageManager manager = activity.getPackageManager();
        // getInstallSourceInfo exists only from API 30; earlier levels use
        // getInstallerPackageName.
        if (Build.VERSION.SDK_INT >= 30) {
            return manager.getInstallSourceInfo(activity.getPackageName()).getInstallingPackageName();
        }
        return manager.getInstallerPackageName(activity.getPackageName());
    }
}
