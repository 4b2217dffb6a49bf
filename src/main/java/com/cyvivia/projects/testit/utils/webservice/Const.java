/*
 * Holds the web-service endpoint URLs as string constants, each built by appending a relative path
 * to one shared base address, so changing the base moves every endpoint at once.
 */
package com.cyvivia.projects.testit.utils.webservice;

public class Const {


    /**
     * Keep the trailing slash: every path below is appended with no leading slash, so dropping it
     * would turn LOGIN into ".../v4login". Because these are compile-time constants, classes that
     * read them inline the values and must be recompiled after a change.
     */
    public static final String BaseUrl = "https://quizapp.example/api/v4/";
    ///////// Login /////////////////////

    public static final String LOGIN = BaseUrl + "login";
    public static final String REGISTER = BaseUrl + "register";
    public static final String GET_PROVINCES = BaseUrl + "register";
    /**
     * Paths ending in a slash act as prefixes, so a segment appended by a caller becomes a nested
     * path, e.g. GET_CITIES + "12" gives ".../api/v4/cities/12".
     */
    public static final String GET_CITIES = BaseUrl + "cities/";
    public static final String GET_PROFILE = BaseUrl + "profile";
    public static final String VERIFICATION_CODE = BaseUrl + "verification";
    public static final String FORGET_PASS = BaseUrl + "forgotpassword";
    /**
     * Resolves to the same URL as GET_PROFILE.
     */
    public static final String UPDATE_PROFILE = BaseUrl + "profile";
    public static final String CONTACT = BaseUrl + "contact";
    public static final String GET_PURCHASES = BaseUrl + "purchases";
    public static final String CALLBACK_BUY = BaseUrl + "purchase";
    public static final String URL_CheckVersion = BaseUrl + "version";

    ///////// Category ///////////////////////
    public static final String GET_CATEGORIES = BaseUrl + "categories";
    public static final String GET_AUTHORS = BaseUrl + "authors";
    public static final String SEARCH = BaseUrl + "search";

    //////// profession ////////////////////////
    public static final String GET_PROFESSIONS = BaseUrl + "vocations/";
    public static final String GET_CHAPTER_QUESTION = BaseUrl + "vocation/chapter/";
    public static final String BUY_PROFESSION = BaseUrl + "buy/vocation/";
    public static final String BUY_PRACTICAL_QUESTION = BaseUrl + "buy/practical/";
    public static final String GET_PRACTICAL_DETAILS = BaseUrl + "show/practical/";

    //////////////// Exam //////////////////////////////////
    public static final String CREATE_EXAM = BaseUrl + "create/exam/";
    public static final String END_EXAM = BaseUrl + "end/exam/";
    public static final String GET_HISTORY_ALL_EXAM = BaseUrl + "exams";
    public static final String GET_SAMPLE_THEORETICAL = BaseUrl + "theoretical/vocation/";
    public static final String GET_SAMPLE_PRACTICAL = BaseUrl + "practical/vocation/";
    public static final String GET_USER_PROFESSION = BaseUrl + "user/vocations";
    public static final String GET_ANSWER_SHEET = BaseUrl + "result/exam/";

    ///////////////// Chat //////////////////////
    public static final String GET_CHATS = BaseUrl + "chats";
    public static final String SHOW_CHATS = BaseUrl + "show/chat/";
    public static final String NEW_CHAT = BaseUrl + "new/chat";
    public static final String ANSWER_CHAT = BaseUrl + "answer/chat/";
}
