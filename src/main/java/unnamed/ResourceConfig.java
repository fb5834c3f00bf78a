/*
 * Reads a text resource of key=value lines and fills the public static settings (logo URLs and
 * times, about text, SMS fields, price, colors, retry count), and separately resolves sourceId
 * from application properties or a resource file. loadConfig reads the file once, then each lookup
 * re-splits the whole text on CRLF and takes the first line beginning with "key=". Resources are
 * read as bytes and decoded as UTF-8 after a byte-order mark, otherwise as ISO8859-1. The split
 * and parse helpers return null or 0 for missing input instead of throwing.
 */
package unnamed;

import com.MainMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public final class ResourceConfig {

	/**
	 * Each key is matched as the prefix "key=" of a line; ABOUT_US and END_ABOUT_US instead mark
	 * the start and end of a free text block.
	 */
	private static final String ADD_MENU = "addMenu";
	private static final String ADD_MENU_LINK = "addMenuLink";

	private static final String LOGO = "logo";
	private static final String LOGO_TIME = "logoTime";
	private static final String ABOUT_US = "aboutus:";
	private static final String END_ABOUT_US = "aboutusEnd";

	private static final String MODE = "mode";
	private static final String SMS_COMMAND = "smsCommand";
	private static final String SMS_PREFIX = "smsPrefix";
	private static final String SMS_PHONE_NUM = "smsPhoneNum";
	private static final String SMS_MSG = "smsMsg";
	private static final String GAME_ID = "gameId";
	private static final String CP_ID = "cpId";
	private static final String CHANNEL_ID = "channelId";
	private static final String BUY_PRICE = "price";
	private static final String IS_NEED_CONFIRM = "needCount";
	private static final String LOGO_BG_COLOR = "logoBgColor";
	private static final String RETRY_TIMES = "sendTimes";

	public static String sourceId;

	public static String addMenuLink;

	public static int[] logoBgColors;
	public static int sendTimes;
	public static String[] logoUrls;
	public static short[] logoTimes;
	public static String aboutUs;
	public static String smsMessage;
	public static String[] smsCommand;
	public static String smsPrefix, smsPhoneNum;
	/**
	 * Keeps 1 until loadConfig parses the price entry.
	 */
	public static int price = 1;

	public static final void loadConfig(String config) {
		String configContent = readTextFile(config);
		getValue(configContent, ADD_MENU);
		addMenuLink = getValue(configContent, ADD_MENU_LINK);
		logoUrls = getValueArray(configContent, LOGO);
		logoTimes = getShortArray(configContent, LOGO_TIME);
		aboutUs = getValueBetween(configContent, ABOUT_US, END_ABOUT_US);
		getByte(configContent, MODE);
		smsCommand = getValueArray(configContent, SMS_COMMAND);
		smsPrefix = getValue(configContent, SMS_PREFIX);
		smsPhoneNum = getValue(configContent, SMS_PHONE_NUM);
		smsMessage = getValue(configContent, SMS_MSG);
		getValue(configContent, GAME_ID);
		getValue(configContent, CP_ID);
		getValue(configContent, CHANNEL_ID);
		// price, sendTimes and needCount go straight to Integer.parseInt, so a missing or
		// non-numeric value throws and stops loadConfig before the later fields are set.
		price = Integer.parseInt(getValue(configContent, BUY_PRICE));
		// A comma-separated list; each color may be decimal or 0x-prefixed hex.
		logoBgColors = getIntArray(getValue(configContent, LOGO_BG_COLOR), ",");
		sendTimes = Integer.parseInt(getValue(configContent, RETRY_TIMES));
		Integer.parseInt(getValue(configContent, IS_NEED_CONFIRM));
	}



	// 初始化sourceId的方法
	public static final void initChannelIds(String s) {
		String channelId = null;
		String sourceId = null;
		try {
			channelId = MainMIDlet.midlet.getAppProperty("cid");
			sourceId = MainMIDlet.midlet.getAppProperty("sid");
		} catch (Exception e) {
			channelId = null;
			sourceId = null;
		}

		// A two-character cid is taken first, but a non-null sid then replaces it.
		if (channelId != null && channelId.length() == 2) {
			ResourceConfig.sourceId = channelId;
		}
		// 优先使用JAD中的sid，否则读取指定的资源文件
		if (sourceId != null) {
			ResourceConfig.sourceId = sourceId;
		} else {
			try {
				// The file's whole text becomes the id; a missing file yields null, which is
				// replaced by "" below.
				String prefix = readTextFile(s);
				ResourceConfig.sourceId = prefix;
			} catch (Exception e) {

				ResourceConfig.sourceId = "";
			}
		}
		// After this, sourceId is never null.
		if (ResourceConfig.sourceId == null) {
			ResourceConfig.sourceId = "";
		}

	}

	/**
	 * 文件加载相关方法
	 */
	public static final String readTextFile(String path) {
		if (path != null && !path.equals("")) {
			String retVal = null;
			// 首先读取文件资源到字节
			byte[] data = readResourceBytes(path);
			if (data == null) {
				System.out.println(path + "文件不存在");
				return null;
			}
			if (data.length > 3 && data[0] == (byte) 0xEF && data[1] == (byte) 0xBB && data[2] == (byte) 0xBF) {
				try {
					// Skips the three byte-order-mark bytes; a decoding error prints a trace and
					// returns null.
					retVal = new String(data, 3, data.length - 3, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return retVal;
			}
			try {
				retVal = new String(data,"ISO8859-1");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return retVal;
		} else {
			return null;
		}

	}

	public static final byte[] readResourceBytes(String path) {
		if (path == null || path.equals("")) {
			return null;
		}
		byte[] ret = null;
		InputStream is = null;
		try {
			is = new ResourceConfig().getClass().getResourceAsStream(path);
			if (is == null) {
				return null;
			}
			int count;
			// When available() reports a size, exactly that many bytes are read; otherwise the
			// stream is copied in 4096-byte chunks until end of stream.
			if ((count = is.available()) > 0) {
				ret = new byte[count];
				new DataInputStream(is).readFully(ret);
			} else {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int nRead = 0;
				int n = 0;
				while ((n = is.read(buf)) != -1)
				{
				  bos.write(buf,0,n);
				}
				ret = bos.toByteArray();

			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	// =====内部方法=======================
	/**
	 * 根据key得到文本配置文件里指定的字符串值
	 */
	public static final String getValue(String content, String key) {
		if (content == null || key == null || content.equals("") || key.equals("")) {
			return null;
		}
		// 根据\r\n把内容分开
		String[] result = splitString(content, "\r\n");
		if (result != null) {
			for (int i = 0; i < result.length; i++) {
				if (result[i] != null && !result[i].equals("")) {
					// Appending "=" keeps similar keys apart: key "logo" does not match
					// "logoTime=5". The first matching line wins.
					if (result[i].startsWith(key + "=")) {
						return result[i].substring((key + "=").length());
					}
				}
			}
		}
		return null;
	}

	public static final String[] getValueArray(String content, String key) {
		return splitString(getValue(content, key), ",");
	}

	/**
	 * 根据指定的分隔符，把字符串分隔成独立的字符串，返回结果集
	 */
	public static final String[] splitString(String content, String partitioner) {
		if (content == null || partitioner == null) {
			return null;
		}
		String[] result = null;
		int preIndex = 0;
		int curPointer = preIndex;
		String temp = null;
		while (true) {
			if (curPointer < content.length()) {
				int index = content.indexOf(partitioner, preIndex);
				if (index != -1) {
					temp = content.substring(preIndex, index);
					if (!temp.equals("")) {
						if (result == null) {
							result = new String[1];
						} else {
							String[] tr = new String[result.length + 1];
							System.arraycopy(result, 0, tr, 0, result.length);
							result = tr;
						}
						result[result.length - 1] = content.substring(preIndex, index);
					}
					preIndex = index + partitioner.length();
				} else {
					temp = content.substring(preIndex);
					if (!temp.equals("")) {
						if (result == null) {
							result = new String[1];
						} else {
							String[] tr = new String[result.length + 1];
							System.arraycopy(result, 0, tr, 0, result.length);
							result = tr;
						}
						result[result.length - 1] = content.substring(preIndex);
					}
					break;
				}
				curPointer = preIndex;
			} else {
				break;
			}
		}
		return result;
	}

	public static final short[] getShortArray(String content, String key) {
		return toShortArray(getValue(content, key), ",");
	}

	/**
	 * Each value is cast to 16 bits, e.g. 70000 becomes 4464.
	 */
	public static final short[] toShortArray(String content, String partitioner) {
		short[] ret = null;
		int[] temp;
		if ((temp = getIntArray(content, partitioner)) != null) {
			ret = new short[temp.length];
			for (int i = 0; i < temp.length; i++) {
				ret[i] = (short) temp[i];
			}
		}
		return ret;
	}

	/**
	 * Returns the text after the start marker up to the first end marker found from the start
	 * marker's position, e.g. "aboutus:Hi aboutusEnd" gives "Hi ". A null start marker means the
	 * text starts at 0; a null end marker takes the rest of the content.
	 */
	public static final String getValueBetween(String content, String startString, String endString) {
		if (content == null || content.equals("")) {
			return null;
		}
		int startIndex;
		if (startString != null) {
			startIndex = content.indexOf(startString);
		} else {
			startIndex = 0;
		}

		if (startIndex > -1) {
			if (endString == null) {
				return startString != null ? content.substring(startIndex + startString.length()) : content;
			}
			int endIndex;
			if ((endIndex = content.indexOf(endString, startIndex)) > -1) {
				return startString != null ? content.substring(startIndex + startString.length(), endIndex) : content
						.substring(0, endIndex);
			}
		}
		return null;
	}

	public static final byte getByte(String str, String key) {
		String text = getValue(str, key);
		return parseByte(text);
	}

	public static final int[] getIntArray(String content, String partitioner) {
		// Each piece goes through parseInt, so a non-numeric piece becomes 0 rather than failing
		// the array.
		if (content == null || content.equals("")) {
			return null;
		}
		String[] sParts = splitString(content, partitioner);
		int[] result = null;
		if (sParts != null) {
			result = new int[sParts.length];
			for (int i = 0; i < sParts.length; i++) {
				result[i] = parseInt(sParts[i]);
			}
		}
		return result;
	}

	/**
	 * 从String解析byte对象
	 * @param str 要解析的String
	 * @return Byte对象，如果不能解析，则返回0
	 */
	public static final byte parseByte(String str) {
		// Values outside -128..127, such as "0xFF", fail Byte.parseByte and silently give 0.
		if (str == null || str.equals("")) {
			return 0;
		}
		byte b = 0;
		try {
			if (str.startsWith("0x") || str.startsWith("0X")) {
				b = Byte.parseByte(str.substring(2), 16);
			} else {
				b = Byte.parseByte(str);
			}
		} catch (Exception e) {
		}
		return b;
	}

	/**
	 * "0x" or "0X" selects hex, e.g. "0xFF0000" gives 16711680; unparsable text prints a trace and
	 * returns 0.
	 */
	public static final int parseInt(String str) {
		if (str == null || str.equals("")) {
			return 0;
		}
		int i = 0;
		try {
			if (str.startsWith("0x") || str.startsWith("0X")) {
				i = Integer.parseInt(str.substring(2), 16);
			} else {
				i = Integer.parseInt(str);
			}
		} catch (Exception e) {
		e.printStackTrace();
		}
		return i;
	}

}
