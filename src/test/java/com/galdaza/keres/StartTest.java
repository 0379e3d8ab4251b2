/*
 * Robolectric tests of the app's start path. With no data files, KeresVocabBuilder starts
 * CategoriesActivity, which in turn starts AboutActivity. Once a category file has been written,
 * CategoriesActivity lists its one category. The next helper lets a test chain screens by passing
 * each returned intent into the following build.
 */
package com.galdaza.keres;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Follows the launcher to the screen that it opens. */
    private static Intent next(Class<? extends android.app.Activity> type, Intent intent) {
        // setup drives the activity through create, start and resume, so any screen it opens there
        // is recorded by its shadow.
        android.app.Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startWithNoDataOpensAbout() {
        Intent categories = next(KeresVocabBuilder.class, null);
        assertEquals(CategoriesActivity.class.getName(), categories.getComponent().getClassName());
        assertEquals(AboutActivity.class.getName(), next(CategoriesActivity.class, categories).getComponent().getClassName());
    }

    @Test
    public void startWithCategoriesShowsTheList() throws Exception {
        // Only one category line is written, so the list should hold exactly one row.
        TestData.write("categoryDatabase.txt", TestData.category(1, "Animals", 0, 0, 0, 0, true, 0));
        CategoriesActivity activity = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
        assertEquals(1, ((ListView) activity.findViewById(R.id.listView)).getCount());
    }
}
