/*
 * Binds a list of Category objects to rows that show the category name and four goal buttons, each
 * tinted and labelled by one of the category's four percentages. Each row takes its locked or
 * unlocked look from the unlocked flag on its Category. Binding an unlocked row also rewrites
 * those flags: it locks categories past the unlocked run and may unlock the next free one, so what
 * later rows show depends on the rows bound before them. Unlocked goal buttons open the Learning,
 * Practicing, Listening and Writing activities with the category name, gated by 90% thresholds.
 * Other taps show an unlock or purchase dialog.
 */
package com.galdaza.keres;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

class CategoryArrayAdapter extends ArrayAdapter<Category> {

    /**
     * Used to load the font asset, start the goal activities and build both dialogs.
     */
    private final Context context;

    /**
     * Passes 0 as the layout resource because getView inflates its own row layout. The Category
     * objects are shared with the caller, so the unlocked flags changed here are seen outside the
     * adapter.
     */
    public CategoryArrayAdapter(Context context, ArrayList<Category> categories) {
        super(context, 0, categories);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(final int position, final View convertView, @NonNull ViewGroup parent) {
        // Get the data item for this position
        final Category category = getItem(position);

        // The first category is always unlocked
        @SuppressWarnings("ConstantConditions") Category firstCategory = getItem(0);
        // Forcing this on every bind keeps the first count in lockAllLaterCategories at one or
        // more, so that method never locks index 0 or 1.
        firstCategory.unlocked = true;
        // Inflate a new row view
        @SuppressLint("InflateParams") View view = LayoutInflater.from(getContext()).inflate(R.layout.category_layout, parent, false);

        // Lookup view for data population
        TextView categoryNameTextView = (TextView) view.findViewById(R.id.textView8);
        // Goals one to four are wired below to Learning, Practicing, Listening and Writing in that
        // order.
        Button goalOneButton = (Button) view.findViewById(R.id.button7);
        Button goalTwoButton = (Button) view.findViewById(R.id.button17);
        Button goalThreeButton = (Button) view.findViewById(R.id.button19);
        Button goalFourButton = (Button) view.findViewById(R.id.button20);

        if (category.unlocked) {

            // Set all the start points of the buttons category by category.
            categoryNameTextView.setText(category.getName());
            // The typeface is created from the asset again on each bind of a row.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "arial.ttf");

            categoryNameTextView.setTypeface(typeface);
            goalOneButton.setTextSize(16);
            goalTwoButton.setTextSize(16);
            goalFourButton.setTextSize(16);
            goalThreeButton.setTextSize(16);

            goalOneButton.setTypeface(typeface);
            goalTwoButton.setTypeface(typeface);
            goalThreeButton.setTypeface(typeface);
            goalFourButton.setTypeface(typeface);

            goalOneButton.setPadding(0, 0, 0, 0);
            // Goal one always shows its percentage; goals two to four show theirs only once the
            // thresholds further down open them.
            goalOneButton.setText(Integer.toString(category.getPercentageOne()) + " %");
            goalOneButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

            // Send to Learning, send the name of the Category to the Learning
            goalOneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent learningActivity = new Intent(context, LearningActivity.class);
                    learningActivity.putExtra("index", category.name);
                    context.startActivity(learningActivity);
                }
            });

            // Button 1

            int colourTeal = Color.parseColor("#18a79d");

