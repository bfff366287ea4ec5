/*
 * Keeps an ordered list of Glide image header parsers; adding and reading are both synchronized on
 * the registry instance.
 */
package ccue;

import com.bumptech.glide.load.ImageHeaderParser;

import java.util.ArrayList;
import java.util.List;

public final class ImageHeaderParserRegistry
{
	
	public final List parsers = new ArrayList();
	
	public synchronized void addParser(ImageHeaderParser parser)
	{
		this.parsers.add(parser);
	}
	
	public synchronized List getParsers()
	{
		return this.parsers;
	}
}
