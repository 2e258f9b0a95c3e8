/*
 * Shared helpers for a MIDP game UI: keypad and transform code tables, anchored image drawing,
 * resource and PNG loading with palette replacement, form reading, text substitution and word
 * wrapping, Vietnamese duration and stat-change strings, two-column text tables, image scaling and
 * countdown drawing. The static font and its metrics are filled by cinitclone from the static
 * initializer and cleared by clears. maxWidth and appendWrapped (through formatTable) measure text
 * with that shared font, so they depend on it being set.
 */
package unnamed;

import com.hz.GameMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import lib.Alert;
import lib.AlertType;
import lib.Form;

public final class GameUtils {
	public static Font font;
	public static int fontHeight;
	public static int halfFontHeight;
	public static int referenceWidth;

	static {
		Static.regClass(33);
		cinitclone();
	}

	/**
	 * Maps the keypad codes (the ASCII values of the key characters) to slots 0-6; any other key
	 * gives -1.
	 */
	public static int mapKeyToSlot(int keyCode) {
		switch (keyCode) {
		case 35: // '#'
			return 6;
		case 42: // '*'
			return 4;
		case 48: // '0'
			return 5;
		case 49: // '1'
			return 0;
		case 51: // '3'
			return 1;
		case 55: // '7'
			return 2;
		case 57: // '9'
			return 3;
		default:
			return -1;
		}
	}

	/**
	 * Translates the caller's transform numbering into the value passed to drawRegion, with 7
	 * unchanged. Unknown codes give 0, which drawRegion treats as no transform.
	 */
	public static byte mirrorByte(byte value) {
		switch (value) {
		case 1:
			return 2;
		case 2:
			return 1;
		case 3:
			return 5;
		case 4:
			return 3;
		case 5:
			return 6;
		case 6:
			return 4;
		case 7:
			return 7;
		default:
			return 0;
		}
	}

	/**
	 * Swaps the pairs 0-2, 1-3, 4-5 and 6-7, so applying it twice returns the input for 0-7; any
	 * other value gives 0.
	 */
	public static byte mirrorIndex(int index) {
		switch (index) {
		case 0: // '\0'
			return 2;

		case 1: // '\001'
			return 3;

		case 2: // '\002'
			return 0;

		case 3: // '\003'
			return 1;

		case 4: // '\004'
			return 5;

		case 5: // '\005'
			return 4;

		case 6: // '\006'
			return 7;

		case 7: // '\007'
			return 6;
		}
		return 0;
	}

	/**
	 * The low 15 bits of id go into bits 5-19 and the low 5 bits of count into bits 0-4. For
	 * example, id 3 and count 2 give 98, and a count of 33 wraps to 1.
	 */
	public static int packIdAndCount(int id, int count) {
		return (0x7fff & id) << 5 | 0x1f & count;
	}

	public static void drawAligned(Graphics g, Image img, int x, int y, int anchor) {
		if (img == null) {
			return;
		}
		// The anchor is turned into a top-left position from the image size, then drawn with 20
		// (TOP|LEFT). LEFT and TOP bits leave the coordinates as they are.
		if ((anchor & 8) != 0) {
			x -= img.getWidth();
		} else if ((anchor & 1) != 0) {
			x -= img.getWidth() >> 1;
		}
		if ((anchor & 0x20) != 0) {
			y -= img.getHeight();
		} else if ((anchor & 2) != 0) {
			y -= img.getHeight() >> 1;
		}
		g.drawImage(img, x, y, 20);
	}

	public static void drawTransformed(Graphics g, Image img, int x, int y, int anchor, int transform) {
		if (img == null) {
			return;
		}
		// Draws the whole image; only the transform is remapped, and the anchor goes straight to
		// drawRegion.
		drawImageRegion(g, img, 0, 0, img.getWidth(), img.getHeight(), mirrorByte((byte) transform), x, y, anchor);
	}

	public static void drawImageRegion(Graphics g, Image img, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
		if (img == null) {
			return;
		}
		g.drawRegion(img, srcX, srcY, width, height, transform, x, y, anchor);
	}

	public static final byte[] readResourceBytes(String resource) {
		InputStream input;
		if ((input = openResource(resource)) == null) {
			return null;
		}
		return readAllBytes(input);
	}

