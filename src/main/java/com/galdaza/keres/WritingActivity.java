/*
 * Runs the spelling goal over one category: each round shows one word's English text and picture,
 * and the user builds its Hidatsa form from shuffled letter tiles. Every full-length spelling is
 * graded, recorded on the shared Word objects and saved by updateDatabase, which rewrites the word
 * file and this category's percentageFour in the category file. Until every word is marked
 * spellingReUse, only unmarked words are asked and misspelled words are spaced out among clean
 * ones by fixPositionDuringGame and fixPositionBeforeStart. After that, finished is set and all
 * words cycle in shuffled order.
 */
package com.galdaza.keres;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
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
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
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

public class WritingActivity extends AppCompatActivity {

    /**
     * Position in mapIndexes of the word being asked. After a right spelling in unfinished mode it
     * drops to -1, because the head was removed and goToNextWord's increment must land back on 0.
     */
    private int wordIndex = 0;
    /**
     * Set by a wrong spelling and cleared by a right one. goToNextWord reads it to decide whether
     * the remaining order must be rebuilt around the missed word.
     */
    private boolean mistake = false;
    /**
     * Set by the first full-length spelling of a round. Until then goToNextWord does nothing, so
     * the word at the head of the order is never skipped unanswered.
     */
    private boolean answered = false;
    /**
     * Set only by loadCorrectWords, when no word is left without spellingReUse. From then on right
     * spellings no longer remove words from the order.
     */
    private boolean finished = false;
    private boolean loaded = false;
    /**
     * Word id whose sample play() uses. Only the load-complete listener writes it.
     */
    private int momentalN = 0;
    /**
     * Counts wrong full-length spellings of the current word; addHelp prefills this many letters.
     */
    private int helpNumber = 0;
    private String categoryName;
    /**
     * The current word's letters after fixLetter, shuffled; the tiles show them.
     */
    private String shuffledWord;
    /**
     * The current word as stored; spellings are graded against it.
     */
    private String unchangedOriginal;

    /**
     * Queue of word ids; the current word is mapIndexes.get(wordIndex). In unfinished mode it
     * holds the same ids in the same order as orderToGo, and both lose their head on each right
     * spelling.
     */
    private List<Integer> mapIndexes;
    /**
     * Planned order of unanswered word ids in unfinished mode. It is not cleared by the reloads in
     * goToNextWord, so it carries the order across them.
     */
    private List<Integer> orderToGo;
    /**
     * Every word of the category by id. Statistics and the rewritten word file come from here.
     */
    private Map<Integer, Word> mapWithAllWords;
    /**
     * Words still to spell, meaning spellingReUse is false, or every word once finished is set. It
     * holds the same Word objects as mapWithAllWords.
     */
    private Map<Integer, Word> map;
    private List<Category> categories;
    private List<Button> listOfButtons;

    private TextView name;
    private TextView statistics;
    private ImageView view;
    private LinearLayout layout;
    private EditText edit;
    private ImageButton erase;
    private ImageButton backspace;

