/*
 * One entry of Apis.apps_list; nothing reads a member of it.
 */
package silver.spoon.videobgchanger.SplashExit.moreapps;

public class MoreHolder {
}
