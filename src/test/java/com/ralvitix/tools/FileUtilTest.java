/*
 * Exercises FileUtil reading from the APK assets after Init is given an Activity: text reads,
 * existence checks, the missing-file case, and copying one asset folder or one file to disk. A
 * missing asset gives null bytes, an empty string and false from isFileExists, with no exception.
 */
package com.ralvitix.tools;

import static org.junit.Assert.*;

import android.app.Activity;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {
    @Test
    public void readsChecksAndCopiesTheGameAssets() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Init comes before every read and copy in this test.
        FileUtil.Init(activity);
        assertEquals("Hello from the game assets\n", FileUtil.getString("unity/greeting.txt"));
        assertTrue(FileUtil.isFileExists("unity/level1.json"));
        assertNull(FileUtil.getBytes("unity/missing.txt"));
        assertEquals("", FileUtil.getString("unity/missing.txt"));
        assertFalse(FileUtil.isFileExists("unity/missing.txt"));

        File out = Files.createTempDirectory("assets").toFile();
        // The destination is out + "/unity", so the copy keeps the folder name and level1.json
        // lands at out/unity/level1.json.
        FileUtil.copyDirFromAssets("unity", out + "/unity");
        assertEquals("{\"level\":1,\"moves\":20}\n",
                new String(Files.readAllBytes(new File(out, "unity/level1.json").toPath())));
        File copy = new File(out, "greeting.txt");
        // copyFileFromAssets takes the full target file path, not a folder.
        FileUtil.copyFileFromAssets("unity/greeting.txt", copy.getPath());
        assertEquals("Hello from the game assets\n", new String(Files.readAllBytes(copy.toPath())));
    }
}
