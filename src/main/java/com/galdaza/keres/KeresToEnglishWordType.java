/*
 * Runs a four-choice quiz for one word category: each round shows a word's hidatsa text and four
 * english labels, and exactly one label belongs to that word. onCreate reads the category, quiz
 * type and round limit from the Intent, loadCorrectWords parses the category's text file into
 * mapWithAllWords and picks the words to ask into map, and then the first round is built.
 * goToNextWord advances wordIndex and rebuilds the choices and click listeners for each later
 * round. Each answer changes the asked word's learningMistakes, and updateDatabase rewrites the
 * whole file from mapWithAllWords straight away. A SoundPool plays the word's recording after a
 * right answer and is released in onDestroy.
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
import android.util.Log;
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
 * An activity whose state lives in the fields below, shared by onCreate, goToNextWord, play and
 * the click listeners that each round creates.
 */
public class KeresToEnglishWordType extends AppCompatActivity{

    /**
     * Shows the hidatsa text of the word being asked; its typeface is loaded from arial.ttf in the
     * assets.
     */
    private TextView hidatsaTextView;
    /**
     * The four answer buttons, plus nextButton, which stays hidden until one of the four has been
     * pressed.
     */
    private Button nextButton, choiceButton1, choiceButton2, choiceButton3, choiceButton4;
    /**
     * Words to ask, keyed by id; as a LinkedHashMap it keeps insertion order, which types 2 and 3
     * rely on for oldest-first or newest-first asking.
     */
    private Map<Integer, Word> map;
    /**
     * Every word of the category; the wrong choices are drawn from here and the file is rewritten
     * from it.
     */
    private Map<Integer, Word> mapWithAllWords;
    /**
     * A shuffled permutation of 0 to 3: button k shows the word at
     * fourIndexesToShow.get(random.get(k)), so the button holding the value 3 carries the right
     * answer.
     */
    private List<Integer> random;
    /**
     * Ids of the words to ask, shuffled once for wordType 0 and 1; wordIndex walks through this
     * list.
     */
    private List<Integer> mapIndexes;
    /**
     * Ids of the current round's choices: three wrong ids followed by the right id in the last
     * slot.
     */
    private List<Integer> fourIndexesToShow;
    /**
     * wordIndex and numberRound both start at 0 and rise together in goToNextWord; wordType picks
     * the filter in loadCorrectWords, and number is the round limit from the Intent.
     */
    private int wordIndex = 0, wordType = 0, number = 0, numberRound = 0;
    /**
     * Set by the SoundPool load listener and never cleared, so it stays true once any sample has
     * finished loading.
     */
    private boolean loaded = false;
    /**
     * Maps a word id to the sample id returned by SoundPool.load, so play can find the asked
     * word's recording.
     */
    private Map<Integer, Integer> soundPoolMap;
    private SoundPool mSoundPool;
    /**
     * Prefix of the words file name, taken from the Intent extra "index"; the file is read and
     * rewritten under the same name.
     */
    private String categoryName;

