package com.zenrevio.pm;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The commands as users run them: the app_process stand-in in a child JVM. */
public class AqxManagerTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private File cache;

    @Before
    public void install() throws Exception {
        // Passing two names makes data/com.example.notes/cache, so the package counts as installed
        // (its folder exists) and its cache holds the file "a".
        cache = data.newFolder("com.example.notes", "cache");
        new File(cache, "a").createNewFile();
    }

    private int run(String... args) throws Exception {
        // The child uses this test's own java binary and class path; AqxManager's class name goes
        // right after AppProcess, so AppProcess runs its main with the command's words following.
        List<String> command = new ArrayList<>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"),
                "-Dandroid.data=" + data.getRoot(), "-Drobolectric.usePreinstrumentedJars=false",
                "com.zenrevio.pm.host.AppProcess", AqxManager.class.getName()));
        command.addAll(Arrays.asList(args));
        // inheritIO shows the child's output among the test's; the result is the child's exit
        // code.
        return new ProcessBuilder(command).inheritIO().start().waitFor();
    }

    @Test
    public void rmcacheEmptiesTheCache() throws Exception {
        assertEquals(0, run("rmcache", "com.example.notes"));
        assertEquals(0, cache.list().length);
        // com.example.none has no folder, so it is not installed and rmcache exits with 1.
        assertEquals(1, run("rmcache", "com.example.none"));
    }

    @Test
    public void setbootNeedsItsState() throws Exception {
        assertEquals(0, run("setboot", "com.example.notes", "com.example.notes.BootReceiver", "2"));
        // Without the state argument setboot exits with 1.
        assertEquals(1, run("setboot", "com.example.notes", "com.example.notes.BootReceiver"));
    }

    @Test
    public void stopprocess() throws Exception {
        assertEquals(0, run("stopprocess", "com.example.notes"));
    }

    @Test
    public void fewerThanTwoArguments() throws Exception {
        assertEquals(1, run("rmcache"));
    }
}
