import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A UTF-8 text resource in sections. A line "[name]" starts the section name; the lines after it,
 * empty ones included, up to the next such line are that section's lines.
 */
public final class TextResource
{
	// section name -> String[] of its lines
	public Hashtable lines = new Hashtable();
	
	public TextResource(final String path) throws IOException
	{
		final String text = new String(ResourceLoader.readBytes(path, this), "UTF-8");
		String name = "";
		Vector section = new Vector();
		int start = 0;
		while (start <= text.length())
		{
			int end = text.indexOf('\n', start);
			if (end < 0)
				end = text.length();
			String line = text.substring(start, end);
			if (line.endsWith("\r"))
				line = line.substring(0, line.length() - 1);
			if (line.startsWith("[") && line.endsWith("]"))
			{
				store(name, section);
				name = line.substring(1, line.length() - 1);
				section = new Vector();
			}
			else if (end < text.length() || line.length() > 0)
				section.addElement(line);
			start = end + 1;
		}
		store(name, section);
	}
	
	private void store(final String name, final Vector section)
	{
		final String[] array = new String[section.size()];
		section.copyInto(array);
		lines.put(name, array);
	}
	
	// An absent section gives null.
	public final String[] readSection(final String name)
	{
		return (String[]) lines.get(name);
	}
}
