package ccue;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.trivia.TriviaGame;
import com.selrodor.live.repository.ScoreRepository;

import java.util.Locale;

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
     * The result title (HTML) with the rank and the player count put in its format places
     * (e.g. "You are %1$d of %2$d"); a rank that timed out leaves the title as it is.
     */
    public static CharSequence formatResultTitle(Context context, CUEData cueData, String title, ScoreRepository.Rank rank) {
        String text = title;
        if (rank.getOf() > 0) {
            text = String.format(Locale.getDefault(), title, rank.getRank(), rank.getOf());
        }
        return Html.fromHtml(text);
    }

    public static void openUrl(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            AppLogger.INSTANCE.warn(TAG, "No app opens " + url, e);
        }
    }
}
