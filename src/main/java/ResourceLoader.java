/*
 * Reads a resource, looked up through the owner object's class, into one byte array by copying it
 * in chunks of up to 1024 bytes until read reports no more.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ResourceLoader
{
	// Reads a whole resource of the JAR. A missing resource throws.
	public final static byte[] readBytes(final String path, final Object owner) throws IOException
	{
		final InputStream in = owner.getClass().getResourceAsStream(path);
		if (in == null)
			throw new IOException(path);
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final byte[] buffer = new byte[1024];
		int n;
		while ((n = in.read(buffer)) > 0)
			out.write(buffer, 0, n);
		in.close();
		return out.toByteArray();
	}
}
