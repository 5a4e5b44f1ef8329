package com.bitmovin.player.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.bitmovin.player.BitmovinPlayer;
import com.bitmovin.player.api.event.data.PausedEvent;
import com.bitmovin.player.api.event.data.PlayEvent;
import com.bitmovin.player.api.event.data.PlaybackFinishedEvent;
import com.bitmovin.player.api.event.data.ReadyEvent;
import com.bitmovin.player.api.event.data.SourceLoadedEvent;
import com.bitmovin.player.api.event.listener.OnPausedListener;
import com.bitmovin.player.api.event.listener.OnPlayListener;
import com.bitmovin.player.api.event.listener.OnPlaybackFinishedListener;
import com.bitmovin.player.api.event.listener.OnReadyListener;
import com.bitmovin.player.api.event.listener.OnSourceLoadedListener;
import com.bitmovin.player.config.media.SourceItem;
import com.google.android.exoplayer2.ui.R;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.NotificationUtil;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Renders a media notification for a {@link BitmovinPlayer} and handles the playback actions
 * shown in it.
 */
@SuppressWarnings("all")
public class BitmovinPlayerNotificationManager {

    public static final String ACTION_PLAY = "com.bitmovin.player.play";
    public static final String ACTION_PAUSE = "com.bitmovin.player.pause";
    public static final String ACTION_REPLAY = "com.bitmovin.player.replay";
    public static final String ACTION_STOP = "com.bitmovin.player.stop";
    public static final String ACTION_FAST_FORWARD = "com.bitmovin.player.ffwd";
    public static final String ACTION_REWIND = "com.bitmovin.player.rewind";

    public static final int DEFAULT_FAST_FORWARD_MS = 15000;
    public static final int DEFAULT_REWIND_MS = 5000;
    private final Context applicationContext;
    private final String channelId;
    @Nullable
    private final CustomActionReceiver customActionReceiver;
    private final int notificationId;
    private final MediaDescriptionAdapter mediaDescriptionAdapter;
    private final Handler handler;
    private final NotificationManagerCompat notificationManager;
    private final PlaybackActionReceiver actionReceiver;
    private final IntentFilter intentFilter;
    private final Map<String, NotificationCompat.Action> playbackActions;
    private final Map<String, NotificationCompat.Action> customActions;

    private OnSourceLoadedListener sourceLoadedListener = new OnSourceLoadedListener() {
        @Override
        public void onSourceLoaded(SourceLoadedEvent event) {
            startNotification();
        }
    };

    private OnReadyListener readyListener = new OnReadyListener() {
        @Override
        public void onReady(ReadyEvent event) {
            startNotification();
        }
    };

    private OnPlayListener playListener = new OnPlayListener() {
        @Override
        public void onPlay(PlayEvent event) {
            startNotification();
        }
    };

    private OnPausedListener pausedListener = new OnPausedListener() {
        @Override
        public void onPaused(PausedEvent event) {
            startNotification();
        }
    };

    private OnPlaybackFinishedListener playbackFinishedListener = new
            OnPlaybackFinishedListener() {
        @Override
        public void onPlaybackFinished(PlaybackFinishedEvent event) {
            startNotification();
        }
    };

    private boolean usePlayPauseActions;
    private boolean ongoing;
    private boolean colorized;
    private boolean useChronometer;
    private int color;
    @DrawableRes
    private int smallIcon;
    private int defaults;
    private int visibility;
    private int priority;
    private long rewindIncrementMs;
    private long fastForwardIncrementMs;
    @Nullable
    private NotificationListener notificationListener;
    @Nullable
    private BitmovinPlayer player;
    private boolean notificationShown;
    @Nullable
    private String stopActionName;
    @Nullable
    private PendingIntent stopIntent;
    private int badgeIconType;
    @Nullable
    private MediaSessionCompat.Token mediaSessionToken;
    private int iconRequestCounter;

    public static BitmovinPlayerNotificationManager createWithNotificationChannel(
            Context context,
            String channelId,
            @StringRes int channelName,
            int notificationId,
            MediaDescriptionAdapter mediaDescriptionAdapter) {
        NotificationUtil.createNotificationChannel(
                context, channelId, channelName, NotificationUtil.IMPORTANCE_LOW);
        return new BitmovinPlayerNotificationManager(context, channelId, notificationId,
                mediaDescriptionAdapter);
    }

