package com.galdaza.keres;

import android.support.v7.app.AppCompatActivity;

public class WritingActivity extends AppCompatActivity {
}
