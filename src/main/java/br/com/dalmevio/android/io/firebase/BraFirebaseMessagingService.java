/*
 * Turns incoming Firebase Cloud Messaging messages into app actions or system notifications. The
 * message's data map is turned into JSON text, and a title is read from it: the "title" field
 * first, then "collapse_key". The title picks the action. "transaction" posts a notification that
 * opens NotificationActivity carrying the domain and token ids. "sync" and "domain_conf" only set
 * request flags through SharedPreferenceUtil. Every other title posts a notification that opens
 * MainActivity and shows the raw JSON text as its body. All notifications go to the
 * "default_channel" channel under the same NOTIFICATION_ID, so a new one replaces the one before
 * it.
 */
package br.com.dalmevio.android.io.firebase;

import br.com.dalmevio.android.MainActivity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import android.util.Log;

import br.com.dalmevio.android.NotificationActivity;
import br.com.unipassbra.android.R;
import br.com.dalmevio.android.util.AshUtil;
import br.com.dalmevio.android.util.SharedPreferenceUtil;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

public class BraFirebaseMessagingService extends FirebaseMessagingService {
    public static final int NOTIFICATION_ID = 1;
    private static final String TAG = "BRA_F_MessagingService";
    private static final String PARAM_TITLE_KEY = "collapse_key";
    private static final String PARAM_TITLE = "title";
    private static final String PARAM_TEXT = "body";
    private static final String TITLE_MESSAGE = "message";
    private static final String TITLE_SYNC = "sync";
    private static final String TITLE_DOMAIN_CONF = "domain_conf";
    private static final String TITLE_AUTH = "authentication";
    private static final String TITLE_INF = "information";
    private static final String TITLE_UPD = "update";
    private static final String TITLE_TRANSACTION = "transaction";
    private static final String TITLE_ALERT = "alert";
    private static final String PARAM_DOMAIN_NAME = "domainName";
    private static final String PARAM_DOMAIN_ID = "domainId";
    private static final String PARAM_TOKEN_ID = "tokenId";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Concatenating with "" turns the data map into its JSON text, e.g. {"title":"sync"}. All
        // later processing works on this string; the notification payload below is only logged.
        String strnotif = "" + new JSONObject(remoteMessage.getData());
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
        BraProcessaPushRaw(strnotif);

    }

    /**
     * Shows the notification payload's own title and body as they are, without looking at the data
     * map.
     */
    private void BraProcessaPush(RemoteMessage.Notification notification) {
        sendNotification(notification.getTitle(), notification.getBody());
    }

    private void BraProcessaPushRaw(String notification) {
        String strTitulo = null;
        strTitulo = AshUtil.getDataFromLabel(PARAM_TITLE, 34, notification);

        // This fallback reads the same "collapse_key" text that PARAM_TITLE_KEY holds, with the
        // same 34 argument as every other lookup here.
        if (strTitulo == null) strTitulo = AshUtil.getDataFromLabel("collapse_key", 34, notification);

        if (strTitulo == null) {
            handleRaw("Sem titulo", notification);
        } else {
            // compareTo(...) == 0 is exact, case-sensitive equality, so "Transaction" falls
            // through to the "Nao identificado :" branch. No branch tests TITLE_ALERT, so "alert"
            // also ends there.
            if (strTitulo.compareTo(TITLE_TRANSACTION) == 0) {
                processaTransaction(notification);
            } else if (strTitulo.compareTo(TITLE_SYNC) == 0) {
                // Sync only records a request flag; the user sees no notification.
                handleReceivedSendToSyncMessage();
            } else if (strTitulo.compareTo(TITLE_DOMAIN_CONF) == 0) {
                String domain = AshUtil.getDataFromLabel(PARAM_DOMAIN_ID, 34, notification);

                if (domain != null) {
                    handleReceivedDomainConfigurationMessage(domain);
                } else {
                    // Without a domainId the configuration flag is not set; a notification with an
                    // error title is shown instead.
                    handleRaw(strTitulo + " Erro ao obter o identificador de dominio", notification);
                }
            } else if (strTitulo.compareTo(TITLE_MESSAGE) == 0) {
                // The message, authentication, information and update titles all show a
                // notification whose body is the whole JSON string.
                handleRaw(strTitulo, notification);
            } else if (strTitulo.compareTo(TITLE_AUTH) == 0) {
                handleRaw(strTitulo, notification);
            } else if (strTitulo.compareTo(TITLE_INF) == 0) {
                handleRaw(strTitulo, notification);
            } else if (strTitulo.compareTo(TITLE_UPD) == 0) {
                handleRaw(strTitulo, notification);
            } else {
                handleRaw("Nao identificado :" + strTitulo, notification);
            }
        }


    }

    /**
     * The packet text is passed on unchanged as the notification body.
     */
    public void handleRaw(String Titulo, String Pacote) {
        sendNotification(Titulo, Pacote);
    }

    private void handleReceivedSendToSyncMessage() {
        //Request sync to retrieve data from server.
        SharedPreferenceUtil sharedPreferenceUtil = new SharedPreferenceUtil(getApplicationContext());
        // A new SharedPreferenceUtil is built on the application context for each call; only the
        // flag is written.
        sharedPreferenceUtil.setSyncRequested(true);

    }

    private void handleReceivedDomainConfigurationMessage(String domainId) {
        //Request sync to retrieve data from server.
        SharedPreferenceUtil sharedPreferenceUtil = new SharedPreferenceUtil(getApplicationContext());
        sharedPreferenceUtil.setSyncRequestedDomainConfiguration(true, domainId);

    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageTitle FCM message title received.
     * @param messageBody  FCM message body received.
     */
    private void sendNotification(String messageTitle, String messageBody) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT lets the tap intent fire only once. FLAG_IMMUTABLE
        // meets the mutability flag that recent Android versions require.
        PendingIntent PIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        String channelId = "default_channel";
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_dalmevio)
                        .setContentTitle(messageTitle)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(sound)
                        .setContentIntent(PIntent);


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

// Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This id must match the builder's channelId, or the notification has no channel on
            // Oreo and later. Creating a channel that already exists does not add a second one.
            String channelId2 = "default_channel";
            NotificationChannel channel = new NotificationChannel(channelId2,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // NOTIFICATION_ID is 1 for every notification, so this replaces any transaction
        // notification still showing.
        notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }


    /**
     * All three fields, domainName, domainId and tokenId, must be present. If any one is missing,
     * the method returns and shows nothing.
     */
    public void processaTransaction(String tot) {
        String domainName = AshUtil.getDataFromLabel(PARAM_DOMAIN_NAME, 34, tot);
        if (domainName == null) return;
        String strDomainid = AshUtil.getDataFromLabel(PARAM_DOMAIN_ID, 34, tot);
        if (strDomainid == null) return;
        String strTokenId = AshUtil.getDataFromLabel(PARAM_TOKEN_ID, 34, tot);
        if (strTokenId == null) return;
        Bundle b = new Bundle();
        // The numbers are parsed before the try block, so a NumberFormatException from a
        // non-numeric id leaves this method uncaught.
        b.putInt("domainuid", Integer.parseInt(strDomainid));
        long tokenId = Long.parseLong(strTokenId);

        //---use Intent to load the NotificationActivity---
        Intent intent = new Intent(this, NotificationActivity.class);
        // NotificationActivity receives the extras under the keys domainuid (int),
        // transact_req_key (int) and token_ID (long).
        b.putInt("transact_req_key", 745);
        b.putLong("token_ID", tokenId);
        intent.putExtras(b);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing request-code-0 PendingIntent, so
        // a tap delivers the latest transaction's ids.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        try {
            Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            String channelId = "default_channel";
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.drawable.ic_dalmevio)
                            .setContentTitle("Solicitação")
                            .setContentText("Autorização de acesso")
                            .setAutoCancel(true)
                            .setSound(sound)
                            .setContentIntent(pIntent);


            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

// Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId2 = "default_channel";
                NotificationChannel channel = new NotificationChannel(channelId2,
                        "Channel human readable title",
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }

            // Uses the same id as sendNotification, so this replaces any message notification that
            // is showing.
            notificationManager.notify(NOTIFICATION_ID, mBuilder.build());

        } catch (SecurityException s) {
            // Only SecurityException is caught. It is logged and no notification appears.
            Log.e(TAG, "Erro ao criar notificação", s);
        }


    }

}
