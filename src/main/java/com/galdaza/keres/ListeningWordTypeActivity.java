/*
 * Runs a listening quiz over one word category: the current word's sound file is played and the
 * user picks its English meaning from four buttons. onCreate reads the category, a filter type and
 * a round limit from the intent. loadCorrectWords then fills two maps from the category's
 * semicolon-separated file, and the key list mapIndexes, walked by currentIndex, decides which
 * word is asked and in what order. Each question gets three random other words as distractors, a
 * shuffled button order and freshly attached click listeners. Every answer changes that word's
 * listening-mistake count and rewrites the whole file through updateDatabase. goToNextWord
 * advances until the round limit or the list runs out, then returns to CategoriesActivity.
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

/**
 * The fields are shared by onCreate, goToNextWord, play and the click listeners. currentIndex is
 * the single cursor they all read to find the asked word, and it changes only in goToNextWord.
 */
public class ListeningWordTypeActivity extends AppCompatActivity {

    /**
     * Created in onCreate only after the too-few-words check, so it stays null when the activity
     * leaves early; onDestroy checks for that.
     */
    private SoundPool mSoundPool;
    /**
     * Maps a word id to the sample id returned by SoundPool.load. play looks up the current word's
     * id here, so an entry for that word must exist before play runs; onCreate and goToNextWord
     * put it before they return.
     */
    private Map<Integer, Integer> soundPoolMap;
    // Keeps track of the current word to show
    private int currentIndex = 0;
    /**
     * False while the current word's sample is still loading. The load listener sets it true, and
     * a correct answer replays the sound only when it is true.
     */
    private boolean loaded = false;
    // Filter for which words to show
    private int wordType = 0;
    // Number of words to show
    private int number = 0;
    // Keeps track how many word are showed, so we know if we have to stop the reviewing
    private int numberRound = 0;
    // Name of the category we are reviewing
    private String categoryName;

    // The four words that will be shown
    private List<Integer> fourIndexesToShow;
    // In which order we will show them to the user to guess
    private List<Integer> random;
    // Map with the words to review
    private Map<Integer, Word> map;
    // Map with all words
    private Map<Integer, Word> mapWithAllWords;
    // Keys of the map, in the order we show them
    private List<Integer> mapIndexes;

    /**
     * Button N shows the word at fourIndexesToShow.get(random.get(N-1)). The next button stays
     * hidden until an answer is given.
     */
    private Button answerButton1;
    private Button answerButton2;
    private Button answerButton3;
    private Button answerButton4;
    private Button nextButton;

