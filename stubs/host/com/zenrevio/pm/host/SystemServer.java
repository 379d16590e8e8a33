/*
 * Stand-in for the device's system server, for the Robolectric host, which has no "package" service and
 * whose services take other method forms: a package service and an activity service declaring the
 * pre-4.2 forms that the tool calls. The device's data is a folder with one sub-folder per installed
 * package, <package>/cache being its cache.
 */
package com.zenrevio.pm.host;

import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.content.ComponentName;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.IPackageManager;
import android.content.pm.IPackageMoveObserver;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.RemoteException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@Implements(value = ActivityManagerNative.class, isInAndroidSdk = false)
public class SystemServer {

    public static File data;

    public static PackageService packages;

    public static ActivityService activities;

    /** Makes fresh services on the data folder and registers them. */
    public static void start(File dataFolder) {
        data = dataFolder;
        packages = new PackageService();
        activities = new ActivityService();
        ShadowServiceManager.addBinderService("package", IPackageManager.class, packages);
    }

    @Implementation
    public static IActivityManager getDefault() {
        return activities;
    }

    public static class PackageService extends IPackageManager.Default {

        /** Enabled states, by package name or by ComponentName. */
        public final Map<Object, Integer> states = new HashMap<>();

        public final Map<String, Integer> locations = new HashMap<>();

        public void deleteApplicationCacheFiles(String packageName, IPackageDataObserver observer) {
            answer(observer, packageName, installed(packageName) && delete(new File(folder(packageName), "cache"), false));
        }

        public void clearApplicationUserData(String packageName, IPackageDataObserver observer) {
            answer(observer, packageName, installed(packageName) && delete(folder(packageName), false));
        }

        public void deletePackage(String packageName, IPackageDeleteObserver observer, int flags) {
            // The delete observer is never called, where the device's package manager calls
            // packageDeleted when it is done.
            delete(folder(packageName), true);
        }

        public void movePackage(String packageName, IPackageMoveObserver observer, int flags) {
            // Nothing is moved and the move observer is never called; the flags are only recorded,
            // while the device moves the package and reports through the observer.
            locations.put(known(packageName), flags);
        }

        public void setApplicationEnabledSetting(String packageName, int newState, int flags) {
            states.put(known(packageName), newState);
        }

        public int getApplicationEnabledSetting(String packageName) {
            return states.getOrDefault(known(packageName), 0);
        }

        public void setComponentEnabledSetting(ComponentName componentName, int newState, int flags) {
            known(componentName.getPackageName());
            states.put(componentName, newState);
        }

        public int getComponentEnabledSetting(ComponentName componentName) {
            known(componentName.getPackageName());
            return states.getOrDefault(componentName, 0);
        }

        public void installPackage(Uri packageURI, IPackageInstallObserver observer, int flags, String installerPackageName) {
            File apk = new File(packageURI.getPath());
            // The package name comes from the file name instead of the APK's manifest as on the
            // device, and nothing is copied: install only makes the folder.
            String name = apk.getName().replaceFirst("\\.apk$", "");
            // Installs on another thread and answers when done, as the system does.
            later(() -> {
                int code = apk.isFile() && (folder(name).mkdirs() || installed(name))
                        ? PackageManager.INSTALL_SUCCEEDED : PackageManager.INSTALL_FAILED_INVALID_URI;
                if (observer != null) {
                    observer.packageInstalled(name, code);
                }
            });
        }
    }

    public static class ActivityService extends IActivityManager.Default {

        public final Set<String> stopped = new HashSet<>();

        public void forceStopPackage(String packageName) {
            // Only records the name; no process is stopped, unlike on the device.
            stopped.add(packageName);
        }

        public void clearApplicationUserData(String packageName, IPackageDataObserver observer) {
            packages.clearApplicationUserData(packageName, observer);
        }
    }

    static File folder(String packageName) {
        return new File(data, packageName);
    }

    static boolean installed(String packageName) {
        return folder(packageName).isDirectory();
    }

    static String known(String packageName) {
        if (!installed(packageName)) {
            throw new IllegalArgumentException("Unknown package: " + packageName);
        }
        return packageName;
    }

    /** Deletes what the file holds, and the file itself when self is set; true when nothing of it stays. */
    static boolean delete(File file, boolean self) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                delete(f, true);
            }
        }
        String[] left = file.list();
        return self ? file.delete() || !file.exists() : left == null || left.length == 0;
    }

    static void answer(IPackageDataObserver observer, String packageName, boolean succeeded) {
        if (observer != null) {
            later(() -> observer.onRemoveCompleted(packageName, succeeded));
        }
    }

    interface Call {
        void run() throws RemoteException;
    }

    /** Runs the call on another thread, as binder callbacks arrive on a device. */
    static void later(Call call) {
        new Thread(() -> {
            try {
                call.run();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }).start();
    }
}
