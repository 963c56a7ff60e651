/*
 * Handles Firebase Cloud Messaging events. A received data payload that has a "type" key becomes a
 * broadcast with action ABaseAuthActivity.ACTION_UPDATE_CURRENT_FLIGHT, carrying type plus the
 * optional zoneId and message values as extras; a notification payload is only logged. A refreshed
 * token goes to the AuthUser singleton when it is non-empty and an instance exists.
 */
package com.prinoro.kaidu.services;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.prinoro.kaidu.ABaseAuthActivity;
import com.prinoro.kaidu.network.AuthUser;

import java.util.Map;

public class KaiduFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> data = remoteMessage.getData();
            Log.d(TAG, "Message data payload: " + data);

            // Data without a "type" key sends no broadcast, even when other keys are present.
            if(data.containsKey("type")){
                Intent intentRoute = new Intent(ABaseAuthActivity.ACTION_UPDATE_CURRENT_FLIGHT);
                intentRoute.putExtra("type", data.get("type"));
                if(data.containsKey("zoneId")){
                    intentRoute.putExtra("zoneId", data.get("zoneId"));
                }
                if(data.containsKey("message")){
                    // The data key "message" is stored under the extra name "zoneMessage", so
                    // receivers must read that name.
                    intentRoute.putExtra("zoneMessage", data.get("message"));
                }
                sendBroadcast(intentRoute);
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Title: " + remoteMessage.getNotification().getTitleLocalizationKey());
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBodyLocalizationKey());
        }
    }

    @Override
    public void onNewToken(String token) {

        Log.d(TAG, "Refreshed token: " + token);
        // Null or empty tokens are ignored, and with no AuthUser instance the token goes nowhere.
        if(token != null && !"".equals(token)){
            AuthUser authUser = AuthUser.getInstance();
            if(authUser != null){
                authUser.onNewGCMToken(token);
            }
        }
    }
}
