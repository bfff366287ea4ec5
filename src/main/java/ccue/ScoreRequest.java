package ccue;

/**
 * Light-show request to submit a score.
 */
public final class ScoreRequest extends LightShowRequest {
    public final int score;

    public ScoreRequest(int score) {
        super(11);
        this.score = score;
    }
}
