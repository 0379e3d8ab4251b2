/*
 * Runs a listening quiz over one category: the current word's recording plays, and the user picks
 * its English text from four buttons. Word progress is read from a per-category text file and
 * written back to it after every answer. The same save also updates this category's third
 * percentage in a shared category file. onCreate and goToNextWord each choose the target, fill the
 * buttons and install fresh click listeners, and the listeners grade the tap, trim orderToGo and
 * mapIndexes together and save. Until every word has listeningReUse, missed words are pushed back
 * by fixPositionDuringGame and fixPositionBeforeStart; after that, finished is set and the words
 * simply cycle.
 */
package com.galdaza.keres;

import android.app.AlertDialog;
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

/**
 * Keeps one question's state in fields that the answer listeners and goToNextWord both read and
 * change, so listeners are rebuilt each time the target word changes.
 */
public class ListeningActivity extends AppCompatActivity {

    private Button firstAnswerButton;
    private Button secondAnswerButton;
    private Button thirdAnswerButton;

    private Button fourthAnswerButton;
    private Button nextButton;
    /**
     * Index into mapIndexes of the current target. While finished is false it is 0 at the start of
     * every question: a correct answer drops the head and steps it to -1, and goToNextWord's
     * increment brings it back to 0.
     */
    private int position = 0;
    /**
     * Set by a wrong answer and cleared by the next correct one or by goToNextWord, which then
     * rebuilds the order so the missed word comes back later.
     */
    private boolean mistake = false;
    /**
     * Set by loadCorrectWords once no word is left without listeningReUse. From then on, correct
     * answers no longer trim the lists, the order is no longer rebuilt, and position just wraps
     * round mapIndexes.
     */
    private boolean finished = false;
    private String categoryName;
    /**
     * Becomes true when a sample load completes and is reset when goToNextWord loads the next
     * target's sample; correct answers replay the sound only once it is true.
     */
    private boolean loaded = false;
    /**
     * Word id whose sample play() uses; set to the id of the current target when its sample is
     * loaded.
     */
    private int momentalN = 0;
    private SoundPool mSoundPool;
    /**
     * Word id to the SoundPool sample id returned by load; loading a word again replaces its
     * entry.
     */
    private Map<Integer, Integer> soundPoolMap;
    /**
     * Words still being asked: those without listeningReUse, or every word once finished. It
     * shares Word objects with mapWithAllWords, so a change made through one map shows in the
     * other.
     */
    private Map<Integer, Word> map;
    /**
     * Every word of the category by id. Choices are drawn from it, answers are graded against it,
     * and updateDatabase writes it back.
     */
    private Map<Integer, Word> mapWithAllWords;
    /**
     * Planned order of word ids. While finished is false, its head is the current word, and a
     * correct answer removes that head in step with mapIndexes.
     */
    private List<Integer> orderToGo;
    /**
     * A shuffled permutation of 0 to 3 that says which slot of fourIndexesToShow each button
     * shows.
     */
    private List<Integer> random;
    /**
     * Ids in the order they are asked; position indexes into it.
     */
    private List<Integer> mapIndexes;
    /**
     * Three distractor ids followed by the target id, so the target always sits at index 3.
     */
    private List<Integer> fourIndexesToShow;
    private TextView statistics;
    private List<Category> categories;

