/*
 * Solves a guideline's position as a single anchor node in a dependency graph. apply wires that
 * node to the parent's start or end on the guideline's axis, with a margin taken from the relative
 * begin or end. It also makes the guideline's own start and end anchors follow the node. update
 * later resolves a percentage position once the node is ready, and applyToWidget writes the solved
 * value to x or y.
 */
package ccue;

public class GuidelineAnchor extends WidgetRunBase
{
	/**
	 * Clears both runs of the widget before reading its orientation; the cast requires the widget
	 * to be a GuidelineWidget.
	 */
	public GuidelineAnchor(LayoutWidget compWidget)
	{
		super(compWidget);
		compWidget.horizontalRun.clear();
		compWidget.verticalRun.clear();
		orientation = ((GuidelineWidget) compWidget).getOrientation();
	}
	
	@Override
	public void update(NodeDependency dependency)
	{
		// Returns until the node is ready and still unresolved, then multiplies the first target's
		// value by the percent and rounds by adding 0.5 and truncating. For example, a target at
		// 1002 with percent 0.25 gives (int) 251.0 = 251.
		if (!start.readyToSolve)
		{
			return;
		}
		if (start.resolved)
		{
			return;
		}
		
		AnchorNode anchor = (AnchorNode) start.targets.get(0);
		GuidelineWidget guideline = (GuidelineWidget) widget;
		int startPosition = (int) (anchor.value * guideline.getPercent() + (float) 0.5);
		start.resolve(startPosition);
	}
	
	@Override
	public void apply()
	{
		GuidelineWidget guideline = (GuidelineWidget) widget;
		int begin = guideline.getRelativeBegin();
		int end = guideline.getRelativeEnd();
		float percent = guideline.getPercent();
		// Orientation 1 binds to the parent's horizontal run and sets x in applyToWidget; any
		// other value uses the vertical run and sets y.
		if (guideline.getOrientation() == 1)
		{
			// A begin offset counts from the parent's start, and an end offset is negated so it
			// counts back from the parent's end. When both are -1, the node targets the parent's
			// end with delegateToRun set.
			if (begin != -1)
			{
				start.targets.add(widget.parent.horizontalRun.start);
				widget.parent.horizontalRun.start.dependents.add(start);
				start.margin = begin;
			}
			else if (end != -1)
			{
				start.targets.add(widget.parent.horizontalRun.end);
				widget.parent.horizontalRun.end.dependents.add(start);
				start.margin = -end;
			}
			else
			{
				start.delegateToRun = true;
				start.targets.add(widget.parent.horizontalRun.end);
				widget.parent.horizontalRun.end.dependents.add(start);
			}
			// Makes both of the guideline's own anchors dependents of this node and targets of it.
			connectAnchor(widget.horizontalRun.start);
			connectAnchor(widget.horizontalRun.end);
		}
		else
		{
			if (begin != -1)
			{
				start.targets.add(widget.parent.verticalRun.start);
				widget.parent.verticalRun.start.dependents.add(start);
				start.margin = begin;
			}
			else if (end != -1)
			{
				start.targets.add(widget.parent.verticalRun.end);
				widget.parent.verticalRun.end.dependents.add(start);
				start.margin = -end;
			}
			else
			{
				start.delegateToRun = true;
				start.targets.add(widget.parent.verticalRun.end);
				widget.parent.verticalRun.end.dependents.add(start);
			}
			connectAnchor(widget.verticalRun.start);
			connectAnchor(widget.verticalRun.end);
		}
	}
	
	@Override
	public void applyToWidget()
	{
		if (((GuidelineWidget) widget).getOrientation() == 1)
		{
			widget.setX(start.value);
		}
		else
		{
			widget.setY(start.value);
		}
	}
	
	@Override
	public void clear()
	{
		start.reset();
	}
	
	@Override
	public boolean supportsWrapComputation()
	{
		return false;
	}
	
	/**
	 * Links the two nodes both ways: the anchor joins this node's dependents, and this node joins
	 * the anchor's targets.
	 */
	public final void connectAnchor(AnchorNode anchor)
	{
		start.dependents.add(anchor);
		anchor.targets.add(start);
	}
}
