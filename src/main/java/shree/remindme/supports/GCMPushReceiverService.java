package shree.remindme.supports;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import java.util.Random;

import shree.remindme.MainActivity;
import shree.remindme.R;

public class GCMPushReceiverService  extends GcmListenerService {

    Intent intent;
    String title;
    String type;
    String message;
    Random random = new Random() ;
    /**
     * Starts once per service instance: nextInt(8999) gives 0..8998, so the id starts in
     * 1952..10950. Each notification takes the next id, so it does not replace the previous one.
     */
    int notificationId = random.nextInt(8999) + 1952;
    public int notificationIcon;

    private void showNotification(String title,String message){

        // passing into main activity
        intent = new Intent(this, MainActivity.class);

        // Reuse an existing MainActivity instance by clearing the activities above it
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT makes this PendingIntent usable only once. The notification id is its
        // request code, so each notification has its own.
        PendingIntent contentIntent = PendingIntent.getActivity(this,
                notificationId, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

    NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(notificationIcon)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setContentIntent(contentIntent)
                        .setSound(defaultSoundUri);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Posting with an id that is already showing would update that notification instead of
        // adding a new one.
        notificationManager.notify(notificationId++, notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(String from, Bundle bundle) {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationIcon = R.drawable.ic_launcher;
        }else{
            notificationIcon =R.drawable.ic_launcher;
        }

        Log.e("Notification ", "Received onMessage : "+ bundle);
        // getString returns null for a missing key. Null values go straight into the notification
        // text.
        title = bundle.getString("title");
        type =    bundle.getString("type");
        message = bundle.getString("message");

        showNotification(title ,message);
    }
}
