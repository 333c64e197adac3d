/*
 * Posts a notification each time the broadcast arrives. Its text comes from the "alarm_message"
 * extra, and tapping it reopens AppMain.
 */
package com.sytetra.android.FacyCam;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class PushReceiver  extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
    	try {
    		// With no extras this throws; the catch below prints the error and nothing is posted.
    		String contentText = intent.getExtras().getString("alarm_message");
            NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE); 
            Intent openAppIntent = new Intent(context,AppMain.class);
            // CLEAR_TOP with SINGLE_TOP brings back a running AppMain instead of stacking a new
            // copy.
            openAppIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates it on
            // each alarm.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, openAppIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            
			Notification.Builder builder = new Notification.Builder(context);
			// From Android 8 a notification without a channel is dropped.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// Creating a channel that already exists changes nothing, so this is safe to
				// repeat.
				nm.createNotificationChannel(new NotificationChannel("reminder", "Facy Camera", NotificationManager.IMPORTANCE_DEFAULT));
				builder.setChannelId("reminder");
			}
			Notification notification = builder.setContentIntent(contentIntent).
					setSmallIcon(R.drawable.notify_icon).
					setContentTitle("Facy Camera").
			        setContentText(contentText).
			        setAutoCancel(true).setOngoing(true).build();
			// The fixed id 1 means each new alarm replaces the notification already shown.
			nm.notify(1, notification);
    	} 
    	catch (Exception e) {  
    		e.printStackTrace();
    	}	        
    }
}
