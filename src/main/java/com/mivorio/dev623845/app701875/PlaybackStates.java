/*
 * Holds the playback states: stopped, preparing, playing and paused.
 */
package com.mivorio.dev623845.app701875;

public final class PlaybackStates {

    enum PlayState {
        Stopped, Preparing, Playing, Paused
    }
}
