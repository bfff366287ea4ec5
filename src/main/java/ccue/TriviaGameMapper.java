/*
 * Returns the data's trivia games, or an immutable empty list when the data or its services are
 * null, so callers can iterate without checks.
 */
package ccue;

import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUEServices;
import com.selrodor.live.model.trivia.TriviaGame;

import java.util.Collections;
import java.util.List;

/**
 * The trivia games of the data.
 */
public class TriviaGameMapper {
    public List<TriviaGame> map(CUEData data) {
        CUEServices services = data != null ? data.getServices() : null;
        return services != null ? services.getTriviaGames() : Collections.emptyList();
    }
}
