/*
 * Wraps a layer model's shapes in one content group named "__container" and routes drawing,
 * key-path resolution and bounds through that group. The constructor builds the group with empty
 * content lists. getBounds first lets the base layer fill the bounds, then has the group compute
 * its own bounds from the base layer's boundsMatrix.
 */
package ccue;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import java.util.Collections;
import java.util.List;

public class ContainerLayer extends BaseLayer
{
	
	public final ContentGroup compositionLayer;
	
	@Override
	public void drawLayer(Canvas canvas, Matrix parentMatrix, int parentAlpha)
	{
		compositionLayer.draw(canvas, parentMatrix, parentAlpha);
	}
	
	
	@Override
	public void resolveChildKeyPath(KeyPath keyPath, int depth, List accumulator,
			KeyPath currentPartialKeyPath)
	{
		this.compositionLayer.resolveKeyPath(keyPath, depth, accumulator, currentPartialKeyPath);
	}
	
	@Override
	public void getBounds(RectF outBounds, Matrix parentMatrix, boolean applyParents)
	{
		super.getBounds(outBounds, parentMatrix, applyParents);
		compositionLayer.computeBounds(outBounds, boundsMatrix, applyParents);
	}
	
	public ContainerLayer(AnimationHost lottieDrawable, LayerModel layerModel)
	{
		super(lottieDrawable, layerModel);
		ShapeGroupModel preCompModel = new ShapeGroupModel("__container", layerModel.shapes(), false);
		compositionLayer = new ContentGroup(lottieDrawable, this, preCompModel);
		compositionLayer.setContents(Collections.emptyList(), Collections.emptyList());
	}
}
