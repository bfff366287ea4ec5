package ccue;

import com.selrodor.live.model.CUEData;

/**
 * A source of triggers for ToneLiveData; it runs between start and stop.
 */
public interface TriggerSource {
    void onData(CUEData data);

    void start();

    void stop();

    String sourceName();
}
