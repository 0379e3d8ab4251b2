/*
 * Runs a four-question multiple-choice round for one word category. Each question shows a Hidatsa
 * word and four buttons carrying the English text of the same four round words in shuffled order.
 * onCreate reads the category's word records from a private file into map, preloads each round
 * word's audio into a SoundPool and wires the answer buttons. Each answer updates that word's
 * learning fields and calls updateDatabase, which rewrites the word file and the category's stored
 * percentage, and then the next button appears. goToNextWord advances currentIndex and, after the
 * fourth word, passes the category name, the mistake slots and the word keys to LearningActivity.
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
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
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
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity for one quiz round. It needs an int array extra "index" holding at least four word keys
 * that exist in the category's word file, and a string extra "categoryId" naming that category;
 * every map lookup below depends on both.
 */
public class LearningQuizActivity extends AppCompatActivity {

    /**
     * Keys into map for the round's words, taken from the "index" extra. Slots 0 to 3 are the
     * questions in order, and the same four words supply the answer choices for every question.
     */
    private int[] intendIndexes;
    /**
     * Slot in intendIndexes of the word being asked. It runs from 0 to 3 during the round, and
     * goToNextWord ends the round when it reaches 4.
     */
    private int currentIndex = 0;
    /**
     * Category name from the "categoryId" extra. It prefixes the word file name and is matched
     * against Category.name when the category file is rewritten.
     */
    private String categoryName;
    /**
     * Answer buttons 1 to 4. In every handler, answerButtonN pairs with random.get(N-1).
     */
    private Button answerButton1;
    private Button answerButton2;
    private Button answerButton3;
    private Button answerButton4;
    /**
     * Disabled and invisible until an answer is picked, so each question takes exactly one answer
     * before moving on.
     */
    private Button nextButton;
    /**
     * Every word record of the category, keyed by Word.id and filled by loadCorrectWords. The
     * whole map, not just the four round words, is counted for statistics and written back to the
     * file after each answer.
     */
    private Map<Integer, Word> map;
    /**
     * Scratch list that updateDatabase clears and refills from categoryDatabase.txt on each call,
     * so it holds nothing between calls.
     */
    private List<Category> categories;
    /**
     * Permutation of 0 to 3 that maps a button position to a slot of intendIndexes: button k shows
     * the English of intendIndexes[random.get(k)]. For example, random [2,0,3,1] puts the third
     * round word's English on the first button.
     */
    private List<Integer> random;
    /**
     * One entry per question slot. An entry stays 0 unless that question was answered wrongly, in
     * which case it holds that word's key. The array is handed to LearningActivity when the round
     * ends.
     */
    private final int[] mistakes = new int[4];
    /**
     * Shows the learned count for the whole category with a rounded percentage.
     */
    private TextView statistics;
    /**
     * Shows the Hidatsa text of the word currently asked.
     */
    private TextView hidatsa;
    /**
     * Holds the audio samples of the four round words and is released in onDestroy.
     */
    private SoundPool mSoundPool;
    /**
     * Maps a word id to the sample id that SoundPool returned when loading that word's file. play
     * looks up the current word here.
     */
    private Map<Integer,Integer> soundPoolMap;
    /**
     * Set by the load-complete listener. A correct answer plays audio only once this is true.
     */
    private boolean loaded = false;

