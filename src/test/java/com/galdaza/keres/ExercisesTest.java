/*
 * Plays the learning, practising and listening goals of one seeded category through their
 * activities and checks what each answer writes back. data() seeds Animals and its words, answer()
 * clicks buttons by label, and learn() walks the learning screen whose next intent opens the quiz.
 * Each goal has its own word counter and pair of flags: columns 6, 10 and 14 for learning, 7, 11
 * and 15 for practising, and 8, 12 and 16 for listening. Each also has a category percentage in
 * column 2, 3 or 4.
 */
package com.galdaza.keres;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/**
 * The three multiple-choice goals of a category, started from its row in the category list. Word
 * n has the English "en" and the Hidatsa "hn".
 */
@RunWith(RobolectricTestRunner.class)
public class ExercisesTest {

    private static final String WORDS = "AnimalsWordsDatabase.txt";

    /** Writes the category Animals with these percentages and the words 1 to count. */
    private static void data(int p1, int p2, int p3, int count, String... doneWords) throws Exception {
        // The fourth percentage is 0 and the category is unlocked and free.
        TestData.write("categoryDatabase.txt", TestData.category(1, "Animals", p1, p2, p3, 0, true, 0));
        String[] words = new String[count];
        for (int i = 0; i < count; i++) {
            // Lines in doneWords replace the first generated words in order; a default word n
            // reads e<n> and h<n>, so the right answer follows from its id.
            words[i] = i < doneWords.length ? doneWords[i] : TestData.word(i + 1, 1, "e" + (i + 1), "h" + (i + 1), 0);
        }
        TestData.write(WORDS, words);
    }

    private static String text(Activity activity, int view) {
        return ((TextView) activity.findViewById(view)).getText().toString();
    }

    /** Clicks the first answer button whose text is (right) or is not (wrong) the given text. */
    private static void answer(Activity activity, String text, boolean right, int... buttons) {
        for (int button : buttons) {
            // With right false this picks the first button not showing the text, a sure wrong
            // answer, so button order decides which wrong choice is made.
            if (text(activity, button).equals(text) == right) {
                activity.findViewById(button).performClick();
                return;
            }
        }
        fail("no button for " + text);
    }

    /** Goes through the four words of a learning screen with Next; returns the intent it starts. */
    private static Intent learn(Intent intent, List<Integer> shown) {
        LearningActivity learning = Robolectric.buildActivity(LearningActivity.class, intent).setup().get();
        for (int i = 0; i < 4; i++) {
            // The label is h followed by the id, so dropping the first character yields the id,
            // and the English label must then match.
            int id = Integer.parseInt(text(learning, R.id.textView2).substring(1));
            assertEquals("e" + id, text(learning, R.id.textViev1));
            shown.add(id);
            learning.findViewById(R.id.buttonNext).performClick();
        }
        return shadowOf(learning).getNextStartedActivity();
    }

