package ccue;

/**
 * Stand-in for the trivia music player of the maker's SDK, which is not in the sources and which
 * nothing in the app starts: it only records the calls of the rules screen.
 */
public final class TriviaAudio {

    private TriviaAudio() {
    }

    public static void fadeOut(int seconds, boolean release) {
        AppLogger.INSTANCE.debug("TriviaAudio", "fade out over " + seconds + " s", null);
    }

    public static void stop() {
        AppLogger.INSTANCE.debug("TriviaAudio", "stop", null);
    }
}