    /**
     * Builds the first question by reading the extras, loading the words, preloading audio,
     * filling the buttons, wiring the handlers and showing statistics. The order matters because
     * the sound setup, button texts and handlers all read map and intendIndexes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning_quiz);

        //Change action bar colors and add back button
        ActionBar actionBar = getSupportActionBar();
        // Teal action bar with an up arrow; onOptionsItemSelected turns the up arrow into finish.
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#18a79d")));
        actionBar.setDisplayHomeAsUpEnabled(true);

        map = new ArrayMap<>();
        categories = new ArrayList<>();
        random = new ArrayList<>();

        // Read before loadCorrectWords and the sound setup, because the file name and every map
        // lookup below depend on these extras.
        intendIndexes = getIntent().getIntArrayExtra("index");
        categoryName = getIntent().getStringExtra("categoryId");

        answerButton1 = (Button) findViewById(R.id.button4);
        answerButton2 = (Button) findViewById(R.id.button5);
        answerButton3 = (Button) findViewById(R.id.button6);
        answerButton4 = (Button) findViewById(R.id.button10);
        nextButton = (Button) findViewById(R.id.button11);

        //Keep lowercase letters as they are
        answerButton1.setTransformationMethod(null);
        answerButton2.setTransformationMethod(null);
        answerButton3.setTransformationMethod(null);
        answerButton4.setTransformationMethod(null);

        //Button text color white
        answerButton1.setTextColor(Color.parseColor("#ffffff"));
        answerButton2.setTextColor(Color.parseColor("#ffffff"));
        answerButton3.setTextColor(Color.parseColor("#ffffff"));
        answerButton4.setTextColor(Color.parseColor("#ffffff"));

        //Hide the next button until an answer is chosen
        nextButton.setEnabled(false);
        // INVISIBLE rather than GONE keeps the button's layout space, so the answer buttons do not
        // shift when it appears.
        nextButton.setVisibility(View.INVISIBLE);

        hidatsa = (TextView) findViewById(R.id.textView5);
        statistics = (TextView) findViewById(R.id.textView16);

        //Insert TypeFace for TextViews
        Typeface font = Typeface.createFromAsset(getAssets(), "arial.ttf");
        // Only the Hidatsa text gets the arial.ttf font loaded from assets; the buttons keep their
        // default typeface.
        hidatsa.setTypeface(font);

        //Load words to map
        loadCorrectWords();

        // Every slot starts at 0, meaning no mistake is recorded for that question yet.
        mistakes[0] = 0;
        mistakes[1] = 0;
        mistakes[2] = 0;
        mistakes[3] = 0;

        //Shuffle the order of answers
        for (int i = 0; i < 4; i++) {
            random.add(i);
        }
        // Shuffled here once for the first question; goToNextWord reshuffles for each later
        // question.
        Collections.shuffle(random);

        //Inserting audio to sound pool
        mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        // The pool allows at most 10 streams at once and plays on the music stream.
        soundPoolMap = new HashMap<>();
        for (int i = 0; i < 4; ++i) {
            // Loads only the four round words, each from the files directory plus "/" plus the
            // word id plus the suffix in R.string.mp3, with priority 1. For example, id 42 loads
            // the files directory + "/42" + that suffix. Each round key must be present in map, or
            // the lookup fails here before any button is wired.
            soundPoolMap.put(map.get(intendIndexes[i]).id, mSoundPool.load(getFilesDir().getPath() + "/" + map.get(intendIndexes[i]).id + getString(R.string.mp3), 1));
        }
        // SoundPool loads samples asynchronously, so playback checks loaded rather than assuming
        // the samples are ready when onCreate returns.
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                loaded = true;
            }
        });

        //Set button names
        answerButton1.setText(map.get(intendIndexes[random.get(0)]).english);
        answerButton2.setText(map.get(intendIndexes[random.get(1)]).english);
        answerButton3.setText(map.get(intendIndexes[random.get(2)]).english);
        answerButton4.setText(map.get(intendIndexes[random.get(3)]).english);

        //Hidatsa word
        hidatsa.setText(map.get(intendIndexes[currentIndex]).hidatsa);

        // Handlers for the first question. The four differ only in which random slot they test and
        // in which order they scan the other buttons after a miss.
        answerButton1.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // The answer is correct when the asked word's id equals the id of the word behind
                // this button's random slot. Ids are compared, not button text.
                if (map.get(intendIndexes[currentIndex]).getId() == map.get(intendIndexes[random.get(0)]).id) {
                    //User is correct
                    answerButton1.setBackgroundResource(R.drawable.rounded_button_green);
                    // A correct answer marks the word learned, resets its learning mistake count
                    // to 0, sets learningReUse and stamps the current time in milliseconds.
                    map.get(intendIndexes[currentIndex]).setLearningCorrect(true);
                    map.get(intendIndexes[currentIndex]).learningMistakes = 0;
                    map.get(intendIndexes[currentIndex]).learningReUse = true;
                    Calendar currentTime = Calendar.getInstance();
                    map.get(intendIndexes[currentIndex]).time = currentTime.getTimeInMillis();
                    //Play audio if exists
                    if (!map.get(intendIndexes[currentIndex]).soundAddress.equals("null") && loaded) {
                        play();
                    }
                } else {
                    try {
                        // The error tone plays through a short-lived MediaPlayer that releases
                        // itself on completion. Any failure in creating or starting it is printed,
                        // and the answer still counts as wrong.
                        MediaPlayer mp = MediaPlayer.create(LearningQuizActivity.this, R.raw.error);
                        mp.start();
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //User is wrong
                    answerButton1.setBackgroundResource(R.drawable.rounded_button_red);

                    // Turns green the button whose text equals the asked word's English. The
                    // else-if chain stops at the first match, so if two round words share English
                    // text, only the first one in this order is highlighted.
                    if (answerButton2.getText().toString().equals ( map.get(intendIndexes[currentIndex]).english) ) {
                        answerButton2.setBackgroundResource(R.drawable.rounded_button_green);
                    }
                    else if (answerButton3.getText().toString().equals ( map.get(intendIndexes[currentIndex]).english) ) {
                        answerButton3.setBackgroundResource(R.drawable.rounded_button_green);
                    }
                    else if (answerButton4.getText().toString().equals ( map.get(intendIndexes[currentIndex]).english) ) {
                        answerButton4.setBackgroundResource(R.drawable.rounded_button_green);
                    }
                    // Stores the asked word's key in this question's slot for LearningActivity.
                    mistakes[currentIndex] = intendIndexes[currentIndex];
                    // Each wrong answer raises learningMistakes by one; a later correct answer
                    // resets it to 0.
                    map.get(intendIndexes[currentIndex]).learningMistakes++;
                }
                // Saves after every answer, before the buttons lock, so progress is kept even if
                // the activity is left mid-round.
                updateDatabase();
                // Locking all four buttons allows only one answer per question; goToNextWord
                // enables them again.
                answerButton1.setEnabled(false);
                answerButton2.setEnabled(false);
                answerButton3.setEnabled(false);
                answerButton4.setEnabled(false);
                nextButton.setEnabled(true);
                nextButton.setVisibility(View.VISIBLE);
            }
        });
        answerButton2.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // Same rule as the first handler, testing random slot 1.
                if (map.get(intendIndexes[currentIndex]).getId() == map.get(intendIndexes[random.get(1)]).id) {
                    //User is correct
                    answerButton2.setBackgroundResource(R.drawable.rounded_button_green);
                    map.get(intendIndexes[currentIndex]).setLearningCorrect(true);
                    map.get(intendIndexes[currentIndex]).learningMistakes = 0;
                    map.get(intendIndexes[currentIndex]).learningReUse = true;
                    Calendar currentTime = Calendar.getInstance();
                    map.get(intendIndexes[currentIndex]).time = currentTime.getTimeInMillis();
                    //Play audio if exists
                    if (!map.get(intendIndexes[currentIndex]).soundAddress.equals("null") && loaded) {
                        play();
                    }
                } else {
                    try {
                        MediaPlayer mp = MediaPlayer.create(LearningQuizActivity.this, R.raw.error);
                        mp.start();
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //User is wrong
                    answerButton2.setBackgroundResource(R.drawable.rounded_button_red);

                    // After a miss on button 2, scans buttons 1, 3 and 4 in that order for the
                    // correct English.
                    if (answerButton1.getText().toString().equals ( map.get(intendIndexes[currentIndex]).english) ) {
                        answerButton1.setBackgroundResource(R.drawable.rounded_button_green);
                    }
                    else if (answerButton3.getText().toString().equals ( map.get(intendIndexes[currentIndex]).english) ) {
                        answerButton3.setBackgroundResource(R.drawable.rounded_button_green);
                    }
                    else if (answerButton4.getText().toString().equals ( map.get(intendIndexes[currentIndex]).english) ) {
                        answerButton4.setBackgroundResource(R.drawable.rounded_button_green);
                    }
                    // The same two updates as in the first handler, in the other order; neither
                    // depends on the other.
                    map.get(intendIndexes[currentIndex]).learningMistakes++;
                    mistakes[currentIndex] = intendIndexes[currentIndex];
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
        answerButton3.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // Same rule, testing random slot 2.
                if (map.get(intendIndexes[currentIndex]).getId() == map.get(intendIndexes[random.get(2)]).id) {
                    //User is correct
                    answerButton3.setBackgroundResource(R.drawable.rounded_button_green);
                    map.get(intendIndexes[currentIndex]).setLearningCorrect(true);
                    map.get(intendIndexes[currentIndex]).learningMistakes = 0;
                    map.get(intendIndexes[currentIndex]).learningReUse = true;
                    Calendar currentTime = Calendar.getInstance();
                    map.get(intendIndexes[currentIndex]).time = currentTime.getTimeInMillis();
                    //Play audio if exists
                    if (!map.get(intendIndexes[currentIndex]).soundAddress.equals("null") && loaded) {
                        play();
                    }
                } else {
                    try {
                        MediaPlayer mp = MediaPlayer.create(LearningQuizActivity.this, R.raw.error);
                        mp.start();
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //User is wrong
                    answerButton3.setBackgroundResource(R.drawable.rounded_button_red);

                    // After a miss on button 3, scans buttons 2, 1 and 4 in that order.
                    if (answerButton2.getText().toString().equals ( map.get(intendIndexes[currentIndex]).english) ) {
                        answerButton2.setBackgroundResource(R.drawable.rounded_button_green);
                    }
                    else if (answerButton1.getText().toString().equals ( map.get(intendIndexes[currentIndex]).english) ) {
                        answerButton1.setBackgroundResource(R.drawable.rounded_button_green);
                    }
                    else if (answerButton4.getText().toString().equals ( map.get(intendIndexes[currentIndex]).english) ) {
                        answerButton4.setBackgroundResource(R.drawable.rounded_button_green);
                    }
                    mistakes[currentIndex] = intendIndexes[currentIndex];
                    map.get(intendIndexes[currentIndex]).learningMistakes++;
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
        answerButton4.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // Same rule, testing random slot 3.
                if (map.get(intendIndexes[currentIndex]).getId() == map.get(intendIndexes[random.get(3)]).id) {
                    //User is correct
                    answerButton4.setBackgroundResource(R.drawable.rounded_button_green);
                    map.get(intendIndexes[currentIndex]).setLearningCorrect(true);
                    map.get(intendIndexes[currentIndex]).learningMistakes = 0;
                    map.get(intendIndexes[currentIndex]).learningReUse = true;
                    Calendar currentTime = Calendar.getInstance();
                    map.get(intendIndexes[currentIndex]).time = currentTime.getTimeInMillis();
                    //Play audio if exists
                    if (!map.get(intendIndexes[currentIndex]).soundAddress.equals("null") && loaded) {
                        play();
                    }
                } else {
                    try {
                        MediaPlayer mp = MediaPlayer.create(LearningQuizActivity.this, R.raw.error);
                        mp.start();
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //User is wrong
                    answerButton4.setBackgroundResource(R.drawable.rounded_button_red);

                    // After a miss on button 4, scans buttons 2, 3 and 1 in that order.
                    if (answerButton2.getText().toString().equals ( map.get(intendIndexes[currentIndex]).english) ) {
                        answerButton2.setBackgroundResource(R.drawable.rounded_button_green);
                    }
                    else if (answerButton3.getText().toString().equals ( map.get(intendIndexes[currentIndex]).english) ) {
                        answerButton3.setBackgroundResource(R.drawable.rounded_button_green);
                    }
                    else if (answerButton1.getText().toString().equals ( map.get(intendIndexes[currentIndex]).english) ) {
                        answerButton1.setBackgroundResource(R.drawable.rounded_button_green);
                    }
                    map.get(intendIndexes[currentIndex]).learningMistakes++;
                    mistakes[currentIndex] = intendIndexes[currentIndex];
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

        // Counts learned words across the whole category. list and map.size() stay in step because
        // map is not changed during the loop.
        List<Integer> list = new ArrayList<>(map.keySet());
        int learnedCount = 0;
        for (int i = 0; i < map.size(); i++) {
            if (map.get(list.get(i)).learningCorrect) {
                learnedCount++;
            }
        }
        // The float cast keeps the division from truncating to 0. For example, 3 learned out of 12
        // shows "3/12" and Math.round(0.25 * 100) = 25 %.
        statistics.setText(getString(R.string.correctWords) + " - " + learnedCount + "/" + map.size() + " (" + Math.round((float) learnedCount / map.size() * 100.f) + " %)");
    }

    /**
     * Plays the current word's preloaded sample at full left and right volume, with priority 1, no
     * loop (0) and normal rate 1.0. The asked word is one of the four loaded in onCreate, so its
     * id has an entry in soundPoolMap.
     */
    private void play() {
        float streamVolume = 1.f;
        mSoundPool.play(soundPoolMap.get(map.get(intendIndexes[currentIndex]).id), streamVolume, streamVolume, 1, 0, 1.f);
    }

