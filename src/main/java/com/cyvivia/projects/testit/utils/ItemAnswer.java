/*
 * Read-only holder for one answer option with an id, title, correct answer and picture. No
 * constructor or setter assigns studentAnswer, so getStudentAnswer always returns null for
 * instances of this class.
 */
package com.cyvivia.projects.testit.utils;

public class ItemAnswer {


    private int id;
    private String studentAnswer;
    private String correctAnswer;
    private String titleAnswer;
    private String picAnswer;


    public ItemAnswer(int id, String titleAnswer, String correctAnswer, String picAnswer) {
        this.id = id;
        this.titleAnswer = titleAnswer;
        this.correctAnswer = correctAnswer;
        this.picAnswer = picAnswer;
    }

    public int getId() {
        return id;
    }

    public String getPicAnswer() {
        return picAnswer;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public String getTitleAnswer() {
        return titleAnswer;
    }

    public String getStudentAnswer() {
        return studentAnswer;
    }
}
