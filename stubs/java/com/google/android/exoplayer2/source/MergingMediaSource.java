// Stand-in for ExoPlayer 2.8: plays several sources side by side, e.g. a stream and its
// side-loaded subtitles. It reports the first source's timeline once every source has reported
// one, and its period offers the track groups of all the sources' periods.
package com.google.android.exoplayer2.source;

import android.support.annotation.Nullable;

import com.google.android.exoplayer2.Timeline;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class MergingMediaSource extends BaseMediaSource {

    private final MediaSource[] mediaSources;
    private final Timeline[] timelines;
    @Nullable private Object primaryManifest;

    public MergingMediaSource(MediaSource... mediaSources) {
        this.mediaSources = mediaSources;
        this.timelines = new Timeline[mediaSources.length];
    }

    @Override
    protected void prepareSourceInternal() {
        for (int i = 0; i < mediaSources.length; i++) {
            int index = i;
            mediaSources[i].prepareSource((source, timeline, manifest) -> onChildSourceInfoRefreshed(index,
                    timeline, manifest));
        }
    }

    private synchronized void onChildSourceInfoRefreshed(int index, Timeline timeline, @Nullable Object manifest) {
        timelines[index] = timeline;
        if (index == 0) {
            primaryManifest = manifest;
        }
        // Unlike ExoPlayer 2.8, the child timelines are not checked for matching period counts, so
        // any mix of timelines is reported and no merge error arises.
        for (Timeline childTimeline : timelines) {
            if (childTimeline == null) {
                return;
            }
        }
        refreshSourceInfo(timelines[0], primaryManifest);
    }

    @Override
    public void maybeThrowSourceInfoRefreshError() throws IOException {
        // Only the children's errors are rethrown here, whereas ExoPlayer 2.8 first throws its own
        // merge error when it has one.
        for (MediaSource mediaSource : mediaSources) {
            mediaSource.maybeThrowSourceInfoRefreshError();
        }
    }

    @Override
    public MediaPeriod createPeriod(MediaPeriodId id) {
        MediaPeriod[] periods = new MediaPeriod[mediaSources.length];
        List<TrackGroup> groups = new ArrayList<>();
        List<MediaPeriod> groupPeriods = new ArrayList<>();
        List<Integer> groupIndices = new ArrayList<>();
        for (int i = 0; i < periods.length; i++) {
            periods[i] = mediaSources[i].createPeriod(id);
            TrackGroupArray childGroups = periods[i].getTrackGroups();
            for (int j = 0; j < childGroups.length; j++) {
                groups.add(childGroups.get(j));
                groupPeriods.add(periods[i]);
                groupIndices.add(j);
            }
        }
        TrackGroupArray trackGroups = new TrackGroupArray(groups.toArray(new TrackGroup[0]));
        return new MergingPeriod(periods, trackGroups, groupPeriods, groupIndices);
    }

    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) {
        MediaPeriod[] periods = ((MergingPeriod) mediaPeriod).periods;
        for (int i = 0; i < periods.length; i++) {
            mediaSources[i].releasePeriod(periods[i]);
        }
    }

    @Override
    protected synchronized void releaseSourceInternal() {
        for (int i = 0; i < mediaSources.length; i++) {
            mediaSources[i].releaseSource(null);
            timelines[i] = null;
        }
        primaryManifest = null;
    }

    private static final class MergingPeriod implements MediaPeriod {

        private final MediaPeriod[] periods;
        private final TrackGroupArray trackGroups;
        private final List<MediaPeriod> groupPeriods;
        private final List<Integer> groupIndices;

        MergingPeriod(MediaPeriod[] periods, TrackGroupArray trackGroups, List<MediaPeriod> groupPeriods,
                      List<Integer> groupIndices) {
            this.periods = periods;
            this.trackGroups = trackGroups;
            this.groupPeriods = groupPeriods;
            this.groupIndices = groupIndices;
        }

        @Override
        public TrackGroupArray getTrackGroups() {
            return trackGroups;
        }

        @Override
        public byte[] getSample(int groupIndex) {
            return groupPeriods.get(groupIndex).getSample(groupIndices.get(groupIndex));
        }
    }
}
