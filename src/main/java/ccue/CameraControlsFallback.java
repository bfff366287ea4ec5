package ccue;

public final class CameraControlsFallback extends ControlsBaseHolder {

    /**
     * Every instance passes the fixed value 5 to ControlsBaseHolder.
     */
    public CameraControlsFallback() {
        super(5);
    }
}
