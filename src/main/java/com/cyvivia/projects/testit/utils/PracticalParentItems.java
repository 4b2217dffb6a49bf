/*
 * Plain holder for one entry's id, title, details, designer and purchaseStatus, all set by the
 * constructor and public for direct reads.
 */
package com.cyvivia.projects.testit.utils;

public class PracticalParentItems {
    public int id;
    public String title, details, designer, purchaseStatus;

    public PracticalParentItems(int id, String title, String details, String designer, String purchaseStatus) {
        this.id = id;
        this.title = title;
        this.details = details;
        this.designer = designer;
        this.purchaseStatus = purchaseStatus;
    }
}
