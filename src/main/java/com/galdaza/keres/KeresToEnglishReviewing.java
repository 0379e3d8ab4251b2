/*
 * Runs a four-choice review quiz: a word's hidatsa text is shown and the user picks its English
 * meaning from four buttons. onCreate reads the intent extras, fills the word maps through
 * loadCategories and loadCorrectWords, and draws the first question. goToNextWord redraws the
 * buttons and rebinds their listeners for each later question, until a limit or the end of the
 * question list is reached. Every answer changes the asked word's learningMistakes count, and
 * updateDatabase then rewrites every kept category's word file. A SoundPool holds each asked
 * word's audio, which plays after a correct answer.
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

public class KeresToEnglishReviewing extends AppCompatActivity {

    /**
     * Position in mapIndexes of the word being asked. goToNextWord advances it before checking
     * whether the session is over.
     */
    private int currentWordIndex = 0;
    private TextView hidatsaTextView;
    /**
     * Button k, for k from 0 to 3, shows the English of the word whose id is
     * fourIndexesToShow.get(random.get(k)).
     */
    private Button answerButton1,answerButton2,answerButton3,answerButton4;
    /**
     * Hidden and disabled while a question is open. Each answer handler shows and enables it, and
     * goToNextWord hides and disables it again.
     */
    private Button nextButton;
    /**
     * mapWithAllWords holds every word read, keyed by id; it is both the pool for wrong options
     * and what updateDatabase writes back. map holds only the words to be asked, in insertion
     * order. Both refer to the same Word objects, so a mistake count changed through
     * mapWithAllWords is also what map sees.
     */
    private Map<Integer,Word> mapWithAllWords,map;
    /**
     * fourIndexesToShow holds the four option ids of the current question, with the asked word in
     * the last slot. mapIndexes lists the question ids in asking order.
     */
    private List<Integer> fourIndexesToShow,mapIndexes;
    /**
     * A shuffled permutation of 0 to 3 that maps each button to a slot in fourIndexesToShow, so
     * the asked word, always in slot 3, lands on a random button.
     */
    private List<Integer> random;
    /**
     * Holds only categories that are unlocked and have paidVersion 0. Their names select the word
     * files that are read and rewritten.
     */
    private List<Category> categories;
    /**
     * Selection mode from the "wordType" extra. 0 asks every word with a nonzero time, and 1 only
     * those with more than two learning mistakes. 2 and 3 ask every timed word ordered by time,
     * oldest first for 2 and newest first for 3.
     */
    private int wordType=0;
    /**
     * Question limit from the "number" extra. goToNextWord ends the session when numberRound
     * equals it, so a value of zero or less never matches and the quiz runs to the last question.
     */
    private int number=0;
    /**
     * Count of presses on the next button, which equals the number of questions answered so far.
     */
    private int numberRound=0;
    /**
     * Created only after the empty-data check in onCreate passes, so it can still be null when
     * onDestroy runs.
     */
    private SoundPool mSoundPool;
    /**
     * Maps a word id to its SoundPool sample id. An entry is added for each question, and earlier
     * entries are kept.
     */
    private Map<Integer,Integer> soundPoolMap;
    /**
     * Set by the load listener when any sample finishes loading, whatever its status, and nothing
     * clears it. It therefore reports that some sample has loaded, not which one.
     */
    private boolean loaded=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning_quiz);
        // getSupportActionBar is used without a null check, so the activity's theme has to supply
        // an action bar.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#18a79d")));
        // Shows the up arrow, whose press reaches onOptionsItemSelected as android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);

        categories = new ArrayList<>();
        answerButton1 = (Button) findViewById(R.id.button4);
        answerButton2 = (Button) findViewById(R.id.button5);
        answerButton3 = (Button) findViewById(R.id.button6);
        answerButton4 = (Button) findViewById(R.id.button10);
        nextButton = (Button) findViewById(R.id.button11);

        // Passing null drops the button's text transformation, such as the default all-caps style,
        // so answers show in their stored case.
        answerButton1.setTransformationMethod(null);
        answerButton2.setTransformationMethod(null);
        answerButton3.setTransformationMethod(null);
        answerButton4.setTransformationMethod(null);

        // White text is set once here. Later questions change only the button backgrounds, so this
        // colour holds for the whole session.
        answerButton1.setTextColor(Color.parseColor("#ffffff"));
        answerButton2.setTextColor(Color.parseColor("#ffffff"));
        answerButton3.setTextColor(Color.parseColor("#ffffff"));
        answerButton4.setTextColor(Color.parseColor("#ffffff"));

        // Hidden until an answer is chosen, so a question cannot be skipped without answering it.
        nextButton.setVisibility(View.INVISIBLE);

        // The font is read from the app's assets and applied only to the hidatsa text; the buttons
        // keep their default font.
        Typeface myFont = Typeface.createFromAsset(getAssets(), "arial.ttf");
        hidatsaTextView = (TextView) findViewById(R.id.textView5);
        hidatsaTextView.setTypeface(myFont);

        TextView reviewing = (TextView) findViewById(R.id.textView16);
        // GONE removes the label from the layout so it takes no space, unlike the INVISIBLE next
        // button, which keeps its place.
        reviewing.setVisibility(View.GONE);

        // map is a LinkedHashMap because its insertion order becomes the question order in modes 2
        // and 3. The option pool is shuffled before use, so its own order does not matter.
        mapWithAllWords = new ArrayMap<>();
        random = new ArrayList<>();
        map= new LinkedHashMap<>();
        fourIndexesToShow=new ArrayList<>();

        // Both extras arrive as strings. A missing or non-numeric extra makes Integer.valueOf
        // throw NumberFormatException before any file is read.
        wordType = Integer.valueOf(getIntent().getStringExtra("wordType"));
        number = Integer.valueOf(getIntent().getStringExtra("number"));

        // Order matters: loadCorrectWords reads one file per entry of categories and filters by
        // wordType, so both must be set first.
        loadCategories();
        loadCorrectWords();

        // Questions come only from map, while the answer buttons draw from every loaded word.
        // Modes 2 and 3 keep the time order of map.
        mapIndexes = new ArrayList<>(map.keySet());
        if(wordType<2)
            Collections.shuffle(mapIndexes);

        // With no question, or fewer than four words for the four buttons, there is nothing to ask.
        if(mapIndexes.isEmpty() || mapWithAllWords.size()<4){
            Toast.makeText(this,getString(R.string.thisisempty),Toast.LENGTH_LONG).show();
            // Returns to the category screen and finishes this activity. The return skips the
            // SoundPool and listener setup below, which all need at least one question.
            startActivity(new Intent(this, CategoriesActivity.class));
            finish();
            return;
        }

        // Builds four answer ids: the whole id set is shuffled, the current word is removed so it
        // cannot appear twice, then trimmed to three distractors and the current word appended.
        fourIndexesToShow.addAll(mapWithAllWords.keySet());
        Collections.shuffle(fourIndexesToShow);
        // mapIndexes.get returns an Integer, so this calls remove(Object) and deletes that id, not
        // the element at a position. For example, with the shuffled ids [12,3,20,9,7] and the
        // asked id 9, removing 9 leaves [12,3,20,7]. Trimming drops 12, and appending 9 gives
        // [3,20,7,9].
        fourIndexesToShow.remove(mapIndexes.get(currentWordIndex));
        while (fourIndexesToShow.size()>3){
            fourIndexesToShow.remove(0);
        }
        fourIndexesToShow.add(mapIndexes.get(currentWordIndex));

        for(int i=0;i<4;i++)
            random.add(i);
        // Continuing the example, random [2,0,3,1] puts slot 2 (id 7) on button 1, slot 0 (id 3)
        // on button 2, slot 3 (the asked id 9) on button 3 and slot 1 (id 20) on button 4.
        Collections.shuffle(random);

        // The question text comes from map, while the option texts come from mapWithAllWords.
        hidatsaTextView.setText(map.get(mapIndexes.get(currentWordIndex)).hidatsa);
        answerButton1.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(0))).english);
        answerButton2.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(1))).english);
        answerButton3.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(2))).english);
        answerButton4.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(3))).english);

        // Allows up to 10 streams at once on the music stream. Only the asked word's sample is
        // loaded into it for each question.
        mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundPoolMap = new HashMap<Integer,Integer>();
        // The sound file is looked up in the app's private files directory, named by the word id
        // followed by the mp3 string resource. The sample id that load returns is stored under the
        // word id so that play can find it.
        soundPoolMap.put(mapWithAllWords.get(mapIndexes.get(currentWordIndex)).id,mSoundPool.load(getFilesDir().getPath()+"/"+mapWithAllWords.get(mapIndexes.get(currentWordIndex)).id+getString(R.string.mp3),1));
        // Attached after the first load call. Its only effect is to set loaded.
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener(){

            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                loaded = true;
            }});

        // Copies are taken because fourIndexesToShow and random are cleared and refilled for each
        // question. These listeners must keep the ids that match the texts now on the buttons.
        final List<Integer> finalIndexes= new ArrayList<>(fourIndexesToShow);
        final List<Integer> randomFinal = new ArrayList<>(random);

        answerButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // Button 1 shows slot randomFinal.get(0), so this answer is right exactly when
                // that slot's word id equals the asked word's id. Ids are compared here, not
                // texts.
                if(mapWithAllWords.get(mapIndexes.get(currentWordIndex)).getId()==mapWithAllWords.get(finalIndexes.get(randomFinal.get(0))).id){
                    answerButton1.setBackgroundResource(R.drawable.rounded_button_green);
                    // A correct answer resets the count to zero. Once the files are rewritten,
                    // this takes the word out of mode 1's selection of words with more than two
                    // learning mistakes.
                    mapWithAllWords.get(mapIndexes.get(currentWordIndex)).learningMistakes=0;
                    // Words whose sound address field is the text "null" get no playback.
                    // Otherwise nothing plays until the load listener has set loaded.
                    if(!mapWithAllWords.get(mapIndexes.get(currentWordIndex)).soundAddress.equals("null"))
                        if(loaded)
                            play();
                }else {

                    try {
                        // MediaPlayer.create returns null if the error sound cannot be prepared,
                        // and start then throws. The catch prints the exception and grading
                        // continues. A player that does start releases itself when playback
                        // completes.
                        MediaPlayer mPlayer = MediaPlayer.create(KeresToEnglishReviewing.this, R.raw.error);
                        mPlayer.start();
                        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    answerButton1.setBackgroundResource(R.drawable.rounded_button_red);

                    // The correct button is found by comparing the hash code of each button's text
                    // with that of the asked word's English. The other three buttons are checked
                    // in a fixed order, and the first match turns green.
                    if (answerButton2.getText().hashCode() == map.get(mapIndexes.get(currentWordIndex)).english.hashCode()) {
                        answerButton2.setBackgroundResource(R.drawable.rounded_button_green);
                    } else {
                        if (answerButton3.getText().hashCode() == map.get(mapIndexes.get(currentWordIndex)).english.hashCode()) {
                            answerButton3.setBackgroundResource(R.drawable.rounded_button_green);
                        } else {
                            if (answerButton4.getText().hashCode() == map.get(mapIndexes.get(currentWordIndex)).english.hashCode()) {
                                answerButton4.setBackgroundResource(R.drawable.rounded_button_green);
                            }
                        }
                    }
                    // Each wrong answer adds one, so three wrong answers since the last correct
                    // one put the word into mode 1's selection on a later launch.
                    mapWithAllWords.get(mapIndexes.get(currentWordIndex)).learningMistakes++;
                }
                // Runs after the count changes so the new value is written out. All four buttons
                // are then locked, so only the first tap on a question is graded.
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
            public void onClick(View view) {
                // Same check as button 1, against slot randomFinal.get(1).
                if(mapWithAllWords.get(mapIndexes.get(currentWordIndex)).getId()==mapWithAllWords.get(finalIndexes.get(randomFinal.get(1))).id){
                    answerButton2.setBackgroundResource(R.drawable.rounded_button_green);
                    mapWithAllWords.get(mapIndexes.get(currentWordIndex)).learningMistakes=0;
                    if(!mapWithAllWords.get(mapIndexes.get(currentWordIndex)).soundAddress.equals("null"))
                        if(loaded)
                            play();
                }else{
                    try {
                        MediaPlayer mPlayer = MediaPlayer.create(KeresToEnglishReviewing.this, R.raw.error);
                        mPlayer.start();
                        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    answerButton2.setBackgroundResource(R.drawable.rounded_button_red);

                    // For button 2 the search order is 1, 3, 4. Each handler leaves its own button
                    // out of the search.
                    if(answerButton1.getText().hashCode()==map.get(mapIndexes.get(currentWordIndex)).english.hashCode()){
                        answerButton1.setBackgroundResource(R.drawable.rounded_button_green);
                    }else{
                        if (answerButton3.getText().hashCode() == map.get(mapIndexes.get(currentWordIndex)).english.hashCode()) {
                            answerButton3.setBackgroundResource(R.drawable.rounded_button_green);
                        } else {
                            if (answerButton4.getText().hashCode() == map.get(mapIndexes.get(currentWordIndex)).english.hashCode()) {
                                answerButton4.setBackgroundResource(R.drawable.rounded_button_green);
                            }
                        }
                    }
                    mapWithAllWords.get(mapIndexes.get(currentWordIndex)).learningMistakes++;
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
            public void onClick(View view) {
                // Same check, against slot randomFinal.get(2).
                if(mapWithAllWords.get(mapIndexes.get(currentWordIndex)).getId()==mapWithAllWords.get(finalIndexes.get(randomFinal.get(2))).id){
                    answerButton3.setBackgroundResource(R.drawable.rounded_button_green);
                    mapWithAllWords.get(mapIndexes.get(currentWordIndex)).learningMistakes=0;
                    if(!mapWithAllWords.get(mapIndexes.get(currentWordIndex)).soundAddress.equals("null"))
                        if(loaded)
                            play();
                }else {
                    try {
                        MediaPlayer mPlayer = MediaPlayer.create(KeresToEnglishReviewing.this, R.raw.error);
                        mPlayer.start();
                        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    answerButton3.setBackgroundResource(R.drawable.rounded_button_red);

                    // For button 3 the search order is 2, 1, 4.
                    if (answerButton2.getText().hashCode() == map.get(mapIndexes.get(currentWordIndex)).english.hashCode()) {
                        answerButton2.setBackgroundResource(R.drawable.rounded_button_green);
                    } else {
                        if (answerButton1.getText().hashCode() == map.get(mapIndexes.get(currentWordIndex)).english.hashCode()) {
                            answerButton1.setBackgroundResource(R.drawable.rounded_button_green);
                        } else {
                            if (answerButton4.getText().hashCode() == map.get(mapIndexes.get(currentWordIndex)).english.hashCode()) {
                                answerButton4.setBackgroundResource(R.drawable.rounded_button_green);
                            }
                        }
                    }
                    mapWithAllWords.get(mapIndexes.get(currentWordIndex)).learningMistakes++;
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
            public void onClick(View view) {
                // Same check, against slot randomFinal.get(3), the last button.
                if(mapWithAllWords.get(mapIndexes.get(currentWordIndex)).getId()==mapWithAllWords.get(finalIndexes.get(randomFinal.get(3))).id){
                    answerButton4.setBackgroundResource(R.drawable.rounded_button_green);
                    mapWithAllWords.get(mapIndexes.get(currentWordIndex)).learningMistakes=0;
                    if(!mapWithAllWords.get(mapIndexes.get(currentWordIndex)).soundAddress.equals("null"))
                        if(loaded)
                            play();
                }else{
                    try {
                        MediaPlayer mPlayer = MediaPlayer.create(KeresToEnglishReviewing.this, R.raw.error);
                        mPlayer.start();
                        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    answerButton4.setBackgroundResource(R.drawable.rounded_button_red);

                    // For button 4 the search order is 2, 3, 1.
                    if (answerButton2.getText().hashCode() == map.get(mapIndexes.get(currentWordIndex)).english.hashCode()) {
                        answerButton2.setBackgroundResource(R.drawable.rounded_button_green);
                    } else {
                        if (answerButton3.getText().hashCode() == map.get(mapIndexes.get(currentWordIndex)).english.hashCode()) {
                            answerButton3.setBackgroundResource(R.drawable.rounded_button_green);
                        } else {
                            if (answerButton1.getText().hashCode() == map.get(mapIndexes.get(currentWordIndex)).english.hashCode()) {
                                answerButton1.setBackgroundResource(R.drawable.rounded_button_green);
                            }
                        }
                    }
                    mapWithAllWords.get(mapIndexes.get(currentWordIndex)).learningMistakes++;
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
     * Wired from the layout's next button. The index moves forward before anything else, and the
     * session ends once numberRound reaches the "number" extra, or when the questions run out.
     */
    public void goToNextWord(View view){
        // Example: with five questions and number 3, the first three presses give numberRound 1, 2
        // and 3, and the third ends the session after three answers. With number 0, the fifth
        // press ends it because currentWordIndex reaches 5, the size of mapIndexes.
        currentWordIndex++;
        numberRound++;

        // The check runs before any lookup, so mapIndexes.get is never called with an index equal
        // to its size.
        if(number==numberRound || currentWordIndex==mapIndexes.size()){

            // The rest of the method sits inside the else, so after finish no further setup runs
            // for this activity.
            Toast.makeText(this,getString(R.string.reviewingFinished),Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, CategoriesActivity.class);
            startActivity(intent);
            finish();
        }else{
            // Loads the next asked word's audio under its id. Earlier samples stay in both the
            // pool and soundPoolMap.
            soundPoolMap.put(mapWithAllWords.get(mapIndexes.get(currentWordIndex)).id,mSoundPool.load(getFilesDir().getPath()+"/"+mapWithAllWords.get(mapIndexes.get(currentWordIndex)).id+getString(R.string.mp3),1));


        // Restores the unanswered state: the options are enabled, and the next button is hidden
        // and disabled.
        nextButton.setVisibility(View.INVISIBLE);
        answerButton1.setEnabled(true);
        answerButton2.setEnabled(true);
        answerButton3.setEnabled(true);
        answerButton4.setEnabled(true);
        nextButton.setEnabled(false);



        // Replaces the green and red marks left by the previous answer with the plain drawable.
        answerButton1.setBackgroundResource(R.drawable.rounded_button);
        answerButton2.setBackgroundResource(R.drawable.rounded_button);
        answerButton3.setBackgroundResource(R.drawable.rounded_button);
        answerButton4.setBackgroundResource(R.drawable.rounded_button);


        // Both lists are reused, so they are emptied before the same four-option build as in
        // onCreate runs for the new word.
        fourIndexesToShow.clear();
        random.clear();

        fourIndexesToShow.addAll(mapWithAllWords.keySet());
        Collections.shuffle(fourIndexesToShow);
        fourIndexesToShow.remove(mapIndexes.get(currentWordIndex));
        while (fourIndexesToShow.size()>3){
            fourIndexesToShow.remove(0);
        }
        fourIndexesToShow.add(mapIndexes.get(currentWordIndex));

        for(int i=0;i<4;i++)
            random.add(i);
        Collections.shuffle(random);

        hidatsaTextView.setText(map.get(mapIndexes.get(currentWordIndex)).hidatsa);
        answerButton1.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(0))).english);
        answerButton2.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(1))).english);
        answerButton3.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(2))).english);
        answerButton4.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(3))).english);

        // Fresh snapshots for the listeners below. These replace the previous question's listeners
        // on all four buttons.
        final List<Integer> finalIndexes= new ArrayList<>(fourIndexesToShow);
        final List<Integer> randomFinal = new ArrayList<>(random);

        // These handlers repeat the ones set in onCreate, so a change to grading has to be made in
        // both places.
        answerButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // Compares the asked id with slot randomFinal.get(0) of this question's snapshot.
                if(mapWithAllWords.get(mapIndexes.get(currentWordIndex)).getId()==mapWithAllWords.get(finalIndexes.get(randomFinal.get(0))).id){
                    answerButton1.setBackgroundResource(R.drawable.rounded_button_green);
                    mapWithAllWords.get(mapIndexes.get(currentWordIndex)).learningMistakes=0;
                    // The loaded flag may already be true from an earlier question's sample.
                    if(!mapWithAllWords.get(mapIndexes.get(currentWordIndex)).soundAddress.equals("null"))
                        if(loaded)
                            play();
                }else {
                    try {
                        MediaPlayer mPlayer = MediaPlayer.create(KeresToEnglishReviewing.this, R.raw.error);
                        mPlayer.start();
                        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    answerButton1.setBackgroundResource(R.drawable.rounded_button_red);

                    // Same search order as the first question's button 1 handler: buttons 2, 3, 4.
                    if (answerButton2.getText().hashCode() == map.get(mapIndexes.get(currentWordIndex)).english.hashCode()) {
                        answerButton2.setBackgroundResource(R.drawable.rounded_button_green);
                    } else {
                        if (answerButton3.getText().hashCode() == map.get(mapIndexes.get(currentWordIndex)).english.hashCode()) {
                            answerButton3.setBackgroundResource(R.drawable.rounded_button_green);
                        } else {
                            if (answerButton4.getText().hashCode() == map.get(mapIndexes.get(currentWordIndex)).english.hashCode()) {
                                answerButton4.setBackgroundResource(R.drawable.rounded_button_green);
                            }
                        }
                    }
                    // Same counting rule as on the first question: one more per wrong answer.
                    mapWithAllWords.get(mapIndexes.get(currentWordIndex)).learningMistakes++;
                }
                // Rewrites every kept category file after each answer, as on the first question.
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
            public void onClick(View view) {
                // Slot randomFinal.get(1) of this question's snapshot.
                if(mapWithAllWords.get(mapIndexes.get(currentWordIndex)).getId()==mapWithAllWords.get(finalIndexes.get(randomFinal.get(1))).id){
                    answerButton2.setBackgroundResource(R.drawable.rounded_button_green);
                    mapWithAllWords.get(mapIndexes.get(currentWordIndex)).learningMistakes=0;
                    if(!mapWithAllWords.get(mapIndexes.get(currentWordIndex)).soundAddress.equals("null"))
                        if(loaded)
                            play();
                }else{
                    try {
                        MediaPlayer mPlayer = MediaPlayer.create(KeresToEnglishReviewing.this, R.raw.error);
                        mPlayer.start();
                        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    answerButton2.setBackgroundResource(R.drawable.rounded_button_red);

                    // Search order 1, 3, 4, skipping button 2 itself.
                    if(answerButton1.getText().hashCode()==map.get(mapIndexes.get(currentWordIndex)).english.hashCode()){
                        answerButton1.setBackgroundResource(R.drawable.rounded_button_green);
                    }else{
                        if (answerButton3.getText().hashCode() == map.get(mapIndexes.get(currentWordIndex)).english.hashCode()) {
                            answerButton3.setBackgroundResource(R.drawable.rounded_button_green);
                        } else {
                            if (answerButton4.getText().hashCode() == map.get(mapIndexes.get(currentWordIndex)).english.hashCode()) {
                                answerButton4.setBackgroundResource(R.drawable.rounded_button_green);
                            }
                        }
                    }
                    mapWithAllWords.get(mapIndexes.get(currentWordIndex)).learningMistakes++;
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
            public void onClick(View view) {
                // Slot randomFinal.get(2) of this question's snapshot.
                if(mapWithAllWords.get(mapIndexes.get(currentWordIndex)).getId()==mapWithAllWords.get(finalIndexes.get(randomFinal.get(2))).id){
                    answerButton3.setBackgroundResource(R.drawable.rounded_button_green);
                    mapWithAllWords.get(mapIndexes.get(currentWordIndex)).learningMistakes=0;
                    if(!mapWithAllWords.get(mapIndexes.get(currentWordIndex)).soundAddress.equals("null"))
                        if(loaded)
                            play();
                }else {
                    try {
                        MediaPlayer mPlayer = MediaPlayer.create(KeresToEnglishReviewing.this, R.raw.error);
                        mPlayer.start();
                        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    answerButton3.setBackgroundResource(R.drawable.rounded_button_red);

                    // Search order 2, 1, 4, skipping button 3 itself.
                    if (answerButton2.getText().hashCode() == map.get(mapIndexes.get(currentWordIndex)).english.hashCode()) {
                        answerButton2.setBackgroundResource(R.drawable.rounded_button_green);
                    } else {
                        if (answerButton1.getText().hashCode() == map.get(mapIndexes.get(currentWordIndex)).english.hashCode()) {
                            answerButton1.setBackgroundResource(R.drawable.rounded_button_green);
                        } else {
                            if (answerButton4.getText().hashCode() == map.get(mapIndexes.get(currentWordIndex)).english.hashCode()) {
                                answerButton4.setBackgroundResource(R.drawable.rounded_button_green);
                            }
                        }
                    }
                    mapWithAllWords.get(mapIndexes.get(currentWordIndex)).learningMistakes++;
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
            public void onClick(View view) {
                // Slot randomFinal.get(3) of this question's snapshot.
                if(mapWithAllWords.get(mapIndexes.get(currentWordIndex)).getId()==mapWithAllWords.get(finalIndexes.get(randomFinal.get(3))).id){
                    answerButton4.setBackgroundResource(R.drawable.rounded_button_green);
                    mapWithAllWords.get(mapIndexes.get(currentWordIndex)).learningMistakes=0;
                    if(!mapWithAllWords.get(mapIndexes.get(currentWordIndex)).soundAddress.equals("null"))
                        if(loaded)
                            play();
                }else{
                    try {
                        MediaPlayer mPlayer = MediaPlayer.create(KeresToEnglishReviewing.this, R.raw.error);
                        mPlayer.start();
                        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    answerButton4.setBackgroundResource(R.drawable.rounded_button_red);

                    // Search order 2, 3, 1, skipping button 4 itself.
                    if (answerButton2.getText().hashCode() == map.get(mapIndexes.get(currentWordIndex)).english.hashCode()) {
                        answerButton2.setBackgroundResource(R.drawable.rounded_button_green);
                    } else {
                        if (answerButton3.getText().hashCode() == map.get(mapIndexes.get(currentWordIndex)).english.hashCode()) {
                            answerButton3.setBackgroundResource(R.drawable.rounded_button_green);
                        } else {
                            if (answerButton1.getText().hashCode() == map.get(mapIndexes.get(currentWordIndex)).english.hashCode()) {
                                answerButton1.setBackgroundResource(R.drawable.rounded_button_green);
                            }
                        }
                    }
                    mapWithAllWords.get(mapIndexes.get(currentWordIndex)).learningMistakes++;
                }
                updateDatabase();
                answerButton1.setEnabled(false);
                answerButton2.setEnabled(false);
                answerButton3.setEnabled(false);
                answerButton4.setEnabled(false);
                nextButton.setEnabled(true);
                nextButton.setVisibility(View.VISIBLE);
            }
        });}
    }
    /**
     * Precondition: the current word's id must already be in soundPoolMap. onCreate and
     * goToNextWord add it before any answer can be given.
     */
    private void play(){
        // Plays at full volume on both channels, with priority 1, no loop and normal rate.
        mSoundPool.play(soundPoolMap.get(mapWithAllWords.get(mapIndexes.get(currentWordIndex)).id), 1, 1, 1, 0, 1f);
    }
    /**
     * Reads categoryDatabase.txt from private storage, one category per line. A missing file is
     * caught and leaves categories empty, which yields no words and the early exit in onCreate. A
     * malformed number throws NumberFormatException, which is not caught here.
     */
    private void loadCategories(){
        try {
            FileInputStream fis = openFileInput("categoryDatabase.txt");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fis));
            String singleLine;

            while ((singleLine = bufferedReader.readLine()) != null) {
                // Field order: id, name, four percentages, unlocked, paidVersion. The name also
                // forms the word file name.
                String[] splittedArr = singleLine.split(";");
                Category category= new Category();
                category.id=Integer.valueOf(splittedArr[0]);
                category.name=splittedArr[1];
                category.percentageOne=Integer.valueOf(splittedArr[2]);
                category.percentageTwo=Integer.valueOf(splittedArr[3]);
                category.percentageThree=Integer.valueOf(splittedArr[4]);
                category.percentageFour=Integer.valueOf(splittedArr[5]);
                // Boolean.valueOf is true only for the text "true" in any letter case, so any
                // other value leaves the category out.
                category.unlocked=Boolean.valueOf(splittedArr[6]);
                category.paidVersion=Integer.valueOf(splittedArr[7]);


                // Words of categories that are not kept are neither shown nor rewritten by
                // updateDatabase.
                if(category.unlocked&&category.paidVersion==0)
                    categories.add(category);
            }
            Log.e("TAGA", "categories: " + String.valueOf(categories.size()));
            bufferedReader.close();
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * For each kept category, reads its words file line by line into Word objects. Every word
     * enters mapWithAllWords, and wordType and time decide which also enter map. The try sits
     * inside the loop, so a missing file is logged and the remaining categories still load.
     */
    private void loadCorrectWords(){

        // A TreeMap sorts its keys, the times, in ascending order. Two words with the same time
        // share one key, so the later one read replaces the earlier and only it is asked.
        Map<Long,Word> mapWithTime = new TreeMap<>();
        for (int i = 0; i < categories.size(); i++) {
        try {

            FileInputStream fis = openFileInput(categories.get(i).name+"WordsDatabase.txt");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fis));
            String singleLine;

            while ((singleLine = bufferedReader.readLine()) != null) {
                String[] splittedArr = singleLine.split(";");
                Word word = new Word();
                // Fields by position: 0 id, 1 category id, 2 English, 3 hidatsa, 4 image, 5 sound,
                // 6 to 9 mistake counts, 10 to 13 reuse flags, 14 to 17 correct flags, 18 time, 19
                // created. A line with fewer fields throws, and that exception is not caught.
                word.id = Integer.valueOf(splittedArr[0]);
                word.categoryId = Integer.valueOf(splittedArr[1]);
                word.english = splittedArr[2];
                word.hidatsa = splittedArr[3];
                word.imageAddress = splittedArr[4];
                word.soundAddress = splittedArr[5];

                word.learningMistakes = Integer.valueOf(splittedArr[6]);
                word.practisingMistakes =Integer.valueOf( splittedArr[7]);
                word.listeningMistakes =Integer.valueOf( splittedArr[8]);
                word.spellingMistakes =Integer.valueOf( splittedArr[9]);

                word.learningReUse=Boolean.valueOf(splittedArr[10]);
                word.practisingReUse=Boolean.valueOf(splittedArr[11]);
                word.listeningReUse=Boolean.valueOf(splittedArr[12]);
                word.spellingReUse=Boolean.valueOf(splittedArr[13]);

                word.learningCorrect=Boolean.valueOf(splittedArr[14]);
                word.practisingCorrect=Boolean.valueOf(splittedArr[15]);
                word.listeningCorrect=Boolean.valueOf(splittedArr[16]);
                word.spellingCorrect=Boolean.valueOf(splittedArr[17]);

                word.time=Long.valueOf(splittedArr[18]);
                word.created=Long.valueOf(splittedArr[19]);

                // A word whose time is 0 serves only as a wrong option and is never asked,
                // whatever the mode.
                if(word.time==0)mapWithAllWords.put(word.id,word);
                else
                switch (wordType) {
                    case 0:
                        map.put(word.id, word);
                        mapWithAllWords.put(word.id,word);
                        break;
                    case 1:
                        // Mode 1 selects words with three or more learning mistakes. The answer
                        // handlers reset this count on a correct answer and add one on a wrong
                        // one.
                        if (word.learningMistakes > 2) {
                            map.put(word.id, word);
                        }
                        mapWithAllWords.put(word.id,word);
                        break;
                    // Modes 2 and 3 collect words into mapWithTime first. map is filled from it
                    // only after all files are read, so the time order spans all categories.
                    case 2:
                        if (word.time!=0){
                            mapWithTime.put(word.time,word);
                        }
                        mapWithAllWords.put(word.id,word);
                        break;
                    case 3:
                        if (word.time!=0){
                            mapWithTime.put(word.time,word);
                        }
                        mapWithAllWords.put(word.id,word);
                        break;

                }



            }
            fis.close();
            bufferedReader.close();

            Log.e("TAGA", "words added = " + String.valueOf(mapWithAllWords.size()));
        } catch (FileNotFoundException e) {
            e.printStackTrace();

            Log.e("problem", "problem");

        } catch (IOException e) {
            e.printStackTrace();
            Log.e("problem", "problem");

        }}
        // Mode 2 inserts words oldest time first and the other modes newest first. map keeps this
        // order, and onCreate does not shuffle it, so it is the order of the questions.
        if(mapWithTime.size()>0)
            if(wordType==2){
                // Example: times 500, 100 and 300 give the keys [100, 300, 500]. Mode 2 asks in
                // that order, and mode 3 asks 500, 300, 100.
                List<Long> indexes = new ArrayList<Long>(mapWithTime.keySet());
                for(int i=0;i<mapWithTime.size();i++){
                    map.put(mapWithTime.get(indexes.get(i)).id,mapWithTime.get(indexes.get(i)));
                }
            }else{
                List<Long> indexes = new ArrayList<Long>(mapWithTime.keySet());
                Collections.reverse(indexes);
                for(int i=0;i<mapWithTime.size();i++){
                    map.put(mapWithTime.get(indexes.get(i)).id,mapWithTime.get(indexes.get(i)));
                }
            }
        Log.e("MAP",String.valueOf(map.keySet()));
    }
    /**
     * Rewrites the words file of every kept category from mapWithAllWords after each answer, not
     * only the asked word's category. Each word goes to the file whose category id equals its
     * categoryId, as its toString text plus a newline. loadCorrectWords can read the file back
     * only if toString writes the twenty fields in the order parsed there.
     */
    private void updateDatabase(){
        List<Integer> indexes = new ArrayList<>(mapWithAllWords.keySet());
        Log.d("mapasize",String.valueOf(mapWithAllWords.size()));
        // Logs every word in full before writing.
        for(int i=0;i<mapWithAllWords.size();i++){
            Log.e("TAGA", mapWithAllWords.get(indexes.get(i)).toString());
        }

        try {
            for (int i = 0; i < categories.size(); i++) {
                List<Word> categoryWordsList = new ArrayList<>();
                // Scans all words once per category, so the work grows with the number of
                // categories times the number of words.
                for (int j = 0; j < mapWithAllWords.size(); j++) {
                    if (mapWithAllWords.get(indexes.get(j)).categoryId==categories.get(i).id) {
                        categoryWordsList.add(mapWithAllWords.get(indexes.get(j)));
                    }
                }
                // MODE_PRIVATE replaces the file's previous content. The try encloses the whole
                // loop, so an IOException is printed and the categories after the failing one are
                // not written.
                FileOutputStream fos = openFileOutput(categories.get(i).name+"WordsDatabase.txt", Context.MODE_PRIVATE);

                for(int y=0;y<categoryWordsList.size();y++) {
                    fos.write(categoryWordsList.get(y).toString().getBytes());
                    fos.write("\n".getBytes());
                }
                fos.close();
            }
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

                Intent intent = new Intent(this, CategoriesActivity.class);
                startActivity(intent);
                finish();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing frees every loaded sample. The null check covers the early exit in onCreate,
        // which returns before the pool is created.
        if(mSoundPool!=null)
            mSoundPool.release();
    }
}
