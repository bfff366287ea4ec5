/*
 * Color filter that paints one color over drawn pixels with SRC_ATOP, keeping their alpha.
 */
package ccue;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

public class TintColorFilter extends PorterDuffColorFilter
{
	public TintColorFilter(int color)
	{
		super(color, PorterDuff.Mode.SRC_ATOP);
	}
}
