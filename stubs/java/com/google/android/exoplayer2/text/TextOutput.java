// Stand-in for ExoPlayer 2.8: receives the cues to show.
package com.google.android.exoplayer2.text;

import java.util.List;

public interface TextOutput {

    void onCues(List<Cue> cues);
}
