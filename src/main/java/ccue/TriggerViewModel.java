/*
 * Chooses the trigger a demo registers and posts it on a LiveData. The demo type selects which
 * mapper indexes the data's services by trigger and which bundled string resource is the fallback.
 * The data's light-show demo trigger is the candidate for every type and is used only when that
 * index contains it.
 */
package ccue;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.selrodor.cue.R;
import com.selrodor.live.CUEFragmentManager;
import com.selrodor.live.model.CUEData;

import java.util.Map;

/**
 * The trigger of a demo, as ToneLiveData registers it: the data's demo trigger where a service of
 * the demo's type has it, else the bundled one of the type.
 */
public final class TriggerViewModel extends AndroidViewModel {
    private final MutableLiveData<String> mTrigger = new MutableLiveData<>();

    public TriggerViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<String> getTriggerLiveData() {
        return mTrigger;
    }

    public void loadDemo(CUEData data, int demoType) {
        Map<String, ?> services;
        int fallback;
        // Any type other than selfie cam or trivia uses the light-show mapper and fallback.
        switch (demoType) {
            case CUEFragmentManager.TYPE_SELFIE_CAM:
                services = new SelfieCamMapper().mapSelfieCams(data);
                fallback = R.string.cue_demo_sc_trigger_03;
                break;
            case CUEFragmentManager.TYPE_TRIVIA:
                services = new TriviaMapper().mapTriviaGames(data);
                fallback = R.string.cue_demo_trivia_trigger_03;
                break;
            default:
                services = new LightShowMapper().mapLightShows(data);
                fallback = R.string.cue_demo_ls_trigger_03;
        }
        // The same light-show demo trigger is checked against the selfie cam and trivia indexes as
        // well; data must not be null.
        String trigger = data.getDemoTriggerLightShow();
        // A null index (data without services) or a trigger missing from it gives the bundled
        // fallback; setValue must be called on the main thread.
        mTrigger.setValue(services != null && services.containsKey(trigger) ? trigger : getApplication().getString(fallback));
    }
}
