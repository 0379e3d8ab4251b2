/*
 * Shows four words of one category one at a time, with their text, picture and sound, then hands
 * their ids to LearningQuizActivity. onCreate loads the category's word file and builds a pool of
 * words whose learning reuse flag is false, topped up to four when short. It then picks four
 * words, putting any passed-in mistake ids first. The shared fields randomList, map and
 * currentIndex tie the display, the sound playback and goToNextWord together, and indexy collects
 * the shown ids in order for the quiz.
 */
package com.galdaza.keres;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LearningActivity extends AppCompatActivity {

    /**
     * Every word read from the category file, flagged or not; also the base for the learned
     * percentage.
     */
    private List<Word> allWords;
    /**
     * The ids of the four chosen words, in showing order.
     */
    private List<Integer> randomList;
    /**
     * The pool of words to choose from, keyed by word id.
     */
    private Map<Integer, Word> map;
    private TextView hidatsa;
    private TextView english;
    private ImageView image;
    private ImageButton soundButton;
    /**
     * Runs 0 to 3 while words are shown; reaching 4 opens the quiz.
     */
    private int currentIndex = 0;
    /**
     * Ids of the words shown so far, stored at their showing position.
     */
    private final int[] indexy = new int[4];
    private SoundPool mSoundPool;
    /**
     * Maps a word id to the sample id SoundPool returned for its file.
     */
    private Map<Integer, Integer> soundPoolMap;
    /**
     * Set once any sample has finished loading.
     */
    private boolean loaded = false;
    private String categoryName;
    /**
     * Optional word ids to show again; 0 marks an empty slot.
     */
    private int[] mistakes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning);
        ActionBar bar = getSupportActionBar();
        bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#18a79d")));
        bar.setDisplayHomeAsUpEnabled(true);

        soundButton = (ImageButton) findViewById(R.id.button2);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "arial.ttf");
        hidatsa = (TextView) findViewById(R.id.textView2);
        english = (TextView) findViewById(R.id.textViev1);
        TextView percentageWhenDoneTextView = (TextView) findViewById(R.id.textView19);

        hidatsa.setTypeface(typeface);

        // The category name picks the word file and is passed on to the quiz.
        categoryName = getIntent().getStringExtra("index");

        try {
            mistakes = getIntent().getIntArrayExtra("mistakes");
        }
        catch (NumberFormatException e) {

        }

        allWords = new ArrayList<>();
        randomList = new ArrayList<>();
        map = new ArrayMap<>();

        image = (ImageView) findViewById(R.id.imageView2);

        loadCorrectWords();

        // Four distinct words are needed. After the top-up in loadCorrectWords, three or fewer
        // means the category has fewer than four words or its file could not be read, so the user
        // is sent back.
        if (map.size() <=3) {
            Toast toast = Toast.makeText(this, getString(R.string.thisisempty), Toast.LENGTH_LONG);
            toast.show();

            Intent categoriesActivity = new Intent(this, CategoriesActivity.class);
            startActivity(categoriesActivity);
            finish();
            return;
        }

        // Start the four with the words passed in as mistakes
        if (mistakes!=null) {

            // Earlier mistakes take the first places, and the shuffled top-up below skips them, so
            // no word repeats. They are put into map from the full word list, since a learned
            // word is in map only when the random top-up picked it.
            for (int i = 0; i < 4; i++) {
                // Reads the first four slots, so the array must hold at least four entries.
                if (mistakes[i]!=0) {
                    randomList.add(mistakes[i]);
                    for (int j = 0; j < allWords.size(); j++)
                        if (allWords.get(j).id == mistakes[i])
                            map.put(mistakes[i], allWords.get(j));
                }
            }
        }
        List<Integer> listForMap = new ArrayList<>(map.keySet());

        Collections.shuffle(listForMap);

        // Not allow repeating words in the list of four
        for (int i = 0; i < listForMap.size() && randomList.size() !=4; i++)
            if (!randomList.contains(listForMap.get(i)))
                randomList.add(listForMap.get(i));

        // Reshuffles so the mistake words do not always come first.
        Collections.shuffle(randomList);


        // Allows up to 10 streams. Each word's sound is the file named by its id plus the mp3
        // suffix string, in app storage.
        mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundPoolMap = new HashMap<>();
        // load hidatsa word sounds from storage
        for (int i = 0; i < 4; i++) {
            soundPoolMap.put(map.get(randomList.get(i)).id, mSoundPool.load(getFilesDir().getPath() + "/" + map.get(randomList.get(i)).id + getString(R.string.mp3), 1));
        }

        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                loaded = true;
                // In this new pool, sample id 1 comes from the first load call, which is the word
                // at index 0 shown first, so that word plays as soon as it is ready.
                if (sampleId == 1) {
                    play();
                }
            }
        });

        // Show the first word.
        if (map.get(randomList.get(currentIndex)).soundAddress.equals("null")) {
            // The stored text "null" marks a word with no sound.
            soundButton.setVisibility(View.GONE);
        }
        hidatsa.setText(map.get(randomList.get(currentIndex)).hidatsa);
        english.setText(map.get(randomList.get(currentIndex)).english);

        // Records the shown id at its position for the quiz.
        indexy[currentIndex] = map.get(randomList.get(currentIndex)).id;

        // add picture to ImageView

        File imageFile = new File(getFilesDir().getPath(), map.get(randomList.get(currentIndex)).id + ".jpg");

        if (imageFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
            image.setImageBitmap(bitmap);
        } else {
            image.setVisibility(View.GONE);
        }

        int learnedCount = 0;

        for (int i = 0; i < allWords.size(); i++) {
            if (allWords.get(i).learningCorrect)
                learnedCount++;
        }

        // For example, 12 of 40 words learned shows "12/40 (30 %)".
        percentageWhenDoneTextView.setText(getString(R.string.correctWords) + " - " + learnedCount + "/" + allWords.size() + " (" + (Math.round(((float) learnedCount / allWords.size()) * 100)) + " %)");

    }

    private void play() {
        // Plays the current word's sample at full volume on both channels, once, at normal rate.
        mSoundPool.play(soundPoolMap.get(map.get(randomList.get(currentIndex)).id), 1, 1, 1, 0, 1f);
    }

    /**
     * Reads the category's word file from app storage, one word per line with 20
     * semicolon-separated fields in the order assigned below. Boolean.valueOf gives true only for
     * the text "true", ignoring case.
     */
    private void loadCorrectWords() {

        try {

            FileInputStream fIn = openFileInput(categoryName + "WordsDatabase.txt");

            BufferedReader read = new BufferedReader(new InputStreamReader(fIn));

            String line;

            while ((line = read.readLine()) != null) {
                String[] fields = line.split(";");
                Word word = new Word();
                word.id = Integer.valueOf(fields[0]);
                word.categoryId = Integer.valueOf(fields[1]);
                word.english = fields[2];
                word.hidatsa = fields[3];
                word.imageAddress = fields[4];
                word.soundAddress = fields[5];
                word.learningMistakes = Integer.valueOf(fields[6]);
                word.practisingMistakes = Integer.valueOf(fields[7]);
                word.listeningMistakes = Integer.valueOf(fields[8]);
                word.spellingMistakes = Integer.valueOf(fields[9]);
                word.learningReUse = Boolean.valueOf(fields[10]);
                word.practisingReUse = Boolean.valueOf(fields[11]);
                word.listeningReUse = Boolean.valueOf(fields[12]);
                word.spellingReUse = Boolean.valueOf(fields[13]);
                word.learningCorrect = Boolean.valueOf(fields[14]);
                word.practisingCorrect = Boolean.valueOf(fields[15]);
                word.listeningCorrect = Boolean.valueOf(fields[16]);
                word.spellingCorrect = Boolean.valueOf(fields[17]);
                word.time = Long.valueOf(fields[18]);
                word.created = Long.valueOf(fields[19]);

                // Only words whose learning reuse flag is false enter the choice pool.
                if (!Boolean.valueOf(fields[10])) {
                    map.put(word.id, word);
                }

                allWords.add(word);

            }

            read.close();
            fIn.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        }

        // When every word is flagged, the pool falls back to all words in shuffled order.
        if (map.size()==0) {
            Collections.shuffle(allWords);
            for (int j = 0; j<allWords.size();j++) {
                map.put(allWords.get(j).id, allWords.get(j));
            }
            return;
        }
        // A pool of one to three words is topped up with random other words until it holds four or
        // the words run out.
        if (map.size()<4) {
            Collections.shuffle(allWords);
            for (int j = 0; j<allWords.size()&&map.size()<4;j++) {
                if (!map.containsKey(allWords.get(j).id)) {
                    map.put(allWords.get(j).id, allWords.get(j));
                }
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar Up button just closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Bound from the layout; does nothing until some sample has loaded.
     */
    public void playSound(View view) {
        if (loaded) {
            play();
        }
    }

    /**
     * Advances to the next of the four words. After the fourth it opens the quiz with the ids in
     * indexy and the category name, then finishes.
     */
    public void goToNextWord(View view) {
        currentIndex++;
        if (currentIndex == 4) {
            // Go to quiz - send ID of each word as an int[] to next activity
            Intent quizActivity = new Intent(this, LearningQuizActivity.class);
            quizActivity.putExtra("index", indexy);
            quizActivity.putExtra("categoryId", categoryName);
            startActivity(quizActivity);
            finish();
            return;
        }

        if (map.get(randomList.get(currentIndex)).soundAddress.equals("null")) {
            soundButton.setVisibility(View.GONE);
        } else {
            soundButton.setVisibility(View.VISIBLE);
        }

        indexy[currentIndex] = map.get(randomList.get(currentIndex)).id;
        hidatsa.setText(map.get(randomList.get(currentIndex)).hidatsa);
        english.setText(map.get(randomList.get(currentIndex)).english);
        // Reset to visible because the previous word may have hidden the image.
        image.setVisibility(View.VISIBLE);

        File imageFile = new File(getFilesDir().getPath(), map.get(randomList.get(currentIndex)).id + ".jpg");

        if (imageFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
            image.setImageBitmap(bitmap);
        } else {
            image.setVisibility(View.GONE);
        }

        if (loaded) {
            play();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mSoundPool is still null when onCreate returned early for a category with too few words.
        if (mSoundPool != null) {
            mSoundPool.release();
        }
    }
}
