/*
 * Receives channel-change commands (previous, next, by id, by number or by name) as intents
 * delivered to this started service and forwards each as a new intent with the same action and
 * extra. When AppConfig.liveActivityRunning is true the forwarded intent goes to the running
 * player through LocalBroadcaster; otherwise it is aimed at LiveActivity and used to start it in a
 * new task. The static helpers follow the same route and can also be called directly by other
 * code. Every path of onStartCommand returns START_STICKY.
 */
package com.ralredor.hoteltv.main;

import app.epg.AppConfig;
import app.epg.CommonUtil;
import app.epg.LocalBroadcaster;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

public class LiveService extends Service {

   /**
    * Binding is not supported: returning null means clients can only start this service, not bind
    * to it.
    */
   @Override
   public IBinder onBind(Intent intent) {
      return null;
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      // A sticky service restarted by the system can receive a null intent, so there is nothing to
      // forward.
      if(intent == null) {
         return START_STICKY;
      }

      String action = intent.getAction();
      if(CommonUtil.isEmpty(action)) {
         return START_STICKY;
      }

      Context context = getApplicationContext();

      try {
         switch(action) {
            // The step defaults to 1 when the extra is absent; for example channel_step=3 calls
            // stepPreChannel(context, 3).
            case "com.ralredor.hoteltv.action.CHANGE_CHANNEL_PRE":
               if(intent.hasExtra("channel_step")) {
                  stepPreChannel(context, intent.getIntExtra("channel_step", 1));
               } else {
                  stepPreChannel(context, 1);
               }
               break;
            case "com.ralredor.hoteltv.action.CHANGE_CHANNEL_NEXT":
               if(intent.hasExtra("channel_step")) {
                  stepNextChannel(context, intent.getIntExtra("channel_step", 1));
               } else {
                  stepNextChannel(context, 1);
               }
               break;
            case "com.ralredor.hoteltv.action.CHANGE_CHANNEL_BY_ID":
               // The id is forwarded unchanged as a string; a missing or empty id, or a null
               // context, makes this case do nothing.
               String channelId = intent.getStringExtra("channel_id");
               if(context != null && !CommonUtil.isEmpty(channelId)) {
                  Intent intentChangeId = new Intent("com.ralredor.hoteltv.action.CHANGE_CHANNEL_BY_ID");
                  intentChangeId.putExtra("channel_id", channelId);
                  // The same flag picks the route in every case: a broadcast reaches an already
                  // running player, while startActivity brings the player up with the request in
                  // its launch intent.
                  if(AppConfig.liveActivityRunning) {
                     LocalBroadcaster.getInstance(context).sendBroadcast(intentChangeId);
                  } else {
                     intentChangeId.setClass(context, LiveActivity.class);
                     // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                     // non-activity context.
                     intentChangeId.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                     context.startActivity(intentChangeId);
                  }
               }
               break;
            case "com.ralredor.hoteltv.action.CHANGE_CHANNEL_BY_NUM":
               String channelNum = intent.getStringExtra("channel_num");
               // Checking the number and converting it to an int happen inside
               // switchChannelByNumber, not here.
               switchChannelByNumber(context, channelNum);
               break;
            case "com.ralredor.hoteltv.action.CHANGE_CHANNEL_BY_NAME":
               String channelName = intent.getStringExtra("channel_name");
               // A missing or empty name is ignored; otherwise the name travels as a string in the
               // forwarded intent.
               if(!CommonUtil.isEmpty(channelName)) {
                  Intent intentChangeName = new Intent("com.ralredor.hoteltv.action.CHANGE_CHANNEL_BY_NAME");
                  intentChangeName.putExtra("channel_name", channelName);
                  if(AppConfig.liveActivityRunning) {
                     LocalBroadcaster.getInstance(context).sendBroadcast(intentChangeName);
                  } else {
                     intentChangeName.setClass(context, LiveActivity.class);
                     intentChangeName.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                     context.startActivity(intentChangeName);
                  }
               }
               break;
         }
      } catch(Throwable ignored) {
      }

      // Any exception or error raised by the switch is swallowed above, so a failed request still
      // ends here.
      return START_STICKY;
   }

   /**
    * Accepts only one to four digits, so the value always fits an int; for example "0012" is sent
    * as the int 12, while "", "-5", "1.5" and "12345" are dropped. The forwarded extra is an int,
    * unlike the string the service receives.
    */
   public static void switchChannelByNumber(Context context, String channelNum) {
      if(!CommonUtil.isEmpty(channelNum) && TextUtils.isDigitsOnly(channelNum) && channelNum.length() <= 4) {
         Intent intent = new Intent("com.ralredor.hoteltv.action.CHANGE_CHANNEL_BY_NUM");
         intent.putExtra("channel_num", Integer.parseInt(channelNum));
         if(AppConfig.liveActivityRunning) {
            LocalBroadcaster.getInstance(context).sendBroadcast(intent);
         } else {
            intent.setClass(context, LiveActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
         }

      }
   }

   /**
    * The step is forwarded as given, with no range check, so zero or negative values pass through;
    * a null context does nothing.
    */
   public static void stepPreChannel(Context context, int channelStep) {
      if(context != null) {
         Intent intent = new Intent("com.ralredor.hoteltv.action.CHANGE_CHANNEL_PRE");
         intent.putExtra("channel_step", channelStep);

         if(AppConfig.liveActivityRunning) {
            LocalBroadcaster.getInstance(context).sendBroadcast(intent);
         } else {
            intent.setClass(context, LiveActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
         }

      }
   }

   /**
    * Mirror of stepPreChannel for the opposite direction, with the same null-context rule and
    * unchecked step.
    */
   public static void stepNextChannel(Context context, int channelStep) {
      if(context != null) {
         Intent intent = new Intent("com.ralredor.hoteltv.action.CHANGE_CHANNEL_NEXT");
         intent.putExtra("channel_step", channelStep);
         if(AppConfig.liveActivityRunning) {
            LocalBroadcaster.getInstance(context).sendBroadcast(intent);
         } else {
            intent.setClass(context, LiveActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
         }
      }
   }

}
