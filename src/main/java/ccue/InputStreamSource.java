/*
 * Adapts a blocking InputStream into a byte source that fills the tail segment of a segment
 * buffer. Each read checks the timeout first, copies at most what still fits in one 8192-byte
 * segment and grows the buffer's size. It returns -1 at end of stream, and close closes the
 * wrapped stream.
 */
package ccue;

import java.io.IOException;
import java.io.InputStream;

public final class InputStreamSource implements ByteSource
{
	public final InputStream input;
	public final TimeoutPolicy timeout;
	
	@Override
	public long read(SegmentBuffer sink, long byteCount)
	{
		try
		{
			Preconditions.checkParameterNotNull(sink, "sink");
			// A zero count returns at once, before the timeout check and without taking a segment;
			// a negative count raises IllegalArgumentException.
			if (byteCount == 0L)
			{
				return 0L;
			}
			boolean validCount;
			if (byteCount >= 0L)
			{
				validCount = true;
			}
			else
			{
				validCount = false;
			}
			
			if (!validCount)
			{
				String message = "byteCount < 0: " + byteCount;
				throw new IllegalArgumentException(message.toString());
			}
			else
			{
				try
				{
					this.timeout.throwIfReached();
					BufferSegment tail = sink.writableSegment(1);
					// Caps the copy at the room left in the tail segment, so one call may read
					// fewer bytes than asked. With a limit of 8000 and a byteCount of 1000, at
					// most 192 bytes are read.
					int maxToCopy = (int) Math.min(byteCount, (long) (8192 - tail.limit));
					int bytesRead = this.input.read(tail.data, tail.limit, maxToCopy);
					if (bytesRead == -1)
					{
						// Give an untouched tail segment back to the pool
						if (tail.pos == tail.limit)
						{
							sink.head = tail.pop();
							SegmentRecycler.recycle(tail);
						}
						
						return -1L;
					}
					else
					{
						tail.limit += bytesRead;
						long size = sink.size();
						sink.setSize(size + (long) bytesRead);
						return (long) bytesRead;
					}
				}
				catch (AssertionError error)
				{
					if (AssertionChecks.isWrappedIoError(error))
					{
						throw new IOException(error);
					}
					else
					{
						throw error;
					}
				}
			}
		}
		catch (Throwable thrown)
		{
			// Every throwable is passed on unchanged, which lets the checked IOException escape a
			// method that declares none.
			throw sneakyThrow(thrown);
		}
	}
	
	@Override
	public void close() throws IOException
	{
		this.input.close();
	}
	
	@Override
	public TimeoutPolicy timeout()
	{
		return this.timeout;
	}
	
	@Override
	public String toString()
	{
		return "source(" + this.input + ')';
	}
	
	public InputStreamSource(InputStream input, TimeoutPolicy timeout)
	{
		super();
		Preconditions.checkParameterNotNull(input, "input");
		Preconditions.checkParameterNotNull(timeout, "timeout");
		this.input = input;
		this.timeout = timeout;
	}
	
	// Rethrows any throwable, checked ones included, without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