    private SoundPool mSoundPool;
    private Map<Integer, Integer> soundPoolMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_writing);

        ActionBar bar = getSupportActionBar();
        bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#18a79d")));
        bar.setDisplayHomeAsUpEnabled(true);

        // The category name arrives in the "index" extra. It prefixes the word file name and
        // selects the category's row in the category file.
        categoryName = getIntent().getStringExtra("index");

        view = (ImageView) findViewById(R.id.imageView);
        layout = (LinearLayout) findViewById(R.id.linearLayout7);
        erase = (ImageButton) findViewById(R.id.button16);
        erase.setVisibility(View.GONE);
        erase.setEnabled(false);

        backspace = (ImageButton) findViewById(R.id.button8);
        backspace.setVisibility(View.GONE);
        backspace.setEnabled(false);

        name = (TextView) findViewById(R.id.textView12);
        statistics = (TextView) findViewById(R.id.textView18);

        edit = (EditText) findViewById(R.id.editText);
        edit.setTypeface(Typeface.createFromAsset(getAssets(), "arial.ttf"));

        //Set default color of edittext
        edit.getBackground().setColorFilter(Color.parseColor("#dcdcdc"), PorterDuff.Mode.SRC_ATOP);
        edit.setTextColor(Color.parseColor("#000000"));

        List<Integer> withMistakes = new ArrayList<>();
        List<Integer> withoutMistakes = new ArrayList<>();

        mapWithAllWords = new ArrayMap<>();
        map = new ArrayMap<>();
        orderToGo = new ArrayList<>();
        listOfButtons = new ArrayList<>();
        categories = new ArrayList<>();

        // Fills map and mapWithAllWords, and may set finished, before anything below reads them.
        loadCorrectWords();

        mapIndexes = new ArrayList<>(map.keySet());
        Collections.shuffle(mapIndexes);

        //divide into two groups, with and without mistakes
        for (int k = 0; k < map.size(); k++) {

            if (map.get(mapIndexes.get(k)).spellingMistakes > 0) {

                withMistakes.add(map.get(mapIndexes.get(k)).id);
            } else {

                withoutMistakes.add(map.get(mapIndexes.get(k)).id);
            }
        }

        Collections.shuffle(withMistakes);
        Collections.shuffle(withoutMistakes);

        mapIndexes.clear();

        // In finished mode the order is a plain shuffle of all ids, and orderToGo stays empty,
        // because right spellings no longer remove anything.
        if (finished) {

            mapIndexes.addAll(mapWithAllWords.keySet());
            Collections.shuffle(mapIndexes);
        } else {

            mapIndexes.addAll(fixPositionBeforeStart(orderToGo, withoutMistakes, withMistakes));
        }

        //Sound
        mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundPoolMap = new HashMap<>();
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                loaded = true;
                momentalN = mapWithAllWords.get(mapIndexes.get(wordIndex)).id;
            }
        });

        showWord();
    }

    /**
     * Shows the word at mapIndexes.get(wordIndex): loads its sound, makes its tiles in
     * linearLayout7, sets its English text and picture, and refreshes the statistics. The caller
     * has emptied linearLayout7 and listOfButtons.
     */
    private void showWord() {
        // The sample is registered under the word id and loaded from the app files directory as id
        // followed by the R.string.mp3 suffix.
        soundPoolMap.put(mapWithAllWords.get(mapIndexes.get(wordIndex)).id, mSoundPool.load(getFilesDir().getPath() + "/" + mapWithAllWords.get(mapIndexes.get(wordIndex)).id + getString(R.string.mp3), 1));

        shuffledWord = mapWithAllWords.get(mapIndexes.get(wordIndex)).hidatsa;
        unchangedOriginal = shuffledWord;

        // Each character is passed through fixLetter on its own, so shuffledWord keeps the same
        // length as unchangedOriginal. backspace() and eraseText() rely on this.
        String fixedLetters = "";
        for (int i = 0; i < shuffledWord.length(); i++) {
            fixedLetters += fixLetter(String.valueOf(shuffledWord.charAt(i)));
        }
        shuffledWord = fixedLetters;

        char[] chars = shuffleLetters();
        shuffledWord = new String(chars);
        int lenghtOfArray = chars.length;
        Typeface tf = Typeface.createFromAsset(getAssets(), "arial.ttf");

        //SCREEN DIMENSIONS
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int dimen = size.x;

        //set dimensions of buttons, square and one seventh of the screen width
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = 10;
        lp.rightMargin = 10;
        lp.width = lp.height = dimen / 7;

        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rowParams.topMargin = 0;
        rowParams.bottomMargin = 12;

        //create buttons with onclick listeners, in rows of at most five
        int i = 0;
        while (lenghtOfArray != i) {
            LinearLayout horizontal = new LinearLayout(WritingActivity.this);
            for (int j = 0; j < 5 && i < lenghtOfArray; j++, i++) {
                final Button button = new Button(WritingActivity.this);
                listOfButtons.add(button);

                final String letter = fixLetter(String.valueOf(shuffledWord.charAt(i)));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addNewLetter(letter);

                        // A pressed tile is disabled so each tile is used once. backspace(),
                        // eraseText() and addHelp() find tiles again by their label and enabled
                        // state.
                        button.setEnabled(false);
                        button.setBackgroundResource(R.drawable.round_button_pushed);
                    }
                });

                button.setTransformationMethod(null);//make characters small
                button.setText(String.valueOf(shuffledWord.charAt(i)));
                button.setBackgroundResource(R.drawable.round_button);
                button.setLayoutParams(lp);
                button.setTypeface(tf);
                horizontal.addView(button);
            }
            layout.addView(horizontal, rowParams);
        }

        name.setText(mapWithAllWords.get(mapIndexes.get(wordIndex)).english);
        //set image
        File mypath = new File(getFilesDir().getPath(), mapWithAllWords.get(mapIndexes.get(wordIndex)).id + ".jpg");

        if (mypath.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(mypath.getAbsolutePath());
            view.setImageBitmap(bitmap);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }

        // Words with spellingCorrect over the whole category, shown as "7/20 (35 %)".
        int correctWords = countCorrectWords();
        statistics.setText(getString(R.string.correctWords) + " - " + correctWords + "/" + mapWithAllWords.size() + " (" + Math.round(((float) correctWords / mapWithAllWords.size()) * 100) + " %)");
    }

    /**
     * Advances to the next word once the current one has had a full-length spelling: may reload
     * and reorder the words, then shows the new word. Before an answer it does nothing.
     */
    public void goToNextWord(View v) {
        if (!answered) {

            return;
        }
        answered = false;
        helpNumber = 0;
        wordIndex++;

        // Wraps past the end of the queue. In finished mode this restarts the same shuffled order.
        if (mapIndexes.size() == wordIndex) {

            wordIndex = 0;
        }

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

        //turn editext to default settings
        edit.setText(R.string.click_all);
        edit.getBackground().setColorFilter(Color.parseColor("#dcdcdc"), PorterDuff.Mode.SRC_ATOP);
        edit.setTextColor(Color.parseColor("#000000"));
        erase.setVisibility(View.GONE);
        erase.setEnabled(false);
        backspace.setVisibility(View.GONE);
        backspace.setEnabled(false);

        // The old tiles are removed from the layout and from listOfButtons together. Otherwise
        // backspace and help would match tiles from the previous word.
        layout.removeAllViews();
        listOfButtons.clear();

        showWord();
    }

    /**
     * Each argument here is a single character taken with charAt. A space becomes "_" so the tile
     * has a visible label; anything else is returned unchanged.
     */
    private String fixLetter(String letter) {
        if (letter.equals("?")) {
            return "?";
        } else if (letter.equals("\u00c4\u0164")) {
            return "\u010d";
        } else if (letter.equals("\u00c7\u00a7")) {
            return "\u01e7";
        } else if (letter.equals("\u0102\u02c7")) {
            return "\u00e1";
        } else if (letter.equals("\u0102\u015f")) {
            return "\u00fa";
        } else if (letter.equals("\u0102\u00a9")) {
            return "\u00e9";
        } else if (letter.equals("\u0139\u02c7")) {
            return "\u0161";
        } else if (letter.equals("\u0102\u00ad")) {
            return "\u00ed";
        } else if (letter.equals("\u0139\u2039")) {
            return "\u014b";
        } else if (letter.equals(" ")) {
            return "_";
        } else if (letter.equals("\u010c\u017a")) {
            return "\u021f";
        } else {
            return letter;
        }
    }

    private void addNewLetter(String newLetter) {
        erase.setEnabled(true);
        erase.setVisibility(View.VISIBLE);
        backspace.setEnabled(true);
        backspace.setVisibility(View.VISIBLE);
        // Over 30 characters means the R.string.click_all prompt, which the first letter replaces.
        if (edit.getText().toString().length() > 30) {
            edit.setText("");
        }
        // The "_" tile stands for a space, so a real space is appended to match unchangedOriginal.
        if (newLetter.equals("_")) {
            edit.setText(edit.getText().toString() + " ");
        } else {
            edit.setText(edit.getText().toString() + newLetter);
        }
        correctCheck();
    }

    private void play() {
        mSoundPool.play(soundPoolMap.get(momentalN), 1, 1, 1, 0, 1f);
    }

    /**
     * Grades the text once it is as long as the word. A right spelling marks the word done for
     * spelling; each wrong one adds a spelling mistake and a help letter. Both are saved at once.
     */
    private void correctCheck() {
        if (edit.getText().toString().length() == unchangedOriginal.length()) {
            answered = true;
            if (edit.getText().toString().equals(unchangedOriginal)) {

                erase.setVisibility(View.GONE);
                erase.setEnabled(false);
                edit.getBackground().setColorFilter(Color.parseColor("#00e836"), PorterDuff.Mode.SRC_ATOP);
                edit.setTextColor(Color.parseColor("#00e836"));
                backspace.setVisibility(View.GONE);
                backspace.setEnabled(false);

                mapWithAllWords.get(mapIndexes.get(wordIndex)).spellingCorrect = true;
                mapWithAllWords.get(mapIndexes.get(wordIndex)).spellingMistakes = 0;
                mapWithAllWords.get(mapIndexes.get(wordIndex)).spellingReUse = true;
                mistake = false;
                // A word whose soundAddress holds the literal text "null" has no recording.
                if (!mapWithAllWords.get(mapIndexes.get(wordIndex)).soundAddress.equals("null") && loaded) {

                    play();
                }

                // In unfinished mode a right spelling consumes the head of both aligned lists.
                // The decrement makes goToNextWord's increment return wordIndex to 0.
                if (!finished) {

                    orderToGo.remove(0);
                    mapIndexes.remove(0);
                    wordIndex--;
                }
            } else {
                mistake = true;
                // addHelp() later reveals helpNumber leading letters.
                helpNumber++;

                edit.setTextColor(Color.parseColor("#e80000"));
                //Set background color of edittext to red
                edit.getBackground().setColorFilter(Color.parseColor("#e80000"), PorterDuff.Mode.SRC_ATOP);
                try {
                    MediaPlayer mp = MediaPlayer.create(WritingActivity.this, R.raw.error);
                    mp.start();
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mapWithAllWords.get(mapIndexes.get(wordIndex)).spellingMistakes++;
            }
            updateDatabase();
        }
    }

    public void backspace(View v) {
        // Leaving a full-length answer takes back one help step.
        if (edit.getText().toString().length() == shuffledWord.length()) {
            helpNumber--;
        }
        if (edit.getText().toString().length() == 0) {
            return;
        } else if (edit.getText().toString().length() == 1) {
            //after erase
            edit.setTextColor(Color.parseColor("#000000"));
            edit.getBackground().setColorFilter(Color.parseColor("#dcdcdc"), PorterDuff.Mode.SRC_ATOP);
            edit.setText(R.string.click_all);
            erase.setVisibility(View.GONE);
            erase.setEnabled(false);
            backspace.setVisibility(View.GONE);
            backspace.setEnabled(false);

            for (int i = 0; i < listOfButtons.size(); i++) {
                listOfButtons.get(i).setEnabled(true);
                listOfButtons.get(i).setBackgroundResource(R.drawable.round_button);
            }
        } else {
            edit.setTextColor(Color.parseColor("#000000"));
            edit.getBackground().setColorFilter(Color.parseColor("#dcdcdc"), PorterDuff.Mode.SRC_ATOP);
            // The last typed character; a space is turned back into "_" to match the tile label.
            String lastLetter = edit.getText().toString().substring(edit.getText().toString().length() - 1);
            if (lastLetter.equals(" ")) {
                lastLetter = "_";
            }

            edit.setText(edit.getText().toString().toCharArray(), 0, edit.getText().length() - 1);

            // Only the first disabled tile with that label is re-enabled, so repeated letters are
            // freed one at a time.
            for (int i = 0; i < listOfButtons.size(); i++) {
                if (listOfButtons.get(i).getText().equals(lastLetter) && !listOfButtons.get(i).isEnabled()) {
                    listOfButtons.get(i).setEnabled(true);
                    listOfButtons.get(i).setBackgroundResource(R.drawable.round_button);
                    break;
                }
            }
        }
    }

    public void eraseText(View v) {
        //after erase
        for (int i = 0; i < listOfButtons.size(); i++) {
            listOfButtons.get(i).setEnabled(true);
            listOfButtons.get(i).setBackgroundResource(R.drawable.round_button);
        }

        edit.setTextColor(Color.parseColor("#000000"));
        edit.getBackground().setColorFilter(Color.parseColor("#dcdcdc"), PorterDuff.Mode.SRC_ATOP);

        // Erasing a full-length answer starts the next try with the help prefix.
        if (edit.getText().toString().length() == shuffledWord.length()) {
            addHelp();
        } else {
            edit.setText(R.string.click_all);
        }

        erase.setVisibility(View.GONE);
        erase.setEnabled(false);
        backspace.setVisibility(View.GONE);
        backspace.setEnabled(false);
    }

    private void addHelp() {
        edit.setText(unchangedOriginal.substring(0, helpNumber));
        for (int i = 0; i < helpNumber; i++) {
            String letter = fixLetter(unchangedOriginal.substring(i, i + 1));
            for (int j = 0; j < listOfButtons.size(); j++) {
                // One enabled tile per revealed letter, so repeated letters use separate tiles.
                if (listOfButtons.get(j).getText().equals(letter) && listOfButtons.get(j).isEnabled()) {
                    listOfButtons.get(j).setEnabled(false);
                    listOfButtons.get(j).setBackgroundResource(R.drawable.round_button_pushed);
                    break;
                }
            }
        }
    }

    /**
     * This returns the characters of shuffledWord in random order, one tile per character.
     */
    private char[] shuffleLetters() {
        List<Character> shufflingLetters = new ArrayList<>();
        for (int i = 0; i < shuffledWord.length(); i++) {
            shufflingLetters.add(shuffledWord.charAt(i));
        }
        Collections.shuffle(shufflingLetters);
        char[] chars = new char[shuffledWord.length()];
        for (int i = 0; i < shuffledWord.length(); i++) {
            chars[i] = shufflingLetters.get(i);
        }
        return chars;
    }

    //this should make sure that the words with mistakes show up only between words without mistakes
    private List<Integer> fixPositionBeforeStart(List<Integer> leftOrder, List<Integer> letGoOrder, List<Integer> backAgain) {

        // Returns leftOrder followed by letGoOrder and backAgain interleaved, so that 2 to 4 clean
        // words come before each mistake word. It also stores the result in orderToGo.
        List<Integer> positions = new ArrayList<>();
        List<Integer> newOrder = new ArrayList<>(leftOrder);

        // If one group is empty there is nothing to interleave, and the other group is appended as
        // it stands.
        if (letGoOrder.size() == 0) {

            newOrder.addAll(backAgain);
            orderToGo = newOrder;
            return newOrder;
        } else if (backAgain.size() == 0) {

            newOrder.addAll(letGoOrder);
            orderToGo = newOrder;
            return newOrder;
        }

        Random rand = new Random();

        //a random gap of 2 to 4 words without mistakes before each word of backAgain
        for (int k = 0; k < backAgain.size(); k++) {

            positions.add(4 - rand.nextInt(3));
        }

        int positionIntegerLetGo = 0;
        int positionIntegerBackAgain = 0;

        // Running out of clean words throws inside the inner loop before the current mistake word
        // is added. The handler then appends backAgain from positionIntegerBackAgain onward.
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
            return newOrder;
        }

        // Clean words left after the last mistake word go to the end in their existing order.
        for (int k = positionIntegerLetGo; k < letGoOrder.size(); k++) {

            newOrder.add(letGoOrder.get(k));
        }
        orderToGo = newOrder;
        return newOrder;
    }

    /**
     * Rebuilds orderToGo after a wrong spelling, with the missed word at its head and its count
     * already raised on reload. Everything from the second entry up to the last mistake word keeps
     * its place; the missed word joins the mistake group and the rest is re-interleaved.
     */
    private List<Integer> fixPositionDuringGame() {

        List<Integer> listToMove = new ArrayList<>();

        //find the last word in the order that has mistakes
        int lastMistakeId = orderToGo.get(0);
        for (int k = 0; k < orderToGo.size(); k++) {

            if (mapWithAllWords.get(orderToGo.get(k)).spellingMistakes > 0) {

                lastMistakeId = orderToGo.get(k);
            }
        }

        //This takes all elements up to and including the lastMistakeId and binds them in a listToMove
        while (orderToGo.get(0) != lastMistakeId) {

            listToMove.add(orderToGo.get(0));
            orderToGo.remove(0);
        }
        listToMove.add(orderToGo.get(0));
        orderToGo.remove(0);

        //this searches through the rest and divides into two groups, with and without mistakes
        List<Integer> withoutMistakes = new ArrayList<>();
        List<Integer> withMistakes = new ArrayList<>();

        for (int k = 0; k < orderToGo.size(); k++) {

            if (mapWithAllWords.get(orderToGo.get(k)).spellingMistakes > 0) {

                withMistakes.add(orderToGo.get(k));
            } else {

                withoutMistakes.add(orderToGo.get(k));
            }
        }

        // The missed word moves to the end of the mistake group, and the rest of listToMove
        // becomes the fixed prefix passed as leftOrder.
        withMistakes.add(listToMove.get(0));
        listToMove.remove(0);

        return fixPositionBeforeStart(listToMove, withoutMistakes, withMistakes);
    }

    /**
     * True only when every word in map has spellingReUse; an empty map also gives true.
     */
    private boolean finalCheck() {

        List<Integer> mapIndexesForCheck = new ArrayList<>(map.keySet());
        for (int k = 0; k < map.size(); k++) {

            if (!map.get(mapIndexesForCheck.get(k)).spellingReUse) {

                return false;
            }
        }
        return true;
    }

    /**
     * The number of words of the category with spellingCorrect.
     */
    private int countCorrectWords() {
        int correctWords = 0;
        for (Word word : mapWithAllWords.values()) {
            if (word.spellingCorrect) {
                correctWords++;
            }
        }
        return correctWords;
    }

    /**
     * Reads "<category>WordsDatabase.txt" into map and mapWithAllWords, then removes words already
     * marked spellingReUse from map. Callers clear both maps first, because this method only adds.
     */
    private void loadCorrectWords() {
        //FIRST READ WORDS DATABASE TXT
        try {

            FileInputStream in = openFileInput(categoryName + "WordsDatabase.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line;

            while ((line = reader.readLine()) != null) {

                String[] wordInfo = line.split(";");

                Word word = new Word();
                word.id = Integer.valueOf(wordInfo[0]);
                word.categoryId = Integer.valueOf(wordInfo[1]);
                word.english = wordInfo[2];
                word.hidatsa = wordInfo[3];
                word.imageAddress = wordInfo[4];
                word.soundAddress = wordInfo[5];
                word.learningMistakes = Integer.valueOf(wordInfo[6]);
                word.practisingMistakes = Integer.valueOf(wordInfo[7]);
                word.listeningMistakes = Integer.valueOf(wordInfo[8]);
                word.spellingMistakes = Integer.valueOf(wordInfo[9]);
                word.learningReUse = Boolean.valueOf(wordInfo[10]);
                word.practisingReUse = Boolean.valueOf(wordInfo[11]);
                word.listeningReUse = Boolean.valueOf(wordInfo[12]);
                word.spellingReUse = Boolean.valueOf(wordInfo[13]);
                word.learningCorrect = Boolean.valueOf(wordInfo[14]);
                word.practisingCorrect = Boolean.valueOf(wordInfo[15]);
                word.listeningCorrect = Boolean.valueOf(wordInfo[16]);
                word.spellingCorrect = Boolean.valueOf(wordInfo[17]);
                word.time = Long.valueOf(wordInfo[18]);
                word.created = Long.valueOf(wordInfo[19]);

                // The same Word instance goes into both maps, so a flag set through
                // mapWithAllWords is seen through map.
                map.put(word.id, word);
                mapWithAllWords.put(word.id, word);
            }

            reader.close();
            in.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        //if the map already had a spelling run, this removes the correct elements from it
        List<Integer> keysFromMap = new ArrayList<>(map.keySet());
        for (int k = 0; k < keysFromMap.size(); k++) {

            if (map.get(keysFromMap.get(k)).spellingReUse) {

                map.remove(keysFromMap.get(k));
            }
        }
        //once the map is empty, give the full map again and cycle through all words
        if (map.isEmpty()) {

            map.putAll(mapWithAllWords);
            finished = true;
        }
    }

    /**
     * Writes every word back to the word file, then re-reads the category file and writes this
     * category's spelling percentage into percentageFour, unless it is already 100.
     */
    private void updateDatabase() {

        //UPDATE WORDSDATABASE
        List<Integer> keysForUpdateFromMapWithAllWords = new ArrayList<>(mapWithAllWords.keySet());
        int correctWords = countCorrectWords();

        // Share of words with spellingCorrect, rounded; 3 of 8 gives 37.5, which rounds to 38.
        int percentage = Math.round(((float) correctWords / mapWithAllWords.size()) * 100);
        try {

            // MODE_PRIVATE replaces the whole file, so every word is written again.
            FileOutputStream fos = openFileOutput(categoryName + "WordsDatabase.txt", MODE_PRIVATE);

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

            FileInputStream in = openFileInput("categoryDatabase.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line;

            while ((line = reader.readLine()) != null) {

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
            reader.close();
            in.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        for (int k = 0; k < categories.size(); k++) {

            // A category already at 100 is left alone, so the dialog appears only on the spelling
            // that first reaches 100.
            if (categories.get(k).name.equals(categoryName) && categories.get(k).percentageFour < 100) {

                categories.get(k).percentageFour = percentage;

                if (percentage == 100) {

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
            FileOutputStream fos = openFileOutput("categoryDatabase.txt", MODE_PRIVATE);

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
}