    /**
     * Removes every ?, /, ., ! and comma and keeps all other characters. For example, "Hi, you!"
     * becomes "Hi you".
     */
    public String fixString(String s) {
        s = s.replace("?", "");
        s = s.replace("/", "");
        s = s.replace(".", "");
        s = s.replace("!", "");
        s = s.replace(",", "");

        return s;
    }

    /**
     * Writes every word record of the category back to its private file, then reloads
     * categoryDatabase.txt, updates this category's first percentage and writes that file back.
     * Every answer handler calls it.
     */
    private void updateDatabase() {
        List<Integer> list = new ArrayList<>(map.keySet());
        int learnedCount = 0;
        for (int i = 0; i < map.size(); i++) {
            if (map.get(list.get(i)).learningCorrect) {
                learnedCount++;
            }
        }

        // Rounded share of learned words in the category, computed before any file is touched; it
        // feeds percentageOne below.
        int percentage = Math.round((float) learnedCount / map.size() * 100.f);
        String filename = categoryName + "WordsDatabase.txt";
        FileOutputStream outputStream;
        try {
            // MODE_PRIVATE replaces the file's contents, so every word in map is written again,
            // one Word.toString() per line, in the map's key iteration order.
            outputStream = openFileOutput(filename, Context.MODE_PRIVATE);
            for (int i = 0; i < map.size(); i++) {
                outputStream.write(map.get(list.get(i)).toString().getBytes());
                outputStream.write("\n".getBytes());
            }
            outputStream.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Cleared first because the list is rebuilt from the file on every call.
        categories.clear();
        try {
            FileInputStream fileIn = openFileInput("categoryDatabase.txt");
            BufferedReader InputRead = new BufferedReader(new InputStreamReader(fileIn));

            String readString;
            // Each line is split on ';' into eight fields in this order: id, name, four
            // percentages, the unlocked flag and paidVersion. A line with fewer fields throws
            // ArrayIndexOutOfBoundsException, which is not among the exceptions caught here.
            while ((readString = InputRead.readLine()) != null) {
                String[] splittedStrings;
                splittedStrings = readString.split(";");
                Category category = new Category();

                category.id = Integer.valueOf(splittedStrings[0]);
                category.name = splittedStrings[1];
                category.percentageOne = Integer.valueOf(splittedStrings[2]);
                category.percentageTwo = Integer.valueOf(splittedStrings[3]);
                category.percentageThree = Integer.valueOf(splittedStrings[4]);
                category.percentageFour = Integer.valueOf(splittedStrings[5]);
                category.unlocked = Boolean.valueOf(splittedStrings[6]);
                category.paidVersion = Integer.valueOf(splittedStrings[7]);

                categories.add(category);
            }
            // If the file is missing, the exception is printed, categories stays empty and the
            // rewrite below produces an empty file.
            InputRead.close();
            fileIn.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only the category whose name equals categoryName is changed.
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).name.equals(categoryName)) {
                // percentageOne is replaced only while it is below 100, so once 100 is stored it
                // stays. The dialog therefore appears only on the answer that first reaches 100.
                // For example, stored 90 and now 100 stores 100 and shows the dialog; a later call
                // sees 100 and skips.
                if (categories.get(i).percentageOne < 100) {
                    categories.get(i).percentageOne = percentage;

                    if (percentage == 100) {
                        //Achieved 100%
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(getString(R.string.achieved100))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.ok), null);
                        AlertDialog alert = builder.create();
                        alert.show();
                        break;
                    }
                }
            }
        }

        // The category file is rewritten even when no category matched, one Category.toString()
        // per line.
        filename = "categoryDatabase.txt";
        try {
            outputStream = openFileOutput(filename, Context.MODE_PRIVATE);
            for (int i = 0; i < categories.size(); i++) {
                outputStream.write(categories.get(i).toString().getBytes());
                outputStream.write("\n".getBytes());
            }
            outputStream.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Advances to the next question. It reshuffles the answer order, re-enables the buttons with
     * their plain background and hides next, then either ends the round after the fourth question
     * or shows the next word.
     */
    public void goToNextWord(View view) {
        currentIndex++;
        // Cleared and refilled with 0 to 3 so each question gets a fresh button order.
        random.clear();
        for (int i = 0; i < 4; i++) {
            random.add(i);
        }
        Collections.shuffle(random);

        answerButton1.setEnabled(true);
        answerButton2.setEnabled(true);
        answerButton3.setEnabled(true);
        answerButton4.setEnabled(true);
        nextButton.setEnabled(false);
        nextButton.setVisibility(View.INVISIBLE);

        // Clears the green and red highlights left by the previous answer.
        answerButton1.setBackgroundResource(R.drawable.rounded_button);
        answerButton2.setBackgroundResource(R.drawable.rounded_button);
        answerButton3.setBackgroundResource(R.drawable.rounded_button);
        answerButton4.setBackgroundResource(R.drawable.rounded_button);

        // A round has four questions. At 4 the round ends here, before intendIndexes[4] would be
        // read.
        if (currentIndex == 4) {
            Intent intent = new Intent(LearningQuizActivity.this, LearningActivity.class);
            // The category name travels under the key "index", the mistake slots under "mistakes"
            // and the round's word keys under "indexy". finish removes this quiz from the back
            // stack.
            intent.putExtra("index", categoryName);
            intent.putExtra("mistakes", mistakes);
            intent.putExtra("indexy", intendIndexes);
            startActivity(intent);
            finish();
        } else {
            //Hidatsa word
            hidatsa.setText(map.get(intendIndexes[currentIndex]).hidatsa);

            //Set button names
            answerButton1.setText(map.get(intendIndexes[random.get(0)]).english);
            answerButton2.setText(map.get(intendIndexes[random.get(1)]).english);
            answerButton3.setText(map.get(intendIndexes[random.get(2)]).english);
            answerButton4.setText(map.get(intendIndexes[random.get(3)]).english);

            // Registers the handlers again with the same logic as in onCreate; each reads
            // currentIndex and random at click time.
            answerButton1.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    if (map.get(intendIndexes[currentIndex]).getId() == map.get(intendIndexes[random.get(0)]).id) {
                        //User is correct
                        answerButton1.setBackgroundResource(R.drawable.rounded_button_green);
                        map.get(intendIndexes[currentIndex]).setLearningCorrect(true);
                        map.get(intendIndexes[currentIndex]).learningMistakes = 0;
                        map.get(intendIndexes[currentIndex]).learningReUse = true;
                        Calendar currentTime = Calendar.getInstance();
                        map.get(intendIndexes[currentIndex]).time = currentTime.getTimeInMillis();
                        //Play audio if exists
                        if (!map.get(intendIndexes[currentIndex]).soundAddress.equals("null") && loaded) {
                            play();
                        }
                    } else {
                        try {
                            MediaPlayer mp = MediaPlayer.create(LearningQuizActivity.this, R.raw.error);
                            mp.start();
                            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //User is wrong
                        answerButton1.setBackgroundResource(R.drawable.rounded_button_red);

                        if (answerButton2.getText().toString().equals(map.get(intendIndexes[currentIndex]).english)) {
                            answerButton2.setBackgroundResource(R.drawable.rounded_button_green);
                        } else if (answerButton3.getText().toString().equals(map.get(intendIndexes[currentIndex]).english)) {
                            answerButton3.setBackgroundResource(R.drawable.rounded_button_green);
                        } else if (answerButton4.getText().toString().equals(map.get(intendIndexes[currentIndex]).english)) {
                            answerButton4.setBackgroundResource(R.drawable.rounded_button_green);
                        }
                        mistakes[currentIndex] = intendIndexes[currentIndex];
                        map.get(intendIndexes[currentIndex]).learningMistakes++;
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
            answerButton2.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    if (map.get(intendIndexes[currentIndex]).getId() == map.get(intendIndexes[random.get(1)]).id) {
                        //User is correct
                        answerButton2.setBackgroundResource(R.drawable.rounded_button_green);
                        map.get(intendIndexes[currentIndex]).setLearningCorrect(true);
                        map.get(intendIndexes[currentIndex]).learningMistakes = 0;
                        map.get(intendIndexes[currentIndex]).learningReUse = true;
                        Calendar currentTime = Calendar.getInstance();
                        map.get(intendIndexes[currentIndex]).time = currentTime.getTimeInMillis();
                        //Play audio if exists
                        if (!map.get(intendIndexes[currentIndex]).soundAddress.equals("null") && loaded) {
                            play();
                        }
                    } else {
                        try {
                            MediaPlayer mp = MediaPlayer.create(LearningQuizActivity.this, R.raw.error);
                            mp.start();
                            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //User is wrong
                        answerButton2.setBackgroundResource(R.drawable.rounded_button_red);

                        if (answerButton1.getText().toString().equals(map.get(intendIndexes[currentIndex]).english)) {
                            answerButton1.setBackgroundResource(R.drawable.rounded_button_green);
                        } else if (answerButton3.getText().toString().equals(map.get(intendIndexes[currentIndex]).english)) {
                            answerButton3.setBackgroundResource(R.drawable.rounded_button_green);
                        } else if (answerButton4.getText().toString().equals(map.get(intendIndexes[currentIndex]).english)) {
                            answerButton4.setBackgroundResource(R.drawable.rounded_button_green);
                        }
                        mistakes[currentIndex] = intendIndexes[currentIndex];
                        map.get(intendIndexes[currentIndex]).learningMistakes++;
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
            answerButton3.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    if (map.get(intendIndexes[currentIndex]).getId() == map.get(intendIndexes[random.get(2)]).id) {
                        //User is correct
                        answerButton3.setBackgroundResource(R.drawable.rounded_button_green);
                        map.get(intendIndexes[currentIndex]).setLearningCorrect(true);
                        map.get(intendIndexes[currentIndex]).learningMistakes = 0;
                        map.get(intendIndexes[currentIndex]).learningReUse = true;
                        Calendar currentTime = Calendar.getInstance();
                        map.get(intendIndexes[currentIndex]).time = currentTime.getTimeInMillis();
                        //Play audio if exists
                        if (!map.get(intendIndexes[currentIndex]).soundAddress.equals("null") && loaded) {
                            play();
                        }
                    } else {
                        try {
                            MediaPlayer mp = MediaPlayer.create(LearningQuizActivity.this, R.raw.error);
                            mp.start();
                            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //User is wrong
                        answerButton3.setBackgroundResource(R.drawable.rounded_button_red);

                        if (answerButton2.getText().toString().equals(map.get(intendIndexes[currentIndex]).english)) {
                            answerButton2.setBackgroundResource(R.drawable.rounded_button_green);
                        } else if (answerButton1.getText().toString().equals(map.get(intendIndexes[currentIndex]).english)) {
                            answerButton1.setBackgroundResource(R.drawable.rounded_button_green);
                        } else if (answerButton4.getText().toString().equals(map.get(intendIndexes[currentIndex]).english)) {
                            answerButton4.setBackgroundResource(R.drawable.rounded_button_green);
                        }
                        mistakes[currentIndex] = intendIndexes[currentIndex];
                        map.get(intendIndexes[currentIndex]).learningMistakes++;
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
            answerButton4.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    if (map.get(intendIndexes[currentIndex]).getId() == map.get(intendIndexes[random.get(3)]).id) {
                        //User is correct
                        answerButton4.setBackgroundResource(R.drawable.rounded_button_green);
                        map.get(intendIndexes[currentIndex]).setLearningCorrect(true);
                        map.get(intendIndexes[currentIndex]).learningMistakes = 0;
                        map.get(intendIndexes[currentIndex]).learningReUse = true;
                        Calendar currentTime = Calendar.getInstance();
                        map.get(intendIndexes[currentIndex]).time = currentTime.getTimeInMillis();
                        //Play audio if exists
                        if (!map.get(intendIndexes[currentIndex]).soundAddress.equals("null") && loaded) {
                            play();
                        }
                    } else {
                        try {
                            MediaPlayer mp = MediaPlayer.create(LearningQuizActivity.this, R.raw.error);
                            mp.start();
                            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //User is wrong
                        answerButton4.setBackgroundResource(R.drawable.rounded_button_red);

                        if (answerButton2.getText().toString().equals(map.get(intendIndexes[currentIndex]).english)) {
                            answerButton2.setBackgroundResource(R.drawable.rounded_button_green);
                        } else if (answerButton3.getText().toString().equals(map.get(intendIndexes[currentIndex]).english)) {
                            answerButton3.setBackgroundResource(R.drawable.rounded_button_green);
                        } else if (answerButton1.getText().toString().equals(map.get(intendIndexes[currentIndex]).english)) {
                            answerButton1.setBackgroundResource(R.drawable.rounded_button_green);
                        }
                        map.get(intendIndexes[currentIndex]).learningMistakes++;
                        mistakes[currentIndex] = intendIndexes[currentIndex];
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

            // Refreshes the learned count for the new question with the same formula as in
            // onCreate.
            List<Integer> list = new ArrayList<>(map.keySet());
            int learnedCount = 0;
            for (int i = 0; i < map.size(); i++) {
                if (map.get(list.get(i)).learningCorrect) {
                    learnedCount++;
                }
            }
            statistics.setText(getString(R.string.correctWords) + " - " + learnedCount + "/" + map.size() + " (" + Math.round((float) learnedCount / map.size() * 100.f) + " %)");
        }
    }

    /**
     * Fills map from the file named categoryName + "WordsDatabase.txt", one word per line with
     * twenty ';'-separated fields. If the file is missing, the exception is printed and map stays
     * empty. Only file and I/O errors are caught, so a malformed number or a short line throws out
     * of onCreate.
     */
    private void loadCorrectWords() {
        FileInputStream fileIn;
        try {
            fileIn = openFileInput(categoryName + "WordsDatabase.txt");
            BufferedReader InputRead = new BufferedReader(new InputStreamReader(fileIn));

            String readString;
            while ((readString = InputRead.readLine()) != null) {
                String[] splittedStrings;
                // Field order is id, categoryId, English, Hidatsa, image address, sound address,
                // the four mistake counts, the four reuse flags, the four correct flags, and then
                // time and created as longs.
                splittedStrings = readString.split(";");
                Word word = new Word();

                word.id = Integer.valueOf(splittedStrings[0]);
                word.categoryId = Integer.valueOf(splittedStrings[1]);
                word.english = splittedStrings[2];
                word.hidatsa = splittedStrings[3];
                word.imageAddress = splittedStrings[4];
                word.soundAddress = splittedStrings[5];
                word.learningMistakes = Integer.valueOf(splittedStrings[6]);
                word.practisingMistakes = Integer.valueOf(splittedStrings[7]);
                word.listeningMistakes = Integer.valueOf(splittedStrings[8]);
                word.spellingMistakes = Integer.valueOf(splittedStrings[9]);
                // Boolean.valueOf yields true only for "true" in any letter case; any other text
                // reads as false.
                word.learningReUse = Boolean.valueOf(splittedStrings[10]);
                word.practisingReUse = Boolean.valueOf(splittedStrings[11]);
                word.listeningReUse = Boolean.valueOf(splittedStrings[12]);
                word.spellingReUse = Boolean.valueOf(splittedStrings[13]);
                word.learningCorrect = Boolean.valueOf(splittedStrings[14]);
                word.practisingCorrect = Boolean.valueOf(splittedStrings[15]);
                word.listeningCorrect = Boolean.valueOf(splittedStrings[16]);
                word.spellingCorrect = Boolean.valueOf(splittedStrings[17]);
                word.time = Long.valueOf(splittedStrings[18]);
                word.created = Long.valueOf(splittedStrings[19]);

                // A repeated id replaces the earlier record, so the last line with that id wins.
                map.put(word.id, word);
            }
            InputRead.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The up arrow enabled in onCreate arrives as android.R.id.home and only finishes the
     * activity. Nothing needs saving here because updateDatabase already ran after each answer.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the samples loaded into the pool in onCreate.
        mSoundPool.release();
    }
}
