/*
 * Shows the categories read from a private text file, a help panel the user can close, and a
 * points summary, and lets the action-bar spinner switch to the reviewing screen. onCreate loads
 * categories with loadDatabase. If any were found, it runs checkPaidVersion, which may rewrite
 * that file, and then loadInfoForPanel, which reads each category's word file so points can be
 * counted. With no categories it opens the about screen for a result, and onActivityResult closes
 * this screen if that result comes back canceled. onRestart replaces the activity, so everything
 * is reloaded.
 */
package com.galdaza.keres;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CategoriesActivity extends AppCompatActivity {
    private RelativeLayout layout;
    /**
     * Filled by loadDatabase in file order. checkPaidVersion writes this same list back to the
     * file.
     */
    private ArrayList<Category> listOfCategories;
    /**
     * Holds the words from every category's file, appended by loadInfoForPanel and used only for
     * the points count.
     */
    private List<Word> listOfWords;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#18a79d")));
        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View customNavigationView = inflator.inflate(R.layout.view_switcher, null);
        actionBar.setCustomView(customNavigationView);
        Spinner spinner = (Spinner) customNavigationView.findViewById(R.id.viewSpinner);
        // Position 1 is the reviewing entry that the listener below acts on.
        String[] items = new String[] { "Learning", "Reviewing" };

        // Create an ArrayAdapter using the string array and a custom spinner layout
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(CategoriesActivity.this, R.layout.my_spinner_layout_view, items);

        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Apply the adapter to the spinner
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Only position 1 does anything: it swaps to the reviewing screen and finishes
                // this one, so the initial selection of position 0 leaves the screen in place.
                switch (pos) {
                    case 1:
                        Intent reviewingIntent = new Intent(CategoriesActivity.this, ReviewingActivity.class);
                        startActivity(reviewingIntent);
                        finish();
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        layout = (RelativeLayout) findViewById(R.id.linearLayout4);
        listView = (ListView) findViewById(R.id.listView);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        TextView points = (TextView) findViewById(R.id.textView20);
        @SuppressLint("CommitPrefEdits") SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The help panel stays visible until its close button stores false under this key.
        boolean showHelp = prefs.getBoolean("showHelpCategories", true);
        if (!showHelp) {
            layout.setVisibility(View.GONE);
        }

        listOfCategories = new ArrayList<Category>();
        listOfWords = new ArrayList<Word>();

        final TextView helpTextView = (TextView) findViewById(R.id.textView4);
        final Typeface typeface = Typeface.createFromAsset(getAssets(), "arial.ttf");
        ImageButton closeHelpButton = (ImageButton) findViewById(R.id.imageButton);
        helpTextView.setTypeface(typeface);
        closeHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout.setVisibility(View.GONE);
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(CategoriesActivity.this);
                SharedPreferences.Editor editor = sharedPref.edit();
                // Persisting false makes onCreate hide the panel on later launches.
                editor.putBoolean("showHelpCategories", false).commit();
                editor.apply();
            }
        });

        // Categories must be loaded before the adapter is built and before the emptiness check
        // below.
        this.loadDatabase();
        CategoryArrayAdapter categoryAdapter = new CategoryArrayAdapter(this, listOfCategories);
        listView.setAdapter(categoryAdapter);
        // If no category lines were read, for example because the file is missing, the user goes
        // to the about screen with request code 0, and onActivityResult decides whether to close
        // this screen.
        if (listView.getCount() == 0) {
            startActivityForResult(new Intent(this, AboutActivity.class), 0);
        } else {
            this.checkPaidVersion();

            this.loadInfoForPanel();


            // Each word adds one point per correct flag, up to four, so the maximum is four times
            // the word count.
            int earnedPoints = 0;
            for (int i = 0; i < listOfWords.size(); i++) {
                if (listOfWords.get(i).learningCorrect) {
                    earnedPoints++;
                }

                if (listOfWords.get(i).practisingCorrect) {
                    earnedPoints++;
                }

                if (listOfWords.get(i).spellingCorrect) {
                    earnedPoints++;
                }

                if (listOfWords.get(i).listeningCorrect) {
                    earnedPoints++;
                }

            }

            // Example: 10 words with 25 flags set shows 25/40, and 0.625 times 100 rounds to 63 %.
            // With no words the float division gives NaN, which Math.round turns into 0.
            points.setText(this.getString(R.string.points) + " - " + earnedPoints + "/" + listOfWords.size() * 4 + " (" + Math.round((earnedPoints / (float) (listOfWords.size() * 4)) * 100) + " %)");
        }
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from About with still no categories closes this screen too.
        if (listView.getCount() == 0 && resultCode == RESULT_CANCELED) {
            finish();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Starting a fresh instance reruns onCreate, so the list, help panel and points reflect
        // changes made on other screens.
        Intent intent = new Intent(this, CategoriesActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Main menu xml
        getMenuInflater().inflate(R.menu.menu_categories, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_about) {
            // About activity
            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadDatabase() {
        FileInputStream fin;
        BufferedReader bufferedReader;
        String line;

        try {
            // Each line holds eight semicolon-separated fields in the order Category.toString
            // writes them: id, name, four percentages, unlocked, paidVersion. The numeric fields
            // must parse, or Integer.valueOf throws NumberFormatException, which is not caught
            // here.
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

    private void checkPaidVersion() {
        PackageManager pkgMgr = getApplicationContext().getPackageManager();
        String installerPackageName = null;
        try {
            // Throws IllegalArgumentException when that package is not installed, and the result
            // then stays null.
            installerPackageName = pkgMgr.getInstallerPackageName("com.galdaza.hidatsapro");
        }
        catch (IllegalArgumentException e) {
            // Package doesn't exist
        }

        // Mapping null to the string "null" lets the equals checks below run without a separate
        // null test.
        if (installerPackageName == null) {
            installerPackageName = "null";
        }
        // When the installer matches, each category's paidVersion is set to 0 and the list is
        // saved.
        if (installerPackageName.equals("com.android.vending")) {
            Log.e("TAG", "bought version");
            for (int i = 0; i < listOfCategories.size(); i++) {
                listOfCategories.get(i).paidVersion = 0;
                FileOutputStream fos;

                try {
                    // MODE_PRIVATE replaces the file's contents. The inner loop writes the full
                    // list on each pass, one toString line per category, so the file ends up
                    // matching the in-memory list.
                    fos = openFileOutput("categoryDatabase.txt", Context.MODE_PRIVATE);
                    for (int i2 = 0; i2 < listOfCategories.size(); i2++) {
                        fos.write(listOfCategories.get(i2).toString().getBytes());
                        fos.write("\n".getBytes());
                    }
                    fos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (installerPackageName.equals("null")) {
            Log.e("TAG", "developer version");
        }
    }

    private void loadInfoForPanel() {
        FileInputStream fin;
        BufferedReader bufferedReader;
        String item;

        try {
            for (int j = 0; j < listOfCategories.size(); j++) {
                // Word files are named by the category name plus a fixed suffix. Each line has
                // twenty semicolon-separated fields, and the last two are parsed as long values.
                fin = openFileInput(listOfCategories.get(j).name + "WordsDatabase.txt");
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
