package com.minerex.betstack;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.minerex.betstack.ui.MainActivity;
import com.minerex.betstack.ui.SplashScreenActivity;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.List;
import java.util.function.BooleanSupplier;

import service.ServiceStub;

/**
 * Runs the app as a user does: from the launcher activity, through the main looper, with the
 * service stand-in on the port that the build points the app at.
 */
public class AppTestSupport {

    public static ServiceStub startStub(int termsId) throws Exception {
        int port = URI.create(System.getProperty("betstack.service")).getPort();
        return new ServiceStub(port, termsId).start();
    }

    /** Runs the main looper until the condition holds, while the app's request threads work. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("condition not reached in 10 s");
    }

    /** Runs queued and delayed main-looper tasks, such as the pages' 100 ms posts. */
    public static void idleFor(long millis) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    public static Intent nextStartedActivity() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the launcher activity and follows it to the activity it opens. */
    public static Intent launch() {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Intent[] next = new Intent[1];
        idleUntil(() -> {
            idleFor(300);
            return (next[0] = nextStartedActivity()) != null;
        });
        return next[0];
    }

    public static MainActivity startMain() {
        Intent intent = launch();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idleFor(200);
        return activity;
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        idleFor(200);
    }

    /** The view with this id in the dialog fragment shown last. */
    public static View inDialog(AppCompatActivity activity, int id) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i) instanceof DialogFragment && fragments.get(i).getView() != null) {
                View view = fragments.get(i).getView().findViewById(id);
                if (view != null)
                    return view;
            }
        }
        throw new AssertionError("no dialog shows view " + id);
    }

    public static void clickInDialog(AppCompatActivity activity, int id) {
        inDialog(activity, id).performClick();
        idleFor(200);
    }

    public static void typeInDialog(AppCompatActivity activity, int id, String text) {
        ((TextView) inDialog(activity, id)).setText(text);
        idleFor(100);
    }
}
