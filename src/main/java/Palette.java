import javax.microedition.lcdui.Image;

/**
 * Recolours a palette-indexed PNG: the data of its PLTE chunk is replaced by one row of RGB triples
 * and the chunk's CRC is computed again.
 */
public final class Palette
{
	private static int[] crcTable;
	private final byte[][] rows;
	
	public Palette(final byte[][] rows)
	{
		this.rows = rows;
	}
	
	// A null row gives the image as it is.
	public final Image recolor(final byte[] png, final int row)
	{
		final byte[] colors = rows[row];
		if (colors == null)
			return Image.createImage(png, 0, png.length);
		final byte[] data = new byte[png.length];
		System.arraycopy(png, 0, data, 0, png.length);
		// Chunks follow the 8-byte signature: length, type, data, CRC over type and data.
		int pos = 8;
		while (pos + 8 <= data.length)
		{
			final int length = readInt(data, pos);
			if (data[pos + 4] == 'P' && data[pos + 5] == 'L' && data[pos + 6] == 'T' && data[pos + 7] == 'E')
			{
				System.arraycopy(colors, 0, data, pos + 8, colors.length);
				writeInt(data, pos + 8 + length, crc(data, pos + 4, length + 4));
				break;
			}
			pos += length + 12;
		}
		return Image.createImage(data, 0, data.length);
	}
	
	private static int crc(final byte[] data, final int offset, final int length)
	{
		if (crcTable == null)
		{
			crcTable = new int[256];
			for (int n = 0; n < 256; n++)
			{
				int c = n;
				for (int k = 0; k < 8; k++)
					c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
				crcTable[n] = c;
			}
		}
		int c = 0xFFFFFFFF;
		for (int i = offset; i < offset + length; i++)
			c = crcTable[(c ^ data[i]) & 0xFF] ^ (c >>> 8);
		return c ^ 0xFFFFFFFF;
	}
	
	private static int readInt(final byte[] data, final int pos)
	{
		return ((data[pos] & 0xFF) << 24) | ((data[pos + 1] & 0xFF) << 16) | ((data[pos + 2] & 0xFF) << 8) | (data[pos + 3] & 0xFF);
	}
	
	private static void writeInt(final byte[] data, final int pos, final int value)
	{
		data[pos] = (byte) (value >> 24);
		data[pos + 1] = (byte) (value >> 16);
		data[pos + 2] = (byte) (value >> 8);
		data[pos + 3] = (byte) value;
	}
}
