/*
 * Reads a script resource into a DataTable: a three-level table of strings, a flag byte, then for
 * flag 2 three ints, and for flags 0 and 2 a block of record rows. readString, readNameTable and
 * readRecords each catch their own IOException, so loadScript's handler sees only failures of its
 * own reads.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class ScriptLoader {

	/**
	 * Layout is a name table, then a flag byte; records follow when the flag is 0, or three task
	 * ids and records when it is 2. Returns
	 * null when the resource is missing or a read fails.
	 */
	public static final DataTable loadScript(String path) {
		try {
			byte[] bytes;
			if ((bytes = GameUtils.readResource(path)) == null) {
				return null;
			}
			DataTable table = new DataTable();
			DataInputStream stream = new DataInputStream(new
					 ByteArrayInputStream(bytes));
			ScriptLoader.readNameTable(table, stream);
			table.rowCount = stream.readByte();
			// Any other flag value stays in rowCount and no records are read.
			switch (table.rowCount) {
				case 0:
					ScriptLoader.readRecords(table, stream);
					break;
				case 2:
					// A mission talk (DialogScene.chooseRow/applyEvent): the task id, the task
					// activated after it and the task accepted instead of it, then one row per state.
					table.selectedCount = stream.readInt();
					table.cursorRow = stream.readInt();
					table.cursorColumn = stream.readInt();
					ScriptLoader.readRecords(table, stream);
					// readRecords zeroes rowCount, so flag 2 is written back here.
					table.rowCount = 2;
					break;
			}
			return table;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A length byte, then that many chars; a length above 127 reads as negative and gives an empty
	 * string.
	 */
	public static final String readString(DataInputStream stream) {
		try {
			byte length = stream.readByte();
			String text = "";
			for (int i = 0; i < length; i++) {
				text = String.valueOf(text) + stream.readChar();
			}
			return text;
		} catch (IOException error) {
			error.printStackTrace();
			return null;
		}
	}

	/**
	 * Group and line counts of 0 leave that slot null, so readers must check each level.
	 */
	private static final void readNameTable(DataTable table, DataInputStream stream) {
		try {
			byte nameCount;
			if ((nameCount = stream.readByte()) == 0) {
				table.dialogLines = null;
				return;
			}
			table.dialogLines = new String[nameCount][][];
			for (int group = 0; group < nameCount; group++) {
				byte groupCount;
				if ((groupCount = stream.readByte()) > 0) {
					table.dialogLines[group] = new String[groupCount][];
					for (int line = 0; line < groupCount; line++) {
						byte lineCount;
						if ((lineCount = stream.readByte()) > 0) {
							table.dialogLines[group][line] = new String[lineCount];
							for (int entry = 0; entry < lineCount; entry++) {
								table.dialogLines[group][line][entry] = readString(stream);
							}
						}
					}
				}
			}
		} catch (IOException error) {
			error.printStackTrace();
		}
	}

	/**
	 * Each row holds a count of entries, each an int, three bytes and a string; selectedIndex
	 * keeps the row count.
	 */
	public static final void readRecords(DataTable table, DataInputStream stream) {
		try {
			byte count = stream.readByte();
			table.rowCount = 0;
			table.selectedIndex = count;
			table.counts = new int[count][];
			table.levels = new int[count][];
			table.costs = new int[count][];
			table.rewards = new int[count][];
			table.labels = new String[count][];
			for (int i = 0; i < count; i++) {
				byte entries = stream.readByte();
				table.counts[i] = new int[entries];
				table.counts[i] = new int[entries];
				table.levels[i] = new int[entries];
				table.costs[i] = new int[entries];
				table.rewards[i] = new int[entries];
				table.labels[i] = new String[entries];
				for (int j = 0; j < entries; j++) {
					table.counts[i][j] = stream.readInt();
					table.levels[i][j] = stream.readByte();
					table.costs[i][j] = stream.readByte();
					table.rewards[i][j] = stream.readByte();
					table.labels[i][j] = readString(stream);
				}
			}
		} catch (IOException error) {
			error.printStackTrace();
		}
	}
}