    /**
     * The order of steps matters here. The intent extras must be read before loadCorrectWords,
     * which uses categoryName and wordType, and the collections must exist before it fills them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listening);

        // Set the action bar color
        final ActionBar actionBar = getSupportActionBar();
        ColorDrawable colorDrawable
                = new ColorDrawable(Color.parseColor("#18a79d"));
        actionBar.setBackgroundDrawable(colorDrawable);

        // Show back icon in the action bar
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Hide the layout
        RelativeLayout statisticsLayout = (RelativeLayout) findViewById(R.id.relativeLayout2);
        statisticsLayout.setVisibility(View.GONE);

        // Read the intent data
        Intent intent = getIntent();
        categoryName = intent.getStringExtra("index");
        // Integer.valueOf parses the string extras. A missing extra or non-numeric text throws
        // NumberFormatException here, before any words are loaded.
        wordType = Integer.valueOf(intent.getStringExtra("wordType"));
        number = Integer.valueOf(intent.getStringExtra("number"));

        answerButton1 = (Button) findViewById(R.id.button1);
        answerButton2 = (Button) findViewById(R.id.button2);
        answerButton3 = (Button) findViewById(R.id.button13);
        answerButton4 = (Button) findViewById(R.id.button14);
        nextButton = (Button) findViewById(R.id.button15);
        // Clearing the transformation method removes the button's default all-caps rendering, so
        // the English words appear with their stored case.
        answerButton1.setTransformationMethod(null);
        answerButton2.setTransformationMethod(null);
        answerButton3.setTransformationMethod(null);
        answerButton4.setTransformationMethod(null);
        // Set text color for the Buttons
        answerButton1.setTextColor(Color.parseColor("#ffffff"));
        answerButton2.setTextColor(Color.parseColor("#ffffff"));
        answerButton3.setTextColor(Color.parseColor("#ffffff"));
        answerButton4.setTextColor(Color.parseColor("#ffffff"));
        // Hide for now the next button
        nextButton.setVisibility(View.INVISIBLE);

        // Set Typeface for the buttons
        Typeface myCustomFont = Typeface.createFromAsset(getAssets(), "arial.ttf");
        answerButton1.setTypeface(myCustomFont);
        answerButton2.setTypeface(myCustomFont);
        answerButton3.setTypeface(myCustomFont);
        answerButton4.setTypeface(myCustomFont);

        // Initiate the maps
        mapWithAllWords = new ArrayMap<>();
        random = new ArrayList<>();
        map = new LinkedHashMap<>();
        fourIndexesToShow = new ArrayList<>();
        mapIndexes = new ArrayList<>();

        // Load the correct words based on the word filter
        loadCorrectWords();

        // Taking this snapshot after loadCorrectWords matters, because map must be filled first.
        // For wordType 0 and 1 the shuffle mixes the keys. For 2 and 3 map keeps the time order
        // built in loadCorrectWords, and it is not shuffled.
        mapIndexes = new ArrayList<>(map.keySet());
        // Randomize the order in which we show the words
        if (wordType < 2)
            Collections.shuffle(mapIndexes);
        // No word to review, or fewer than four words for the four answer buttons
        if (mapIndexes.isEmpty() || mapWithAllWords.size() < 4) {
            // Example: a category of three words leaves here even if all three are due, because
            // four distinct choices are needed. Returning stops the rest of onCreate, so no
            // SoundPool or listeners are set up.
            Toast.makeText(this, getString(R.string.thisisempty), Toast.LENGTH_LONG).show();
            startActivity(new Intent(this, CategoriesActivity.class));
            finish();
            return;
        }


        // Add all keys to the list
        fourIndexesToShow.addAll(mapWithAllWords.keySet());
        // Randomize the order of the keys
        Collections.shuffle(fourIndexesToShow);
        // Remove the key from the first word to be shown
        for (int i = 0; i < fourIndexesToShow.size(); i++) {
            // The loop body acts only on its first pass, so it amounts to one removal.
            // mapIndexes.get returns an Integer, so remove(Object) drops that key by value, not by
            // position.
            if (i == 0) {
                fourIndexesToShow.remove(mapIndexes.get(currentIndex));
            }
        }
        // Trims the shuffled distractors down to three. Example: 10 words give 9 after the
        // removal, and this drops 6 so 3 remain. onCreate has returned above for a category with
        // fewer than 4 words, so 3 always remain.
        for (int d = fourIndexesToShow.size(); d > 3; d--) {
            fourIndexesToShow.remove(0);
        }

        // Add the key of the first word
        fourIndexesToShow.add(mapIndexes.get(currentIndex));

        // Randomize the order in which the four choices are shown
        random = new ArrayList<>();
        // random is a permutation of 0 to 3 that maps buttons to slots. Example: random = [2, 3,
        // 0, 1] puts slot 3, the correct word, on answerButton2 and slot 0 on answerButton3.
        for (int i = 0; i < 4; i++) {
            random.add(i);
        }
        Collections.shuffle(random);

        // Set the four answer choices
        answerButton1.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(0))).english);
        answerButton2.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(1))).english);
        answerButton3.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(2))).english);
        answerButton4.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(3))).english);

        // Create the SoundPool and load the sound of the first word
        mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundPoolMap = new HashMap<>();
        // The path is the app's files directory, a slash, the word id, then the text of the mp3
        // string resource.
        soundPoolMap.put(mapWithAllWords.get(mapIndexes.get(currentIndex)).id, mSoundPool.load(getFilesDir().getPath() + "/" + mapWithAllWords.get(mapIndexes.get(currentIndex)).id + getString(R.string.mp3), 1));
        // SoundPool.load returns a sample id at once but finishes loading asynchronously, so
        // readiness is reported only through this listener.
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // This listener is shared by every later load. goToNextWord resets "loaded", and
                // each finished load plays the word at currentIndex, which auto-plays the next
                // word once its sample is ready.
                loaded = true;
                play();
            }
        });

        // These copies fix the choice set for the listeners below, since goToNextWord clears and
        // refills fourIndexesToShow in place.
        final List<Integer> finalIndexes = new ArrayList<>(fourIndexesToShow);
        final List<Integer> randomFinal = new ArrayList<>(random);

        // The other three handlers in onCreate repeat this one with their own slot and a different
        // set of buttons to search.
        answerButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check if the chosen answer is the current word
                if (mapWithAllWords.get(mapIndexes.get(currentIndex)).getId() == mapWithAllWords.get(finalIndexes.get(randomFinal.get(0))).id) {
                    // Correct answer
                    answerButton1.setBackgroundResource(R.drawable.rounded_button_green);
                    // Set listening mistakes to 0
                    mapWithAllWords.get(mapIndexes.get(currentIndex)).listeningMistakes = 0;
                    // soundAddress is field 5 of the file line, and the literal text "null" marks
                    // a word to skip here. If the sample is still loading, the replay is skipped,
                    // but the load listener still plays it once ready.
                    if (!mapWithAllWords.get(mapIndexes.get(currentIndex)).soundAddress.equals("null")) {
                        // Speak the word in hidatsa
                        if (loaded) {
                            play();
                        }
                    }
                } else {
                    // Play wrong sound
                    try {
                        // MediaPlayer.create returns null when the resource can't be prepared, so
                        // start would throw. The catch prints any such exception and the rest of
                        // the click still runs. Releasing on completion frees this one-shot
                        // player.
                        MediaPlayer mp = MediaPlayer.create(ListeningWordTypeActivity.this, R.raw.error);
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
                    // Incorrect answer
                    answerButton1.setBackgroundResource(R.drawable.rounded_button_red);
                    // After a wrong pick, the other three buttons are searched in a fixed order
                    // for the current word's English text by comparing hash codes. The first match
                    // turns green, so if two choices share the same text, the earlier one in this
                    // order is marked.
                    if (answerButton2.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode()) {
                        answerButton2.setBackgroundResource(R.drawable.rounded_button_green);
                    } else if (answerButton3.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode()) {
                        answerButton3.setBackgroundResource(R.drawable.rounded_button_green);
                    } else if (answerButton4.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode()) {
                        answerButton4.setBackgroundResource(R.drawable.rounded_button_green);
                    }

                    // A correct answer resets this count to 0 and each miss adds one. So only
                    // three misses with no correct answer between them reach the above-2 threshold
                    // that wordType 1 reviews.
                    mapWithAllWords.get(mapIndexes.get(currentIndex)).listeningMistakes++;
                }

                // Update the database
                updateDatabase();

                // Disabling all four buttons limits each word to one counted answer and makes the
                // next button the only way on.
                answerButton1.setEnabled(false);
                answerButton2.setEnabled(false);
                answerButton3.setEnabled(false);
                answerButton4.setEnabled(false);
                nextButton.setEnabled(true);
                nextButton.setVisibility(View.VISIBLE);
            }
        });

        // Same logic as the first button, reading slot randomFinal.get(1) and searching buttons 1,
        // 3 and 4 for the correct text.
        answerButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check if the chosen answer is the current word
                if (mapWithAllWords.get(mapIndexes.get(currentIndex)).getId() == mapWithAllWords.get(finalIndexes.get(randomFinal.get(1))).id) {
                    // Correct answer
                    answerButton2.setBackgroundResource(R.drawable.rounded_button_green);
                    // Set listening mistakes to 0
                    mapWithAllWords.get(mapIndexes.get(currentIndex)).listeningMistakes = 0;
                    if (!mapWithAllWords.get(mapIndexes.get(currentIndex)).soundAddress.equals("null")) {
                        // Speak the word in hidatsa
                        if (loaded) {
                            play();
                        }
                    }
                } else {
                    // Play wrong sound
                    try {
                        MediaPlayer mp = MediaPlayer.create(ListeningWordTypeActivity.this, R.raw.error);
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
                    // Incorrect answer
                    answerButton2.setBackgroundResource(R.drawable.rounded_button_red);
                    if (answerButton1.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode()) {
                        answerButton1.setBackgroundResource(R.drawable.rounded_button_green);
                    } else if (answerButton3.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode()) {
                        answerButton3.setBackgroundResource(R.drawable.rounded_button_green);
                    } else if (answerButton4.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode()) {
                        answerButton4.setBackgroundResource(R.drawable.rounded_button_green);
                    }
                    mapWithAllWords.get(mapIndexes.get(currentIndex)).listeningMistakes++;
                }

                // Update the database
                updateDatabase();

                answerButton1.setEnabled(false);
                answerButton2.setEnabled(false);
                answerButton3.setEnabled(false);
                answerButton4.setEnabled(false);
                nextButton.setEnabled(true);
                nextButton.setVisibility(View.VISIBLE);
            }
        });

        // Same logic, reading slot randomFinal.get(2) and searching buttons 2, 1 and 4.
        answerButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check if the chosen answer is the current word
                if (mapWithAllWords.get(mapIndexes.get(currentIndex)).getId() == mapWithAllWords.get(finalIndexes.get(randomFinal.get(2))).id) {
                    // Correct answer
                    answerButton3.setBackgroundResource(R.drawable.rounded_button_green);
                    // Set listening mistakes to 0
                    mapWithAllWords.get(mapIndexes.get(currentIndex)).listeningMistakes = 0;
                    if (!mapWithAllWords.get(mapIndexes.get(currentIndex)).soundAddress.equals("null")) {
                        // Speak the word in hidatsa
                        if (loaded) {
                            play();
                        }
                    }
                } else {
                    // Play wrong sound
                    try {
                        MediaPlayer mp = MediaPlayer.create(ListeningWordTypeActivity.this, R.raw.error);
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
                    // Incorrect answer
                    answerButton3.setBackgroundResource(R.drawable.rounded_button_red);
                    if (answerButton2.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode()) {
                        answerButton2.setBackgroundResource(R.drawable.rounded_button_green);
                    } else if (answerButton1.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode()) {
                        answerButton1.setBackgroundResource(R.drawable.rounded_button_green);
                    } else if (answerButton4.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode()) {
                        answerButton4.setBackgroundResource(R.drawable.rounded_button_green);
                    }

                    mapWithAllWords.get(mapIndexes.get(currentIndex)).listeningMistakes++;
                }

                // Update the database
                updateDatabase();

                answerButton1.setEnabled(false);
                answerButton2.setEnabled(false);
                answerButton3.setEnabled(false);
                answerButton4.setEnabled(false);
                nextButton.setEnabled(true);
                nextButton.setVisibility(View.VISIBLE);
            }
        });

        // Same logic, reading slot randomFinal.get(3) and searching buttons 2, 3 and 1.
        answerButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check if the chosen answer is the current word
                if (mapWithAllWords.get(mapIndexes.get(currentIndex)).getId() == mapWithAllWords.get(finalIndexes.get(randomFinal.get(3))).id) {
                    // Correct answer
                    answerButton4.setBackgroundResource(R.drawable.rounded_button_green);
                    // Set listening mistakes to 0
                    mapWithAllWords.get(mapIndexes.get(currentIndex)).listeningMistakes = 0;
                    if (!mapWithAllWords.get(mapIndexes.get(currentIndex)).soundAddress.equals("null")) {
                        // Speak the word in hidatsa
                        if (loaded) {
                            play();
                        }
                    }
                } else {
                    // Play wrong sound
                    try {
                        MediaPlayer mp = MediaPlayer.create(ListeningWordTypeActivity.this, R.raw.error);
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
                    // Incorrect answer
                    answerButton4.setBackgroundResource(R.drawable.rounded_button_red);
                    if (answerButton2.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode()) {
                        answerButton2.setBackgroundResource(R.drawable.rounded_button_green);
                    } else if (answerButton3.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode()) {
                        answerButton3.setBackgroundResource(R.drawable.rounded_button_green);
                    } else if (answerButton1.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode()) {
                        answerButton1.setBackgroundResource(R.drawable.rounded_button_green);
                    }

                    mapWithAllWords.get(mapIndexes.get(currentIndex)).listeningMistakes++;
                }

                // Update the database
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
    // Method to speak for the listening sound button
    public void playSoundListening(View view) {
        play();
    }

    // Play spoken word in hidatsa
    private void play() {
        // Left and right volume 1, priority 1, no loop, normal rate. The sample id is looked up by
        // the id of the word at currentIndex.
        mSoundPool.play(soundPoolMap.get(mapWithAllWords.get(mapIndexes.get(currentIndex)).id), 1, 1, 1, 0, 1f);
    }

    // Method to go to the next word
    public void goToNextWord(View view) {
        currentIndex++;
        numberRound++;
        // Stop reviewing after number rounds, or when no word is left to review
        if (number == numberRound || currentIndex == mapIndexes.size()) {
            Toast.makeText(ListeningWordTypeActivity.this, getString(R.string.reviewingFinished), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(ListeningWordTypeActivity.this, CategoriesActivity.class);
            startActivity(intent);
            finish();
        } else {
            // Load the sound of the next word
            loaded = false;
            // Samples of earlier words stay in the pool; soundPoolMap keeps one sample id per word
            // id.
            soundPoolMap.put(mapWithAllWords.get(mapIndexes.get(currentIndex)).id, mSoundPool.load(getFilesDir().getPath() + "/" + mapWithAllWords.get(mapIndexes.get(currentIndex)).id + getString(R.string.mp3), 1));

            random.clear();
            nextButton.setVisibility(View.INVISIBLE);
            answerButton1.setEnabled(true);
            answerButton2.setEnabled(true);
            answerButton3.setEnabled(true);
            answerButton4.setEnabled(true);
            nextButton.setEnabled(false);

            // Resets the green and red marks left by the previous answer.
            answerButton1.setBackgroundResource(R.drawable.rounded_button);
            answerButton2.setBackgroundResource(R.drawable.rounded_button);
            answerButton3.setBackgroundResource(R.drawable.rounded_button);
            answerButton4.setBackgroundResource(R.drawable.rounded_button);

            // Rebuilds the choices the same way onCreate does: shuffle all keys, drop the current
            // word by value, keep three, and append the current word as slot 3. The size check in
            // onCreate guarantees three distractors remain.
            fourIndexesToShow.clear();
            // Add all keys to the list
            fourIndexesToShow.addAll(mapWithAllWords.keySet());
            // Randomize the order of the keys
            Collections.shuffle(fourIndexesToShow);
            // Remove the key of the current word
            for (int i = 0; i < fourIndexesToShow.size(); i++) {
                if (i == 0) {
                    fourIndexesToShow.remove(mapIndexes.get(currentIndex));
                }
            }
            // Example: a category of exactly 4 words leaves 3 after the removal, so this loop
            // removes nothing.
            for (int d = fourIndexesToShow.size(); d > 3; d--) {
                fourIndexesToShow.remove(0);
            }
            // Add the key of the current word
            fourIndexesToShow.add(mapIndexes.get(currentIndex));

            // Randomize the order in which the four choices are shown
            random = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                random.add(i);
            }
            Collections.shuffle(random);

            // Set the answer choices
            answerButton1.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(0))).english);
            answerButton2.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(1))).english);
            answerButton3.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(2))).english);
            answerButton4.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(3))).english);

            // Fresh copies for the new listeners. The listeners attached for the previous word are
            // replaced below, so each word's clicks read only its own snapshot.
            final List<Integer> finalIndexes = new ArrayList<>(fourIndexesToShow);
            final List<Integer> randomFinal = new ArrayList<>(random);

            // Same handler as in onCreate, reattached so it captures this word's snapshot.
            answerButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Check if the chosen answer is the current word
                    if (mapWithAllWords.get(mapIndexes.get(currentIndex)).getId() == mapWithAllWords.get(finalIndexes.get(randomFinal.get(0))).id) {
                        // Correct answer
                        answerButton1.setBackgroundResource(R.drawable.rounded_button_green);
                        // Set listening mistakes to 0
                        mapWithAllWords.get(mapIndexes.get(currentIndex)).listeningMistakes = 0;
                        if (!mapWithAllWords.get(mapIndexes.get(currentIndex)).soundAddress.equals("null")) {
                            // Speak the word in hidatsa
                            if (loaded) {
                                play();
                            }
                        }
                    } else {
                        // Play wrong sound
                        try {
                            MediaPlayer mp = MediaPlayer.create(ListeningWordTypeActivity.this, R.raw.error);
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
                        // Incorrect answer
                        answerButton1.setBackgroundResource(R.drawable.rounded_button_red);
                        if (answerButton2.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode()) {
                            answerButton2.setBackgroundResource(R.drawable.rounded_button_green);
                        } else if (answerButton3.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode()) {
                            answerButton3.setBackgroundResource(R.drawable.rounded_button_green);
                        } else if (answerButton4.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode()) {
                            answerButton4.setBackgroundResource(R.drawable.rounded_button_green);
                        }

                        mapWithAllWords.get(mapIndexes.get(currentIndex)).listeningMistakes++;
                    }

                    // Update the database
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
                    // Check if the chosen answer is the current word
                    if (mapWithAllWords.get(mapIndexes.get(currentIndex)).getId() == mapWithAllWords.get(finalIndexes.get(randomFinal.get(1))).id) {
                        answerButton2.setBackgroundResource(R.drawable.rounded_button_green);

                        // Set listening mistakes to 0 since the person guessed the word in hidatsa correct
                        mapWithAllWords.get(mapIndexes.get(currentIndex)).listeningMistakes = 0;
                        if (!mapWithAllWords.get(mapIndexes.get(currentIndex)).soundAddress.equals("null")) {
                            // Speak the word in hidatsa
                            if (loaded) {
                                play();
                            }
                        }
                    } else {
                        // Play wrong sound
                        try {
                            MediaPlayer mp = MediaPlayer.create(ListeningWordTypeActivity.this, R.raw.error);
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
                        // Incorrect answer
                        answerButton2.setBackgroundResource(R.drawable.rounded_button_red);
                        if (answerButton1.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode()) {
                            answerButton1.setBackgroundResource(R.drawable.rounded_button_green);
                        } else if (answerButton3.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode()) {
                            answerButton3.setBackgroundResource(R.drawable.rounded_button_green);
                        } else if (answerButton4.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode()) {
                            answerButton4.setBackgroundResource(R.drawable.rounded_button_green);
                        }

                        mapWithAllWords.get(mapIndexes.get(currentIndex)).listeningMistakes++;
                    }

                    // Update the database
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
                    // Check if the chosen answer is the current word
                    if (mapWithAllWords.get(mapIndexes.get(currentIndex)).getId() == mapWithAllWords.get(finalIndexes.get(randomFinal.get(2))).id) {
                        answerButton3.setBackgroundResource(R.drawable.rounded_button_green);

                        // Set listening mistakes to 0 since the person guessed the word in hidatsa correct
                        mapWithAllWords.get(mapIndexes.get(currentIndex)).listeningMistakes = 0;
                        if (!mapWithAllWords.get(mapIndexes.get(currentIndex)).soundAddress.equals("null")) {
                            // Speak the word in hidatsa
                            if (loaded) {
                                play();
                            }
                        }
                    } else {
                        // Play wrong sound
                        try {
                            MediaPlayer mp = MediaPlayer.create(ListeningWordTypeActivity.this, R.raw.error);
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
                        // Incorrect answer
                        answerButton3.setBackgroundResource(R.drawable.rounded_button_red);
                        if (answerButton2.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode()) {
                            answerButton2.setBackgroundResource(R.drawable.rounded_button_green);
                        } else if (answerButton1.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode()) {
                            answerButton1.setBackgroundResource(R.drawable.rounded_button_green);
                        } else if (answerButton4.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode()) {
                            answerButton4.setBackgroundResource(R.drawable.rounded_button_green);
                        }

                        mapWithAllWords.get(mapIndexes.get(currentIndex)).listeningMistakes++;
                    }

                    // Update the database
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
                    // Check if the chosen answer is the current word
                    if (mapWithAllWords.get(mapIndexes.get(currentIndex)).getId() == mapWithAllWords.get(finalIndexes.get(randomFinal.get(3))).id) {
                        answerButton4.setBackgroundResource(R.drawable.rounded_button_green);

                        // Set listening mistakes to 0 since the person guessed the word in hidatsa correct
                        mapWithAllWords.get(mapIndexes.get(currentIndex)).listeningMistakes = 0;
                        if (!mapWithAllWords.get(mapIndexes.get(currentIndex)).soundAddress.equals("null")) {
                            // Speak the word in hidatsa
                            if (loaded) {
                                play();
                            }
                        }
                    } else {
                        // Play wrong sound
                        try {
                            MediaPlayer mp = MediaPlayer.create(ListeningWordTypeActivity.this, R.raw.error);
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
                        // Incorrect answer
                        answerButton4.setBackgroundResource(R.drawable.rounded_button_red);
                        if (answerButton2.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode()) {
                            answerButton2.setBackgroundResource(R.drawable.rounded_button_green);
                        } else if (answerButton3.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode()) {
                            answerButton3.setBackgroundResource(R.drawable.rounded_button_green);
                        } else if (answerButton1.getText().hashCode() == map.get(mapIndexes.get(currentIndex)).english.hashCode()) {
                            answerButton1.setBackgroundResource(R.drawable.rounded_button_green);
                        }

                        mapWithAllWords.get(mapIndexes.get(currentIndex)).listeningMistakes++;
                    }

                    // Update the database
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
     * Reads the category file line by line into Word objects. Every word goes to mapWithAllWords,
     * and wordType decides which also go to map. For types 2 and 3, the chosen words first collect
     * in timeMap, a TreeMap ordered by ascending time, and are copied into map after the file is
     * read.
     */
    private void loadCorrectWords() {
        Map<Long, Word> timeMap = new TreeMap<>();
        try {
            // Open the input stream to read the words database file
            FileInputStream fis = openFileInput(categoryName + "WordsDatabase.txt");

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fis));

