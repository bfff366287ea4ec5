package ccue;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.selrodor.live.CUEFragmentManager;
import com.selrodor.live.model.CUEData;

/**
 * The trigger of a demo: the data's demo trigger for its type, else the bundled one (as
 * ToneLiveData registers them).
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
        String trigger;
        int fallback;
        switch (demoType) {
            case CUEFragmentManager.TYPE_SELFIE_CAM:
                trigger = data.getDemoTriggerSelfieCam();
                fallback = ResString.cue_demo_sc_trigger_03;
                break;
            case CUEFragmentManager.TYPE_TRIVIA:
                trigger = data.getDemoTriggerTrivia();
                fallback = ResString.cue_demo_trivia_trigger_03;
                break;
            default:
                trigger = data.getDemoTriggerLightShow();
                fallback = ResString.cue_demo_ls_trigger_03;
        }
        mTrigger.setValue(TextUtils.isEmpty(trigger) ? getApplication().getString(fallback) : trigger);
    }
}
