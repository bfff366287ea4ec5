package ccue;

/**
 * Stand-in for the maker's flash-pattern engine, which is not in the sources (the game calls it
 * beside the camera flash with pattern 2 = question start, 3 = right, 4 = wrong): it only records
 * the calls.
 */
public final class FlashUtils {

    private FlashUtils() {
    }

    public static void startFlash(int pattern, boolean repeat) {
        AppLogger.INSTANCE.debug("FlashUtils", "flash pattern " + pattern + (repeat ? " (repeat)" : ""), null);
    }

    public static void stopFlash() {
        AppLogger.INSTANCE.debug("FlashUtils", "stop", null);
    }
}
