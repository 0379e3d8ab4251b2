/*
 * Runs a four-choice quiz over the words of one category. Each round shows one word's english text
 * and four buttons with hidatsa texts, and one of those texts belongs to that word. onCreate and
 * goToNextWord each load the word file through loadCorrectWords, build the id queue mapIndexes,
 * pick three other ids as distractors and install fresh click listeners. Every click records its
 * result on the shared Word objects and calls updateDatabase, which rewrites the word file and the
 * category file; goToNextWord may then reload from that file. Until every word is marked
 * practisingReUse, only unmarked words are asked and words with mistakes are spaced out among
 * clean ones. After that, finished is set and all words cycle in shuffled order.
 */
package com.galdaza.keres;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class PracticingActivity extends AppCompatActivity {

    /**
     * Position in mapIndexes of the word being asked. After a correct answer in unfinished mode it
     * drops to -1, because the head was removed and goToNextWord's increment must land back on 0.
     */
    private int wordIndex = 0;
    /**
     * Set by a wrong answer and cleared by a right one. goToNextWord reads it to decide whether
     * the remaining order must be rebuilt around the missed word.
     */
    private boolean mistake = false;
    /**
     * Set only by loadCorrectWords, when no word is left without practisingReUse. In that mode the
     * click handlers stop removing answered words from the queue.
     */
    private boolean finished = false;
    /**
     * Becomes true when the current word's sample has loaded; goToNextWord resets it when it
     * requests the next word's sample.
     */
    private boolean loaded = false;
    /**
     * Word id whose sample play() uses, set when that word's sample is requested.
     */
    private int momentalN = 0;

    /**
     * Taken from the "index" intent extra. It prefixes the word file name, and updateDatabase
     * matches it against category names.
     */
    private String categoryName;

    /**
     * Queue of word ids for this session; the current word is mapIndexes.get(wordIndex). In
     * unfinished mode it holds the same ids in the same order as orderToGo, and both lose their
     * head on each correct answer.
     */
    private List<Integer> mapIndexes;
    /**
     * A shuffled permutation of 0..3. Button n shows the word at
     * fourIndexesToShow.get(random.get(n)).
     */
    private List<Integer> random;
    /**
     * Ids offered this round: three distractors first and the current word's id last, so the
     * correct button is whichever position random maps to slot 3.
     */
    private List<Integer> fourIndexesToShow;
    /**
     * Planned order of unanswered word ids in unfinished mode. Unlike map and mapWithAllWords it
     * is not cleared by the reloads in goToNextWord, so it carries the order across them.
     */
    private List<Integer> orderToGo;
    /**
     * Every word of the category by id. Options, statistics and the rewritten word file come from
     * here.
     */
    private Map<Integer, Word> mapWithAllWords;
    /**
     * Words still to practise, meaning practisingReUse is false, or every word once finished is
     * set. loadCorrectWords puts the same Word objects here and in mapWithAllWords, so a change
     * through either map shows in both.
     */
    private Map<Integer, Word> map;
    /**
     * Rows of categoryDatabase.txt, cleared and re-read on each updateDatabase call.
     */
    private List<Category> categories;

    private TextView english;
    private TextView statistics;

    private Button firstOptionButton;
    private Button secondOptionButton;
    private Button thirdOptionButton;
    private Button fourthOptionButton;
    private Button nextButton;

    private SoundPool mSoundPool;
    /**
     * Word id to SoundPool sample id, filled as each asked word's audio file is loaded.
     */
    private Map<Integer, Integer> soundPoolMap;

    /**
     * Sets up the views, loads the words, builds the first order and the first round, and installs
     * the four answer listeners. Depends on loadCorrectWords having filled the maps before any
     * index is read.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_practicing);

        ActionBar ab = getSupportActionBar();
        // Parses a fixed hex colour string for the action bar background.
        ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#18a79d")));

        // Enable back button
        ab.setDisplayHomeAsUpEnabled(true);

        //Intent
        Intent fromCategories = getIntent();
        // The category name arrives in the "index" extra. It must match the word file prefix and a
        // name in the category file, or nothing loads or gets updated.
        categoryName = fromCategories.getStringExtra("index");

        firstOptionButton = (Button) findViewById(R.id.button1);
        secondOptionButton = (Button) findViewById(R.id.button2);
        thirdOptionButton = (Button) findViewById(R.id.button13);
        fourthOptionButton = (Button) findViewById(R.id.button14);
        nextButton = (Button) findViewById(R.id.button15);

        // A null transformation method keeps the button text exactly as stored instead of the
        // theme's default transformation.
        firstOptionButton.setTransformationMethod(null);
        secondOptionButton.setTransformationMethod(null);
        thirdOptionButton.setTransformationMethod(null);
        fourthOptionButton.setTransformationMethod(null);

        firstOptionButton.setTextColor(Color.parseColor("#ffffff"));
        secondOptionButton.setTextColor(Color.parseColor("#ffffff"));
        thirdOptionButton.setTextColor(Color.parseColor("#ffffff"));
        fourthOptionButton.setTextColor(Color.parseColor("#ffffff"));

        // Hidden until an answer is given; each click handler makes it visible and goToNextWord
        // hides it again.
        nextButton.setVisibility(View.INVISIBLE);

        // set font
        Typeface arial = Typeface.createFromAsset(getAssets(), "arial.ttf");
        firstOptionButton.setTypeface(arial);
        secondOptionButton.setTypeface(arial);
        thirdOptionButton.setTypeface(arial);
        fourthOptionButton.setTypeface(arial);

        english = (TextView) findViewById(R.id.textView11);

        statistics = (TextView) findViewById(R.id.textView17);

        List<Integer> withMistakes = new ArrayList<>();
        List<Integer> withoutMistakes = new ArrayList<>();

        mapWithAllWords = new ArrayMap<>();
        orderToGo = new ArrayList<>();
        map = new ArrayMap<>();
        fourIndexesToShow = new ArrayList<>();
        categories = new ArrayList<>();

        // Fills map and mapWithAllWords, and may set finished, before anything
        // below reads them.
        loadCorrectWords();

        mapIndexes = new ArrayList<>();
        // The shuffle only randomizes the order in which words fall into the two groups below; the
        // list is cleared right after.
        mapIndexes.addAll(map.keySet());
        Collections.shuffle(mapIndexes);

        //divide into two groups, with and without mistakes
        for (int k = 0; k < map.size(); k++) {

            // Splits the ids by practisingMistakes. For example, counts {1:0, 2:3, 3:0} give
            // withMistakes [2] and withoutMistakes [1, 3], each then shuffled again.
            if (map.get(mapIndexes.get(k)).practisingMistakes > 0) {

                withMistakes.add(map.get(mapIndexes.get(k)).id);

            } else {

                withoutMistakes.add(map.get(mapIndexes.get(k)).id);
            }
        }

        Collections.shuffle(withMistakes);
        Collections.shuffle(withoutMistakes);

        mapIndexes.clear();

        // In finished mode the order is a plain shuffle of all ids, and orderToGo stays empty,
        // because answers no longer remove anything.
        if (finished) {

            mapIndexes.addAll(mapWithAllWords.keySet());
            Collections.shuffle(mapIndexes);

        } else {

            // orderToGo is still empty here, so the result is only the interleaving of clean and
            // mistake words. The call also stores that list in orderToGo; addAll copies its
            // elements, so mapIndexes and orderToGo are separate lists with equal contents.
            mapIndexes.addAll(fixPositionBeforeStart(orderToGo, withoutMistakes, withMistakes));
        }

        fourIndexesToShow.addAll(mapWithAllWords.keySet());
        Collections.shuffle(fourIndexesToShow);

        // mapIndexes.get returns an Integer, so this calls remove(Object) and deletes the current
        // word's id by value, not by position. The answer can then only appear once, as the last
        // slot.
        fourIndexesToShow.remove(mapIndexes.get(wordIndex));

        // After the shuffle, dropping from the front leaves three random distractors. With fewer
        // than four words in the category the list stays shorter, and a later lookup of a missing
        // slot throws IndexOutOfBoundsException.
        while (fourIndexesToShow.size() > 3) {

            fourIndexesToShow.remove(0);
        }

        fourIndexesToShow.add(mapIndexes.get(wordIndex));
        // A new list each round, because the previous one is still held, by copy, by the current
        // listeners.
        random = new ArrayList<>();

        for (int k = 0; k < 4; k++) {

            random.add(k);
        }

        Collections.shuffle(random);

        english.setText(map.get(mapIndexes.get(wordIndex)).english);

        // Button text goes through the permutation. For example, with random [2, 0, 3, 1] the
        // correct word in slot 3 lands on the third button.
        firstOptionButton.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(0))).hidatsa);
        secondOptionButton.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(1))).hidatsa);
        thirdOptionButton.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(2))).hidatsa);
        fourthOptionButton.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(3))).hidatsa);



        // initialize soundpool
        mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);

        soundPoolMap = new HashMap<>();

        // The sample file is looked up in app-private storage as the word id followed by the
        // string resource R.string.mp3. The returned sample id is kept under the word id for
        // play().
        soundPoolMap.put(mapWithAllWords.get(mapIndexes.get(wordIndex)).id, mSoundPool.load(getFilesDir().getPath() + "/" + mapWithAllWords.get(mapIndexes.get(wordIndex)).id + getString(R.string.mp3), 1));
        momentalN = mapWithAllWords.get(mapIndexes.get(wordIndex)).id;

        // Loading is asynchronous, so the flag is only set once the sample is ready. The listener
        // does not read wordIndex, which a right answer may have set to -1 by then.
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {

                loaded = true;
            }
        });

        // Snapshots for the listeners: goToNextWord clears fourIndexesToShow in place and replaces
        // random. It then installs new listeners with new snapshots, so each set of listeners
        // stays tied to its own round.
        final List<Integer> fourIndexesToShowFinal = new ArrayList<>(fourIndexesToShow);
        final List<Integer> randomFinal = new ArrayList<>(random);

        firstOptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares the current word's id with the id shown on this button, which is slot
                // random[0]. Equal ids mean the answer is right.
                if (mapWithAllWords.get(mapIndexes.get(wordIndex)).getId() == mapWithAllWords.get(fourIndexesToShowFinal.get(randomFinal.get(0))).id) {
                    firstOptionButton.setBackgroundResource(R.drawable.rounded_button_green);
                    // Marks the word as done for practising. The next loadCorrectWords drops it
                    // from map, and finalCheck needs this flag on every word.
                    mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingCorrect = true;
                    mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingMistakes = 0;
                    mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingReUse = true;
                    mistake = false;
                    // A word whose soundAddress holds the literal text "null" has no recording, so
                    // nothing is played for it.
                    if (!mapWithAllWords.get(mapIndexes.get(wordIndex)).soundAddress.equals("null") && loaded) {

                        play();
                    }

                    // In unfinished mode a right answer consumes the head of both aligned lists.
                    // The decrement makes goToNextWord's increment return wordIndex to 0, which is
                    // now the next word.
                    if (!finished) {

                        orderToGo.remove(0);
                        mapIndexes.remove(0);
                        wordIndex--;
                    }


                } else {
                    mistake = true;
                    final MediaPlayer mp;
                    try {
                        // The error clip plays through its own MediaPlayer, which releases itself
                        // on completion; a failure only prints the stack trace and the answer is
                        // still recorded.
                        mp = MediaPlayer.create(PracticingActivity.this, R.raw.error);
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

                    firstOptionButton.setBackgroundResource(R.drawable.rounded_button_red);
                    // Finds the button that holds the right answer by comparing the hash code of
                    // each button text with that of the current word's hidatsa, and marks that
                    // button green.
                    if (secondOptionButton.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
                        secondOptionButton.setBackgroundResource(R.drawable.rounded_button_green);
                    } else if (thirdOptionButton.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
                        thirdOptionButton.setBackgroundResource(R.drawable.rounded_button_green);
                    } else if (fourthOptionButton.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
                        fourthOptionButton.setBackgroundResource(R.drawable.rounded_button_green);
                    }

                    // The raised count is what fixPositionDuringGame uses to treat this word as
                    // one with mistakes after the reload.
                    mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingMistakes++;
                }
                // Must run on every answer: goToNextWord may reload all words from the file, and
                // counts not written here would be lost.
                updateDatabase();
                // Disabling all options allows one answer per round; goToNextWord re-enables them.
                firstOptionButton.setEnabled(false);
                secondOptionButton.setEnabled(false);
                thirdOptionButton.setEnabled(false);
                fourthOptionButton.setEnabled(false);
                nextButton.setEnabled(true);
                nextButton.setVisibility(View.VISIBLE);

            }
        });

        // Same flow as the first button, checked against slot random[1].
        secondOptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mapWithAllWords.get(mapIndexes.get(wordIndex)).getId() == mapWithAllWords.get(fourIndexesToShowFinal.get(randomFinal.get(1))).id) {
                    secondOptionButton.setBackgroundResource(R.drawable.rounded_button_green);
                    mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingCorrect = true;
                    mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingMistakes = 0;
                    mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingReUse = true;
                    mistake = false;
                    if (!mapWithAllWords.get(mapIndexes.get(wordIndex)).soundAddress.equals("null")) {

                        // Playback here also needs API level ICE_CREAM_SANDWICH or higher besides
                        // a loaded sample; the first button's handler checks only loaded.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && loaded) {

                            play();
                        }
                    }

                    if (!finished) {

                        orderToGo.remove(0);
                        mapIndexes.remove(0);
                        wordIndex--;
                    }

                } else {
                    mistake = true;
                    final MediaPlayer mp;
                    try {
                        mp = MediaPlayer.create(PracticingActivity.this, R.raw.error);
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

                    secondOptionButton.setBackgroundResource(R.drawable.rounded_button_red);
                    if (firstOptionButton.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
                        firstOptionButton.setBackgroundResource(R.drawable.rounded_button_green);
                    } else if (thirdOptionButton.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
                        thirdOptionButton.setBackgroundResource(R.drawable.rounded_button_green);
                    } else if (fourthOptionButton.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
                        fourthOptionButton.setBackgroundResource(R.drawable.rounded_button_green);
                    }

                    mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingMistakes++;
                }
                updateDatabase();
                firstOptionButton.setEnabled(false);
                secondOptionButton.setEnabled(false);
                thirdOptionButton.setEnabled(false);
                fourthOptionButton.setEnabled(false);
                nextButton.setEnabled(true);
                nextButton.setVisibility(View.VISIBLE);

            }
        });

        // Same flow as the first button, checked against slot random[2].
        thirdOptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mapWithAllWords.get(mapIndexes.get(wordIndex)).getId() == mapWithAllWords.get(fourIndexesToShowFinal.get(randomFinal.get(2))).id) {
                    thirdOptionButton.setBackgroundResource(R.drawable.rounded_button_green);
                    mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingCorrect = true;
                    mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingMistakes = 0;
                    mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingReUse = true;
                    mistake = false;
                    if (!mapWithAllWords.get(mapIndexes.get(wordIndex)).soundAddress.equals("null")) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && loaded) {

                            play();
                        }
                    }

                    if (!finished) {

                        orderToGo.remove(0);
                        mapIndexes.remove(0);
                        wordIndex--;
                    }

                } else {
                    mistake = true;
                    final MediaPlayer mp;
                    try {
                        mp = MediaPlayer.create(PracticingActivity.this, R.raw.error);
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

                    thirdOptionButton.setBackgroundResource(R.drawable.rounded_button_red);
                    if (firstOptionButton.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
                        firstOptionButton.setBackgroundResource(R.drawable.rounded_button_green);
                    } else if (secondOptionButton.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
                        secondOptionButton.setBackgroundResource(R.drawable.rounded_button_green);
                    } else if (fourthOptionButton.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
                        fourthOptionButton.setBackgroundResource(R.drawable.rounded_button_green);
                    }

                    mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingMistakes++;
                }
                updateDatabase();
                firstOptionButton.setEnabled(false);
                secondOptionButton.setEnabled(false);
                thirdOptionButton.setEnabled(false);
                fourthOptionButton.setEnabled(false);
                nextButton.setEnabled(true);
                nextButton.setVisibility(View.VISIBLE);

            }
        });

        // Same flow as the first button, checked against slot random[3].
        fourthOptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mapWithAllWords.get(mapIndexes.get(wordIndex)).getId() == mapWithAllWords.get(fourIndexesToShowFinal.get(randomFinal.get(3))).id) {
                    fourthOptionButton.setBackgroundResource(R.drawable.rounded_button_green);
                    mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingCorrect = true;
                    mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingMistakes = 0;
                    mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingReUse = true;
                    mistake = false;
                    if (!mapWithAllWords.get(mapIndexes.get(wordIndex)).soundAddress.equals("null")) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && loaded) {

                            play();
                        }
                    }

                    if (!finished) {

                        orderToGo.remove(0);
                        mapIndexes.remove(0);
                        wordIndex--;
                    }

                } else {
                    mistake = true;
                    final MediaPlayer mp;
                    try {
                        mp = MediaPlayer.create(PracticingActivity.this, R.raw.error);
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

                    fourthOptionButton.setBackgroundResource(R.drawable.rounded_button_red);
                    if (firstOptionButton.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
                        firstOptionButton.setBackgroundResource(R.drawable.rounded_button_green);
                    } else if (secondOptionButton.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
                        secondOptionButton.setBackgroundResource(R.drawable.rounded_button_green);
                    } else if (thirdOptionButton.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
                        thirdOptionButton.setBackgroundResource(R.drawable.rounded_button_green);
                    }

                    mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingMistakes++;
                }
                updateDatabase();
                firstOptionButton.setEnabled(false);
                secondOptionButton.setEnabled(false);
                thirdOptionButton.setEnabled(false);
                fourthOptionButton.setEnabled(false);
                nextButton.setEnabled(true);
                nextButton.setVisibility(View.VISIBLE);

            }
        });
        // Counts words with practisingCorrect over the whole category. For example, 7 of 20 gives
        // 7/20 = 0.35, shown as "7/20 (35 %)".
        List<Integer> keysWithAllWords = new ArrayList<>(mapWithAllWords.keySet());
        int correctWords = 0;
        for (int l = 0; l < mapWithAllWords.size(); l++) {

            if (mapWithAllWords.get(keysWithAllWords.get(l)).practisingCorrect) {

                correctWords++;
            }
        }
        statistics.setText(getString(R.string.correctWords) + " - " + correctWords + "/" + mapWithAllWords.size() + " (" + Math.round(((float) correctWords / mapWithAllWords.size()) * 100) + " %)");
    }


    /**
     * Plays the sample of word momentalN at full volume on both channels, priority 1, no loop,
     * normal rate. Needs a loaded sample for that id, which the callers check through loaded.
     */
    private void play() {
        mSoundPool.play(soundPoolMap.get(momentalN), 1, 1, 1, 0, 1f);
    }

    //this should make sure that the words with mistakes show up only between words without mistakes
    private List<Integer> fixPositionBeforeStart(List<Integer> leftOrder, List<Integer> letGoOrder, List<Integer> backAgain) {

        // Returns leftOrder followed by letGoOrder and backAgain interleaved, so that 2 to 4 clean
        // words come before each mistake word. It also stores the result in orderToGo. For
        // example, letGoOrder [a,b,c,d,e,f], backAgain [X,Y] and gaps 3,2 give a,b,c,X,d,e,Y,f.
        List<Integer> positions = new ArrayList<>();
        List<Integer> newOrder = new ArrayList<>();

        //take leftOrder elements and save them to the newOrder
        Log.d("TAGneworder", String.valueOf(leftOrder));
        for (int k = 0; k < leftOrder.size(); k++) {

            newOrder.add(leftOrder.get(k));
        }

        // If one group is empty there is nothing to interleave, and the other group is appended as
        // it stands.
        if (letGoOrder.size() == 0) {

            newOrder.addAll(backAgain);
            orderToGo = newOrder;
            Log.d("TAGmist", String.valueOf(orderToGo));
            return newOrder;
        } else if (backAgain.size() == 0) {

            newOrder.addAll(letGoOrder);
            orderToGo = newOrder;
            Log.d("TAGunfi", String.valueOf(orderToGo));
            return newOrder;
        }

        Random rand = new Random();

        //a random gap of 2 to 4 words without mistakes before each word of backAgain
        for (int k = 0; k < backAgain.size(); k++) {

            // nextInt(3) yields 0 to 2, so each gap is 4, 3 or 2.
            positions.add(4 - rand.nextInt(3));
        }

        int positionIntegerLetGo = 0;
        int positionIntegerBackAgain = 0;

        // Running out of clean words throws inside the inner loop before the current mistake word
        // is added. The handler then appends backAgain from positionIntegerBackAgain onward. For
        // example, letGoOrder [a,b], backAgain [X,Y] and a gap of 3 give a,b,X,Y.
        try {
            for (int i = 0; i < backAgain.size(); i++) {

                for (int k = 0; k < positions.get(i); k++) {

                    newOrder.add(letGoOrder.get(positionIntegerLetGo));
                    positionIntegerLetGo++;
                }

                newOrder.add(backAgain.get(positionIntegerBackAgain));
                positionIntegerBackAgain++;
            }
        } catch (IndexOutOfBoundsException e) {
            Log.e("TAG", "not enough unfinished words");
            for (int k = positionIntegerBackAgain; k < backAgain.size(); k++) {

                newOrder.add(backAgain.get(k));
            }
            orderToGo = newOrder;
            Log.d("TAGnoteo", String.valueOf(orderToGo));
            return newOrder;
        }

        // Clean words left after the last mistake word go to the end in their existing order.
        if (positionIntegerLetGo < letGoOrder.size()) {

            for (int k = positionIntegerLetGo; k < letGoOrder.size(); k++) {

                newOrder.add(letGoOrder.get(k));
            }
        }
        orderToGo = newOrder;
        Log.d("TAGcompl", String.valueOf(orderToGo));
        return newOrder;
    }

    /**
     * Rebuilds orderToGo after a wrong answer, with the missed word at its head and its count
     * already raised on reload. Everything from the second entry up to the last mistake word keeps
     * its place; the missed word joins the mistake group and the rest is re-interleaved. For
     * example, [M,a,b,X,c,d] with M and X having mistakes gives a,b,X, then M after 2 to 4 clean
     * words. Since only c and d are left, that is a,b,X,c,d,M. Needs orderToGo to be non-empty.
     */
    private List<Integer> fixPositionDuringGame() {

        List<Integer> listToMove = new ArrayList<>();

        //find the last word in the order that has mistakes
        int lastMistakeId = orderToGo.get(0);
        // The loop keeps overwriting, so it ends with the last id in the order whose word has
        // mistakes; the missed word at the head guarantees one is found.
        for (int k = 0; k < orderToGo.size(); k++) {

            if (mapWithAllWords.get(orderToGo.get(k)).practisingMistakes > 0) {

                lastMistakeId = orderToGo.get(k);
            }
        }

        //This takes all elements up to and including the lastMistakeId and binds them in a listToMove
        while (orderToGo.get(0) != lastMistakeId) {

            listToMove.add(orderToGo.get(0));
            orderToGo.remove(0);

            if (orderToGo.size() == 0) {

                break;
            }
        }

        //this is done because in case of a single element to be bound, it wouldn't work
        listToMove.add(orderToGo.get(0));
        orderToGo.remove(0);

        //this searches through the rest and divides into two groups, with and without mistakes
        List<Integer> withoutMistakes = new ArrayList<>();
        List<Integer> withMistakes = new ArrayList<>();

        // By this point orderToGo holds only the words after the last mistake word, so only those
        // are regrouped.
        for (int k = 0; k < orderToGo.size(); k++) {

            if (mapWithAllWords.get(orderToGo.get(k)).practisingMistakes > 0) {

                withMistakes.add(mapWithAllWords.get(orderToGo.get(k)).id);
            } else {

                withoutMistakes.add(mapWithAllWords.get(orderToGo.get(k)).id);
            }
        }

        //this adds the listToMove into group with mistakes
        withMistakes.add(listToMove.get(0));
        // The missed word moves to the end of the mistake group, and the rest of listToMove
        // becomes the fixed prefix passed as leftOrder.
        listToMove.remove(0);

        return fixPositionBeforeStart(listToMove, withoutMistakes, withMistakes);
    }

    /**
     * True only when every word in map has practisingReUse; an empty map also gives true. It reads
     * the in-memory objects, which the click handlers change directly.
     */
    private boolean finalCheck() {

        List<Integer> mapIndexesForCheck = new ArrayList<>(map.keySet());
        for (int k = 0; k < map.size(); k++) {

            if (!map.get(mapIndexesForCheck.get(k)).practisingReUse) {

                return false;
            }
        }

        return true;
    }

    /**
     * Advances to the next round: resets the buttons, may reload and reorder the words, then
     * builds the new options, listeners and statistics. The View parameter is not used.
     */
    public void goToNextWord(View view) {
        wordIndex++;

        // Wraps past the end of the queue. In finished mode this restarts the same shuffled order.
        if (mapIndexes.size() == wordIndex) {

            wordIndex = 0;
        }

        random.clear();

        nextButton.setVisibility(View.INVISIBLE);
        firstOptionButton.setEnabled(true);
        secondOptionButton.setEnabled(true);
        thirdOptionButton.setEnabled(true);
        fourthOptionButton.setEnabled(true);
        nextButton.setEnabled(false);

        firstOptionButton.setBackgroundResource(R.drawable.rounded_button);
        secondOptionButton.setBackgroundResource(R.drawable.rounded_button);
        thirdOptionButton.setBackgroundResource(R.drawable.rounded_button);
        fourthOptionButton.setBackgroundResource(R.drawable.rounded_button);

        //this should handle mapindexes getting emptied
        if (mapIndexes.size() == 0) {

            mapIndexes.addAll(mapWithAllWords.keySet());
            Collections.shuffle(mapIndexes);
        }
        if (!finished) {

            //this should handle the map getting emptied
            if (finalCheck()) {

                wordIndex = 0;

                mapIndexes.clear();
                map.clear();
                mapWithAllWords.clear();

                loadCorrectWords();

                List<Integer> shuffledIds = new ArrayList<>(map.keySet());
                Collections.shuffle(shuffledIds);
                mapIndexes.addAll(shuffledIds);
            }

            //after a mistake, reorder the remaining words
            if (mistake) {

                mistake = false;
                wordIndex = 0;

                mapIndexes.clear();
                map.clear();
                mapWithAllWords.clear();

                loadCorrectWords();
                mapIndexes.addAll(fixPositionDuringGame());
            }
        }

        // Loads the new current word's audio. Playback becomes possible only after its
        // load-complete callback sets loaded again.
        loaded = false;
        soundPoolMap.put(mapWithAllWords.get(mapIndexes.get(wordIndex)).id, mSoundPool.load(getFilesDir().getPath() + "/" + mapWithAllWords.get(mapIndexes.get(wordIndex)).id + getString(R.string.mp3), 1));
        momentalN = mapWithAllWords.get(mapIndexes.get(wordIndex)).id;

        fourIndexesToShow.clear();
        fourIndexesToShow.addAll(mapWithAllWords.keySet());
        Collections.shuffle(fourIndexesToShow);

        // remove(Object) again, by value, for the same reason as in onCreate.
        fourIndexesToShow.remove(mapIndexes.get(wordIndex));

        while (fourIndexesToShow.size() > 3) {

            fourIndexesToShow.remove(0);
        }

        fourIndexesToShow.add(mapIndexes.get(wordIndex));
        random = new ArrayList<>();

        for (int k = 0; k < 4; k++) {

            random.add(k);
        }

        Collections.shuffle(random);

        english.setText(mapWithAllWords.get(mapIndexes.get(wordIndex)).english);

        firstOptionButton.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(0))).hidatsa);
        secondOptionButton.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(1))).hidatsa);
        thirdOptionButton.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(2))).hidatsa);
        fourthOptionButton.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(3))).hidatsa);

        final List<Integer> fourIndexesToShowFinal = new ArrayList<>(fourIndexesToShow);
        final List<Integer> randomFinal = new ArrayList<>(random);

        firstOptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mapWithAllWords.get(mapIndexes.get(wordIndex)).getId() == mapWithAllWords.get(fourIndexesToShowFinal.get(randomFinal.get(0))).id) {
                    firstOptionButton.setBackgroundResource(R.drawable.rounded_button_green);
                    mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingCorrect = true;
                    mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingMistakes = 0;
                    mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingReUse = true;
                    mistake = false;
                    if (!mapWithAllWords.get(mapIndexes.get(wordIndex)).soundAddress.equals("null") && loaded) {

                        play();
                    }

                    if (!finished) {

                        orderToGo.remove(0);
                        mapIndexes.remove(0);
                        wordIndex--;
                    }

                } else {
                    mistake = true;
                    final MediaPlayer mp;
                    try {
                        mp = MediaPlayer.create(PracticingActivity.this, R.raw.error);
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

                    firstOptionButton.setBackgroundResource(R.drawable.rounded_button_red);
                    if (thirdOptionButton.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
                        thirdOptionButton.setBackgroundResource(R.drawable.rounded_button_green);
                    } else if (secondOptionButton.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
                        secondOptionButton.setBackgroundResource(R.drawable.rounded_button_green);
                    } else if (fourthOptionButton.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
                        fourthOptionButton.setBackgroundResource(R.drawable.rounded_button_green);
                    }

                    mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingMistakes++;
                }
                updateDatabase();
                firstOptionButton.setEnabled(false);
                secondOptionButton.setEnabled(false);
                thirdOptionButton.setEnabled(false);
                fourthOptionButton.setEnabled(false);
                nextButton.setEnabled(true);
                nextButton.setVisibility(View.VISIBLE);

            }
        });

        secondOptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mapWithAllWords.get(mapIndexes.get(wordIndex)).getId() == mapWithAllWords.get(fourIndexesToShowFinal.get(randomFinal.get(1))).id) {
                    secondOptionButton.setBackgroundResource(R.drawable.rounded_button_green);
                    mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingCorrect = true;
                    mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingMistakes = 0;
                    mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingReUse = true;
                    mistake = false;
                    if (!mapWithAllWords.get(mapIndexes.get(wordIndex)).soundAddress.equals("null")) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && loaded) {

                            play();
                        }
                    }

                    if (!finished) {

                        orderToGo.remove(0);
                        mapIndexes.remove(0);
                        wordIndex--;
                    }

                } else {
                    mistake = true;
                    final MediaPlayer mp;
                    try {
                        mp = MediaPlayer.create(PracticingActivity.this, R.raw.error);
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

                    secondOptionButton.setBackgroundResource(R.drawable.rounded_button_red);
                    if (firstOptionButton.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
                        firstOptionButton.setBackgroundResource(R.drawable.rounded_button_green);
                    } else if (thirdOptionButton.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
                        thirdOptionButton.setBackgroundResource(R.drawable.rounded_button_green);
                    } else if (fourthOptionButton.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
                        fourthOptionButton.setBackgroundResource(R.drawable.rounded_button_green);
                    }

                    mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingMistakes++;
                }
                updateDatabase();
                firstOptionButton.setEnabled(false);
                secondOptionButton.setEnabled(false);
                thirdOptionButton.setEnabled(false);
                fourthOptionButton.setEnabled(false);
                nextButton.setEnabled(true);
                nextButton.setVisibility(View.VISIBLE);

            }
        });

        thirdOptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mapWithAllWords.get(mapIndexes.get(wordIndex)).getId() == mapWithAllWords.get(fourIndexesToShowFinal.get(randomFinal.get(2))).id) {
                    thirdOptionButton.setBackgroundResource(R.drawable.rounded_button_green);
                    mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingCorrect = true;
                    mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingMistakes = 0;
                    mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingReUse = true;
                    mistake = false;
                    if (!mapWithAllWords.get(mapIndexes.get(wordIndex)).soundAddress.equals("null")) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && loaded) {

                            play();
                        }
                    }

                    if (!finished) {

                        orderToGo.remove(0);
                        mapIndexes.remove(0);
                        wordIndex--;
                    }

                } else {
                    mistake = true;
                    final MediaPlayer mp;
                    try {
                        mp = MediaPlayer.create(PracticingActivity.this, R.raw.error);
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

                    thirdOptionButton.setBackgroundResource(R.drawable.rounded_button_red);
                    if (firstOptionButton.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
                        firstOptionButton.setBackgroundResource(R.drawable.rounded_button_green);
                    } else if (secondOptionButton.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
                        secondOptionButton.setBackgroundResource(R.drawable.rounded_button_green);
                    } else if (fourthOptionButton.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
                        fourthOptionButton.setBackgroundResource(R.drawable.rounded_button_green);
                    }

                    mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingMistakes++;
                }
                updateDatabase();
                firstOptionButton.setEnabled(false);
                secondOptionButton.setEnabled(false);
                thirdOptionButton.setEnabled(false);
                fourthOptionButton.setEnabled(false);
                nextButton.setEnabled(true);
                nextButton.setVisibility(View.VISIBLE);

            }
        });

        fourthOptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mapWithAllWords.get(mapIndexes.get(wordIndex)).getId() == mapWithAllWords.get(fourIndexesToShowFinal.get(randomFinal.get(3))).id) {
                    fourthOptionButton.setBackgroundResource(R.drawable.rounded_button_green);
                    mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingCorrect = true;
                    mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingMistakes = 0;
                    mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingReUse = true;
                    mistake = false;
                    if (!mapWithAllWords.get(mapIndexes.get(wordIndex)).soundAddress.equals("null")) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && loaded) {

                            play();
                        }
                    }

                    if (!finished) {

                        orderToGo.remove(0);
                        mapIndexes.remove(0);
                        wordIndex--;
                    }

                } else {
                    mistake = true;
                    final MediaPlayer mp;
                    try {
                        mp = MediaPlayer.create(PracticingActivity.this, R.raw.error);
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

                    fourthOptionButton.setBackgroundResource(R.drawable.rounded_button_red);
                    if (firstOptionButton.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
                        firstOptionButton.setBackgroundResource(R.drawable.rounded_button_green);
                    } else if (secondOptionButton.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
                        secondOptionButton.setBackgroundResource(R.drawable.rounded_button_green);
                    } else if (thirdOptionButton.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
                        thirdOptionButton.setBackgroundResource(R.drawable.rounded_button_green);
                    }

                    mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingMistakes++;
                }
                updateDatabase();
                firstOptionButton.setEnabled(false);
                secondOptionButton.setEnabled(false);
                thirdOptionButton.setEnabled(false);
                fourthOptionButton.setEnabled(false);
                nextButton.setEnabled(true);
                nextButton.setVisibility(View.VISIBLE);

            }
        });

        List<Integer> keysWithAllWords = new ArrayList<>(mapWithAllWords.keySet());
        int correctWords = 0;

        for (int l = 0; l < mapWithAllWords.size(); l++) {

            if (mapWithAllWords.get(keysWithAllWords.get(l)).practisingCorrect) {

                correctWords++;
            }
        }
        statistics.setText(getString(R.string.correctWords) + " - " + correctWords + "/" + mapWithAllWords.size() + " (" + Math.round(((float) correctWords / mapWithAllWords.size()) * 100) + " %)");
    }

    /**
     * Reads "<category>WordsDatabase.txt" from app-private storage into both maps, then
     * removes words already marked practisingReUse from map. Callers clear map and mapWithAllWords
     * first, because this method only adds; entries with the same id overwrite. A missing or
     * unreadable file is only printed, and the maps keep whatever they held.
     */
    private void loadCorrectWords() {
        //FIRST READ WORDS DATABASE TXT
        try {

            FileInputStream fis = openFileInput(categoryName + "WordsDatabase.txt");
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            String line;

            while ((line = br.readLine()) != null) {

                // Each line needs 20 semicolon-separated fields in the order read below.
                // Integer.valueOf and Long.valueOf throw NumberFormatException on a malformed
                // field, which is not caught here. Boolean.valueOf gives true only for the text
                // "true", ignoring case.
                String[] wordElements = line.split(";");

                Word word = new Word();
                word.id = Integer.valueOf(wordElements[0]);
                word.categoryId = Integer.valueOf(wordElements[1]);
                word.english = wordElements[2];
                word.hidatsa = wordElements[3];
                word.imageAddress = wordElements[4];
                word.soundAddress = wordElements[5];
                word.learningMistakes = Integer.valueOf(wordElements[6]);
                word.practisingMistakes = Integer.valueOf(wordElements[7]);
                word.listeningMistakes = Integer.valueOf(wordElements[8]);
                word.spellingMistakes = Integer.valueOf(wordElements[9]);
                word.learningReUse = Boolean.valueOf(wordElements[10]);
                word.practisingReUse = Boolean.valueOf(wordElements[11]);
                word.listeningReUse = Boolean.valueOf(wordElements[12]);
                word.spellingReUse = Boolean.valueOf(wordElements[13]);
                word.learningCorrect = Boolean.valueOf(wordElements[14]);
                word.practisingCorrect = Boolean.valueOf(wordElements[15]);
                word.listeningCorrect = Boolean.valueOf(wordElements[16]);
                word.spellingCorrect = Boolean.valueOf(wordElements[17]);
                word.time = Long.valueOf(wordElements[18]);
                word.created = Long.valueOf(wordElements[19]);

                // The same Word instance goes into both maps, so a flag set through
                // mapWithAllWords is seen through map.
                map.put(word.id, word);
                mapWithAllWords.put(word.id, word);
            }

            br.close();
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The keys are copied and the size fixed first, so removing entries from map does not
        // disturb the loop.
        List<Integer> keysFromMap = new ArrayList<>(map.keySet());
        int mapSize = map.size();
        //if the map already had a practising run, this should remove the correct elements from it, so they won't show up in practising
        for (int k = 0; k < mapSize; k++) {

            if (map.get(keysFromMap.get(k)).practisingReUse) {

                map.remove(keysFromMap.get(k));
            }
        }
        //once the map is empty the above cycle should stop recycling and give full map again
        if (map.isEmpty()) {

            map.putAll(mapWithAllWords);
            finished = true;
        }
    }

    /**
     * Writes every word back to the word file, then re-reads the category file and writes this
     * category's practising percentage into percentageTwo. The word file round-trip relies on
     * Word.toString producing a line in the format loadCorrectWords parses.
     */
    private void updateDatabase() {

        //UPDATE WORDSDATABASE
        List<Integer> keysForUpdateFromMapWithAllWords = new ArrayList<>(mapWithAllWords.keySet());

        int correctWords = 0;
        for (int k = 0; k < mapWithAllWords.size(); k++) {

            if (mapWithAllWords.get(keysForUpdateFromMapWithAllWords.get(k)).practisingCorrect) {

                correctWords++;
            }
        }

        // Share of words with practisingCorrect, rounded. For example, 3 of 8 gives 0.375 * 100 =
        // 37.5, which rounds to 38.
        int percentage = Math.round(((float) correctWords / mapWithAllWords.size()) * 100);
        try {

            // MODE_PRIVATE replaces the whole file, so every word is written again, not just the
            // one answered.
            FileOutputStream fos = openFileOutput(categoryName + "WordsDatabase.txt", Context.MODE_PRIVATE);

            for (int k = 0; k < mapWithAllWords.size(); k++) {

                fos.write(mapWithAllWords.get(keysForUpdateFromMapWithAllWords.get(k)).toString().getBytes());
                fos.write("\n".getBytes());
            }

            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        //UPDATE CATEGORYDATABASE
        categories.clear();
        try {

            FileInputStream fis = openFileInput("categoryDatabase.txt");
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            String line;

            while ((line = br.readLine()) != null) {

                // Each category line needs 8 semicolon-separated fields in the order read below.
                String[] categoryElements = line.split(";");

                Category currentCategory = new Category();
                currentCategory.id = Integer.valueOf(categoryElements[0]);
                currentCategory.name = categoryElements[1];
                currentCategory.percentageOne = Integer.valueOf(categoryElements[2]);
                currentCategory.percentageTwo = Integer.valueOf(categoryElements[3]);
                currentCategory.percentageThree = Integer.valueOf(categoryElements[4]);
                currentCategory.percentageFour = Integer.valueOf(categoryElements[5]);
                currentCategory.unlocked = Boolean.valueOf(categoryElements[6]);
                currentCategory.paidVersion = Integer.valueOf(categoryElements[7]);

                categories.add(currentCategory);
            }
            br.close();
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        for (int k = 0; k < categories.size(); k++) {

            // A category already at 100 is left alone, so the score cannot fall back and the
            // dialog appears only on the answer that first reaches 100.
            if (categories.get(k).name.equals(categoryName) && categories.get(k).percentageTwo < 100) {

                categories.get(k).percentageTwo = percentage;

                if (percentage == 100) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    builder.setMessage(R.string.achieved100)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok, null);
                    AlertDialog alert = builder.create();
                    alert.show();
                    // Stops at the category that just reached 100; the file is still rewritten
                    // below with the new value.
                    break;
                }
            }
        }

        try {
            // The whole category file is rewritten from the parsed list, in the same order it was
            // read.
            FileOutputStream fos = openFileOutput("categoryDatabase.txt", Context.MODE_PRIVATE);

            for (int k = 0; k < categories.size(); k++) {

                fos.write(categories.get(k).toString().getBytes());
                fos.write("\n".getBytes());
            }

            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up button, enabled in onCreate, closes this screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish(); // go back

                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSoundPool.release();
    }
}
