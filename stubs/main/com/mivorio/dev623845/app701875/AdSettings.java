/*
 * Stand-in for the ad service's settings, which are not rebuilt here: only the placement the app names.
 */
package com.mivorio.dev623845.app701875;

public final class AdSettings {

    private AdSettings() {
    }

    public enum AdPlacement {
        CONTENT
    }
}
