/*
 * Callback for changes to a layout's children: a general change, an added widget, or a removal.
 */
package ccue;

public interface ChildListener
{
	void onChanged();

	void onChildAdded(LayoutWidget child);

	void onChildRemoved(LayoutContainer container);
}
