package ccue;

/**
 * Abstract base for Component implementations; it keeps none of the state passed in.
 */
public abstract class BaseComponent implements Component {
    public BaseComponent(BaseCueState baseState) {

    }
}