    /**
     * Sets up the screen, loads the category, builds the first order and shows the first question.
     * The first word is heard from the load-complete callback registered here, not from a direct
     * call.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listening);

        ActionBar bar = getSupportActionBar();
        bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#18a79d")));
        bar.setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // The extra named "index" carries the category name, which prefixes the word file name and
        // selects the category's row in the category file.
        categoryName = intent.getStringExtra("index");

        firstAnswerButton = findViewById(R.id.button1);
        secondAnswerButton = findViewById(R.id.button2);
        thirdAnswerButton = findViewById(R.id.button13);
        fourthAnswerButton = findViewById(R.id.button14);
        nextButton = findViewById(R.id.button15);
        // A null transformation method shows the answer text as stored, without the button's
        // default case transformation.
        firstAnswerButton.setTransformationMethod(null);
        secondAnswerButton.setTransformationMethod(null);
        thirdAnswerButton.setTransformationMethod(null);
        fourthAnswerButton.setTransformationMethod(null);
        firstAnswerButton.setTextColor(Color.parseColor("#ffffff"));
        secondAnswerButton.setTextColor(Color.parseColor("#ffffff"));
        thirdAnswerButton.setTextColor(Color.parseColor("#ffffff"));
        fourthAnswerButton.setTextColor(Color.parseColor("#ffffff"));
        // The next button stays hidden until an answer has been graded.
        nextButton.setVisibility(View.INVISIBLE);

        Typeface tfNormal = Typeface.createFromAsset(getAssets(), "arial.ttf");
        firstAnswerButton.setTypeface(tfNormal);
        secondAnswerButton.setTypeface(tfNormal);
        thirdAnswerButton.setTypeface(tfNormal);
        fourthAnswerButton.setTypeface(tfNormal);

        statistics = findViewById(R.id.textView17);
        List<Integer> wordHasMistakeId = new ArrayList<>();
        List<Integer> wordNoMistakeId = new ArrayList<>();
        mapWithAllWords = new ArrayMap<>();
        random = new ArrayList<>();
        orderToGo = new ArrayList<>();
        map = new ArrayMap<>();
        fourIndexesToShow = new ArrayList<>();
        mapIndexes = new ArrayList<>();
        categories = new ArrayList<>();

        // Fills map with the words not yet marked listeningReUse (or with all words, setting
        // finished) and fills mapWithAllWords with every word.
        loadCorrectWords();
        mapIndexes = new ArrayList<>(map.keySet());
        Collections.shuffle(mapIndexes);
        // Splits the words by whether they carry listening mistakes; each list is shuffled again
        // afterwards, so the first shuffle only affects the sorting pass.
        for (int i = 0; i < map.size(); i++) {
            if (map.get(mapIndexes.get(i)).listeningMistakes > 0) {
                wordHasMistakeId.add(map.get(mapIndexes.get(i)).id);
            } else {
                wordNoMistakeId.add(map.get(mapIndexes.get(i)).id);
            }

        }
        Collections.shuffle(wordHasMistakeId);
        Collections.shuffle(wordNoMistakeId);
        mapIndexes.clear();
        // orderToGo is still empty here, so nothing is placed ahead of the interleaved order.
        // fixPositionBeforeStart also stores the new order in orderToGo, and mapIndexes receives a
        // separate copy holding the same ids.
        mapIndexes.addAll(fixPositionBeforeStart(orderToGo, wordNoMistakeId, wordHasMistakeId));

        // Builds the choices: shuffle all ids, drop the target, trim from the front to three
        // distractors and append the target. With ids 1 to 6 and target 4, the shuffle
        // [2,4,6,1,5,3] becomes [2,6,1,5,3], then [1,5,3], then [1,5,3,4]. The category needs at
        // least four words, because indexes 0 to 3 are all read below.
        fourIndexesToShow.addAll(mapWithAllWords.keySet());
        Collections.shuffle(fourIndexesToShow);
        // mapIndexes.get returns an Integer, so this removes the target by value rather than by
        // index.
        fourIndexesToShow.remove(mapIndexes.get(position));
        while (fourIndexesToShow.size() > 3) {
            fourIndexesToShow.remove(0);
        }
        fourIndexesToShow.add(mapIndexes.get(position));

        // Button k shows slot random.get(k), so the correct button is the one whose entry is 3;
        // with random [2,3,0,1], the second button shows the target.
        random = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            random.add(i);
        }
        Collections.shuffle(random);

        firstAnswerButton.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(0))).english);
        secondAnswerButton.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(1))).english);
        thirdAnswerButton.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(2))).english);
        fourthAnswerButton.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(3))).english);

        // Allows up to 10 streams on the music stream. The sample path is the app's files
        // directory plus the word id and the suffix from the mp3 string resource.
        mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundPoolMap = new HashMap<>();
        momentalN = mapWithAllWords.get(mapIndexes.get(position)).id;
        soundPoolMap.put(mapWithAllWords.get(mapIndexes.get(position)).id, mSoundPool.load(getFilesDir().getPath() + "/" + mapWithAllWords.get(mapIndexes.get(position)).id + getString(R.string.mp3), 1));
        // Runs after every completed load, including those started by goToNextWord, so each new
        // target plays as soon as its sample is ready.
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                loaded = true;
                play();
            }
        });

        // Copies let each listener keep the layout of the question it was built for, even though
        // goToNextWord refills fourIndexesToShow and replaces random.
        final List<Integer> finalIndexesToShow = new ArrayList<>(fourIndexesToShow);
        final List<Integer> finalRandom = new ArrayList<>(random);

        // Grades a tap on the first button: it is right when the target's id equals the id of the
        // word in slot finalRandom.get(0). A right answer marks the word correct, clears its
        // mistakes and sets listeningReUse. A wrong one plays the error sound, colours this button
        // red and the target's button green, and adds a mistake.
        firstAnswerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mapWithAllWords.get(mapIndexes.get(position)).getId() == mapWithAllWords.get(finalIndexesToShow.get(finalRandom.get(0))).id) {
                    firstAnswerButton.setBackgroundResource(R.drawable.rounded_button_green);
                    mapWithAllWords.get(mapIndexes.get(position)).listeningCorrect = true;
                    mapWithAllWords.get(mapIndexes.get(position)).listeningMistakes = 0;
                    mapWithAllWords.get(mapIndexes.get(position)).listeningReUse = true;
                    mistake = false;

                    // A soundAddress holding the text "null" skips the replay; loaded keeps play()
                    // from running before any sample has finished loading.
                    if (!mapWithAllWords.get(mapIndexes.get(position)).soundAddress.equals("null") && loaded) {
                        play();
                    }
                    // While finished is false the current word is the head of both lists, so it is
                    // removed from both. Position drops to -1, which goToNextWord's increment
                    // turns back into 0.
                    if (!finished) {
                        orderToGo.remove(0);
                        mapIndexes.remove(0);
                        position--;
                    }
                } else {
                    mistake = true;
                    try {
                        // Each error sound gets its own MediaPlayer, released when playback
                        // completes; any exception is only printed, so grading still goes on.
                        MediaPlayer mp = MediaPlayer.create(ListeningActivity.this, R.raw.error);
                        mp.start();
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                mp.release();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    firstAnswerButton.setBackgroundResource(R.drawable.rounded_button_red);
                    // Finds the button showing the target by comparing hash codes of the button
                    // texts with the target's English text; the first match in this order turns
                    // green.
                    if (secondAnswerButton.getText().hashCode() == map.get(mapIndexes.get(position)).english.hashCode()) {
                        secondAnswerButton.setBackgroundResource(R.drawable.rounded_button_green);
                    } else if (thirdAnswerButton.getText().hashCode() == map.get(mapIndexes.get(position)).english.hashCode()) {
                        thirdAnswerButton.setBackgroundResource(R.drawable.rounded_button_green);
                    } else if (fourthAnswerButton.getText().hashCode() == map.get(mapIndexes.get(position)).english.hashCode()) {
                        fourthAnswerButton.setBackgroundResource(R.drawable.rounded_button_green);
                    }
                    // The raised count is what updateDatabase saves and what fixPositionDuringGame
                    // reads back after the reload to push this word later.
                    mapWithAllWords.get(mapIndexes.get(position)).listeningMistakes++;
                }
                // Saved on every answer, before goToNextWord reloads the words from the same file.
                updateDatabase();
                // All four answers are locked so each question is graded once; the next button
                // becomes the only way on.
                firstAnswerButton.setEnabled(false);
                secondAnswerButton.setEnabled(false);
                thirdAnswerButton.setEnabled(false);
                fourthAnswerButton.setEnabled(false);
                Log.e("TAG", String.valueOf(mapIndexes.toString()));
                nextButton.setEnabled(true);
                nextButton.setVisibility(View.VISIBLE);
            }
        });

        // Same grading for the second button, using slot finalRandom.get(1); on a wrong answer the
        // other three buttons are checked for the target's text.
        secondAnswerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mapWithAllWords.get(mapIndexes.get(position)).getId() == mapWithAllWords.get(finalIndexesToShow.get(finalRandom.get(1))).id) {
                    secondAnswerButton.setBackgroundResource(R.drawable.rounded_button_green);
                    mapWithAllWords.get(mapIndexes.get(position)).listeningCorrect = true;
                    mapWithAllWords.get(mapIndexes.get(position)).listeningMistakes = 0;
                    mapWithAllWords.get(mapIndexes.get(position)).listeningReUse = true;
                    mistake = false;
                    if (!mapWithAllWords.get(mapIndexes.get(position)).soundAddress.equals("null") && loaded) {
                        play();
                    }
                    if (!finished) {
                        orderToGo.remove(0);
                        mapIndexes.remove(0);
                        position--;
                    }
                } else {
                    mistake = true;
                    try {
                        MediaPlayer mp = MediaPlayer.create(ListeningActivity.this, R.raw.error);
                        mp.start();
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                mp.release();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    secondAnswerButton.setBackgroundResource(R.drawable.rounded_button_red);
                    if (firstAnswerButton.getText().hashCode() == map.get(mapIndexes.get(position)).english.hashCode()) {
                        firstAnswerButton.setBackgroundResource(R.drawable.rounded_button_green);
                    } else if (thirdAnswerButton.getText().hashCode() == map.get(mapIndexes.get(position)).english.hashCode()) {
                        thirdAnswerButton.setBackgroundResource(R.drawable.rounded_button_green);
                    } else if (fourthAnswerButton.getText().hashCode() == map.get(mapIndexes.get(position)).english.hashCode()) {
                        fourthAnswerButton.setBackgroundResource(R.drawable.rounded_button_green);
                    }
                    mapWithAllWords.get(mapIndexes.get(position)).listeningMistakes++;

                }
                updateDatabase();
                firstAnswerButton.setEnabled(false);
                secondAnswerButton.setEnabled(false);
                Log.e("TAG", String.valueOf(mapIndexes.toString()));
                thirdAnswerButton.setEnabled(false);
                fourthAnswerButton.setEnabled(false);
                nextButton.setEnabled(true);
                nextButton.setVisibility(View.VISIBLE);
            }
        });

        // Same grading for the third button, using slot finalRandom.get(2).
        thirdAnswerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mapWithAllWords.get(mapIndexes.get(position)).getId() == mapWithAllWords.get(finalIndexesToShow.get(finalRandom.get(2))).id) {
                    thirdAnswerButton.setBackgroundResource(R.drawable.rounded_button_green);
                    mapWithAllWords.get(mapIndexes.get(position)).listeningCorrect = true;
                    mapWithAllWords.get(mapIndexes.get(position)).listeningMistakes = 0;
                    mapWithAllWords.get(mapIndexes.get(position)).listeningReUse = true;
                    mistake = false;
                    if (!mapWithAllWords.get(mapIndexes.get(position)).soundAddress.equals("null") && loaded) {
                        play();
                    }
                    if (!finished) {
                        orderToGo.remove(0);
                        mapIndexes.remove(0);
                        position--;
                    }
                } else {
                    mistake = true;
                    try {
                        MediaPlayer mp = MediaPlayer.create(ListeningActivity.this, R.raw.error);
                        mp.start();
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                mp.release();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    thirdAnswerButton.setBackgroundResource(R.drawable.rounded_button_red);
                    if (secondAnswerButton.getText().hashCode() == map.get(mapIndexes.get(position)).english.hashCode()) {
                        secondAnswerButton.setBackgroundResource(R.drawable.rounded_button_green);
                    } else if (firstAnswerButton.getText().hashCode() == map.get(mapIndexes.get(position)).english.hashCode()) {
                        firstAnswerButton.setBackgroundResource(R.drawable.rounded_button_green);
                    } else if (fourthAnswerButton.getText().hashCode() == map.get(mapIndexes.get(position)).english.hashCode()) {
                        fourthAnswerButton.setBackgroundResource(R.drawable.rounded_button_green);
                    }
                    mapWithAllWords.get(mapIndexes.get(position)).listeningMistakes++;
                }
                updateDatabase();
                firstAnswerButton.setEnabled(false);
                secondAnswerButton.setEnabled(false);
                Log.e("TAG", String.valueOf(mapIndexes.toString()));
                thirdAnswerButton.setEnabled(false);
                fourthAnswerButton.setEnabled(false);
                nextButton.setEnabled(true);
                nextButton.setVisibility(View.VISIBLE);
            }
        });

        // Same grading for the fourth button, using slot finalRandom.get(3).
        fourthAnswerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mapWithAllWords.get(mapIndexes.get(position)).getId() == mapWithAllWords.get(finalIndexesToShow.get(finalRandom.get(3))).id) {
                    fourthAnswerButton.setBackgroundResource(R.drawable.rounded_button_green);
                    mapWithAllWords.get(mapIndexes.get(position)).listeningCorrect = true;
                    mapWithAllWords.get(mapIndexes.get(position)).listeningMistakes = 0;
                    mapWithAllWords.get(mapIndexes.get(position)).listeningReUse = true;
                    mistake = false;
                    if (!mapWithAllWords.get(mapIndexes.get(position)).soundAddress.equals("null") && loaded) {
                        play();
                    }
                    if (!finished) {
                        orderToGo.remove(0);
                        mapIndexes.remove(0);
                        position--;
                    }
                } else {
                    mistake = true;
                    try {
                        MediaPlayer mp = MediaPlayer.create(ListeningActivity.this, R.raw.error);
                        mp.start();
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                mp.release();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    fourthAnswerButton.setBackgroundResource(R.drawable.rounded_button_red);
                    if (secondAnswerButton.getText().hashCode() == map.get(mapIndexes.get(position)).english.hashCode()) {
                        secondAnswerButton.setBackgroundResource(R.drawable.rounded_button_green);
                    } else if (thirdAnswerButton.getText().hashCode() == map.get(mapIndexes.get(position)).english.hashCode()) {
                        thirdAnswerButton.setBackgroundResource(R.drawable.rounded_button_green);
                    } else if (firstAnswerButton.getText().hashCode() == map.get(mapIndexes.get(position)).english.hashCode()) {
                        firstAnswerButton.setBackgroundResource(R.drawable.rounded_button_green);
                    }
                    mapWithAllWords.get(mapIndexes.get(position)).listeningMistakes++;
                }
                updateDatabase();
                firstAnswerButton.setEnabled(false);
                secondAnswerButton.setEnabled(false);
                thirdAnswerButton.setEnabled(false);
                Log.e("TAG", String.valueOf(mapIndexes.toString()));
                fourthAnswerButton.setEnabled(false);
                nextButton.setEnabled(true);
                nextButton.setVisibility(View.VISIBLE);
            }
        });

        // Counts words with listeningCorrect among all words and shows the count, the total and a
        // rounded percentage; 7 of 20 shows "7/20 (35 %)" after the correctWords text.
        int counter = 0;
        final List<Integer> list = new ArrayList<>(mapWithAllWords.keySet());
        for (int i = 0; i < mapWithAllWords.size(); i++) {
            if (mapWithAllWords.get(list.get(i)).listeningCorrect) {
                counter++;
            }
        }
        statistics.setText(getString(R.string.correctWords) + " - " + counter + "/" + mapWithAllWords.size() + " (" + Math.round(((float) counter / mapWithAllWords.size()) * 100) + " %)");
    }

    /**
     * Replays the current word's sample; the view argument is not read.
     */
    public void playSoundListening(View v) {
        play();
    }

