/*
 * Keeps the thumbnails of the current source's thumbnail track and answers time lookups against
 * them. Each source load clears the old list and, when the source has a non-empty track URL,
 * starts a fresh ThumbnailLoader. A source unload cancels any running load and clears the list.
 * Each load gets its own ThumbnailLoadCallback, and cancelling marks that callback so a loader
 * that still finishes later cannot replace the list. Non-zero error codes from the loader are
 * reported to the ErrorService under "thumbnail".
 */
package com.bitmovin.player.services.thumbnail;

import android.content.Context;
import android.content.res.AssetManager;

import com.bitmovin.player.api.event.data.SourceLoadedEvent;
import com.bitmovin.player.api.event.data.SourceUnloadedEvent;
import com.bitmovin.player.api.event.listener.OnSourceLoadedListener;
import com.bitmovin.player.api.event.listener.OnSourceUnloadedListener;
import com.bitmovin.player.config.Thumbnail;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.config.track.ThumbnailTrack;
import com.bitmovin.player.services.ScopedService;
import com.bitmovin.player.services.ScopedServices;
import com.bitmovin.player.services.error.ErrorService;
import com.bitmovin.player.services.events.EventDispatcher;
import com.google.android.exoplayer2.text.webvtt.WebvttDecoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ThumbnailManager
 *
 * Fetches and parses thumbnail track when a new source is loaded.
 */
public class ThumbnailManager extends ScopedService implements ThumbnailProvider {

  private ThumbnailLoadCallback callback;
  private ThumbnailLoader loader;
  private AssetManager assetManager;
  private WebvttDecoder decoder;
  /**
   * Replaced wholesale by the list the callback receives, not copied into; cleared in place on
   * source load and unload.
   */
  private List<Thumbnail> thumbnails;

  public ThumbnailManager(Context context, ScopedServices services) {
    super(ThumbnailProvider.class, services);

    this.assetManager = context.getAssets();
    this.decoder = new WebvttDecoder();
    this.thumbnails = new ArrayList<>();
  }

  @Override
  public void start() {
    getEventService().addListener(sourceUnloadedListener);
    getEventService().addListener(sourceLoadedListener);
    super.start();
  }

  @Override
  public void stop() {
    super.stop();
    getEventService().removeListener(sourceLoadedListener);
    getEventService().removeListener(sourceUnloadedListener);
    // Cancelling after the listeners are removed means no new load can start once the service is
    // stopped.
    cancelLoading();
  }

  @Override
  public Thumbnail thumbnailAt(double second) {
    // Linear scan with both bounds inclusive, so at a boundary shared by two cues the first in
    // list order wins. For example, at 10.0 with cues 0–10 and 10–20, the first cue is returned.
    // Returns null when no cue covers the time.
    List<Thumbnail> thumbnails = this.thumbnails != null ? this.thumbnails : Collections.<Thumbnail>emptyList();
    for (Thumbnail thumbnail :  thumbnails) {
      if (thumbnail.getStart() <= second && thumbnail.getEnd() >= second) return thumbnail;
    }

    return null;
  }

  private void loadThumbnailTrack(String thumbnailUrl) {
    // Cancels first so that only one loader and one active callback exist at a time.
    cancelLoading();
    callback = new ThumbnailLoadCallback();
    loader = new ThumbnailLoader(assetManager, decoder, callback);
    loader.execute(thumbnailUrl);
  }

  private void cancelLoading() {
    if (callback != null) {
      // The cancelled flag makes the old callback ignore any result its loader still delivers.
      callback.cancel();
      callback = null;
    }

    if (loader != null) {
      loader.cancel(true);
      loader = null;
    }
  }

  private OnSourceLoadedListener sourceLoadedListener = new OnSourceLoadedListener() {
    @Override
    public void onSourceLoaded(SourceLoadedEvent e) {
      SourceItem source = e.getSourceItem();
      // Cleared immediately so lookups made during the new load return null instead of the
      // previous source's thumbnails.
      if (thumbnails != null) thumbnails.clear();

      ThumbnailTrack track = source.getThumbnailTrack();
      // With no track, a null URL or an empty URL, nothing is loaded and the list stays empty.
      if (track == null || track.getUrl() == null || track.getUrl().isEmpty()) return;

      loadThumbnailTrack(track.getUrl());
    }
  };

  private OnSourceUnloadedListener sourceUnloadedListener = new OnSourceUnloadedListener() {
    @Override
    public void onSourceUnloaded(SourceUnloadedEvent e) {
      cancelLoading();
      if (thumbnails != null) thumbnails.clear();
    }
  };

  private class ThumbnailLoadCallback implements ThumbnailLoader.Callback {
    private boolean cancelled = false;

    @Override
    public void onThumbnailsLoaded(List<Thumbnail> thumbnails, int errorCode) {
      // Results from a superseded or stopped load are dropped.
      if (cancelled) return;

      ThumbnailManager.this.thumbnails = thumbnails;
      // The list is stored even on error; in that case it is the loader's empty list.
      if (errorCode != 0) getErrorReporter().reportError(errorCode, "thumbnail");
    }

    public void cancel() {
      cancelled = true;
    }
  }

  private EventDispatcher getEventService() {
    return scopedServices.getService(EventDispatcher.class);
  }

  private ErrorService getErrorReporter() {
    return scopedServices.getService(ErrorService.class);
  }
}