    /**
     * Sets up the views, loads the words, builds the first round and wires the four answer
     * listeners; goToNextWord repeats the round-building steps for every later word.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning_quiz);

        //add back arrow to toolbar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#18a79d")));
        // The Up arrow sends android.R.id.home to onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);

        categoryName = getIntent().getStringExtra("index");
        // Integer.valueOf parses the extras, so "wordType" and "number" must be decimal strings; a
        // missing or non-numeric value throws NumberFormatException here.
        wordType = Integer.valueOf(getIntent().getStringExtra("wordType"));
        number = Integer.valueOf(getIntent().getStringExtra("number"));

        choiceButton1 = (Button) findViewById(R.id.button4);
        choiceButton2 = (Button) findViewById(R.id.button5);
        choiceButton3 = (Button) findViewById(R.id.button6);
        choiceButton4 = (Button) findViewById(R.id.button10);
        nextButton = (Button) findViewById(R.id.button11);
        // A null transformation method removes the button's default text transformation, so the
        // english labels appear exactly as stored in the file.
        choiceButton1.setTransformationMethod(null);
        choiceButton2.setTransformationMethod(null);
        choiceButton3.setTransformationMethod(null);
        choiceButton4.setTransformationMethod(null);
        choiceButton1.setTextColor(Color.parseColor("#ffffff"));
        choiceButton2.setTextColor(Color.parseColor("#ffffff"));
        choiceButton3.setTextColor(Color.parseColor("#ffffff"));
        choiceButton4.setTextColor(Color.parseColor("#ffffff"));
        // Hidden until an answer is given; the click listeners show it and goToNextWord hides it
        // again.
        nextButton.setVisibility(View.INVISIBLE);

        //font for application
        Typeface plain = Typeface.createFromAsset(getAssets(),"arial.ttf");
        hidatsaTextView = (TextView) findViewById(R.id.textView5);
        hidatsaTextView.setTypeface(plain);
        ((TextView) findViewById(R.id.textView16)).setVisibility(View.GONE);

        // Both maps must exist before loadCorrectWords runs, because it fills them.
        mapWithAllWords = new ArrayMap<>();
        random = new ArrayList<>();
        map = new LinkedHashMap<>();
        mapIndexes = new ArrayList<>();
        fourIndexesToShow = new ArrayList<>();

        // When this returns, map already holds its final order for types 2 and 3.
        loadCorrectWords();


        // A fresh list of map's keys replaces the empty one made above; the order of this list is
        // the order in which words are asked.
        mapIndexes = new ArrayList<>(map.keySet());

        // Types 2 and 3 keep the time order in which loadCorrectWords filled map.
        if(wordType < 2)
            Collections.shuffle(mapIndexes);

        // If the file is missing or no word passes the filter, or the category has fewer than
        // four words for the four buttons, there is nothing to ask.
        if(mapIndexes.isEmpty() || mapWithAllWords.size() < 4){
            Toast.makeText(this, getString(R.string.thisisempty), Toast.LENGTH_LONG).show();
            startActivity(new Intent(this, CategoriesActivity.class));
            finish();
            // Returning here skips creating mSoundPool, which is why onDestroy checks it for null.
            return;
        }

        // Choices are drawn from every word in the category, not only from map, so words with time
        // 0 or words filtered out by type 1 can still appear as wrong answers.
        fourIndexesToShow.addAll(mapWithAllWords.keySet()); //add all word indexes
        Collections.shuffle(fourIndexesToShow);
        // mapIndexes.get returns an Integer, so this calls List.remove(Object) and removes the
        // right id by value, which keeps it from appearing twice. Example: ids 1 to 5 shuffled to
        // [4,2,5,1,3] with right id 5 become [4,2,1,3].
        fourIndexesToShow.remove(mapIndexes.get(wordIndex)); //remove one right choice from the list so that only 3 wrong choices are left.
        // Keeps three wrong choices.
        while(fourIndexesToShow.size() > 3){
            // The int literal 0 calls remove(int), dropping by position from the front; continuing
            // the example, [4,2,1,3] becomes [2,1,3].
            fourIndexesToShow.remove(0);//only 3 wrong choices are left
        }

        // The right id always ends up in slot 3, so the example becomes [2,1,3,5].
        fourIndexesToShow.add(mapIndexes.get(wordIndex));   //put right answer index inside fourIndexesToShow list again

        // random holds [0,1,2,3] before shuffling.
        for(int i=0; i < 4; i++){
            random.add(i);
        }

        // Example: random [2,3,0,1] with choices [2,1,3,5] makes the buttons show ids 3, 5, 2 and
        // 1, so button 2 carries the right answer.
        Collections.shuffle(random);

        // The prompt comes from map and the labels come from mapWithAllWords; for an asked id both
        // hold the same Word object, because loadCorrectWords puts one instance into both.
        hidatsaTextView.setText(map.get(mapIndexes.get(wordIndex)).hidatsa);
        choiceButton1.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(0))).english);
        choiceButton2.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(1))).english);
        choiceButton3.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(2))).english);
        choiceButton4.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(3))).english);

        //sound pool stuff
        mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundPoolMap = new HashMap<>();
        // Loads the asked word's recording from internal storage, named by its id plus the
        // R.string.mp3 text, and stores the sample id under the word's getId() key for play.
        soundPoolMap.put(mapWithAllWords.get(mapIndexes.get(wordIndex)).getId(),mSoundPool
                .load(getFilesDir().getPath() + "/" + mapWithAllWords.get(mapIndexes.get(wordIndex)).id + getString(R.string.mp3),1));

        // play is skipped while loaded is false, so a right answer given before any sample is
        // ready makes no sound.
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                loaded = true;
            }
        });

        //copies of the current choices for the click listeners
        final List<Integer> finalIndexes = new ArrayList<>(fourIndexesToShow);
        // Anonymous listeners can only capture effectively final locals, and these copies keep
        // this round's choices even though goToNextWord clears and refills the fields.
        final List<Integer> randomFinal = new ArrayList<>(random);

        // Each listener judges an answer by comparing the asked word's id with the id behind its
        // own slot; the four listeners differ only in the slot index and in the order they search
        // the other buttons.
        choiceButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // randomFinal.get(0) is the slot shown on this button; in the example above it is
                // 2, giving id 3, which does not match the right id 5.
                if (mapWithAllWords.get(mapIndexes.get(wordIndex)).getId() == mapWithAllWords.get(finalIndexes.get(randomFinal.get(0))).id){
                    choiceButton1.setBackgroundResource(R.drawable.rounded_button_green);
                    // A right answer clears learningMistakes entirely, so the word drops out of
                    // type 1 quizzes until it again reaches 3 mistakes.
                    mapWithAllWords.get(mapIndexes.get(wordIndex)).learningMistakes = 0;
                    // soundAddress is compared with the text "null" as read from the file; the
                    // recording plays only when the address is not that text and a sample has
                    // loaded.
                    if (!mapWithAllWords.get(mapIndexes.get(wordIndex)).soundAddress.equals("null") && loaded) {
                        play();
                    }
                } else{

                    try {
                        // A new MediaPlayer is made for each wrong answer and released when its
                        // sound ends; any exception here only prints a trace, so the answer is
                        // still recorded.
                        final MediaPlayer mp = MediaPlayer.create(KeresToEnglishWordType.this, R.raw.error);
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
                    // Finds the button carrying the right answer by comparing the hash code of
                    // each label with that of the asked word's english text, checking the other
                    // buttons in the order written; only the first match turns green.
                    if (choiceButton2.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).english.hashCode())
                        choiceButton2.setBackgroundResource(R.drawable.rounded_button_green);
                    else if (choiceButton3.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).english.hashCode())
                        choiceButton3.setBackgroundResource(R.drawable.rounded_button_green);
                    else if (choiceButton4.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).english.hashCode())
                        choiceButton4.setBackgroundResource(R.drawable.rounded_button_green);
                    // Each wrong answer adds one, so three wrong answers in a row (0 to 3) make
                    // learningMistakes greater than 2 and put the word into type 1 quizzes.
                    mapWithAllWords.get(mapIndexes.get(wordIndex)).learningMistakes++;
                }

                // The file is rewritten after every answer, so the new count is kept even if the
                // quiz is left without pressing next.
                updateDatabase();

                // Disabling all four stops a second press from changing learningMistakes again in
                // the same round.
                choiceButton1.setEnabled(false);
                choiceButton2.setEnabled(false);
                choiceButton3.setEnabled(false);
                choiceButton4.setEnabled(false);
                // Enabling next lets the user reach goToNextWord; it is disabled again when the
                // next round starts.
                nextButton.setEnabled(true);
                nextButton.setVisibility(View.VISIBLE);

            }
        });
        // Same steps as choiceButton1's listener, for slot randomFinal.get(1); after a wrong
        // answer it searches buttons 1, 3 and 4 for the right label.
        choiceButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mapWithAllWords.get(mapIndexes.get(wordIndex)).getId() == mapWithAllWords.get(finalIndexes.get(randomFinal.get(1))).id){
                    choiceButton2.setBackgroundResource(R.drawable.rounded_button_green);
                    mapWithAllWords.get(mapIndexes.get(wordIndex)).learningMistakes = 0;
                    if (!mapWithAllWords.get(mapIndexes.get(wordIndex)).soundAddress.equals("null") && loaded) {
                        play();
                    }
                } else{

                    try {
                        final MediaPlayer mp = MediaPlayer.create(KeresToEnglishWordType.this, R.raw.error);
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
                    if (choiceButton1.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).english.hashCode())
                        choiceButton1.setBackgroundResource(R.drawable.rounded_button_green);
                    else if (choiceButton3.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).english.hashCode())
                        choiceButton3.setBackgroundResource(R.drawable.rounded_button_green);
                    else if (choiceButton4.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).english.hashCode())
                        choiceButton4.setBackgroundResource(R.drawable.rounded_button_green);
                    mapWithAllWords.get(mapIndexes.get(wordIndex)).learningMistakes++;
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
        // Same steps for slot randomFinal.get(2); after a wrong answer it searches buttons 2, 1
        // and 4.
        choiceButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mapWithAllWords.get(mapIndexes.get(wordIndex)).getId() == mapWithAllWords.get(finalIndexes.get(randomFinal.get(2))).id){
                    choiceButton3.setBackgroundResource(R.drawable.rounded_button_green);
                    mapWithAllWords.get(mapIndexes.get(wordIndex)).learningMistakes = 0;
                    if (!mapWithAllWords.get(mapIndexes.get(wordIndex)).soundAddress.equals("null") && loaded) {
                        play();
                    }
                } else{

                    try {
                        final MediaPlayer mp = MediaPlayer.create(KeresToEnglishWordType.this, R.raw.error);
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
                    if (choiceButton2.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).english.hashCode())
                        choiceButton2.setBackgroundResource(R.drawable.rounded_button_green);
                    else if (choiceButton1.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).english.hashCode())
                        choiceButton1.setBackgroundResource(R.drawable.rounded_button_green);
                    else if (choiceButton4.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).english.hashCode())
                        choiceButton4.setBackgroundResource(R.drawable.rounded_button_green);
                    mapWithAllWords.get(mapIndexes.get(wordIndex)).learningMistakes++;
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
        // Same steps for slot randomFinal.get(3); after a wrong answer it searches buttons 2, 3
        // and 1.
        choiceButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mapWithAllWords.get(mapIndexes.get(wordIndex)).getId() == mapWithAllWords.get(finalIndexes.get(randomFinal.get(3))).id){
                    choiceButton4.setBackgroundResource(R.drawable.rounded_button_green);
                    mapWithAllWords.get(mapIndexes.get(wordIndex)).learningMistakes = 0;
                    if (!mapWithAllWords.get(mapIndexes.get(wordIndex)).soundAddress.equals("null") && loaded) {
                        play();
                    }
                } else{

                    try {
                        final MediaPlayer mp = MediaPlayer.create(KeresToEnglishWordType.this, R.raw.error);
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
                    if (choiceButton2.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).english.hashCode())
                        choiceButton2.setBackgroundResource(R.drawable.rounded_button_green);
                    else if (choiceButton3.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).english.hashCode())
                        choiceButton3.setBackgroundResource(R.drawable.rounded_button_green);
                    else if (choiceButton1.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).english.hashCode())
                        choiceButton1.setBackgroundResource(R.drawable.rounded_button_green);
                    mapWithAllWords.get(mapIndexes.get(wordIndex)).learningMistakes++;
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
     * Plays the asked word's sample at full left and right volume, priority 1, no loop and normal
     * rate; the map entry exists because onCreate and goToNextWord load a sample for each word
     * before it is shown.
     */
    private void play(){

        mSoundPool.play(soundPoolMap.get(mapWithAllWords.get(mapIndexes.get(wordIndex)).getId()), 1, 1, 1, 0, 1);

    }

