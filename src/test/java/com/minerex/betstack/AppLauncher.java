/*
 * Drives the app from launch to the home screen in Robolectric with native graphics, saving each
 * screen as a PNG and printing its texts. start takes the terms id from a system property and
 * starts a ServiceStub unless the id is "none". It then shows the splash, and when the launch
 * leads to the terms screen it agrees and launches again to reach MainActivity. show draws an
 * activity's window into a bitmap, and the finally block stops the stub whatever fails.
 */
package com.minerex.betstack;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;

import com.minerex.betstack.ui.MainActivity;
import com.minerex.betstack.ui.SplashScreenActivity;
import com.minerex.betstack.ui.TermsAndConditionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import service.ServiceStub;

/**
 * The start command (see README): starts the service stand-in, then the app from its launcher
 * activity with App made from the manifest, as a user would, and shows each screen it reaches as
 * a PNG under target/screens/ together with the texts on it. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // The default is terms id 1. Any value other than "none" must parse as an integer, or
        // parseInt throws before any screen starts.
        String terms = System.getProperty("betstack.terms", "1");
        ServiceStub stub = terms.equals("none") ? null : AppTestSupport.startStub(Integer.parseInt(terms));
        try {
            show(Robolectric.buildActivity(SplashScreenActivity.class).setup().get(), "1-splash");
            Intent next = AppTestSupport.launch();
            if (next.getComponent().getClassName().equals(TermsAndConditionsActivity.class.getName())) {
                TermsAndConditionsActivity termsScreen = Robolectric.buildActivity(TermsAndConditionsActivity.class, next).setup().get();
                WebView webView = termsScreen.findViewById(R.id.web_view);
                // Robolectric loads no page: the finished load is reported as the WebView would.
                Shadows.shadowOf(webView).getWebViewClient().onPageFinished(webView, Shadows.shadowOf(webView).getLastLoadedUrl());
                show(termsScreen, "2-terms");
                termsScreen.findViewById(R.id.agree_button).performClick();
                // The looper is run until the terms activity is finishing, within idleUntil's 10 s
                // limit, before the second launch reads the next intent.
                AppTestSupport.idleUntil(() -> termsScreen.isFinishing());
                System.out.println("Agreed to terms " + App.instance.preferences.getUserTermsAndConditionsId());
                next = AppTestSupport.launch();
            }
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            // Half a second of looper time lets the home pages' delayed posts run before the
            // screen is drawn.
            AppTestSupport.idleFor(500);
            show(main, "3-home");
        } finally {
            if (stub != null) {
                System.out.println("The stand-in received " + stub.actions.size() + " actions and " + stub.acceptances.size() + " acceptances");
                stub.stop();
            }
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at its current size so the drawing matches the
        // window. The bitmap is filled white first so transparent areas come out white in the PNG.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        File file = new File("target/screens/" + name + ".png");
        // mkdirs creates target/screens on first use, and a later screen with the same name
        // overwrites its file.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = AppTestSupport.texts(root, new ArrayList<>());
        // Empty strings from blank text views are dropped so the printed list holds only visible
        // wording.
        texts.removeIf(String::isEmpty);
        System.out.println("Screen " + activity.getClass().getSimpleName() + " (" + file + "): " + texts);
    }
}
