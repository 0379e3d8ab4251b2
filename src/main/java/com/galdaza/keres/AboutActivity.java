/*
 * Runs an about and settings screen for a vocabulary app that stores categories and words as
 * semicolon-separated text files in the app's private storage. onCreate loads categoryDatabase.txt
 * into listOfCategories and then each category's word file into listOfWords, while recording the
 * ids it already holds and the newest created timestamp. The reset button clears the learning
 * statistics of all loaded words and categories and rewrites every file. The download button
 * starts HidatsaAsync, which sends that timestamp to the server, merges categories and words with
 * unseen ids into the same lists, and rewrites the word files. It then downloads each new word's
 * image and sound and, when new words arrived, reorders the categories and finishes with result
 * code 4. Leaving through the home button also reorders and saves the categories before finishing.
 */
package com.galdaza.keres;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AboutActivity extends AppCompatActivity {

    private Button openInternet;
    /**
     * listOfCategories holds everything loaded from disk plus whatever the latest download merged
     * in, in the order updateDatabase writes it back; listOfNewCategories holds only the
     * categories added by the latest download and supplies the count shown in the result toast.
     */
    private List<Category> listOfCategories, listOfNewCategories;
    /**
     * These id lists are kept in step with listOfCategories and listOfWords; doInBackground checks
     * them so that a category or word the server sends again is skipped instead of being
     * duplicated.
     */
    private List<Integer> existingCategoryIndexes, existingWordsIndexes;
    private List<Word> listOfWords, listOfNewWords;
    /**
     * Largest created value among the loaded words, or 0 when no word is loaded; it is sent as the
     * created query parameter of the download request.
     */
    private long created=0;
    /**
     * Shared between HidatsaAsync's constructor, its background work and the polling thread; each
     * download click replaces it with a new dialog.
     */
    private ProgressDialog progressDialog;
    /**
     * Created on the main thread in onCreate, so runnables posted to it from the polling thread
     * update the dialog on the UI thread.
     */
    private Handler updateHandler;
    /**
     * Counts the media files the download has attempted, successes and failures alike; the polling
     * thread copies it into the dialog about every two seconds.
     */
    private int progress = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_about);

        ActionBar ab = getSupportActionBar();
        ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#18a79d")));
        ab.setDisplayHomeAsUpEnabled(true);

        updateHandler = new Handler();

        Button resetStatistic = this.findViewById(R.id.buttonResetStatistics);
        resetStatistic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation first; the dialog cannot be cancelled by tapping outside
                // it, and the No button just closes it.
                AlertDialog.Builder alert = new AlertDialog.Builder(AboutActivity.this);
                alert.setMessage(R.string.resetStatistics)
                        .setCancelable(false)
                        .setNegativeButton(R.string.no, null)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Only words already loaded into listOfWords are reset. The word
                                // files are rewritten right after this loop, so the cleared
                                // counters reach disk before the category pass runs.
                                for(int i=0; i<listOfWords.size(); i++){
                                    listOfWords.get(i).learningMistakes=0;
                                    listOfWords.get(i).practisingMistakes=0;
                                    listOfWords.get(i).listeningMistakes=0;
                                    listOfWords.get(i).spellingMistakes=0;
                                    listOfWords.get(i).learningReUse =false;
                                    listOfWords.get(i).practisingReUse =false;
                                    listOfWords.get(i).listeningReUse =false;
                                    listOfWords.get(i).spellingReUse =false;
                                    listOfWords.get(i).learningCorrect=false;
                                    listOfWords.get(i).practisingCorrect=false;
                                    listOfWords.get(i).listeningCorrect=false;
                                    listOfWords.get(i).spellingCorrect=false;
                                    listOfWords.get(i).time = 0;
                                }
                                fillWordsToCategoryFiles();
                                // This loop leaves every category locked; fixCategoryOrder, which
                                // runs when the user leaves through the home button, unlocks the
                                // first category again.
                                for(int i=0; i<listOfCategories.size(); i++){
                                    listOfCategories.get(i).percentageOne=0;
                                    listOfCategories.get(i).percentageTwo=0;
                                    listOfCategories.get(i).percentageThree=0;
                                    listOfCategories.get(i).percentageFour=0;
                                    listOfCategories.get(i).unlocked =false;
                                }
                                updateDatabase();
                                Toast.makeText(AboutActivity.this, getString(R.string.succesfullyReset),Toast.LENGTH_LONG).show();

                            }
                        });
                AlertDialog dialog = alert.create();
                dialog.show();
            }
        });

        // The reset listener above reads these lists only when it is clicked, so creating them
        // here, before the loaders fill them, is enough.
        listOfWords = new ArrayList<>();
        listOfCategories = new ArrayList<>();
        existingCategoryIndexes = new ArrayList<>();
        existingWordsIndexes = new ArrayList<>();
        listOfNewWords = new ArrayList<>();
        listOfNewCategories = new ArrayList<>();

        openInternet = this.findViewById(R.id.buttonexternalPage);
        openInternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri adress = Uri.parse("https://vocab-builder.example/");
                Intent openInternetIntent = new Intent(Intent.ACTION_VIEW, adress);
                startActivity(openInternetIntent);
            }
        });

        // The order matters: loadCorrectWords opens one file per loaded category name, so
        // categories must be loaded first. It also sets created, which the download request uses.
        loadCategories();
        loadCorrectWords();

        // When no categories are loaded, the up button is hidden and the long info text is shown
        // instead of the short one.
        if(listOfCategories.size()==0){
            ab.setDisplayHomeAsUpEnabled(false);
        }

        Typeface type = Typeface.createFromAsset(getAssets(), "arial.ttf");
        Button refresh = this.findViewById(R.id.buttonDownloadNewWords);
        TextView text = this.findViewById(R.id.textViewInfo);

        if (listOfCategories.size()!=0) {
            text.setText(R.string.learn_hidatsa_short);
        } else {
            text.setText(R.string.learn_hidatsa_long);
        }

        refresh.setTypeface(type);
        text.setTypeface(type);
        resetStatistic.setTypeface(type);

        refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The request passes created, which is 0 when no word is loaded. A new task is
                // built on every click because an AsyncTask can execute only once, and its
                // constructor shows the progress dialog at once.
                new HidatsaAsync(AboutActivity.this).execute("http://vocab-builder.example/VocabBuilder/api.php?created="+created);
            }
        });

    }

    /**
     * Each line holds
     * id;name;percentageOne;percentageTwo;percentageThree;percentageFour;unlocked;paidVersion.
     * Results are appended without clearing, so a caller that reloads, like fixCategoryOrder, must
     * clear both lists first. A missing file leaves the lists unchanged. A line with fewer than
     * eight fields, or with a non-numeric number, throws an unchecked exception that is not caught
     * here.
     */
    private void loadCategories(){
        try {
            FileInputStream fis = openFileInput("categoryDatabase.txt");
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            String line;

            while ((line = br.readLine()) != null) {
                String[] split = line.split(";");
                Category category = new Category();

                category.id = Integer.valueOf(split[0]);
                category.name = split[1];
                category.percentageOne = Integer.valueOf(split[2]);
                category.percentageTwo = Integer.valueOf(split[3]);
                category.percentageThree = Integer.valueOf(split[4]);
                category.percentageFour = Integer.valueOf(split[5]);
                // Boolean.valueOf yields true only for the text true (in any letter case); any
                // other value reads as false.
                category.unlocked = Boolean.valueOf(split[6]);
                category.paidVersion = Integer.valueOf(split[7]);
                listOfCategories.add(category);
                existingCategoryIndexes.add(category.id);
            }

            fis.close();
            br.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads each loaded category's file, named after the category plus WordsDatabase.txt, with
     * twenty fields per line in the order assigned below. It also raises created to the newest
     * word timestamp; for example, words created at 100 and 250 leave created at 250.
     */
    private void loadCorrectWords(){

        try {
            for(int i=0; i<listOfCategories.size(); i++){

                FileInputStream fis;
                try {
                    fis = openFileInput(listOfCategories.get(i).name + "WordsDatabase.txt");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    continue;
                }
                BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                String line;

                while ((line = br.readLine()) != null) {
                    String[] split = line.split(";");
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
                    word.learningReUse = Boolean.valueOf(split[10]);
                    word.practisingReUse = Boolean.valueOf(split[11]);
                    word.listeningReUse = Boolean.valueOf(split[12]);
                    word.spellingReUse = Boolean.valueOf(split[13]);
                    word.learningCorrect = Boolean.valueOf(split[14]);
                    word.practisingCorrect = Boolean.valueOf(split[15]);
                    word.listeningCorrect = Boolean.valueOf(split[16]);
                    word.spellingCorrect = Boolean.valueOf(split[17]);
                    word.time = Long.valueOf(split[18]);
                    word.created = Long.valueOf(split[19]);
                    listOfWords.add(word);
                    existingWordsIndexes.add(word.id);

                    if(word.created > created){
                        created=word.created;
                    }
                }

                br.close();
                fis.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Free categories first, then paid ones; the first category is always unlocked
    private void fixCategoryOrder(){
        // Reloading from disk discards any in-memory category changes that updateDatabase has not
        // yet written.
        listOfCategories.clear();
        existingCategoryIndexes.clear();
        loadCategories();
        List<Category> orderedCategories = new ArrayList<>();

        // Example: categories A, B, C and D with paidVersion 1, 0, 1 and 0 are reordered to B, D,
        // A, C. A category whose paidVersion is neither 0 nor 1 is left out of orderedCategories
        // and so is not written back.
        for(int i=0; i<listOfCategories.size(); i++){
            if(listOfCategories.get(i).paidVersion==0){
                orderedCategories.add(listOfCategories.get(i));
            }
        }
        for(int i=0; i<listOfCategories.size(); i++){
            if(listOfCategories.get(i).paidVersion==1){
                orderedCategories.add(listOfCategories.get(i));
            }
        }

        // This needs at least one category; the first one in the new order is unlocked, and the
        // whole reordered list is saved by updateDatabase.
        orderedCategories.get(0).unlocked = true;
        listOfCategories.clear();
        listOfCategories.addAll(orderedCategories);
        updateDatabase();
    }

    /**
     * Groups listOfWords by categoryId and rewrites each loaded category's word file with one
     * Word.toString line per word; the work grows with categories times words. A word whose
     * categoryId matches no loaded category lands in no file, and a category with no words gets an
     * empty file.
     */
    private void fillWordsToCategoryFiles(){

        for(int i=0; i<listOfCategories.size(); i++){

            List<Word> categoryWords = new ArrayList<>();
            for(int j=0; j<listOfWords.size(); j++){
                if(listOfWords.get(j).categoryId == listOfCategories.get(i).id){
                    categoryWords.add(listOfWords.get(j));
                }
            }

            try {
                // MODE_PRIVATE replaces any existing content instead of appending to it.
                FileOutputStream fos = openFileOutput(listOfCategories.get(i).name +
                        "WordsDatabase.txt", Context.MODE_PRIVATE);
                for(int k=0; k<categoryWords.size(); k++){
                    String line = categoryWords.get(k).toString();
                    fos.write(line.getBytes());
                    fos.write("\n".getBytes());
                }
                fos.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Overwrites categoryDatabase.txt with one Category.toString line per category, in list order;
     * loadCategories reads that order back on the next start.
     */
    private void updateDatabase(){
        try {
            FileOutputStream fos = openFileOutput("categoryDatabase.txt",
                    Context.MODE_PRIVATE);

            for(int i=0; i<listOfCategories.size(); i++){
                String line = listOfCategories.get(i).toString();
                fos.write(line.getBytes());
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
                // Categories are reordered and saved before leaving. The caller receives
                // RESULT_CANCELED here, unlike the result code 4 sent after a download that
                // brought new words.
                fixCategoryOrder();
                this.setResult(RESULT_CANCELED);
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A raw AsyncTask. Its constructor runs on the thread that creates it (the UI thread, from the
     * click), doInBackground runs on a worker thread, and onPostExecute runs back on the UI thread
     * with the string that doInBackground returned.
     */
    public class HidatsaAsync extends AsyncTask{

        public String response = "";

        public HidatsaAsync(Context mContext) {

            progressDialog = new ProgressDialog(AboutActivity.this);
            progressDialog.setTitle(getString(R.string.wait));
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.downloadingDatabase));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            progressDialog.show();

            // Polls the download progress every two seconds and closes the dialog when done
            Thread updateThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The loop ends once the dialog is no longer showing, whether it was
                        // dismissed here or in onPostExecute. Any exception, including an
                        // interruption during sleep, ends the thread silently.
                        while (progressDialog.isShowing()) {
                            Thread.sleep(2000);
                            updateHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.setProgress(progress);
                                }
                            });
                            // The dialog closes itself once the posted progress reaches the
                            // maximum that doInBackground sets from the file count.
                            if (progressDialog.getProgress()==progressDialog.getMax()) {
                                progressDialog.dismiss();
                            }
                        }
                    } catch (Exception e) {}
                }
            });

            updateThread.start();
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Object doInBackground(Object[] params) {

            // The new-item lists are cleared so that the result toast and the media downloads
            // cover only this run.
            listOfNewCategories.clear();
            listOfNewWords.clear();

            String link = String.valueOf(params[0]);
            String serverResponse;
            String result;
            HttpClient client = new DefaultHttpClient();
            // The connection timeout is 10 seconds. Any failure from this request through the JSON
            // parsing, including a missing key, sets result to error. The media loops below still
            // run over whatever was added to listOfNewWords before the failure.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
            HttpGet get = new HttpGet(link);
            try {
                serverResponse = EntityUtils.toString(client.execute(get).getEntity());
                Log.e("TAG", serverResponse);

                // The response must be a JSON object containing a words array and a categories
                // array.
                JSONObject json = new JSONObject(serverResponse);
                JSONArray jsonArrayWords = json.getJSONArray("words");
                JSONArray jsonArrayCategories = json.getJSONArray("categories");

                for(int i=0; i<jsonArrayCategories.length(); i++){
                    JSONObject object = jsonArrayCategories.getJSONObject(i);
                    // Server categories carry only an id, a name and a paid flag; the percentages
                    // and the unlocked flag keep the defaults of a new Category.
                    Category category = new Category();
                    category.id = object.getInt("id");
                    category.name = object.getString("name");
                    category.paidVersion = object.getInt("paid");

                    // Only the first category arriving into an empty list takes this branch.
                    // Either way, the category is appended to all three lists, so an id already
                    // held, whether from disk or from earlier in this response, is skipped.
                    if(listOfCategories.size()==0){
                        listOfCategories.add(category);
                        existingCategoryIndexes.add(category.id);
                        listOfNewCategories.add(category);
                    }
                    else if(!existingCategoryIndexes.contains(category.id)){
                        listOfCategories.add(category);
                        existingCategoryIndexes.add(category.id);
                        listOfNewCategories.add(category);
                    }
                }

                for(int i=0; i<jsonArrayWords.length(); i++){

                    JSONObject object = jsonArrayWords.getJSONObject(i);
                    Word word = new Word();
                    word.id = object.getInt("id");
                    word.english = object.getString("en");
                    // The JSON keys en, la, img, sound, category and created fill the matching
                    // fields; the mistake counters and flags keep the defaults of a new Word.
                    word.hidatsa = object.getString("la");
                    word.imageAddress = object.getString("img");
                    word.soundAddress = object.getString("sound");
                    word.categoryId = object.getInt("category");
                    word.created = object.getLong("created");

                    // Deduplication is by id only, so a word the server changed but that keeps a
                    // known id is ignored.
                    if(!existingWordsIndexes.contains(word.id)){
                        listOfWords.add(word);
                        existingWordsIndexes.add(word.id);
                        listOfNewWords.add(word);
                    }
                }

                // Word files are rewritten for every category in listOfCategories, which now
                // includes any newly merged categories.
                fillWordsToCategoryFiles();
                result = "ok";
            }
            catch(Exception e){
                e.printStackTrace();
                result = "error";
            }

            // The literal text null marks a missing file. Example: three new words, one with both
            // an image and a sound, one with only an image and one with neither, give
            // filesToDownload = 3.
            int filesToDownload = 0;
            for(int i=0; i<listOfNewWords.size(); i++){
                if (!listOfNewWords.get(i).imageAddress.equals("null")) {
                    filesToDownload++;
                }
                if(!listOfNewWords.get(i).soundAddress.equals("null")){
                    filesToDownload++;
                }
            }

            progressDialog.setMax(filesToDownload);

            // Images are saved in the app's files directory as the word id plus .jpg, so other
            // code can find them by id alone.
            for(int i=0; i<listOfNewWords.size(); i++){

                if (!listOfNewWords.get(i).imageAddress.equals("null")) {
                    int status = 0;
                    try {
                        String imageUrl = listOfNewWords.get(i).imageAddress;

                        URL url = new URL(imageUrl);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setConnectTimeout(10000);
                        connection.setReadTimeout(10000);
                        connection.connect();
                        status = connection.getResponseCode();

                        InputStream input = connection.getInputStream();
                        OutputStream output = new FileOutputStream(getFilesDir().getPath() + "/" + listOfNewWords.get(i).id +".jpg");

                        byte[] data = new byte[1024];
                        int count;
                        while ((count = input.read(data)) != -1) {
                            output.write(data, 0, count);
                        }

                        connection.disconnect();
                        // The counter advances on success and in the catch block alike, so
                        // progress can reach the dialog's maximum even when some files fail.
                        progress++;
                        output.flush();
                        output.close();
                        input.close();
                        Log.d("TAGE", listOfNewWords.get(i).imageAddress + ",..., " + String.valueOf(status) + ", gets ID: " + listOfNewWords.get(i).id);
                    } catch (Exception e) {
                        Log.e("TAGE", listOfNewWords.get(i).imageAddress + ",..., " + String.valueOf(status) + ", gets ID: " + listOfNewWords.get(i).id);
                        progress++;
                        e.printStackTrace();
                    }
                }
            }

            for (int i = 0; i < listOfNewWords.size(); i++) {
                if(!listOfNewWords.get(i).soundAddress.equals("null")){
                    int status = 0;
                    try {
                        URL url = new URL(listOfNewWords.get(i).soundAddress);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setConnectTimeout(10000); //set timeout to 10 seconds
                        connection.setReadTimeout(10000);
                        connection.connect();
                        status = connection.getResponseCode();

                        // The body is read through url.openStream(), a second request separate
                        // from the connection that only supplied the status code.
                        InputStream input = new BufferedInputStream(url.openStream());
                        // The sound file name is the word id followed by the mp3 string resource.
                        OutputStream output = new FileOutputStream(getFilesDir().getPath() + "/" + listOfNewWords.get(i).id + getString(R.string.mp3));

                        byte[] data = new byte[1024];
                        int count;
                        while ((count = input.read(data)) != -1) {
                            output.write(data, 0, count);
                        }
                        progress++;

                        connection.disconnect();
                        output.flush();
                        output.close();
                        input.close();
                        Log.d("TAGE", listOfNewWords.get(i).soundAddress + ",..., " + String.valueOf(status) + ", gets ID: " + listOfNewWords.get(i).id);
                    } catch (Exception e) {
                        progress++;
                        Log.e("TAGE", listOfNewWords.get(i).soundAddress + ",..., " + String.valueOf(status) + ", gets ID: " + listOfNewWords.get(i).id);
                        e.printStackTrace();
                    }
                }
            }

            // The result reflects only the metadata stage; failed media downloads do not change it
            // from ok.
            return result;
        }

        @Override
        protected void onPostExecute(Object aResult) {

            // On error, only a toast is shown. Categories and words merged before the failure stay
            // in memory, and any categories already added are saved only by a later call to
            // updateDatabase or fixCategoryOrder.
            if(aResult.equals("error")){
                Toast.makeText(getApplicationContext(), getString(R.string.chechConnection), Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
            else {

                // categoryDatabase.txt is rewritten only when new categories arrived. If
                // categories arrived but no words did, they are saved here, yet the screen stays
                // open and shows the nothing-to-download message.
                if(!listOfNewCategories.isEmpty()){
                    updateDatabase();
                }

                progressDialog.dismiss();
                if(listOfNewWords.size()==0){
                    Toast.makeText(getApplicationContext(), getString(R.string.nothingToDownload), Toast.LENGTH_LONG).show();
                }
                else{
                    // Example: two new categories and fifteen new words produce the success text
                    // followed by (2, the newCategories text, 15 and the newWords text).
                    Toast.makeText(getApplicationContext(), getString(R.string.succesfullyDonwloaded)+"("
                            + listOfNewCategories.size()  + " " + getString(R.string.newCategories) + ", "
                            + listOfNewWords.size() + " " + getString(R.string.newWords) +")", Toast.LENGTH_LONG).show();
                    fixCategoryOrder();
                    // Result code 4 lets the caller tell a download with new words apart from the
                    // RESULT_CANCELED sent by the home button.
                    setResult(4);
                    finish();
                }
            }
        }
    }
}
