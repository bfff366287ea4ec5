/*
 * Terminal node whose enabled state is fixed at construction. It is true when some ancestor
 * reached through ParentElement links reports itself enabled, and false otherwise.
 */
package ccue;

public class NestedFlagNode extends Node implements Flagged {
    public final boolean flag;

    @Override
    public boolean isTerminal() {
        return true;
    }

    public NestedFlagNode(NodeConfig config) {
        super(true);
        configure(config);
        // The flag is computed once, after configure, and is final, so later changes to the
        // ancestors never update it.
        this.flag = resolveFlag();
    }

    @Override
    public boolean isEnabled() {
        return this.flag;
    }

    // Walks up the parent chain until a node reports itself enabled.
    public final boolean resolveFlag() {
        ParentRef parentRef;
        Element element = getElement();
        if (element instanceof ParentElement) {
            parentRef = (ParentElement) element;
        } else {
            parentRef = null;
        }
        ParentRef currentRef = parentRef;
        Node node = currentRef != null ? currentRef.getNode() : null;
        // The node's own element must be a ParentElement that yields a node; otherwise the result
        // is false at once.
        if (node == null) {
            return false;
        }
        do {
            // The starting node itself is never tested. The walk ends at false as soon as an
            // element is not a ParentElement or yields no node.
            if (node.isEnabled()) {
                return true;
            }
            Element nextElement = node.getElement();
            if (nextElement instanceof ParentElement) {
                currentRef = (ParentElement) nextElement;
            } else {
                currentRef = null;
            }
            if (currentRef == null) {
                return false;
            }
            node = currentRef.getNode();
        } while (node != null);
        return false;
    }
}
