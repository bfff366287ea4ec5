package ccue;

public interface BackPressListener {
    /**
     * @return true when the back press was handled
     */
    boolean onBackPressed();

    /**
     * @return true when back, unhandled by {@link #onBackPressed()}, should return to the light show
     */
    boolean onBackPressedPopToLightShow();
}
