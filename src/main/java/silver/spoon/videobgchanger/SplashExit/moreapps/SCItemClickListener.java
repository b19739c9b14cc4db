/*
 * Callback that receives the id string of a clicked item.
 */
package silver.spoon.videobgchanger.SplashExit.moreapps;

public interface SCItemClickListener {

    void onSCItemClick(String id);
}
