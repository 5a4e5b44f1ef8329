/*
 * Makes the player, full-screen and picture-in-picture, and casting controls callable from
 * JavaScript in a WebView. Each annotated method forwards one call to one of three APIs passed to
 * the constructor. Results that are objects or lists go back as JSON strings from the shared
 * JsonConverter instance, and setViewingDirection and moveViewingDirection parse JSON strings back
 * into objects. As a PlayerUIListener it also relays uiReady and setUiSizes from the page to the
 * listener given at construction. It keeps no state beyond the four references, and no method
 * checks them for null.
 */
package com.bitmovin.player.ui;

import android.webkit.JavascriptInterface;

import com.bitmovin.player.api.PlayerAPI;
import com.bitmovin.player.api.RemoteControlAPI;
import com.bitmovin.player.api.UserInterfaceAPI;
import com.bitmovin.player.config.Thumbnail;
import com.bitmovin.player.config.vr.Vector3;
import com.bitmovin.player.config.vr.ViewingDirection;
import com.bitmovin.player.json.JsonConverter;

/**
 * Used to make the Player API accessible from JavaScript (Inside WebView)
 */
public class PlayerUIJavaScriptInterface implements PlayerUIListener {
    /**
     * Assigned only in the constructor; every bridge call is routed to one of these depending on
     * whether it concerns playback, the view, or casting.
     */
    private PlayerAPI playerApi;
    private UserInterfaceAPI userInterfaceApi;
    private PlayerUIListener listener;
    private RemoteControlAPI remoteControlApi;

    /**
     * Stores the references as given; the listener is the native side that receives the page's
     * uiReady and setUiSizes notifications.
     */
    public PlayerUIJavaScriptInterface(PlayerAPI playerApi, UserInterfaceAPI userInterfaceApi, PlayerUIListener listener, RemoteControlAPI remoteControlApi) {
        this.playerApi = playerApi;
        this.userInterfaceApi = userInterfaceApi;
        this.listener = listener;
        this.remoteControlApi = remoteControlApi;
    }

    /**
     * The WebView invokes JavaScript interface methods on its own background thread, not the main
     * thread, so the listener and the APIs below are all reached from that thread.
     */
    @Override
    @JavascriptInterface
    public void uiReady() {
        listener.uiReady();
    }

    @JavascriptInterface
    public void play() {
        playerApi.play();
    }

    @JavascriptInterface
    public void pause() {
        playerApi.pause();
    }

    @JavascriptInterface
    public void seek(double time) {
        // The time arrives unchanged from the JavaScript number; no range check is made here, so
        // negative or past-duration values are left to the player.
        playerApi.seek(time);
    }

    @JavascriptInterface
    public double getCurrentTime() {
        return playerApi.getCurrentTime();
    }

    @JavascriptInterface
    public double getDuration() {
        return playerApi.getDuration();
    }

    @JavascriptInterface
    public boolean isMuted() {
        return playerApi.isMuted();
    }

    @JavascriptInterface
    public boolean isPaused() {
        return playerApi.isPaused();
    }

    @JavascriptInterface
    public boolean isPlaying() {
        return playerApi.isPlaying();
    }

    @JavascriptInterface
    public void mute() {
        playerApi.mute();
    }

    @JavascriptInterface
    public void unmute() {
        playerApi.unmute();
    }

    @JavascriptInterface
    public void setVolume(int volume) {
        // Passed straight through; any clamping of the volume is left to the player.
        playerApi.setVolume(volume);
    }

    @JavascriptInterface
    public int getVolume() {
        return playerApi.getVolume();
    }

    @JavascriptInterface
    public boolean isLive() {
        return playerApi.isLive();
    }

    @JavascriptInterface
    public double getTimeShift() {
        return playerApi.getTimeShift();
    }

    @JavascriptInterface
    public void timeShift(double timeShift) {
        playerApi.timeShift(timeShift);
    }

    @JavascriptInterface
    public double getMaxTimeShift() {
        return playerApi.getMaxTimeShift();
    }

    @JavascriptInterface
    public void enterFullscreen() {
        userInterfaceApi.enterFullscreen();
    }

    @JavascriptInterface
    public void exitFullscreen() {
        userInterfaceApi.exitFullscreen();
    }

    @JavascriptInterface
    public boolean isFullscreen() {
        return userInterfaceApi.isFullscreen();
    }

    @JavascriptInterface
    public boolean isPictureInPicture() {
        return userInterfaceApi.isPictureInPicture();
    }

    @JavascriptInterface
    public boolean isPictureInPictureAvailable() {
        return userInterfaceApi.isPictureInPictureAvailable();
    }

    @JavascriptInterface
    public void enterPictureInPicture() {
        userInterfaceApi.enterPictureInPicture();
    }

    @JavascriptInterface
    public void exitPictureInPicture() {
        userInterfaceApi.exitPictureInPicture();
    }

    @JavascriptInterface
    public void castStop() {
        remoteControlApi.castStop();
    }

    @JavascriptInterface
    public void castVideo() {
        remoteControlApi.castVideo();
    }

    @JavascriptInterface
    public boolean isCasting() {
        return remoteControlApi.isCasting();
    }

    @JavascriptInterface
    public boolean isCastAvailable() {
        return remoteControlApi.isCastAvailable();
    }

    @JavascriptInterface
    public String getAvailableSubtitles() {
        // The bridge can only return primitives and strings, so lists and objects like this one
        // are returned as JSON text that the page must parse.
        return JsonConverter.getInstance().toJson(playerApi.getAvailableSubtitles());
    }

    @JavascriptInterface
    public String getAvailableVideoQualities() {
        return JsonConverter.getInstance().toJson(playerApi.getAvailableVideoQualities());
    }

