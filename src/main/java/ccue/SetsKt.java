/*
 * Static set helpers that pass copying, empty sets and single-element sets to SetBuilders, and the
 * other empty set and varargs sets to SetFactory.
 */
package ccue;

import java.util.Set;

public abstract class SetsKt extends CueTaskBase
{
	
	
	public static Set immutableCopy(Set set)
	{
		return SetBuilders.buildCopy(set);
	}
	
	public static Set emptyImmutableSet()
	{
		return SetBuilders.newSet();
	}
	
	public static Set setOfOne(Object element)
	{
		return SetBuilders.singleton(element);
	}
	
	public static Set emptyMutableSet()
	{
		return SetFactory.emptySet();
	}
	
	public static Set setOfAll(Object... elements)
	{
		return SetFactory.ofElements(elements);
	}
}