    @Test
    public void learningQuizSavesAnswersAndReturnsWithMistakes() throws Exception {
        data(0, 0, 0, 8);
        List<Integer> shown = new ArrayList<>();
        Intent quiz = learn(TestData.goal(R.id.button7), shown);
        // Four distinct ids show a round never repeats a word.
        assertEquals(4, new HashSet<>(shown).size());
        assertEquals(LearningQuizActivity.class.getName(), quiz.getComponent().getClassName());

        // The first three words are answered wrong, the last one right.
        LearningQuizActivity activity = Robolectric.buildActivity(LearningQuizActivity.class, quiz).setup().get();
        for (int i = 0; i < 4; i++) {
            int id = Integer.parseInt(text(activity, R.id.textView5).substring(1));
            // The quiz asks the words in the order they were learned.
            assertEquals((int) shown.get(i), id);
            answer(activity, "e" + id, i == 3, R.id.button4, R.id.button5, R.id.button6, R.id.button10);
            String[] word = TestData.line(WORDS, id);
            // A wrong answer sets the learning counter to 1 and leaves both flags false; the right
            // one keeps 0 and sets both.
            assertEquals(i == 3 ? "0;true;true" : "1;false;false", word[6] + ";" + word[10] + ";" + word[14]);
            activity.findViewById(R.id.button11).performClick();
        }
        assertTrue(Long.parseLong(TestData.line(WORDS, shown.get(3))[18]) > 0);
        // One right word out of eight is 12.5 %, stored rounded as 13.
        assertEquals("13", TestData.line("categoryDatabase.txt", 1)[2]);

        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals(LearningActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("Animals", again.getStringExtra("index"));
        // The mistakes extra lists the three wrong ids, with 0 in the unused fourth slot.
        assertArrayEquals(new int[] {shown.get(0), shown.get(1), shown.get(2), 0}, again.getIntArrayExtra("mistakes"));
        List<Integer> next = new ArrayList<>();
        learn(again, next);
        // The repeat round brings back all three missed words.
        assertTrue(next.containsAll(shown.subList(0, 3)));
    }

    @Test
    public void practisingRaisesPercentageTwo() throws Exception {
        data(90, 0, 0, 4);
        PracticingActivity activity = Robolectric.buildActivity(PracticingActivity.class, TestData.goal(R.id.button17)).setup().get();
        int id = Integer.parseInt(text(activity, R.id.textView11).substring(1));
        answer(activity, "h" + id, true, R.id.button1, R.id.button2, R.id.button13, R.id.button14);
        String[] word = TestData.line(WORDS, id);
        assertEquals("0;true;true", word[7] + ";" + word[11] + ";" + word[15]);
        // One right word out of four makes 25 %.
        assertEquals("25", TestData.line("categoryDatabase.txt", 1)[3]);
    }

    @Test
    public void practisingPlaysOnlyTheSoundOfTheWordAsked() throws Exception {
        String[] withSound = new String[4];
        for (int i = 0; i < 4; i++) {
            // Column 5 goes from null to a value, so each word has a sound to load.
            withSound[i] = TestData.word(i + 1, 1, "e" + (i + 1), "h" + (i + 1), 0).replace(";null;null;", ";null;sound;");
        }
        data(90, 0, 0, 4, withSound);
        PracticingActivity activity = Robolectric.buildActivity(PracticingActivity.class, TestData.goal(R.id.button17)).setup().get();
        // The activity's private SoundPool is read by reflection so the shadow can decide when
        // each load finishes.
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(activity, "mSoundPool"));
        // The path named to notifyPathLoaded must be the one the activity loads: files dir, word
        // id and the mp3 string.
        String first = activity.getFilesDir().getPath() + "/" + text(activity, R.id.textView11).substring(1) + activity.getString(R.string.mp3);
        pool.notifyPathLoaded(first, true);
        answer(activity, "h" + text(activity, R.id.textView11).substring(1), true, R.id.button1, R.id.button2, R.id.button13, R.id.button14);
        activity.findViewById(R.id.button15).performClick();

        // The next word is answered before its sound has loaded, and the load ends after the answer.
        String next = activity.getFilesDir().getPath() + "/" + text(activity, R.id.textView11).substring(1) + activity.getString(R.string.mp3);
        answer(activity, "h" + text(activity, R.id.textView11).substring(1), true, R.id.button1, R.id.button2, R.id.button13, R.id.button14);
        pool.notifyPathLoaded(next, true);
        // The first sound played exactly once, on its load, and the next word's late load played
        // nothing.
        assertEquals(1, pool.getPathPlaybacks(first).size());
        assertEquals(0, pool.getPathPlaybacks(next).size());
    }

    @Test
    public void listeningRaisesPercentageThree() throws Exception {
        // Words 1 to 3 are done, so word 4 is the one heard.
        String[] done = new String[3];
        for (int i = 0; i < 3; i++) {
            String[] word = TestData.word(i + 1, 1, "e" + (i + 1), "h" + (i + 1), 0).split(";");
            // Columns 12 and 16 mark words 1 to 3 as already heard right, which is where the 75 %
            // comes from: three of four.
            word[12] = "true";
            word[16] = "true";
            done[i] = String.join(";", word);
        }
        data(100, 100, 75, 4, done);
        ListeningActivity activity = Robolectric.buildActivity(ListeningActivity.class, TestData.goal(R.id.button19)).setup().get();
        answer(activity, "e4", true, R.id.button1, R.id.button2, R.id.button13, R.id.button14);
        String[] word = TestData.line(WORDS, 4);
        assertEquals("0;true;true", word[8] + ";" + word[12] + ";" + word[16]);
        // With word 4 right too, four of four make 100 %.
        assertEquals("100", TestData.line("categoryDatabase.txt", 1)[4]);
    }

    @Test
    public void listeningReplaysTheHeardWordBeforeAndAfterItsSoundLoads() throws Exception {
        data(100, 100, 0, 4);
        ListeningActivity activity = Robolectric.buildActivity(ListeningActivity.class, TestData.goal(R.id.button19)).setup().get();
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(activity, "mSoundPool"));
        String sounds = TestData.context().getFilesDir().getPath() + "/";

        // The replay button is tapped before the heard word's sound has loaded.
        activity.findViewById(R.id.buttonSound).performClick();
        int heard = 0;
        for (int id = 1; id <= 4; id++) {
            // The loop keeps the id whose path was played, so a replay before the load counts.
            heard = pool.wasPathPlayed(sounds + id + ".mp3") ? id : heard;
        }
        assertTrue(heard > 0);

        // The sound finishes loading after the right answer.
        answer(activity, "e" + heard, true, R.id.button1, R.id.button2, R.id.button13, R.id.button14);
        // Clearing the record leaves only a play caused by the late load for the next check.
        pool.clearPlayed();
        pool.notifyPathLoaded(sounds + heard + ".mp3", true);
        // Unlike practising, listening plays the heard word when its load ends after the answer.
        assertTrue(pool.wasPathPlayed(sounds + heard + ".mp3"));
    }
}
