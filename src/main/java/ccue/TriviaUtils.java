package ccue;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.selrodor.cue.R;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.trivia.TriviaGame;
import com.selrodor.live.repository.ScoreRepository;

public final class TriviaUtils {

    private static final String TAG = "TriviaUtils";

    private TriviaUtils() {
    }

    /**
     * Per-question maximum score: the question time in milliseconds, so the falling score shows
     * the time left.
     */
    public static int calculateMaxScore(TriviaGame game) {
        return (int) game.getQuestionDisplayDuration();
    }

    /**
     * The result title with the rank under it; a rank that timed out (of 0) leaves the title alone.
     */
    public static CharSequence formatResultTitle(Context context, CUEData cueData, String title, ScoreRepository.Rank rank) {
        if (rank.getOf() == 0) {
            return title;
        }
        return context.getString(R.string.trivia_result_rank_template, title, rank.getRank(), rank.getOf());
    }

    public static void openUrl(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            AppLogger.INSTANCE.warn(TAG, "No app opens " + url, e);
        }
    }
}
