package com.galdaza.keres;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick the scope, exercise, kind of words and number of questions of a review, and
 * starts the matching review screen with its String extras.
 */
public class ReviewingActivity extends AppCompatActivity {
    private ArrayList<Category> listOfCategories;
    private List<Category> freeCategories;
    private List<Word> listOfWords;
    private Spinner scopeSpinner, exerciseSpinner, wordsSpinner, numberSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reviewing);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#18a79d")));
        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View customNavigationView = inflator.inflate(R.layout.view_switcher, null);
        actionBar.setCustomView(customNavigationView);
        Spinner spinner = (Spinner) customNavigationView.findViewById(R.id.viewSpinner);
        String[] items = new String[] { "Learning", "Reviewing" };

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ReviewingActivity.this, R.layout.my_spinner_layout_view, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Position 1 ("Reviewing") is this screen; it is selected before the listener is set, so
        // the first selection reported does nothing and only position 0 acts.
        spinner.setSelection(1);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                switch (pos) {
                    case 0:
                        Intent intent = new Intent(ReviewingActivity.this, CategoriesActivity.class);
                        startActivity(intent);
                        // The two modes replace each other rather than stacking on the back stack.
                        finish();
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        listOfCategories = new ArrayList<Category>();
        freeCategories = new ArrayList<Category>();
        listOfWords = new ArrayList<Word>();
        this.loadDatabase();

        // Position 0 is every category; position i above 0 is freeCategories.get(i - 1).
        List<String> scopes = new ArrayList<String>();
        scopes.add(getString(R.string.allCategories));
        for (int i = 0; i < listOfCategories.size(); i++) {
            if (listOfCategories.get(i).paidVersion == 0) {
                freeCategories.add(listOfCategories.get(i));
                scopes.add(listOfCategories.get(i).name);
            }
        }

        scopeSpinner = (Spinner) findViewById(R.id.spinnerScope);
        ArrayAdapter<String> scopeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, scopes);
        scopeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        scopeSpinner.setAdapter(scopeAdapter);

        exerciseSpinner = (Spinner) findViewById(R.id.spinnerExercise);
        exerciseSpinner.setAdapter(arrayAdapter(R.array.reviewExercises));
        wordsSpinner = (Spinner) findViewById(R.id.spinnerWords);
        wordsSpinner.setAdapter(arrayAdapter(R.array.reviewWordTypes));
        numberSpinner = (Spinner) findViewById(R.id.spinnerNumber);
        numberSpinner.setAdapter(arrayAdapter(R.array.reviewNumbers));

        Button startButton = (Button) findViewById(R.id.buttonStart);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startReview();
            }
        });
    }

    private ArrayAdapter<CharSequence> arrayAdapter(int array) {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * Counts the words the chosen screen would ask and starts it only when it has enough: the
     * review screens throw with no question, with "number" above their questions, or with fewer
     * than four words to fill the four answer buttons.
     */
    private void startReview() {
        int scope = scopeSpinner.getSelectedItemPosition();
        // Exercise 0 Hidatsa to English, 1 English to Hidatsa, 2 listening, 3 spelling.
        int exercise = exerciseSpinner.getSelectedItemPosition();
        // wordType 0 all, 1 difficult, 2 oldest, 3 newest, in the order of R.array.reviewWordTypes.
        int wordType = wordsSpinner.getSelectedItemPosition();
        int number = Integer.valueOf(numberSpinner.getSelectedItem().toString());

        // The screens of all categories read only the unlocked free categories, so those are the
        // scope of position 0.
        List<Category> scopeCategories = new ArrayList<Category>();
        if (scope == 0) {
            for (int i = 0; i < listOfCategories.size(); i++) {
                if (listOfCategories.get(i).unlocked && listOfCategories.get(i).paidVersion == 0) {
                    scopeCategories.add(listOfCategories.get(i));
                }
            }
        } else {
            scopeCategories.add(freeCategories.get(scope - 1));
        }
        listOfWords.clear();
        this.loadWords(scopeCategories);

        // Learned words (time not 0); "difficult" keeps those with more than two mistakes in the
        // chosen exercise.
        int count = 0;
        for (int i = 0; i < listOfWords.size(); i++) {
            Word word = listOfWords.get(i);
            if (word.time == 0) {
                continue;
            }
            if (wordType == 1) {
                int mistakes;
                switch (exercise) {
                    case 0:
                        mistakes = word.learningMistakes;
                        break;
                    case 1:
                        mistakes = word.practisingMistakes;
                        break;
                    case 2:
                        mistakes = word.listeningMistakes;
                        break;
                    default:
                        mistakes = word.spellingMistakes;
                        break;
                }
                if (mistakes <= 2) {
                    continue;
                }
            }
            count++;
        }

        // Spelling has no answer buttons; the other three need four words for them.
        if (count == 0 || (exercise != 3 && listOfWords.size() < 4)) {
            Toast.makeText(this, getString(R.string.thisisempty), Toast.LENGTH_LONG).show();
            return;
        }

        Class<?> screen;
        if (scope == 0) {
            switch (exercise) {
                case 0:
                    screen = KeresToEnglishReviewing.class;
                    break;
                case 1:
                    screen = PracticingReviewingActivity.class;
                    break;
                case 2:
                    screen = ListeningReviewingActivity.class;
                    break;
                default:
                    screen = WritingReviewingActivity.class;
                    break;
            }
        } else {
            switch (exercise) {
                case 0:
                    screen = KeresToEnglishWordType.class;
                    break;
                case 1:
                    screen = PracticingWordTypesActivity.class;
                    break;
                case 2:
                    screen = ListeningWordTypeActivity.class;
                    break;
                default:
                    screen = WritingWordTypesActivity.class;
                    break;
            }
        }

        // The screens parse both numbers with Integer.valueOf, so they go as Strings.
        Intent intent = new Intent(this, screen);
        if (scope != 0) {
            intent.putExtra("index", scopeCategories.get(0).name);
        }
        intent.putExtra("wordType", String.valueOf(wordType));
        intent.putExtra("number", String.valueOf(Math.min(number, count)));
        startActivity(intent);
        // The review screens return to CategoriesActivity when they end.
        finish();
    }

    /**
     * Each line holds eight ';'-separated fields in the order written by Category.toString. A
     * missing file leaves the list empty.
     */
    private void loadDatabase() {
        FileInputStream fin;
        BufferedReader bufferedReader;
        String line;

        try {
            fin = openFileInput("categoryDatabase.txt");
            bufferedReader = new BufferedReader(new InputStreamReader(fin));

            while((line = bufferedReader.readLine()) != null) {
                String[] split = line.split(";");
                Category category = new Category();
                category.id = Integer.valueOf(split[0]);
                category.name = split[1];
                category.percentageOne =  Integer.valueOf(split[2]);
                category.percentageTwo =  Integer.valueOf(split[3]);
                category.percentageThree =  Integer.valueOf(split[4]);
                category.percentageFour =  Integer.valueOf(split[5]);
                category.unlocked =  Boolean.valueOf(split[6]);
                category.paidVersion =  Integer.valueOf(split[7]);
                listOfCategories.add(category);
            }

            bufferedReader.close();
            fin.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the word file of each given category, named after the category name plus
     * "WordsDatabase.txt", appending every word to listOfWords.
     */
    private void loadWords(List<Category> categories) {
        FileInputStream fin;
        BufferedReader bufferedReader;
        String item;

        try {
            for (int j = 0; j < categories.size(); j++) {
                fin = openFileInput(categories.get(j).name + "WordsDatabase.txt");
                bufferedReader = new BufferedReader(new InputStreamReader(fin));
                while((item = bufferedReader.readLine()) != null) {
                    String[] split = item.split(";");
                    Word word = new Word();
                    word.id = Integer.valueOf(split[0]);
                    word.categoryId = Integer.valueOf(split[1]);
                    word.english = split[2];
                    word.hidatsa = split[3];
                    word.imageAddress = split[4];
                    word.soundAddress = split[5];
                    word.learningMistakes = Integer.valueOf(split[6]);
                    word.practisingMistakes = Integer.valueOf(split[7]);
                    word.listeningMistakes = Integer.valueOf(split[8]);
                    word.spellingMistakes = Integer.valueOf(split[9]);
                    word.learningReUse =  Boolean.valueOf(split[10]);
                    word.practisingReUse =  Boolean.valueOf(split[11]);
                    word.listeningReUse =  Boolean.valueOf(split[12]);
                    word.spellingReUse =  Boolean.valueOf(split[13]);
                    word.learningCorrect =  Boolean.valueOf(split[14]);
                    word.practisingCorrect =  Boolean.valueOf(split[15]);
                    word.listeningCorrect =  Boolean.valueOf(split[16]);
                    word.spellingCorrect =  Boolean.valueOf(split[17]);
                    word.time =  Long.valueOf(split[18]);
                    word.created =  Long.valueOf(split[19]);
                    listOfWords.add(word);
                }

                bufferedReader.close();
                fin.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
