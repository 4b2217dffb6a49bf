/*
 * Stand-in for JcPlayer's player status (com.example.jean.jcplayer), which no registry serves:
 * the playback position in milliseconds.
 */
package com.example.jean.jcplayer.general;

public class JcStatus {
    private final long currentPosition;

    public JcStatus(long currentPosition) {
        this.currentPosition = currentPosition;
    }

    public long getCurrentPosition() {
        return currentPosition;
    }
}
