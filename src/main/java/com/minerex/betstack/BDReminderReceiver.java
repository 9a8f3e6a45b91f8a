/*
 * Runs on each broadcast from the alarm that App schedules, finds the bets due a reminder within
 * the stored minutes, and posts one tray notification for them. A single bet gets its game name as
 * title and is keyed by its own id or, when it belongs to a multibet, by the multibet id. Several
 * bets share id -1, with a count title and a comma-separated list of games. Every bet returned is
 * then marked reminderShown and saved.
 */
package com.minerex.betstack;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.minerex.betstack.data.Bet;
import com.minerex.betstack.data.Team;
import com.minerex.betstack.utils.NotificationUtils;

import java.util.List;
import java.util.Locale;

public class BDReminderReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // onReceive runs on the main thread, so the database reads and updates below run there
        // synchronously.
        checkForReminders(context);
    }

    private void checkForReminders(Context context) {
        Log.i("BD Service ", "check for bets");
        // The minutes value is 5 unless changed, because App fills that default on start. 0 is
        // "off" in the settings.
        int minutes = App.instance.preferences.getMinutesToRemindForBet();
        if (minutes <= 0)
            return;
        List<Bet> bets = Bet.getAllForReminders(minutes);

        if (bets.size() == 0)
            return;

        if (bets.size() == 1) {
            Team homeTeam = Team.getById(Team.class, "team", "id", bets.get(0).homeTeamId);
            Team awayTeam = Team.getById(Team.class, "team", "id", bets.get(0).awayTeamId);
            // A missing away team leaves just the home team's name.
            String game = homeTeam.name;
            if (awayTeam != null)
                game += " - " + awayTeam.name;

            String content = context.getString(R.string.single_bet_notification_message);

            // a bet that belongs to a multibet is notified with the multibet id

            int betId = bets.get(0).id;
            boolean multibet = false;
            if (bets.get(0).multibetId != null) {
                betId = bets.get(0).multibetId;
                multibet = true;
            }
            NotificationUtils.displayTrayNotification(context, betId, multibet, game, content);

        } else {
            // For three bets, the title is "3 " followed by the localized title text.
            String title = String.format(Locale.getDefault(), "%d ", bets.size());
            title += context.getString(R.string.multiple_bets_notification_title);

            // build multiple name string with all bets
            StringBuilder sb = new StringBuilder();
            // The loop stops before the last bet so the list has no trailing comma, e.g. "A - B, C
            // - D, E".
            for (int i = 0; i < bets.size() - 1; i++) {
                Team homeTeam = Team.getById(Team.class, "team", "id", bets.get(i).homeTeamId);
                Team awayTeam = Team.getById(Team.class, "team", "id", bets.get(i).awayTeamId);
                String game = homeTeam.name;
                if (awayTeam != null)
                    game += " - " + awayTeam.name;
                sb.append(game + ", ");
            }

            // add last bet
            Team homeTeam = Team.getById(Team.class, "team", "id", bets.get(bets.size() - 1).homeTeamId);
            Team awayTeam = Team.getById(Team.class, "team", "id", bets.get(bets.size() - 1).awayTeamId);
            StringBuilder lastBet = new StringBuilder(homeTeam.name);
            if (awayTeam != null) {
                lastBet.append(" - ");
                lastBet.append(awayTeam.name);
            }

            sb.append(lastBet);
            NotificationUtils.displayTrayNotification(context, -1, false, title, sb.toString());
        }
        for (Bet bet : bets) {
            bet.reminderShown = true;
            bet.update();
        }
    }
}
