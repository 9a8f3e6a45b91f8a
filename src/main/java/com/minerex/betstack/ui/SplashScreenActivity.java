/*
 * Shows a splash layout while asking the server for the current terms-and-conditions id. If that
 * id differs from the one the user last accepted, the terms screen opens in interaction mode. If
 * the ids match or the request fails, the main screen opens. Both paths wait briefly and then
 * finish the splash activity.
 */
package com.minerex.betstack.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.minerex.betstack.App;
import com.minerex.betstack.R;
import com.minerex.betstack.communication.BDResponse;
import com.minerex.betstack.communication.IMessageReceived;
import com.minerex.betstack.communication.methods.TermsAndConditionsMethod;
import com.minerex.betstack.utils.TaskUtils;

public class SplashScreenActivity
	extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);

		// The stored id is read once, before the request, and then compared inside the callback.
		int userTermsAndConditionsId = App.instance.preferences.getUserTermsAndConditionsId();

		App.instance.processor.termsAndConditions(
			new IMessageReceived<TermsAndConditionsMethod.Response>()
			{
				@Override
				public void onMessageReceived(TermsAndConditionsMethod.Response response)
				{
					// Terms changed since the user last accepted them
					if (userTermsAndConditionsId != response.termsAndConditionsId)
						navigateToTermsAndConditions(response.termsAndConditionsId);
					else
						navigateToMain();
				}

				@Override
				public void onError(int errorCode, BDResponse.Error error)
				{
					// Any error falls through to the main screen, so a failed request does not
					// block startup.
					navigateToMain();
				}
			});
	}

	private void navigateToMain()
	{
		final SplashScreenActivity activity = this;

		// The switch is delayed by the 300 passed to postOnMainAfter, and it runs on the main
		// thread.
		TaskUtils.postOnMainAfter(300, () ->
		{
			activity.startActivity(new Intent(activity, MainActivity.class));
			// Finishing the splash activity keeps it out of the back stack, so pressing back
			// cannot return to it.
			activity.finish();
		});
	}

	private void navigateToTermsAndConditions(int termsAndConditionsId)
	{
		final SplashScreenActivity activity = this;

		TaskUtils.postOnMainAfter(300, () ->
		{
			Intent intent = new Intent(activity, TermsAndConditionsActivity.class);
			intent.putExtra(TermsAndConditionsActivity.TERMS_AND_CONDITIONS_ID_EXTRA,
				termsAndConditionsId);
			// Interaction mode is set to true here, unlike the read-only view opened from the main
			// menu.
			intent.putExtra(TermsAndConditionsActivity.IS_IN_INTERACTION_MODE_EXTRA, true);

			activity.startActivity(intent);
			activity.finish();
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
}
