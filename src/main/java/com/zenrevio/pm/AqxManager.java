/*
 * Command-line entry point that chooses one of three operations from its first argument and
 * reports the outcome as exit code 0 for success or 1 otherwise. The second argument is always a
 * package name; setboot also reads a component class name and an integer state.
 */
package com.zenrevio.pm;

import android.content.ComponentName;

public class AqxManager {

    private static String CACHE_DELETE = "rmcache";

    private static String BOOTRUN_SETTING = "setboot";

    private static String RUNNING_STOP = "stopprocess";

    /**
     * 
     * <p>
     * Title: main
     * </p>
     * <p>
     * Description: 入口处理
     * </p>
     * 
     * @param args {rmcache|setboot|stopprocess,packageName,componentName,state}
     */
    public static void main(String[] args) {
        // With fewer than two arguments the process exits with 1 before any argument is read.
        if (args == null || args.length < 2) {
            System.exit(1);
        }
        try {
            String arg = args[0];
            String packageName = args[1];
            // If rmcache reports failure, no exit happens here; the later checks do not match, so
            // the process falls through to exit 1.
            if (arg.equals(CACHE_DELETE)) {
                boolean flag = new PackageManagerImpl().removeAppCache(packageName);
                if (flag) {
                    System.exit(0);
                }
            }
            if (arg.equals(BOOTRUN_SETTING)) {
                // A missing third or fourth argument, or a state that is not a number, throws and
                // ends in exit 1 through the catch.
                String componentName = args[2];
                int state = Integer.valueOf(args[3]);
                new PackageManagerImpl().setComponentEnabledSetting(new ComponentName(packageName, componentName), state);
                System.exit(0);
            }
            if (arg.equals(RUNNING_STOP)) {
                new ActivityManagerImpl().forceStopPackage(packageName);
                System.exit(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on an unknown command, a failed cache removal or any exception.
        System.exit(1);
    }
}
