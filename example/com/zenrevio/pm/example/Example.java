/*
 * Example of the calls that PackageManagerImpl and ActivityManagerImpl offer callers, made on the package
 * given and printing what each returns. Run by the README's start command:
 * -Dexec.args="com.zenrevio.pm.example.Example <package> <apk file>"
 */
package com.zenrevio.pm.example;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.zenrevio.pm.ActivityManagerImpl;
import com.zenrevio.pm.PackageManagerImpl;

import java.io.File;

public class Example {

    public static void main(String[] args) {
        // args[0] is the package and args[1] the APK path; args[1] is only read at the install, so
        // with one argument every earlier call has already acted before the array index fails.
        String packageName = args[0];
        PackageManagerImpl packageManager = new PackageManagerImpl();
        // Disabling first lets the next line print the state just set.
        packageManager.setApplicationEnabledSetting(packageName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
        System.out.println("application enabled setting: " + packageManager.getApplicationEnabledSetting(packageName));
        // The receiver name is the package plus ".BootReceiver", so com.example.notes gives
        // com.example.notes.BootReceiver.
        ComponentName receiver = new ComponentName(packageName, packageName + ".BootReceiver");
        System.out.println("component enabled setting: " + packageManager.getComponentEnabledSetting(receiver));
        packageManager.movePackage(packageName, PackageManager.MOVE_EXTERNAL_MEDIA);
        System.out.println("moved to external media");
        // Only the package's data is removed, not the package, so the activity manager's clear can
        // still act on it.
        packageManager.clearAppUserData(packageName);
        System.out.println("user data cleared");
        System.out.println("activity manager clearApplicationUserData: "
                + new ActivityManagerImpl().clearApplicationUserData(packageName));
        packageManager.installPackage(Uri.fromFile(new File(args[1])));
        // Delete comes last because the earlier calls need the package to be installed.
        packageManager.deletePackage(packageName, 0);
        System.out.println("deleted " + packageName);
    }
}