    /**
     * Plays momentalN's sample at full left and right volume, with priority 1, no loop and normal
     * rate.
     */
    private void play() {
        mSoundPool.play(soundPoolMap.get(momentalN), 1, 1, 1, 0, 1f);
    }

    /**
     * Moves to the next question. It resets the buttons, rebuilds the order when needed and loads
     * the new target's sample, whose callback plays it. Then it redraws the four choices and
     * replaces every answer listener.
     */
    public void goToNextWord(View v) {
        position++;
        // Wraps to the start once the end of mapIndexes is passed; in cycling mode with 5 ids,
        // position 4 becomes 5 and then 0.
        if (mapIndexes.size() == position) {
            position = 0;
        }
        // The old permutation is dropped; a new one is built below for this question.
        random.clear();
        nextButton.setVisibility(View.INVISIBLE);
        firstAnswerButton.setEnabled(true);
        secondAnswerButton.setEnabled(true);
        thirdAnswerButton.setEnabled(true);
        fourthAnswerButton.setEnabled(true);
        nextButton.setEnabled(false);

        firstAnswerButton.setBackgroundResource(R.drawable.rounded_button);
        secondAnswerButton.setBackgroundResource(R.drawable.rounded_button);
        thirdAnswerButton.setBackgroundResource(R.drawable.rounded_button);
        fourthAnswerButton.setBackgroundResource(R.drawable.rounded_button);

        // An empty order, as after the last remaining word is answered correctly, is refilled with
        // every id in random order.
        if (mapIndexes.size() == 0) {
            mapIndexes.addAll(mapWithAllWords.keySet());
            Collections.shuffle(mapIndexes);
        }
        // While finished is false, the lists are rebuilt from the file that updateDatabase has
        // just written, so the counts and flags are current.
        if (!finished) {
            // When every word in map has listeningReUse, reloading leaves no word without it, so
            // loadCorrectWords puts all words back and sets finished. The new order is then every
            // id shuffled.
            if (finalCheck()) {
                position = 0;
                mapIndexes.clear();
                map.clear();
                mapWithAllWords.clear();
                loadCorrectWords();
                List<Integer> wordList = new ArrayList<>(map.keySet());
                Collections.shuffle(wordList);
                mapIndexes.addAll(wordList);
            }

            // After a wrong answer the words are reloaded so the raised mistake count is visible,
            // and fixPositionDuringGame moves the missed word further back.
            if (mistake) {
                Log.e("TAG", "chyba");
                mistake = false;
                position = 0;
                mapIndexes.clear();
                map.clear();
                mapWithAllWords.clear();
                loadCorrectWords();
                mapIndexes.addAll(fixPositionDuringGame());
            }
        }
        Log.e("TAG", String.valueOf(mapIndexes.toString()));
        // Loads the new target's sample, first unloading the one this word got in an earlier
        // round; the load-complete callback set in onCreate plays it when ready.
        momentalN = mapWithAllWords.get(mapIndexes.get(position)).id;
        loaded = false;
        if (soundPoolMap.containsKey(momentalN)) mSoundPool.unload(soundPoolMap.get(momentalN));
        soundPoolMap.put(mapWithAllWords.get(mapIndexes.get(position)).id, mSoundPool.load(getFilesDir().getPath() + "/" + mapWithAllWords.get(mapIndexes.get(position)).id + getString(R.string.mp3), 1));

        // Same choice building as in onCreate: three shuffled distractors, then the target at
        // index 3.
        fourIndexesToShow.clear();
        fourIndexesToShow.addAll(mapWithAllWords.keySet());
        Collections.shuffle(fourIndexesToShow);
        fourIndexesToShow.remove(mapIndexes.get(position));
        while (fourIndexesToShow.size() > 3) {
            fourIndexesToShow.remove(0);
        }
        fourIndexesToShow.add(mapIndexes.get(position));

        random = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            random.add(i);
        }
        Collections.shuffle(random);

