package ccue;

/**
 * Lets a screen report that the light-show instructions were chosen.
 */
public interface InstructionsListener {
    void onLightShowInstructionsSelected();
}
