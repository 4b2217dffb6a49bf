package com.cyvivia.projects.testit.utils;

/**
 * One stored push message (a row of the Messages table).
 */
public class MessageItem {
    public String title;
    public String body;
    public String date;

    public MessageItem(String title, String body, String date) {
        this.title = title;
        this.body = body;
        this.date = date;
    }
}
