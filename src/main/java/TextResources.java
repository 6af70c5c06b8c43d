/*
 * Loads text from resources. loadTextResource reads a whole file into textBuffer and re-decodes it
 * as UTF-8. getString returns a value by key, first from a cache and otherwise through findString,
 * which scans a count-prefixed binary table of writeUTF key and value pairs in resourcePath.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

class TextResources {

	public StringBuffer	textBuffer  = new StringBuffer();
	public final String	resourcePath;

	final Hashtable		cache       = new Hashtable();

	TextResources ()
	{
		resourcePath = "/g.csr";
	}

	/**
	 * Decodes one- to three-byte UTF-8 sequences and drops the byte order mark U+FEFF. For
	 * example, C3 A9 gives (3 << 6) | 0x29 = 0xE9.
	 */
	String decodeUtf8 (byte bs[])
	{
		int utf8len = bs.length;
		char chars[] = new char[utf8len];

		int cc = 0;
		for (int i = 0, c; i < utf8len; i++) {
			c = bs[i]&0xFF;

			if (c >= 128 ) {
				if (c < 224)
					c = ((c&0x1F)<<6) | (bs[++i]&0x3F);
				else
					if((c = ((c&0x0F)<<12) | ((bs[++i]&0x3F)<<6) | (bs[++i]&0x3F)) == 65279) continue; // rm Byte Order Mark
			}
			chars[cc++] = (char)c;
		}

		return new String(chars, 0, cc);
	}

	final boolean loadTextResource (final String fileName)
	{
		VegetableGameCanvas.logMessage("loadTextResource() - in");
		boolean result = false;
		textBuffer.setLength(0);
		try
		{
			InputStream is = getClass().getResourceAsStream(BundleManager.rewriteResource1(fileName));

			InputStreamReader reader = new InputStreamReader(is);

			for (int i = reader.read();i!=-1;i = reader.read())
			{
				textBuffer.append((char)i);
			}
			reader.close();
			is = null;
			reader = null;
			result = true;
			System.gc();
		}
		catch (final Throwable t)
		{
			VegetableGameCanvas.logMessage("loadTextResource exception : " + t.toString());
		}
		// Runs even after a read failure, so textBuffer then holds whatever was read, and the
		// method returns false.
		String decoded = decodeUtf8(textBuffer.toString().getBytes());
		textBuffer.setLength(0);
		textBuffer.append(decoded);
		System.gc();
		VegetableGameCanvas.logMessage("loadTextResource() - out");
		return result;
	}

	final
	String findString (final String id)
	{
		DataInputStream s = null;

		InputStream is = null;

		try
		{
			is=getClass().getResourceAsStream(BundleManager.rewriteResource1(resourcePath));

			s=new DataInputStream(is);

			// The table is reopened and scanned from the start on every lookup, so the cost grows
			// with the position of the key.
			int count=s.readInt();

			while (count>0)
			{
				String key      =     s.readUTF();
				final String string   = s.readUTF();

				if (key.equals(id))
				{
					// The returned value is trimmed, while the key must match exactly.
					return string.trim();
				}

				count --;
			}
		}
		catch (final Throwable t)
		{
			VegetableGameCanvas.logMessage("ERROR executing getString: " + t.toString());
		}
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (final Throwable t)	{}
			}
		}
		VegetableGameCanvas.logMessage("WARNING getString("+id+") returns null!");

		return null;
	}

	final String getString (final String id)
	{
		// Only values that were found are cached, so a missing key rescans the resource on every
		// call.
		if (cache.containsKey(id))
		{
			return (String)cache.get(id);
		}

		final String string = findString(id);
		if (string != null)
		{
			cache.put(id, string);
		}

		return string;
	}

}
