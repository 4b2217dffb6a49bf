/*
 * Stand-in for JcPlayer's invalid-path callback (com.example.jean.jcplayer), which no registry serves.
 */
package com.example.jean.jcplayer.general.errors;

import com.example.jean.jcplayer.model.JcAudio;

public interface OnInvalidPathListener {
    void onPathError(JcAudio jcAudio);
}
