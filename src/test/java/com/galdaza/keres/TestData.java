package com.galdaza.keres;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Writes and reads the app's data files in its internal storage, in the formats of Category and
 * Word.toString.
 */
final class TestData {
    private TestData() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A category line: id;name;p1;p2;p3;p4;unlocked;paid. */
    static String category(int id, String name, int p1, int p2, int p3, int p4, boolean unlocked, int paid) {
        return id + ";" + name + ";" + p1 + ";" + p2 + ";" + p3 + ";" + p4 + ";" + unlocked + ";" + paid;
    }

    /** A fresh word line with no picture or sound and all statistics at zero. */
    static String word(int id, int categoryId, String english, String hidatsa, long time) {
        return id + ";" + categoryId + ";" + english + ";" + hidatsa + ";null;null;0;0;0;0;"
                + "false;false;false;false;false;false;false;false;" + time + ";" + (1000 + id);
    }

    static void write(String file, String... lines) throws Exception {
        StringBuilder text = new StringBuilder();
        for (String line : lines) {
            text.append(line).append('\n');
        }
        Files.write(new File(context().getFilesDir(), file).toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
    }

    static List<String> read(String file) throws Exception {
        return Files.readAllLines(new File(context().getFilesDir(), file).toPath(), StandardCharsets.UTF_8);
    }

    /** Clicks a goal button of the first category's row in the list; returns the intent it starts. */
    static Intent goal(int button) {
        CategoriesActivity categories = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
        ListView list = (ListView) categories.findViewById(R.id.listView);
        list.getAdapter().getView(0, null, list).findViewById(button).performClick();
        return shadowOf(categories).getNextStartedActivity();
    }

    /** The fields of the line whose first field is id. */
    static String[] line(String file, int id) throws Exception {
        for (String line : read(file)) {
            if (line.startsWith(id + ";")) {
                return line.split(";");
            }
        }
        throw new AssertionError("no line " + id + " in " + file);
    }
}
