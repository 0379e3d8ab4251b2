/*
 * Drives the spelling screen end to end. The test writes a category with four words, and the
 * category's fourth goal button opens WritingActivity. It then answers one word correctly and
 * another wrongly by tapping letter tiles. After each answer it reads the data files back to check
 * the word's saved spelling fields and the category's fifth field. The helper spell finds the
 * shown word's line and taps its tiles, and fields pulls the three spelling values from that
 * word's saved line.
 */
package com.galdaza.keres;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WritingActivityTest {

    @Test
    public void spellingSavesTheSpellingFieldsAndPercentageFour() throws Exception {
        // Index 5 of this line (p4) starts at 0, and the category has four words. One correct
        // spelling is then checked to give 25, matching one word out of four.
        TestData.write("categoryDatabase.txt", TestData.category(1, "Animals", 100, 90, 0, 0, true, 0));
        TestData.write("AnimalsWordsDatabase.txt", TestData.word(1, 1, "dog", "mi", 5),
                TestData.word(2, 1, "cat", "ta", 6), TestData.word(3, 1, "bird", "ru", 7),
                TestData.word(4, 1, "fish", "xo", 8));

        // The fourth goal button of the category's row starts the screen.
        WritingActivity writing = Robolectric.buildActivity(WritingActivity.class, TestData.goal(R.id.button20)).setup().get();
        TextView english = writing.findViewById(R.id.textView12);
        View next = writing.findViewById(R.id.buttonNext);

        // Next before an answer keeps the word.
        String first = english.getText().toString();
        next.performClick();
        assertEquals(first, english.getText().toString());

        // A correct answer is expected to store 0 mistakes with both flags true.
        String[] right = spell(writing, false);
        assertEquals("0;true;true", fields(right[0]));
        assertEquals("25", TestData.line("categoryDatabase.txt", 1)[5]);

        // Next after an answer moves to another word, so the wrong answer lands on a different
        // line.
        next.performClick();
        String[] wrong = spell(writing, true);
        assertEquals("1;false;false", fields(wrong[0]));
        // The first word's line must not change when the second word is answered, and the category
        // value stays at 25.
        assertEquals("0;true;true", fields(right[0]));
        assertEquals("25", TestData.line("categoryDatabase.txt", 1)[5]);
    }

    /** Taps the tiles of the shown word, in reverse when wrong, and returns its line's fields. */
    private static String[] spell(WritingActivity writing, boolean wrong) throws Exception {
        String english = ((TextView) writing.findViewById(R.id.textView12)).getText().toString();
        String[] word = null;
        // This scans every line and keeps the last one whose English field equals the shown text.
        for (String line : TestData.read("AnimalsWordsDatabase.txt")) {
            if (line.split(";")[2].equals(english)) {
                word = line.split(";");
            }
        }
        // Reversing gives a wrong spelling, as in "mi" becoming "im", while using the same set of
        // tiles.
        String hidatsa = wrong ? new StringBuilder(word[3]).reverse().toString() : word[3];
        ViewGroup rows = writing.findViewById(R.id.linearLayout7);
        for (char letter : hidatsa.toCharArray()) {
            tap:
            for (int r = 0; r < rows.getChildCount(); r++) {
                ViewGroup row = (ViewGroup) rows.getChildAt(r);
                for (int t = 0; t < row.getChildCount(); t++) {
                    Button tile = (Button) row.getChildAt(t);
                    // Disabled tiles are skipped, so a letter that appears twice takes a second
                    // tile rather than the one already pressed.
                    if (tile.isEnabled() && tile.getText().toString().equals(String.valueOf(letter))) {
                        tile.performClick();
                        // The labelled break stops after the first matching tile, so each letter
                        // is tapped exactly once.
                        break tap;
                    }
                }
            }
        }
        return word;
    }

    /** spellingMistakes, spellingReUse and spellingCorrect of the word's saved line. */
    private static String fields(String id) throws Exception {
        String[] line = TestData.line("AnimalsWordsDatabase.txt", Integer.parseInt(id));
        // In the TestData.word layout, index 9 is the fourth counter, index 13 the fourth flag and
        // index 17 the last flag.
        return line[9] + ";" + line[13] + ";" + line[17];
    }
}
