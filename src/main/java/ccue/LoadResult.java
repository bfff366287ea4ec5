package ccue;

/**
 * Result type of the image load callbacks of {@link ImageLoader}; the callbacks return null.
 */
public final class LoadResult {
    private LoadResult() {
    }
}