	/**
	 * Copies in 4000-byte chunks until read returns -1. Any exception gives null, and the finally
	 * block closes both streams on every path.
	 */
	private static byte[] readAllBytes(InputStream input) {
		DataInputStream dataInput = null;
		ByteArrayOutputStream output = null;
		try {
			dataInput = new DataInputStream(input);
			output = new ByteArrayOutputStream();
			byte buffer[] = new byte[4000];
			int count;
			while ((count = dataInput.read(buffer)) != -1) {
				output.write(buffer, 0, count);
			}
			return output.toByteArray();
		} catch (Exception e) {
			return null;
		} finally {
			MathUtil.close(dataInput);
			MathUtil.close(output);
		}
	}

	public static Image loadImage(String resource) {
		try {
			return Image.createImage(resource);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Resolved through Class.getResourceAsStream, which gives null when the resource does not
	 * exist.
	 */
	public static InputStream openResource(String resource) {
		return GameMIDlet.instance.getClass().getResourceAsStream(resource);
	}

	public static Image loadImageWithPalette(byte imageData[], byte paletteData[]) {
		if (imageData == null) {
			return null;
		}
		try {
			if (paletteData == null) {
				return Image.createImage(imageData, 0, imageData.length);
			}
			// Works on a copy so the caller's bytes are never changed by the palette swap.
			byte copy[] = new byte[imageData.length];
			System.arraycopy(imageData, 0, copy, 0, imageData.length);
			byte data[] = copy;
			// find the PNG "PLTE" chunk
			int chunkIndex = -1;
			int length = data.length - 8;
			// Starts after the 8-byte PNG signature. Each chunk is a 4-byte length, a 4-byte type,
			// the data and a 4-byte CRC, hence the step of 12 plus the length.
			for (int offset = 8; offset < length;) {
				int chunkSize = MathUtil.readInt(data, offset);
				if (data[offset + 4] == 80 && data[offset + 5] == 76 && data[offset + 6] == 84 && data[offset + 7] == 69) {
					chunkIndex = offset;
					break;
				}
				offset += 12 + chunkSize;
			}

			int paletteOffset = chunkIndex;
			if (chunkIndex >= 0 && paletteOffset >= 0 && paletteData != null) {
				// overwrite the chunk data with the replacement palette
				try {
					int dataOffset = paletteOffset + 8;
					// The extra 4 bytes let paletteData also overwrite the CRC after the entries;
					// a 48-byte palette chunk takes up to 52 bytes, capped at paletteData's
					// length.
					int chunkSize = MathUtil.readInt(data, paletteOffset) + 4;
					if (chunkSize > paletteData.length) {
						chunkSize = paletteData.length;
					}
					for (int i = 0; i < chunkSize; i++) {
						data[dataOffset + i] = paletteData[i];
					}
				} catch (Exception _ex) {
				}
			}

			return Image.createImage(data, 0, imageData.length);
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * The first pass counts the input items so the array is sized exactly. The second fills it in
	 * form order.
	 */
	public static String[] readFormValues(Form form) {
		int count = 0;
		int size = form.size();
		for (int i = 0; i < size; i++) {
			if ((form.get(i) instanceof ChoiceGroup) || (form.get(i) instanceof TextField)) {
				count++;
			}
		}

		String values[] = new String[count];
		int index = 0;
		for (int i = 0; i < size; i++) {
			Item item;
			if ((item = form.get(i)) instanceof ChoiceGroup) {
				ChoiceGroup choice;
				// A one-entry ChoiceGroup reads as "true" or "false"; larger ones give the
				// selected index as text.
				if ((choice = (ChoiceGroup) item).size() == 1) {
					values[index] = "" + choice.isSelected(0);
				} else {
					values[index] = "" + choice.getSelectedIndex();
				}
				index++;
			} else if (item instanceof TextField) {
				values[index] = ((TextField) item).getString();
				index++;
			}
		}

		return values;
	}

	public static final String replaceText(String source, String search, String replacement, boolean replaceAll) {
		String result = source;
		int index;
		while ((index = result.indexOf(search)) != -1) {
			result = result.substring(0, index) + replacement + result.substring(index + search.length());
			// With replaceAll false, only the first occurrence is replaced.
			if (!replaceAll) {
				break;
			}
		}
		return result;
	}

	/**
	 * Each value fills the next remaining "%U" from the left. Extra values change nothing, and
	 * markers beyond the values stay.
	 */
	public static String fillPlaceholders(String template, String values[]) {
		String result = new String(template);
		for (int i = 0; i < values.length; i++) {
			result = replaceText(result, "%U", values[i], false);
		}
		return result;
	}

	public static String fillPlaceholder(String template, String value) {
		return replaceText(template, "%U", value, true);
	}

	/**
	 * Greedy wrap built from nextBreakIndex units. Units are added to the line until it is too
	 * wide or reaches a newline. For example, if "ab " fits but "ab cd" does not, "ab cd" gives
	 * "ab " and "cd". Trailing spaces stay on their lines, and empty or null text gives one empty
	 * line.
	 */
	public static final String[] wrapText(String text, Font font, int maxWidth) {
		if (text == null || text.equals("")) {
			String result[];
			(result = new String[1])[0] = "";
			return result;
		}
		Vector lines = new Vector();
		int lastBreak = 0;
		int length = text.length();
		String line = null;
		int nextBreak;
		do {
			nextBreak = lastBreak;
			int newlineIndex = text.indexOf('\n', nextBreak);
			do {
				int breakIndex = nextBreak;
				String previous = line;
				nextBreak = nextBreakIndex(text, nextBreak);
				if (newlineIndex > -1 && newlineIndex < nextBreak) {
					nextBreak = newlineIndex;
				}
				line = text.substring(lastBreak, nextBreak);
				if (font.stringWidth(line) > maxWidth) {
					// Only when the first unit alone overflows. If even one character is too wide,
					// the trim loop finds nothing and the whole unit is kept.
					if (breakIndex == lastBreak) {
						// a single word is too wide: cut it at the longest prefix that fits
						for (int trim = line.length() - 1; trim > 0; trim--) {
							String trimmed = line.substring(0, trim);
							if (font.stringWidth(trimmed) <= maxWidth) {
								nextBreak = breakIndex + trim;
								line = trimmed;
								break;
							}
						}
						break;
					}
					// Otherwise drop the unit just added and end the line before it.
					nextBreak = breakIndex;
					line = previous;
					break;
				}
				// The line ends before the newline, and the newline character is skipped.
				if (nextBreak == newlineIndex) {
					nextBreak++;
					break;
				}
			} while (nextBreak < length);

			lines.addElement(line);
			lastBreak = nextBreak;
		} while (nextBreak < length);

		String result[] = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/**
	 * A unit runs up to and including the next space, or to the end of the text. It stops early
	 * before a wide character, and a wide character at start is a unit of its own; for example,
	 * "Hello world" from 0 ends at 6.
	 */
	private static final int nextBreakIndex(String text, int start) {
		char current = text.charAt(start);
		if (isWideChar(current)) {
			return start + 1;
		}
		int spaceIndex;
		// A space found at index 0 (text starting with a space) is stepped past, so the first unit
		// runs on to the following space.
		for (; (spaceIndex = text.indexOf(' ', start)) == 0; start++) {
		}
		int end = spaceIndex;
		if (spaceIndex == -1) {
			end = text.length();
		} else {
			end++;
		}
		for (int i = start + 1; i < end; i++) {
			if (isWideChar(text.charAt(i))) {
				return i;
			}
		}

		return end;
	}

	/**
	 * Code points in 0x2E80-0xABFF, 0xF900-0xFAFF and 0xFF00-0xFFDF (CJK, compatibility and
	 * fullwidth blocks) can be broken between any two characters.
	 */
	private static final boolean isWideChar(int c) {
		if ((c >= 0x2e80 && c < 0xac00) || (c >= 0xf900 && c < 0xfb00) || (c >= 0xff00 && c < 0xffe0)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the pixel width of the widest line in the shared font; a null array, a null font or
	 * no lines give 0.
	 */
	public static final int maxWidth(String lines[]) {
		Font f = font;
		if (lines == null) {
			return 0;
		}
		if (f == null) {
			return 0;
		}
		int max = 0;
		for (int i = 0; i < lines.length; i++) {
			int width;
			if (max < (width = f.stringWidth(lines[i]))) {
				max = width;
			}
		}

		return max;
	}

	/**
	 * Builds minutes, hours or days with Vietnamese units and no space between the parts. For
	 * example, 90 with remainders gives "1 giờ30 phút", and 1500 gives "1 ngày1 giờ". In the day
	 * case the leftover minutes are dropped; zero or less gives "".
	 */
	public static String formatDuration(int minutes, boolean showRemainders) {
		if (minutes <= 0) {
			return "";
		}
		if (minutes < 60) {
			return fillPlaceholder("%U ph\u00fat", minutes + "");
		}
		int days = (minutes / 1440);
		int hours = (minutes / 60);
		if (days > 0) {
			boolean includeRemainder = showRemainders;
			if (hours <= 0) {
				return "";
			}
			if (hours < 24) {
				return fillPlaceholder("%U gi\u1edd", hours + "");
			}
			int daysPart = hours / 24;
			int hoursRemainder = hours % 24;
			String result = fillPlaceholder("%U ng\u00e0y", daysPart + "");
			if (hoursRemainder > 0 && includeRemainder) {
				result += fillPlaceholder("%U gi\u1edd", hoursRemainder + "");
			}
			return result;
		}
		int minutesRemainder = minutes % 60;
		String result = fillPlaceholder("%U gi\u1edd", hours + "");
		if (minutesRemainder > 0 && showRemainders) {
			result += fillPlaceholder("%U ph\u00fat", minutesRemainder + "");
		}
		return result;
	}

	/**
	 * Rejects names containing an ASCII or ideographic space, an ASCII or ideographic full stop,
	 * '%', '&', '*' or '#'.
	 */
	public static final boolean isSafeName(String name) {
		String invalidTokens[] = { " ", "\u3000", ".", "\u3002", "%", "&", "*", "#" };
		for (int i = 0; i < invalidTokens.length; i++) {
			int index;
			if ((index = name.indexOf(invalidTokens[i])) >= 0) {
				return false;
			}
		}

		return true;
	}

	public static void showAlert(String message, Displayable next) {
		Alert alert;
		(alert = new Alert("", message, null, AlertType.INFO)).setTimeout(-2);
		GameMIDlet.display.setCurrent(alert, next);
	}

	/**
	 * For example, 5 and 7 give "5 -> " followed by "7" coloured 0x00FF00.
	 */
	public static String describeChange(int oldValue, int newValue) {
		String result = "" + oldValue + " -> ";
		return result + colorByComparison(oldValue, newValue, "" + newValue);
	}

	public static String describeRange(int oldMin, int oldMax, int newMin, int newMax, String separator) {
		String result = "(" + oldMin + separator + oldMax + ") -> (";
		result += colorByComparison(oldMin, newMin, "" + newMin);
		result += separator;
		result += colorByComparison(oldMax, newMax, "" + newMax);
		result += ")";
		return result;
	}

	/**
	 * An id of 0 or less, id 131, or an empty describePower text shows the fixed "Không có tác
	 * dụng" text. When the ids differ, both described parts are coloured 0x00FF00. When they
	 * match, only the new part is coloured, by comparing the values.
	 */
	public static String describeEffectChange(int oldId, short oldValue, int newId, short newValue) {
		boolean sameId = oldId == newId;
		String result = "";
		String part;
		if (oldId <= 0 || oldId == 131) {
			result += "Kh\u00f4ng c\u00f3 t\u00e1c d\u1ee5ng";
		} else {
			if (MathUtil.isEmpty(part = GameTables.describePower(oldId, oldValue))) {
				part = "Kh\u00f4ng c\u00f3 t\u00e1c d\u1ee5ng";
			} else if (!sameId) {
				part = ColorText.colorize(part, 0xff00);
			}
			result += part;
		}
		result += " -> ";
		if (newId <= 0 || newId == 131) {
			result += "Kh\u00f4ng c\u00f3 t\u00e1c d\u1ee5ng";
		} else {
			if (MathUtil.isEmpty(part = GameTables.describePower(newId, newValue))) {
				part = "Kh\u00f4ng c\u00f3 t\u00e1c d\u1ee5ng";
			} else if (sameId) {
				part = colorByComparison(oldValue, newValue, part);
			} else {
				part = ColorText.colorize(part, 0xff00);
			}
			result += part;
		}
		return result;
	}

	/**
	 * A rise is coloured 0x00FF00 and a fall 0xFF0000; equal values stay plain.
	 */
	private static String colorByComparison(int oldValue, int newValue, String text) {
		String result = "";
		if (newValue > oldValue) {
			result += ColorText.colorize(text, 0xff00);
		} else if (newValue == oldValue) {
			result += text;
		} else {
			result += ColorText.colorize(text, 0xff0000);
		}
		return result;
	}

	/**
	 * Each entry is an Object[] of the cell text and a colour Integer or null; null entries and
	 * empty cells are skipped. Cells are paired into two columns of half the width, and addSpace
	 * says whether the next cell starts a row. A row left half full gets a closing newline.
	 */
	public static String formatTable(Vector entries, int maxWidth) {
		if (entries.size() <= 0) {
			return "";
		}
		boolean addSpace = true;
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < entries.size(); i++) {
			String cell = null;
			int color = -1;
			if (entries.elementAt(i) != null) {
				Object item[];
				cell = (String) (item = (Object[]) entries.elementAt(i))[0];
				if (item[1] != null) {
					color = ((Integer) item[1]).intValue();
				}
			}
			addSpace = appendWrapped(cell, addSpace, text, maxWidth / 2, color);
		}

		return text.toString() + (!addSpace ? "\n" : "");
	}

	/**
	 * Returns whether the next cell starts a row. A cell at row start is padded to the column
	 * width, and the next cell ends the row with a newline. A cell wider than the column, or any
	 * cell with maxWidth -1, goes on its own line. When colour is used, it also wraps those
	 * newlines.
	 */
	private static final boolean appendWrapped(String text, boolean isRowStart, StringBuffer output, int maxWidth, int color) {
		if (MathUtil.isEmpty(text)) {
			return isRowStart;
		}
		boolean forceNewline = false;
		String value = null;
		int width = font.stringWidth(text);
		String line = text;
		if (maxWidth == -1) {
			value = text + "\n";
			line = value;
			forceNewline = true;
		} else if (maxWidth < width) {
			value = isRowStart ? text + "\n" : "\n" + text + "\n";
			line = value;
			forceNewline = true;
		}
		if (color == -1) {
			output.append(line);
		} else {
			output.append(ColorText.colorize(line, color));
		}
		if (forceNewline) {
			return true;
		}
		if (!isRowStart) {
			output.append("\n");
		} else {
			int spaceWidth;
			// A font with no space width cannot pad, so the row ends at once and the next cell is
			// treated as mid-row.
			if ((spaceWidth = font.stringWidth(" ")) <= 0) {
				output.append("\n");
				return false;
			}
			// pad the cell with spaces up to the column width
			while (true) {
				// At least one space is appended even when the cell already fills the column.
				output.append(" ");
				if ((width += spaceWidth) >= maxWidth) {
					break;
				}
			}
		}
		if (!isRowStart) {
			return true;
		}
		return false;
	}

	/**
	 * Nearest-neighbour scaling into the target box, always keeping the aspect ratio through
	 * percentage ratios. For example, 200x100 into 100x100 gives ratios 50 and 100, so the height
	 * becomes 50 and the output is 100x50. An image that already fits is returned as is.
	 */
	public static Image resizeImage(Image source, int targetWidth, int targetHeight, boolean preserveAspect) {
		if (source == null) {
			return null;
		}
		int fitMode = 1;
		int maxX = targetWidth;
		int maxY = targetHeight;
		Image input = source;
		if (source == null) {
			return null;
		}
		int sourceWidth = input.getWidth();
		int sourceHeight = input.getHeight();
		if (fitMode == 1) {
			if (sourceWidth <= maxX && sourceHeight <= maxY) {
				return input;
			}
			int widthRatio = (maxX * 100 / sourceWidth);
			int heightRatio = (maxY * 100 / sourceHeight);
			if (widthRatio > heightRatio) {
				maxX = (heightRatio * sourceWidth / 100);
			} else if (heightRatio > widthRatio) {
				maxY = (widthRatio * sourceHeight / 100);
			}
		}
		int srcPixels[] = new int[sourceWidth * sourceHeight];
		input.getRGB(srcPixels, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
		int xMap[] = new int[maxX];
		int yMap[] = new int[maxY];
		int xIndex = 0;
		int yAccumulator = 0;
		int yIndex = 0;
		int yStep = 0;
		// Row and column maps are built by stepping a counter to the larger of the source and
		// target sizes. A source index and an output index advance whenever their accumulators
		// pass that size, so there is no division per pixel.
		int denominator2 = sourceHeight > maxY ? sourceHeight : maxY;
		for (int i = 0; i <= denominator2; i++) {
			yMap[yAccumulator] = xIndex;
			yIndex += sourceHeight;
			yStep += maxY;
			if (yIndex > denominator2) {
				yIndex -= denominator2;
				xIndex++;
			}
			if (yStep > denominator2) {
				yStep -= denominator2;
				yAccumulator++;
			}
		}
		int xOut = 0;
		xIndex = 0;
		int inputWidth = 0;
		int outputWidth = 0;
		int denominator = sourceWidth > maxX ? sourceWidth : maxX;
		for (int i = 0; i <= denominator; i++) {
			xMap[xOut] = xIndex;
			inputWidth += sourceWidth;
			outputWidth += maxX;
			if (inputWidth > denominator) {
				inputWidth -= denominator;
				xIndex++;
			}
			if (outputWidth > denominator) {
				outputWidth -= denominator;
				xOut++;
			}
		}

		int outputPixels[] = new int[maxX * maxY];
		int rowOffset = 0;
		int srcOffset = 0;
		int lastYMap = -1;
		for (int y = 0; y < maxY; y++) {
			if (lastYMap == yMap[y]) {
				// same source row as before: repeat the previous output row
				System.arraycopy(outputPixels, srcOffset - maxX, outputPixels, srcOffset, maxX);
			} else {
				int out = 0;
				// The source row offset points at the source row mapped to this output row.
				rowOffset = yMap[y] * sourceWidth;
				for (int x = 0; x < maxX; x++) {
					outputPixels[srcOffset + out++] = srcPixels[rowOffset + xMap[x]];
				}
			}
			lastYMap = yMap[y];
			srcOffset += maxX;
		}

		// Alpha is kept, so transparent pixels from getRGB stay transparent.
		return Image.createRGBImage(outputPixels, maxX, maxY, true);
	}

	public static Image imageFromPixels(int pixels[], int width, int height) {
		return Image.createRGBImage(pixels, width, height, true);
	}

	/**
	 * Negative once endTime has passed; the long difference is cast to int.
	 */
	public static int millisUntil(long endTime) {
		long remaining;
		return (int) (remaining = endTime - System.currentTimeMillis());
	}

	public static void drawCountdown(Graphics g, long endTime, int x, int y, int anchor) {
		drawCountdown(g, endTime, x, y, anchor, false);
	}

	public static void drawCountdown(Graphics g, long endTime, int x, int y, int anchor, boolean showMinutesOnly) {
		int millis;
		// Nothing is drawn once the time is up. Partial seconds round up, so 1500 ms shows 2. In
		// minutes mode, partial minutes round up too, so 61 s shows 2.
		if ((millis = millisUntil(endTime)) <= 0) {
			return;
		}
		int seconds;
		if ((seconds = millis / 1000) <= 0) {
			seconds = 0;
		}
		if (millis % 1000 != 0) {
			seconds++;
		}
		if (showMinutesOnly) {
			int minutes = seconds / 60;
			if (seconds % 60 != 0) {
				minutes++;
			}
			seconds = minutes;
		}
		int fontId = 2001;
		// Values below 10 use font 2000, and all others 2001.
		if (seconds < 10) {
			fontId = 2000;
		}
		Painter.drawText(g, Painter.getFont(fontId), 0, String.valueOf(seconds), x, y, 0, anchor);
	}

	/**
	 * The centre line plus four copies offset one pixel left, right, up and down give a line about
	 * three pixels thick.
	 */
	public static void drawThickLine(int x1, int y1, int x2, int y2, int color, Graphics g) {
		g.setColor(color);
		g.drawLine(x1, y1, x2, y2);
		g.drawLine(x1 - 1, y1, x2 - 1, y2);
		g.drawLine(x1 + 1, y1, x2 + 1, y2);
		g.drawLine(x1, y1 - 1, x2, y2 - 1);
		g.drawLine(x1, y1 + 1, x2, y2 + 1);
	}

	public static void cinitclone() {
		// Face 0, style 0 and size 8 are the system face, plain style and small size.
		// referenceWidth is the pixel width of the sample "Chữ".
		font = Font.getFont(0, 0, 8);
		halfFontHeight = (fontHeight = font.getHeight()) / 2;
		referenceWidth = font.stringWidth("Ch\u1eef");
	}

	/**
	 * After this, maxWidth returns 0 until cinitclone runs again.
	 */
	public static void clears() {
		font = null;
		fontHeight = 0;
		halfFontHeight = 0;
		referenceWidth = 0;
	}
}
