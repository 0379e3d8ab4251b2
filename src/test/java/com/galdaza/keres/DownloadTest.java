/*
 * Runs the About screen's download button three times against a local HTTP server on port 80. The
 * first run stores three categories, their words and media files. The second finds nothing new.
 * The third runs after the server is stopped and reports a connection problem. download() waits
 * for the toast each run shows, and pollingEnds() then checks that no thread of the download's
 * progress polling is left.
 */
package com.galdaza.keres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The download job of AboutActivity against the stand-in server of stubs/ on 127.0.0.1:80. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * Prefix the stored picture and sound columns are expected to start with.
     */
    private static final String FILES = "http://vocab-builder.example/VocabBuilder/files/";

    @Test
    public void downloadStoresNewWordsThenHasNothingNewThenNeedsTheServer() throws Exception {
        // Port 80 must be free for the test. finally stops the server even when an assert fails,
        // and the third download relies on it being gone.
        HttpServer server = VocabServer.start(80);
        try {
            AboutActivity about = download();
            // Three new categories of four words each make the 12 new words.
            assertEquals(about.getString(R.string.succesfullyDonwloaded) + "(3 " + about.getString(R.string.newCategories)
                    + ", 12 " + about.getString(R.string.newWords) + ")", ShadowToast.getTextOfLatestToast());
            assertTrue(about.isFinishing());
            assertEquals(4, shadowOf(about).getResultCode());

            List<String> categories = TestData.read("categoryDatabase.txt");
            assertEquals(TestData.category(2, "Animals", 0, 0, 0, 0, true, 0), categories.get(0));
            assertEquals(TestData.category(3, "Family", 0, 0, 0, 0, false, 0), categories.get(1));
            // Rows come as Animals, Family, Food, not in id order; only Animals arrives with its
            // true flag and only Food with paid set to 1.
            assertEquals(TestData.category(1, "Food", 0, 0, 0, 0, false, 1), categories.get(2));
            assertEquals(4, TestData.read("FoodWordsDatabase.txt").size());
            assertEquals(4, TestData.read("FamilyWordsDatabase.txt").size());
            List<String> animals = TestData.read("AnimalsWordsDatabase.txt");
            assertEquals(4, animals.size());
            // Media columns hold the full URL from the server, while counts, flags and column 18
            // start at zero.
            assertEquals("5;2;dog;washuga;" + FILES + "picture.jpg;" + FILES + "sound.mp3;0;0;0;0;"
                    + "false;false;false;false;false;false;false;false;0;1500000005000", animals.get(0));
            assertTrue(animals.get(3).startsWith("8;2;fish;boahi;" + FILES + "picture.jpg;null;"));

            File files = TestData.context().getFilesDir();
            // Media files are saved as word id plus extension, with the same length as the served
            // files; word 8 has no sound URL, so no 8.mp3 is written.
            assertEquals(new File("stubs/picture.jpg").length(), new File(files, "5.jpg").length());
            assertEquals(new File("stubs/sound.mp3").length(), new File(files, "5.mp3").length());
            assertTrue(new File(files, "8.jpg").exists());
            assertFalse(new File(files, "8.mp3").exists());
            assertFalse(new File(files, "12.jpg").exists());

            download();
            // The same data a second time adds nothing, so only the nothingToDownload toast
            // appears.
            assertEquals(about.getString(R.string.nothingToDownload), ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop(0);
        }
        AboutActivity about = download();
        assertEquals(about.getString(R.string.chechConnection), ShadowToast.getTextOfLatestToast());
        assertTrue("the progress polling threads end once their downloads are done", pollingEnds());
    }

    /** Runs the main looper for up to five seconds until no thread of HidatsaAsync's polling is left. */
    private static boolean pollingEnds() throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            // The main looper is idled on each pass, as in download(), so anything posted to it
            // keeps running while the threads are awaited.
            shadowOf(Looper.getMainLooper()).idle();
            boolean polling = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                for (StackTraceElement frame : thread.getStackTrace()) {
                    // startsWith also matches classes nested in HidatsaAsync, whose binary names
                    // add a $ suffix to it.
                    polling |= frame.getClassName().startsWith(AboutActivity.HidatsaAsync.class.getName());
                }
            }
            if (!polling) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Opens About, clicks "download new words" and runs the main looper until the toast is shown. */
    private static AboutActivity download() throws Exception {
        // The reset is needed because the wait below ends on any toast, and the previous run's
        // toast would end it at once.
        ShadowToast.reset();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.buttonDownloadNewWords).performClick();
        long end = System.currentTimeMillis() + 30000;
        // The click returns before the download ends. Idling every 50 ms runs what is posted back,
        // for up to 30 s, after which the caller's toast assert fails.
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return about;
    }
}
