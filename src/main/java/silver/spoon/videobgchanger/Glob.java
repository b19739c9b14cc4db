/*
 * Static fields shared across screens: the app folder name and the currently selected video path.
 */
package silver.spoon.videobgchanger;

public class Glob {
    public static String Edit_Folder_name = "VideoBackgroundChanger";
    public static String videopath = "";
    public static String app_name = "VideoBackgroundChanger";
}