            // The fill is the teal colour with an alpha byte scaled from the percentage, 0–100
            // onto 0–255, truncated. Below 7 the value is at most 15 (6% gives 15.3, then 15, then
            // "f"), a single hex digit, so a leading 0 keeps eight digits: "#0f18a79d".
            if (category.getPercentageOne() < 7) {
                String colourForLearningButtonString = "#0" + Integer.toHexString((int) (((double) category.getPercentageOne() / 100) * 255)) + "18a79d";
                int colourForLearningButton = Color.parseColor(colourForLearningButtonString);
                goalOneButton.setTextColor(colourTeal);
                // The background is set from the rounded drawable first, so the GradientDrawable
                // recoloured next is that new background.
                goalOneButton.setBackgroundResource(R.drawable.rounded_button_grey);
                ((GradientDrawable) goalOneButton.getBackground()).setColor(colourForLearningButton);
            } else {
                // From 7% the alpha is at least 17 and has two hex digits through 100%. For
                // example, 50% gives 127.5, then 127, then "7f", for a colour of "#7f18a79d", a
                // roughly half-transparent teal.
                String colourForPercentageString = "#" + Integer.toHexString((int) (((double) category.getPercentageOne() / 100) * 0xFF)) + "18a79d";
                int finalColour = Color.parseColor(colourForPercentageString);
                goalOneButton.setTextColor(colourTeal);
                goalOneButton.setBackgroundResource(R.drawable.rounded_button_grey);
                ((GradientDrawable) goalOneButton.getBackground()).setColor(finalColour);
            }

            // Button 2

            if (category.getPercentageTwo() < 7) {
                // Same alpha scaling as goal one, driven by the second percentage.
                String colourForPracticingButtonString = "#0" + Integer.toHexString((int) (((double) category.getPercentageTwo() / 100) * 255)) + "18a79d";
                int colourForPracticingButton = Color.parseColor(colourForPracticingButtonString);
                goalTwoButton.setTextColor(colourTeal);
                goalTwoButton.setBackgroundResource(R.drawable.rounded_button_grey);
                ((GradientDrawable) goalTwoButton.getBackground()).setColor(colourForPracticingButton);
            } else {
                String colourForPercentageString = "#" + Integer.toHexString((int) (((double) category.getPercentageTwo() / 100) * 0xFF)) + "18a79d";
                int finalColour = Color.parseColor(colourForPercentageString);
                goalTwoButton.setTextColor(colourTeal);
                goalTwoButton.setBackgroundResource(R.drawable.rounded_button_grey);
                ((GradientDrawable) goalTwoButton.getBackground()).setColor(finalColour);
            }

            // Button 3

            if (category.getPercentageThree() < 7) {
                // Same alpha scaling, driven by the third percentage.
                String colourForListeningButtonString = "#0" + Integer.toHexString((int) (((double) category.getPercentageThree() / 100) * 255)) + "18a79d";
                int colourForListeningButton = Color.parseColor(colourForListeningButtonString);
                goalThreeButton.setTextColor(colourTeal);
                goalThreeButton.setBackgroundResource(R.drawable.rounded_button_grey);
                ((GradientDrawable) goalThreeButton.getBackground()).setColor(colourForListeningButton);
            } else {
                String colourForPercentageString = "#" + Integer.toHexString((int) (((double) category.getPercentageThree() / 100) * 0xFF)) + "18a79d";
                int finalColour = Color.parseColor(colourForPercentageString);
                goalThreeButton.setTextColor(colourTeal);
                goalThreeButton.setBackgroundResource(R.drawable.rounded_button_grey);
                ((GradientDrawable) goalThreeButton.getBackground()).setColor(finalColour);
            }

            // Button 4

            if (category.getPercentageFour() < 7) {
                // Same alpha scaling, driven by the fourth percentage.
                String colourForSpellingButtonString = "#0" + Integer.toHexString((int) (((double) category.getPercentageFour() / 100) * 255)) + "18a79d";
                int colourForSpellingButton = Color.parseColor(colourForSpellingButtonString);
                goalFourButton.setTextColor(colourTeal);
                goalFourButton.setBackgroundResource(R.drawable.rounded_button_grey);
                ((GradientDrawable) goalFourButton.getBackground()).setColor(colourForSpellingButton);
            } else {
                String colourForPercentageString = "#" + Integer.toHexString((int) (((double) category.getPercentageFour() / 100) * 0xFF)) + "18a79d";
                int finalColour = Color.parseColor(colourForPercentageString);
                goalFourButton.setTextColor(colourTeal);
                goalFourButton.setBackgroundResource(R.drawable.rounded_button_grey);
                ((GradientDrawable) goalFourButton.getBackground()).setColor(finalColour);
            }

            // Runs before the unlock check below, so a category unlocked there is not locked again
            // within this same call.
            lockAllLaterCategories();

