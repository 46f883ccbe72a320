// Stand-in for ExoPlayer 2, which no registry here serves: only the members that the app calls.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
}
