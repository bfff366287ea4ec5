package ccue;

/**
 * A request sent by a running light show, told apart by its request code.
 */
public class ControlsBaseHolder {
    public final int requestCode;

    public ControlsBaseHolder(int requestCode) {
        this.requestCode = requestCode;
    }
}
