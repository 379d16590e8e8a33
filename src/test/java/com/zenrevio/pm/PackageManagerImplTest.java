package com.zenrevio.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.zenrevio.pm.host.SystemServer;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The library calls, in process, with the system server stand-in started on a temporary folder. */
@RunWith(RobolectricTestRunner.class)
public class PackageManagerImplTest {

    private static final String NOTES = "com.example.notes";

    private static final String NONE = "com.example.none";

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private File notes;

    private PackageManagerImpl packageManager;

    @Before
    public void start() throws Exception {
        // start runs before the folder is made and before PackageManagerImpl is built, so every
        // test sees new services working on its own folder.
        SystemServer.start(data.getRoot());
        notes = data.newFolder(NOTES);
        new File(notes, "prefs").createNewFile();
        packageManager = new PackageManagerImpl();
    }

    @Test
    public void applicationEnabledSetting() {
        packageManager.setApplicationEnabledSetting(NOTES, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packageManager.getApplicationEnabledSetting(NOTES));
        assertEquals(-1, packageManager.getApplicationEnabledSetting(NONE));
    }

    @Test
    public void componentEnabledSetting() throws Exception {
        ComponentName receiver = new ComponentName(NOTES, NOTES + ".BootReceiver");
        packageManager.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packageManager.getComponentEnabledSetting(receiver));
        assertEquals(-1, packageManager.getComponentEnabledSetting(new ComponentName(NONE, NONE + ".BootReceiver")));
    }

    @Test
    public void movePackage() {
        packageManager.movePackage(NOTES, PackageManager.MOVE_EXTERNAL_MEDIA);
        assertEquals(PackageManager.MOVE_EXTERNAL_MEDIA, (int) SystemServer.packages.locations.get(NOTES));
    }

    @Test
    public void deletePackage() {
        packageManager.deletePackage(NOTES, 0);
        assertFalse(notes.exists());
    }

    @Test
    public void clearAppUserData() {
        packageManager.clearAppUserData(NOTES);
        // A clear removes what the folder holds but keeps the folder, so NOTES stays installed
        // with 0 entries.
        assertEquals(0, notes.list().length);
    }

    @Test
    public void activityManagerClearsUserData() throws Exception {
        assertEquals(1, new ActivityManagerImpl().clearApplicationUserData(NOTES));
        assertEquals(0, notes.list().length);
        assertEquals(0, new ActivityManagerImpl().clearApplicationUserData(NONE));
        // Calls made at once each get their own answer, and none waits out the 6 s.
        long start = System.currentTimeMillis();
        for (int i = 0; i < 20; i++) {
            // -1 until the other thread stores its answer; the join before the check makes sure it
            // has.
            int[] none = {-1};
            Thread other = new Thread(() -> none[0] = new ActivityManagerImpl().clearApplicationUserData(NONE));
            other.start();
            assertEquals(1, new ActivityManagerImpl().clearApplicationUserData(NOTES));
            other.join();
            assertEquals(0, none[0]);
        }
        assertTrue(System.currentTimeMillis() - start < 5000);
    }

    @Test
    public void forceStopPackage() throws Exception {
        new ActivityManagerImpl().forceStopPackage(NOTES);
        assertTrue(SystemServer.activities.stopped.contains(NOTES));
    }

    @Test
    public void eachInstallWaitsForTheSystem() throws Exception {
        for (String name : new String[] {"com.example.todo", "com.example.mail"}) {
            packageManager.installPackage(Uri.fromFile(data.newFile(name + ".apk")));
            assertTrue(new File(data.getRoot(), name).isDirectory());
        }
    }
}