    @JavascriptInterface
    public String getVideoQuality() {
        return JsonConverter.getInstance().toJson(playerApi.getVideoQuality());
    }

    /**
     * Takes the quality's identifier string, not the JSON object that getVideoQuality returns, so
     * the getter and setter are not symmetric.
     */
    @JavascriptInterface
    public void setVideoQuality(String videoQuality) {
        playerApi.setVideoQuality(videoQuality);
    }

    @JavascriptInterface
    public String getPlaybackVideoData() {
        return JsonConverter.getInstance().toJson(playerApi.getPlaybackVideoData());
    }

    @JavascriptInterface
    public void setSubtitle(String subtitleId) {
        // Expects a subtitle identifier; the page takes it from the JSON returned by
        // getAvailableSubtitles.
        playerApi.setSubtitle(subtitleId);
    }

    @JavascriptInterface
    public String getSubtitle() {
        return JsonConverter.getInstance().toJson(playerApi.getSubtitle());
    }

    @JavascriptInterface
    public String getAvailableAudio() {
        return JsonConverter.getInstance().toJson(playerApi.getAvailableAudio());
    }

    @JavascriptInterface
    public String getAudio() {
        return JsonConverter.getInstance().toJson(playerApi.getAudio());
    }

    @JavascriptInterface
    public void setAudio(String audioId) {
        // Like setSubtitle, this takes an identifier rather than the serialized audio object.
        playerApi.setAudio(audioId);
    }

    @JavascriptInterface
    public void setPlaybackSpeed(float speed) {
        playerApi.setPlaybackSpeed(speed);
    }

    @JavascriptInterface
    public float getPlaybackSpeed() {
        return playerApi.getPlaybackSpeed();
    }

    @JavascriptInterface
    public String getThumbnail(double time) {
        // Looks up the thumbnail for the given playback time and returns the converter's JSON for
        // whatever the player gives back.
        Thumbnail thumbnail = playerApi.getThumbnail(time);
        return JsonConverter.getInstance().toJson(thumbnail);
    }

    @JavascriptInterface
    public int getDroppedVideoFrames() {
        return playerApi.getDroppedVideoFrames();
    }

    @JavascriptInterface
    public double getVideoBufferLength() {
        return playerApi.getVideoBufferLength();
    }

    @JavascriptInterface
    public double getAudioBufferLength() {
        return playerApi.getAudioBufferLength();
    }

    @JavascriptInterface
    public void setStereo(boolean stereo) {
        playerApi.setStereo(stereo);
    }

    @JavascriptInterface
    public void enableGyroscope() {
        playerApi.enableGyroscope();
    }

    @JavascriptInterface
    public void disableGyroscope() {
        playerApi.disableGyroscope();
    }

    @JavascriptInterface
    public boolean isGyroscopeEnabled() {
        return playerApi.isGyroscopeEnabled();
    }

    @JavascriptInterface
    public boolean getStereo() {
        // Exposed to the page as getStereo, but reads the player's isStereo.
        return playerApi.isStereo();
    }

    @JavascriptInterface
    public String getViewingDirection() {
        ViewingDirection viewingDirection = playerApi.getViewingDirection();
        return JsonConverter.getInstance().toJson(viewingDirection);
    }

    @JavascriptInterface
    public void setViewingDirection(String viewingDirectionString) {
        // The string must be JSON that the converter can map onto ViewingDirection, the same shape
        // getViewingDirection returns, so the page can read a direction, change it and send it
        // back; the parsed object is handed on without further checks.
        ViewingDirection viewingDirection = JsonConverter.getInstance().fromJson(viewingDirectionString, ViewingDirection.class);
        playerApi.setViewingDirection(viewingDirection);
    }

    @JavascriptInterface
    public void moveViewingDirection(String offsetString) {
        // Parses a Vector3 from JSON and passes it to the player's moveViewingDirection as an
        // offset.
        Vector3 offset = JsonConverter.getInstance().fromJson(offsetString, Vector3.class);
        playerApi.moveViewingDirection(offset);
    }

    @JavascriptInterface
    public void setViewingDirectionChangeEventInterval(double interval) {
        playerApi.setViewingDirectionChangeEventInterval(interval);
    }

    @JavascriptInterface
    public double getViewingDirectionChangeEventInterval() {
        return playerApi.getViewingDirectionChangeEventInterval();
    }

    @JavascriptInterface
    public void setViewingDirectionChangeThreshold(double threshold) {
        playerApi.setViewingDirectionChangeThreshold(threshold);
    }

    @JavascriptInterface
    public double getViewingDirectionChangeThreshold() {
        return playerApi.getViewingDirectionChangeThreshold();
    }

    @JavascriptInterface
    public String getConfig() {
        return JsonConverter.getInstance().toJson(playerApi.getConfig());
    }

    @Override
    @JavascriptInterface
    public void setUiSizes(double actualWidth, double actualHeight) {
            // Relays the page's measured width and height to the listener unchanged.
            listener.setUiSizes(actualWidth, actualHeight);
    }

    @JavascriptInterface
    public void setAudioQuality(String audioQualityId) {
        // Takes an audio quality identifier; getAudioQuality and getAvailableAudioQualities return
        // the JSON objects from which the page reads it.
        playerApi.setAudioQuality(audioQualityId);
    }

    @JavascriptInterface
    public String getAudioQuality() {
        return JsonConverter.getInstance().toJson(playerApi.getAudioQuality());
    }

    @JavascriptInterface
    public String getAvailableAudioQualities() {
        return JsonConverter.getInstance().toJson(playerApi.getAvailableAudioQualities());
    }
}
