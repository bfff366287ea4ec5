/*
 * Connects the score screen to ScoreRepository. submitScore looks up the winner count of the light
 * show whose service id matches, then wraps fixed rank-polling timings, the data's rank query
 * delay and the device id into a submit bundle for the repository. Rank and form results come back
 * through the repository's LiveData, exposed by getWinnerData and getFormData. refresh and clear
 * start and stop the repository's handler thread, which is also stopped when the view model is
 * cleared.
 */
package ccue;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUEService;
import com.selrodor.live.model.lightshow.LightShow;
import com.selrodor.live.repository.ScoreRepository;

/**
 * Light-show score: sends a score for the draw, reads the rank, and sends the winner's details.
 */
public class ScoreViewModel extends AndroidViewModel {
    /**
     * Retry interval, jitter cap and overall timeout for the repository's rank polling, by their
     * names in ms.
     */
    private static final long RANK_RETRY_MS = 1000L;
    private static final long MAX_JITTER_MS = 500L;
    private static final long TIMEOUT_MS = 30000L;

    private final ScoreRepository mRepository;

    public ScoreViewModel(Application application) {
        super(application);
        mRepository = new ScoreRepository(application);
    }

    public LiveData<ScoreRepository.Results> getWinnerData() {
        return mRepository.getRankResult();
    }

    public LiveData<Boolean> getFormData() {
        return mRepository.getFormResult();
    }

    /**
     * Scores ranked up to the light show's number of winners win.
     */
    public void submitScore(CUEData cueData, CUEService service, boolean isDemo, int score) {
        // Stays 0 when no light show has this service's id; the loop does not break, so with
        // repeated ids the last match wins.
        int winners = 0;
        for (LightShow show : cueData.getServices().getLightShows()) {
            if (show.getService().getId() == service.getId()) {
                winners = show.getNumberOfWinners();
            }
        }
        // The rank query delay comes from the loaded data, the other three timings from the
        // constants above.
        ScoreRepository.SubmitConfig config = new ScoreRepository.SubmitConfig(isDemo, "lightshow", winners,
                cueData.getRankQueryDelayTime(), RANK_RETRY_MS, MAX_JITTER_MS, TIMEOUT_MS);
        ScoreRepository.ScoreData data = new ScoreRepository.ScoreData(service.getId(), deviceId(), score, 0L);
        mRepository.submitScore(new ScoreRepository.SubmitBundle(config, data));
    }

    public void submitUserInfo(CUEService service, String name, String email, String phone) {
        mRepository.submitUserInfo(new ScoreRepository.FormData(name, email, phone, deviceId(), service.getId()));
    }

    ScoreRepository getRepository() {
        return mRepository;
    }

    private String deviceId() {
        // The same Android ID identifies the device in both the score and the user-info
        // submissions.
        return ToneTriggerUtils.getAndroidId(getApplication());
    }

    public void refresh() {
        mRepository.startHandlerThread();
    }

    public void clear() {
        mRepository.stopHandlerThread();
    }

    @Override
    protected void onCleared() {
        // Stops the thread so it does not outlive the view model.
        mRepository.stopHandlerThread();
    }
}
