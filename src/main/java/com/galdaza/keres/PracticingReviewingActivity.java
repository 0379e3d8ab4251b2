/*
 * Runs a multiple-choice review that shows an English prompt with four Hidatsa options, one of
 * them correct. onCreate reads the session settings from the intent, loads the unlocked free
 * categories and their word files from app storage, builds the question order and shows the first
 * question. goToNextWord repeats the option setup for each later question. Each option click
 * compares its word id with the question's, adjusts practisingMistakes, rewrites the loaded
 * category files through updateDatabase and unlocks the next button. The state is shared through
 * wordIndex into mapIndexes and the two word maps, and a SoundPool plays the question word's
 * recording after a correct answer once its load has finished.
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

public class PracticingReviewingActivity extends AppCompatActivity {

	private Button optionButton1;
	private Button optionButton2;
	private Button optionButton3;
	private Button optionButton4;
	private Button nextButton;

	private TextView english;

	/**
	 * Categories kept by loadCategories, those that are unlocked and have paidVersion 0.
	 * loadCorrectWords and updateDatabase both loop over this list, so only these categories'
	 * files are read or rewritten.
	 */
	private List<Category> categories;

	/**
	 * Words that can be asked this session, keyed by word id. As a LinkedHashMap it keeps
	 * insertion order, which is the question order for types 2 and 3.
	 */
	private Map<Integer, Word> map;
	/**
	 * Every word read from the loaded files, asked or not. It supplies the distractors and is the
	 * set updateDatabase writes back, so a word left out of it would be dropped from its file on
	 * the next answer.
	 */
	private Map<Integer, Word> mapWithAllWords;

	/**
	 * Ids of map in the order they are asked; wordIndex is a position in this list.
	 */
	private List<Integer> mapIndexes;
	/**
	 * Option ids for the current question: three distractors at positions 0 to 2 and the correct
	 * id at position 3.
	 */
	private List<Integer> fourIndexesToShow;
	/**
	 * A shuffled permutation of 0 to 3; random.get(k) is the position in fourIndexesToShow that
	 * button k+1 shows.
	 */
	private List<Integer> random;

	/**
	 * Position in mapIndexes of the current question. Only goToNextWord advances it.
	 */
	private int wordIndex = 0;
	/**
	 * Set from the intent. 0 asks every word with a nonzero time, 1 only those with more than two
	 * practising mistakes, 2 goes in ascending time order and 3 in descending time order. Any
	 * other value fills only mapWithAllWords, so map stays empty and onCreate leaves at once.
	 */
	private int wordType = 0;
	/**
	 * Round limit from the intent. goToNextWord ends the session when numberRound equals it, so a
	 * value of 0 or below never matches and every question is asked.
	 */
	private int number = 0;
	/**
	 * Rounds completed, raised together with wordIndex.
	 */
	private int numberRound = 0;

	/**
	 * Maps a word id to the sound id returned by SoundPool.load, so play can find the sample for
	 * momentalN.
	 */
	private Map<Integer, Integer> soundPoolMap;

	private SoundPool mSoundPool;

	/**
	 * Set by the load listener and cleared by goToNextWord before each new load. The answer
	 * handlers play sound only while it is true.
	 */
	private boolean loaded = false;
	/**
	 * Word id recorded by the load listener when a load completes; play looks up its sound under
	 * this key.
	 */
	private int momentalN = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_practicing);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#18a79d")));
		actionBar.setDisplayHomeAsUpEnabled(true);

		categories = new ArrayList<>();

		optionButton1 = (Button) findViewById(R.id.button1);
		optionButton2 = (Button) findViewById(R.id.button2);
		optionButton3 = (Button) findViewById(R.id.button13);
		optionButton4 = (Button) findViewById(R.id.button14);
		nextButton = (Button) findViewById(R.id.button15);

		// Clearing the transformation method removes the default all-caps rendering, so the
		// Hidatsa text keeps its own letter case.
		optionButton1.setTransformationMethod(null);
		optionButton2.setTransformationMethod(null);
		optionButton3.setTransformationMethod(null);
		optionButton4.setTransformationMethod(null);

		optionButton1.setTextColor(Color.parseColor("#ffffff"));
		optionButton2.setTextColor(Color.parseColor("#ffffff"));
		optionButton3.setTextColor(Color.parseColor("#ffffff"));
		optionButton4.setTextColor(Color.parseColor("#ffffff"));

		// Hidden until an option is chosen, so the user has to answer before moving on.
		nextButton.setVisibility(View.INVISIBLE);

		Typeface typeface = Typeface.createFromAsset(this.getAssets(), "arial.ttf");
		optionButton1.setTypeface(typeface);
		optionButton2.setTypeface(typeface);
		optionButton3.setTypeface(typeface);
		optionButton4.setTypeface(typeface);

		english = (TextView) findViewById(R.id.textView11);
		TextView statistics = (TextView) findViewById(R.id.textView17);
		// The statistics view in this layout has no use on this screen, so it is hidden without
		// taking up space.
		statistics.setVisibility(View.GONE);

		// These must exist before loadCorrectWords fills them. map is a LinkedHashMap so that the
		// order it is filled in survives as the question order.
		mapWithAllWords = new ArrayMap<>();
		random = new ArrayList<>();
		map = new LinkedHashMap<>();
		fourIndexesToShow = new ArrayList<>();

		// Both extras must be present as decimal strings, because Integer.valueOf throws
		// NumberFormatException on null or non-numeric text.
		wordType = Integer.valueOf(getIntent().getStringExtra("wordType"));
		number = Integer.valueOf(getIntent().getStringExtra("number"));

		// loadCorrectWords opens one file per entry in categories, so loadCategories has to run
		// first.
		loadCategories();
		loadCorrectWords();

		// The question order is a random shuffle of every key in map, except for types 2 and 3,
		// which keep the time order of map. wordIndex walks through it one step per round.
		mapIndexes = new ArrayList<>(map.keySet());
		if (wordType < 2) {
			Collections.shuffle(mapIndexes);
		}

		// Nothing to ask, or too few words for the four answer buttons: back to the categories.
		if (mapIndexes.isEmpty() || mapWithAllWords.size() < 4) {
			Toast.makeText(this, getString(R.string.thisisempty), Toast.LENGTH_LONG).show();
			startActivity(new Intent(this, CategoriesActivity.class));
			finish();
			return;
		}

		// Candidate distractors come from every loaded word, including those with time 0 that are
		// never asked.
		fourIndexesToShow.addAll(mapWithAllWords.keySet());
		Collections.shuffle(fourIndexesToShow);

		// Because mapIndexes.get(wordIndex) returns an Integer, this calls List.remove(Object). It
		// removes the question word by value, not the element at position wordIndex, so the right
		// answer cannot also show up as a distractor.
		fourIndexesToShow.remove(mapIndexes.get(wordIndex));

		// Trims from the front of the shuffled list, so the three kept are random. With ten words,
		// removing the answer leaves nine and six more are dropped. The earlier check that
		// mapWithAllWords has at least four entries guarantees that three remain.
		while (fourIndexesToShow.size() > 3) {
			fourIndexesToShow.remove(0);
		}

		// The correct id always sits at position 3; only the shuffled random list decides which
		// button shows it.
		fourIndexesToShow.add(mapIndexes.get(wordIndex));

		for (int i = 0; i < 4; i++) {
			random.add(i);
		}

		// Example: with fourIndexesToShow = [12, 5, 30, 7], where 7 is the answer, and random =
		// [2, 0, 3, 1], the buttons show words 30, 12, 7 and 5. Button 3 is correct because
		// random.get(2) is 3.
		Collections.shuffle(random);

		english.setText(map.get(mapIndexes.get(wordIndex)).english);
		optionButton1.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(0))).hidatsa);
		optionButton2.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(1))).hidatsa);
		optionButton3.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(2))).hidatsa);
		optionButton4.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(3))).hidatsa);

		// Allows up to ten simultaneous streams on the music audio stream.
		mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		soundPoolMap = new HashMap<>();
		// Loads the first question's recording from app storage. The file name is the word id
		// followed by the mp3 string resource, and the entry is keyed by that id so play can look
		// it up.
		soundPoolMap.put(mapWithAllWords.get(mapIndexes.get(wordIndex)).id, mSoundPool.load(getFilesDir().getPath() + "/" + mapWithAllWords.get(mapIndexes.get(wordIndex)).id + getString(R.string.mp3), 1));

		// Fires after each load, including those started by goToNextWord. It takes the word id
		// from wordIndex at completion time, which is why goToNextWord advances wordIndex before
		// it starts the next load.
		mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				loaded = true;
				momentalN = mapWithAllWords.get(mapIndexes.get(wordIndex)).id;
			}
		});

		// The listeners need final locals, so they capture copies of this round's layout.
		// goToNextWord installs new listeners with new copies for each question.
		final List<Integer> finalIndexes = new ArrayList<>(fourIndexesToShow);
		final List<Integer> randomFinal = new ArrayList<>(random);

		optionButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The answer is correct when the word at this button's slot, randomFinal.get(0),
				// has the same id as the question word.
				if (map.get(mapIndexes.get(wordIndex)).getId() == mapWithAllWords.get(finalIndexes.get(randomFinal.get(0))).id) {
					optionButton1.setBackgroundResource(R.drawable.rounded_button_green);
					// A correct answer resets the counter to zero, so a single right answer
					// removes a word from the type 1 selection (more than two mistakes).
					// updateDatabase below saves the change.
					mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingMistakes = 0;
					// The string "null" in soundAddress marks a word without a recording.
					// Otherwise the sound plays only once the load listener has set loaded.
					if (!mapWithAllWords.get(mapIndexes.get(wordIndex)).soundAddress.equals("null")) {
						if (loaded) {
							play();
						}
					}
				}
				else {
					try {
						// If MediaPlayer.create returns null, the start call throws and the catch
						// keeps the handler going, so the red marking and the save still happen.
						// The player releases itself when playback completes.
						MediaPlayer mp = MediaPlayer.create(PracticingReviewingActivity.this, R.raw.error);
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
					optionButton1.setBackgroundResource(R.drawable.rounded_button_red);

					// Finds the correct button among the other three by comparing hash codes of
					// their text with the hash code of the question's hidatsa. If two options
					// share the same text, the first match in this order turns green.
					if (optionButton2.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
						optionButton2.setBackgroundResource(R.drawable.rounded_button_green);
					}
					else if (optionButton3.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
						optionButton3.setBackgroundResource(R.drawable.rounded_button_green);
					}
					else if (optionButton4.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
						optionButton4.setBackgroundResource(R.drawable.rounded_button_green);
					}


					// Each wrong answer adds one, so after three wrong answers the word qualifies
					// for type 1 sessions.
					mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingMistakes++;
				}

				// Saves after every answer by rewriting the file of each loaded category, so
				// progress persists even if the session is left early.
				updateDatabase();

				// All options lock after one answer, so the counter changes at most once per
				// question.
				optionButton1.setEnabled(false);
				optionButton2.setEnabled(false);
				optionButton3.setEnabled(false);
				optionButton4.setEnabled(false);
				nextButton.setEnabled(true);

				nextButton.setVisibility(View.VISIBLE);
			}
		});

		// Same checks for button 2, whose slot is randomFinal.get(1); its fallback search order is
		// buttons 1, 3, 4.
		optionButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (map.get(mapIndexes.get(wordIndex)).getId() == mapWithAllWords.get(finalIndexes.get(randomFinal.get(1))).id) {
					optionButton2.setBackgroundResource(R.drawable.rounded_button_green);
					mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingMistakes = 0;
					if (!mapWithAllWords.get(mapIndexes.get(wordIndex)).soundAddress.equals("null")) {
						if (loaded) {
							play();
						}
					}
				}
				else {
					try {
						MediaPlayer mp = MediaPlayer.create(PracticingReviewingActivity.this, R.raw.error);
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
					optionButton2.setBackgroundResource(R.drawable.rounded_button_red);

					if (optionButton1.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
						optionButton1.setBackgroundResource(R.drawable.rounded_button_green);
					}
					else if (optionButton3.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
						optionButton3.setBackgroundResource(R.drawable.rounded_button_green);
					}
					else if (optionButton4.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
						optionButton4.setBackgroundResource(R.drawable.rounded_button_green);
					}


					mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingMistakes++;
				}

				updateDatabase();

				optionButton1.setEnabled(false);
				optionButton2.setEnabled(false);
				optionButton3.setEnabled(false);
				optionButton4.setEnabled(false);
				nextButton.setEnabled(true);

				nextButton.setVisibility(View.VISIBLE);
			}
		});

		// Button 3 uses slot randomFinal.get(2) and searches buttons 2, 1, 4 for the green
		// marking.
		optionButton3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (map.get(mapIndexes.get(wordIndex)).getId() == mapWithAllWords.get(finalIndexes.get(randomFinal.get(2))).id) {
					optionButton3.setBackgroundResource(R.drawable.rounded_button_green);
					mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingMistakes = 0;
					if (!mapWithAllWords.get(mapIndexes.get(wordIndex)).soundAddress.equals("null")) {
						if (loaded) {
							play();
						}
					}
				}
				else {
					try {
						MediaPlayer mp = MediaPlayer.create(PracticingReviewingActivity.this, R.raw.error);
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
					optionButton3.setBackgroundResource(R.drawable.rounded_button_red);

					if (optionButton2.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
						optionButton2.setBackgroundResource(R.drawable.rounded_button_green);
					}
					else if (optionButton1.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
						optionButton1.setBackgroundResource(R.drawable.rounded_button_green);
					}
					else if (optionButton4.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
						optionButton4.setBackgroundResource(R.drawable.rounded_button_green);
					}

					mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingMistakes++;
				}

				updateDatabase();

				optionButton1.setEnabled(false);
				optionButton2.setEnabled(false);
				optionButton3.setEnabled(false);
				optionButton4.setEnabled(false);
				nextButton.setEnabled(true);

				nextButton.setVisibility(View.VISIBLE);
			}
		});

		// Button 4 uses slot randomFinal.get(3) and searches buttons 2, 3, 1 for the green
		// marking.
		optionButton4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (map.get(mapIndexes.get(wordIndex)).getId() == mapWithAllWords.get(finalIndexes.get(randomFinal.get(3))).id) {
					optionButton4.setBackgroundResource(R.drawable.rounded_button_green);
					mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingMistakes = 0;
					if (!mapWithAllWords.get(mapIndexes.get(wordIndex)).soundAddress.equals("null")) {
						if (loaded) {
							play();
						}
					}
				}
				else {
					try {
						MediaPlayer mp = MediaPlayer.create(PracticingReviewingActivity.this, R.raw.error);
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
					optionButton4.setBackgroundResource(R.drawable.rounded_button_red);

					if (optionButton2.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
						optionButton2.setBackgroundResource(R.drawable.rounded_button_green);
					}
					else if (optionButton3.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
						optionButton3.setBackgroundResource(R.drawable.rounded_button_green);
					}
					else if (optionButton1.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
						optionButton1.setBackgroundResource(R.drawable.rounded_button_green);
					}


					mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingMistakes++;
				}

				updateDatabase();

				optionButton1.setEnabled(false);
				optionButton2.setEnabled(false);
				optionButton3.setEnabled(false);
				optionButton4.setEnabled(false);
				nextButton.setEnabled(true);

				nextButton.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Moves to the next question. The session ends once numberRound reaches the requested number
	 * or every question has been asked.
	 */
	public void goToNextWord(View view) {

		// wordIndex and numberRound rise together, so with number = 5 the fifth press of next leaves
		// the screen, or earlier when wordIndex reaches the end of the questions.
		wordIndex++;
		numberRound++;
		if (number == numberRound || wordIndex == mapIndexes.size()) {
			Toast.makeText(this, getString(R.string.reviewingFinished), Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, CategoriesActivity.class);
			startActivity(intent);
			finish();
			return;

		}

		// Queues the next word's sound before the screen is reset. The load listener then updates
		// momentalN and loaded when it finishes; until then nothing plays.
		loaded = false;
		soundPoolMap.put(mapWithAllWords.get(mapIndexes.get(wordIndex)).id, mSoundPool.load(getFilesDir().getPath() + "/" + mapWithAllWords.get(mapIndexes.get(wordIndex)).id + getString(R.string.mp3), 1));
		nextButton.setVisibility(View.INVISIBLE);

		// Unlocks the options and restores the neutral backgrounds that the previous answer turned
		// green or red.
		optionButton1.setEnabled(true);
		optionButton2.setEnabled(true);
		optionButton3.setEnabled(true);
		optionButton4.setEnabled(true);
		nextButton.setEnabled(false);

		optionButton1.setBackgroundResource(R.drawable.rounded_button);
		optionButton2.setBackgroundResource(R.drawable.rounded_button);
		optionButton3.setBackgroundResource(R.drawable.rounded_button);
		optionButton4.setBackgroundResource(R.drawable.rounded_button);

		// The lists are reused across rounds, so they are emptied before being rebuilt the same
		// way as in onCreate.
		fourIndexesToShow.clear();
		random.clear();

		fourIndexesToShow.addAll(mapWithAllWords.keySet());
		Collections.shuffle(fourIndexesToShow);

		fourIndexesToShow.remove(mapIndexes.get(wordIndex));

		while (fourIndexesToShow.size() > 3) {
			fourIndexesToShow.remove(0);
		}

		fourIndexesToShow.add(mapIndexes.get(wordIndex));

		for (int i = 0; i < 4; i++) {
			random.add(i);
		}

		Collections.shuffle(random);

		english.setText(map.get(mapIndexes.get(wordIndex)).english);
		optionButton1.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(0))).hidatsa);
		optionButton2.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(1))).hidatsa);
		optionButton3.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(2))).hidatsa);
		optionButton4.setText(mapWithAllWords.get(fourIndexesToShow.get(random.get(3))).hidatsa);

		// Fresh copies for this round. The listeners set below replace the ones from the previous
		// round, which still held the old layout.
		final List<Integer> finalIndexes = new ArrayList<>(fourIndexesToShow);
		final List<Integer> randomFinal = new ArrayList<>(random);

		// Replaces button 1's listener. The body matches the one set in onCreate but reads this
		// round's finalIndexes and randomFinal.
		optionButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (map.get(mapIndexes.get(wordIndex)).getId() == mapWithAllWords.get(finalIndexes.get(randomFinal.get(0))).id) {
					optionButton1.setBackgroundResource(R.drawable.rounded_button_green);
					mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingMistakes = 0;
					if (!mapWithAllWords.get(mapIndexes.get(wordIndex)).soundAddress.equals("null")) {
						if (loaded) {
							play();
						}
					}
				}
				else {
					try {
						MediaPlayer mp = MediaPlayer.create(PracticingReviewingActivity.this, R.raw.error);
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
					optionButton1.setBackgroundResource(R.drawable.rounded_button_red);

					if (optionButton2.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
						optionButton2.setBackgroundResource(R.drawable.rounded_button_green);
					}
					else if (optionButton3.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
						optionButton3.setBackgroundResource(R.drawable.rounded_button_green);
					}
					else if (optionButton4.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
						optionButton4.setBackgroundResource(R.drawable.rounded_button_green);
					}


					mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingMistakes++;
				}

				updateDatabase();

				optionButton1.setEnabled(false);
				optionButton2.setEnabled(false);
				optionButton3.setEnabled(false);
				optionButton4.setEnabled(false);
				nextButton.setEnabled(true);

				nextButton.setVisibility(View.VISIBLE);
			}
		});

		optionButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (map.get(mapIndexes.get(wordIndex)).getId() == mapWithAllWords.get(finalIndexes.get(randomFinal.get(1))).id) {
					optionButton2.setBackgroundResource(R.drawable.rounded_button_green);
					mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingMistakes = 0;
					if (!mapWithAllWords.get(mapIndexes.get(wordIndex)).soundAddress.equals("null")) {
						if (loaded) {
							play();
						}
					}
				}
				else {
					try {
						MediaPlayer mp = MediaPlayer.create(PracticingReviewingActivity.this, R.raw.error);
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
					optionButton2.setBackgroundResource(R.drawable.rounded_button_red);

					if (optionButton1.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
						optionButton1.setBackgroundResource(R.drawable.rounded_button_green);
					}
					else if (optionButton3.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
						optionButton3.setBackgroundResource(R.drawable.rounded_button_green);
					}
					else if (optionButton4.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
						optionButton4.setBackgroundResource(R.drawable.rounded_button_green);
					}


					mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingMistakes++;
				}

				updateDatabase();

				optionButton1.setEnabled(false);
				optionButton2.setEnabled(false);
				optionButton3.setEnabled(false);
				optionButton4.setEnabled(false);
				nextButton.setEnabled(true);

				nextButton.setVisibility(View.VISIBLE);
			}
		});

		optionButton3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (map.get(mapIndexes.get(wordIndex)).getId() == mapWithAllWords.get(finalIndexes.get(randomFinal.get(2))).id) {
					optionButton3.setBackgroundResource(R.drawable.rounded_button_green);
					mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingMistakes = 0;
					if (!mapWithAllWords.get(mapIndexes.get(wordIndex)).soundAddress.equals("null")) {
						if (loaded) {
							play();
						}
					}
				}
				else {
					try {
						MediaPlayer mp = MediaPlayer.create(PracticingReviewingActivity.this, R.raw.error);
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
					optionButton3.setBackgroundResource(R.drawable.rounded_button_red);

					if (optionButton2.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
						optionButton2.setBackgroundResource(R.drawable.rounded_button_green);
					}
					else if (optionButton1.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
						optionButton1.setBackgroundResource(R.drawable.rounded_button_green);
					}
					else if (optionButton4.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
						optionButton4.setBackgroundResource(R.drawable.rounded_button_green);
					}

					mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingMistakes++;
				}

				updateDatabase();

				optionButton1.setEnabled(false);
				optionButton2.setEnabled(false);
				optionButton3.setEnabled(false);
				optionButton4.setEnabled(false);
				nextButton.setEnabled(true);

				nextButton.setVisibility(View.VISIBLE);
			}
		});

		optionButton4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (map.get(mapIndexes.get(wordIndex)).getId() == mapWithAllWords.get(finalIndexes.get(randomFinal.get(3))).id) {
					optionButton4.setBackgroundResource(R.drawable.rounded_button_green);
					mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingMistakes = 0;
					if (!mapWithAllWords.get(mapIndexes.get(wordIndex)).soundAddress.equals("null")) {
						if (loaded) {
							play();
						}
					}
				}
				else {
					try {
						MediaPlayer mp = MediaPlayer.create(PracticingReviewingActivity.this, R.raw.error);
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
					optionButton4.setBackgroundResource(R.drawable.rounded_button_red);

					if (optionButton2.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
						optionButton2.setBackgroundResource(R.drawable.rounded_button_green);
					}
					else if (optionButton3.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
						optionButton3.setBackgroundResource(R.drawable.rounded_button_green);
					}
					else if (optionButton1.getText().hashCode() == map.get(mapIndexes.get(wordIndex)).hidatsa.hashCode()) {
						optionButton1.setBackgroundResource(R.drawable.rounded_button_green);
					}


					mapWithAllWords.get(mapIndexes.get(wordIndex)).practisingMistakes++;
				}

				updateDatabase();

				optionButton1.setEnabled(false);
				optionButton2.setEnabled(false);
				optionButton3.setEnabled(false);
				optionButton4.setEnabled(false);
				nextButton.setEnabled(true);

				nextButton.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Plays the sample for momentalN at full volume on both channels, with priority 1, no loop and
	 * normal rate. soundPoolMap must hold momentalN, and the load listener only sets it to a word
	 * whose load it has just reported.
	 */
	private void play() {
		mSoundPool.play(soundPoolMap.get(momentalN), 1, 1, 1, 0, 1f);
	}

	/**
	 * Each line must hold at least eight semicolon-separated fields: id, name, four percentages,
	 * the unlocked flag and paidVersion. Only categories whose unlocked field reads "true" in any
	 * letter case and whose paidVersion is 0 are kept. A missing file is caught and leaves
	 * categories empty, which makes onCreate leave with the empty message.
	 */
	private void loadCategories() {
		categories.clear();

		try {
			FileInputStream fis = openFileInput("categoryDatabase.txt");

			BufferedReader br = new BufferedReader(new InputStreamReader(fis));

			String line;
			String[] splitedLine;

			Category category;

			while ((line = br.readLine()) != null) {
				splitedLine = line.split(";");

				category = new Category();
				category.id = Integer.valueOf(splitedLine[0]);
				category.name = splitedLine[1];
				category.percentageOne = Integer.valueOf(splitedLine[2]);
				category.percentageTwo = Integer.valueOf(splitedLine[3]);
				category.percentageThree = Integer.valueOf(splitedLine[4]);
				category.percentageFour = Integer.valueOf(splitedLine[5]);
				category.unlocked = Boolean.valueOf(splitedLine[6]);
				category.paidVersion = Integer.valueOf(splitedLine[7]);

				if (category.unlocked && category.paidVersion == 0) {
					categories.add(category);
				}
			}

			br.close();
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each line must hold at least 20 semicolon-separated fields in the order parsed below.
	 * updateDatabase writes Word.toString lines back to the same files, so the two formats have to
	 * match. Words always go into mapWithAllWords and, depending on wordType, into map directly or
	 * through timeMap.
	 */
	private void loadCorrectWords() {

		// Sorted by time value for types 2 and 3. If several words share a time, only the last one
		// read is kept, so only that one can be asked.
		TreeMap<Long, Word> timeMap = new TreeMap<>();

		try {
			for (int j = 0; j < categories.size(); j++) {
				// The file name is built from the category name. Renaming a category changes which
				// file is read and written. A missing file is skipped and the next category is read.
				FileInputStream fis;
				try {
					fis = openFileInput(categories.get(j).name + "WordsDatabase.txt");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					continue;
				}
				BufferedReader br = new BufferedReader(new InputStreamReader(fis));

				String line;
				String[] splitedLine;

				Word word;

				while ((line = br.readLine()) != null) {
					splitedLine = line.split(";");

					word = new Word();
					word.id = Integer.valueOf(splitedLine[0]);
					word.categoryId = Integer.valueOf(splitedLine[1]);
					word.english = splitedLine[2];
					word.hidatsa = splitedLine[3];
					word.imageAddress = splitedLine[4];
					word.soundAddress = splitedLine[5];
					word.learningMistakes = Integer.valueOf(splitedLine[6]);
					word.practisingMistakes = Integer.valueOf(splitedLine[7]);
					word.listeningMistakes = Integer.valueOf(splitedLine[8]);
					word.spellingMistakes = Integer.valueOf(splitedLine[9]);
					word.learningReUse = Boolean.valueOf(splitedLine[10]);
					word.practisingReUse = Boolean.valueOf(splitedLine[11]);
					word.listeningReUse = Boolean.valueOf(splitedLine[12]);
					word.spellingReUse = Boolean.valueOf(splitedLine[13]);
					word.learningCorrect = Boolean.valueOf(splitedLine[14]);
					word.practisingCorrect = Boolean.valueOf(splitedLine[15]);
					word.listeningCorrect = Boolean.valueOf(splitedLine[16]);
					word.spellingCorrect = Boolean.valueOf(splitedLine[17]);
					word.time = Long.valueOf(splitedLine[18]);
					word.created = Long.valueOf(splitedLine[19]);

					// A time of 0 keeps a word out of every question set, but the word still
					// serves as a distractor and is written back.
					if (word.time == 0) {
						mapWithAllWords.put(word.id, word);
						continue;
					}

					switch (wordType) {
						case 0:
							map.put(word.id, word);
							mapWithAllWords.put(word.id, word);
							break;
						case 1:
							// Example: a word with practisingMistakes 3 is asked, while one with 2
							// is not.
							if (word.practisingMistakes > 2) {
								map.put(word.id, word);
							}
							mapWithAllWords.put(word.id, word);
							break;
						case 2:
							if (word.time != 0) {
								timeMap.put(word.time, word);
							}
							mapWithAllWords.put(word.id, word);
							break;
						case 3:
							if (word.time != 0) {
								timeMap.put(word.time, word);
							}
							mapWithAllWords.put(word.id, word);
							break;
					}
				}

				fis.close();
				br.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}


		// Type 2 inserts words in ascending time order. Any other type that filled timeMap (type
		// 3) inserts them in descending order. map keeps this order as the question order.
		if (timeMap.size() > 0) {
			if (wordType == 2) {
				List<Long> list = new ArrayList<>(timeMap.keySet());

				for (int a = 0; a < timeMap.size(); a++) {
					map.put(timeMap.get(list.get(a)).id, timeMap.get(list.get(a)));
				}
			}
			else {
				List<Long> list = new ArrayList<>(timeMap.keySet());
				Collections.reverse(list);

				for (int a = 0; a < timeMap.size(); a++) {
					map.put(timeMap.get(list.get(a)).id, timeMap.get(list.get(a)));
				}
			}
		}
	}

	/**
	 * Splits mapWithAllWords by categoryId and overwrites each loaded category's file with its
	 * words, one toString line each. A word whose categoryId matches no loaded category stays in
	 * memory but is written nowhere.
	 */
	private void updateDatabase() {
		List<Integer> list = new ArrayList<>(mapWithAllWords.keySet());

		try {
			for (int j = 0; j < categories.size(); j++) {
				List<Word> wordList = new ArrayList<>();
				for (int a = 0; a < mapWithAllWords.size(); a++) {
					if (mapWithAllWords.get(list.get(a)).categoryId == categories.get(j).id) {
						wordList.add(mapWithAllWords.get(list.get(a)));
					}
				}

				// MODE_PRIVATE replaces the whole file rather than appending to it.
				FileOutputStream fos = openFileOutput(categories.get(j).name + "WordsDatabase.txt", Context.MODE_PRIVATE);

				for (int a = 0; a < wordList.size(); a++) {
					// String.getBytes here and InputStreamReader in the loaders both use the
					// platform default charset, so the text read back matches what was written.
					fos.write(wordList.get(a).toString().getBytes());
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
		// onCreate returns before creating mSoundPool when there is nothing to ask, so it can
		// still be null here.
		if (mSoundPool != null) mSoundPool.release();
	}
}