        firstAnswerButton.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(0))).english);
        secondAnswerButton.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(1))).english);
        thirdAnswerButton.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(2))).english);
        fourthAnswerButton.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(3))).english);

        // Fresh copies and listeners replace the previous ones, which still refer to the last
        // question's layout.
        final List<Integer> finalIndexesToShow = new ArrayList<>(fourIndexesToShow);
        final List<Integer> finalRandom = new ArrayList<>(random);

        // Grades the first button against the new layout; the rules match the listeners set in
        // onCreate.
        firstAnswerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mapWithAllWords.get(mapIndexes.get(position)).getId() == mapWithAllWords.get(finalIndexesToShow.get(finalRandom.get(0))).id) {
                    firstAnswerButton.setBackgroundResource(R.drawable.rounded_button_green);
                    mapWithAllWords.get(mapIndexes.get(position)).listeningCorrect = true;
                    mapWithAllWords.get(mapIndexes.get(position)).listeningMistakes = 0;
                    mapWithAllWords.get(mapIndexes.get(position)).listeningReUse = true;
                    mistake = false;
                    if (!mapWithAllWords.get(mapIndexes.get(position)).soundAddress.equals("null") && loaded) {
                        play();
                    }
                    if (!finished) {
                        orderToGo.remove(0);
                        mapIndexes.remove(0);
                        position--;
                    }
                } else {
                    mistake = true;
                    try {
                        MediaPlayer mp = MediaPlayer.create(ListeningActivity.this, R.raw.error);
                        mp.start();
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                mp.release();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    firstAnswerButton.setBackgroundResource(R.drawable.rounded_button_red);
                    if (secondAnswerButton.getText().hashCode() == map.get(mapIndexes.get(position)).english.hashCode()) {
                        secondAnswerButton.setBackgroundResource(R.drawable.rounded_button_green);
                    } else if (thirdAnswerButton.getText().hashCode() == map.get(mapIndexes.get(position)).english.hashCode()) {
                        thirdAnswerButton.setBackgroundResource(R.drawable.rounded_button_green);
                    } else if (fourthAnswerButton.getText().hashCode() == map.get(mapIndexes.get(position)).english.hashCode()) {
                        fourthAnswerButton.setBackgroundResource(R.drawable.rounded_button_green);
                    }
                    mapWithAllWords.get(mapIndexes.get(position)).listeningMistakes++;
                }
                Log.e("TAG", String.valueOf(mistake));
                updateDatabase();
                firstAnswerButton.setEnabled(false);
                secondAnswerButton.setEnabled(false);
                Log.e("TAG", String.valueOf(mapIndexes.toString()));
                thirdAnswerButton.setEnabled(false);
                fourthAnswerButton.setEnabled(false);
                nextButton.setEnabled(true);
                nextButton.setVisibility(View.VISIBLE);
            }
        });

        // Second button, slot finalRandom.get(1) of the new layout.
        secondAnswerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mapWithAllWords.get(mapIndexes.get(position)).getId() == mapWithAllWords.get(finalIndexesToShow.get(finalRandom.get(1))).id) {
                    secondAnswerButton.setBackgroundResource(R.drawable.rounded_button_green);
                    mapWithAllWords.get(mapIndexes.get(position)).listeningCorrect = true;
                    mapWithAllWords.get(mapIndexes.get(position)).listeningMistakes = 0;
                    mapWithAllWords.get(mapIndexes.get(position)).listeningReUse = true;
                    mistake = false;
                    if (!mapWithAllWords.get(mapIndexes.get(position)).soundAddress.equals("null") && loaded) {
                        play();
                    }
                    if (!finished) {
                        orderToGo.remove(0);
                        mapIndexes.remove(0);
                        position--;
                    }
                } else {
                    mistake = true;
                    try {
                        MediaPlayer mp = MediaPlayer.create(ListeningActivity.this, R.raw.error);
                        mp.start();
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                mp.release();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    secondAnswerButton.setBackgroundResource(R.drawable.rounded_button_red);
                    if (firstAnswerButton.getText().hashCode() == map.get(mapIndexes.get(position)).english.hashCode()) {
                        firstAnswerButton.setBackgroundResource(R.drawable.rounded_button_green);
                    } else if (thirdAnswerButton.getText().hashCode() == map.get(mapIndexes.get(position)).english.hashCode()) {
                        thirdAnswerButton.setBackgroundResource(R.drawable.rounded_button_green);
                    } else if (fourthAnswerButton.getText().hashCode() == map.get(mapIndexes.get(position)).english.hashCode()) {
                        fourthAnswerButton.setBackgroundResource(R.drawable.rounded_button_green);
                    }
                    mapWithAllWords.get(mapIndexes.get(position)).listeningMistakes++;
                }
                updateDatabase();
                firstAnswerButton.setEnabled(false);
                secondAnswerButton.setEnabled(false);
                Log.e("TAG", String.valueOf(mapIndexes.toString()));
                thirdAnswerButton.setEnabled(false);
                fourthAnswerButton.setEnabled(false);
                nextButton.setEnabled(true);
                Log.e("TAG", String.valueOf(mistake));
                nextButton.setVisibility(View.VISIBLE);
            }
        });

        // Third button, slot finalRandom.get(2) of the new layout.
        thirdAnswerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mapWithAllWords.get(mapIndexes.get(position)).getId() == mapWithAllWords.get(finalIndexesToShow.get(finalRandom.get(2))).id) {
                    thirdAnswerButton.setBackgroundResource(R.drawable.rounded_button_green);
                    mapWithAllWords.get(mapIndexes.get(position)).listeningCorrect = true;
                    mapWithAllWords.get(mapIndexes.get(position)).listeningMistakes = 0;
                    mapWithAllWords.get(mapIndexes.get(position)).listeningReUse = true;
                    mistake = false;
                    if (!mapWithAllWords.get(mapIndexes.get(position)).soundAddress.equals("null") && loaded) {
                        play();
                    }
                    if (!finished) {
                        orderToGo.remove(0);
                        mapIndexes.remove(0);
                        position--;
                    }
                } else {
                    mistake = true;
                    try {
                        MediaPlayer mp = MediaPlayer.create(ListeningActivity.this, R.raw.error);
                        mp.start();
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                mp.release();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    thirdAnswerButton.setBackgroundResource(R.drawable.rounded_button_red);
                    if (secondAnswerButton.getText().hashCode() == map.get(mapIndexes.get(position)).english.hashCode()) {
                        secondAnswerButton.setBackgroundResource(R.drawable.rounded_button_green);
                    } else if (firstAnswerButton.getText().hashCode() == map.get(mapIndexes.get(position)).english.hashCode()) {
                        firstAnswerButton.setBackgroundResource(R.drawable.rounded_button_green);
                    } else if (fourthAnswerButton.getText().hashCode() == map.get(mapIndexes.get(position)).english.hashCode()) {
                        fourthAnswerButton.setBackgroundResource(R.drawable.rounded_button_green);
                    }
                    mapWithAllWords.get(mapIndexes.get(position)).listeningMistakes++;
                }
                updateDatabase();
                firstAnswerButton.setEnabled(false);
                secondAnswerButton.setEnabled(false);
                Log.e("TAG", String.valueOf(mapIndexes.toString()));
                thirdAnswerButton.setEnabled(false);
                Log.e("TAG", String.valueOf(mistake));
                fourthAnswerButton.setEnabled(false);
                nextButton.setEnabled(true);
                nextButton.setVisibility(View.VISIBLE);
            }
        });

        // Fourth button, slot finalRandom.get(3) of the new layout.
        fourthAnswerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mapWithAllWords.get(mapIndexes.get(position)).getId() == mapWithAllWords.get(finalIndexesToShow.get(finalRandom.get(3))).id) {
                    fourthAnswerButton.setBackgroundResource(R.drawable.rounded_button_green);
                    mapWithAllWords.get(mapIndexes.get(position)).listeningCorrect = true;
                    mapWithAllWords.get(mapIndexes.get(position)).listeningMistakes = 0;
                    mapWithAllWords.get(mapIndexes.get(position)).listeningReUse = true;
                    mistake = false;
                    if (!mapWithAllWords.get(mapIndexes.get(position)).soundAddress.equals("null") && loaded) {
                        play();
                    }
                    if (!finished) {
                        orderToGo.remove(0);
                        mapIndexes.remove(0);
                        position--;
                    }
                } else {
                    mistake = true;
                    try {
                        MediaPlayer mp = MediaPlayer.create(ListeningActivity.this, R.raw.error);
                        mp.start();
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                mp.release();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    fourthAnswerButton.setBackgroundResource(R.drawable.rounded_button_red);
                    if (secondAnswerButton.getText().hashCode() == map.get(mapIndexes.get(position)).english.hashCode()) {
                        secondAnswerButton.setBackgroundResource(R.drawable.rounded_button_green);
                    } else if (thirdAnswerButton.getText().hashCode() == map.get(mapIndexes.get(position)).english.hashCode()) {
                        thirdAnswerButton.setBackgroundResource(R.drawable.rounded_button_green);
                    } else if (firstAnswerButton.getText().hashCode() == map.get(mapIndexes.get(position)).english.hashCode()) {
                        firstAnswerButton.setBackgroundResource(R.drawable.rounded_button_green);
                    }
                    mapWithAllWords.get(mapIndexes.get(position)).listeningMistakes++;
                }
                updateDatabase();
                firstAnswerButton.setEnabled(false);
                secondAnswerButton.setEnabled(false);
                Log.e("TAG", String.valueOf(mistake));
                thirdAnswerButton.setEnabled(false);
                fourthAnswerButton.setEnabled(false);
                nextButton.setEnabled(true);
                Log.e("TAG", String.valueOf(mapIndexes.toString()));
                nextButton.setVisibility(View.VISIBLE);
            }
        });

        // Refreshes the count of correct words after the reload, in the same format as onCreate.
        int counter = 0;
        final List<Integer> list = new ArrayList<>(mapWithAllWords.keySet());
        for (int i = 0; i < mapWithAllWords.size(); i++) {
            if (mapWithAllWords.get(list.get(i)).listeningCorrect) {
                counter++;
            }
        }
        statistics.setText(getString(R.string.correctWords) + " - " + counter + "/" + mapWithAllWords.size() + " (" + Math.round(((float) counter / mapWithAllWords.size()) * 100) + " %)");
    }

    /**
     * Reorders the remaining words after a wrong answer. It pops ids from the front of orderToGo
     * up to and including the last id with listening mistakes. The first popped id, the word just
     * missed, moves to the end of the mistake list, and the other popped ids keep their order as
     * the prefix. Example: orderToGo [5,8,2,9,3,7] with mistakes on 5 and 2 pops [5,8,2], leaving
     * clean [9,3,7] and mistakes [5]; with a gap of 3 the result is [8,2,9,3,7,5].
     */
    private List<Integer> fixPositionDuringGame() {
        List<Integer> popped = new ArrayList<>();
        // Starts at the head, so when the scan finds no other mistaken word only the head is
        // popped.
        int lastMistakeId = orderToGo.get(0);

        // Keeps the last id in the order whose reloaded word has mistakes.
        for (int i = 0; i < orderToGo.size(); i++) {
            if (mapWithAllWords.get(orderToGo.get(i)).listeningMistakes > 0) {
                lastMistakeId = orderToGo.get(i);
            }
        }
        // Ids ahead of that word are popped in order; lastMistakeId is an int, so the Integer is
        // unboxed and values are compared.
        while (orderToGo.get(0) != lastMistakeId) {
            popped.add(orderToGo.get(0));
            orderToGo.remove(0);
            if (orderToGo.size() == 0) {
                break;
            }

        }
        // The word found by the scan is popped too, so it stays in the prefix ahead of the rebuilt
        // part.
        popped.add(orderToGo.get(0));
        orderToGo.remove(0);
        List<Integer> wordNoMistakeId = new ArrayList<>();
        List<Integer> wordHasMistakeId = new ArrayList<>();
        for (int i = 0; i < orderToGo.size(); i++) {
            if (mapWithAllWords.get(orderToGo.get(i)).listeningMistakes > 0) {
                wordHasMistakeId.add(mapWithAllWords.get(orderToGo.get(i)).id);
            } else {
                wordNoMistakeId.add(mapWithAllWords.get(orderToGo.get(i)).id);
            }
        }
        // Appending the just-missed word last places it after every other mistake word, at least
        // two clean words past the prefix when clean words remain.
        wordHasMistakeId.add(popped.get(0));
        popped.remove(0);
        return fixPositionBeforeStart(popped, wordNoMistakeId, wordHasMistakeId);
    }

    /**
     * Returns true when every word in map has listeningReUse, and also for an empty map; the loop
     * stops at the first word without it.
     */
    private boolean finalCheck() {
        List<Integer> wordList = new ArrayList<>(map.keySet());
        boolean allReUsed = true;
        for (int i = 0; i < map.size(); i++) {
            if (map.get(wordList.get(i)).listeningReUse) {
                allReUsed = true;
            } else {
                allReUsed = false;
                break;
            }
        }
        return allReUsed;
    }


    // Builds the new order: the popped words first, then the words with mistakes spread
    // among the others, each after 2 to 4 words without mistakes.
    private List<Integer> fixPositionBeforeStart(List<Integer> popped, List<Integer> wordNoMistakeId, List<Integer> wordHasMistakeId) {
        // Stores its result in orderToGo as well as returning it, so a caller that copies the
        // result into mapIndexes keeps both lists with the same ids.
        List<Integer> spaceBetweenUnfinished = new ArrayList<>();
        List<Integer> newOrderToGo = new ArrayList<>();
        Log.d("TAGneworder", String.valueOf(popped));

        for (int i = 0; i < popped.size(); i++) {
            newOrderToGo.add(popped.get(i));
        }

        // With no clean words, the mistake words follow the prefix in their given order; with no
        // mistake words, the clean words do.
        if (wordNoMistakeId.size() == 0) {
            newOrderToGo.addAll(wordHasMistakeId);
            orderToGo = newOrderToGo;
            Log.d("TAGmist", String.valueOf(orderToGo));
            return newOrderToGo;
        }

        if (wordHasMistakeId.size() == 0) {
            newOrderToGo.addAll(wordNoMistakeId);
            orderToGo = newOrderToGo;
            Log.d("TAGunfi", String.valueOf(orderToGo));
            return newOrderToGo;
        }

        // 4 - nextInt(3) gives 4, 3 or 2, one gap for each mistake word.
        Random randomVariable = new Random();
        for (int i = 0; i < wordHasMistakeId.size(); i++) {
            spaceBetweenUnfinished.add(4 - randomVariable.nextInt(3));
        }

        int countFinished = 0;
        int countUnfinished = 0;
        try {
            // Example: clean [1,2,3,4,5,6,7], mistakes [8,9] and gaps [3,2] give [1,2,3,8,4,5,9],
            // and the leftover 6 and 7 are appended after the loop.
            for (int i = 0; i < wordHasMistakeId.size(); i++) {
                for (int j = 0; j < spaceBetweenUnfinished.get(i); j++) {
                    newOrderToGo.add(wordNoMistakeId.get(countFinished));
                    countFinished++;
                }
                newOrderToGo.add(wordHasMistakeId.get(countUnfinished));
                countUnfinished++;
            }
        } catch (IndexOutOfBoundsException e) {
            Log.e("TAG", "not enough unfinished words");
            int remainingUnfinished = wordHasMistakeId.size() - countUnfinished;
            for (int i = 0; i < remainingUnfinished; i++) {
                newOrderToGo.add(wordHasMistakeId.get(countUnfinished));
                countUnfinished++;
            }
            orderToGo = newOrderToGo;
            Log.d("TAGnoteo", String.valueOf(orderToGo));
            return newOrderToGo;
        }

        // Clean words not used in gaps go last, in their shuffled order.
        if (countFinished < wordNoMistakeId.size()) {
            int remainingFinished = wordNoMistakeId.size() - countFinished;
            for (int i = 0; i < remainingFinished; i++) {
                newOrderToGo.add(wordNoMistakeId.get(countFinished));
                countFinished++;
            }
        }
        orderToGo = newOrderToGo;
        Log.d("TAGcompl", String.valueOf(orderToGo));
        return newOrderToGo;
    }

    /**
     * Reads the category's word file, one word per line in 20 ';'-separated fields, into both
     * maps, then trims map to the words without listeningReUse. A missing file is only printed and
     * adds no words. A number field that fails to parse throws NumberFormatException, which is not
     * caught here.
     */
    private void loadCorrectWords() {
        try {
            FileInputStream fis = openFileInput(categoryName + "WordsDatabase" + ".txt");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fis));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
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
                // Boolean.valueOf gives true only for the text "true", ignoring case; any other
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

                // Both maps hold the same Word object for an id, so a later line with the
                // same id replaces an earlier one.
                map.put(word.id, word);
                mapWithAllWords.put(word.id, word);
            }
            bufferedReader.close();
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Loops over a copy of the keys so entries can be removed from map during the loop.
        final List<Integer> words = new ArrayList<>(map.keySet());
        int size = map.size();
        for (int i = 0; i < size; i++) {
            if (map.get(words.get(i)).listeningReUse) {
                map.remove(words.get(i));
            }
        }
        // When every word has listeningReUse, the whole category returns to map, and finished
        // switches the activity to cycling through all words.
        if (map.isEmpty()) {
            map.putAll(mapWithAllWords);
            finished = true;
        }
    }

    /**
     * Saves progress after each answer. It rewrites the word file from mapWithAllWords, then reads
     * the category file, sets this category's third percentage to the share of listeningCorrect
     * words and writes that file back.
     */
    private void updateDatabase() {
        int counter = 0;
        int finalPercentage;
        final List<Integer> list = new ArrayList<>(mapWithAllWords.keySet());
        for (int i = 0; i < mapWithAllWords.size(); i++) {
            if (mapWithAllWords.get(list.get(i)).listeningCorrect) {
                counter++;
            }
        }

        // Rounded percentage of correct words; 13 of 40 gives 32.5, which Math.round turns into
        // 33.
        finalPercentage = Math.round(((float) counter / mapWithAllWords.size()) * 100);
        try {
            // MODE_PRIVATE replaces the file's contents, so every word is written again.
            // loadCorrectWords reads these lines back, so each one has to split on ';' into the
            // fields it parses.
            FileOutputStream fos = openFileOutput(categoryName + "WordsDatabase.txt", MODE_PRIVATE);

            for (int i = 0; i < mapWithAllWords.size(); i++) {
                fos.write(mapWithAllWords.get(list.get(i)).toString().getBytes());
                fos.write("\n".getBytes());
            }
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The list is cleared because it is refilled from the file on every call.
        categories.clear();
        try {
            FileInputStream fis = openFileInput("categoryDatabase" + ".txt");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fis));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                String[] parts = line.split(";");

                Category cat = new Category();
                cat.id = Integer.valueOf(parts[0]);
                cat.name = parts[1];
                cat.percentageOne = Integer.valueOf(parts[2]);
                cat.percentageTwo = Integer.valueOf(parts[3]);
                cat.percentageThree = Integer.valueOf(parts[4]);
                cat.percentageFour = Integer.valueOf(parts[5]);
                cat.unlocked = Boolean.valueOf(parts[6]);
                cat.paidVersion = Integer.valueOf(parts[7]);
                categories.add(cat);
            }
            bufferedReader.close();
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < categories.size(); i++) {
            // Only a row for this category still below 100 is updated, so a saved 100 stays. The
            // dialog therefore appears only for the answer that first reaches 100.
            if (categories.get(i).name.equals(categoryName) && categories.get(i).percentageThree < 100) {
                categories.get(i).percentageThree = finalPercentage;
                if (finalPercentage == 100) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.achieved100)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok, null);
                    AlertDialog alert = builder.create();
                    alert.show();
                    break;
                }
            }
        }
        try {
            // Every category row read above is written back, changed or not, so this file keeps
            // all categories.
            FileOutputStream fos = openFileOutput("categoryDatabase" + ".txt", MODE_PRIVATE);
            for (int i = 0; i < categories.size(); i++) {
                fos.write(categories.get(i).toString().getBytes());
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
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSoundPool.release();
    }
}
