/*
 * Tracker-bound predicate that inverts boolean values and claims only specs whose constraints are
 * negated.
 */
package ccue;

public final class NegatedTrackerPredicate extends Predicate {
    @Override
    public boolean matchesValue(Object value) {
        // A null value throws on unboxing, and a non-Boolean value throws ClassCastException.
        return negate((Boolean) value);
    }

    public NegatedTrackerPredicate(Tracker tracker) {
        super(tracker);
    }

    public boolean negate(boolean value) {
        return !value;
    }

    @Override
    public boolean matchesSpec(WorkSpec spec) {
        return spec.constraints.isNegated();
    }
}
