package silver.spoon.videobgchanger.gettersetter;

/**
 * One saved video in the My Videos grid: the path of its file.
 */
public class MyVideoDataList {
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