            String line;
            while((line = bufferedReader.readLine()) != null) {
                // Each line needs at least 20 semicolon-separated fields in this fixed order. A
                // shorter line throws ArrayIndexOutOfBoundsException and a non-number throws
                // NumberFormatException; neither is among the exceptions caught below.
                String[] splitString = line.split(";");

                Word word = new Word();
                word.id = Integer.valueOf(splitString[0]);
                word.categoryId = Integer.valueOf(splitString[1]);
                word.english = splitString[2];
                word.hidatsa = splitString[3];
                word.imageAddress = splitString[4];
                word.soundAddress = splitString[5];
                word.learningMistakes = Integer.valueOf(splitString[6]);
                word.practisingMistakes = Integer.valueOf(splitString[7]);
                word.listeningMistakes = Integer.valueOf(splitString[8]);
                word.spellingMistakes = Integer.valueOf(splitString[9]);
                // Boolean.valueOf gives true only for the text "true", ignoring case. Any other
                // text, including an empty field, gives false.
                word.learningReUse = Boolean.valueOf(splitString[10]);
                word.practisingReUse = Boolean.valueOf(splitString[11]);
                word.listeningReUse = Boolean.valueOf(splitString[12]);
                word.spellingReUse = Boolean.valueOf(splitString[13]);
                word.learningCorrect = Boolean.valueOf(splitString[14]);
                word.practisingCorrect = Boolean.valueOf(splitString[15]);
                word.listeningCorrect = Boolean.valueOf(splitString[16]);
                word.spellingCorrect = Boolean.valueOf(splitString[17]);
                word.time = Long.valueOf(splitString[18]);
                word.created = Long.valueOf(splitString[19]);

                // A wordType outside 0 to 3 matches no case, so nothing is stored and onCreate
                // leaves with the empty message.
                switch (wordType) {
                    // All words
                    case 0:
                        map.put(word.id, word);
                        mapWithAllWords.put(word.id, word);
                        break;

                    // Listening mistakes
                    case 1:
                        // Example: a word with 3 listening mistakes is reviewed, while one with 2
                        // is not. Either way it stays in mapWithAllWords as a possible distractor.
                        if (word.listeningMistakes > 2) {
                            map.put(word.id, word);
                        }
                        mapWithAllWords.put(word.id, word);
                        break;
                    // Words with a time, oldest first
                    case 2:
                        // A time of 0 keeps the word out of review. Because timeMap is keyed by
                        // time, of two words with the same time only the one read later is kept.
                        if (word.time != 0) {
                            timeMap.put(word.time, word);
                        }
                        mapWithAllWords.put(word.id, word);
                        break;
                    // Words with a time, newest first
                    case 3:
                        if (word.time != 0) {
                            timeMap.put(word.time, word);
                        }
                        mapWithAllWords.put(word.id, word);
                        break;
                }
            }
            fis.close();
            bufferedReader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Add the time map to the normal map
        if (timeMap.size() > 0) {
            if (wordType == 2) {
                List<Long> list = new ArrayList<>(timeMap.keySet());
                for (int i = 0; i < timeMap.size(); i++) {
                    // map keeps this ascending-time order, and onCreate does not shuffle it.
                    map.put(timeMap.get(list.get(i)).id, timeMap.get(list.get(i)));
                }
            } else {
                List<Long> list = new ArrayList<>(timeMap.keySet());
                // Reversing the list gives the newest time first for wordType 3.
                Collections.reverse(list);
                // Example: times 100, 250 and 400 are read in the order 400, 250, 100, so the most
                // recent word is asked first.
                for (int i = 0; i < timeMap.size(); i++) {
                    map.put(timeMap.get(list.get(i)).id, timeMap.get(list.get(i)));
                }
            }
        }
    }

    // Update the whole database with the current information
    private void updateDatabase() {
        // A key snapshot, so the index loop below can fetch each word by position.
        List<Integer> list = new ArrayList<>(mapWithAllWords.keySet());
        try {
            // Open the output stream to write the words database file
            FileOutputStream fos = openFileOutput(categoryName + "WordsDatabase.txt", Context.MODE_PRIVATE);

            // Loop through the list of words to write to the database file
            for (int i = 0; i < mapWithAllWords.size(); i++) {
                // loadCorrectWords reads these lines back, so Word.toString has to produce the
                // same 20-field semicolon layout it splits.
                fos.write(mapWithAllWords.get(list.get(i)).toString().getBytes());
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
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                Intent intent = new Intent(ListeningWordTypeActivity.this, CategoriesActivity.class);
                startActivity(intent);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mSoundPool is null when onCreate left early through the empty-category path. Releasing
        // the pool frees every sample loaded during the session.
        if (mSoundPool != null) mSoundPool.release();
    }
}
