/*
 * Shows a fixed about dialog: its layout is inflated once, the email label is filled from a string
 * resource, OK dismisses the fragment and the Facebook button opens a page outside the app. The
 * static showDialog is the entry point; it drops any dialog already shown under the
 * "bd_about_dialog" tag in the same transaction, so at most one copy appears, and puts that
 * transaction on the back stack.
 */
package com.minerex.betstack.ui.common.bd_about_dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minerex.betstack.R;

public class BDAboutDialog extends DialogFragment {

    public BDAboutDialog() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bd_about_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView emailTextView = view.findViewById(R.id.email);
        emailTextView.setText(R.string.label_about_email);
        View okButtonView = view.findViewById(R.id.ok_button);
        okButtonView.setOnClickListener(onOkButtonClickListener);
        View facebookButton = view.findViewById(R.id.facebook_button);
        facebookButton.setOnClickListener(onFacebookButtonClickListener);
    }

    final private View.OnClickListener onOkButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BDAboutDialog.this.dismiss();
        }
    };

    final private View.OnClickListener onFacebookButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // getPackageInfo throws when the Facebook app is absent, which sends control to
                // the catch block; that block also catches a failing startActivity, so either case
                // falls back to opening the web address with ACTION_VIEW.
                BDAboutDialog.this.getContext().getPackageManager().getPackageInfo("com.facebook.katana", 0); //Checks if FB is even installed.

                final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/<id_here>")); //Trys to make intent with FB's URI
                BDAboutDialog.this.getActivity().startActivity(i);

            } catch (Exception e) {
                final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/<user_name_here>")); //catches and opens a url to the desired page
                BDAboutDialog.this.getActivity().startActivity(i);
            }
        }
    };

    public static void showDialog(AppCompatActivity activity) {

        final FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("bd_about_dialog");
        if (prev != null) {
            ft.remove(prev);
        }

        // The back-stack entry lets Back pop the whole transaction, and show commits it with the
        // tag used for the lookup above.
        ft.addToBackStack(null);
        BDAboutDialog dialog = new BDAboutDialog();
        dialog.show(ft, "bd_about_dialog");
    }
}
