/*
 * Writes a category "Animals" with five words, where only word 5 has a time and changed flags. It
 * then starts LearningActivity with the extras a finished quiz round would carry, presses next
 * four times and checks that the next round includes word 5 again. The category line, word lines
 * and the file location all come from TestData.
 */
package com.galdaza.keres;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LearningTest {

    @Test
    public void learnedWordAnsweredWrongComesBackInTheNextRound() throws Exception {
        TestData.write("categoryDatabase.txt", TestData.category(1, "Animals", 20, 0, 0, 0, true, 0));
        // words 1 to 4 are not learned yet; word 5 is learned
        TestData.write("AnimalsWordsDatabase.txt", TestData.word(1, 1, "dog", "shiga", 0), TestData.word(2, 1, "cat", "pusi", 0),
                TestData.word(3, 1, "fish", "buaa", 0), TestData.word(4, 1, "bird", "zagaa", 0),
                TestData.word(5, 1, "horse", "ita", 1500000000000L).replace("false;false;false;false;false;false;false;false",
                        "true;false;false;false;true;false;false;false"));

        // the intent LearningQuizActivity builds after a round in which word 5 was answered wrong
        Intent intent = new Intent(TestData.context(), LearningActivity.class);
        intent.putExtra("index", "Animals");
        // "indexy" lists the four word ids of the round, with 5 first, and "mistakes" carries 5 in
        // its first slot. The test expects four presses of next to walk past all four and start
        // the following activity.
        intent.putExtra("mistakes", new int[]{5, 0, 0, 0});
        intent.putExtra("indexy", new int[]{5, 1, 2, 3});
        Activity learning = Robolectric.buildActivity(LearningActivity.class, intent).setup().get();
        for (int i = 0; i < 4; i++) {
            learning.findViewById(R.id.buttonNext).performClick();
        }

        // If nothing was started after the four clicks, this line fails with a
        // NullPointerException rather than an assertion. The "index" extra read here is an int
        // array of word ids.
        int[] round = shadowOf(learning).getNextStartedActivity().getIntArrayExtra("index");
        // The array is printed as the failure message, so a failing run shows which ids the next
        // round chose.
        assertTrue(Arrays.toString(round), Arrays.stream(round).anyMatch(id -> id == 5));
    }
}
