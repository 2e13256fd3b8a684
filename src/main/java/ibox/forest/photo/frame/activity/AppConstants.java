package ibox.forest.photo.frame.activity;

/**
 * Names shared by the save, list and share screens.
 */
public class AppConstants {
    /** Folder under external storage where FinalActivity saves and the viewer lists. */
    public static final String FOLDER_NAME = "FramedPhotos";
    /** Text sent along with a shared photo. */
    public static final String SHARE_TEXT = "A photo I framed";
}