    public BitmovinPlayerNotificationManager(
            Context context,
            String channelId,
            int notificationId,
            @Nullable MediaDescriptionAdapter mediaDescriptionAdapter) {
        this(context, channelId, notificationId, mediaDescriptionAdapter, null);
    }

    public BitmovinPlayerNotificationManager(
            Context context,
            String channelId,
            int notificationId,
            @Nullable MediaDescriptionAdapter mediaDescriptionAdapter,
            @Nullable CustomActionReceiver customActionReceiver) {
        applicationContext = context.getApplicationContext();
        this.channelId = channelId;
        this.notificationId = notificationId;
        this.mediaDescriptionAdapter = mediaDescriptionAdapter != null ?
                mediaDescriptionAdapter : new DefaultMediaDescriptor(
                applicationContext.getAssets());
        this.customActionReceiver = customActionReceiver;
        handler = new Handler(Looper.getMainLooper());
        notificationManager = NotificationManagerCompat.from(context);
        actionReceiver = new PlaybackActionReceiver();
        intentFilter = new IntentFilter();
        usePlayPauseActions = true;
        ongoing = true;
        colorized = true;
        useChronometer = true;
        color = Color.TRANSPARENT; // Use system default.
        smallIcon = R.drawable.exo_icon_play;
        defaults = 0; // Don't alert the user by default.
        priority = NotificationCompat.PRIORITY_LOW;
        fastForwardIncrementMs = DEFAULT_FAST_FORWARD_MS;
        rewindIncrementMs = DEFAULT_REWIND_MS;
        stopActionName = null;
        badgeIconType = NotificationCompat.BADGE_ICON_SMALL;
        visibility = NotificationCompat.VISIBILITY_PUBLIC;

        // Every built-in and custom action name is added to the filter, so the receiver registered
        // in startNotification receives broadcasts for all of them.
        playbackActions = createPlaybackActions(context);
        for (String action : playbackActions.keySet()) {
            intentFilter.addAction(action);
        }
        // Custom action names share the same lookup path as the built-in ones, so a custom name
        // that matches a built-in action is shadowed by the built-in action in createNotification.
        customActions =
                customActionReceiver != null
                        ? customActionReceiver.createCustomActions(context)
                        : Collections.<String, NotificationCompat.Action>emptyMap();
        for (String action : customActions.keySet()) {
            intentFilter.addAction(action);
        }
        // The stop intent is always prepared from the built-in stop action, but it only takes
        // effect once setStopAction names a stop action.
        stopIntent = Assertions.checkNotNull(playbackActions.get(ACTION_STOP)).actionIntent;
    }

