/*
 * Adapts the generic image-decoder interface to ByteBuffer input by casting each source and
 * forwarding both the support check and the decode call to one shared buffer decoder. The support
 * check passes only the buffer on and does not consult the options.
 */
package ccue;

import java.io.IOException;
import java.nio.ByteBuffer;

public class ByteBufferDecoder implements ImageResourceDecoder
{
	
	public final BufferImageDecoder pool;
	
	public ByteBufferDecoder(BufferImageDecoder dispatcher)
	{
		this.pool = dispatcher;
	}
	
	@Override
	public boolean handles(Object source, DecodeOptions options)
	{
		return canDecodeBuffer((ByteBuffer) source, options);
	}
	
	@Override
	public DecodedResource decode(Object source, int width, int height, DecodeOptions options) throws IOException
	{
		return decodeBuffer((ByteBuffer) source, width, height, options);
	}
	
	public boolean canDecodeBuffer(ByteBuffer buffer, DecodeOptions dispatcher)
	{
		return pool.isSupported(buffer);
	}
	
	public DecodedResource decodeBuffer(ByteBuffer source, int width, int height,
			DecodeOptions options) throws IOException
	{
		return pool.decodeImage(source, width, height, options);
	}
}
