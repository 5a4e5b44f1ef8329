package com.bitmovin.player.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bitmovin.player.BitmovinPlayer;
import com.bitmovin.player.BitmovinPlayerView;

/**
 * The player's own controls: a web page over the player view, with a bar at the bottom that
 * plays, pauses, seeks, shows the time and asks for picture-in-picture and fullscreen. The page
 * drives the player through {@link PlayerUIJavaScriptInterface} and stays hidden until it reports
 * itself ready.
 */
public class PlayerUI implements PlayerUIListener {
    private static final String INTERFACE_NAME = "player";
    /** The page, shipped in the app's assets. */
    private static final String PAGE_URL = "file:///android_asset/player-ui.html";

    private final BitmovinPlayerView playerView;
    private final WebView webView;
    private boolean uiVisible = true;
    private double barHeight = 0;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public PlayerUI(BitmovinPlayerView playerView) {
        this.playerView = playerView;
        this.webView = new WebView(playerView.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Hidden until uiReady, so the page is not seen half loaded.
        webView.setVisibility(View.INVISIBLE);
        playerView.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The interface is added before loadUrl, so the page can reach it from its first script.
        setPlayer(playerView.getPlayer());
        webView.loadUrl(PAGE_URL);
    }

    /**
     * The page calls the given player from now on.
     */
    @SuppressLint("AddJavascriptInterface")
    public void setPlayer(BitmovinPlayer player) {
        // The previous player's interface is always dropped, and a null player leaves the page
        // with none. WebView applies the change only when the page next loads.
        webView.removeJavascriptInterface(INTERFACE_NAME);
        if (player != null) {
            webView.addJavascriptInterface(new PlayerUIJavaScriptInterface(player, playerView, this, player), INTERFACE_NAME);
        }
    }

    public void setUiVisible(boolean visible) {
        uiVisible = visible;
        webView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public boolean isUiVisible() {
        // Both must hold, because the flag alone is already true before uiReady shows the page.
        return uiVisible && webView.getVisibility() == View.VISIBLE;
    }

    /**
     * The page has no bar at the top, so all of the view's height below 0 is free of it.
     */
    public float getUiHeadEndPosition() {
        return 0;
    }

    /**
     * Where the bottom bar starts, in the player view's pixels.
     */
    public float getUiBottomStartPosition() {
        float density = playerView.getResources().getDisplayMetrics().density;
        // barHeight is in page pixels and is scaled to view pixels by density. A bar 48 high at
        // density 2 in a view 1080 high starts at 984.
        return (float) (webView.getHeight() - barHeight * density);
    }

    public void destroy() {
        playerView.removeView(webView);
        webView.removeJavascriptInterface(INTERFACE_NAME);
        webView.destroy();
    }

    /**
     * The page calls this from its own thread; the view is shown on the main thread.
     */
    @Override
    public void uiReady() {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.setVisibility(uiVisible ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    /**
     * The size of the page's bottom bar, in the page's pixels.
     */
    @Override
    public void setUiSizes(double width, double height) {
        // Only the height is used. Until the page reports, it is 0, so the bar starts at the full
        // view height.
        barHeight = height;
    }
}