    /**
     * Sets the player to be connected to the manager. The manager will
     * create notifications for the current source item as long as the player
     * is not null. Disconnect the player using this method by setting the value to {@code null}.
     *
     * @param player The player to be connected to the {@code BitmovinPlayerNotificationManager}
     */
    public final void setPlayer(@Nullable BitmovinPlayer player) {
        // Setting the same player again does nothing, which keeps its listeners from being
        // registered twice.
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            removePlayerListeners(this.player);
            // The notification is only hidden when the player is disconnected; when one player is
            // swapped for another it stays up and is posted again for the new player.
            if (player == null) {
                hideNotification();
            }
        }
        this.player = player;
        if (this.player != null) {
            addPlayerListeners(this.player);
            // Without a source item no notification is posted here, and the source loaded listener
            // shows it once a source arrives.
            if (this.player.getConfig().getSourceItem() != null) {
                startNotification();
            }
        }
    }

    /**
     * Sets the {@link NotificationListener} to listen for notification events.
     */
    public final void setNotificationListener(@Nullable NotificationListener listener) {
        notificationListener = listener;
    }

    /**
     * Sets the fast forward increment in milliseconds. A value of zero or less hides the fast
     * forward action. The default is {@link #DEFAULT_FAST_FORWARD_MS}.
     */
    public final void setFastForwardIncrementMs(long fastForwardIncrementMs) {
        if (this.fastForwardIncrementMs == fastForwardIncrementMs) {
            return;
        }
        this.fastForwardIncrementMs = fastForwardIncrementMs;
        refreshNotification();
    }

    /**
     * Sets the rewind increment in milliseconds. A value of zero or less hides the rewind action.
     * The default is {@link #DEFAULT_REWIND_MS}.
     */
    public final void setRewindIncrementMs(long rewindIncrementMs) {
        if (this.rewindIncrementMs == rewindIncrementMs) {
            return;
        }
        this.rewindIncrementMs = rewindIncrementMs;
        refreshNotification();
    }

    /**
     * Sets whether the play and pause actions should be included. The default is {@code true}.
     */
    public final void setUsePlayPauseActions(boolean usePlayPauseActions) {
        if (this.usePlayPauseActions == usePlayPauseActions) {
            return;
        }
        this.usePlayPauseActions = usePlayPauseActions;
        refreshNotification();
    }

    /**
     * Sets the stop action. The default is {@code null}, which means no stop action is shown.
     *
     * <p>You can use {@link #ACTION_STOP} for a standard stop button or pass a custom action.
     */
    public final void setStopAction(@Nullable String action) {
        if (Util.areEqual(action, stopActionName)) {
            return;
        }
        stopActionName = action;
        if (ACTION_STOP.equals(stopActionName)) {
            stopIntent = Assertions.checkNotNull(playbackActions.get(ACTION_STOP)).actionIntent;
        } else if (action != null) {
            // A custom stop action has to be present in the map built by createCustomActions,
            // otherwise checkNotNull throws.
            stopIntent = Assertions.checkNotNull(customActions.get(action)).actionIntent;
        } else {
            stopIntent = null;
        }
        refreshNotification();
    }

    /**
     * Sets the {@link MediaSessionCompat.Token} used by the media style of the notification.
     */
    public final void setMediaSessionToken(MediaSessionCompat.Token sessionToken) {
        if (Util.areEqual(mediaSessionToken, sessionToken)) {
            return;
        }
        mediaSessionToken = sessionToken;
        refreshNotification();
    }

    /**
     * Sets the badge icon type.
     *
     * <p>Possible badge icon types are {@link NotificationCompat#BADGE_ICON_NONE}, {@link
     * NotificationCompat#BADGE_ICON_SMALL} and {@link NotificationCompat#BADGE_ICON_LARGE}.
     *
     * <p>The default value is {@link NotificationCompat#BADGE_ICON_SMALL}.
     */
    public final void setBadgeIconType(int badgeIconType) {
        if (this.badgeIconType == badgeIconType) {
            return;
        }
        switch (badgeIconType) {
            case NotificationCompat.BADGE_ICON_NONE:
            case NotificationCompat.BADGE_ICON_SMALL:
            case NotificationCompat.BADGE_ICON_LARGE:
                this.badgeIconType = badgeIconType;
                refreshNotification();
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Sets whether the notification should be colorized. When set, the color set with {@link
     * #setColor(int)} will be used as the background color for the notification.
     *
     * <p>The default value is {@code true}.
     */
    public final void setColorized(boolean colorized) {
        if (this.colorized == colorized) {
            return;
        }
        this.colorized = colorized;
        refreshNotification();
    }

    /**
     * Sets the default notification options as a combination of {@link
     * Notification#DEFAULT_LIGHTS}, {@link Notification#DEFAULT_SOUND} and {@link
     * Notification#DEFAULT_VIBRATE}.
     *
     * <p>The default value is {@code 0}.
     */
    public final void setDefaults(int defaults) {
        if (this.defaults == defaults) {
            return;
        }
        this.defaults = defaults;
        refreshNotification();
    }

    /**
     * Sets the color to be used to colorize the key areas of notifications on Android 5.0+.
     *
     * <p>Pass {@link Color#TRANSPARENT} to use the system default color. The default value is
     * {@link Color#TRANSPARENT}.
     */
    public final void setColor(int color) {
        if (this.color == color) {
            return;
        }
        this.color = color;
        refreshNotification();
    }

    /**
     * Sets whether the notification is ongoing. The default value is {@code true}.
     */
    public final void setOngoing(boolean ongoing) {
        if (this.ongoing == ongoing) {
            return;
        }
        this.ongoing = ongoing;
        refreshNotification();
    }

    /**
     * Sets the priority of a notification for use on Android 7.1 and lower.
     *
     * <p>If not specified the default priority is {@link NotificationCompat#PRIORITY_LOW}.
     *
     * @param priority One of {@link NotificationCompat#PRIORITY_MAX}, {@link
     *     NotificationCompat#PRIORITY_HIGH}, {@link NotificationCompat#PRIORITY_DEFAULT}, {@link
     *     NotificationCompat#PRIORITY_LOW} or {@link NotificationCompat#PRIORITY_MIN}.
     */
    public final void setPriority(int priority) {
        if (this.priority == priority) {
            return;
        }
        switch (priority) {
            case NotificationCompat.PRIORITY_MAX:
            case NotificationCompat.PRIORITY_HIGH:
            case NotificationCompat.PRIORITY_DEFAULT:
            case NotificationCompat.PRIORITY_LOW:
            case NotificationCompat.PRIORITY_MIN:
                this.priority = priority;
                refreshNotification();
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Sets the small icon of the notification.
     *
     * @param smallIcon the small icon of the notification.
     */
    public final void setSmallIcon(@DrawableRes int smallIcon) {
        if (this.smallIcon == smallIcon) {
            return;
        }
        this.smallIcon = smallIcon;
        refreshNotification();
    }

    /**
     * Sets whether to use a {@link NotificationCompat.Builder#setUsesChronometer chronometer} for
     * the currently playing media. The default value is {@code true}.
     */
    public final void setUseChronometer(boolean useChronometer) {
        if (this.useChronometer == useChronometer) {
            return;
        }
        this.useChronometer = useChronometer;
        refreshNotification();
    }

    /**
     * Sets the notification visibility for use on Android 5.0+. The default value is {@link
     * NotificationCompat#VISIBILITY_PUBLIC}.
     */
    public final void setVisibility(int visibility) {
        if (this.visibility == visibility) {
            return;
        }
        switch (visibility) {
            case NotificationCompat.VISIBILITY_PUBLIC:
            case NotificationCompat.VISIBILITY_PRIVATE:
            case NotificationCompat.VISIBILITY_SECRET:
                this.visibility = visibility;
                refreshNotification();
                break;
            default:
                // An unsupported visibility throws IllegalStateException, whereas the other
                // setters throw IllegalArgumentException.
                throw new IllegalStateException();
        }
    }

    private Notification postNotification(@Nullable Bitmap largeIcon) {
        Notification notification = createNotification(player, largeIcon);
        notificationManager.notify(notificationId, notification);
        return notification;
    }

    private void startNotification() {
        if (player == null) {
            return;
        }
        // Each call posts a fresh notification, but the receiver is registered and the listener
        // told only on the first call after the notification was hidden.
        Notification notification = postNotification(null);
        if (notificationShown) {
            return;
        }
        notificationShown = true;
        // Registering the receiver happens only while the notification is shown, and
        // hideNotification unregisters it, so the two calls are always paired.
        applicationContext.registerReceiver(actionReceiver, intentFilter);
        if (notificationListener != null) {
            notificationListener.onNotificationStarted(notificationId, notification);
        }
    }

    private void refreshNotification() {
        // Setters only repost a notification that is already shown; before that point they simply
        // store the value.
        if (notificationShown && player != null) {
            postNotification(null);
        }
    }

    private void hideNotification() {
        if (!notificationShown) {
            return;
        }
        notificationManager.cancel(notificationId);
        notificationShown = false;
        // The receiver is unregistered only when notificationShown was true, which rules out
        // unregistering one that was never registered.
        applicationContext.unregisterReceiver(actionReceiver);
        if (notificationListener != null) {
            notificationListener.onNotificationCancelled(notificationId);
        }
    }

    protected Notification createNotification(
            BitmovinPlayer player, @Nullable Bitmap largeIcon) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(applicationContext, channelId);

        List<String> actionNames = getActions(player);
        for (int i = 0; i < actionNames.size(); i++) {
            String actionName = actionNames.get(i);
            // Built-in actions take precedence over custom ones with the same name, and names that
            // appear in neither map are skipped.
            NotificationCompat.Action action =
                    playbackActions.containsKey(actionName)
                            ? playbackActions.get(actionName)
                            : customActions.get(actionName);
            if (action != null) {
                builder.addAction(action);
            }
        }

        android.support.v4.media.app.NotificationCompat.MediaStyle mediaStyle =
                new android.support.v4.media.app.NotificationCompat.MediaStyle();
        builder.setStyle(mediaStyle);
        if (mediaSessionToken != null) {
            mediaStyle.setMediaSession(mediaSessionToken);
        }
        mediaStyle.setShowActionsInCompactView(getActionIndicesForCompactView(player));
        // While an ad is playing, the cancel button and the delete intent are both left out.
        boolean stopIsEnabled = stopActionName != null && !player.isAd();
        mediaStyle.setShowCancelButton(stopIsEnabled);
        if (stopIsEnabled && stopIntent != null) {
            builder.setDeleteIntent(stopIntent);
            mediaStyle.setCancelButtonIntent(stopIntent);
        }

        builder
                .setBadgeIconType(badgeIconType)
                .setOngoing(ongoing)
                .setColor(color)
                .setColorized(colorized)
                .setSmallIcon(smallIcon)
                .setVisibility(visibility)
                .setPriority(priority)
                .setDefaults(defaults);
        if (useChronometer
                && !player.isLive()
                && player.isPlaying()
                && !player.isStalled()) {
            // The start time is moved back by the playback position so the chronometer shows
            // elapsed media time. For example, at 30.5 s of playback the start time is set to now
            // minus 30500 ms.
            builder
                    .setWhen(System.currentTimeMillis() - (long)(player.getCurrentTime() * 1000))
                    .setShowWhen(true)
                    .setUsesChronometer(true);
        } else {
            builder.setShowWhen(false).setUsesChronometer(false);
        }

        SourceItem sourceItem = player.getConfig().getSourceItem();
        builder.setContentTitle(sourceItem == null ? null : sourceItem.getTitle());
        builder.setContentText(sourceItem == null ? null : sourceItem.getDescription());

        // A non-null icon passed in comes from a completed asynchronous load, so the adapter is
        // not asked again. Every new request increments the counter, which makes any earlier
        // callbacks stale.
        if (largeIcon == null) {
            largeIcon =
                    mediaDescriptionAdapter.getCurrentLargeIcon(
                            player, new LargeIconCallback(++iconRequestCounter));
        }
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }

        PendingIntent pendingIntent = mediaDescriptionAdapter.createCurrentContentIntent(player);
        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }

        return builder.build();
    }

    /**
     * Returns the names of the actions to include in the notification for a given player, in the
     * order in which they should be displayed.
     *
     * <p>Can be overridden to customize the actions based on the player state.
     *
     * @return The names of the actions to include in the notification for a given player.
     */
    protected List<String> getActions(BitmovinPlayer player) {
        List<String> stringActions = new ArrayList<>();
        // During an ad the notification shows no actions at all.
        if (player.isAd()) {
            return stringActions;
        }
        // The rewind action is placed first so that play/pause falls at index 1, which is what
        // getActionIndicesForCompactView relies on.
        if (rewindIncrementMs > 0) {
            stringActions.add(ACTION_REWIND);
        }
        if (usePlayPauseActions) {
            // Any state that is neither playing nor paused, such as finished playback, offers
            // replay, and the receiver treats replay as play.
            if (player.isPlaying()) {
                stringActions.add(ACTION_PAUSE);
            } else if (player.isPaused()) {
                stringActions.add(ACTION_PLAY);
            } else {
                stringActions.add(ACTION_REPLAY);
            }
        }
        if (fastForwardIncrementMs > 0) {
            stringActions.add(ACTION_FAST_FORWARD);
        }
        if (customActionReceiver != null) {
            stringActions.addAll(customActionReceiver.getCustomActions(player));
        }
        // Only the built-in stop action appears as a button here; a custom stop action shows up
        // through the custom action list or the cancel button.
        if (ACTION_STOP.equals(stopActionName)) {
            stringActions.add(stopActionName);
        }
        return stringActions;
    }

    /**
     * Returns the indices of actions out of the actions returned by {@link #getActions(BitmovinPlayer)}
     * that should be shown in compact view.
     *
     * <p>Can be overridden to customize the compact view based on the player state.
     *
     * @return The indices of actions that should be shown in compact view.
     */
    protected int[] getActionIndicesForCompactView(BitmovinPlayer player) {
        // The play/pause action follows the rewind action, if there is one; during an ad there are
        // no actions to point at
        return !usePlayPauseActions || player.isAd() ? new int[0] : new int[] {rewindIncrementMs > 0 ? 1 : 0};
    }

    @SuppressWarnings("UnspecifiedImmutableFlag")
    private static Map<String, NotificationCompat.Action> createPlaybackActions(Context context) {
        Map<String, NotificationCompat.Action> actions = new HashMap<>();
        // Each intent is limited to this app's package, so the broadcasts reach only this
        // application's receiver.
        Intent intent = new Intent(ACTION_PAUSE).setPackage(context.getPackageName());
        actions.put(
                ACTION_PAUSE,
                new NotificationCompat.Action(
                        com.bitmovin.player.R.drawable.exo_notification_pause,
                        context.getString(com.bitmovin.player.R.string.exo_controls_pause_description),
                        PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)));

        intent = new Intent(ACTION_PLAY).setPackage(context.getPackageName());
        actions.put(
                ACTION_PLAY,
                new NotificationCompat.Action(
                        com.bitmovin.player.R.drawable.exo_notification_play,
                        context.getString(com.bitmovin.player.R.string.exo_controls_play_description),
                        PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)));

        intent = new Intent(ACTION_REPLAY).setPackage(context.getPackageName());
        actions.put(
                ACTION_REPLAY,
                new NotificationCompat.Action(
                        com.bitmovin.player.R.drawable.bitmovin_notification_replay,
                        context.getString(com.bitmovin.player.R.string.bitmovin_controls_replay_description),
                        PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)));

        intent = new Intent(ACTION_STOP).setPackage(context.getPackageName());
        actions.put(
                ACTION_STOP,
                new NotificationCompat.Action(
                        com.bitmovin.player.R.drawable.exo_notification_stop,
                        context.getString(com.bitmovin.player.R.string.exo_controls_stop_description),
                        PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)));

        intent = new Intent(ACTION_REWIND).setPackage(context.getPackageName());
        actions.put(
                ACTION_REWIND,
                new NotificationCompat.Action(
                        com.bitmovin.player.R.drawable.exo_notification_rewind,
                        context.getString(com.bitmovin.player.R.string.exo_controls_rewind_description),
                        PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)));

        intent = new Intent(ACTION_FAST_FORWARD).setPackage(context.getPackageName());
        actions.put(
                ACTION_FAST_FORWARD,
                new NotificationCompat.Action(
                        com.bitmovin.player.R.drawable.exo_notification_fastforward,
                        context.getString(com.bitmovin.player.R.string.exo_controls_fastforward_description),
                        PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)));
        return actions;
    }

    private void addPlayerListeners(BitmovinPlayer player) {
        player.addEventListener(playListener);
        player.addEventListener(pausedListener);
        player.addEventListener(sourceLoadedListener);
        player.addEventListener(readyListener);
        player.addEventListener(playbackFinishedListener);
    }

    private void removePlayerListeners(BitmovinPlayer player) {
        player.removeEventListener(playListener);
        player.removeEventListener(pausedListener);
        player.removeEventListener(sourceLoadedListener);
        player.removeEventListener(readyListener);
        player.removeEventListener(playbackFinishedListener);
    }

    /**
     * Callback to deliver a large icon for the notification that was loaded asynchronously.
     */
    public final class LargeIconCallback {

        private final int requestId;

        private LargeIconCallback(int requestId) {
            this.requestId = requestId;
        }

        /**
         * Sets the large icon to be used in the media notification.
         *
         * @param largeIcon The large icon.
         */
        public void onIconLoaded(final Bitmap largeIcon) {
            if (largeIcon != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the most recent icon request gets posted, so an icon that arrives
                        // late for a previous source cannot overwrite a newer notification. The
                        // check runs on the main thread, where the counter is also updated.
                        if (player != null && requestId == iconRequestCounter && notificationShown) {
                            postNotification(largeIcon);
                        }
                    }
                });
            }
        }
    }

    private class PlaybackActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            BitmovinPlayer player = BitmovinPlayerNotificationManager.this.player;
            // Broadcasts that arrive after the player is disconnected or the notification is
            // hidden are ignored.
            if (player == null || !notificationShown) {
                return;
            }

            String action = intent.getAction();
            // Treat replay intents as play intents
            if (ACTION_REPLAY.equals(action)) {
                action = ACTION_PLAY;
            }

            if (ACTION_PLAY.equals(action) || ACTION_PAUSE.equals(action)) {
                if (ACTION_PLAY.equals(action)) {
                    player.play();
                } else {
                    player.pause();
                }
            } else if (ACTION_FAST_FORWARD.equals(action) || ACTION_REWIND.equals(action)) {
                // Increments are given in milliseconds and the player works in seconds, so 15000
                // ms becomes +15.0 and 5000 ms of rewind becomes −5.0.
                long offset = ACTION_FAST_FORWARD.equals(action) ? fastForwardIncrementMs : -rewindIncrementMs;
                // Live streams move by time shift instead of by seek.
                if (player.isLive()) {
                    player.timeShift(player.getTimeShift() + (offset / 1000.0));
                } else {
                    player.seek(player.getCurrentTime() + (offset / 1000.0));
                }
            } else if (ACTION_STOP.equals(action)) {
                // Unload runs before hiding, and hiding unregisters the receiver that is handling
                // this very broadcast.
                player.unload();
                hideNotification();
            } else if (customActionReceiver != null && customActions.containsKey(action)) {
                customActionReceiver.onCustomAction(player, action, intent);
            }
        }
    }
}
