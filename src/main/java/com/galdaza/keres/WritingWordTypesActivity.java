/*
 * Runs a spelling drill. It shows a word's English text and its picture if there is one, lays the
 * word's letters out as shuffled tiles, and lets the learner tap tiles to rebuild the word in an
 * EditText. loadCorrectWords reads the category file into map, which holds the words to ask in
 * order, and into mapWithAllWords, which holds every word read. onCreate and goToNextWord build
 * the tiles for the word at mapIndexes[wordIndex], and each tap goes through addNewLetter to
 * correctCheck. A correct answer turns the field green and plays the word's recording through a
 * SoundPool; a wrong one turns it red, plays an error clip and adds to the hint that eraseText
 * reveals through addHelp.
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
import android.view.ViewGroup;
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

public class WritingWordTypesActivity extends AppCompatActivity {
    /**
     * Position in mapIndexes of the word being asked; only goToNextWord advances it after onCreate
     * sets it to 0.
     */
    private int wordIndex;
    private TextView name;
    /**
     * Words to ask, keyed by word id. Being a LinkedHashMap, it keeps the insertion order that
     * loadCorrectWords builds for wordType 2 and 3, and mapIndexes copies that order.
     */
    private Map<Integer,Word> map;
    private LinearLayout layout;
    private EditText edit;
    private ImageView view;
    /**
     * Round limit parsed from the "number" extra; numberRound counts the words moved past, and the
     * session ends when the two are equal.
     */
    private int number;
    private int numberRound;
    /**
     * Tile letters of the current word: first the fixLetter form of the stored word, then the same
     * characters in shuffled order.
     */
    private String shuffledWord;
    /**
     * The word exactly as read from the file; correctCheck compares the typed text with it and
     * addHelp reveals its leading letters.
     */
    private String unchangedOriginal;
    private ImageButton erase;
    /**
     * Tiles of the current word in creation order, rebuilt for each word and searched by label to
     * enable or disable a tile.
     */
    private List<Button> listOfButtons;
    private ImageButton backspace;
    private SoundPool mSoundPool;
    private List<Integer> mapIndexes;
    /**
     * Maps a word id to the sample id returned by SoundPool.load, so play() can find a sample from
     * momentalN.
     */
    private Map<Integer, Integer> soundPoolMap;
    private String categoryName;
    private int wordType;//decides what words we load
    /**
     * Every word read from the file whatever the filter, keyed by id; the sound code looks words
     * up here, while map holds only the words to ask.
     */
    private Map<Integer,Word> mapWithAllWords;
    /**
     * True once a sample load has completed; correctCheck plays the recording only while it is
     * true.
     */
    private boolean loaded;
    private int momentalN; //id of the word whose sound has finished loading
    /**
     * Count of wrong full-length answers on the current word, reset to 0 for each new word;
     * addHelp reveals this many leading letters, capped below the word length.
     */
    private int helpNumber;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_writing);
        //bar on top



        ActionBar bar = getSupportActionBar();
        bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#18a79d")));
        bar.setDisplayHomeAsUpEnabled(true);


        // The counters are set to zero before the extras are read, so each session starts at the
        // first word and the first round.
        wordIndex=0;
        number=0;
        numberRound=0;
        wordType=0;
        loaded=false;
        momentalN=0;
        helpNumber=0;


        // categoryName selects the file <categoryName>WordsDatabase.txt that loadCorrectWords
        // reads.
        categoryName=getIntent().getStringExtra("index");
        // Both extras arrive as strings; Integer.valueOf throws NumberFormatException if one is
        // missing or is not a number.
        number =Integer.valueOf(getIntent().getStringExtra("number"));
        wordType=Integer.valueOf(getIntent().getStringExtra("wordType"));

        map = new LinkedHashMap<>();
        mapWithAllWords=new ArrayMap<>();

        mapIndexes=new ArrayList<>();

        // The erase and backspace buttons start hidden and disabled; the first tile tap shows them
        // through addNewLetter.
        view=(ImageView)(findViewById(R.id.imageView));
        layout=(LinearLayout)findViewById(R.id.linearLayout7);
        erase = (ImageButton)findViewById(R.id.button16);
        erase.setVisibility(View.GONE);
        erase.setEnabled(false);

        backspace=(ImageButton)findViewById(R.id.button8);
        backspace.setVisibility(View.GONE);
        backspace.setEnabled(false);

        listOfButtons=new ArrayList<>();
        // The same asset font is applied to the answer field and to every tile.
        Typeface tf = Typeface.createFromAsset(getAssets(), "arial.ttf");



        name=(TextView)findViewById(R.id.textView12);
        TextView statistics=(TextView)findViewById(R.id.textView18);
        statistics.setVisibility(View.GONE);


        edit=(EditText)findViewById(R.id.editText);
        edit.setTypeface(tf);

        //Set default color of edittext
        edit.getBackground().setColorFilter(Color.parseColor("#dcdcdc"), PorterDuff.Mode.SRC_ATOP);
        edit.setTextColor(Color.parseColor("#000000"));


        // Fills map and mapWithAllWords from the file before mapIndexes is built from map's keys.
        loadCorrectWords();

        // The word order is shuffled once here for wordType 0 and 1 (2 and 3 keep the time order
        // of map), and wordIndex walks through this list. So wordIndex must stay below
        // mapIndexes.size(), and loadCorrectWords() must have filled map before this line. With no
        // word to ask, the screen goes back to the categories.
        mapIndexes=new ArrayList<>(map.keySet());
        if(wordType<2)
            Collections.shuffle(mapIndexes);
        if(mapIndexes.isEmpty()){
            Toast.makeText(this, getString(R.string.thisisempty), Toast.LENGTH_LONG).show();
            startActivity(new Intent(this, CategoriesActivity.class));
            finish();
            return;
        }

        //fix letters to the alphabet
        shuffledWord=map.get(mapIndexes.get(wordIndex)).hidatsa;
        // Keeps the word with its original spelling and spaces for correctCheck; the fixLetter
        // copy below is only for tile labels.
        unchangedOriginal=shuffledWord;

        String fixedLetters="";
        // Each character is passed through fixLetter on its own, so shuffledWord keeps the same
        // length as unchangedOriginal. backspace() and eraseText() compare the text length with
        // shuffledWord.length() and rely on this.
        for (int i=0;i<shuffledWord.length();i++) {
            fixedLetters+= fixLetter(String.valueOf(shuffledWord.charAt(i)));
        }
        shuffledWord = fixedLetters;

        // shuffleLetters() reads the field shuffledWord, so shuffledWord must already hold the fixed
        // letters before this call.
        char[] chars=shuffleLetters();
        shuffledWord= new String(chars);
        int lenghtOfArray=chars.length;


        //SCREEN DIMENSIONS
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int dimen= size.x;

        //set dimensions of buttons
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin=10;
        lp.rightMargin=10;
        // Each tile is square, with a side of one seventh of the screen width; on a 1080 px wide
        // screen that is 154 px, so a row of five tiles with their 10 px side margins takes 870
        // px.
        lp.width=lp.height=dimen/7;

        LinearLayout.LayoutParams rowParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rowParams.topMargin=0;
        rowParams.bottomMargin=12;

        //create buttons with onclick listeners
        int i=0;
        // Tiles go in rows of at most five. The inner loop also advances i, so a 12-letter word
        // gives rows of 5, 5 and 2, and the outer loop stops when i reaches the letter count.
        while(lenghtOfArray != i){
            LinearLayout horizontal=new LinearLayout(WritingWordTypesActivity.this);
            for(int j=0;j<5 && i<lenghtOfArray;j++,i++){
                final Button button=new Button(WritingWordTypesActivity.this);
                listOfButtons.add(button);

                // The listener captures the tile's fixLetter form, so a "_" tile passes "_" to
                // addNewLetter, which types a space for it.
                final String letter=fixLetter(String.valueOf(shuffledWord.charAt(i)));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addNewLetter(letter);

                        // A tapped tile is disabled so that it can be used only once per attempt;
                        // backspace, eraseText and addHelp enable or disable tiles again.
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
            layout.addView(horizontal,rowParams);
        }


        //Sound
        //------------
        mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundPoolMap = new HashMap<>();
        // The recording is loaded from the app files directory as the word id followed by the
        // R.string.mp3 suffix, and the sample id is stored under the word id.
        soundPoolMap.put(mapWithAllWords.get(mapIndexes.get(wordIndex)).id, mSoundPool.load(this.getFilesDir().getPath() + "/" +mapWithAllWords.get(mapIndexes.get(wordIndex)).id + this.getString(R.string.mp3), 1));
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId,int status) {
                // loaded turns true when a load completes; goToNextWord resets it. momentalN
                // takes the id of the current word at completion time, not necessarily the id of
                // the sample that finished.
                loaded = true;
                momentalN=mapWithAllWords.get(mapIndexes.get(wordIndex)).id;
            }
        });
        //------------------





        name.setText(map.get(mapIndexes.get(wordIndex)).english);
        //set image
        File mypath=new File(this.getFilesDir().getPath(),  "/" +map.get(mapIndexes.get(wordIndex)).id+".jpg");

        // The picture is expected in the app files directory, named by the word id plus ".jpg";
        // without that file the ImageView is hidden.
        if(mypath.exists()){
            Bitmap bitmap = BitmapFactory.decodeFile(mypath.getAbsolutePath());
            view.setImageBitmap(bitmap);
        }
        else{
            view.setVisibility(View.GONE);
        }

    }

    /**
     * Called from the layout for the next-word button. It either ends the session or rebuilds the
     * whole screen for the next word, repeating the setup steps of onCreate.
     */
    public void goToNextWord(View v){

        wordIndex++;
        helpNumber=0;
        // For example, with number 5 and eight words, the fifth call makes numberRound 5 and ends
        // the session, so five words are asked; a number of 0 never matches, and only the end of
        // mapIndexes stops the session.
        numberRound++;
        // The session ends after `number` rounds, which come from the intent, or when mapIndexes
        // has no word left. Until then each round moves one step further into mapIndexes.
        if(number==numberRound || wordIndex==mapIndexes.size()){
            Toast.makeText(WritingWordTypesActivity.this,R.string.reviewingFinished,Toast.LENGTH_SHORT).show();
            startActivity(new Intent(WritingWordTypesActivity.this,CategoriesActivity.class));
            finish();
        }
        else{
            //Sound; nothing plays until the new sample has loaded
            loaded=false;
            // Each word id gets its own entry, so the entries of earlier words stay in
            // soundPoolMap alongside the new one.
            soundPoolMap.put(mapWithAllWords.get(mapIndexes.get(wordIndex)).id, mSoundPool.load(this.getFilesDir().getPath() + "/" +mapWithAllWords.get(mapIndexes.get(wordIndex)).id + this.getString(R.string.mp3), 1));

            //turn editext to default settings
            edit.setText(R.string.click_all);
            edit.getBackground().setColorFilter(Color.parseColor("#dcdcdc"), PorterDuff.Mode.SRC_ATOP);
            edit.setTextColor(Color.parseColor("#000000"));
            // Made visible again because the previous word may have hidden it for lack of a
            // picture.
            view.setVisibility(View.VISIBLE);
            backspace.setVisibility(View.GONE);
            backspace.setEnabled(false);

            //Randomize the letters
            shuffledWord=map.get(mapIndexes.get(wordIndex)).hidatsa;
            unchangedOriginal=shuffledWord;

            // The old tile rows and list entries are dropped before the new tiles are built, so
            // listOfButtons holds only the current word's tiles.
            layout.removeAllViews();
            listOfButtons.clear();

            //fixLetters to alphabet
            String fixedLetters="";
            for (int i=0;i<shuffledWord.length();i++) {
                fixedLetters+= fixLetter(String.valueOf(shuffledWord.charAt(i)));
            }
            shuffledWord = fixedLetters;

            char[] chars=shuffleLetters();
            shuffledWord= new String(chars);
            int lenghtOfArray=chars.length;
            Typeface tf = Typeface.createFromAsset(getAssets(), "arial.ttf");

            //SCREEN DIMENSIONS
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int dimen= size.x;

            //set dimensions of buttons
            LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin=10;
            lp.rightMargin=10;
            lp.width=lp.height=dimen/7;
            LinearLayout.LayoutParams rowParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rowParams.topMargin=0;
            rowParams.bottomMargin=12;

            //create buttons with onclick listeners
            int i=0;
            while(lenghtOfArray != i){
                LinearLayout horizontal=new LinearLayout(WritingWordTypesActivity.this);
                for(int j=0;j<5 && i<lenghtOfArray;j++,i++){
                    final Button button=new Button(WritingWordTypesActivity.this);
                    listOfButtons.add(button);

                    final String letter=fixLetter(String.valueOf(shuffledWord.charAt(i)));
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addNewLetter(letter);

                            button.setEnabled(false);
                            button.setBackgroundResource(R.drawable.round_button_pushed);

                        }
                    });

                    button.setText(String.valueOf(shuffledWord.charAt(i)));
                    button.setTransformationMethod(null);//make characters small
                    button.setBackgroundResource(R.drawable.round_button);
                    button.setLayoutParams(lp);
                    button.setTypeface(tf);
                    horizontal.addView(button);
                }
                layout.addView(horizontal,rowParams);
            }

            //set description and picture to textview and imageview
            name.setText(map.get(mapIndexes.get(wordIndex)).english);
            File mypath=new File(this.getFilesDir().getPath(), map.get(mapIndexes.get(wordIndex)).id+".jpg");

            if(mypath.exists()){
                Bitmap bitmap = BitmapFactory.decodeFile(mypath.getAbsolutePath());
                view.setImageBitmap(bitmap);
            }
            else{
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Maps one letter to its tile label: each listed two-character sequence becomes the single
     * character paired with it, a space becomes "_", and anything else, "?" included, is returned
     * unchanged.
     */
    private String fixLetter(String letter){
        if(letter.equals("?")){
            return "?";
        }
        else if(letter.equals("\u00c4\u0164")){
            return "\u010d";
        }
        else if(letter.equals("\u00c7\u00a7")){
            return "\u01e7";
        }
        else if(letter.equals("\u0102\u02c7")){
            return "\u00e1";
        }
        else if(letter.equals("\u0102\u015f")){
            return "\u00fa";
        }
        else if(letter.equals("\u0102\u00a9")){
            return "\u00e9";
        }
        else if(letter.equals("\u0139\u02c7")){
            return "\u0161";
        }
        else if(letter.equals("\u0102\u00ad")){
            return "\u00ed";
        }
        else if(letter.equals("\u0139\u2039")){
            return "\u014b";
        }
        else if(letter.equals(" ")){
            // A space gets the visible label "_"; addNewLetter and backspace turn it back into a
            // space and a space back into "_".
            return "_";
        }
        else if(letter.equals("\u010c\u017a")){
            return "\u021f";
        }
        else{
            return letter;
        }
    }

    /**
     * Appends a tapped tile's letter to the answer, shows the erase and backspace buttons, and
     * lets correctCheck judge the result.
     */
    private void addNewLetter(String newLetter){
        // If the current text is longer than 30 characters, the new letter replaces it instead of
        // being appended.
        if(edit.getText().toString().length()>30){
            edit.setText(newLetter);
            erase.setEnabled(true);
            erase.setVisibility(View.VISIBLE);
            backspace.setEnabled(true);
            backspace.setVisibility(View.VISIBLE);
            correctCheck();
        }
        else {
            erase.setEnabled(true);
            erase.setVisibility(View.VISIBLE);
            backspace.setEnabled(true);
            backspace.setVisibility(View.VISIBLE);
            // A "_" tile types a real space so that the text can equal unchangedOriginal, which
            // keeps its spaces.
            if(newLetter.equals("_")){
                edit.setText(edit.getText().toString()+" ");
                correctCheck();

            }
            else {
                edit.setText(edit.getText().toString()+newLetter);
                correctCheck();
            }
        }
    }

    /**
     * Plays the sample stored for momentalN at full volume on both channels and priority 1, once
     * (loop 0), at normal rate (1f).
     */
    private void play(){
        mSoundPool.play(soundPoolMap.get(momentalN), 1, 1, 1, 0, 1f);
    }

    /**
     * Judges the answer only when the typed text is exactly as long as the original word; shorter
     * or longer text is left unjudged.
     */
    private void correctCheck(){
        if(edit.getText().toString().length()==unchangedOriginal.length() ){
            if(edit.getText().toString().equals(unchangedOriginal) ){

                erase.setVisibility(View.GONE);
                erase.setEnabled(false);
                edit.getBackground().setColorFilter(Color.parseColor("#00e836"), PorterDuff.Mode.SRC_ATOP);
                edit.setTextColor(Color.parseColor("#00e836"));
                backspace.setVisibility(View.GONE);
                backspace.setEnabled(false);

                //after correct word is written
               //Sound
                if(!map.get(mapIndexes.get(wordIndex)).soundAddress.equals("null")) {
                    // A soundAddress of the literal string "null" marks a word with no recording,
                    // and nothing plays until a sample load has completed.
                    if (loaded) {
                        play();
                    }
                }
                //-----------------

            }

            else {
                // Each wrong full-length answer adds one to helpNumber, which sets how many
                // letters addHelp reveals after the next erase.
                helpNumber++;

                edit.setTextColor(Color.parseColor("#e80000"));
                //Set background color of edittext to red
                edit.getBackground().setColorFilter(Color.parseColor("#e80000"), PorterDuff.Mode.SRC_ATOP);
                try {

                    // The error clip gets its own MediaPlayer, which is released when it
                    // completes; any exception while creating or starting it is only logged.
                    MediaPlayer mp=MediaPlayer.create(WritingWordTypesActivity.this, R.raw.error);
                    mp.start();
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }
    }

    /**
     * Called from the layout. It removes the last typed character and enables one matching tile
     * again.
     */
    public void backspace(View v){
        // When the text is at full length, helpNumber is decremented before the character is
        // removed.
        if(edit.getText().toString().length()==shuffledWord.length()){
            helpNumber--;
        }
        if(edit.getText().toString().length()==0){
            return;
        }
        else if(edit.getText().toString().length()==1){
            //after erase
            edit.setTextColor(Color.parseColor("#000000"));
            edit.getBackground().setColorFilter(Color.parseColor("#dcdcdc"), PorterDuff.Mode.SRC_ATOP);
            // Removing the only character restores the prompt text, hides both edit buttons and
            // enables every tile, the same reset that eraseText does.
            edit.setText(R.string.click_all);
            erase.setVisibility(View.GONE);
            erase.setEnabled(false);
            backspace.setVisibility(View.GONE);
            backspace.setEnabled(false);

            for(int i=0;i<listOfButtons.size();i++){
              listOfButtons.get(i).setEnabled(true);
              listOfButtons.get(i).setBackgroundResource(R.drawable.round_button);
            }
        }
        else{
            edit.setTextColor(Color.parseColor("#000000"));
            edit.getBackground().setColorFilter(Color.parseColor("#dcdcdc"), PorterDuff.Mode.SRC_ATOP);
            // The removed character is mapped from a space back to "_" so that it matches a tile
            // label.
            String lastLetter=edit.getText().toString().substring(edit.getText().toString().length()-1,edit.getText().toString().length());
            if(lastLetter.equals(" ")){
                lastLetter="_";

            }
            Log.d("TAG","\""+lastLetter+"\"");

            // Copies all the text but its last character back into the field.
            edit.setText(edit.getText().toString().toCharArray(), 0,edit.getText().length()-1);

            boolean foundLetter=false;
            int i=0;
            // Only the first disabled tile with that label is enabled again; tiles with equal
            // labels type the same letter, so it does not matter which one is freed.
            while(!foundLetter && i<listOfButtons.size()){
                if(listOfButtons.get(i).getText().equals(lastLetter)){
                    if(listOfButtons.get(i).isEnabled()==false){
                        listOfButtons.get(i).setEnabled(true);
                        listOfButtons.get(i).setBackgroundResource(R.drawable.round_button);
                        foundLetter=true;
                    }
                }
                i++;
            }
        }
    }

    /**
     * Called from the layout. It enables every tile and resets the colours, then shows a hint
     * through addHelp when the text was at full length, or else the prompt text.
     */
    public void eraseText(View v){
        //after erase
        for(int i=0;i<listOfButtons.size();i++){
            listOfButtons.get(i).setEnabled(true);
            listOfButtons.get(i).setBackgroundResource(R.drawable.round_button);
        }

        edit.setTextColor(Color.parseColor("#000000"));
        edit.getBackground().setColorFilter(Color.parseColor("#dcdcdc"), PorterDuff.Mode.SRC_ATOP);

        if(edit.getText().toString().length()==shuffledWord.length()) {
            addHelp();
        }
        else{
            edit.setText(R.string.click_all);
        }

        erase.setVisibility(View.GONE);
        erase.setEnabled(false);
        backspace.setVisibility(View.GONE);
        backspace.setEnabled(false);
    }
    /**
     * Writes the first letters of the word into the field as a hint and disables one tile for each
     * revealed letter, so the remaining tiles spell the rest.
     */
    private void addHelp(){
        // At most all letters but the last are revealed, so the word is still typed and checked.
        int shown=Math.min(helpNumber,unchangedOriginal.length()-1);
        // For example, for "kiwi" a helpNumber of 2 shows "ki" and a helpNumber of 9 shows "kiw",
        // since min(9, 3) is 3; a helpNumber of 0 leaves the field empty.
        edit.setText(unchangedOriginal.substring(0,shown));
        for(int i=0;i<shown;i++){
            // A revealed space is matched as "_", the label of its tile.
            String letter=fixLetter(unchangedOriginal.substring(i,i+1));
            for(int j=0;j<listOfButtons.size();j++){
                // Only an enabled tile is taken, so a letter that repeats in the word disables a
                // second tile with the same label.
                if(listOfButtons.get(j).getText().equals(letter) && listOfButtons.get(j).isEnabled()){
                    listOfButtons.get(j).setEnabled(false);
                    listOfButtons.get(j).setBackgroundResource(R.drawable.round_button_pushed);
                    break;
                }
            }
        }
    }
    /**
     * This returns the characters of shuffledWord in random order. The count is unchanged, so one
     * tile is made per character.
     */
    private char[] shuffleLetters(){
        List<Character> shufflingLetters=new ArrayList<>();
        for(int i=0;i<shuffledWord.length();i++){
            shufflingLetters.add(shuffledWord.charAt(i));
        }
        // Shuffles a boxed copy of the characters, because Collections.shuffle works on lists and
        // not on char arrays.
        Collections.shuffle(shufflingLetters);
        char[] chars = new char[shuffledWord.length()];
        for (int i=0;i<shuffledWord.length();i++){
            chars[i] = shufflingLetters.get(i);
        }
        return chars;

    }
    /**
     * Reads the category file from app-private storage and fills the maps according to wordType.
     * Each line holds semicolon-separated fields in this order: id, category id, English text,
     * word, image and sound addresses, four mistake counts, four re-use flags, four correct flags,
     * time and creation time.
     */
    private void loadCorrectWords(){
        TreeMap<Long,Word> mapTime=new TreeMap<>();


        //READ FROM FILE
        FileInputStream in = null;
        // A line with fewer than 20 fields, or with a number field that is not a number, throws an
        // unchecked exception that the catch blocks below do not handle.
        try {
            in = this.openFileInput(categoryName+"WordsDatabase.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line="";
            while((line=reader.readLine())!=null){
                String[] wordInfo=line.split(";");
                Word word=new Word();
                word.id=Integer.valueOf(wordInfo[0]);
                word.categoryId=Integer.valueOf(wordInfo[1]);
                word.english=wordInfo[2];
                word.hidatsa=wordInfo[3];
                word.imageAddress=wordInfo[4];
                word.soundAddress=wordInfo[5];
                word.learningMistakes=Integer.valueOf(wordInfo[6]);
                word.practisingMistakes=Integer.valueOf(wordInfo[7]);
                word.listeningMistakes=Integer.valueOf(wordInfo[8]);
                word.spellingMistakes=Integer.valueOf(wordInfo[9]);
                word.learningReUse=Boolean.valueOf(wordInfo[10]);
                word.practisingReUse=Boolean.valueOf(wordInfo[11]);
                word.listeningReUse=Boolean.valueOf(wordInfo[12]);
                word.spellingReUse=Boolean.valueOf(wordInfo[13]);
                word.learningCorrect=Boolean.valueOf(wordInfo[14]);
                word.practisingCorrect=Boolean.valueOf(wordInfo[15]);
                word.listeningCorrect=Boolean.valueOf(wordInfo[16]);
                word.spellingCorrect=Boolean.valueOf(wordInfo[17]);
                word.time=Long.valueOf(wordInfo[18]);
                word.created=Long.valueOf(wordInfo[19]);

                // wordType 0 asks every word, 1 asks only words with more than two spelling
                // mistakes, and 2 and 3 ask only words with a nonzero time, which are ordered
                // after the loop. In all four cases each word goes into mapWithAllWords, and any
                // other wordType leaves both maps empty.
                switch (wordType){
                    case 0:
                        map.put(word.id,word);
                        mapWithAllWords.put(word.id,word);
                        break;
                    case 1:
                        if(word.spellingMistakes>2){
                            map.put(word.id,word);
                        }
                        mapWithAllWords.put(word.id,word);
                        break;
                    case 2:
                        // mapTime is keyed by time, so a word whose time equals that of an earlier
                        // word replaces it there and is asked in its place.
                        if(word.time!=0)
                            mapTime.put(word.time,word);
                        mapWithAllWords.put(word.id,word);
                        break;
                    case 3:
                        if(word.time!=0)
                            mapTime.put(word.time,word);
                        mapWithAllWords.put(word.id,word);
                        break;



                    default:
                        break;
                }

            }
            in.close();
            reader.close();
        } catch (FileNotFoundException e) {
            // A missing file is only logged; map stays empty, and onCreate then returns to the
            // categories screen.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        // An empty mapTime means wordType was 0 or 1 and map is already filled, or no word has a
        // time.
        if(mapTime.size()>0){

            // The TreeMap gives its keys in ascending time. Case 2 inserts the smallest time
            // first, and case 3 reverses the list to insert the largest first; for example, times
            // 30, 10 and 20 give the order 10, 20, 30 or 30, 20, 10.
            switch (wordType){
                case 2:
                    //oldest first
                    List<Long> oldest = new ArrayList<>(mapTime.keySet());
                    for(int i=0;i<mapTime.size();i++){
                        map.put(mapTime.get(oldest.get(i)).id,mapTime.get(oldest.get(i)));
                    }
                    break;
                case 3:
                    List<Long> newest = new ArrayList<>(mapTime.keySet());
                    Collections.reverse(newest);
                    for(int i=0;i<mapTime.size();i++){
                        map.put(mapTime.get(newest.get(i)).id,mapTime.get(newest.get(i)));
                    }
                    break;

                default:
                    break;
            }

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home arrow opens the categories screen, and finish() closes this one so that
                // going back does not return to it.
                startActivity(new Intent(WritingWordTypesActivity.this,CategoriesActivity.class));
                finish();

                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mSoundPool is still null when onCreate returned early for an empty word list, because
        // the pool is created after that check.
        if (mSoundPool != null) mSoundPool.release();
    }
}
