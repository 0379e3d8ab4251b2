/*
 * Drives the About screen under Robolectric with data seeded through TestData. One test confirms
 * the reset dialog, then checks the rewritten word and category files and the toast; the other
 * checks the intent the web page button starts.
 */
package com.galdaza.keres;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void resetStatisticsZeroesWordsAndCategories() throws Exception {
        TestData.write("categoryDatabase.txt", TestData.category(1, "Animals", 100, 90, 80, 70, true, 0),
                TestData.category(2, "Colours", 50, 0, 0, 0, true, 0));
        // Columns 6 to 9 and 18 hold numbers and 10 to 17 booleans, all nonzero or true here so
        // the reset has something to clear; the last column differs per word so its survival can
        // be seen.
        TestData.write("AnimalsWordsDatabase.txt", "1;1;dog;wašúka;null;null;1;2;3;4;true;true;true;true;true;true;true;true;55;1001");
        TestData.write("ColoursWordsDatabase.txt", "2;2;red;šíibi;null;null;5;0;0;0;true;false;false;false;true;false;false;false;66;1002");
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();

        activity.findViewById(R.id.buttonResetStatistics).performClick();
        // The reset runs only after the dialog's positive button, and idling the main looper lets
        // posted work such as the toast run before the asserts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("1;1;dog;wašúka;null;null;0;0;0;0;false;false;false;false;false;false;false;false;0;1001",
                TestData.read("AnimalsWordsDatabase.txt").get(0));
        assertEquals("2;2;red;šíibi;null;null;0;0;0;0;false;false;false;false;false;false;false;false;0;1002",
                TestData.read("ColoursWordsDatabase.txt").get(0));
        // Both categories lose their percentages and their true flag, Animals included, while the
        // last field is kept.
        assertEquals(TestData.category(1, "Animals", 0, 0, 0, 0, false, 0) + "," + TestData.category(2, "Colours", 0, 0, 0, 0, false, 0),
                String.join(",", TestData.read("categoryDatabase.txt")));
        assertEquals(activity.getString(R.string.succesfullyReset), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webPageButtonOpensTheProjectPage() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        activity.findViewById(R.id.buttonexternalPage).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://vocab-builder.example/", page.getDataString());
    }
}
