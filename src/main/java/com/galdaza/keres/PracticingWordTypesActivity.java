/*
 * Runs a four-choice quiz over one category's words. Each round shows a word's english text and
 * four buttons of hidatsa text: the target word's and three taken from other words in the same
 * file. onCreate calls loadCorrectWords, which fills mapWithAllWords with every parsed word and
 * map with the words the chosen mode selects. onCreate then builds the first round and loads the
 * target's sound. Each answer changes the word's practisingMistakes, rewrites the file through
 * updateDatabase, locks the buttons and shows Next, whose goToNextWord builds the next round or
 * ends the session.
 */
package com.galdaza.keres;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * State lives in fields shared by onCreate, goToNextWord and the anonymous button listeners. The
 * listeners read wordIndex when clicked, not when created, so they always score against the word
 * that is current at click time. Both maps hold the same Word objects for an id, so a count
 * changed through one is seen through the other.
 */
public class PracticingWordTypesActivity extends AppCompatActivity {

    /**
     * Category name from the index extra. loadCorrectWords and updateDatabase both append
     * WordsDatabase.txt to it, so they read and write the same app-private file.
     */
    private String categoryName;
    private TextView english;
    private Button answerButton1;
    private Button answerButton2;
    private Button answerButton3;
    private Button answerButton4;
    private Button nextButton;

    /**
     * Ids of the current round's choices: three other word ids in shuffled order, then the
     * target's id at position 3. It is rebuilt for every word.
     */
    private List<Integer> fourIndexesToShow;
    /**
     * Every word parsed from the file, keyed by id, whatever the mode. It supplies the wrong
     * choices and is the only source updateDatabase writes, so a word missing here would be gone
     * from the file after the next answer.
     */
    private Map<Integer, Word> mapWithAllWords;
    /**
     * Words to ask in this session, keyed by id. LinkedHashMap keeps insertion order, which for
     * modes 2 and 3 is the time order set in loadCorrectWords.
     */
    private Map<Integer, Word> map;
    /**
     * Word id to the sample id that SoundPool.load returned for that word's file. play looks up
     * momentalN here. An entry is added per asked word and none is removed.
     */
    private Map<Integer, Integer> soundPoolMap;
    /**
     * Created in onCreate only after the empty check passes, so it can still be null when
     * onDestroy runs.
     */
    private SoundPool mSoundPool;

    /**
     * Ids of map in the order words are asked; wordIndex indexes into it.
     */
    private List<Integer> mapIndexes;
    /**
     * A permutation of 0 to 3, where button n shows the word at fourIndexesToShow position
     * random.get(n). Example: with [1, 3, 0, 2], the target at position 3 lands on the second
     * button.
     */
    private List<Integer> random;
    /**
     * Position of the current word in mapIndexes. It starts at 0 and only goToNextWord advances
     * it.
     */
    private int wordIndex = 0;
    /**
     * Selection mode from the wordType extra. 0 asks every word, 1 asks words with more than two
     * practising mistakes, and 2 and 3 ask words with a nonzero time, ordered up or down by time.
     * Any other value selects nothing.
     */
    private int wordType = 0;
    /**
     * Largest number of words asked in one session, from the number extra. A value of zero or less
     * never equals numberRound, which is at least 1 when compared, so then only running out of
     * words ends the session.
     */
    private int number = 0;
    /**
     * Words finished so far. It rises in step with wordIndex, so both hold the same count.
     */
    private int numberRound = 0;
    /**
     * loaded is true once the current word's sample has loaded. goToNextWord resets it when it
     * requests the next word's sample.
     */
    private boolean loaded = false;
    /**
     * Id of the word whose sample play() uses. The load-complete listener sets it to the current
     * word's id.
     */
    private int momentalN = 0;



    /**
     * Plays the sample mapped to momentalN at full left and right volume, priority 1, no loop and
     * normal rate. The listeners call it only when loaded is true, so a completed load has already
     * set momentalN.
     */
    private void play() {

        mSoundPool.play(soundPoolMap.get(momentalN), 1, 1, 1, 0, 1f);

    }

