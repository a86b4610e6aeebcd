/*
 * Handles two broadcasts from the card package. The reminder action's extras are persisted through
 * OneplusCardPageHelper and then either shown on the clock or cleared from it. The refresh action
 * reloads the card fragment with showCards. Any other action is ignored.
 */
package com.ixlalor.hydrogen.launcher.append;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class OneplusCardReminderReceiver extends BroadcastReceiver{
    private final String ACTION_REMINDER_STRING = "com.ixlalor.card.reminder.launcher";
    private final String ACTION_REFRESH_STRING = "com.ixlalor.card.refresh";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(action.equals(ACTION_REMINDER_STRING)){
            Bundle extras = intent.getExtras();
            if(extras != null){
                OneplusCardPageHelper cardPageHelper = OneplusCardPageHelper.getInstance();
                // The extras are stored before being applied, so the state is kept even when no
                // launcher is available to display it.
                cardPageHelper.storeReminderIntentExtra(context, extras);
                boolean isToRemind = extras.getBoolean("isToRemind", false);
                if(isToRemind){
                    OneplusCardPageHelper.getInstance().showRemindMessage(extras);
                }else {
                    OneplusCardPageHelper.getInstance().hideRemindMessage();
                }
            }
        }else if(action.equals(ACTION_REFRESH_STRING)){
            OneplusCardPageHelper.getInstance().showCards();
        }
    }
}
