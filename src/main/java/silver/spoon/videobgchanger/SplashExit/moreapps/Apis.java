/*
 * Process-wide static settings for the more-apps feature: a service host and id, a shared list of
 * MoreHolder entries, two strings and a counter.
 */
package silver.spoon.videobgchanger.SplashExit.moreapps;

import java.util.ArrayList;

public class Apis {

    public static String Host = "http://apps.example/diversity/service/app_link/";
    public static String GLOB_ID = "259";
    public static ArrayList<MoreHolder> apps_list = new ArrayList<>(); // List Variable to hold My App Holder

    public static String PRIVACY_POLICY = "";
    public static String MORE_APPS = "";

    public static int cnt = 0;
}