    /**
     * Builds the first round in a fixed order. It reads the file, orders the ids and leaves when
     * there is too little to ask. It then picks the choices, fills the views, starts the sound
     * load and attaches listeners that capture this round's layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practicing);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#18a79d")));
        // Shows the up arrow, which onOptionsItemSelected handles as android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);

        categoryName = getIntent().getStringExtra("index");
        // Integer.valueOf throws NumberFormatException when the extra is missing or is not a
        // decimal string. The caller must therefore pass wordType and number as strings.
        wordType = Integer.valueOf(getIntent().getStringExtra("wordType"));
        number = Integer.valueOf(getIntent().getStringExtra("number"));


        answerButton1 = findViewById(R.id.button1);
        answerButton2 = findViewById(R.id.button2);
        answerButton3 = findViewById(R.id.button13);
        answerButton4 = findViewById(R.id.button14);
        nextButton = findViewById(R.id.button15);
        // Clearing the transformation method shows each word as stored, without a text transform
        // such as all caps.
        answerButton1.setTransformationMethod(null);
        answerButton2.setTransformationMethod(null);
        answerButton3.setTransformationMethod(null);
        answerButton4.setTransformationMethod(null);
        answerButton1.setTextColor(Color.parseColor("#ffffff"));
        answerButton2.setTextColor(Color.parseColor("#ffffff"));
        answerButton3.setTextColor(Color.parseColor("#ffffff"));
        answerButton4.setTextColor(Color.parseColor("#ffffff"));

        // Next stays hidden until an answer is given; each answer listener shows it.
        nextButton.setVisibility(View.INVISIBLE);

        // Typeface.createFromAsset throws if arial.ttf is missing from the assets, so the activity
        // would fail here.
        Typeface myTypefaceArial = Typeface.createFromAsset(getAssets(), "arial.ttf");
        answerButton1.setTypeface(myTypefaceArial);
        answerButton2.setTypeface(myTypefaceArial);
        answerButton3.setTypeface(myTypefaceArial);
        answerButton4.setTypeface(myTypefaceArial);

        english = findViewById(R.id.textView11);
        TextView statistics = findViewById(R.id.textView17);
        // This screen does not show the statistics line from the shared layout.
        statistics.setVisibility(View.GONE);




        // ArrayMap iterates its keys by hash code, and an Integer's hash code is its value. The
        // key lists built from it therefore start in ascending id order until shuffled, and
        // updateDatabase writes in that order.
        mapWithAllWords = new ArrayMap<>();
        random = new ArrayList<>();
        map = new LinkedHashMap<>();
        fourIndexesToShow = new ArrayList<>();

        // Must run before mapIndexes is built. With a missing file, it only prints the exception
        // and leaves both maps empty, which the check below turns into a return to the categories.
        loadCorrectWords();

        // The shuffle sets the quiz order for modes 0 and 1. Modes 2 and 3 keep the time order in
        // which loadCorrectWords filled map.
        mapIndexes = new ArrayList<>(map.keySet());
        if (wordType < 2) {
            Collections.shuffle(mapIndexes);
        }

        // Nothing to ask, or too few words for the four answer buttons: back to the categories.
        if (mapIndexes.isEmpty() || mapWithAllWords.size() < 4) {
            Toast.makeText(this, getString(R.string.thisisempty), Toast.LENGTH_LONG).show();
            startActivity(new Intent(this, CategoriesActivity.class));
            finish();
            return;
        }

        // Starts from every id, shuffled, so the wrong choices differ from round to round. Example
        // with ids 1 to 6 and target 4: the shuffle gives [5, 2, 4, 1, 6, 3], removing 4 leaves
        // [5, 2, 1, 6, 3], trimming from the front leaves [1, 6, 3], and appending gives [1, 6, 3,
        // 4].
        fourIndexesToShow.addAll(mapWithAllWords.keySet());
        Collections.shuffle(fourIndexesToShow);
        // The argument is an Integer, so List.remove(Object) drops the target's id by value; an
        // int would drop by position instead. This keeps the target from also appearing as a wrong
        // choice.
        fourIndexesToShow.remove(mapIndexes.get(wordIndex));
        // remove(0) takes an int, so it drops by position. Trimming stops at exactly three other
        // ids, and with exactly four words no trimming happens.
        while (fourIndexesToShow.size() > 3) {
            fourIndexesToShow.remove(0);
        }
        // The target always sits at position 3, so only the shuffle of random decides which button
        // shows it.
        fourIndexesToShow.add(mapIndexes.get(wordIndex));


        // Fills random with 0, 1, 2 and 3 before the shuffle turns it into the button-to-position
        // mapping.
        for (int k = 0; k < 4; k++) {
            random.add(k);
        }
        Collections.shuffle(random);

        // The prompt comes from map while the choices come from mapWithAllWords. Both hold the
        // same Word object for an id.
        english.setText(map.get(mapIndexes.get(wordIndex)).english);

        // This needs at least four words in mapWithAllWords, which the check above ensures.
        answerButton1.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(0))).hidatsa);
        answerButton2.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(1))).hidatsa);
        answerButton3.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(2))).hidatsa);
        answerButton4.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(3))).hidatsa);

        // Up to 10 streams can play at once on the music stream. The last argument is the
        // sample-rate converter quality.
        mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundPoolMap = new HashMap<>();
        // Loads the current word's file from internal storage, named by its id plus the mp3 string
        // resource, and records the returned sample id under the word id. Loading is asynchronous,
        // so nothing may play until the listener below runs.
        soundPoolMap.put(mapWithAllWords.get(mapIndexes.get(wordIndex)).id, mSoundPool.load(getFilesDir().getPath() + "/" + mapWithAllWords.get(mapIndexes.get(wordIndex)).id + getString(R.string.mp3), 1));
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // The listener ignores sampleId and status. It takes the word from wordIndex at
                // callback time, so loaded becomes true for whichever word is current when any
                // load finishes.
                loaded = true;
                momentalN = mapWithAllWords.get(mapIndexes.get(wordIndex)).id;

            }
        });
        // Snapshots of this round's layout for the listeners below. goToNextWord clears and
        // refills the fields themselves.
        final List<Integer> finalIndexes = new ArrayList<>(fourIndexesToShow);
        final List<Integer> randomFinal = new ArrayList<>(random);

        answerButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The answer is correct only when the clicked button's word id equals the target's
                // id. Button n reads position randomFinal.get(n).
                if (map.get(mapIndexes.get(wordIndex)).getId() == mapWithAllWords.get(finalIndexes.get(randomFinal.get(0))).id) {
                    // A correct answer resets the word's practising mistakes to zero, which drops
                    // it from mode 1 until it again has more than two.
                    answerButton1.setBackgroundResource(R.drawable.rounded_button_green);
                    mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingMistakes = 0;

                    // The sound plays only when soundAddress is not the literal text null and the
                    // load has completed. Otherwise a correct answer is silent.
                    if (!mapWithAllWords.get(mapIndexes.get(wordIndex)).soundAddress.equals("null")) {
                        if (loaded) {
                            play();
                        }
                    }

                } else {

                    // MediaPlayer.create returns null when it cannot open the resource. The
                    // exception start then throws is caught here, so a failed error sound never
                    // stops the answer from being scored.
                    try {
                        MediaPlayer mp = MediaPlayer.create(PracticingWordTypesActivity.this, R.raw.error);
                        mp.start();
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // Each error-sound player releases itself when playback ends, so
                                // repeated wrong answers do not keep players open.
                                mp.release();
                            }

                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // Marks the clicked button red. It then marks green the first of the other
                    // buttons, in this order, whose text has the same hash code as the target's
                    // hidatsa text. With two identical texts, only one turns green.
                    answerButton1.setBackgroundResource(R.drawable.rounded_button_red);
                    if (answerButton2.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
                        answerButton2.setBackgroundResource(R.drawable.rounded_button_green);
                    } else if (answerButton3.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
                        answerButton3.setBackgroundResource(R.drawable.rounded_button_green);
                    } else if (answerButton4.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
                        answerButton4.setBackgroundResource(R.drawable.rounded_button_green);

                    }
                    // Each wrong answer adds one. From zero, three wrong answers in a row bring
                    // the count to 3, which makes the word eligible for mode 1.
                    mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingMistakes++;
                }
                // Writes every word back right away, so the new count persists even if the session
                // is left before its end.
                updateDatabase();
                // Locking all four buttons stops a second click from changing the same word's
                // count again before Next.
                answerButton1.setEnabled(false);
                answerButton2.setEnabled(false);
                answerButton3.setEnabled(false);
                answerButton4.setEnabled(false);
                nextButton.setEnabled(true);
                nextButton.setVisibility(View.VISIBLE);
            }
        });

        answerButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same scoring as the first button, reading position randomFinal.get(1) and
                // searching the other three buttons for the green mark.
                if (map.get(mapIndexes.get(wordIndex)).getId() == mapWithAllWords.get(finalIndexes.get(randomFinal.get(1))).id) {
                    answerButton2.setBackgroundResource(R.drawable.rounded_button_green);
                    mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingMistakes = 0;

                    if (!mapWithAllWords.get(mapIndexes.get(wordIndex)).soundAddress.equals("null")) {
                        if (loaded) {
                            play();
                        }
                    }
                } else {

                    try {
                        MediaPlayer mp = MediaPlayer.create(PracticingWordTypesActivity.this, R.raw.error);
                        mp.start();
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                            }

                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    answerButton2.setBackgroundResource(R.drawable.rounded_button_red);
                    if (answerButton1.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
                        answerButton1.setBackgroundResource(R.drawable.rounded_button_green);
                    } else if (answerButton3.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
                        answerButton3.setBackgroundResource(R.drawable.rounded_button_green);
                    } else if (answerButton4.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
                        answerButton4.setBackgroundResource(R.drawable.rounded_button_green);
                    }
                    mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingMistakes++;
                }
                updateDatabase();
                answerButton1.setEnabled(false);
                answerButton2.setEnabled(false);
                answerButton3.setEnabled(false);
                answerButton4.setEnabled(false);
                nextButton.setEnabled(true);
                nextButton.setVisibility(View.VISIBLE);
            }
        });
        answerButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same scoring, reading position randomFinal.get(2). The green search tries button
                // 2, then 1, then 4.
                if (map.get(mapIndexes.get(wordIndex)).getId() == mapWithAllWords.get(finalIndexes.get(randomFinal.get(2))).id) {

                    answerButton3.setBackgroundResource(R.drawable.rounded_button_green);
                    mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingMistakes = 0;
                    if (!mapWithAllWords.get(mapIndexes.get(wordIndex)).soundAddress.equals("null")) {

                        if (loaded) {
                            play();
                        }
                    }

                } else {

                    try {
                        MediaPlayer mp = MediaPlayer.create(PracticingWordTypesActivity.this, R.raw.error);
                        mp.start();
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                            }

                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    answerButton3.setBackgroundResource(R.drawable.rounded_button_red);
                    if (answerButton2.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
                        answerButton2.setBackgroundResource(R.drawable.rounded_button_green);
                    } else if (answerButton1.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
                        answerButton1.setBackgroundResource(R.drawable.rounded_button_green);
                    } else if (answerButton4.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
                        answerButton4.setBackgroundResource(R.drawable.rounded_button_green);
                    }
                    mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingMistakes++;
                }
                updateDatabase();
                answerButton1.setEnabled(false);
                answerButton2.setEnabled(false);
                answerButton3.setEnabled(false);
                answerButton4.setEnabled(false);
                nextButton.setEnabled(true);
                nextButton.setVisibility(View.VISIBLE);
            }
        });
        answerButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same scoring, reading position randomFinal.get(3). The green search tries button
                // 2, then 3, then 1.
                if (map.get(mapIndexes.get(wordIndex)).getId() == mapWithAllWords.get(finalIndexes.get(randomFinal.get(3))).id) {
                    answerButton4.setBackgroundResource(R.drawable.rounded_button_green);
                    mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingMistakes = 0;
                    if (!mapWithAllWords.get(mapIndexes.get(wordIndex)).soundAddress.equals("null")) {
                        if (loaded) {
                            play();
                        }
                    }

                } else {

                    try {
                        MediaPlayer mp = MediaPlayer.create(PracticingWordTypesActivity.this, R.raw.error);
                        mp.start();
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                            }

                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    answerButton4.setBackgroundResource(R.drawable.rounded_button_red);
                    if (answerButton2.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
                        answerButton2.setBackgroundResource(R.drawable.rounded_button_green);
                    } else if (answerButton3.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
                        answerButton3.setBackgroundResource(R.drawable.rounded_button_green);
                    } else if (answerButton1.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
                        answerButton1.setBackgroundResource(R.drawable.rounded_button_green);
                    }
                    mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingMistakes++;
                }
                updateDatabase();
                answerButton1.setEnabled(false);
                answerButton2.setEnabled(false);
                answerButton3.setEnabled(false);
                answerButton4.setEnabled(false);
                nextButton.setEnabled(true);
                nextButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Advances to the next word, or ends the session once number answers have been shown or every
     * selected word has been asked.
     */
    public void goToNextWord(View view) {
        // Both counters rise together, so at the check each equals the number of words answered so
        // far.
        wordIndex++;
        numberRound++;
        // numberRound counts completed words. With number 5, the session ends on the fifth press
        // of Next, returning to CategoriesActivity, or earlier when no selected word is left.
        if (number == numberRound || wordIndex == mapIndexes.size()) {
            Toast.makeText(this, getString(R.string.reviewingFinished), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(PracticingWordTypesActivity.this, CategoriesActivity.class);
            startActivity(intent);
            // Finishing removes this screen, so Back from the categories does not return to a
            // finished quiz.
            finish();
        } else {
            // The next word's sound is loaded before its options are shown. Its completion
            // callback updates momentalN and loaded; until then nothing plays.
            loaded = false;
            // Earlier samples stay loaded in the pool and in soundPoolMap.
            soundPoolMap.put(mapWithAllWords.get(mapIndexes.get(wordIndex)).id, mSoundPool.load(getFilesDir().getPath() + "/" + mapWithAllWords.get(mapIndexes.get(wordIndex)).id + getString(R.string.mp3), 1));
            nextButton.setVisibility(View.INVISIBLE);
            answerButton1.setEnabled(true);
            answerButton2.setEnabled(true);
            answerButton3.setEnabled(true);
            answerButton4.setEnabled(true);
            nextButton.setEnabled(false);
            // Restores the neutral background, so the last round's red and green marks are gone.
            answerButton1.setBackgroundResource(R.drawable.rounded_button);
            answerButton2.setBackgroundResource(R.drawable.rounded_button);
            answerButton3.setBackgroundResource(R.drawable.rounded_button);
            answerButton4.setBackgroundResource(R.drawable.rounded_button);
            // Both lists are emptied before refilling. Without this, new ids would be appended
            // after last round's four, and positions 0 to 3 would still point at the old choices.
            fourIndexesToShow.clear();
            random.clear();
            fourIndexesToShow.addAll(mapWithAllWords.keySet());
            Collections.shuffle(fourIndexesToShow);
            // Same by-value removal of the target as in onCreate, followed by the same trim to
            // three ids.
            fourIndexesToShow.remove(mapIndexes.get(wordIndex));
            while (fourIndexesToShow.size() > 3) {
                fourIndexesToShow.remove(0);
            }

            fourIndexesToShow.add(mapIndexes.get(wordIndex));

            for (int k = 0; k < 4; k++) {
                random.add(k);
            }
            Collections.shuffle(random);

            // Shows the new prompt only after the choices are built, so prompt and buttons always
            // refer to the same wordIndex.
            english.setText(map.get(mapIndexes.get(wordIndex)).english);

            answerButton1.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(0))).hidatsa);
            answerButton2.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(1))).hidatsa);
            answerButton3.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(2))).hidatsa);
            answerButton4.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(3))).hidatsa);

            // New snapshots for this round's listeners.
            final List<Integer> finalIndexes = new ArrayList<>(fourIndexesToShow);
            final List<Integer> randomFinal = new ArrayList<>(random);

            // Each setOnClickListener replaces the button's previous listener, so only the
            // listeners capturing this round's snapshots stay attached.
            answerButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (map.get(mapIndexes.get(wordIndex)).getId() == mapWithAllWords.get(finalIndexes.get(randomFinal.get(0))).id) {
                        answerButton1.setBackgroundResource(R.drawable.rounded_button_green);
                        mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingMistakes = 0;

                        if (!mapWithAllWords.get(mapIndexes.get(wordIndex)).soundAddress.equals("null")) {
                            if (loaded) {
                                play();
                            }
                        }

                    } else {

                        try {
                            MediaPlayer mp = MediaPlayer.create(PracticingWordTypesActivity.this, R.raw.error);
                            mp.start();
                            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                }

                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        answerButton1.setBackgroundResource(R.drawable.rounded_button_red);
                        if (answerButton2.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
                            answerButton2.setBackgroundResource(R.drawable.rounded_button_green);
                        } else if (answerButton3.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
                            answerButton3.setBackgroundResource(R.drawable.rounded_button_green);
                        } else if (answerButton4.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
                            answerButton4.setBackgroundResource(R.drawable.rounded_button_green);

                        }
                        // As in onCreate, the count rises before updateDatabase, so the written
                        // file already holds the new value.
                        mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingMistakes++;
                    }
                    updateDatabase();
                    answerButton1.setEnabled(false);
                    answerButton2.setEnabled(false);
                    answerButton3.setEnabled(false);
                    answerButton4.setEnabled(false);
                    nextButton.setEnabled(true);

                    nextButton.setVisibility(View.VISIBLE);
                }
            });

            answerButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (map.get(mapIndexes.get(wordIndex)).getId() == mapWithAllWords.get(finalIndexes.get(randomFinal.get(1))).id) {
                        answerButton2.setBackgroundResource(R.drawable.rounded_button_green);
                        mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingMistakes = 0;

                        if (!mapWithAllWords.get(mapIndexes.get(wordIndex)).soundAddress.equals("null")) {
                            if (loaded) {
                                play();
                            }
                        }

                    } else {

                        try {
                            MediaPlayer mp = MediaPlayer.create(PracticingWordTypesActivity.this, R.raw.error);
                            mp.start();
                            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                }

                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        answerButton2.setBackgroundResource(R.drawable.rounded_button_red);
                        if (answerButton1.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
                            answerButton1.setBackgroundResource(R.drawable.rounded_button_green);
                        } else if (answerButton3.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
                            answerButton3.setBackgroundResource(R.drawable.rounded_button_green);
                        } else if (answerButton4.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
                            answerButton4.setBackgroundResource(R.drawable.rounded_button_green);
                        }
                        mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingMistakes++;
                    }
                    updateDatabase();
                    answerButton1.setEnabled(false);
                    answerButton2.setEnabled(false);
                    answerButton3.setEnabled(false);
                    answerButton4.setEnabled(false);
                    nextButton.setEnabled(true);

                    nextButton.setVisibility(View.VISIBLE);
                }
            });
            answerButton3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (map.get(mapIndexes.get(wordIndex)).getId() == mapWithAllWords.get(finalIndexes.get(randomFinal.get(2))).id) {

                        answerButton3.setBackgroundResource(R.drawable.rounded_button_green);
                        mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingMistakes = 0;
                        if (!mapWithAllWords.get(mapIndexes.get(wordIndex)).soundAddress.equals("null")) {

                            if (loaded) {
                                play();
                            }
                        }

                    } else {

                        try {
                            MediaPlayer mp = MediaPlayer.create(PracticingWordTypesActivity.this, R.raw.error);
                            mp.start();
                            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                }

                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        answerButton3.setBackgroundResource(R.drawable.rounded_button_red);
                        if (answerButton2.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
                            answerButton2.setBackgroundResource(R.drawable.rounded_button_green);
                        } else if (answerButton1.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
                            answerButton1.setBackgroundResource(R.drawable.rounded_button_green);
                        } else if (answerButton4.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
                            answerButton4.setBackgroundResource(R.drawable.rounded_button_green);
                        }
                        mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingMistakes++;
                    }
                    updateDatabase();
                    answerButton1.setEnabled(false);
                    answerButton2.setEnabled(false);
                    answerButton3.setEnabled(false);
                    answerButton4.setEnabled(false);
                    nextButton.setEnabled(true);

                    nextButton.setVisibility(View.VISIBLE);
                }
            });
            answerButton4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (map.get(mapIndexes.get(wordIndex)).getId() == mapWithAllWords.get(finalIndexes.get(randomFinal.get(3))).id) {
                        answerButton4.setBackgroundResource(R.drawable.rounded_button_green);
                        mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingMistakes = 0;
                        if (!mapWithAllWords.get(mapIndexes.get(wordIndex)).soundAddress.equals("null")) {
                            if (loaded) {
                                play();
                            }
                        }

                    } else {

                        try {
                            MediaPlayer mp = MediaPlayer.create(PracticingWordTypesActivity.this, R.raw.error);
                            mp.start();
                            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                }

                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        answerButton4.setBackgroundResource(R.drawable.rounded_button_red);
                        if (answerButton2.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
                            answerButton2.setBackgroundResource(R.drawable.rounded_button_green);
                        } else if (answerButton3.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
                            answerButton3.setBackgroundResource(R.drawable.rounded_button_green);
                        } else if (answerButton1.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
                            answerButton1.setBackgroundResource(R.drawable.rounded_button_green);
                        }
                        mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingMistakes++;
                    }
                    updateDatabase();
                    answerButton1.setEnabled(false);
                    answerButton2.setEnabled(false);
                    answerButton3.setEnabled(false);
                    answerButton4.setEnabled(false);
                    nextButton.setEnabled(true);

                    nextButton.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Reads the category file line by line. It fills mapWithAllWords with every parsed word and
     * map with the words the current wordType selects. It runs once from onCreate, before any
     * answer can change a count.
     */
    private void loadCorrectWords() {

        // TreeMap keeps keys in ascending time. Two words with the same time share one key, so
        // only the last one read is kept for modes 2 and 3.
        Map<Long, Word> timeMap = new TreeMap<>();

        try {
            // openFileInput reads from app-private storage, where updateDatabase writes the same
            // name.
            FileInputStream fis = openFileInput(categoryName + "WordsDatabase.txt");
            BufferedReader in = new BufferedReader(new InputStreamReader(fis));
            String line;

            while ((line = in.readLine()) != null) {
                // Each line needs at least 20 semicolon-separated fields, indexes 0 to 19. split
                // drops trailing empty fields. A short line throws ArrayIndexOutOfBoundsException
                // and a bad number throws NumberFormatException, and neither is caught below.
                String[] parts = line.split(";");
                Word word = new Word();
                word.id = Integer.valueOf(parts[0]);
                word.categoryId = Integer.valueOf(parts[1]);
                word.english = parts[2];
                word.hidatsa = parts[3];
                word.imageAddress = parts[4];
                word.soundAddress = parts[5];
                word.learningMistakes = Integer.valueOf(parts[6]);
                word.practisingMistakes = Integer.valueOf(parts[7]);
                word.listeningMistakes = Integer.valueOf(parts[8]);
                word.spellingMistakes = Integer.valueOf(parts[9]);
                // Boolean.valueOf gives true only for the text true in any letter case; any other
                // text reads as false.
                word.learningReUse = Boolean.valueOf(parts[10]);
                word.practisingReUse = Boolean.valueOf(parts[11]);
                word.listeningReUse = Boolean.valueOf(parts[12]);
                word.spellingReUse = Boolean.valueOf(parts[13]);
                word.learningCorrect = Boolean.valueOf(parts[14]);
                word.practisingCorrect = Boolean.valueOf(parts[15]);
                word.listeningCorrect = Boolean.valueOf(parts[16]);
                word.spellingCorrect = Boolean.valueOf(parts[17]);
                word.time = Long.valueOf(parts[18]);
                word.created = Long.valueOf(parts[19]);

                // Every case puts the word into mapWithAllWords; only the rule for map differs. A
                // wordType outside 0 to 3 matches no case, so both maps stay empty.
                switch (wordType) {
                    case 0: {
                        this.map.put(word.id, word);
                        // A later line with the same id replaces the earlier one in both maps, so
                        // the next rewrite keeps only the last.
                        mapWithAllWords.put(word.id, word);
                        break;
                    }
                    case 1: {
                        // The test is more than two, so a count of 3 is the lowest that qualifies.
                        if (word.practisingMistakes > 2) {
                            this.map.put(word.id, word);
                        }
                        mapWithAllWords.put(word.id, word);
                        break;
                    }
                    case 2: {
                        // Words whose time is 0 are left out of modes 2 and 3.
                        if (word.time != 0) {
                            timeMap.put(word.time, word);
                        }
                        mapWithAllWords.put(word.id, word);
                        break;
                    }
                    case 3: {
                        if (word.time != 0) {
                            timeMap.put(word.time, word);
                        }
                        mapWithAllWords.put(word.id, word);
                        break;
                    }
                }

            }
            fis.close();
            in.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Only modes 2 and 3 fill timeMap, so this block leaves modes 0 and 1 as the switch built
        // them.
        if (timeMap.size() > 0) {
            // Mode 2 inserts in ascending time, so times 300, 100 and 200 give the order 100, 200,
            // 300. Mode 3 reverses the key list first and gives 300, 200, 100.
            if (wordType == 2) {
                List<Long> times = new ArrayList<>(timeMap.keySet());

                for (int i = 0; i < timeMap.size(); i++) {
                    // map was empty before this loop, so LinkedHashMap's insertion order becomes
                    // the quiz order, which onCreate leaves unshuffled for these modes.
                    map.put(timeMap.get(times.get(i)).id, timeMap.get(times.get(i)));
                }
            } else {
                List<Long> times = new ArrayList<>(timeMap.keySet());
                Collections.reverse(times);
                for (int i = 0; i < timeMap.size(); i++) {
                    map.put(timeMap.get(times.get(i)).id, timeMap.get(times.get(i)));
                }
            }
        }
    }

    /**
     * Rewrites the whole category file from mapWithAllWords after each answer, one Word.toString
     * line per word. MODE_PRIVATE replaces the old contents, so the file afterwards holds only
     * what mapWithAllWords holds.
     */
    private void updateDatabase() {

        List<Integer> keys = new ArrayList<>(mapWithAllWords.keySet());
        try {
            FileOutputStream fos = openFileOutput(categoryName + "WordsDatabase.txt", Context.MODE_PRIVATE);

            // keys and mapWithAllWords.size() agree because the key list is copied just before the
            // loop and nothing modifies the map in between.
            for (int i = 0; i < mapWithAllWords.size(); i++) {
                // Lines come out in the map's key order rather than the order they were read.
                // Modes 0 and 1 shuffle anyway, and modes 2 and 3 sort by time, so the order of
                // lines does not change the quiz.
                fos.write(mapWithAllWords.get(keys.get(i)).toString().getBytes());
                fos.write("\n".getBytes());
            }
            // The stream is closed only when every write succeeded; after an exception the catch
            // blocks below run instead.
            fos.close();

        } catch (FileNotFoundException e) {
            // Failures are only printed, and the in-memory count stays changed even when the file
            // was not written.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * The up arrow opens CategoriesActivity and finishes this screen. Counts need no saving here
     * because each answer already wrote them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(PracticingWordTypesActivity.this, CategoriesActivity.class);
                startActivity(intent);
                finish();
                return true;
        }
        // Any other item goes to the superclass handling.
        return (super.onOptionsItemSelected(item));

    }

    /**
     * The null check covers onCreate returning early for an empty or too small selection, which
     * happens before the pool is created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSoundPool != null) mSoundPool.release();
    }
}
