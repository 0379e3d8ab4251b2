/*
 * Runs a listening review: it plays a word's sound and asks the user to pick its English text from
 * four buttons, then saves the result. onCreate reads the unlocked free categories, then every
 * word file they name, and builds a pool of all words plus a subset chosen as questions by
 * wordType. It shuffles the question order, picks three other words as wrong choices, and wires
 * each button to a check that colours the buttons, updates the word's listeningMistakes and
 * rewrites the word files at once. goToNextWord advances currentIndex, loads the next sound and
 * rebuilds the choices and listeners until number rounds are done.
 */
package com.galdaza.keres;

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
import android.widget.RelativeLayout;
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

public class ListeningReviewingActivity extends AppCompatActivity {

    private Button choiceButton1;
    private Button choiceButton2;
    private Button choiceButton3;
    private Button choiceButton4;
    /**
     * Stays invisible and disabled while a question is open; an answer click enables and shows it,
     * and goToNextWord hides and disables it again.
     */
    private Button nextButton;

    /**
     * Position in mapIndexes of the word being asked; every lookup of the current word, its sound
     * and its mistake count goes through mapIndexes.get(currentIndex).
     */
    private int currentIndex = 0;
    private List<Category> categories;
    /**
     * Words that may be asked, keyed by word id and filled by loadCorrectWords according to
     * wordType; words whose time is 0 never enter it.
     */
    private Map<Integer, Word> map;
    /**
     * Every word read from every loaded category, keyed by word id; it supplies the wrong choices,
     * holds the Word objects whose mistake counts change, and is what updateDatabase writes out.
     */
    private Map<Integer, Word> mapWithAllWords;
    /**
     * random is a permutation of 0..3 mapping button k to slot random.get(k) of fourIndexesToShow;
     * fourIndexesToShow holds the four word ids of the current round with the correct id last;
     * mapIndexes is the shuffled question order.
     */
    private List<Integer> random, fourIndexesToShow, mapIndexes;
    private SoundPool mSoundPool;
    /**
     * Word id to the sample id returned by SoundPool.load, which play() needs to start that word's
     * sound.
     */
    private Map<Integer, Integer> soundPoolMap;
    /**
     * Set by each load-complete callback and cleared when goToNextWord loads the next sound, so
     * correct answers trigger a replay only once the current word's sample has loaded.
     */
    private boolean loaded = false;
    /**
     * wordType chooses which words become questions in loadCorrectWords, number is how many rounds
     * to ask, and numberRound counts the rounds answered so far.
     */
    private int wordType = 0, number = 0, numberRound = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listening);

        ActionBar ab = getSupportActionBar();
        ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#18a79d")));
        ab.setDisplayHomeAsUpEnabled(true);

        // Both extras arrive as strings and are parsed to ints; a missing or non-numeric value
        // makes Integer.valueOf throw here.
        wordType = Integer.valueOf(getIntent().getStringExtra("wordType"));
        number = Integer.valueOf(getIntent().getStringExtra("number"));

        RelativeLayout statisticsLayout = (RelativeLayout) findViewById(R.id.relativeLayout2);
        statisticsLayout.setVisibility(View.GONE);

        // initializing and setting the buttons
        choiceButton1 = (Button) findViewById(R.id.button1);
        choiceButton2 = (Button) findViewById(R.id.button2);
        choiceButton3 = (Button) findViewById(R.id.button13);
        choiceButton4 = (Button) findViewById(R.id.button14);
        nextButton = (Button) findViewById(R.id.button15);

        // Removing the transformation method shows the word text exactly as stored instead of the
        // button's default all-caps styling.
        choiceButton1.setTransformationMethod(null);
        choiceButton2.setTransformationMethod(null);
        choiceButton3.setTransformationMethod(null);
        choiceButton4.setTransformationMethod(null);

        choiceButton1.setTextColor(Color.parseColor("#ffffff"));
        choiceButton2.setTextColor(Color.parseColor("#ffffff"));
        choiceButton3.setTextColor(Color.parseColor("#ffffff"));
        choiceButton4.setTextColor(Color.parseColor("#ffffff"));

        // Invisible rather than gone, so the layout keeps its space and nothing shifts when it
        // appears after an answer.
        nextButton.setVisibility(View.INVISIBLE);

        Typeface font = Typeface.createFromAsset(getAssets(), "arial.ttf");
        choiceButton1.setTypeface(font);
        choiceButton2.setTypeface(font);
        choiceButton3.setTypeface(font);
        choiceButton4.setTypeface(font);

        mapWithAllWords = new ArrayMap<>();
        random = new ArrayList<>();
        categories = new ArrayList<>();
        map = new LinkedHashMap<>();
        fourIndexesToShow = new ArrayList<>();
        mapIndexes = new ArrayList<>();

        // Order matters: loadCorrectWords iterates categories, so the category list must be filled
        // first or no word file is read.
        loadCategories();
        loadCorrectWords();

        // The question order is a random permutation of the eligible ids; for wordType 2 and 3
        // it is the time order built up in map.
        mapIndexes = new ArrayList<>(map.keySet());
        if (wordType < 2)
            Collections.shuffle(mapIndexes);
        // Nothing to ask, or fewer than four words for the four choice buttons.
        if (mapIndexes.isEmpty() || mapWithAllWords.size() < 4) {
            Toast.makeText(this, getString(R.string.thisisempty), Toast.LENGTH_LONG).show();
            startActivity(new Intent(this, CategoriesActivity.class));
            finish();
            return;
        }
        // Distractors come from all words, not just questions: shuffle every id, drop the current
        // id by value (remove(Object), since get returns Integer), keep the last three, then
        // append the answer. Example: ids {5,8,12,20,31}, current 12, shuffled [20,12,5,31,8]
        // gives [20,5,31,8], then [5,31,8], then [5,31,8,12].
        fourIndexesToShow.addAll(mapWithAllWords.keySet());
        Collections.shuffle(fourIndexesToShow);
        fourIndexesToShow.remove(mapIndexes.get(currentIndex));

        // remove(0) here takes an int and removes by position, trimming from the front until
        // exactly three distractors remain.
        while (fourIndexesToShow.size() > 3) {
            fourIndexesToShow.remove(0);
        }

        // The correct id is always at slot 3 before the button permutation is applied.
        fourIndexesToShow.add(mapIndexes.get(currentIndex));

        // Shuffling 0..3 decides which slot each button shows; with random [2,0,3,1] and slots
        // [5,31,8,12], buttons 1 to 4 show the texts of words 8, 5, 12 and 31, so the answer lands
        // on button 3.
        random = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            random.add(i);
        }
        Collections.shuffle(random);

        // Button k's label is the English text of the word in slot random.get(k); the click
        // listeners use the same mapping to decide which button holds the answer.
        choiceButton1.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(0))).english);
        choiceButton2.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(1))).english);
        choiceButton3.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(2))).english);
        choiceButton4.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(3))).english);

        // Up to 10 simultaneous streams on the music stream; the last argument is the sample-rate
        // quality, passed as 0.
        mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundPoolMap = new HashMap<>();
        // Loads the current word's sound from the app's files directory, named by its word id plus
        // the R.string.mp3 text, and records the returned sample id under that word id for play().
        soundPoolMap.put(mapWithAllWords.get(mapIndexes.get(currentIndex)).id, mSoundPool.load(getFilesDir().getPath() + "/"
                + mapWithAllWords.get(mapIndexes.get(currentIndex)).id + getString(R.string.mp3), 1));
        // Fires for every sample loaded into this pool, including those loaded later in
        // goToNextWord; because play() reads currentIndex, each new word's sound plays
        // automatically as soon as it is ready.
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                loaded = true;
                play();
            }
        });

        // Frozen copies of the slot list and permutation so each listener judges against the
        // layout of the round it was registered for; goToNextWord registers new listeners with new
        // copies for every round.
        final List<Integer> finalIndexes = new ArrayList<>(fourIndexesToShow);
        final List<Integer> randomFinal = new ArrayList<>(random);

        choiceButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Correct when the asked word's id equals the id of the word shown on this button,
                // found through the same slot and permutation lookup used to set the label.
                if (mapWithAllWords.get(mapIndexes.get(currentIndex)).getId() == mapWithAllWords.get(finalIndexes.get(randomFinal.get(0))).id) {

                    choiceButton1.setBackgroundResource(R.drawable.rounded_button_green);
                    // A right answer resets the listening mistake count to zero rather than
                    // decrementing it.
                    mapWithAllWords.get(mapIndexes.get(currentIndex)).listeningMistakes = 0;
                    // Replays the word as confirmation, unless its soundAddress is the literal
                    // text "null" or no sample has finished loading yet.
                    if (!mapWithAllWords.get(mapIndexes.get(currentIndex)).soundAddress.equals("null") && loaded)
                        play();

                } else {

                    try {
                        // Plays the error sound on its own MediaPlayer, which releases itself when
                        // playback finishes; if create fails and returns null, the resulting
                        // exception is caught and only printed.
                        MediaPlayer mp = MediaPlayer.create(ListeningReviewingActivity.this, R.raw.error);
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

                    choiceButton1.setBackgroundResource(R.drawable.rounded_button_red);
                    // Marks the correct button green by comparing each other button's label hash
                    // with the hash of the asked word's English text; equal strings always give
                    // equal hashes, and the first match in order 2, 3, 4 wins.
                    if (choiceButton2.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode())
                        choiceButton2.setBackgroundResource(R.drawable.rounded_button_green);
                    else if (choiceButton3.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode())
                        choiceButton3.setBackgroundResource(R.drawable.rounded_button_green);
                    else if (choiceButton4.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode())
                        choiceButton4.setBackgroundResource(R.drawable.rounded_button_green);

                    // Each wrong answer adds one to the stored count; it is written out by the
                    // updateDatabase call below.
                    mapWithAllWords.get(mapIndexes.get(currentIndex)).listeningMistakes++;
                }

                // Runs after every answer, right or wrong, so the changed mistake count is saved
                // before the user moves on.
                updateDatabase();

                // Locks all four choices so only one answer per round counts; the user can go on
                // only through the next button.
                choiceButton1.setEnabled(false);
                choiceButton2.setEnabled(false);
                choiceButton3.setEnabled(false);
                choiceButton4.setEnabled(false);
                nextButton.setEnabled(true);

                nextButton.setVisibility(View.VISIBLE);

            }
        });

        // Same check as button 1 but for slot randomFinal.get(1); on a wrong answer the correct
        // button is searched among buttons 1, 3 and 4.
        choiceButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mapWithAllWords.get(mapIndexes.get(currentIndex)).getId() == mapWithAllWords.get(finalIndexes.get(randomFinal.get(1))).id) {
                    choiceButton2.setBackgroundResource(R.drawable.rounded_button_green);
                    mapWithAllWords.get(mapIndexes.get(currentIndex)).listeningMistakes = 0;
                    if (!mapWithAllWords.get(mapIndexes.get(currentIndex)).soundAddress.equals("null") && loaded)
                        play();
                } else {

                    try {
                        MediaPlayer mp = MediaPlayer.create(ListeningReviewingActivity.this, R.raw.error);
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

                    choiceButton2.setBackgroundResource(R.drawable.rounded_button_red);
                    if (choiceButton1.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode())
                        choiceButton1.setBackgroundResource(R.drawable.rounded_button_green);
                    else if (choiceButton3.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode())
                        choiceButton3.setBackgroundResource(R.drawable.rounded_button_green);
                    else if (choiceButton4.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode())
                        choiceButton4.setBackgroundResource(R.drawable.rounded_button_green);

                    mapWithAllWords.get(mapIndexes.get(currentIndex)).listeningMistakes++;
                }

                updateDatabase();

                choiceButton1.setEnabled(false);
                choiceButton2.setEnabled(false);
                choiceButton3.setEnabled(false);
                choiceButton4.setEnabled(false);
                nextButton.setEnabled(true);

                nextButton.setVisibility(View.VISIBLE);

            }
        });

        // Same check for slot randomFinal.get(2); the search for the correct button runs over
        // buttons 2, 1 and 4 in that order.
        choiceButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mapWithAllWords.get(mapIndexes.get(currentIndex)).getId() == mapWithAllWords.get(finalIndexes.get(randomFinal.get(2))).id) {
                    choiceButton3.setBackgroundResource(R.drawable.rounded_button_green);
                    mapWithAllWords.get(mapIndexes.get(currentIndex)).listeningMistakes = 0;
                    if (!mapWithAllWords.get(mapIndexes.get(currentIndex)).soundAddress.equals("null") && loaded)
                        play();
                } else {

                    try {
                        MediaPlayer mp = MediaPlayer.create(ListeningReviewingActivity.this, R.raw.error);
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

                    choiceButton3.setBackgroundResource(R.drawable.rounded_button_red);
                    if (choiceButton2.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode())
                        choiceButton2.setBackgroundResource(R.drawable.rounded_button_green);
                    else if (choiceButton1.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode())
                        choiceButton1.setBackgroundResource(R.drawable.rounded_button_green);
                    else if (choiceButton4.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode())
                        choiceButton4.setBackgroundResource(R.drawable.rounded_button_green);

                    mapWithAllWords.get(mapIndexes.get(currentIndex)).listeningMistakes++;
                }

                updateDatabase();

                choiceButton1.setEnabled(false);
                choiceButton2.setEnabled(false);
                choiceButton3.setEnabled(false);
                choiceButton4.setEnabled(false);
                nextButton.setEnabled(true);

                nextButton.setVisibility(View.VISIBLE);

            }
        });

        // Same check for slot randomFinal.get(3); the search for the correct button runs over
        // buttons 2, 3 and 1 in that order.
        choiceButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mapWithAllWords.get(mapIndexes.get(currentIndex)).getId() == mapWithAllWords.get(finalIndexes.get(randomFinal.get(3))).id) {
                    choiceButton4.setBackgroundResource(R.drawable.rounded_button_green);
                    mapWithAllWords.get(mapIndexes.get(currentIndex)).listeningMistakes = 0;
                    if (!mapWithAllWords.get(mapIndexes.get(currentIndex)).soundAddress.equals("null") && loaded)
                        play();
                } else {

                    try {
                        MediaPlayer mp = MediaPlayer.create(ListeningReviewingActivity.this, R.raw.error);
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

                    choiceButton4.setBackgroundResource(R.drawable.rounded_button_red);
                    if (choiceButton2.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode())
                        choiceButton2.setBackgroundResource(R.drawable.rounded_button_green);
                    else if (choiceButton3.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode())
                        choiceButton3.setBackgroundResource(R.drawable.rounded_button_green);
                    else if (choiceButton1.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode())
                        choiceButton1.setBackgroundResource(R.drawable.rounded_button_green);

                    mapWithAllWords.get(mapIndexes.get(currentIndex)).listeningMistakes++;
                }

                updateDatabase();

                choiceButton1.setEnabled(false);
                choiceButton2.setEnabled(false);
                choiceButton3.setEnabled(false);
                choiceButton4.setEnabled(false);
                nextButton.setEnabled(true);

                nextButton.setVisibility(View.VISIBLE);

            }
        });
    }

    /**
     * Fills categories from categoryDatabase.txt, one semicolon-separated line per category with
     * eight fields; a missing file is only printed and leaves the list empty, so no words are read
     * afterwards.
     */
    private void loadCategories() {
        FileInputStream fis = null;
        try {
            // Clearing first means a repeated call rebuilds the list instead of appending
            // duplicates.
            categories.clear();
            fis = openFileInput("categoryDatabase.txt");
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            String line;
            String[] parts;
            while ((line = br.readLine()) != null) {
                // Fields in order: id, name, four percentage values, unlocked flag and
                // paidVersion; the name is later used to build each category's word file name.
                parts = line.split(";");
                Category category = new Category();
                category.id = Integer.valueOf(parts[0]);
                category.name = parts[1];
                category.percentageOne = Integer.valueOf(parts[2]);
                category.percentageTwo = Integer.valueOf(parts[3]);
                category.percentageThree = Integer.valueOf(parts[4]);
                category.percentageFour = Integer.valueOf(parts[5]);
                // Boolean.valueOf is true only for the text "true" in any letter case; any other
                // value counts as locked.
                category.unlocked = Boolean.valueOf(parts[6]);
                category.paidVersion = Integer.valueOf(parts[7]);

                // Only categories that are unlocked and have paidVersion 0 take part, so their
                // words alone make up both the questions and the distractors.
                if (category.unlocked && category.paidVersion == 0)
                    categories.add(category);

            }
            br.close();
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Takes a View so it can be bound as a click handler; it replays the current word's sound on
     * demand.
     */
    public void playSoundListening(View view) {
        play();
    }

    /**
     * Looks up the sample id for the current word and plays it once at full volume on both
     * channels, priority 1, no looping (0) and normal rate 1f.
     */
    private void play() {
        mSoundPool.play(soundPoolMap.get(mapWithAllWords.get(mapIndexes.get(currentIndex)).id), 1, 1, 1, 0, 1f);
    }

    /**
     * Takes a View so it can be bound as the next button's click handler; it advances to the next
     * question or ends the session.
     */
    public void goToNextWord(View view) {
        // currentIndex and numberRound move together: one selects the next word in mapIndexes, the
        // other counts finished rounds against number.
        currentIndex++;
        numberRound++;

        // Ends after exactly number answered rounds, or earlier once every question was asked;
        // with number 3, the third press reaches numberRound 3, shows the finished message and
        // returns to CategoriesActivity.
        if (number == numberRound || currentIndex == mapIndexes.size()) {
            Toast.makeText(this, getString(R.string.reviewingFinished), Toast.LENGTH_SHORT).show();

            Intent i = new Intent(this, CategoriesActivity.class);
            startActivity(i);
            // finish removes this screen so going back from the category list does not return to a
            // finished review.
            finish();

        } else {

            // Loads the next word's sound; when loading completes, the listener set in onCreate
            // plays it because currentIndex already points to this word.
            loaded = false;
            soundPoolMap.put(mapWithAllWords.get(mapIndexes.get(currentIndex)).id, mSoundPool.load(getFilesDir().getPath() + "/"
                    + mapWithAllWords.get(mapIndexes.get(currentIndex)).id + getString(R.string.mp3), 1));

            random.clear();
            nextButton.setVisibility(View.INVISIBLE);
            choiceButton1.setEnabled(true);
            choiceButton2.setEnabled(true);
            choiceButton3.setEnabled(true);
            choiceButton4.setEnabled(true);
            nextButton.setEnabled(false);

            // Restores the neutral background on all buttons, clearing the green and red marks
            // from the last answer.
            choiceButton1.setBackgroundResource(R.drawable.rounded_button);
            choiceButton2.setBackgroundResource(R.drawable.rounded_button);
            choiceButton3.setBackgroundResource(R.drawable.rounded_button);
            choiceButton4.setBackgroundResource(R.drawable.rounded_button);

            // Rebuilds the four choices with the same steps as onCreate: shuffle all ids, drop the
            // new answer by value, keep three, append the answer last.
            fourIndexesToShow.clear();
            fourIndexesToShow.addAll(mapWithAllWords.keySet());
            Collections.shuffle(fourIndexesToShow);
            fourIndexesToShow.remove(mapIndexes.get(currentIndex));

            while (fourIndexesToShow.size() > 3) {
                fourIndexesToShow.remove(0);
            }

            fourIndexesToShow.add(mapIndexes.get(currentIndex));

            // A fresh permutation of 0..3 decides again which button carries the answer, so its
            // position changes from round to round.
            random = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                random.add(i);
            }
            Collections.shuffle(random);


            // Labels follow the new slots and permutation; the listeners registered below read the
            // same values through their own frozen copies.
            choiceButton1.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(0))).english);
            choiceButton2.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(1))).english);
            choiceButton3.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(2))).english);
            choiceButton4.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(3))).english);

            // New copies for this round; registering new listeners replaces the old ones, whose
            // copies describe the previous round's layout.
            final List<Integer> finalIndexes = new ArrayList<>(fourIndexesToShow);
            final List<Integer> randomFinal = new ArrayList<>(random);


            // Same logic as the button 1 handler in onCreate, now tied to this round's
            // finalIndexes and randomFinal.
            choiceButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Compares the asked word's id with the id shown on button 1 for this round.
                    if (mapWithAllWords.get(mapIndexes.get(currentIndex)).getId() == mapWithAllWords.get(finalIndexes.get(randomFinal.get(0))).id) {
                        choiceButton1.setBackgroundResource(R.drawable.rounded_button_green);
                        mapWithAllWords.get(mapIndexes.get(currentIndex)).listeningMistakes = 0;
                        if (!mapWithAllWords.get(mapIndexes.get(currentIndex)).soundAddress.equals("null") && loaded)
                            play();

                    } else {

                        try {
                            MediaPlayer mp = MediaPlayer.create(ListeningReviewingActivity.this, R.raw.error);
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

                        choiceButton1.setBackgroundResource(R.drawable.rounded_button_red);
                        // Finds the correct button among 2, 3 and 4 by label hash and marks it
                        // green.
                        if (choiceButton2.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode())
                            choiceButton2.setBackgroundResource(R.drawable.rounded_button_green);
                        else if (choiceButton3.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode())
                            choiceButton3.setBackgroundResource(R.drawable.rounded_button_green);
                        else if (choiceButton4.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode())
                            choiceButton4.setBackgroundResource(R.drawable.rounded_button_green);

                        mapWithAllWords.get(mapIndexes.get(currentIndex)).listeningMistakes++;
                    }

                    // Saves the changed mistake count right away, as in onCreate.
                    updateDatabase();

                    choiceButton1.setEnabled(false);
                    choiceButton2.setEnabled(false);
                    choiceButton3.setEnabled(false);
                    choiceButton4.setEnabled(false);
                    nextButton.setEnabled(true);

                    nextButton.setVisibility(View.VISIBLE);

                }
            });

            // Button 2 handler for this round; on a wrong answer it searches buttons 1, 3 and 4
            // for the correct label.
            choiceButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mapWithAllWords.get(mapIndexes.get(currentIndex)).getId() == mapWithAllWords.get(finalIndexes.get(randomFinal.get(1))).id) {
                        choiceButton2.setBackgroundResource(R.drawable.rounded_button_green);
                        mapWithAllWords.get(mapIndexes.get(currentIndex)).listeningMistakes = 0;
                        if (!mapWithAllWords.get(mapIndexes.get(currentIndex)).soundAddress.equals("null") && loaded)
                            play();
                    } else {

                        try {
                            MediaPlayer mp = MediaPlayer.create(ListeningReviewingActivity.this, R.raw.error);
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

                        choiceButton2.setBackgroundResource(R.drawable.rounded_button_red);
                        if (choiceButton1.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode())
                            choiceButton1.setBackgroundResource(R.drawable.rounded_button_green);
                        else if (choiceButton3.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode())
                            choiceButton3.setBackgroundResource(R.drawable.rounded_button_green);
                        else if (choiceButton4.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode())
                            choiceButton4.setBackgroundResource(R.drawable.rounded_button_green);

                        mapWithAllWords.get(mapIndexes.get(currentIndex)).listeningMistakes++;
                    }

                    updateDatabase();

                    choiceButton1.setEnabled(false);
                    choiceButton2.setEnabled(false);
                    choiceButton3.setEnabled(false);
                    choiceButton4.setEnabled(false);
                    nextButton.setEnabled(true);

                    nextButton.setVisibility(View.VISIBLE);
                }
            });

            // Button 3 handler for this round; on a wrong answer it searches buttons 2, 1 and 4 in
            // that order.
            choiceButton3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mapWithAllWords.get(mapIndexes.get(currentIndex)).getId() == mapWithAllWords.get(finalIndexes.get(randomFinal.get(2))).id) {
                        choiceButton3.setBackgroundResource(R.drawable.rounded_button_green);
                        mapWithAllWords.get(mapIndexes.get(currentIndex)).listeningMistakes = 0;

                        if (!mapWithAllWords.get(mapIndexes.get(currentIndex)).soundAddress.equals("null") && loaded)
                            play();
                    } else {

                        try {
                            MediaPlayer mp = MediaPlayer.create(ListeningReviewingActivity.this, R.raw.error);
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

                        choiceButton3.setBackgroundResource(R.drawable.rounded_button_red);
                        if (choiceButton2.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode())
                            choiceButton2.setBackgroundResource(R.drawable.rounded_button_green);
                        else if (choiceButton1.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode())
                            choiceButton1.setBackgroundResource(R.drawable.rounded_button_green);
                        else if (choiceButton4.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode())
                            choiceButton4.setBackgroundResource(R.drawable.rounded_button_green);

                        mapWithAllWords.get(mapIndexes.get(currentIndex)).listeningMistakes++;
                    }

                    updateDatabase();

                    choiceButton1.setEnabled(false);
                    choiceButton2.setEnabled(false);
                    choiceButton3.setEnabled(false);
                    choiceButton4.setEnabled(false);
                    nextButton.setEnabled(true);

                    nextButton.setVisibility(View.VISIBLE);

                }
            });

            // Button 4 handler for this round; on a wrong answer it searches buttons 2, 3 and 1 in
            // that order.
            choiceButton4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mapWithAllWords.get(mapIndexes.get(currentIndex)).getId() == mapWithAllWords.get(finalIndexes.get(randomFinal.get(3))).id) {
                        choiceButton4.setBackgroundResource(R.drawable.rounded_button_green);
                        mapWithAllWords.get(mapIndexes.get(currentIndex)).listeningMistakes = 0;
                        if (!mapWithAllWords.get(mapIndexes.get(currentIndex)).soundAddress.equals("null") && loaded)
                            play();
                    } else {

                        try {
                            MediaPlayer mp = MediaPlayer.create(ListeningReviewingActivity.this, R.raw.error);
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

                        choiceButton4.setBackgroundResource(R.drawable.rounded_button_red);
                        if (choiceButton2.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode())
                            choiceButton2.setBackgroundResource(R.drawable.rounded_button_green);
                        else if (choiceButton3.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode())
                            choiceButton3.setBackgroundResource(R.drawable.rounded_button_green);
                        else if (choiceButton1.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode())
                            choiceButton1.setBackgroundResource(R.drawable.rounded_button_green);

                        mapWithAllWords.get(mapIndexes.get(currentIndex)).listeningMistakes++;
                    }

                    updateDatabase();

                    choiceButton1.setEnabled(false);
                    choiceButton2.setEnabled(false);
                    choiceButton3.setEnabled(false);
                    choiceButton4.setEnabled(false);
                    nextButton.setEnabled(true);

                    nextButton.setVisibility(View.VISIBLE);

                }
            });
        }
    }

    /**
     * Reads each loaded category's word file into mapWithAllWords and chooses question words into
     * map by wordType; for wordType 2 and 3 words first go into mapTime and are copied into map
     * after all files are read.
     */
    private void loadCorrectWords() {

        // TreeMap keeps keys ascending, so words are sorted by time; two words with the same time
        // share one key and only the one read last stays.
        Map<Long, Word> mapTime = new TreeMap<>();

        FileInputStream fis;
        // A missing word file is skipped, so the later categories are still read.
        try {
            for (int i = 0; i < categories.size(); i++) {
                try {
                    fis = openFileInput(categories.get(i).name + "WordsDatabase.txt");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    continue;
                }
                BufferedReader br = new BufferedReader(new InputStreamReader(fis));

                String line;
                String[] parts;
                while ((line = br.readLine()) != null) {
                    // Each line holds twenty semicolon-separated fields: id, category id, English
                    // text, hidatsa text, image and sound addresses, four mistake counts, four
                    // ReUse flags, four Correct flags, time and created.
                    parts = line.split(";");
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

                    // A time of 0 makes a word only a possible distractor: it is stored in
                    // mapWithAllWords but skipped by the wordType selection below.
                    if (word.time==0){
                        mapWithAllWords.put(word.id,word);
                        continue;
                    }

                    // Every branch still adds the word to mapWithAllWords, so the distractor pool
                    // and saved file cover all words whatever wordType is.
                    switch (wordType) {
                        case 0:
                            // wordType 0 asks every word with a nonzero time.
                            map.put(word.id, word);
                            mapWithAllWords.put(word.id, word);
                            break;
                        case 1:
                            // wordType 1 asks only words with more than two listening mistakes; a
                            // word with exactly 2 is not asked.
                            if (word.listeningMistakes > 2)
                                map.put(word.id, word);
                            mapWithAllWords.put(word.id, word);
                            break;
                        case 2:
                            // wordType 2 and 3 both collect words by time here; they differ only
                            // in the order used when copying into map below.
                            if (word.time != 0)
                                mapTime.put(word.time, word);
                            mapWithAllWords.put(word.id, word);
                            break;
                        case 3:
                            if (word.time != 0)
                                mapTime.put(word.time, word);
                            mapWithAllWords.put(word.id, word);
                            break;
                    }
                }
                fis.close();
                br.close();
            }
        }catch (FileNotFoundException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        }

        // adds the visited words to map ordered by time: oldest first for wordType 2, newest first otherwise
        if (mapTime.size() > 0) {
            // Walks the time keys ascending; mapTimeIndex holds the sorted keys so each can be
            // read by position.
            if (wordType == 2) {
                List<Long> mapTimeIndex = new ArrayList<>(mapTime.keySet());
                for (int j = 0; j < mapTime.size(); j++) {
                    map.put(mapTime.get(mapTimeIndex.get(j)).id, mapTime.get(mapTimeIndex.get(j)));
                }
            } else {
                List<Long> mapTimeIndex = new ArrayList<>(mapTime.keySet());
                // Reversing the ascending keys gives descending time order for every wordType
                // other than 2.
                Collections.reverse(mapTimeIndex);
                for (int j = 0; j < mapTime.size(); j++) {
                    map.put(mapTime.get(mapTimeIndex.get(j)).id, mapTime.get(mapTimeIndex.get(j)));
                }
            }
        }
    }

    /**
     * Rewrites each loaded category's whole word file rather than one line: every Word in
     * mapWithAllWords is written to its own category's file as its toString text followed by a
     * newline.
     */
    private void updateDatabase() {
        List<Integer> mapIndex = new ArrayList<>(mapWithAllWords.keySet());

        try {
            for (int j = 0; j < categories.size(); j++) {
                // MODE_PRIVATE replaces any earlier content; the name follows the same
                // category-name plus "WordsDatabase.txt" pattern that loadCorrectWords reads.
                FileOutputStream fos = openFileOutput(categories.get(j).name + "WordsDatabase.txt", MODE_PRIVATE);
                // The key list is taken once before the loop, so position i in mapIndex lines up
                // with the map size used as the bound.
                for (int i = 0; i < mapWithAllWords.size(); i++) {
                    if (mapWithAllWords.get(mapIndex.get(i)).categoryId == categories.get(j).id) {
                        fos.write(mapWithAllWords.get(mapIndex.get(i)).toString().getBytes());
                        fos.write("\n".getBytes());
                    }
                }
                fos.close();
            }
        }catch (FileNotFoundException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up arrow opens CategoriesActivity and finishes this screen, the
            // same exit taken when all rounds are done.
            case android.R.id.home:
                Intent i = new Intent(this, CategoriesActivity.class);
                startActivity(i);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSoundPool != null) mSoundPool.release();
    }
}
