/*
 * Shows the terms-and-conditions page in a WebView and, in interaction mode, makes the user agree
 * or disagree before going on. Agreeing sends the terms id to the server with the current UTC time
 * and the device's time zone. On success it stores the id in preferences and moves to the splash
 * screen; on error it shows a toast. Disagreeing ends the process. The buttons stay disabled until
 * the page has loaded, and Back is ignored while interaction mode is on.
 */
package com.minerex.betstack.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.minerex.betstack.App;
import com.minerex.betstack.R;
import com.minerex.betstack.communication.BDResponse;
import com.minerex.betstack.communication.IMessageReceived;
import com.minerex.betstack.communication.methods.UserTermsAndConditionsMethod;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class TermsAndConditionsActivity extends AppCompatActivity {

    public static final String TERMS_AND_CONDITIONS_ID_EXTRA = "terms_and_conditions_id_extra";
    public static final String IS_IN_INTERACTION_MODE_EXTRA = "is_in_interaction_mode_extra";

    private boolean isInInteractionMode;
    int termsAndConditionsId;
    private View agreeButton;
    private View disagreeButton;

    /**
     * Listeners are built here but read termsAndConditionsId only when clicked, so they use the
     * value that onCreate reads from the intent.
     */
    public TermsAndConditionsActivity() {
        final TermsAndConditionsActivity activity = this;
        onAgreeButtonClickListener = view -> {
            final App app = App.instance;
            // Two time values are sent: the current instant in UTC and, separately, the device's
            // default time zone.
            app.processor.userTermsAndConditions(
                app.deviceUUID,
                DateTime.now(DateTimeZone.UTC),
                DateTime.now().getZone(),
                termsAndConditionsId,
                new IMessageReceived<UserTermsAndConditionsMethod.Response>() {
                    @Override
                    public void onMessageReceived(UserTermsAndConditionsMethod.Response response) {
                        // The accepted id is stored only after the server confirms, so a failed
                        // request leaves the stored id unchanged and the user stays on this
                        // screen.
                        app.preferences.setUserTermsAndConditionsId(termsAndConditionsId);
                        activity.navigateToSplash();
                    }

                    @Override
                    public void onError(int errorCode, BDResponse.Error error) {
                        Toast.makeText(
                            activity,
                            R.string.server_error,
                            Toast.LENGTH_LONG
                        ).show();
                    }
                }
            );
        };
        // Declining ends the whole process with status 0 instead of just finishing this activity.
        onDisagreeButtonClickListener = view -> System.exit(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_conditions);

        Intent intent = getIntent();
        // A missing extra gives id 1 and interaction mode on, so a bare intent asks the user to
        // accept terms id 1.
        termsAndConditionsId = intent.getIntExtra(TERMS_AND_CONDITIONS_ID_EXTRA, 1);
        isInInteractionMode = intent.getBooleanExtra(IS_IN_INTERACTION_MODE_EXTRA, true);

        setTitle(R.string.terms_and_conditions);
        WebView webView = findViewById(R.id.web_view);
        agreeButton = findViewById(R.id.agree_button);
        disagreeButton = findViewById(R.id.disagree_button);
        if (!isInInteractionMode) {
            agreeButton.setVisibility(View.GONE);
            disagreeButton.setVisibility(View.GONE);
        }
        // Both buttons start disabled even in interaction mode; only onPageFinished enables them,
        // so the user cannot answer before the text has loaded.
        agreeButton.setEnabled(false);
        disagreeButton.setEnabled(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // In read-only mode the buttons are hidden and never get click listeners.
                if (!isInInteractionMode) {
                    return;
                }
                agreeButton.setEnabled(true);
                disagreeButton.setEnabled(true);

                agreeButton.setOnClickListener(onAgreeButtonClickListener);
                disagreeButton.setOnClickListener(onDisagreeButtonClickListener);
            }
        });
        webView.loadUrl("http://app.example/terms_and_conditions.html");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // In interaction mode Back does nothing, so the user has to press agree or disagree.
        if (!isInInteractionMode) {
            super.onBackPressed();
        }
    }

    /**
     * Finishing after the start keeps this screen off the back stack, so Back from the splash
     * cannot return here.
     */
    final void navigateToSplash() {
        startActivity(new Intent(this, SplashScreenActivity.class));
        finish();
    }

    private View.OnClickListener onAgreeButtonClickListener;

    private View.OnClickListener onDisagreeButtonClickListener;
}
