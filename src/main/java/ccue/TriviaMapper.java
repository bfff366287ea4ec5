/*
 * Indexes the data's trivia games by trigger symbol through LightShowMapper.byTrigger, giving null
 * when the data has no services; TriggerViewModel checks keys against it.
 */
package ccue;

import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.trivia.TriviaGame;

import java.util.Map;

/**
 * The data's trivia games by trigger symbol.
 */
public final class TriviaMapper {

    public Map<String, TriviaGame> mapTriviaGames(CUEData data) {
        return data.getServices() == null ? null : LightShowMapper.byTrigger(data.getServices().getTriviaGames());
    }
}
