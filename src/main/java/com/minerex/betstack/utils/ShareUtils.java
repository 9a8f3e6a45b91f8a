/*
 * Renders a bet as a fixed-width card off-screen, saves it as a PNG in the external cache and
 * opens the system share chooser. shareBet picks the single-bet or multibet builder by the bet's
 * type, then hands the returned view to Utils.getBitmapFromView. Views are inflated without a
 * parent, so every builder sets layout params and runs measure and layout by hand to give the view
 * a real size before it is drawn. The multibet builder calls the sub-bet builder once per leg and
 * stacks the results in its container. Every share writes the same file name, so each new share
 * overwrites the last image.
 */
package com.minerex.betstack.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minerex.betstack.App;
import com.minerex.betstack.R;
import com.minerex.betstack.data.AppActions;
import com.minerex.betstack.data.BetStatus;
import com.minerex.betstack.data.IBet;
import com.minerex.betstack.data.UIBet;
import com.minerex.betstack.data.UIMultibet;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

public class ShareUtils {

    //region Public
    public static View getAndFillSingleViewForShare(final Context context, final UIBet singleBet) {
        // Inflating with a null root drops the root's XML layout params, which is why explicit
        // params are set on the next line.
        View singleBetView = LayoutInflater.from(context).inflate(R.layout.share_bet_view_single, null, false);
        singleBetView.setLayoutParams(new ViewGroup.LayoutParams((int)Utils.convertDpToPixel(340, context), (int)Utils.convertDpToPixel(190, context)));
        // EXACTLY fixes the size regardless of content. At 480 dpi, 340 dp becomes 1020 px and 190
        // dp becomes 570 px.
        singleBetView.measure(View.MeasureSpec.makeMeasureSpec((int)Utils.convertDpToPixel(340, context), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec((int)Utils.convertDpToPixel(190, context), View.MeasureSpec.EXACTLY));
        // Laying out at the origin gives the view a non-zero width and height, which
        // getBitmapFromView needs to size its bitmap.
        singleBetView.layout(0, 0, singleBetView.getMeasuredWidth(), singleBetView.getMeasuredHeight());

        TextView statusLineTextView = singleBetView.findViewById(R.id.status);
        ImageView sportStripImageView = singleBetView.findViewById(R.id.sport_icon);
        TextView sportNameTextView = singleBetView.findViewById(R.id.sport);
        TextView betShortNameTextView = singleBetView.findViewById(R.id.line_1);
        TextView betInfoMiddleTextView = singleBetView.findViewById(R.id.line_2);
        TextView betInfoBottomTextView = singleBetView.findViewById(R.id.line_3);

        TextView createdDateDayTextView = singleBetView.findViewById(R.id.date);
        TextView createdDateMonthTextView = singleBetView.findViewById(R.id.month);
        TextView createdDateTimeTextView = singleBetView.findViewById(R.id.time);


        // The same date feeds three separate fields: day of month, short month name and 24-hour
        // time.
        createdDateDayTextView.setText(singleBet.data.date.toString("dd"));
        createdDateMonthTextView.setText(singleBet.data.date.toString("MMM"));
        createdDateTimeTextView.setText(singleBet.data.date.toString("HH:mm"));

        // An unsettled bet hides the status line. Void is blue, half win and win use the primary
        // color, and any other status is red.
        if (singleBet.getStatus() != BetStatus.UNSETTLED) {
            switch (singleBet.getStatus()) {
                case BetStatus.VOID:
                    statusLineTextView.setTextColor(context.getResources().getColor(R.color.bd_blue_color));
                    break;
                case BetStatus.HALF_WIN:
                case BetStatus.WIN:
                    statusLineTextView.setTextColor(context.getResources().getColor(R.color.primary));
                    break;
                default:
                    statusLineTextView.setTextColor(context.getResources().getColor(R.color.bd_red_color));
                    break;
            }
            statusLineTextView.setText(BetStatus.getName(context, singleBet.getStatus()));
        } else {
            statusLineTextView.setVisibility(View.GONE);
        }
        // The sport's drawable resource fills the image strip.
        sportStripImageView.setImageDrawable(context.getResources().getDrawable(singleBet.sport.imageResId));

        // The league name is appended after a slash when present. A sport named Tennis with league
        // Open gives "Tennis/Open"; with no league it is just "Tennis".
        String sportText = context.getString(singleBet.sport.nameResId);
        if (singleBet.league != null) {
            sportText += "/" + singleBet.league.name;
        }
        sportNameTextView.setText(sportText);
        betShortNameTextView.setText(singleBet.getName());
        // A null pick leaves an empty pick text, so an odd of 1.85 shows as " @1.85". The default
        // locale may print it as "1,85".
        String pickValue = "";
        if (singleBet.pick != null) {
            pickValue = singleBet.pick.value;
        }
        betInfoMiddleTextView.setText(String.format(Locale.getDefault(), "%s @%.2f", pickValue, singleBet.data.odd));
        // The stake is rounded to a whole number and shown out of 10, then a tab and the bookmaker
        // name. A stake of 7.6 gives "8/10".
        betInfoBottomTextView.setText(String.format(Locale.getDefault(), "%.0f/10\t%s", singleBet.data.stake, singleBet.bookmaker.name));

        return singleBetView;
    }

    /**
     * Same filling as the single-bet card, but with a different layout and a height of 130 dp.
     * That height matches the per-item height the multibet builder reserves for each leg.
     */
    public static View getAndFillSubBetViewForShare(final Context context, final UIBet subBet) {
        View singleBetView = LayoutInflater.from(context).inflate(R.layout.share_bet_view_sub_bet, null, false);
        singleBetView.setLayoutParams(new ViewGroup.LayoutParams((int)Utils.convertDpToPixel(340, context), (int)Utils.convertDpToPixel(130, context)));
        singleBetView.measure(View.MeasureSpec.makeMeasureSpec((int)Utils.convertDpToPixel(340, context), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec((int)Utils.convertDpToPixel(130, context), View.MeasureSpec.EXACTLY));
        singleBetView.layout(0, 0, singleBetView.getMeasuredWidth(), singleBetView.getMeasuredHeight());

        TextView statusLineTextView = singleBetView.findViewById(R.id.status);
        ImageView sportStripImageView = singleBetView.findViewById(R.id.sport_icon);
        TextView sportNameTextView = singleBetView.findViewById(R.id.sport);
        TextView betShortNameTextView = singleBetView.findViewById(R.id.line_1);
        TextView betInfoMiddleTextView = singleBetView.findViewById(R.id.line_2);
        TextView betInfoBottomTextView = singleBetView.findViewById(R.id.line_3);

        TextView createdDateDayTextView = singleBetView.findViewById(R.id.date);
        TextView createdDateMonthTextView = singleBetView.findViewById(R.id.month);
        TextView createdDateTimeTextView = singleBetView.findViewById(R.id.time);


        createdDateDayTextView.setText(subBet.data.date.toString("dd"));
        createdDateMonthTextView.setText(subBet.data.date.toString("MMM"));
        createdDateTimeTextView.setText(subBet.data.date.toString("HH:mm"));

        // Status colors follow the same rule as the single-bet card: unsettled hides the line.
        if (subBet.getStatus() != BetStatus.UNSETTLED) {
            switch (subBet.getStatus()) {
                case BetStatus.VOID:
                    statusLineTextView.setTextColor(context.getResources().getColor(R.color.bd_blue_color));
                    break;
                case BetStatus.HALF_WIN:
                case BetStatus.WIN:
                    statusLineTextView.setTextColor(context.getResources().getColor(R.color.primary));
                    break;
                default:
                    statusLineTextView.setTextColor(context.getResources().getColor(R.color.bd_red_color));
                    break;
            }
            statusLineTextView.setText(BetStatus.getName(context, subBet.getStatus()));
        } else {
            statusLineTextView.setVisibility(View.GONE);
        }
        sportStripImageView.setImageDrawable(context.getResources().getDrawable(subBet.sport.imageResId));
        String sportText = context.getString(subBet.sport.nameResId);
        if (subBet.league != null) {
            sportText += "/" + subBet.league.name;
        }
        sportNameTextView.setText(sportText);
        betShortNameTextView.setText(subBet.getName());
        String pickValue = "";
        if (subBet.pick != null) {
            pickValue = subBet.pick.value;
        }
        betInfoMiddleTextView.setText(String.format(Locale.getDefault(), "%s @%.2f", pickValue, subBet.data.odd));
        betInfoBottomTextView.setText(String.format(Locale.getDefault(), "%.0f/10\t%s", subBet.data.stake, subBet.bookmaker.name));

        return singleBetView;
    }

    /**
     * Builds the multibet card: a header with status, name, odd and stake, with each sub-bet card
     * stacked below it. The total height is 150 dp for the header plus 130 dp per sub-bet.
     */
    public static View getAndFillMultiViewForShare(final Context context, final UIMultibet multibet) {
        final int additionalHeight_dp = 150;
        final int additionalHeightOfEachItemFromMultibetSize_dp = 130;
        // Three sub-bets give 150 + 130 × 3 = 540 dp; an empty list gives 150 dp and a zero-height
        // container.
        int resultViewHeight_dp = additionalHeight_dp +  additionalHeightOfEachItemFromMultibetSize_dp * multibet.subBets.size();

        View multibetView = LayoutInflater.from(context).inflate(R.layout.share_bet_view_multi, null, false);

        TextView statusLineTextView = multibetView.findViewById(R.id.status);
        TextView betNameTextView = multibetView.findViewById(R.id.line_1);
        TextView oddAndStakeTextView = multibetView.findViewById(R.id.line_2);

        LinearLayout subBetsContainerLayout = multibetView.findViewById(R.id.sub_bets_container);
        // The container height is the total minus the header, so exactly 130 dp per sub-bet. The
        // BELOW rule places it under the view with id header.
        RelativeLayout.LayoutParams subBetsLayoutParams = new RelativeLayout.LayoutParams((int)Utils.convertDpToPixel(340, context), (int)Utils.convertDpToPixel(resultViewHeight_dp - additionalHeight_dp, context));
        subBetsLayoutParams.addRule(RelativeLayout.BELOW, R.id.header);
        subBetsContainerLayout.setLayoutParams(subBetsLayoutParams);
        // The container gets an early exact size here; the final measure of the whole card below
        // repeats the pass for it as a child.
        subBetsContainerLayout.measure(View.MeasureSpec.makeMeasureSpec((int)Utils.convertDpToPixel(340, context), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec((int)Utils.convertDpToPixel(resultViewHeight_dp - additionalHeight_dp, context), View.MeasureSpec.EXACTLY));
        subBetsContainerLayout.layout(0, 0, subBetsContainerLayout.getMeasuredWidth(), subBetsContainerLayout.getMeasuredHeight());

        // Each leg becomes its own 130 dp card, added in list order to the container.
        for (UIBet singleBet : multibet.subBets) {
            View betView = getAndFillSubBetViewForShare(context, singleBet);
            subBetsContainerLayout.addView(betView);
        }

        // The multibet's own status is colored with the same rule as the legs.
        if (multibet.getStatus() != BetStatus.UNSETTLED) {
            switch (multibet.getStatus()) {
                case BetStatus.VOID:
                    statusLineTextView.setTextColor(context.getResources().getColor(R.color.bd_blue_color));
                    break;
                case BetStatus.HALF_WIN:
                case BetStatus.WIN:
                    statusLineTextView.setTextColor(context.getResources().getColor(R.color.primary));
                    break;
                default:
                    statusLineTextView.setTextColor(context.getResources().getColor(R.color.bd_red_color));
                    break;
            }
            statusLineTextView.setText(BetStatus.getName(context, multibet.getStatus()));
        } else {
            statusLineTextView.setVisibility(View.GONE);
        }

        betNameTextView.setText(multibet.getName());
        // The two format parts join with two spaces. An odd of 2.5 and a stake of 5 give "@2.50
        // 5/10".
        oddAndStakeTextView.setText(String.format(Locale.getDefault(), "@%.2f " + " %.0f/10", multibet.getOdd(), multibet.getStake()));
        // The outer card is sized only after all rows are added and texts are set, so this last
        // measure and layout cover the header and every sub-bet.
        multibetView.setLayoutParams(new ViewGroup.LayoutParams((int)Utils.convertDpToPixel(340, context), (int)Utils.convertDpToPixel(resultViewHeight_dp, context)));
        multibetView.measure(View.MeasureSpec.makeMeasureSpec((int)Utils.convertDpToPixel(340, context), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec((int)Utils.convertDpToPixel(resultViewHeight_dp, context), View.MeasureSpec.EXACTLY));
        multibetView.layout(0, 0, multibetView.getMeasuredWidth(), multibetView.getMeasuredHeight());
        return multibetView;
    }

    /**
     * A single bet is drawn as such; every other type is cast to UIMultibet. Any failure, such
     * as a bad cast or I/O error, is only printed, and no share sheet appears.
     */
    public static void shareBet(final Context context, IBet betToShare) {
        // The statistic is sent before anything else, so it is counted even when the share later
        // fails.
        App.getInstance().sendActionStatistics(AppActions.ShareBet);
        try {
            // Only IBet.Type.Bet goes to the single-bet builder; the resulting view is turned into
            // a bitmap the size of that card.
            Bitmap bm = Utils.getBitmapFromView(betToShare.getType() == IBet.Type.Bet ? getAndFillSingleViewForShare(context, (UIBet) betToShare) : getAndFillMultiViewForShare(context, (UIMultibet) betToShare));
            // The fixed file name in the external cache means each share replaces the previous
            // image.
            File shareFile = new File(context.getExternalCacheDir(), "bd_share.png");
            try (FileOutputStream fileOutputStream = new FileOutputStream(shareFile)) {
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bm.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);

                fileOutputStream.flush();
            }

            // The file is made readable by everyone, not only its owner.
            shareFile.setReadable(true, false);
            // The authority is the package name plus ".provider". getUriForFile throws when no
            // provider with that authority covers the file, and the catch below absorbs that.
            Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", shareFile);
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The read-URI grant lets the app picked in the chooser open the content URI.
            share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.setType("image/png");
            // The chooser is titled with the share_bet string.
            context.startActivity(Intent.createChooser(share, context.getResources().getString(R.string.share_bet)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion
}
