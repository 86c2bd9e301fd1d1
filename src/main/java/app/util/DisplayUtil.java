package app.util;

/** Screen helpers not in app.date.DisplayUtils. */
public final class DisplayUtil {
    private DisplayUtil() {
    }

    /** the factor that scales an ad of the given height to fill the screen height */
    public static double scaleForScreen(int screenHeight, double adHeight) {
        return screenHeight / adHeight;
    }
}
