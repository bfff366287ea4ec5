package ccue;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUEService;
import com.selrodor.live.repository.ScoreRepository;

/**
 * The trivia game's score view model: the light-show one under the game's names, with the
 * game's number of winners and the "trivia" type.
 */
public class TriviaViewModel extends ScoreViewModel {

    private static final long RANK_RETRY = 1000; // ms
    private static final long RANK_MAX_DELAY = 1000; // ms, random spread of the rank queries
    private static final long RANK_TIMEOUT = 30000; // ms after the rank delay

    public TriviaViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<ScoreRepository.Results> getWinnerResult() {
        return getWinnerData();
    }

    public void submitScore(CUEData cueData, CUEService service, boolean isDemo, int score, int numberOfWinners) {
        long rankDelay = cueData.getRankQueryDelayTime();
        ScoreRepository.SubmitConfig config = new ScoreRepository.SubmitConfig(isDemo, "trivia", numberOfWinners,
                rankDelay, RANK_RETRY, RANK_MAX_DELAY, rankDelay + RANK_TIMEOUT);
        ScoreRepository.ScoreData data = new ScoreRepository.ScoreData(service.getId(),
                ToneTriggerUtils.getAndroidId(getApplication()), score, 0L);
        getRepository().submitScore(new ScoreRepository.SubmitBundle(config, data));
    }

    public void resume() {
        refresh();
    }

    public void cancel() {
        clear();
    }
}
