/*
 * Runs a spelling review: it reads the unlocked free categories, loads their words, picks the
 * words to review by wordType, and for each word shows its English text and image while the
 * hidatsa spelling is rebuilt by tapping shuffled letter buttons. onCreate builds the first word's
 * grid and goToNextWord each later one, both filling listOfButtons and the layout the same way.
 * Each tap goes through addNewLetter to correctCheck, which colours the field, plays the word's
 * sound on success and counts wrong full-length tries in helpNumber. backspace and eraseText undo
 * input, and an erase of a wrong full entry calls addHelp to prefill letters.
 */
package com.galdaza.keres;

import android.content.Intent;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class WritingReviewingActivity extends AppCompatActivity {

    /**
     * Filled by loadCategories, and loadCorrectWords opens one word file per entry, so it must be
     * loaded first.
     */
    private List<Category> categories;
    /**
     * map holds the words chosen for review in insertion order, which is their review order;
     * mapWithAllWords also holds words with time 0 and is used for sound lookups.
     */
    private Map<Integer, Word> map, mapWithAllWords;
    /**
     * Ids of map in the order they are shown; wordIndex points into it.
     */
    private List<Integer> mapIndexes;
    /**
     * After setup this holds the word's letters normalized by fixLetter and shuffled; button
     * labels come from it.
     */
    private String shuffledWord;
    private ImageView view;
    private TextView name;
    private LinearLayout layout;
    private List<Button> listOfButtons;
    private EditText edit;
    /**
     * number is the round limit from the intent, numberRound the rounds done, and wordType picks
     * which words are reviewed.
     */
    private int wordIndex = 0, number = 0, numberRound = 0, wordType = 0;
    private ImageButton backspace, erase;
    /**
     * The raw hidatsa text that typed input is compared against.
     */
    private String unchangedOriginal;
    private SoundPool mSoundPool;
    /**
     * Word id to SoundPool sample id; one entry is added per word shown.
     */
    private Map<Integer, Integer> soundPoolMap;
    /**
     * Set by the load listener and cleared for each new word, so play is only tried once a sample
     * has loaded.
     */
    private boolean loaded = false;
    /**
     * Id of the word whose sample last finished loading; play uses it as the soundPoolMap key.
     */
    private int momentalN = 0;
    /**
     * Wrong full-length tries on the current word; addHelp prefills this many letters, and
     * goToNextWord resets it.
     */
    private int helpNumber = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_writing);

        ActionBar bar = getSupportActionBar();
        bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#18a79d")));
        bar.setDisplayHomeAsUpEnabled(true);


        // Both extras arrive as strings and are parsed into ints here.
        this.number = Integer.valueOf(getIntent().getStringExtra("number"));
        this.wordType = Integer.valueOf(getIntent().getStringExtra("wordType"));


        categories = new ArrayList<>();
        map = new LinkedHashMap<>();
        mapWithAllWords = new ArrayMap<>();
        mapIndexes = new ArrayList<>();

        view = (ImageView) findViewById(R.id.imageView);
        layout = (LinearLayout) findViewById(R.id.linearLayout7);
        erase = (ImageButton) findViewById(R.id.button16);
        erase.setVisibility(View.GONE);
        erase.setEnabled(false);
        backspace = (ImageButton) findViewById(R.id.button8);
        backspace.setVisibility(View.GONE);
        backspace.setEnabled(false);
        listOfButtons = new ArrayList<Button>();

        Typeface tf = Typeface.createFromAsset(getAssets(), "arial.ttf");
        name = (TextView) findViewById(R.id.textView12);
        TextView statistics = (TextView) findViewById(R.id.textView18);
        statistics.setVisibility(View.GONE);

        edit = (EditText) findViewById(R.id.editText);
        edit.setTypeface(tf);
        edit.getBackground().setColorFilter(Color.parseColor("#dcdcdc"), PorterDuff.Mode.SRC_ATOP);
        edit.setTextColor(Color.parseColor("#000000"));

        // Categories must load before words, since words are read from one file per loaded
        // category.
        loadCategories();
        loadCorrectWords();
        // Word order is a shuffle of the selected ids, or their time order for types 2 and 3; an
        // empty selection goes back to the categories with the "not enough words" toast.
        this.mapIndexes = new ArrayList<Integer>(this.map.keySet());
        if(this.wordType < 2) Collections.shuffle(this.mapIndexes);
        if(this.mapIndexes.isEmpty()){
            Toast.makeText(this, getString(R.string.thisisempty), Toast.LENGTH_LONG).show();
            startActivity(new Intent(this, CategoriesActivity.class));
            finish();
            return;
        }
        this.shuffledWord = map.get(mapIndexes.get(wordIndex)).hidatsa;
        this.unchangedOriginal = shuffledWord;
        // Each character is passed through fixLetter so a space becomes a "_" tile; for "ab c" the
        // buffer is "ab_c".
        String buffer = "";
        for(int i = 0; i < shuffledWord.length(); i++){
            buffer = buffer + fixLetter(String.valueOf(shuffledWord.charAt(i)));
        }
        this.shuffledWord = buffer;
        // Reorders the normalized letters, e.g. "ab_c" may become "c_ba", giving four buttons.
        this.shuffledWord = new String(shuffleLetters());
        int letters = this.shuffledWord.length();
        int charCounter = 0;
        final Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 10;
        params.rightMargin = 10;
        // Square tiles one seventh of the screen width: on a 1080 px screen each is 154 px, and
        // five with their 10 px side margins take 870 px, so a row of five fits.
        params.height = params.width = width / 7;

        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        rowParams.topMargin = 0;
        rowParams.bottomMargin = 12;

        // one row of up to five letter buttons per line
        while(letters != charCounter){
            LinearLayout newLine = new LinearLayout(this);
            // Fills at most five buttons per row; seven letters give rows of five and two.
            for(int i = 0; i < 5; i++){
                if(charCounter == letters) break;
                else{
                    final Button button = new Button(this);
                    listOfButtons.add(button);
                    // The letter handed on is normalized again; the click disables its tile so
                    // each tile is used once until backspace or erase re-enables it.
                    final String letter = fixLetter(String.valueOf(shuffledWord.charAt(charCounter)));
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            addNewLetter(letter);
                            button.setEnabled(false);
                            button.setBackgroundResource(R.drawable.round_button_pushed);
                        }
                    });
                    // The label shows the shuffled character itself, which backspace and addHelp
                    // match against.
                    button.setText(String.valueOf(shuffledWord.charAt(charCounter)));
                    // Clearing the transformation method stops the button's default all-caps
                    // display, so letter case shows as in the word.
                    button.setTransformationMethod(null);
                    button.setBackgroundResource(R.drawable.round_button);
                    button.setLayoutParams(params);
                    button.setTypeface(tf);
                    newLine.addView(button);
                    charCounter++;
                }
            }
            layout.addView(newLine, rowParams);
        }

        // Up to ten streams; the sound file is the word id plus the mp3 suffix string in the app's
        // files directory.
        mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundPoolMap = new HashMap<Integer, Integer>();
        soundPoolMap.put(this.mapWithAllWords.get(mapIndexes.get(wordIndex)).id, mSoundPool.load(getFilesDir().getPath() + "/" + this.mapWithAllWords.get(mapIndexes.get(wordIndex)).id + getString(R.string.mp3), 1));
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Fires for every load, including those started by goToNextWord, and points
                // momentalN at the current word's id.
                loaded = true;
                momentalN = mapWithAllWords.get(mapIndexes.get(wordIndex)).id;
            }
        });


        this.name.setText(this.map.get(mapIndexes.get(wordIndex)).english);
        // The image file is named by the word id; without it the image view is hidden.
        File img = new File(getFilesDir().getPath() , "/" +
                map.get(mapIndexes.get(wordIndex)).id + ".jpg");
        if (img.exists()) {

            Bitmap myBitmap = BitmapFactory.decodeFile(img.getAbsolutePath());
            this.view.setImageBitmap(myBitmap);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Each line holds id, name, four percentages, unlocked and paidVersion separated by ";". Only
     * categories that are unlocked and have paidVersion 0 are kept; a missing file leaves the list
     * empty, which leads to the empty-selection toast in onCreate.
     */
    private void  loadCategories(){
        categories.clear();
        FileInputStream database;
        BufferedReader reader;
        String line;

        try{
            database = openFileInput("categoryDatabase.txt");
            reader = new BufferedReader(new InputStreamReader(database));
            while((line = reader.readLine()) != null){
                String[] item = line.split(";");
                Category category = new Category();
                category.id = Integer.valueOf(item[0]);
                category.name = item[1];
                category.percentageOne = Integer.valueOf(item[2]);
                category.percentageTwo = Integer.valueOf(item[3]);
                category.percentageThree = Integer.valueOf(item[4]);
                category.percentageFour = Integer.valueOf(item[5]);
                category.unlocked = Boolean.valueOf(item[6]);
                category.paidVersion = Integer.valueOf(item[7]);
                if(category.unlocked && category.paidVersion == 0){
                    categories.add(category);
                }
            }
            reader.close();
            database.close();
        }catch (FileNotFoundException e){
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    /**
     * Called from the layout; finishes the session once numberRound reaches the requested number
     * or no selected word is left.
     */
    public void goToNextWord(View view){
        // Rounds are counted after each word, so number 5 shows five words. A number of 0 or less
        // never equals numberRound, so then only the end of the list stops the session.
        wordIndex++;
        // Help earned on one word does not carry over to the next.
        helpNumber = 0;
        numberRound++;
        if(number == numberRound || wordIndex == mapIndexes.size()){
            Toast.makeText(WritingReviewingActivity.this, R.string.reviewingFinished, Toast.LENGTH_SHORT).show();
            startActivity(new Intent(WritingReviewingActivity.this, CategoriesActivity.class));
            finish();
            return;
        }
        // Each new word's sound is loaded into the same pool; earlier samples stay in
        // soundPoolMap. Nothing plays until the new sample has loaded.
        this.loaded = false;
        this.soundPoolMap.put(this.mapWithAllWords.get(mapIndexes.get(wordIndex)).id, mSoundPool.load(getFilesDir().getPath() + "/" + this.mapWithAllWords.get(mapIndexes.get(wordIndex)).id+ getString(R.string.mp3), 1));
        // The field goes back to the prompt in grey, and the image view is shown again since the
        // last word may have hidden it.
        edit.setText(R.string.click_all);
        edit.getBackground().setColorFilter(Color.parseColor("#dcdcdc"), PorterDuff.Mode.SRC_ATOP);
        edit.setTextColor(Color.parseColor("#000000"));
        backspace.setVisibility(View.GONE);
        backspace.setEnabled(false);
        this.view.setVisibility(View.VISIBLE);
        shuffledWord = map.get(mapIndexes.get(wordIndex)).hidatsa;
        unchangedOriginal = shuffledWord;
        // The old tiles are removed from the layout and from listOfButtons together, so backspace
        // and help don't match tiles of the previous word.
        this.layout.removeAllViews();
        this.listOfButtons.clear();
        String buffer = "";
        for(int i = 0; i < shuffledWord.length(); i++){
            buffer = buffer + fixLetter(String.valueOf(shuffledWord.charAt(i)));
        }
        this.shuffledWord = buffer;
        this.shuffledWord = new String(shuffleLetters());
        int letters = this.shuffledWord.length();
        int charCounter = 0;
        Typeface tf = Typeface.createFromAsset(getAssets(), "arial.ttf");
        final Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 10;
        params.rightMargin = 10;
        params.height = params.width = width / 7;

        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        rowParams.topMargin = 0;
        rowParams.bottomMargin = 12;

        while(letters != charCounter){
            LinearLayout newLine = new LinearLayout(this);
            for(int i = 0; i < 5; i++){
                if(charCounter == letters) break;
                else{
                    final Button button = new Button(this);
                    this.listOfButtons.add(button);
                    final String letter = fixLetter(String.valueOf(shuffledWord.charAt(charCounter)));
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            addNewLetter(letter);
                            button.setEnabled(false);
                            button.setBackgroundResource(R.drawable.round_button_pushed);
                        }
                    });
                    button.setText(String.valueOf(shuffledWord.charAt(charCounter)));
                    button.setTransformationMethod(null);
                    button.setBackgroundResource(R.drawable.round_button);
                    button.setLayoutParams(params);
                    button.setTypeface(tf);
                    newLine.addView(button);
                    charCounter++;
                }
            }
            layout.addView(newLine, rowParams);
        }
        this.name.setText(this.map.get(mapIndexes.get(wordIndex)).english);
        File img = new File(this.getFilesDir().getPath(), this.map.get(mapIndexes.get(wordIndex)).id + ".jpg");
        if (img.exists()) {

            Bitmap myBitmap = BitmapFactory.decodeFile(img.getAbsolutePath());
            this.view.setImageBitmap(myBitmap);
        } else {
            this.view.setVisibility(View.GONE);
        }
    }

    /**
     * Returns a fixed replacement for each listed input and the input itself otherwise; a space
     * becomes "_" so it gets a visible tile.
     */
    private String fixLetter(String letter){
        if(letter.equals("?")) return "?";
        if(letter.equals("\u00c4\u0164")) return "\u010D";
        if(letter.equals("\u00c7\u00A7")) return "\u01E7";
        if(letter.equals("\u0102\u02C7")) return "\u00E1";
        if(letter.equals("\u0102\u015F")) return "\u00FA";
        if(letter.equals("\u0102\u00A9")) return "\u00E9";
        if(letter.equals("\u0139\u02C7")) return "\u0161";
        if(letter.equals("\u0102\u00AD")) return "\u00ED";
        if(letter.equals("\u0139\u2039")) return "\u014B";
        if(letter.equals(" ")) return "_";
        if(letter.equals("\u010C\u017A")) return "\u021F";
        return letter;
    }

    private void addNewLetter(String letter){
        // When the field holds more than 30 characters, the tapped letter replaces the whole text
        // instead of being appended.
        if(edit.getText().toString().length() > 30){
            edit.setText(letter);
            erase.setEnabled(true);
            erase.setVisibility(View.VISIBLE);
            backspace.setVisibility(View.VISIBLE);
            backspace.setEnabled(true);
            correctCheck();
        }
        else{
            // Any typed letter makes erase and backspace available.
            erase.setEnabled(true);
            erase.setVisibility(View.VISIBLE);
            backspace.setVisibility(View.VISIBLE);
            backspace.setEnabled(true);
            // The "_" tile types a real space, so the input can equal unchangedOriginal, which
            // keeps its spaces.
            if(letter.equals("_")){
                edit.setText(edit.getText().toString() + " ");
                correctCheck();
            }
            else {
                edit.setText(edit.getText().toString() + letter);
                correctCheck();
            }
        }
    }

    private void play(){
        // Plays the sample loaded for momentalN at full volume on both channels, without looping,
        // at normal speed.
        mSoundPool.play(soundPoolMap.get(this.momentalN),  1, 1, 1, 0, 1);
    }

    private void correctCheck(){
        // Nothing happens until the input is as long as the word; shorter input is neither right
        // nor wrong.
        if(edit.getText().toString().length() == unchangedOriginal.length()){
            if(edit.getText().toString().equals(unchangedOriginal)){
                // A solved word hides erase and backspace so it can't be edited.
                erase.setVisibility(View.GONE);
                erase.setEnabled(false);
                edit.getBackground().setColorFilter(Color.parseColor("#00e836"), PorterDuff.Mode.SRC_ATOP);
                edit.setTextColor(Color.parseColor("#00e836"));
                backspace.setVisibility(View.GONE);
                backspace.setEnabled(false);
                // The sound plays only if the word's soundAddress is not the text "null" and a
                // sample has finished loading.
                if(!this.mapWithAllWords.get(mapIndexes.get(wordIndex)).soundAddress.equals("null") && this.loaded) this.play();
            }
            else{
                // Example: for "ab", typing "ba" reaches full length without matching and raises
                // helpNumber to 1.
                helpNumber++;
                edit.setTextColor(Color.parseColor("#e80000"));
                edit.getBackground().setColorFilter(Color.parseColor("#e80000"), PorterDuff.Mode.SRC_ATOP);
                try {
                    // The error sound's player is released when it finishes; any exception is only
                    // printed so the check still completes.
                    MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.error);
                    mediaPlayer.start();
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            mediaPlayer.release();
                        }
                    });
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    public void backspace(View view) {
        // A wrong full-length entry was counted in helpNumber by correctCheck, so deleting a
        // letter from it takes that count back; erasing it instead keeps the count.
        if(edit.getText().toString().length() == this.shuffledWord.length()) helpNumber--;
        if(edit.getText().toString().length() == 0) return;
        else if(edit.getText().toString().length() == 1){
            edit.setTextColor(Color.parseColor("#000000"));
            edit.getBackground().setColorFilter(Color.parseColor("#dcdcdc"), PorterDuff.Mode.SRC_ATOP);
            edit.setText(R.string.click_all);
            erase.setVisibility(View.GONE);
            erase.setEnabled(false);
            backspace.setVisibility(View.GONE);
            backspace.setEnabled(false);
            for(int i = 0; i < listOfButtons.size(); i++) {
                listOfButtons.get(i).setEnabled(true);
                listOfButtons.get(i).setBackgroundResource(R.drawable.round_button);
            }
            return;
        }
        else{
            edit.setTextColor(Color.parseColor("#000000"));
            edit.getBackground().setColorFilter(Color.parseColor("#dcdcdc"), PorterDuff.Mode.SRC_ATOP);
            String lastLetter = edit.getText().toString().substring(edit.getText().toString().length() - 1, edit.getText().toString().length());
            // A deleted space is matched as "_", the label its tile carries.
            if(lastLetter.equals(" ")) lastLetter = "_";
            Log.d("TAG", "\"" + lastLetter + "\"");
            // Sets the text to all characters but the last.
            edit.setText(edit.getText().toString().toCharArray(), 0, edit.getText().length()-1);

            // re-enable the first used button showing the removed letter
            for(int i = 0; i < listOfButtons.size(); i++){
                if(listOfButtons.get(i).getText().equals(lastLetter) && !listOfButtons.get(i).isEnabled()){
                    listOfButtons.get(i).setEnabled(true);
                    listOfButtons.get(i).setBackgroundResource(R.drawable.round_button);
                    break;
                }
            }
        }
    }

    public void eraseText(View view) {
        // All tiles become usable again whatever path follows.
        for(int i = 0; i < listOfButtons.size(); i++){
            listOfButtons.get(i).setEnabled(true);
            listOfButtons.get(i).setBackgroundResource(R.drawable.round_button);
        }
        edit.setTextColor(Color.parseColor("#000000"));
        edit.getBackground().setColorFilter(Color.parseColor("#dcdcdc"), PorterDuff.Mode.SRC_ATOP);
        // Only a full-length entry, which here is a wrong one since a right one hides erase, earns
        // help; any other input goes back to the prompt.
        if(edit.getText().toString().length() == this.shuffledWord.length()) addHelp();
        else edit.setText(R.string.click_all);
        erase.setVisibility(View.GONE);
        erase.setEnabled(false);
        backspace.setVisibility(View.GONE);
        backspace.setEnabled(false);
    }

    // prefills the first helpNumber letters of the word and marks their buttons as used
    private void addHelp() {
        // At most all letters but the last are prefilled, so the word is still typed and checked.
        // A prefilled space marks its "_" button as used.
        int shown = Math.min(helpNumber, unchangedOriginal.length() - 1);
        // Takes the prefix from the raw word: with helpNumber 2 and "abcd" the field shows "ab".
        edit.setText(unchangedOriginal.substring(0, shown));
        for(int i = 0; i < shown; i++){
            // Each prefilled character is normalized to match tile labels, and the first still
            // enabled tile with that label is marked used, so in "aab" the two a's use two
            // different tiles.
            String letter = fixLetter(unchangedOriginal.substring(i, i + 1));
            for(int j = 0; j < listOfButtons.size(); j++){
                if(listOfButtons.get(j).getText().equals(letter) && listOfButtons.get(j).isEnabled()){
                    listOfButtons.get(j).setEnabled(false);
                    listOfButtons.get(j).setBackgroundResource(R.drawable.round_button_pushed);
                    break;
                }
            }
        }
    }

    /**
     * Returns the same characters as shuffledWord in random order; shuffledWord must already be
     * normalized, since the result becomes the button labels.
     */
    private char[] shuffleLetters(){
        List<Character> array = new ArrayList<Character>();
        for(int i = 0; i < shuffledWord.length(); i++){
            array.add(shuffledWord.charAt(i));
        }
        Collections.shuffle(array);
        char[] fixedArray = new char[shuffledWord.length()];
        for(int i = 0; i < shuffledWord.length(); i++) fixedArray[i] = array.get(i);
        return fixedArray;
    }

    /**
     * Reads "<category name>WordsDatabase.txt" for each loaded category, each line holding the 20
     * fields in Word.toString order; a missing file skips that category. An IOException while
     * reading ends the loop, so later categories are not read.
     */
    private void loadCorrectWords(){
        FileInputStream database;
        BufferedReader reader;
        String line;
        Map<Long, Word> wordsByTime = new TreeMap<Long, Word>();
        try{
            for(int i = 0; i < categories.size(); i++){
                try{
                    database = openFileInput(categories.get(i).name + "WordsDatabase.txt");
                }catch (FileNotFoundException e){
                    e.printStackTrace();
                    continue;
                }

                reader = new BufferedReader(new InputStreamReader(database));

                while((line = reader.readLine()) != null){
                    String[] item = line.split(";");
                        Word myWord = new Word();
                        myWord.id = Integer.valueOf(item[0]);
                        myWord.categoryId = Integer.valueOf(item[1]);
                        myWord.english = item[2];
                        myWord.hidatsa = item[3];
                        myWord.imageAddress = item[4];
                        myWord.soundAddress = item[5];
                        myWord.learningMistakes = Integer.valueOf(item[6]);
                        myWord.practisingMistakes = Integer.valueOf(item[7]);
                        myWord.listeningMistakes = Integer.valueOf(item[8]);
                        myWord.spellingMistakes = Integer.valueOf(item[9]);
                        myWord.learningReUse = Boolean.valueOf(item[10]);
                        myWord.practisingReUse = Boolean.valueOf(item[11]);
                        myWord.listeningReUse = Boolean.valueOf(item[12]);
                        myWord.spellingReUse = Boolean.valueOf(item[13]);
                        myWord.learningCorrect = Boolean.valueOf(item[14]);
                        myWord.practisingCorrect = Boolean.valueOf(item[15]);
                        myWord.listeningCorrect = Boolean.valueOf(item[16]);
                        myWord.spellingCorrect = Boolean.valueOf(item[17]);
                        myWord.time = Long.valueOf(item[18]);
                        myWord.created = Long.valueOf(item[19]);
                        // Words with time 0 go only into mapWithAllWords and are never reviewed.
                        if(myWord.time == 0)
                            this.mapWithAllWords.put(myWord.id, myWord);
                        else{
                            switch (this.wordType){
                                // Type 0 reviews every word with a time, type 1 only those with
                                // more than two spelling mistakes, and types 2 and 3 collect words
                                // by time; any other type selects nothing.
                                case 0:{
                                    map.put(myWord.id, myWord);
                                    this.mapWithAllWords.put(myWord.id, myWord);
                                    break;
                                }
                                case 1:{
                                    if(myWord.spellingMistakes > 2)
                                    map.put(myWord.id, myWord);
                                    this.mapWithAllWords.put(myWord.id, myWord);
                                    break;
                                }
                                case 2:{
                                    // Keyed by time, so words with the same time overwrite one
                                    // another and only the last one read is kept.
                                    wordsByTime.put(myWord.time, myWord);
                                    this.mapWithAllWords.put(myWord.id, myWord);
                                    break;
                                }
                                case 3:{
                                    wordsByTime.put(myWord.time, myWord);
                                    this.mapWithAllWords.put(myWord.id, myWord);
                                    break;
                                }
                            }
                        }
                }
                database.close();
                reader.close();
            }

        }catch (FileNotFoundException e){
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }
        // Type 2 adds words by ascending time and type 3 by descending; map keeps this order as
        // the word order.
        if(wordsByTime.size() > 0){
            if(this.wordType == 2){
                List<Long> times = new ArrayList<Long>(wordsByTime.keySet());
                // TreeMap keys come out ascending; with times 5, 9 and 3, type 2 reviews them as
                // 3, 5, 9.
                for(int i = 0; i < wordsByTime.size(); i++) map.put(wordsByTime.get(times.get(i)).id, wordsByTime.get(times.get(i)));
            }
            else{
                List<Long> times = new ArrayList<Long>(wordsByTime.keySet());
                // Reversed for type 3: the same times give 9, 5, 3.
                Collections.reverse(times);
                for(int i = 0; i < wordsByTime.size(); i++) map.put(wordsByTime.get(times.get(i)).id, wordsByTime.get(times.get(i)));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The Up arrow returns to the categories screen and closes this one; returning true
            // marks the item handled.
            case android.R.id.home:
                startActivity(new Intent(WritingReviewingActivity.this, CategoriesActivity.class));
                finish();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pool is null when onCreate returned early on an empty selection, which is why it is
        // checked.
        if (mSoundPool != null) mSoundPool.release();
    }
}
