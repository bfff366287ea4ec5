/*
 * Asks once for a Play in-app review. shouldShowReview requires a last request code other than the
 * score request, loaded data, and no stored marker. showReview writes that marker before calling
 * the Play review API. After the first showReview, the check returns false whether or not the flow
 * could be shown.
 */
package ccue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.selrodor.live.model.CUEData;

/**
 * Asks once for a Play in-app review, after a light show that ended without a score request.
 */
public class ReviewController {
    /**
     * Only the key's presence matters here; the stored tone id is written but not read in this
     * class.
     */
    private static final String KEY_REVIEWED_TONE = "reviewed_tone";
    private final SharedPreferences mPrefs;

    public ReviewController(Context context) {
        mPrefs = context.getSharedPreferences("cue_review", Context.MODE_PRIVATE);
    }

    public boolean shouldShowReview(int lastRequestCode, CUEData cueData) {
        // 11 is the code ScoreRequest passes to LightShowRequest, so a show that ended with a
        // score request gets no review.
        return lastRequestCode != 11 && cueData != null && !mPrefs.contains(KEY_REVIEWED_TONE);
    }

    public void showReview(Activity activity, int toneId) {
        // Marked before the flow is requested, so a failed or declined request is not offered
        // again.
        mPrefs.edit().putInt(KEY_REVIEWED_TONE, toneId).apply();
        ReviewManager manager = ReviewManagerFactory.create(activity);
        manager.requestReviewFlow().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                manager.launchReviewFlow(activity, task.getResult());
            } else {
                AppLogger.INSTANCE.warn("ReviewController", "Review flow unavailable", task.getException());
            }
        });
    }
}
