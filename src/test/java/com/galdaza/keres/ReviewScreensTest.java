/*
 * Robolectric tests for the eight review screens. Each test writes the category and word files
 * through TestData and starts a screen with the "index", "wordType" and "number" String extras. It
 * then answers through buttons and checks the words asked, the saved files or the return to
 * CategoriesActivity. asked runs the questions and reads ids back from the "en"+id and "hi"+id
 * texts through idOf. tile finds letter tiles on the spelling screens, and assertBackToCategories
 * checks the toast and the exit.
 */
package com.galdaza.keres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The review screens, started with the String extras the review chooser sends and driven through
 * their buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewScreensTest {

    /** The four review screens across categories, then the four of one category. */
    private static final List<Class<? extends Activity>> SCREENS = Arrays.asList(KeresToEnglishReviewing.class,
            PracticingReviewingActivity.class, ListeningReviewingActivity.class, WritingReviewingActivity.class,
            KeresToEnglishWordType.class, PracticingWordTypesActivity.class, ListeningWordTypeActivity.class,
            WritingWordTypesActivity.class);

    /** The "index" extra: the category for the screens of one category, none for the others. */
    private static String index(Class<? extends Activity> screen) {
        // Only the first four entries of SCREENS have "Reviewing" in their simple name. They get
        // null, so start puts no "index" extra; the four per-category screens get "Animals".
        return screen.getSimpleName().contains("Reviewing") ? null : "Animals";
    }

    /** A word line with the four mistake counts given as "learning;practising;listening;spelling". */
    private static String word(int id, int category, long time, String mistakes) {
        // If the line from TestData.word has no ";null;0;0;0;0;" run, replaceFirst leaves it
        // unchanged. For example, word(2, 1, 102, "3;3;0;0") gives English "en2" and other text
        // "hi2" at time 102, with the run rewritten to ";null;3;3;0;0;".
        return TestData.word(id, category, "en" + id, "hi" + id, time).replaceFirst(";null;0;0;0;0;", ";null;" + mistakes + ";");
    }

    private static Activity start(Class<? extends Activity> screen, String index, String wordType, String number) {
        Intent intent = new Intent(TestData.context(), screen);
        if (index != null) {
            intent.putExtra("index", index);
        }
        intent.putExtra("wordType", wordType);
        intent.putExtra("number", number);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static int idOf(CharSequence text) {
        // Every non-digit is stripped before parsing, so "en12" gives 12 and "hi3" gives 3. A text
        // without digits would throw NumberFormatException, so asked only works with the "en"/"hi"
        // plus id words.
        return Integer.parseInt(text.toString().replaceAll("\\D", ""));
    }

    /**
     * Goes through count questions, answering each with the first button, and returns the ids of
     * the asked words in order: the English shown on the spelling screens, the answer marked green
     * on the others.
     */
    private static List<Integer> asked(Activity screen, int count) {
        List<Integer> asked = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // textView12 exists only on the spelling screens. There the shown English gives the
            // id, and next is pressed without typing any letter.
            TextView english = screen.findViewById(R.id.textView12);
            if (english != null) {
                asked.add(idOf(english.getText()));
                screen.findViewById(R.id.buttonNext).performClick();
                continue;
            }
            // The two button sets belong to two screen layouts. In each, the first four are the
            // answers and the fifth, pressed after answering, moves to the next question.
            int[] buttons = screen.findViewById(R.id.button4) != null
                    ? new int[]{R.id.button4, R.id.button5, R.id.button6, R.id.button10, R.id.button11}
                    : new int[]{R.id.button1, R.id.button2, R.id.button13, R.id.button14, R.id.button15};
            // Pressing the first answer makes the screen mark the right one green, whichever
            // button it is. If no button or several buttons turned green, the returned list would
            // be shorter or longer, and the callers' assertions would fail.
            screen.findViewById(buttons[0]).performClick();
            for (int k = 0; k < 4; k++) {
                Button button = screen.findViewById(buttons[k]);
                // The check compares the drawable resource the background was created from, not a
                // drawn colour.
                if (shadowOf(button.getBackground()).getCreatedFromResId() == R.drawable.rounded_button_green) {
                    asked.add(idOf(button.getText()));
                }
            }
            screen.findViewById(buttons[4]).performClick();
        }
        return asked;
    }

    /** The letter tile of the shown word with this letter. */
    private static Button tile(Activity screen, String letter) {
        // linearLayout7 holds rows of Button tiles. The first tile in row-then-column order whose
        // text equals the letter is returned, so with a repeated letter the earliest tile wins.
        ViewGroup rows = screen.findViewById(R.id.linearLayout7);
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            for (int t = 0; t < row.getChildCount(); t++) {
                if (((Button) row.getChildAt(t)).getText().toString().equals(letter)) {
                    return (Button) row.getChildAt(t);
                }
            }
        }
        throw new AssertionError("no tile " + letter);
    }

    /** Checks that the screen has gone back to the category list with this toast. */
    private static void assertBackToCategories(Activity screen, int toast) {
        // The latest toast must be this string, the next started activity must be
        // CategoriesActivity, and the screen must be finishing. If nothing was started, the second
        // check fails with a NullPointerException.
        assertEquals(screen.getString(toast), ShadowToast.getTextOfLatestToast());
        assertEquals(CategoriesActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void difficultReviewAcrossCategoriesAsksOnlyWordsWithMistakes() throws Exception {
        TestData.write("categoryDatabase.txt", TestData.category(1, "Animals", 0, 0, 0, 0, true, 0));
        // ten learned words; 2, 5 and 9 have three learning and three practising mistakes
        List<String> words = new ArrayList<>();
        for (int id = 1; id <= 10; id++) {
            // Ids 1 to 10 get times 101 to 110, so all ten have a time, and only ids 2, 5 and 9
            // get mistakes.
            words.add(word(id, 1, 100 + id, id == 2 || id == 5 || id == 9 ? "3;3;0;0" : "0;0;0;0"));
        }
        TestData.write("AnimalsWordsDatabase.txt", words.toArray(new String[0]));

        // wordType "1" is what the chooser sends for difficult words. Three questions must ask
        // exactly 2, 5 and 9. The comparison uses sets because the order is not fixed, and a
        // repeated id would shrink the set and fail.
        assertEquals(new HashSet<>(Arrays.asList(2, 5, 9)), new HashSet<>(asked(start(KeresToEnglishReviewing.class, null, "1", "3"), 3)));
        assertEquals(new HashSet<>(Arrays.asList(2, 5, 9)), new HashSet<>(asked(start(PracticingReviewingActivity.class, null, "1", "3"), 3)));
    }

    @Test
    public void difficultListeningReviewAsksWordsWithListeningMistakes() throws Exception {
        TestData.write("categoryDatabase.txt", TestData.category(1, "Animals", 0, 0, 0, 0, true, 0));
        // 1 and 2 have listening mistakes, 3 and 4 practising mistakes
        TestData.write("AnimalsWordsDatabase.txt", word(1, 1, 101, "0;0;3;0"), word(2, 1, 102, "0;0;3;0"),
                word(3, 1, 103, "0;3;0;0"), word(4, 1, 104, "0;3;0;0"), word(5, 1, 105, "0;0;0;0"));

        // Only ids 1 and 2 may be asked, though 3 and 4 also have mistakes. This shows the
        // listening screen judges difficulty by the listening count alone.
        assertEquals(new HashSet<>(Arrays.asList(1, 2)), new HashSet<>(asked(start(ListeningReviewingActivity.class, null, "1", "2"), 2)));
    }

    @Test
    public void listeningReviewSavesEachCategoryInItsOwnFile() throws Exception {
        TestData.write("categoryDatabase.txt", TestData.category(1, "Animals", 0, 0, 0, 0, true, 0),
                TestData.category(2, "Colors", 0, 0, 0, 0, true, 0));
        TestData.write("AnimalsWordsDatabase.txt", word(1, 1, 101, "0;0;1;0"), word(2, 1, 102, "0;0;1;0"), word(3, 1, 103, "0;0;1;0"));
        TestData.write("ColorsWordsDatabase.txt", word(4, 2, 104, "0;0;1;0"), word(5, 2, 105, "0;0;1;0"), word(6, 2, 106, "0;0;1;0"));

        // One question with all words (wordType "0") is answered with the first button. Whether
        // that answer is right or wrong, exactly one word's listening count changes.
        asked(start(ListeningReviewingActivity.class, null, "0", "1"), 1);

        // the answer turns one listening count of 1 into 0 or 2, in the file of the word's category
        int answered = 0;
        for (int category = 1; category <= 2; category++) {
            List<String> lines = TestData.read((category == 1 ? "Animals" : "Colors") + "WordsDatabase.txt");
            assertEquals(3, lines.size());
            for (String line : lines) {
                // Field 1 is the category id. Every line of a file must still belong to that
                // file's category, and each file keeps its three lines, so the saved word went
                // back only to its own file.
                assertEquals(String.valueOf(category), line.split(";")[1]);
                // Field 8 holds the listening count. A line no longer at "1" is the one the answer
                // changed, and the total must be exactly one across both files.
                answered += line.split(";")[8].equals("1") ? 0 : 1;
            }
        }
        assertEquals(1, answered);
    }

    @Test
    public void categoryReviewKeepsUnlearnedWordsInTheFile() throws Exception {
        TestData.write("categoryDatabase.txt", TestData.category(1, "Animals", 0, 0, 0, 0, true, 0));
        // word 5 is not learned yet
        TestData.write("AnimalsWordsDatabase.txt", word(1, 1, 101, "0;0;0;0"), word(2, 1, 102, "0;0;0;0"),
                word(3, 1, 103, "0;0;0;0"), word(4, 1, 104, "0;0;0;0"), word(5, 1, 0, "0;0;0;0"));

        asked(start(KeresToEnglishWordType.class, "Animals", "0", "1"), 1);

        // Only one word is asked, and word 5 with time 0 is never offered. Yet the saved file must
        // still hold all five lines.
        assertEquals(5, TestData.read("AnimalsWordsDatabase.txt").size());
    }

    @Test
    public void spellingReviewBackspaceFreesTheTileOfTheCurrentWord() throws Exception {
        TestData.write("categoryDatabase.txt", TestData.category(1, "Animals", 0, 0, 0, 0, true, 0));
        TestData.write("AnimalsWordsDatabase.txt", word(1, 1, 101, "0;0;0;0"), word(2, 1, 102, "0;0;0;0"));
        // The spelling review across categories with all words and "number" "2" covers both words
        // "hi1" and "hi2".
        Activity screen = start(WritingReviewingActivity.class, null, "0", "2");

        // the words are spelled "hi1" and "hi2": an "i" typed in each, then the second taken back

        tile(screen, "i").performClick();
        // Next moves on to the second word. There "h" and "i" are typed, then button8 removes the
        // last typed letter.
        screen.findViewById(R.id.buttonNext).performClick();
        tile(screen, "h").performClick();
        tile(screen, "i").performClick();
        screen.findViewById(R.id.button8).performClick();

        // Typing a letter disables its tile, so an enabled "i" shows that the backspace freed the
        // tile of the word on screen.
        assertTrue(tile(screen, "i").isEnabled());
    }

    @Test
    public void oldestAndNewestReviewsKeepTheTimeOrder() throws Exception {
        TestData.write("categoryDatabase.txt", TestData.category(1, "Animals", 0, 0, 0, 0, true, 0));
        for (Class<? extends Activity> screen : SCREENS) {
            String index = index(screen);
            // word 2 is not learned yet and is never asked
            TestData.write("AnimalsWordsDatabase.txt", word(1, 1, 300, "0;0;0;0"), word(2, 1, 0, "0;0;0;0"),
                    word(3, 1, 100, "0;0;0;0"), word(4, 1, 400, "0;0;0;0"), word(5, 1, 200, "0;0;0;0"));
            // Times 300, 0, 100, 400 and 200 for ids 1 to 5 give oldest-first 3, 5, 1, 4 for
            // wordType "2" and newest-first 4, 1, 5, 3 for "3". Lists are compared, so order
            // counts here, and the file is rewritten for each screen before its two runs.
            assertEquals(screen.getSimpleName(), Arrays.asList(3, 5, 1, 4), asked(start(screen, index, "2", "4"), 4));
            assertEquals(screen.getSimpleName(), Arrays.asList(4, 1, 5, 3), asked(start(screen, index, "3", "4"), 4));
        }
    }

    @Test
    public void spellingHelpMarksARevealedSpaceAsUsed() throws Exception {
        TestData.write("categoryDatabase.txt", TestData.category(1, "Animals", 0, 0, 0, 0, true, 0));
        TestData.write("AnimalsWordsDatabase.txt", TestData.word(1, 1, "en1", "a b", 101));
        for (Class<? extends Activity> screen : Arrays.<Class<? extends Activity>>asList(WritingReviewingActivity.class, WritingWordTypesActivity.class)) {
            Activity review = start(screen, index(screen), "0", "1");
            EditText text = review.findViewById(R.id.editText);

            // two wrong tries, each erased, reveal "a "
            tile(review, "b").performClick();
            // The "_" tile types the space of "a b". button16 ends each try, and the field is
            // expected to hold "a " after the second try.
            tile(review, "_").performClick();
            tile(review, "a").performClick();
            review.findViewById(R.id.button16).performClick();
            tile(review, "b").performClick();
            tile(review, "_").performClick();
            review.findViewById(R.id.button16).performClick();
            assertEquals("a ", text.getText().toString());

            // a free "_" tile would allow a third wrong try, after which help fills the whole word
            assertFalse(tile(review, "_").isEnabled());
            tile(review, "b").performClick();
            // Tapping "b" completes "a b", and the field's text colour must turn to the one the
            // test treats as a finished word.
            assertEquals(Color.parseColor("#00e836"), text.getCurrentTextColor());
        }

        // help counts three wrong tries of "abc", one made after taking back a revealed letter, and
        // still leaves the last letter to tap
        TestData.write("AnimalsWordsDatabase.txt", TestData.word(1, 1, "en1", "abc", 101));
        for (Class<? extends Activity> screen : Arrays.<Class<? extends Activity>>asList(WritingReviewingActivity.class, WritingWordTypesActivity.class)) {
            Activity review = start(screen, index(screen), "0", "1");
            for (String letters : new String[]{"bac", "cb", "", "cb"}) {
                // An empty entry stands for one press of button8, the backspace. Every other entry
                // is typed tile by tile and ended with button16.
                if (letters.isEmpty()) {
                    review.findViewById(R.id.button8).performClick();
                    continue;
                }
                for (char letter : letters.toCharArray()) {
                    tile(review, String.valueOf(letter)).performClick();
                }
                review.findViewById(R.id.button16).performClick();
            }
            EditText text = review.findViewById(R.id.editText);
            // After these tries the field must hold every letter but the last, so help has
            // revealed "ab" and not the whole word. Tapping "c" then finishes it.
            assertEquals("ab", text.getText().toString());
            tile(review, "c").performClick();
            assertEquals(Color.parseColor("#00e836"), text.getCurrentTextColor());
        }
    }

    @Test
    public void reviewsWithNothingToAskGoBackToTheList() throws Exception {
        TestData.write("categoryDatabase.txt", TestData.category(1, "Animals", 0, 0, 0, 0, true, 0));
        for (Class<? extends Activity> screen : SCREENS) {
            // five learned words, none with mistakes: there are no difficult words
            TestData.write("AnimalsWordsDatabase.txt", word(1, 1, 101, "0;0;0;0"), word(2, 1, 102, "0;0;0;0"),
                    word(3, 1, 103, "0;0;0;0"), word(4, 1, 104, "0;0;0;0"), word(5, 1, 105, "0;0;0;0"));
            // With no mistakes there are no difficult words, so wordType "1" must show the
            // thisisempty toast and return to the list.
            assertBackToCategories(start(screen, index(screen), "1", "1"), R.string.thisisempty);

            // three words are too few for four answer buttons; the spelling screens have none
            TestData.write("AnimalsWordsDatabase.txt", word(1, 1, 101, "0;0;0;0"), word(2, 1, 102, "0;0;0;0"), word(3, 1, 103, "0;0;0;0"));
            if (!screen.getSimpleName().startsWith("Writing")) {
                assertBackToCategories(start(screen, index(screen), "0", "1"), R.string.thisisempty);
            }
        }
    }

    @Test
    public void reviewsEndWhenTheWordsRunOutBeforeTheRounds() throws Exception {
        TestData.write("categoryDatabase.txt", TestData.category(1, "Animals", 0, 0, 0, 0, true, 0));
        TestData.write("AnimalsWordsDatabase.txt", word(1, 1, 101, "0;0;0;0"), word(2, 1, 102, "0;0;0;0"),
                word(3, 1, 103, "0;0;0;0"), word(4, 1, 104, "0;0;0;0"));
        for (Class<? extends Activity> screen : SCREENS) {
            Activity review = start(screen, index(screen), "0", "10");
            // Four words cannot fill ten questions. Four questions must ask each word once, and
            // then the screen must end with the reviewingFinished toast and go back to the
            // categories.
            assertEquals(screen.getSimpleName(), new HashSet<>(Arrays.asList(1, 2, 3, 4)), new HashSet<>(asked(review, 4)));
            assertBackToCategories(review, R.string.reviewingFinished);
        }
    }

    @Test
    public void reviewsAcrossCategoriesReadTheCategoriesAfterAMissingWordFile() throws Exception {
        TestData.write("categoryDatabase.txt", TestData.category(1, "Animals", 0, 0, 0, 0, true, 0),
                TestData.category(2, "Birds", 0, 0, 0, 0, true, 0), TestData.category(3, "Colors", 0, 0, 0, 0, true, 0));
        TestData.write("AnimalsWordsDatabase.txt", word(1, 1, 101, "0;0;0;0"), word(2, 1, 102, "0;0;0;0"),
                word(3, 1, 103, "0;0;0;0"), word(4, 1, 104, "0;0;0;0"));
        TestData.write("ColorsWordsDatabase.txt", word(5, 3, 105, "0;0;0;0"), word(6, 3, 106, "0;0;0;0"));
        // Only the four across-category screens are run. Birds' file is deleted before each pass
        // because the previous pass's save may have written one.
        for (Class<? extends Activity> screen : SCREENS.subList(0, 4)) {
            // Birds has no word file (a save writes one)
            new File(TestData.context().getFilesDir(), "BirdsWordsDatabase.txt").delete();
            // newest first: word 6 of Colors; the answer is saved and Colors keeps both words
            assertEquals(screen.getSimpleName(), Arrays.asList(6), asked(start(screen, null, "3", "1"), 1));
            // Word 6 (time 106) is newer than every Animals word (101 to 104) and than word 5, so
            // asking it shows that Colors was read after the missing Birds file. Colors must still
            // hold both words after the answer is saved.
            assertEquals(screen.getSimpleName(), 2, TestData.read("ColorsWordsDatabase.txt").size());
        }
    }
}
