/*
 * Loads a UTF-8 text resource from the classpath into a buffer and answers lookups of lines
 * written as "key:value", giving the value as a string, an int, a comma-split string array or a
 * comma-split int array. open must be called first, since the constructor is private. Each getter
 * re-trims the buffered text and scans it again. After close empties the buffer, lookups give
 * null, or 0 for getInt.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class PropertyFile {
	public StringBuffer content;

	private PropertyFile() {
		this.content = new StringBuffer();
	}

	/**
	 * Gives null for a null path or a resource that cannot be found. An IOException is printed,
	 * and the object is still returned, with nothing read into it.
	 */
	public static final PropertyFile open(final String path) {
		final PropertyFile propertyFile = new PropertyFile();
		if (path == null) {
			return null;
		}
		try {
			final String text;
			if ((text = readText(path)) == null) {
				return null;
			}
			propertyFile.content.append(text);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return propertyFile;
	}

	public final String getString(final String key) {
		return findValue(this.content.toString().trim(), key);
	}

	/**
	 * A missing key also gives 0, so a stored 0 and an absent key look the same to the caller.
	 */
	public final int getInt(final String key) {
		String value;
		if ((value = findValue(this.content.toString().trim(), key)) == null) {
			return 0;
		}
		return GameUtils.parseIntOrHex(value);
	}

	public final String[] getFields(final String key) {
		String value;
		if ((value = findValue(this.content.toString().trim(), key)) == null) {
			return null;
		}
		return splitList(value);
	}

	public final int[] getIntArray(final String key) {
		String value;
		if ((value = findValue(this.content.toString().trim(), key)) == null) {
			return null;
		}
		return this.splitInts(value);
	}

	private static final String readText(final String path) throws IOException {
		if (path == null || path.equals("")) {
			return null;
		}
		byte[] data;
		if ((data = readBytes(path)) == null) {
			return null;
		}
		String text = null;
		// EF BB BF is the UTF-8 byte order mark
		if (data.length > 3 && data[0] == -17 && data[1] == -69 && data[2] == -65) {
			try {
				text = new String(data, 3, data.length - 3, "UTF-8");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			try {
				text = new String(data, "UTF-8");
			} catch (Exception ex2) {
				ex2.printStackTrace();
			}
		}
		return text;
	}

	private static final byte[] readBytes(final String path) throws IOException {
		if (path == null || path.equals("")) {
			return null;
		}
		byte[] data = null;
		InputStream stream = null;
		try {
			// The lookup goes through String.class, so a name without a leading slash is resolved
			// relative to the java/lang package.
			if ((stream = path.getClass().getResourceAsStream(path)) == null) {
				data = null;
				return data;
			}
			final int available;
			// When available gives no size, the stream is read in 2048-byte chunks until end of
			// stream. Otherwise exactly that many bytes are read in one call.
			if ((available = stream.available()) <= 0) {
				final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				final byte[] buffer = new byte[2048];
				int read;
				while ((read = stream.read(buffer)) != -1) {
					byteArrayOutputStream.write(buffer, 0, read);
				}
				data = byteArrayOutputStream.toByteArray();
			} else {
				new DataInputStream(stream).readFully(data = new byte[available]);
			}
		} catch (IOException ex) {
			// read errors are ignored; whatever was read so far is returned
		} finally {
			try {
				if (stream != null) {
					stream.close();
				}
			} catch (IOException ex2) {
				ex2.printStackTrace();
			}
		}
		return data;
	}

	/**
	 * The first line that starts with the key and a colon wins, and the rest of that line is
	 * returned untrimmed. For example, the line "speed:5" with key "speed" gives "5", while key
	 * "spee" does not match it because the colon must follow at once.
	 */
	private static final String findValue(final String text, final String key) {
		if (text != null && key != null && !text.equals("") && !key.equals("")) {
			final String[] lines = GameUtils.splitString(text, "\r\n");
			for (int i = 0; lines != null && i < lines.length; ++i) {
				if (lines[i] != null && !lines[i].equals("")
						&& lines[i].startsWith(String.valueOf(key) + ":")) {
					return lines[i].substring((String.valueOf(key) + ":").length());
				}
			}
			return null;
		}
		return null;
	}

	private static final String[] splitList(final String text) {
		if (text != null) {
			return GameUtils.splitString(text, ",");
		}
		return null;
	}

	/**
	 * Each comma-separated part is converted on its own, so "1,2" gives an array of two values. A
	 * null split result gives null rather than an empty array.
	 */
	private final int[] splitInts(final String text) {
		final String[] parts = GameUtils.splitString(text, ",");
		int[] values = null;
		if (parts != null) {
			values = new int[parts.length];
			for (int i = 0; i < parts.length; ++i) {
				values[i] = GameUtils.parseIntOrHex(parts[i]);
			}
		}
		return values;
	}

	public final void close() {
		this.content.delete(0, this.content.length());
	}
}
