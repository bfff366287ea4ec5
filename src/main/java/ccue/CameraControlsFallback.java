package ccue;

public final class CameraControlsFallback extends LightShowRequest {

    /**
     * Every instance passes the fixed value 5 to LightShowRequest.
     */
    public CameraControlsFallback() {
        super(5);
    }
}
