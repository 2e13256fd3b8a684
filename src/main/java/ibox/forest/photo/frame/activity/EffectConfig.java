package ibox.forest.photo.frame.activity;

/**
 * The effect list: the names of the effect library's 34 effects, in the library's order, and
 * after them the item that shows the photo unfiltered.
 */
public class EffectConfig {
    /**
     * Positions 0 to 33 follow the library's effect order; position 34, None, shows the photo
     * unfiltered.
     */
    public static final String[] effectItems = {
            "Grey", "Sepia", "Negative",
            "Hue 30", "Hue 60", "Hue 90", "Hue 120", "Hue 150", "Hue 180",
            "Hue 210", "Hue 240", "Hue 270", "Hue 300", "Hue 330",
            "Muted", "Vivid", "Intense", "Soft", "Contrast", "Strong",
            "Bright", "Dark", "Warm", "Cool", "Swap 1", "Swap 2",
            "Red", "Green", "Blue", "Night", "Vintage", "Faded", "B&W", "Tint",
            "None"};
}
