/*
 * Stand-in for JcPlayer's audio item (com.example.jean.jcplayer), which no registry serves:
 * a title and the URL it streams from.
 */
package com.example.jean.jcplayer.model;

public class JcAudio {
    private final String title;
    private final String path;

    private JcAudio(String title, String path) {
        this.title = title;
        this.path = path;
    }

    public static JcAudio createFromURL(String title, String url) {
        return new JcAudio(title, url);
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return "JcAudio(title=" + title + ", path=" + path + ")";
    }
}
