import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A font drawn from a glyph sheet: one row of glyphs, left to right, as high as the sheet. The
 * metrics file holds the line height (a byte), then for each glyph its character (a char) and its
 * width in pixels (a byte), in the sheet's order. One sheet image is made per variant row: a null
 * row keeps the sheet's colours, any other row recolours it through Palette.
 */
public final class BitmapFont
{
	public int spacing;
	public int height;
	public int lineHeight;
	public int variantCount;
	private final byte[][] variants;
	private Image[] sheets;
	private int variant;
	private String characters = "";
	private int[] glyphX;
	private int[] glyphWidth;
	
	public BitmapFont(final byte[][] variants)
	{
		this.variants = variants;
		variantCount = variants.length;
	}
	
	public final void load(final String png, final String bin) throws IOException
	{
		final byte[] image = ResourceLoader.readBytes(png, this);
		final Palette palette = new Palette(variants);
		sheets = new Image[variantCount];
		for (int i = 0; i < variantCount; i++)
			sheets[i] = palette.recolor(image, i);
		height = sheets[0].getHeight();
		final byte[] metrics = ResourceLoader.readBytes(bin, this);
		final DataInputStream in = new DataInputStream(new ByteArrayInputStream(metrics));
		lineHeight = in.readUnsignedByte();
		final int count = (metrics.length - 1) / 3;
		final StringBuffer chars = new StringBuffer();
		glyphX = new int[count];
		glyphWidth = new int[count];
		int x = 0;
		for (int i = 0; i < count; i++)
		{
			chars.append(in.readChar());
			glyphX[i] = x;
			glyphWidth[i] = in.readUnsignedByte();
			x += glyphWidth[i];
		}
		characters = chars.toString();
	}
	
	public final void setVariant(final int i)
	{
		variant = i;
	}
	
	// A character the sheet lacks is 0 wide.
	public final int charWidth(final char c)
	{
		final int i = characters.indexOf(c);
		return i < 0 ? 0 : glyphWidth[i];
	}
	
	public final int stringWidth(final String s)
	{
		int width = 0;
		for (int i = 0; i < s.length(); i++)
			width += charWidth(s.charAt(i)) + spacing;
		return width;
	}
	
	// anchor: TOP with LEFT, RIGHT or HCENTER
	public final void drawString(final Graphics g, final String s, int x, final int y, final int anchor)
	{
		if ((anchor & Graphics.RIGHT) != 0)
			x -= stringWidth(s);
		else if ((anchor & Graphics.HCENTER) != 0)
			x -= stringWidth(s) / 2;
		final int clipX = g.getClipX(), clipY = g.getClipY(), clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
		for (int i = 0; i < s.length(); i++)
		{
			final int glyph = characters.indexOf(s.charAt(i));
			if (glyph >= 0)
			{
				g.setClip(clipX, clipY, clipWidth, clipHeight);
				g.clipRect(x, y, glyphWidth[glyph], height);
				g.drawImage(sheets[variant], x - glyphX[glyph], y, Graphics.TOP | Graphics.LEFT);
				x += glyphWidth[glyph];
			}
			x += spacing;
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
}
