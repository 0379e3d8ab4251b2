/*
 * Tests the review chooser, ReviewingActivity, and the action-bar spinner that switches between it
 * and CategoriesActivity. selectMode picks a mode and returns the intent it started. review sets
 * the chooser's four spinners, presses start and returns the intent, or null when nothing started.
 * The tests check the extras that intent carries and which words the started screen shows first.
 * animals writes the Animals word file from a list of times.
 */
package com.galdaza.keres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReviewingActivityTest {

    /**
     * Picks a position of the action-bar spinner and returns the activity it starts. The two-argument
     * setSelection leaves the listener to the spinner's layout, as on a device; Robolectric's
     * one-argument one calls it at once as well, so it would fire twice.
     */
    private static Intent selectMode(AppCompatActivity activity, int position) {
        Spinner spinner = (Spinner) activity.getSupportActionBar().getCustomView().findViewById(R.id.viewSpinner);
        spinner.setSelection(position, false);
        // Idling the main looper runs the work the spinner posted, so its listener has started the
        // activity before the shadow is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the chooser, picks the four positions, presses start and returns what it starts. */
    private static Intent review(int scope, int exercise, int wordType, int number) {
        ReviewingActivity activity = Robolectric.setupActivity(ReviewingActivity.class);
        ((Spinner) activity.findViewById(R.id.spinnerScope)).setSelection(scope);
        ((Spinner) activity.findViewById(R.id.spinnerExercise)).setSelection(exercise);
        ((Spinner) activity.findViewById(R.id.spinnerWords)).setSelection(wordType);
        ((Spinner) activity.findViewById(R.id.spinnerNumber)).setSelection(number);
        activity.findViewById(R.id.buttonStart).performClick();
        // This is null when start launched nothing, which the empty-scope test relies on.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void animals(long... times) throws Exception {
        String[] lines = new String[times.length];
        // Word i+1 is written in category 1 as "en"+(i+1) and "hi"+(i+1). A time of 0 marks a word
        // not learned, as the tests use it.
        for (int i = 0; i < times.length; i++) {
            lines[i] = TestData.word(i + 1, 1, "en" + (i + 1), "hi" + (i + 1), times[i]);
        }
        TestData.write("AnimalsWordsDatabase.txt", lines);
    }

    @Test
    public void spinnerSwitchesBetweenLearningAndReviewing() throws Exception {
        TestData.write("categoryDatabase.txt", TestData.category(1, "Animals", 0, 0, 0, 0, true, 0));
        animals(0);
        CategoriesActivity categories = Robolectric.setupActivity(CategoriesActivity.class);
        // Position 1 of the mode spinner is expected to open ReviewingActivity.
        Intent intent = selectMode(categories, 1);
        assertEquals(ReviewingActivity.class.getName(), intent.getComponent().getClassName());

        ReviewingActivity reviewing = Robolectric.buildActivity(ReviewingActivity.class, intent).setup().get();
        Spinner mode = (Spinner) reviewing.getSupportActionBar().getCustomView().findViewById(R.id.viewSpinner);
        assertEquals("Reviewing", mode.getSelectedItem());
        // Starting the screen with its spinner already on "Reviewing" must not start anything, so
        // the initial selection does not count as a switch.
        assertNull(shadowOf(reviewing).getNextStartedActivity());
        // Picking position 0 must start CategoriesActivity and finish the reviewing screen.
        assertEquals(CategoriesActivity.class.getName(), selectMode(reviewing, 0).getComponent().getClassName());
        assertTrue(reviewing.isFinishing());
    }

    @Test
    public void allCategoriesCountsUnlockedFreeCategoriesAndStartsReview() throws Exception {
        // Food is locked, so its learned words are not asked and not counted.
        TestData.write("categoryDatabase.txt", TestData.category(1, "Animals", 0, 0, 0, 0, true, 0),
                TestData.category(2, "Food", 0, 0, 0, 0, false, 0));
        // Animals words 1 to 3 are learned (times 11 to 13), word 4 is not (time 0), and Food's
        // words have times but Food is locked.
        animals(11, 12, 13, 0);
        TestData.write("FoodWordsDatabase.txt", TestData.word(5, 2, "bread", "hi5", 14), TestData.word(6, 2, "milk", "hi6", 15));

        // English to Hidatsa, all words, 5 asked for.
        Intent intent = review(0, 1, 0, 0);
        assertEquals(PracticingReviewingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("0", intent.getStringExtra("wordType"));
        assertEquals("3", intent.getStringExtra("number"));
        // Spinner positions are sent as different String codes: number position 0 is sent as "3".
        // Scope 0, covering all categories, puts no "index" extra.
        assertFalse(intent.hasExtra("index"));

        PracticingReviewingActivity screen = Robolectric.buildActivity(PracticingReviewingActivity.class, intent).setup().get();
        String asked = ((TextView) screen.findViewById(R.id.textView11)).getText().toString();
        // The first English word asked must be en1 to en3, never the unlearned en4 or Food's bread
        // and milk.
        assertTrue(asked, Arrays.asList("en1", "en2", "en3").contains(asked));
    }

    @Test
    public void oneCategoryCountsDifficultWordsAndStartsReview() throws Exception {
        TestData.write("categoryDatabase.txt", TestData.category(1, "Animals", 0, 0, 0, 0, true, 0));
        // Words 1 and 2 have three learning mistakes; 3 and 4 have none.
        TestData.write("AnimalsWordsDatabase.txt",
                TestData.word(1, 1, "en1", "hi1", 11).replace(";null;null;0;", ";null;null;3;"),
                TestData.word(2, 1, "en2", "hi2", 12).replace(";null;null;0;", ";null;null;3;"),
                TestData.word(3, 1, "en3", "hi3", 13), TestData.word(4, 1, "en4", "hi4", 14));

        // Animals, Hidatsa to English, difficult words, 10 asked for.
        Intent intent = review(1, 0, 1, 1);
        assertEquals(KeresToEnglishWordType.class.getName(), intent.getComponent().getClassName());
        assertEquals("Animals", intent.getStringExtra("index"));
        assertEquals("1", intent.getStringExtra("wordType"));
        // The other positions map the same way: scope 1 sends "Animals" as "index", word type 1
        // sends "1", and number position 1 sends "2".
        assertEquals("2", intent.getStringExtra("number"));

        KeresToEnglishWordType screen = Robolectric.buildActivity(KeresToEnglishWordType.class, intent).setup().get();
        String asked = ((TextView) screen.findViewById(R.id.textView5)).getText().toString();
        // textView5 shows the word to translate, which must be one of the two with mistakes.
        assertTrue(asked, Arrays.asList("hi1", "hi2").contains(asked));
    }

    @Test
    public void emptyScopeShowsThisIsEmptyAndStartsNothing() throws Exception {
        TestData.write("categoryDatabase.txt", TestData.category(1, "Animals", 0, 0, 0, 0, true, 0));
        animals(0, 0, 0, 0);

        // All categories, listening, all words: no word is learned yet.
        assertNull(review(0, 2, 0, 0));
        // With every word at time 0 nothing is started, and the chooser only shows the thisisempty
        // toast.
        assertEquals(TestData.context().getString(R.string.thisisempty), ShadowToast.getTextOfLatestToast());
    }
}