            // Unlock rule: the first three goals must average at least 75 and the fourth must be
            // at least 10. For example, 90, 80 and 60 sum to 230 and average 76.7, so with a
            // fourth goal of 10 the next category opens.
            double percentageAverage = (category.getPercentageOne() + category.getPercentageTwo() + category.getPercentageThree()) / 3.0;

            if (percentageAverage >= 75 && category.getPercentageFour() >= 10) {
                try {

                    Category nextCategory = getItem(position + 1); // throws IndexOutOfBoundsException for the last category

                    // If next category is free category, unlock it.
                    if (nextCategory.paidVersion == 0) {
                        nextCategory.unlocked = true;
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }

            // These listeners show the unlock dialog by default. The 90% checks below replace them
            // with listeners that open the activities, because a view keeps only its last click
            // listener.
            goalTwoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Say: You have to complete Learning...
                    youHaveToUnlock();
                }
            });

            goalThreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    youHaveToUnlock();
                }
            });

            goalFourButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    youHaveToUnlock();
                }
            });

            // Must come after the colour branches, which set teal text. Above 40% the fill is
            // opaque enough for white text.
            if (category.getPercentageOne() > 40) {
                goalOneButton.setTextColor(Color.parseColor("#ffffff"));
            }

            if (category.getPercentageTwo() > 40) {
                goalTwoButton.setTextColor(Color.parseColor("#ffffff"));
            }

            if (category.getPercentageThree() > 40) {
                goalThreeButton.setTextColor(Color.parseColor("#ffffff"));
            }

            if (category.getPercentageFour() > 40) {
                goalFourButton.setTextColor(Color.parseColor("#ffffff"));
            }

            // Enable practising only when Learning goal is at least 90%.
            if (category.getPercentageOne() >= 90) {
                goalTwoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Send to Practising,
                        Intent practisingActivity = new Intent(context, PracticingActivity.class);
                        practisingActivity.putExtra("index", category.name);
                        context.startActivity(practisingActivity);

                    }
                });
                // Padding and compound drawables are cleared only when a goal opens, so a
                // still-closed goal keeps the text and drawables the layout gives it.
                goalTwoButton.setPadding(0, 0, 0, 0);
                goalTwoButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                goalTwoButton.setText(Integer.toString(category.getPercentageTwo()) + " %");
            }

            // Enable listening and spelling when practising goal is at least 90%.
            if (category.getPercentageTwo() >= 90) {
                goalThreeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Send to Listening,
                        Intent listeningActivity = new Intent(context, ListeningActivity.class);
                        listeningActivity.putExtra("index", category.name);
                        context.startActivity(listeningActivity);

                    }
                });
                goalThreeButton.setPadding(0, 0, 0, 0);
                goalThreeButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                goalThreeButton.setText(Integer.toString(category.getPercentageThree()) + " %");

                // Goal four opens on the same practising threshold as goal three, not on goal
                // three's own score.
                goalFourButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Send to Writing,
                        Intent writingActivity = new Intent(context, WritingActivity.class);
                        writingActivity.putExtra("index", category.name);
                        context.startActivity(writingActivity);

                    }
                });
                goalFourButton.setPadding(0, 0, 0, 0);
                goalFourButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                goalFourButton.setText(Integer.toString(category.getPercentageFour()) + " %");

            }

        } else {

            // Locked rows never show percentages; free locked rows keep the layout's own button
            // content.
            categoryNameTextView.setText(category.getName());
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "arial.ttf");

            categoryNameTextView.setTypeface(typeface);
            goalOneButton.setTypeface(typeface);
            goalTwoButton.setTypeface(typeface);
            goalThreeButton.setTypeface(typeface);
            goalFourButton.setTypeface(typeface);

            // Paid categories replace all four button labels with the pro-only text, at size 10
            // instead of the 16 used for unlocked rows.
            if (getItem(position).paidVersion == 1) {

                goalOneButton.setPadding(0, 0, 0, 0);
                goalOneButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                goalOneButton.setText(R.string.pro_only);

                goalTwoButton.setPadding(0, 0, 0, 0);
                goalTwoButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                goalTwoButton.setText(R.string.pro_only);

                goalThreeButton.setPadding(0, 0, 0, 0);
                goalThreeButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                goalThreeButton.setText(R.string.pro_only);

                goalFourButton.setPadding(0, 0, 0, 0);
                goalFourButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                goalFourButton.setText(R.string.pro_only);

                goalOneButton.setTextSize(10);
                goalTwoButton.setTextSize(10);
                goalThreeButton.setTextSize(10);
                goalFourButton.setTextSize(10);

                int colourTeal = Color.parseColor("#18a79d");
                goalOneButton.setTextColor(colourTeal);
                goalTwoButton.setTextColor(colourTeal);
                goalThreeButton.setTextColor(colourTeal);
                goalFourButton.setTextColor(colourTeal);

            }

            // paidVersion is checked at tap time, not at bind time. Paid categories lead to the
            // purchase dialog and free ones to the unlock dialog.
            goalOneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Say: You have to complete Learning...
                    if (getItem(position).paidVersion == 1) {
                        youHaveToBuy();
                    } else {
                        youHaveToUnlock();
                    }
                }
            });

            goalTwoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Say: You have to complete Learning...
                    if (getItem(position).paidVersion == 1) {
                        youHaveToBuy();
                    } else {
                        youHaveToUnlock();
                    }
                }
            });

            goalThreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (getItem(position).paidVersion == 1) {
                        youHaveToBuy();
                    } else {
                        youHaveToUnlock();
                    }
                }
            });

            goalFourButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (getItem(position).paidVersion == 1) {
                        youHaveToBuy();
                    } else {
                        youHaveToUnlock();
                    }
                }
            });



            // Locked rows get a plain white fill instead of the percentage tint.
            goalOneButton.setBackgroundResource(R.drawable.rounded_button_grey);
            goalTwoButton.setBackgroundResource(R.drawable.rounded_button_grey);
            goalThreeButton.setBackgroundResource(R.drawable.rounded_button_grey);
            goalFourButton.setBackgroundResource(R.drawable.rounded_button_grey);
            ((GradientDrawable) goalOneButton.getBackground()).setColor(Color.parseColor("#ffffff"));
            ((GradientDrawable) goalTwoButton.getBackground()).setColor(Color.parseColor("#ffffff"));
            ((GradientDrawable) goalThreeButton.getBackground()).setColor(Color.parseColor("#ffffff"));
            ((GradientDrawable) goalFourButton.getBackground()).setColor(Color.parseColor("#ffffff"));

        }

        // Return the completed view to render on screen
        return view;
    }

    /**
     * Shows a dialog that only its buttons can close. The positive button opens the store page
     * through the market scheme; when no app handles that, it catches ActivityNotFoundException
     * and opens the same page over https. The negative button has no listener, so it only closes
     * the dialog.
     */
    private void youHaveToBuy() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.notInFreeVerstion)
                .setCancelable(false)
                .setTitle(R.string.warning)
                .setPositiveButton(R.string.buycategories, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.example.hidatsapro")));
                        } catch (ActivityNotFoundException anfe) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=com.example.hidatsapro")));
                        }
                    }
                })
                .setNegativeButton(R.string.later, null)
        ;
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Tells the user a goal is still closed. Like the purchase dialog it cannot be cancelled, and
     * OK only closes it.
     */
    private void youHaveToUnlock() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.youhavetounlock)
                .setCancelable(false)
                .setTitle(R.string.warning)
                .setPositiveButton(R.string.ok, null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Counts the unlocked categories, then clears the flag on each category from index count + 1
     * to the end. For example, with five categories of which rows 0 and 1 are unlocked, count goes
     * from 2 to 3, and rows 3 and 4 are locked while row 2 keeps its flag.
     */
    private void lockAllLaterCategories() {
        int i = 0;
        int count = 0;
        while (i < getCount()) {
            if (getItem(i).unlocked) {
                count++;
            }
            i++;
        }
        // Lock everything from one past the number of unlocked categories on
        count++;
        while (count < getCount()) {
            getItem(count).unlocked = false;
            count++;
        }
    }
}
