/*
 * Builds FileChooser from the package's launch intent, checks that it hands over to the expired
 * screen and finishes, then builds that screen and prints its visible texts.
 */
package melmerex.apps.filexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android's launcher does and prints the screen that comes up; the README's
 * start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensTheExpiredScreenOutsideTheWindow() {
        Context context = RuntimeEnvironment.getApplication();
        // The same intent Android's launcher would send, taken from the package manager.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity start = Robolectric.buildActivity(FileChooser.class, launch).setup().get();

        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(expired.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());

        // Builds the expired screen from the intent FileChooser started.
        Activity screen = Robolectric.buildActivity(expired.class, next).setup().get();
        System.out.println("Screen: " + screen.getLocalClassName());
        print(screen.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth-first; an invisible view hides its whole subtree, and every
     * visible TextView, buttons included, prints its text indented by two spaces.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
