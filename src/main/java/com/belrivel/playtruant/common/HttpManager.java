/*
 * Builds each endpoint's URL by appending a script name and its query parameters to one base.
 * Numbers become decimal text, and strings are joined exactly as given, so a null argument shows
 * up as the text "null".
 */
package com.belrivel.playtruant.common;

/**
 * Builds the URLs of the API. Query values are passed on as given: callers encode them.
 */
public class HttpManager {

    private static final String BASE_URL = "http://api.example/interface/";

    public static String getGrade(int type) {
        return BASE_URL + "ctgradelist.php?type=" + type;
    }

    public static String getschoollist(String address) {
        return BASE_URL + "ctschoollist.php?address=" + address;
    }

    public static String getCourseList(int lanmu) {
        return BASE_URL + "ctcourselist.php?lanmu=" + lanmu;
    }

    public static String getZhangjieList(String lanmuid, String courseid, String page) {
        // Example: lanmuid "3", courseid "12" and page "1" give
        // ctzhangjielist.php?lanmuid=3&courseid=12&page=1 after the base.
        return BASE_URL + "ctzhangjielist.php?lanmuid=" + lanmuid + "&courseid=" + courseid + "&page=" + page;
    }

    public static String getsearchlist(String courseid, String keyword, String banbenId, String gradeId) {
        return BASE_URL + "ctsearchlist.php?courseid=" + courseid + "&keyword=" + keyword
                + "&banbenid=" + banbenId + "&gradeid=" + gradeId;
    }
}
