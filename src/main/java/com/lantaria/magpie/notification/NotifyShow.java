package com.lantaria.magpie.notification;

import android.app.Notification;

public class NotifyShow {

    /**
     * Don't let anyone instantiate this
     */
    private NotifyShow() {

    }
    /**
     * One Notification is shared by all callers. The setters change it in place, so whatever is
     * posted carries the last values set.
     */
    public static Notification notification = new Notification();
    
    //set the status bar icon
    public static void setIcon(int iconId) {
        notification.icon = iconId;
    }
    
    //set the ticker text
    public static void setTickerText(CharSequence tickerText) {
        notification.tickerText = tickerText;
    }
    
    //set the message time
    public static void setWhen(long when) {
        notification.when = when;
    }
    
    //set sound
    public static void setSound (){
    	// Assigns rather than ORs, so any other default flags are cleared.
    	notification.defaults = Notification.DEFAULT_SOUND ;
    }
    
}
