/*
 * Stand-in for the device's app_process: takes the class to start and its arguments, and runs that
 * class's main inside a Robolectric sandbox with the system server stand-in started on the folder that
 * the system property android.data names (default /data/data). The JVM ends with the tool's own exit
 * code; a failure inside the sandbox is printed and ends with 1.
 */
package com.zenrevio.pm.host;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppProcess {

    public static void main(String[] args) {
        // The sandbox loads its own copy of this class, so the arguments go in through a property.
        System.setProperty("app_process.args", String.join("\n", args));
        Result result = new JUnitCore().run(AppProcess.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Throwable {
        // Unlike the device's app_process, no command directory or options come before the class
        // name: args[0] is the class.
        String[] args = System.getProperty("app_process.args").split("\n", -1);
        SystemServer.start(new File(System.getProperty("android.data", "/data/data")));
        Class.forName(args[0]).getMethod("main", String[].class)
                .invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
    }
}
