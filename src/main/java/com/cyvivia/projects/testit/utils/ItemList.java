/*
 * Single data holder reused for list entries, questions with answer options, result summaries and
 * records with a reference code and price. Each constructor fills only the fields for its use and
 * leaves the rest at 0 or null. Overloads differ only in parameter types and order, so which
 * fields get set depends on the exact argument types at the call site. Answer options are
 * themselves ItemList objects held in arrayAnswer, so one type describes both a question and its
 * choices.
 */
package com.cyvivia.projects.testit.utils;

import java.util.List;

public class ItemList {

    private int id;
    private int price;
    private String title;
    /**
     * state and stateText are public and have no getters, so readers access them directly. Only
     * the constructor that takes an int state after the title sets them.
     */
    public int state;
    public String stateText;
    private int professionId;
    private int professionNumber;
    private int seasonId;
    private int seasonNumber;
    private int categoryId;
    private String pic;

    private String type;
    private String name;
    private String details;
    private String date;
    private String status;
    private String referenceCode;

    private String question;
    private List<ItemList> arrayAnswer;
    private String correctAnswer;
    private String titleAnswer;
    private String studentAnswer;
    /**
     * score, the three answer counts and picResId have package access, while their getters are
     * public.
     */
    float score;
    private String time;
    private int questionNumber;
    int correctAnswers;
    int wrongAnswers;
    int noAnswers;


    private String designer;
    int picResId;

    /**
     * An int image argument selects this overload and fills picResId, while a String selects the next
     * one and fills pic, so the other image field stays unset.
     */
    public ItemList(int id, String title, int picResId, int professionNumber) {
        this.id = id;
        this.title = title;
        this.picResId = picResId;
        this.professionNumber = professionNumber;
    }

    public ItemList(int id, String title, String pic, int professionNumber) {
        this.id = id;
        this.title = title;
        this.pic = pic;
        this.professionNumber = professionNumber;
    }

    /**
     * Passing an int instead of a String in the third slot selects the (int, String, int, int,
     * int) overload instead. That overload reads the ints as seasonNumber, questionNumber and
     * price, and leaves pic null.
     */
    public ItemList(int id, String title, String pic, int seasonNumber, int questionNumber) {
        this.id = id;
        this.title = title;
        this.pic = pic;
        this.seasonNumber = seasonNumber;
        this.questionNumber = questionNumber;
    }

    /**
     * The three strings here fill name, type and details, not title, so getTitle returns null for
     * objects built this way.
     */
    public ItemList(int id, String name, String type, String details) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.details = details;
    }

    public ItemList(int id, String title, int state, String state_text, String date) {
        this.id = id;
        this.title = title;
        this.state = state;
        this.stateText = state_text;
        this.date = date;
    }

    public ItemList(int id, String title, int seasonNumber, int questionNumber, int price) {
        this.id = id;
        this.title = title;
        this.seasonNumber = seasonNumber;
        this.questionNumber = questionNumber;
        this.price = price;
    }

    /**
     * The list reference is stored as given, so later changes to that list show through
     * getArrayAnswer.
     */
    public ItemList(int id, String question, List<ItemList> arrayAnswer) {
        this.id = id;
        this.question = question;
        this.arrayAnswer = arrayAnswer;
    }

    public ItemList(int id, String question, String details, List<ItemList> arrayAnswer, String designer) {
        this.id = id;
        this.question = question;
        this.details = details;
        this.arrayAnswer = arrayAnswer;
        this.designer = designer;
    }

    /**
     * The second argument is stored in titleAnswer, not title, so getTitle returns null here and
     * callers read getTitleAnswer instead.
     */
    public ItemList(int id, String title, String correctAnswer) {
        this.id = id;
        this.titleAnswer = title;
        this.correctAnswer = correctAnswer;
    }

    public ItemList(int id, String title) {
        this.id = id;
        this.title = title;
    }

    /**
     * No other overload takes nine arguments, so an int score is simply widened to float; for
     * example, 17 becomes 17.0.
     */
    public ItemList(int id, String title, String date, int questionNumber, float score, String time, int correctAnswers, int wrongAnswers, int noAnswers) {
        this.id = id;
        this.title = title;
        this.date = date;
        this.questionNumber = questionNumber;
        this.score = score;
        this.time = time;
        this.correctAnswers = correctAnswers;
        this.wrongAnswers = wrongAnswers;
        this.noAnswers = noAnswers;
    }

    /**
     * Four strings after id land here. Three strings land on the name, type and details overload,
     * and five on the overload that also sets pic.
     */
    public ItemList(int id, String titleAnswer, String correctAnswer, String studentAnswer, String status) {
        this.id = id;
        this.titleAnswer = titleAnswer;
        this.correctAnswer = correctAnswer;
        this.studentAnswer = studentAnswer;
        this.status = status;
    }

    /**
     * This is the only overload that sets referenceCode.
     */
    public ItemList(int id, String title, String type, String referenceCode, String date, String status, int price) {
        this.id = id;
        this.title = title;
        this.type = type;
        this.referenceCode = referenceCode;
        this.date = date;
        this.status = status;
        this.price = price;
    }

    public ItemList(int id, String titleAnswer, String correctAnswer, String studentAnswer, String status, String pic) {
        this.id = id;
        this.titleAnswer = titleAnswer;
        this.correctAnswer = correctAnswer;
        this.studentAnswer = studentAnswer;
        this.status = status;
        this.pic = pic;
    }

    public int getId() {
        return id;
    }

    public int getProfessionId() {
        return professionId;
    }

    public int getProfessionNumber() {
        return professionNumber;
    }

    public int getSeasonId() {
        return seasonId;
    }

    public int getCategoryId() {
        return categoryId;
    }


    public String getTitle() {
        return title;
    }

    public String getDetails() {
        return details;
    }

    public String getPic() {
        return pic;
    }

    public int getPicResId() {
        return picResId;
    }

    public String getDate() {
        return date;
    }

    public float getScore() {
        return score;
    }

    public String getTime() {
        return time;
    }

    public int getQuestionNumber() {
        return questionNumber;
    }

    public int getCorrectAnswers() {
        return correctAnswers;
    }

    public int getWrongAnswers() {
        return wrongAnswers;
    }

    public int getNoAnswers() {
        return noAnswers;
    }

    public int getSeasonNumber() {
        return seasonNumber;
    }

    /**
     * Returns the same field as getQuestionNumber.
     */
    public int getuestionNumber() {
        return questionNumber;
    }

    public int getPrice() {
        return price;
    }

    public String getQuestion() {
        return question;
    }

    public List<ItemList> getArrayAnswer() {
        return arrayAnswer;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public String getTitleAnswer() {
        return titleAnswer;
    }

    public String getName() {
        return name;
    }

    public String getStudentAnswer() {
        return studentAnswer;
    }

    public String getStatus() {
        return status;
    }


    public String getReferenceCode() {
        return referenceCode;
    }

    public String getType() {
        return type;
    }

    public String getDesigner() {
        return designer;
    }
}
