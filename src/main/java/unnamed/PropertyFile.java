package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Holds the text of one resource; lookups scan it as "key:value" lines separated by "\r\n".
 */
public final class PropertyFile {
	public StringBuffer content;

	private PropertyFile() {
		this.content = new StringBuffer();
	}

	/**
	 * Returns null for a null name or a missing or unreadable resource.
	 */
	public static final PropertyFile open(final String s) {
		final PropertyFile propertyFile = new PropertyFile();
		if (s == null) {
			return null;
		}
		try {
			final String text;
			if ((text = readText(s)) == null) {
				return null;
			}
			propertyFile.content.append(text);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return propertyFile;
	}

	public final String getString(final String s) {
		return findValue(this.content.toString().trim(), s);
	}

	public final int getInt(final String s) {
		String findValue;
		if ((findValue = findValue(this.content.toString().trim(), s)) == null) {
			// A missing key gives 0, the same as a stored 0.
			return 0;
		}
		return GameUtils.parseIntOrHex(findValue);
	}

	public final String[] getFields(final String s) {
		String findValue;
		if ((findValue = findValue(this.content.toString().trim(), s)) == null) {
			return null;
		}
		return splitList(findValue);
	}

	public final int[] getIntArray(final String s) {
		String findValue;
		if ((findValue = findValue(this.content.toString().trim(), s)) == null) {
			return null;
		}
		return this.splitInts(findValue);
	}

	private static final String readText(final String s) throws IOException {
		if (s == null || s.equals("")) {
			return null;
		}
		byte[] array;
		if ((array = readBytes(s)) == null) {
			return null;
		}
		String s2 = null;
		// EF BB BF is the UTF-8 byte order mark
		if (array.length > 3 && array[0] == -17 && array[1] == -69 && array[2] == -65) {
			try {
				s2 = new String(array, 3, array.length - 3, "UTF-8");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			try {
				s2 = new String(array, "UTF-8");
			} catch (Exception ex2) {
				ex2.printStackTrace();
			}
		}
		return s2;
	}

	private static final byte[] readBytes(final String s) throws IOException {
		if (s == null || s.equals("")) {
			return null;
		}
		byte[] array = null;
		InputStream resourceAsStream = null;
		try {
			// The lookup goes through String.class, so a name without a leading '/' resolves
			// relative to that class's package.
			if ((resourceAsStream = s.getClass().getResourceAsStream(s)) == null) {
				array = null;
				return array;
			}
			final int available;
			// available() can report 0 when the size is unknown, so the stream is then read in
			// 2048-byte chunks until end.
			if ((available = resourceAsStream.available()) <= 0) {
				final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				final byte[] array2 = new byte[2048];
				int read;
				while ((read = resourceAsStream.read(array2)) != -1) {
					byteArrayOutputStream.write(array2, 0, read);
				}
				array = byteArrayOutputStream.toByteArray();
			} else {
				new DataInputStream(resourceAsStream).readFully(array = new byte[available]);
			}
		} catch (IOException ex) {
			// read errors are ignored; whatever was read so far is returned
		} finally {
			try {
				if (resourceAsStream != null) {
					resourceAsStream.close();
				}
			} catch (IOException ex2) {
				ex2.printStackTrace();
			}
		}
		return array;
	}

	private static final String findValue(final String s, final String s2) {
		if (s != null && s2 != null && !s.equals("") && !s2.equals("")) {
			final String[] splitString = GameUtils.splitString(s, "\r\n");
			for (int i = 0; splitString != null && i < splitString.length; ++i) {
				// The first line starting with key plus ':' wins, so key "hp" matches "hp:12" but
				// not "hpmax:5". The value is the rest of that line, here "12".
				if (splitString[i] != null && !splitString[i].equals("")
						&& splitString[i].startsWith(String.valueOf(s2) + ":")) {
					return splitString[i].substring((String.valueOf(s2) + ":").length());
				}
			}
			return null;
		}
		return null;
	}

	private static final String[] splitList(final String s) {
		if (s != null) {
			return GameUtils.splitString(s, ",");
		}
		return null;
	}

	private final int[] splitInts(final String s) {
		final String[] splitString = GameUtils.splitString(s, ",");
		int[] array = null;
		if (splitString != null) {
			array = new int[splitString.length];
			for (int i = 0; i < splitString.length; ++i) {
				// Each comma-separated part goes through parseIntOrHex, so "1,2,3" gives {1,2,3}.
				array[i] = GameUtils.parseIntOrHex(splitString[i]);
			}
		}
		return array;
	}

	/**
	 * After this, every lookup returns null, or 0 from getInt.
	 */
	public final void close() {
		this.content.delete(0, this.content.length());
	}
}
