/*
 * Plain data holder for a gallery entry with public fields. The two-argument constructor sets only
 * id and src, leaving title and type null.
 */
package com.cyvivia.projects.testit.utils;

public class GalleryItems { // creating a model for gallery items.

    public int id;
    public String title;
    public String src;
    public String type;

    public GalleryItems(int id, String title,String src, String type) {
        this.id = id;
        this.title = title;
        this.src = src;
        this.type = type;
    }

    public GalleryItems(int id,String src) {
        this.src = src;
        this.id = id;
    }

}
