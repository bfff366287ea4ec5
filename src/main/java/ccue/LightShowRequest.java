package ccue;

/**
 * A request sent by a running light show, told apart by its request code.
 */
public class LightShowRequest {
    public final int requestCode;

    public LightShowRequest(int requestCode) {
        this.requestCode = requestCode;
    }
}
