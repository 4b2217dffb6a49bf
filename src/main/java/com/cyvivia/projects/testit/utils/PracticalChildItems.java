/*
 * Holds one entry's details text and media source; ShowVideoFragment parses multimediaSrc as a
 * video URI.
 */
package com.cyvivia.projects.testit.utils;

public class PracticalChildItems {
    public String details, multimediaSrc;

    public PracticalChildItems() {
    }

    public PracticalChildItems(String details, String multimediaSrc) {
        this.details = details;
        this.multimediaSrc = multimediaSrc;
    }
}