    /**
     * Advances to the next word, or ends the quiz. The View parameter is not used, which fits the
     * click-handler signature. Otherwise it repeats onCreate's round setup: it resets the buttons,
     * draws new choices, shows the prompt and replaces all four listeners.
     */
    public void goToNextWord(View view) {

        wordIndex++;
        // Because both counters rise together, the quiz ends after the smaller of number and the
        // count of words in map. With number 5 and 10 words it ends on the fifth press of next,
        // after five answers. A number of 0 or less never matches, so every word is asked.
        numberRound++;
        // The rounds end after number rounds, or earlier when the words run out.
        if(number == numberRound || wordIndex == mapIndexes.size()){

            Toast.makeText(this, getString(R.string.reviewingFinished), Toast.LENGTH_SHORT).show();
            Intent i = new Intent(this, CategoriesActivity.class);
            startActivity(i);
            // finish closes the quiz, and onDestroy then releases the SoundPool.
            finish();

        }else{
            //load mp3 sound from internal memory
            soundPoolMap.put(mapWithAllWords.get(mapIndexes.get(wordIndex)).getId(),mSoundPool
                    .load(getFilesDir().getPath() + "/" + mapWithAllWords.get(mapIndexes.get(wordIndex)).id + getString(R.string.mp3),1));


            // Puts the controls back into their unanswered state before the new choices are shown.
            nextButton.setVisibility(View.INVISIBLE);

            choiceButton1.setEnabled(true);
            choiceButton2.setEnabled(true);
            choiceButton3.setEnabled(true);
            choiceButton4.setEnabled(true);
            nextButton.setEnabled(false);

            // The neutral background replaces the green or red one left from the last answer.
            choiceButton1.setBackgroundResource(R.drawable.rounded_button);
            choiceButton2.setBackgroundResource(R.drawable.rounded_button);
            choiceButton3.setBackgroundResource(R.drawable.rounded_button);
            choiceButton4.setBackgroundResource(R.drawable.rounded_button);

            // Both lists are reused across rounds and must be emptied first; leftover ids would
            // break the layout of three wrong ids followed by the right one.
            fourIndexesToShow.clear();
            random.clear();

            fourIndexesToShow.addAll(mapWithAllWords.keySet()); //add all word indexes
            Collections.shuffle(fourIndexesToShow);
            // As in onCreate, this is remove(Object), so the right id is removed by value.
            fourIndexesToShow.remove(mapIndexes.get(wordIndex)); //remove one right choice from the list so that only 3 wrong choices are left.
            while(fourIndexesToShow.size() > 3){
                fourIndexesToShow.remove(0);//only 3 wrong choices are left
            }

            fourIndexesToShow.add(mapIndexes.get(wordIndex));   //put right answer index inside fourIndexesToShow list again

            for(int i=0; i < 4; i++){
                random.add(i);
            }

            Collections.shuffle(random);

            hidatsaTextView.setText(map.get(mapIndexes.get(wordIndex)).hidatsa);

            choiceButton1.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(0))).english);
            choiceButton2.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(1))).english);
            choiceButton3.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(2))).english);
            choiceButton4.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(3))).english);

            //copies of the current choices for the click listeners
            final List<Integer> finalIndexes = new ArrayList<>(fourIndexesToShow);
            // Fresh copies are taken each round, so the new listeners see only this round's slots.
            final List<Integer> randomFinal = new ArrayList<>(random);

            // Setting new listeners replaces the previous round's ones, which captured the old
            // choices.
            choiceButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mapWithAllWords.get(mapIndexes.get(wordIndex)).getId() == mapWithAllWords.get(finalIndexes.get(randomFinal.get(0))).id){
                        choiceButton1.setBackgroundResource(R.drawable.rounded_button_green);
                        // Same reset on a right answer as in onCreate's listeners.
                        mapWithAllWords.get(mapIndexes.get(wordIndex)).learningMistakes = 0;
                        if (!mapWithAllWords.get(mapIndexes.get(wordIndex)).soundAddress.equals("null") && loaded) {
                            play();
                        }
                    } else{

                        try {
                            final MediaPlayer mp = MediaPlayer.create(KeresToEnglishWordType.this, R.raw.error);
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
                        if (choiceButton2.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).english.hashCode())
                            choiceButton2.setBackgroundResource(R.drawable.rounded_button_green);
                        else if (choiceButton3.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).english.hashCode())
                            choiceButton3.setBackgroundResource(R.drawable.rounded_button_green);
                        else if (choiceButton4.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).english.hashCode())
                            choiceButton4.setBackgroundResource(R.drawable.rounded_button_green);
                        // Same counting as in onCreate's listeners: one more mistake for each
                        // wrong answer.
                        mapWithAllWords.get(mapIndexes.get(wordIndex)).learningMistakes++;
                    }

                    // The file is written again after this round's answer.
                    updateDatabase();

                    choiceButton1.setEnabled(false);
                    choiceButton2.setEnabled(false);
                    choiceButton3.setEnabled(false);
                    choiceButton4.setEnabled(false);
                    nextButton.setEnabled(true);
                    nextButton.setVisibility(View.VISIBLE);

                }
            });
            // Slot randomFinal.get(1); after a wrong answer it searches buttons 1, 3 and 4.
            choiceButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mapWithAllWords.get(mapIndexes.get(wordIndex)).getId() == mapWithAllWords.get(finalIndexes.get(randomFinal.get(1))).id){
                        choiceButton2.setBackgroundResource(R.drawable.rounded_button_green);
                        mapWithAllWords.get(mapIndexes.get(wordIndex)).learningMistakes = 0;
                        if (!mapWithAllWords.get(mapIndexes.get(wordIndex)).soundAddress.equals("null") && loaded) {
                            play();
                        }
                    } else{

                        try {
                            final MediaPlayer mp = MediaPlayer.create(KeresToEnglishWordType.this, R.raw.error);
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
                        if (choiceButton1.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).english.hashCode())
                            choiceButton1.setBackgroundResource(R.drawable.rounded_button_green);
                        else if (choiceButton3.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).english.hashCode())
                            choiceButton3.setBackgroundResource(R.drawable.rounded_button_green);
                        else if (choiceButton4.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).english.hashCode())
                            choiceButton4.setBackgroundResource(R.drawable.rounded_button_green);
                        mapWithAllWords.get(mapIndexes.get(wordIndex)).learningMistakes++;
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
            // Slot randomFinal.get(2); after a wrong answer it searches buttons 2, 1 and 4.
            choiceButton3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mapWithAllWords.get(mapIndexes.get(wordIndex)).getId() == mapWithAllWords.get(finalIndexes.get(randomFinal.get(2))).id){
                        choiceButton3.setBackgroundResource(R.drawable.rounded_button_green);
                        mapWithAllWords.get(mapIndexes.get(wordIndex)).learningMistakes = 0;
                        if (!mapWithAllWords.get(mapIndexes.get(wordIndex)).soundAddress.equals("null") && loaded) {
                            play();
                        }
                    } else{

                        try {
                            final MediaPlayer mp = MediaPlayer.create(KeresToEnglishWordType.this, R.raw.error);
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
                        if (choiceButton2.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).english.hashCode())
                            choiceButton2.setBackgroundResource(R.drawable.rounded_button_green);
                        else if (choiceButton1.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).english.hashCode())
                            choiceButton1.setBackgroundResource(R.drawable.rounded_button_green);
                        else if (choiceButton4.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).english.hashCode())
                            choiceButton4.setBackgroundResource(R.drawable.rounded_button_green);
                        mapWithAllWords.get(mapIndexes.get(wordIndex)).learningMistakes++;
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
            // Slot randomFinal.get(3); after a wrong answer it searches buttons 2, 3 and 1.
            choiceButton4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mapWithAllWords.get(mapIndexes.get(wordIndex)).getId() == mapWithAllWords.get(finalIndexes.get(randomFinal.get(3))).id){
                        choiceButton4.setBackgroundResource(R.drawable.rounded_button_green);
                        mapWithAllWords.get(mapIndexes.get(wordIndex)).learningMistakes = 0;
                        if (!mapWithAllWords.get(mapIndexes.get(wordIndex)).soundAddress.equals("null") && loaded) {
                            play();
                        }
                    } else{

                        try {
                            final MediaPlayer mp = MediaPlayer.create(KeresToEnglishWordType.this, R.raw.error);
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
                        if (choiceButton2.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).english.hashCode())
                            choiceButton2.setBackgroundResource(R.drawable.rounded_button_green);
                        else if (choiceButton3.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).english.hashCode())
                            choiceButton3.setBackgroundResource(R.drawable.rounded_button_green);
                        else if (choiceButton1.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).english.hashCode())
                            choiceButton1.setBackgroundResource(R.drawable.rounded_button_green);
                        mapWithAllWords.get(mapIndexes.get(wordIndex)).learningMistakes++;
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
     * Reads the category's file from internal storage, one word per line with 20
     * semicolon-separated fields, and fills mapWithAllWords with the words and map with those to
     * ask. Types 2 and 3 first collect timed words in mapWithTime and copy them into map in time
     * order once the whole file is read. Only FileNotFoundException and IOException are caught; a
     * missing file leaves both maps empty, and onCreate then leaves the quiz.
     */
    private void loadCorrectWords(){

        FileInputStream fis;
        // A TreeMap iterates by time in ascending order. Two words with the same time share one
        // key, so the later line replaces the earlier one, and only one of them can be asked in
        // types 2 and 3.
        Map<Long, Word> mapWithTime = new TreeMap<>();

        try {
            fis = openFileInput(categoryName + "WordsDatabase.txt");
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            Word word;

            String line;
            while((line = br.readLine()) != null){
                // Fields are split on ';', so a text field containing a semicolon would shift
                // every later field out of place.
                String parts[] = line.split(";");

                word = new Word();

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
                // Boolean.valueOf gives true only for "true" in any letter case; any other text
                // becomes false.
                word.learningReUse = Boolean.valueOf(parts[10]);
                word.practisingReUse = Boolean.valueOf(parts[11]);
                word.listeningReUse = Boolean.valueOf(parts[12]);
                word.spellingReUse = Boolean.valueOf(parts[13]);
                word.learningCorrect = Boolean.valueOf(parts[14]);
                word.practisingCorrect = Boolean.valueOf(parts[15]);
                word.listeningCorrect = Boolean.valueOf(parts[16]);
                word.spellingCorrect = Boolean.valueOf(parts[17]);
                // time decides whether a word can be asked (0 means never) and also its place in
                // types 2 and 3.
                word.time = Long.valueOf(parts[18]);
                word.created = Long.valueOf(parts[19]);

                // Words with time 0 are kept out of map but stay in mapWithAllWords, as wrong
                // choices and so that updateDatabase writes them back.
                if(word.time == 0) //words without a time are never asked
                    mapWithAllWords.put(word.getId(), word);
                else
                switch (wordType) {
                    // A wordType outside 0 to 3 matches no case, so timed words go into neither
                    // map and only time-0 words reach mapWithAllWords.
                    case 0: //all words will be added
                        map.put(word.getId(), word);
                        mapWithAllWords.put(word.getId(), word);
                        break;

                    // Type 1 asks only words with learningMistakes of 3 or more, in shuffled
                    // order; a word with 2 gets no entry in map, and one with 3 does.
                    case 1:
                        if (word.learningMistakes > 2) {      //only words where the user had at least 3 mistakes
                            map.put(word.getId(),word);
                        }
                        mapWithAllWords.put(word.getId(), word);
                        break;
                    // Types 2 and 3 do not fill map here, so the words can be added in time order
                    // after the whole file is read.
                    case 2: {
                        if(word.time != 0)
                            mapWithTime.put(word.time, word);

                        mapWithAllWords.put(word.getId(),word);
                        break;
                    }

                    case 3:
                        if (word.time != 0) { //time for this word has to be checked
                            mapWithTime.put(word.time, word);
                        }

                        mapWithAllWords.put(word.getId(),word);
                        break;
                }
            }
            fis.close();
            br.close();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }


        // Ordering only matters for types 2 and 3; onCreate keeps this order of map for them.
        if(mapWithTime.size() > 0) {
            // With mapWithTime empty the block is skipped and map stays empty for types 2 and 3.
            // Type 2 copies in ascending time order, so times 30, 10 and 20 go in as 10, 20, 30.
            if(wordType == 2) {
                List<Long> indexes = new ArrayList<>(mapWithTime.keySet()); //all time keys from mapWithTime, oldest first
                for (int i = 0; i < mapWithTime.size(); i++) { //sorted by oldest Long
                    // Each word is keyed by its id field; insertion order becomes asking order
                    // because onCreate does not shuffle for these types.
                    map.put(mapWithTime.get(indexes.get(i)).id, mapWithTime.get(indexes.get(i)));
                }
            }else{
                List<Long> indexes = new ArrayList<>(mapWithTime.keySet()); //all time keys from mapWithTime, oldest first
                // Only types 2 and 3 fill mapWithTime, so this branch runs for type 3; the example
                // becomes 30, 20, 10.
                Collections.reverse(indexes); //Reversed order
                for (int i = 0; i < mapWithTime.size(); i++) { //sorted by most recent Long
                    map.put(mapWithTime.get(indexes.get(i)).id, mapWithTime.get(indexes.get(i)));
                }
            }
        }

        // Logs how many words will be asked.
        Log.d("TAG", String.valueOf(map.size()));

    }

    // updates .txt file with WordsDatabase after every answer
    private void updateDatabase(){

        // Logs how many words are about to be written.
        Log.e("TAG", String.valueOf(mapWithAllWords.size()));

        // Keys are copied into a list so each Word can be fetched by position in the loop below.
        List<Integer> keys = new ArrayList<>(mapWithAllWords.keySet());
        int i;

        FileOutputStream fos;
        try {
            // MODE_PRIVATE replaces the file's content, so a word stays in the file only if it is
            // in mapWithAllWords; the name matches the one loadCorrectWords reads.
            fos = openFileOutput(categoryName + "WordsDatabase.txt", MODE_PRIVATE);
            for (i = 0; i < mapWithAllWords.size(); i++) {
                // Each Word is written as its toString text followed by a newline, one line per
                // word, for the next loadCorrectWords to read.
                fos.write(mapWithAllWords.get(keys.get(i)).toString().getBytes());
                fos.write("\n".getBytes());
            }
            fos.close();
        } catch (FileNotFoundException e1) {
            // Failures only print a stack trace; the quiz continues with the counts held in
            // memory.
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Handles only the Up arrow, which opens the categories screen and closes this quiz; other
     * items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                Intent i = new Intent(this, CategoriesActivity.class);
                startActivity(i);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mSoundPool is null when onCreate left early for lack of words, because the pool is
        // created only after that check.
        if(mSoundPool != null)
            mSoundPool.release();
    }
}
