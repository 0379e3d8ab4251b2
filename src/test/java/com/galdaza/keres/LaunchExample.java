/*
 * Starts KeresVocabBuilder under Robolectric with a MAIN/LAUNCHER intent, then keeps building
 * whichever activity the current screen started until one starts nothing. It prints that last
 * screen's class name and, walking its decor view depth-first, the non-empty text of each visible
 * TextView. classOf turns each started intent's component name into the activity class to build,
 * and print recurses through the view tree.
 */
package com.galdaza.keres;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the phone's launcher would, follows it to the screen that it reaches and prints
 * that screen's name and visible texts. Run: mvn test -Dtest=LaunchExample
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {

    @Test
    public void launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(TestData.context(), KeresVocabBuilder.class);
        Activity screen = Robolectric.buildActivity(KeresVocabBuilder.class, intent).setup().get();
        // getNextStartedActivity takes the next intent the screen started, so a screen that
        // forwards during setup is followed. The loop ends at the first built screen that started
        // nothing.
        while ((intent = shadowOf(screen).getNextStartedActivity()) != null) {
            screen = Robolectric.buildActivity(classOf(intent), intent).setup().get();
        }
        System.out.println(screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // The intent's component names the class, and Class.forName loads it. A missing class
            // is rethrown unchecked so the test fails without declaring a checked exception.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped along with all its children, so texts inside a
        // hidden container are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
