/*
 * Helpers shared by the launcher and the tests. open starts MainActivity and settles; settle waits
 * for background work and the main looper; click and texts act on and read the page through its
 * views. settle must follow any action that starts a load, or checks see the page before the
 * result arrives.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.guide.whatsapp.plus.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.task.BackgroundTask;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Runs the app under Robolectric as Android would, for the tests and the launcher. */
public final class ForumApp {

    public static ApplicationContext app() {
        return (ApplicationContext) RuntimeEnvironment.getApplication();
    }

    /** Starts MainActivity and waits until its page is loaded. */
    public static MainActivity open() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /**
     * Waits until every background task started so far has run and handed back its result: tasks
     * run one after another, so a task started now finishes after them. Then lets animations end.
     */
    public static void settle() {
        BackgroundTask marker = new BackgroundTask() {
            protected void onPreExecute() {
            }

            protected Object doInBackground() {
                return null;
            }

            protected void onPostExecute(Object result) {
            }

            protected void onCancelled() {
            }
        };
        marker.execute();
        // The marker's onPostExecute runs on the main looper, which waitFor keeps idling, so
        // FINISHED means every earlier result was handed back too.
        waitFor(marker);
        // A further second of looper time runs delayed work, such as fade-ins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void waitFor(BackgroundTask task) {
        // Runs at most 1000 rounds of 10 ms, about ten seconds, then returns without error even if
        // the task never finished.
        for (int i = 0; i < 1000 && task.status != BackgroundTask.Status.FINISHED; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Clicks the row of the page that shows the given label; false when the page has no such row. */
    public static boolean click(Activity activity, String label) {
        ArrayList<View> found = new ArrayList<View>();
        // This search matches any text containing the label, ignoring case, so Sign finds both
        // Sign in and Sign up; the loop keeps only exact row labels.
        activity.findViewById(android.R.id.content).findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.getId() == R.id.row_label && ((TextView) view).getText().toString().equals(label)) {
                // The click goes to the label's parent, the row, and returns whether a listener
                // took it.
                return ((View) view.getParent()).performClick();
            }
        }
        return false;
    }

    /** The texts of the shown text views under the given view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // A view that isn't VISIBLE hides its whole subtree, and empty texts are left out, so the
        // list is what a user would read, in depth-first order.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
