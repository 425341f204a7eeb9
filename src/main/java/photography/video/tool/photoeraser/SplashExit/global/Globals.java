/*
 * Static values that several screens share through this class: the save folder name and the path
 * of the last saved photo.
 */
package photography.video.tool.photoeraser.SplashExit.global;

public class Globals {
    /* Folder under the external storage root that the saved photos go to. */
    public static final String APP_NAME = "PhotoEraser";
    /* Path of the last saved photo; ShareActivity shows and shares it. */
    public static String url;
}
