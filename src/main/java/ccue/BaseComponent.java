/*
 * Abstract base whose constructor takes a BaseCueState but keeps nothing from it.
 */
package ccue;

public abstract class BaseComponent {
    public BaseComponent(BaseCueState baseState) {

    }
}
