/*
 * Opens the categories screen right away and finishes itself, so this activity does not stay on
 * the back stack.
 */
package com.galdaza.keres;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class KeresVocabBuilder extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startActivity(new Intent(this, CategoriesActivity.class));
            finish();
    }
}
