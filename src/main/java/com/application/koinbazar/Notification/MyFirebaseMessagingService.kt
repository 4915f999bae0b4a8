/*
 * Receives Firebase Cloud Messaging messages and turns each one into a system notification. The
 * layout and tap target depend on which key the data map holds: imageclick, referral_cta,
 * contest_cta, trade_redirection, or none of these. The keys are tested in that order and only the
 * first match runs, so a message carrying two of them is handled by the earlier branch alone. Each
 * branch builds a PendingIntent, makes sure the channel exists on Android O and later, and
 * downloads any image URL synchronously through getBitmapfromUrl before posting. onCreate must run
 * first, because it sets up the broadcast manager that three branches dereference with !!.
 */
package com.application.koinbazar.Notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.application.koinbazar.R
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.ui.HomeActivity
import com.application.koinbazar.ui.ReferralLinkActivity
import com.application.koinbazar.ui.TradeContest
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import java.net.HttpURLConnection
import java.net.URL

class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Set in onCreate. The referral, contest and trade branches dereference it with !!, so it must
     * be assigned before any message is handled.
     */
    var localBroadcastManager: LocalBroadcastManager? = null
    private val TAG = "MyFirebaseMessagingService"
    var sharedPref: SharedPreference? = null

    /**
     * Hands the refreshed registration token to the superclass only; nothing in this class stores
     * it or passes it on.
     */
    override fun onNewToken(s: String) {
        super.onNewToken(s)
    }

    /**
     * The service lifecycle calls this before any message callback, so the fields assigned here
     * are ready by the time onMessageReceived runs.
     */
    override fun onCreate() {
        sharedPref = SharedPreference(this)
        localBroadcastManager = LocalBroadcastManager.getInstance(this)
    }

    /**
     * Holds the image URL of the message being handled. Each data-keyed branch resets it from the
     * imageUrl key, or to null, before reading it, so no URL carries over from an earlier message.
     */
    var images: String? = null
    /**
     * Notification id, replaced with the truncated current time just before every notify call.
     * toInt keeps only the low 32 bits of the millisecond clock, so the value can be negative. Two
     * posts in the same millisecond get the same id, and the second replaces the first on screen.
     */
    var id: Int = System.currentTimeMillis().toInt()

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // The app name serves as both channel id and channel name, so every notification from this
        // service goes to one shared channel.
        val channelId2 = getString(R.string.app_name)
        // This only logs. An empty data map fails every containsKey test and falls to the last
        // branch, which needs a notification block.
        if (remoteMessage.data.isNotEmpty()) {
            Log.d("FCM", "Data Payload: " + remoteMessage.data)
        }
        // Only the presence of imageclick matters, not its value. Inside this branch, only an
        // actiontype of browser posts anything. Any other value, or a missing key, ends the
        // message with nothing shown, and the later branches are not tried.
        if (remoteMessage.data.containsKey("imageclick")) {
            // Kotlin's equals on a nullable String gives false for a missing actiontype instead of
            // throwing.
            if (remoteMessage.data["actiontype"].equals("browser")) {
                // The tap target is a view intent for the url value, so the system opens whichever
                // app handles that link.
                val browserIntent =
                    Intent(Intent.ACTION_VIEW, Uri.parse(remoteMessage.data["url"]))
                // PendingIntents are matched by action, data and component, not by extras.
                // Different url values therefore get separate PendingIntents even though all use
                // request code 0, while a repeated url reuses one. From Android S a mutability
                // flag is required, hence FLAG_IMMUTABLE there.
                val pendingIntent: PendingIntent =
                    PendingIntent.getActivity(
                        applicationContext,
                        0,
                        browserIntent,
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                        else
                            PendingIntent.FLAG_UPDATE_CURRENT
                    )
                val notificationManager =
                    this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // Channels exist only from Android O. Creating a channel whose id already exists
                // does not change its importance, so after the first message these calls leave the
                // user's channel settings as they are.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val importance = NotificationManager.IMPORTANCE_MAX
                    val notificationChannel =
                        NotificationChannel(channelId2, getString(R.string.app_name), importance)
                    notificationChannel.description = getString(R.string.app_name)
                    notificationChannel.enableLights(true)
                    notificationChannel.vibrationPattern = longArrayOf(0, 1000, 500, 1000)
                    notificationChannel.enableVibration(false)
                    notificationManager.createNotificationChannel(notificationChannel)
                }
                // The imageUrl key alone decides between the picture layout and the text-only
                // layout below.
                if (remoteMessage.data.containsKey("imageUrl")) {
                    images = remoteMessage.data["imageUrl"]
                } else {
                    images = null
                }
                if (images != null) {
                    // Blocks until the image is downloaded or the download fails. On failure bmp
                    // is null and the notification is still posted, without a picture.
                    val bmp: Bitmap? = getBitmapfromUrl(images)
                    // Data messages carry their text under the tittle and body keys; a missing key
                    // leaves that text empty. The picture style is set last, so it is the one the
                    // notification keeps. bigLargeIcon(null) hides the large icon in the expanded
                    // view so the picture is not shown twice.
                    val builder = NotificationCompat.Builder(
                        this, channelId2
                    )
                        .setSmallIcon(R.drawable.ic_stat_white_logo) //a resource for your custom small icon
                        .setContentTitle(remoteMessage.data["tittle"])
                        .setAutoCancel(true)
                        .setContentText(remoteMessage.data["body"])
                        .setContentIntent(pendingIntent) //the intent that is started when   the
                        // notification is clicked(default)
                        .setStyle(
                            NotificationCompat.BigTextStyle()
                                .bigText(remoteMessage.data["body"])
                        )
                        .setStyle(
                            NotificationCompat.BigPictureStyle()
                                .bigPicture(bmp).bigLargeIcon(null)
                        )
                        .setLargeIcon(bmp).setWhen(System.currentTimeMillis())
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                    // A fresh id for each post keeps every notification on screen instead of
                    // replacing the previous one.
                    id = System.currentTimeMillis().toInt()
                    notificationManager.notify(id, builder.build())
                } else {
                    // Same content as above but without an image, so the expanded view shows the
                    // whole body text.
                    val builder = NotificationCompat.Builder(
                        this, channelId2
                    )
                        .setSmallIcon(R.drawable.ic_stat_white_logo) //a resource for your custom small icon
                        .setContentTitle(remoteMessage.data["tittle"])
                        .setAutoCancel(true)
                        .setContentText(remoteMessage.data["body"])
                        .setContentIntent(pendingIntent) //the intent that is started when   the
                        // notification is clicked(default)
                        .setStyle(
                            NotificationCompat.BigTextStyle()
                                .bigText(remoteMessage.data["body"])
                        ).setWhen(System.currentTimeMillis()).setPriority(NotificationCompat.PRIORITY_MAX)
                    id = System.currentTimeMillis().toInt()
                    notificationManager.notify(id, builder.build())
                }
            }
        } else if (remoteMessage.data.containsKey("referral_cta")) {
            // Referral messages open ReferralLinkActivity on tap, with getpush set to yes and the
            // sender's redirection_key as extras. The same intent is also sent through
            // LocalBroadcastManager before the notification is built. Its PendingIntent uses the
            // current time as request code, so each referral notification keeps its own
            // redirection_key even though all of them target one activity.
            var nIntent = Intent(this, ReferralLinkActivity::class.java)
            nIntent.putExtra("getpush", "yes")
            nIntent.putExtra("redirection_key", remoteMessage.data["redirection_key"])
            localBroadcastManager!!.sendBroadcast(nIntent)

            //refferal link activity er jonno
            val pendingIntent: PendingIntent =
                PendingIntent.getActivity(
                    applicationContext,
                    System.currentTimeMillis().toInt(),
                    nIntent,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    else
                        PendingIntent.FLAG_UPDATE_CURRENT
                )


            val notificationManager =
                this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val importance = NotificationManager.IMPORTANCE_MAX
                val notificationChannel =
                    NotificationChannel(channelId2, getString(R.string.app_name), importance)
                notificationChannel.description = getString(R.string.app_name)
                notificationChannel.enableLights(true)
                notificationChannel.vibrationPattern = longArrayOf(0, 1000, 500, 1000)
                notificationChannel.enableVibration(false)
                notificationManager.createNotificationChannel(notificationChannel)
            }
            if (remoteMessage.data.containsKey("imageUrl")) {
                images = remoteMessage.data["imageUrl"]
            } else {
                images = null
            }
            // Referral notifications differ from the imageclick ones in their tap target and in
            // the action button added below.
            if (images != null) {
                val bmp: Bitmap? = getBitmapfromUrl(images)
                // The action button is labelled with the action_name value and fires the same
                // PendingIntent as tapping the notification body.
                val builder = NotificationCompat.Builder(
                    this, channelId2
                )
                    .setSmallIcon(R.drawable.ic_stat_white_logo) //a resource for your custom small icon
                    .setContentTitle(remoteMessage.data["tittle"])
                    .setAutoCancel(true)
                    .addAction(R.drawable.ic_launcher_background, remoteMessage.data["action_name"], pendingIntent)
                    .setContentText(remoteMessage.data["body"])
                    .setContentIntent(pendingIntent) //the intent that is started when   the
                    // notification is clicked(default)
                    .setStyle(
                        NotificationCompat.BigTextStyle()
                            .bigText(remoteMessage.data["body"])
                    )
                    .setStyle(
                        NotificationCompat.BigPictureStyle()
                            .bigPicture(bmp).bigLargeIcon(null)
                    )
                    .setLargeIcon(bmp).setWhen(System.currentTimeMillis())
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                id = System.currentTimeMillis().toInt()
                notificationManager.notify(id, builder.build())
            } else {
                val builder = NotificationCompat.Builder(
                    this, channelId2
                )
                    .setSmallIcon(R.drawable.ic_stat_white_logo) //a resource for your custom small icon
                    .setContentTitle(remoteMessage.data["tittle"])
                    .setAutoCancel(true)
                    .setContentText(remoteMessage.data["body"])
                    .addAction(R.drawable.ic_launcher_background, remoteMessage.data["action_name"], pendingIntent)
                    .setContentIntent(pendingIntent) //the intent that is started when   the
                    // notification is clicked(default)
                    .setStyle(
                        NotificationCompat.BigTextStyle()
                            .bigText(remoteMessage.data["body"])
                    ).setWhen(System.currentTimeMillis()).setPriority(NotificationCompat.PRIORITY_MAX)
                id = System.currentTimeMillis().toInt()
                notificationManager.notify(id, builder.build())
            }
        }
        else if (remoteMessage.data.containsKey("contest_cta")) {
            // Contest messages target TradeContest with the same extras, but their PendingIntent
            // uses request code 0. Intents that differ only in extras match, so
            // FLAG_UPDATE_CURRENT rewrites the extras of any contest notification still showing.
            // For example, after keys A and then B arrive, tapping the older notification delivers
            // B.
            var nIntent = Intent(this, TradeContest::class.java)
            nIntent.putExtra("getpush", "yes")
            nIntent.putExtra("redirection_key", remoteMessage.data["redirection_key"])
            localBroadcastManager!!.sendBroadcast(nIntent)

            val pendingIntent: PendingIntent =
                PendingIntent.getActivity(
                    applicationContext,
                    0,
                    nIntent,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    else
                        PendingIntent.FLAG_UPDATE_CURRENT
                )


            val notificationManager =
                this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val importance = NotificationManager.IMPORTANCE_MAX
                val notificationChannel =
                    NotificationChannel(channelId2, getString(R.string.app_name), importance)
                notificationChannel.description = getString(R.string.app_name)
                notificationChannel.enableLights(true)
                notificationChannel.vibrationPattern = longArrayOf(0, 1000, 500, 1000)
                notificationChannel.enableVibration(false)
                notificationManager.createNotificationChannel(notificationChannel)
            }
            if (remoteMessage.data.containsKey("imageUrl")) {
                images = remoteMessage.data["imageUrl"]
            } else {
                images = null
            }
            if (images != null) {
                val bmp: Bitmap? = getBitmapfromUrl(images)
                // Same layout as the referral branch: both the tap and the action button open
                // TradeContest.
                val builder = NotificationCompat.Builder(
                    this, channelId2
                )
                    .setSmallIcon(R.drawable.ic_stat_white_logo) //a resource for your custom small icon
                    .setContentTitle(remoteMessage.data["tittle"])
                    .setAutoCancel(true)
                    .addAction(R.drawable.ic_launcher_background, remoteMessage.data["action_name"], pendingIntent)
                    .setContentText(remoteMessage.data["body"])
                    .setContentIntent(pendingIntent) //the intent that is started when   the
                    // notification is clicked(default)
                    .setStyle(
                        NotificationCompat.BigTextStyle()
                            .bigText(remoteMessage.data["body"])
                    )
                    .setStyle(
                        NotificationCompat.BigPictureStyle()
                            .bigPicture(bmp).bigLargeIcon(null)
                    )
                    .setLargeIcon(bmp).setWhen(System.currentTimeMillis())
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                id = System.currentTimeMillis().toInt()
                notificationManager.notify(id, builder.build())
            } else {
                val builder = NotificationCompat.Builder(
                    this, channelId2
                )
                    .setSmallIcon(R.drawable.ic_stat_white_logo) //a resource for your custom small icon
                    .setContentTitle(remoteMessage.data["tittle"])
                    .setAutoCancel(true)
                    .setContentText(remoteMessage.data["body"])
                    .addAction(R.drawable.ic_launcher_background, remoteMessage.data["action_name"], pendingIntent)
                    .setContentIntent(pendingIntent) //the intent that is started when   the
                    // notification is clicked(default)
                    .setStyle(
                        NotificationCompat.BigTextStyle()
                            .bigText(remoteMessage.data["body"])
                    ).setWhen(System.currentTimeMillis()).setPriority(NotificationCompat.PRIORITY_MAX)
                id = System.currentTimeMillis().toInt()
                notificationManager.notify(id, builder.build())
            }
        }
        else if (remoteMessage.data.containsKey("trade_redirection")) {

        // Unlike the branches above, this branch takes the title, body and image from the
        // notification block, not from data. A data-only message leaves them null.
        Log.d("FCMLOGZZ", "traderedir")

        val manufacturer = Build.MANUFACTURER
        val release = Build.VERSION.RELEASE

        // This is a Uri, not text. It is null when the notification block is missing or has no image.
        var messageBody = remoteMessage.notification?.imageUrl
        // pair_name from the data map is sent in a local broadcast with action RemoteData. Any
        // receiver registered for that action in this process gets it as the pairname extra before
        // the notification is posted.
        val pairnamekey = remoteMessage.data["pair_name"]

        val intentz2: Intent = Intent("RemoteData")
        intentz2.putExtra("pairname", pairnamekey)

        localBroadcastManager!!.sendBroadcast(intentz2)

            // The tap target is HomeActivity with pairz set to Star.
            var nIntent2 = Intent(this, HomeActivity::class.java)
            nIntent2.putExtra("pairz", "Star")

            localBroadcastManager!!.sendBroadcast(nIntent2)

        // Request code 0 and the HomeActivity component match the PendingIntent of the fallback
        // branch, because intent flags are not part of the match. If a fallback message arrives
        // later, FLAG_UPDATE_CURRENT replaces these extras with that intent's, which are empty. An
        // older trade notification then opens HomeActivity without pairz.
        val pendingIntent: PendingIntent =
        PendingIntent.getActivity(
        applicationContext,
        0,
            nIntent2,
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        else
            PendingIntent.FLAG_UPDATE_CURRENT
        )


        val notificationManager =
            this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_MAX
            val notificationChannel =
                NotificationChannel(channelId2, getString(R.string.app_name), importance)
            notificationChannel.description = getString(R.string.app_name)
            notificationChannel.enableLights(true)
            notificationChannel.vibrationPattern = longArrayOf(0, 1000, 500, 1000)
            notificationChannel.enableVibration(false)
            notificationManager.createNotificationChannel(notificationChannel)
        }
        // A non-null image URI can only come from an existing notification block, which is why the
        // !! reads below hold in this branch.
        if (messageBody != null) {

            // The Uri is turned back into text for the download.
            val bmp: Bitmap? = getBitmapfromUrl(messageBody.toString())
            // The action button label comes from the trade_now data key, while the title and body
            // come from the notification block.
            val builder = NotificationCompat.Builder(
            this, channelId2
        )
            .setSmallIcon(R.drawable.ic_stat_white_logo) //a resource for your custom small icon
            .setContentTitle(remoteMessage.notification!!.title)
            .setAutoCancel(true)
            .addAction(R.drawable.ic_launcher_background, remoteMessage.data["trade_now"], pendingIntent)
            .setContentText(remoteMessage.notification!!.body)
            .setContentIntent(pendingIntent) //the intent that is started when   the
                // notification is clicked(default)
                .setStyle(
                    NotificationCompat.BigTextStyle()
                        .bigText(remoteMessage.notification!!.body)
                )
                .setStyle(
                    NotificationCompat.BigPictureStyle()
                        .bigPicture(bmp).bigLargeIcon(null)
                )
                .setLargeIcon(bmp).setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_MAX)
        id = System.currentTimeMillis().toInt()
        notificationManager.notify(id, builder.build())
        } else {
            Log.d("awesome", "notification image: " + "Else")
            // Without an image the notification block may be absent. In that case the ?. reads
            // give a null title and body, and only the icon, time and button are left.
            val builder = NotificationCompat.Builder(
                this, channelId2
            )
                .setSmallIcon(R.drawable.ic_stat_white_logo) //a resource for your custom small icon
                .setContentTitle(remoteMessage.notification?.title)
                .setAutoCancel(true)
                .addAction(R.drawable.ic_launcher_background, remoteMessage.data["trade_now"], pendingIntent)
                .setContentText(remoteMessage.notification?.body)
                .setContentIntent(pendingIntent) //the intent that is started when   the
                // notification is clicked(default)
                .setStyle(
                    NotificationCompat.BigTextStyle()
                        .bigText(remoteMessage.notification?.body)
                ).setWhen(System.currentTimeMillis()).setPriority(NotificationCompat.PRIORITY_MAX)
            id = System.currentTimeMillis().toInt()
            notificationManager.notify(id, builder.build())
        }

    }
        else {
            // The fallback also needs a notification block. A data-only message without one of the
            // keys above posts nothing.
            Log.d("FCMLOGZZ", "else")

        val manufacturer = Build.MANUFACTURER
        val release = Build.VERSION.RELEASE

        // Returning here skips channel creation and posting entirely. Past this line the
        // notification block is known to exist, so the !! reads below hold in both layouts.
        var messageBody = (remoteMessage.notification ?: return).imageUrl
        // Tapping opens HomeActivity. CLEAR_TOP reuses an instance already in the task by
        // finishing the activities above it.
        val intent = Intent(this, HomeActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val pendingIntent = PendingIntent.getActivity(
        applicationContext,
        0, intent,
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        else
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        val notificationManager =
            this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_MAX
            val notificationChannel =
                NotificationChannel(channelId2, getString(R.string.app_name), importance)
            notificationChannel.description = getString(R.string.app_name)
            notificationChannel.enableLights(true)
            notificationChannel.vibrationPattern = longArrayOf(0, 1000, 500, 1000)
            notificationChannel.enableVibration(false)
            notificationManager.createNotificationChannel(notificationChannel)
        }
        // The image URI from the notification block decides the layout, just as imageUrl does in
        // the data-keyed branches.
        if (messageBody != null) {
            Log.d("awesome", "notification image: $messageBody")

            val bmp: Bitmap? = getBitmapfromUrl(messageBody.toString())
            val builder = NotificationCompat.Builder(
            this, channelId2
        )
            .setSmallIcon(R.drawable.ic_stat_white_logo) //a resource for your custom small icon
            .setContentTitle(remoteMessage.notification!!.title)
            .setAutoCancel(true)
            .setContentText(remoteMessage.notification!!.body)
            .setContentIntent(pendingIntent) //the intent that is started when   the
                // notification is clicked(default)
                .setStyle(
                    NotificationCompat.BigTextStyle()
                        .bigText(remoteMessage.notification!!.body)
                )
                .setStyle(
                    NotificationCompat.BigPictureStyle()
                        .bigPicture(bmp).bigLargeIcon(null)
                )
                .setLargeIcon(bmp).setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_MAX)
        id = System.currentTimeMillis().toInt()
        notificationManager.notify(id, builder.build())
        } else {
            Log.d("awesome", "notification image: " + "Else")
            // The text-only layout; the expanded view shows the whole body from the notification
            // block.
            val builder = NotificationCompat.Builder(
                this, channelId2
            )
                .setSmallIcon(R.drawable.ic_stat_white_logo) //a resource for your custom small icon
                .setContentTitle(remoteMessage.notification!!.title)
                .setAutoCancel(true)
                .setContentText(remoteMessage.notification!!.body)
                .setContentIntent(pendingIntent) //the intent that is started when   the
                // notification is clicked(default)
                .setStyle(
                    NotificationCompat.BigTextStyle()
                        .bigText(remoteMessage.notification!!.body)
                ).setWhen(System.currentTimeMillis()).setPriority(NotificationCompat.PRIORITY_MAX)
            id = System.currentTimeMillis().toInt()
            notificationManager.notify(id, builder.build())
        }

    }
    }

    /**
     * Downloads and decodes an image, returning null on any failure instead of throwing. A null or
     * malformed URL, a URL whose connection is not HTTP (the cast fails), a network error, or
     * bytes BitmapFactory cannot decode all end as null. It blocks the calling thread for the
     * whole transfer, and its result may be null.
     */
    fun getBitmapfromUrl(imageUrl: String?): Bitmap? {
        return try {
            val url = URL(imageUrl)
            val connection = url
                .openConnection() as HttpURLConnection
            try {
                // The use block closes the stream after decoding, and finally disconnects, so the
                // connection is released on success and on error. An HTTP error status makes
                // getInputStream throw, and the outer catch turns that into null.
                connection.setDoInput(true)
                connection.connect()
                val input = connection.getInputStream()
                val x = input.use { BitmapFactory.decodeStream(it) }
                x
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) { // Catch the download exception
            // Catching Exception also covers the MalformedURLException from a null imageUrl, so
            // callers only need to handle a null result.
            Log.e("awesome", "Error in getting notification image: " + e.localizedMessage)
            null
        }
    }
}
