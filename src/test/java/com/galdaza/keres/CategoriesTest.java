/*
 * Checks the category list against four seeded categories, one test per behaviour, each opening a
 * fresh activity through open(). Goal buttons show a category's percentages or a goal name. They
 * start the matching exercise only when the goal is open, and otherwise show a dialog. A paid row
 * leads to the store unless an installed pro package frees it. The help panel and menu tests cover
 * state kept across openings and the move to About.
 */
package com.galdaza.keres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The 1000dp height lets the ListView lay out all four rows as children, since getChildAt in
 * goal() only reaches rows on screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class CategoriesTest {

    @Before
    public void writeData() throws Exception {
        // Animals sits on every threshold: 90 % opens the next goals, an average of 75 over goals
        // 1-3 with goal 4 at 10 unlocks the next free category. Colours just misses them.
        TestData.write("categoryDatabase.txt",
                TestData.category(1, "Animals", 90, 90, 45, 10, true, 0),
                TestData.category(2, "Colours", 89, 0, 0, 0, false, 0),
                TestData.category(3, "Family", 0, 0, 0, 0, false, 0),
                TestData.category(4, "Pro", 0, 0, 0, 0, false, 1));
        // Three of the dog's last four flags become true, and none of the cat's, which gives the
        // expected 3/8 points: eight flags over two words, 37.5 % shown as 38 %.
        String learned = TestData.word(1, 1, "dog", "wašúka", 5).replace("false;false;false;false;5", "true;true;false;true;5");
        TestData.write("AnimalsWordsDatabase.txt", learned, TestData.word(2, 1, "cat", "búšga", 0));
        TestData.write("ColoursWordsDatabase.txt");
        TestData.write("FamilyWordsDatabase.txt");
        TestData.write("ProWordsDatabase.txt");
    }

    private static CategoriesActivity open() {
        CategoriesActivity activity = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
        // Idling lets anything the setup posted to the main looper run before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Button goal(CategoriesActivity activity, int row, int id) {
        // Row is the position among the laid-out children. The asserts use button7, button17,
        // button19 and button20 as goals one to four.
        return ((ListView) activity.findViewById(R.id.listView)).getChildAt(row).findViewById(id);
    }

    private static String dialogMessage() {
        // Takes the newest dialog, so each call reflects the click just made.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void listShowsGoalsUnlocksAndPoints() {
        CategoriesActivity activity = open();
        assertEquals(4, ((ListView) activity.findViewById(R.id.listView)).getChildCount());
        assertEquals("Points - 3/8 (38 %)", ((TextView) activity.findViewById(R.id.textView20)).getText().toString());
        assertEquals("90 %", goal(activity, 0, R.id.button7).getText().toString());
        assertEquals("45 %", goal(activity, 0, R.id.button19).getText().toString());
        // The first, third and fourth goals show the stored percentages; (90 + 90 + 45) / 3 = 75
        // is the average the seed puts on the threshold.
        assertEquals("10 %", goal(activity, 0, R.id.button20).getText().toString());

        goal(activity, 0, R.id.button17).performClick();
        Intent practising = shadowOf(activity).getNextStartedActivity();
        assertEquals(PracticingActivity.class.getName(), practising.getComponent().getClassName());
        // The index extra carries the category name, not its id.
        assertEquals("Animals", practising.getStringExtra("index"));
        goal(activity, 0, R.id.button20).performClick();
        assertEquals(WritingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Colours is unlocked by Animals, but its 89 % keeps practising closed.
        assertEquals("89 %", goal(activity, 1, R.id.button7).getText().toString());
        // A closed goal shows its name instead of a percentage.
        assertEquals("Practising", goal(activity, 1, R.id.button17).getText().toString());
        goal(activity, 1, R.id.button17).performClick();
        assertEquals(activity.getString(R.string.youhavetounlock), dialogMessage());
        // Family stays locked, so even its first goal shows the unlock dialog.
        assertEquals("Learning", goal(activity, 2, R.id.button7).getText().toString());
        goal(activity, 2, R.id.button7).performClick();
        assertEquals(activity.getString(R.string.youhavetounlock), dialogMessage());
        // The two earlier intents were already taken from the queue, so null confirms the locked
        // clicks started nothing.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void paidRowOffersTheStoreUnlessTheProVersionIsInstalled() throws Exception {
        CategoriesActivity activity = open();
        assertEquals(activity.getString(R.string.pro_only), goal(activity, 3, R.id.button7).getText().toString());
        goal(activity, 3, R.id.button7).performClick();
        assertEquals(activity.getString(R.string.notInFreeVerstion), dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("market://details"));
        // Column 7 of the Pro row is its paid flag, still 1 after the store intent.
        assertEquals("1", TestData.line("categoryDatabase.txt", 4)[7]);

        // Only an install of the pro app by the Play store makes every category free.
        PackageInfo pro = new PackageInfo();
        pro.packageName = "com.galdaza.hidatsapro";
        shadowOf(activity.getPackageManager()).installPackage(pro);
        activity.getPackageManager().setInstallerPackageName("com.galdaza.hidatsapro", "com.android.vending");
        // The package check happens when the activity is built, so only a fresh opening sees the
        // new package and rewrites column 7 to 0.
        activity = open();
        assertEquals("0", TestData.line("categoryDatabase.txt", 4)[7]);
        assertEquals("Learning", goal(activity, 3, R.id.button7).getText().toString());
        goal(activity, 3, R.id.button7).performClick();
        // Freed but not unlocked, Pro now behaves like Family: its first goal shows the unlock
        // dialog instead of the store.
        assertEquals(activity.getString(R.string.youhavetounlock), dialogMessage());
    }

    @Test
    public void helpPanelStaysClosedOnceClosed() {
        CategoriesActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayout4).getVisibility());
        activity.findViewById(R.id.imageButton).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.linearLayout4).getVisibility());
        // A brand-new activity still hides the panel, so the closed state is kept outside the
        // activity instance.
        assertEquals(View.GONE, open().findViewById(R.id.linearLayout4).getVisibility());
    }

    @Test
    public void menuOpensAbout() {
        CategoriesActivity activity = open();
        // clickMenuItem hands the action_about selection straight to the activity without showing
        // a menu.
        shadowOf(activity).clickMenuItem(R.id.action_about);
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
