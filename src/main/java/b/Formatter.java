/*
 * Static helpers for a MIDP game UI: loading resources and images, drawing, transforming and
 * scaling images, patching a PNG palette, wrapping and laying out text, filling "%U" templates,
 * and building colored before/after texts through ColorText. The shared font and its metrics are
 * set by cinitclone from the static initializer and reset by clears. maxWidth and appendLine read
 * that shared font, so cinitclone must run again after clears before they are used.
 */
package b;

import b.com.hz.GameMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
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

public final class Formatter {
    public static Font font;
    public static int fontHeight;
    public static int halfFontHeight;
    public static int charWidth;

    static {
        Static.regClass(33);
        cinitclone();
    }

    public static final byte[] readResource(String name) {
        InputStream is;
        if ((is = openResource(name)) == null)
            return null;

        return readAll(is);
    }

    /**
     * Copies the stream in 4000-byte chunks until read returns -1; any exception yields null, and
     * both streams are closed in the finally block on every path.
     */
    private static byte[] readAll(InputStream is) {
        DataInputStream dis            = null;
        ByteArrayOutputStream baos     = null;
        try {
            dis = new DataInputStream(is);
            baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4000];
            for (int read; (read = dis.read(buffer)) != -1; )
                baos.write(buffer, 0, read);
            return baos.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            Util.closeQuietly(dis);
            Util.closeQuietly(baos);
        }
    }

    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A missing resource gives null, which readResource passes on.
     */
    public static InputStream openResource(String path) {
        return GameMIDlet.instance.getClass()
            .getResourceAsStream(path);
    }

    // Packs an id (15 bits) and an index (5 bits) into one int
    public static int packKey(int id, int index) {
        // Higher bits are dropped: id 3 and index 2 give 3 << 5 | 2 = 98, and id 0x8003 gives the
        // same 98.
        return (id & 0x7fff) << 5 | (index & 0x1f);
    }

    public static byte mirrorDirection(byte dir) {
        // drawImageFrame passes the result as the drawRegion transform; unknown values fall back
        // to 0, no transform.
        switch (dir) {
            case 1: return 2;
            case 2: return 1;
            case 3: return 5;
            case 4: return 3;
            case 5: return 6;
            case 6: return 4;
            case 7: return 7;
            default: return 0;
        }
    }

    public static void drawImageAligned(Graphics g, Image img, int x, int y, int anchor) {
        if (img == null)
            return;
        // RIGHT wins over HCENTER and BOTTOM over VCENTER; the image is then drawn from its
        // top-left corner, so a 20-pixel-wide image centered at x 100 starts at 90.
        if ((anchor & Graphics.RIGHT) != 0)
            x -= img.getWidth();
        else if ((anchor & Graphics.HCENTER) != 0)
            x -= img.getWidth() >> 1;
        if ((anchor & Graphics.BOTTOM) != 0)
            y -= img.getHeight();
        else if ((anchor & Graphics.VCENTER) != 0)
            y -= img.getHeight() >> 1;
        g.drawImage(img, x, y, Graphics.LEFT|Graphics.TOP);
    }

    public static void drawImageFrame(Graphics g, Image img, int x, int y, int anchor, int dir) {
        if (img == null)
            return;
        drawImageRegion(g, img, 0, 0, img.getWidth(), img.getHeight(), mirrorDirection((byte)dir), x, y, anchor);
    }

    public static void drawImageRegion(Graphics g, Image img, int x_src, int y_src, int w_src, int h_src, int transform, int x_dst, int y_dst, int anchor) {
        if (img == null)
            return;
        g.drawRegion(img, x_src, y_src, w_src, h_src, transform, x_dst, y_dst, anchor);
    }

    public static byte reverseDirection(int direction) {
        // Swaps values in pairs, 0 with 2, 1 with 3, 4 with 5 and 6 with 7; anything else gives 0.
        switch (direction) {
            case 0: return 2;
            case 1: return 3;
            case 2: return 0;
            case 3: return 1;
            case 4: return 5;
            case 5: return 4;
            case 6: return 7;
            case 7: return 6;
            default: return 0;
        }
    }

    // Replaces the data of the PNG's PLTE chunk with the given palette bytes
    public static Image recolorPng(byte[] imgData, byte[] paletteData) {
        if (imgData == null)
            return null;
        try {
            if (paletteData == null)
                return Image.createImage(imgData, 0, imgData.length);
            byte[] modifiedData = new byte[imgData.length];
            System.arraycopy(imgData, 0, modifiedData, 0, imgData.length);
            int index = -1;
            // Walks PNG chunks after the 8-byte signature: each is a 4-byte length, a 4-byte type,
            // the data and a 4-byte CRC, hence the step of 12 plus the length read at i. The work
            // is done on a copy, so the caller's bytes stay unchanged.
            for (int i = 8, j = imgData.length - 8; i < j; i += 12 + Util.readInt(modifiedData, i)) {
                if (modifiedData[i + 4] == 0x50 && modifiedData[i + 5] == 0x4c
                    && modifiedData[i + 6] == 0x54 && modifiedData[i + 7] == 0x45) {
                    index = i;
                    break;
                }
            }
            if (index >= 0 && paletteData != null) {
                try {
                    int dataStartIndex = index + 8;
                    // Adding 4 lets a long enough palette also overwrite the CRC after the data: a
                    // 12-byte PLTE gives 16, so a 16-byte palette replaces colors and CRC, while a
                    // shorter one is copied only as far as it goes.
                    int dataLength = Util.readInt(modifiedData, index) + 4;
                    if (dataLength > paletteData.length)
                        dataLength = paletteData.length;
                    for (int i = 0; i < dataLength; i++)
                        modifiedData[dataStartIndex + i] = paletteData[i];
                } catch (Exception e) {
                }
            }
            return Image.createImage(modifiedData, 0, imgData.length);
        } catch (Exception e) {
            return null;
        }
    }

    public static String[] collectFormValues(Form form) {
        int count = 0;
        final int formSize = form.size();
        // Counting first sizes the result to the number of choice groups and text fields; values
        // keep form order.
        for (int i = 0; i < formSize; i++) {
            if (form.get(i) instanceof ChoiceGroup
                || form.get(i) instanceof TextField)
                count++;
        }
        String[] values = new String[count];
        int index = 0;
        for (int i = 0; i < formSize; i++) {
            Item item = form.get(i);
            if (item instanceof ChoiceGroup) {
                ChoiceGroup group = (ChoiceGroup)item;
                // A one-entry group yields "true" or "false" from its selection state; larger
                // groups yield the selected index as a string.
                if (group.size() == 1)
                    values[index] = group.isSelected(0)+"";
                else
                    values[index] = group.getSelectedIndex()+"";
                index++;
            } else if (item instanceof TextField) {
                values[index] = ((TextField)item).getString();
                index++;
            }
        }
        return values;
    }

    public static int codeToIndex(int key) {
        // Maps keys 1, 3, 7, 9, star, 0 and pound to 0 through 6; every other key gives -1.
        switch (key) {
            case Canvas.KEY_NUM1:
                return 0;
            case Canvas.KEY_NUM3:
                return 1;
            case Canvas.KEY_NUM7:
                return 2;
            case Canvas.KEY_NUM9:
                return 3;
            case Canvas.KEY_STAR:
                return 4;
            case Canvas.KEY_NUM0:
                return 5;
            case Canvas.KEY_POUND:
                return 6;
        }

        return -1;
    }

    public static final String replaceText(String s, String what, String to, boolean all) {
        String result = s;
        int what_idx;
        // Each search restarts from the beginning of the current result; with all false only the
        // leftmost match changes, so ("a%Ub%U", "%U", "x", false) gives "axb%U".
        while ((what_idx = result.indexOf(what)) != -1) {
            result = result.substring(0, what_idx)
                + to + result.substring(what_idx + what.length());
            if (!all)
                break;
        }
        return result;
    }

    public static String formatArgs(String origin, String[] args) {
        String result = new String(origin);
        // Each argument fills the leftmost remaining %U, so "%U/%U" with {"3","5"} becomes "3/5";
        // arguments left once no %U remains change nothing.
        for (int i = 0; i < args.length; i++)
            result = replaceText(result, "%U", args[i], false);
        return result;
    }

    public static String fillPlaceholder(String origin, String arg) {
        return replaceText(origin, "%U", arg, true);
    }

    public static final String[] wrapText(String s, Font font, int width) {
        // Null or empty input still yields one empty row, so callers get at least one line.
        if (s == null || s.equals("")) {
            String[] emptyResult = new String[1];
            emptyResult[0] = "";
            return emptyResult;
        }
        Vector rows = new Vector();
        String content = s;
        String line = null;
        int start = 0;
        int len = content.length();
        int pos;
        // Each outer pass builds one row from start; the inner loop extends it one break at a time
        // until a newline, the end or the width stops it.
        do {
            pos = start;
            int newlineIdx = content.indexOf('\n', pos);
            do {
                int prevPos = pos;
                String prevLine = line;
                pos = nextBreak(content, pos);
                if (newlineIdx > -1 && newlineIdx < pos)
                    pos = newlineIdx;
                line = content.substring(start, pos);
                // Too wide: step back to the previous break. For "ab cd" where only "ab " fits,
                // pos goes to 3 then 5; at 5 the row is too wide, so pos returns to 3, the row is
                // "ab " and the next row starts at "cd".
                if (font.stringWidth(line) > width) {
                    // When the first piece alone is too wide, the longest fitting prefix is kept;
                    // if not even one character fits, the whole piece stays as the row.
                    if (prevPos == start) {
                        // a single word is too wide: cut it at the widest fitting length
                        for (int subStrLen = line.length() - 1; subStrLen > 0; subStrLen--) {
                            String subStr = line.substring(0, subStrLen);
                            if (font.stringWidth(subStr) <= width) {
                                pos = prevPos + subStrLen;
                                line = subStr;
                                break;
                            }
                        }
                        break;
                    }
                    pos = prevPos;
                    line = prevLine;
                    break;
                }
                if (pos == newlineIdx) {
                    pos++;
                    break;
                }
            } while (pos < len);
            rows.addElement(line);
            start = pos;
        } while (pos < len);
        String[] s2 = new String[rows.size()];
        rows.copyInto(s2);
        return s2;
    }

    private static final int nextBreak(String s, int pos) {
        char c;
        // A wide character is a break on its own, so such text can wrap between any two
        // characters.
        if (isWideChar(c = s.charAt(pos)))
            return pos + 1;
        int spaceIdx;
        // indexOf returns 0 only when pos is 0 and the string starts with a space, so this steps
        // past that one leading space.
        while ((spaceIdx = s.indexOf(32, pos)) == 0)
            pos++;
        int end = spaceIdx;
        // The piece runs through the next space inclusive, or to the string's end, but stops
        // before any wide character met on the way.
        if (spaceIdx == -1)
            end = s.length();
        else
            end++;
        for (int k = pos + 1; k < end; k++) {
            if (isWideChar(s.charAt(k)))
                return k;
        }
        return end;
    }

    private static final boolean isWideChar(int c) {
        // Covers CJK radicals up to, not including, Hangul syllables, the CJK compatibility
        // ideographs, and the halfwidth and fullwidth forms.
        return (c >= 0x2e80 && c < 0xac00)
            || (c >= 0xf900 && c < 0xfb00)
            || (c >= 0xff00 && c < 0xffe0);
    }

    public static final int maxWidth(String[] lines) {
        // Null lines, a null shared font or an empty array all give 0.
        int width = 0;
        Font font = Formatter.font;
        String[] lines1 = lines;
        if (lines == null)
            return 0;
        if (font == null)
            return 0;
	for (int i = 0; i < lines1.length; i++) {
	    int curWidth = font.stringWidth(lines1[i]);
	    if (width < curWidth)
		width = curWidth;
	}
	return width;
    }

    public static final boolean isPlainToken(String content) {
	final String[] TOKENS = {
	    " ",
	    "　",
	    ".",
	    "。",
	    "%",
	    "&",
	    "*",
	    "#",
	};
	int index;
	// Any occurrence of any listed token makes the text not plain; an empty string is plain.
	for (byte i = 0; i < TOKENS.length; i++) {
	    if ((index = content.indexOf(TOKENS[i])) >= 0)
		return false;
	}
	return true;
    }

    public static String formatDuration(int minutes, boolean hasDetail) {
        if (minutes <= 0)
            return "";
        else if (minutes < 60)
            return fillPlaceholder("%U ph\u00fat", minutes+"");

        // Example: 1500 minutes gives days 1 and hours 25, so the result is the day template with
        // 1, plus the hour template with 1 when hasDetail is set.
        int days = minutes / 60 / 24;
        int hours = minutes / 60;
        if (days > 0) {
            if (hours <= 0)
                return "";
            else if (hours < 24)
                return fillPlaceholder("%U gi\u1edd", hours+"");

            days = hours / 24;
            int remainHours = hours % 24;
            String result = fillPlaceholder("%U ng\u00e0y", days+"");
            if (remainHours > 0 && hasDetail)
                result += fillPlaceholder("%U gi\u1edd", remainHours+"");
            return result;
        } else {
            // Example: 90 minutes gives the hour template with 1 followed, with hasDetail, by the
            // minute template with 30.
            int remainMinutes = minutes % 60;
            String result = fillPlaceholder("%U gi\u1edd", hours+"");
            if (remainMinutes > 0 && hasDetail)
                result += fillPlaceholder("%U ph\u00fat", remainMinutes+"");
            return result;
        }
    }

    public static void showAlert(String msg, Displayable next) {
        Alert alert;
        (alert = new Alert("", msg, null, AlertType.INFO)).setTimeout(-2);
        GameMIDlet.display.setCurrent(alert, next);
    }

    public static String describeChange(int before, int now) {
        String result = before+""+" -> ";

        result += colorizeDelta(before, now, now+"");
        return result;
    }

    public static String describeRange(int beforeEnd, int before, int now, int nowEnd, String gluon) {
	// Output shape is "(beforeEnd gluon before) -> (now gluon nowEnd)", comparing now with
	// beforeEnd and nowEnd with before; 1, 3, 2, 3 with "-" gives "(1-3) -> (", then 2 colored as
	// higher, then "-3)".
	String detail = "(" + beforeEnd + gluon + before + ")" + " -> " + "(";
        detail += colorizeDelta(beforeEnd, now, now+"");
        detail += gluon;
        detail += colorizeDelta(before, nowEnd, nowEnd+"");
        detail += ")";

        return detail;
    }

    public static String describeEffectChange(int effect0Id, short effect0Value, int effect1Id, short effect1Value) {
	// With different ids both sides are colored 65280; with equal ids only the new side is
	// colored, by how its value moved.
	boolean effectIdSame = effect0Id == effect1Id;
	String detail = "";
        String effectBefore = null;
        // ids <= 0 and 131 are shown as having no effect
        if (effect0Id <= 0 || effect0Id == 131)
            detail += "Kh\u00f4ng c\u00f3 t\u00e1c d\u1ee5ng";
        else {
            if (Util.isEmpty(effectBefore = Rules.describePower(effect0Id, effect0Value)))
                effectBefore = "Kh\u00f4ng c\u00f3 t\u00e1c d\u1ee5ng";
	    else if (!effectIdSame)
	        effectBefore = ColorText.colorize(effectBefore, 65280);
            detail += effectBefore;
        }
	detail += " -> ";
        if (effect1Id <= 0 || effect1Id == 131)
            detail += "Kh\u00f4ng c\u00f3 t\u00e1c d\u1ee5ng";
        else {
            if (Util.isEmpty(effectBefore = Rules.describePower(effect1Id, effect1Value)))
                effectBefore = "Kh\u00f4ng c\u00f3 t\u00e1c d\u1ee5ng";
	    else if (effectIdSame)
	        effectBefore = colorizeDelta(effect0Value, effect1Value, effectBefore);
	    else
	        effectBefore = ColorText.colorize(effectBefore, 65280);
            detail += effectBefore;
        }

        return detail;
    }

    private static String colorizeDelta(int delta, int compare, String origin) {
        String detail = "";

        // compare above delta uses color 65280, equal leaves the text plain, and below uses
        // 16711680.
        if (compare > delta)
	    detail += ColorText.colorize(origin, 65280);
        else if (compare == delta)
	    detail += origin;
        else
	    detail += ColorText.colorize(origin, 16711680);
        return detail;
    }

    public static String joinLines(Vector elements, int width) {
 	// Each element is null or an Object array holding the text and an optional Integer color; an
 	// empty vector gives an empty string.
 	if (elements.size() <= 0) {
 	    return "";
 	}
 	boolean lastNewline = true;
 	StringBuffer buf = new StringBuffer();

        Object[] extension = null;
 	String content;
 	int align;
 	for (int i = 0; i < elements.size(); i++) {
 	    content = null;
 	    align = -1;
 	    if (elements.elementAt(i) != null) {
 		content = (String)(extension = (Object[])elements.elementAt(i))[0];
 		if (extension[1] != null)
 		    align = ((Integer)extension[1]).intValue();
 	    }
 	    // appendLine gets half the width, giving two columns; its return value says whether the
 	    // buffer now sits at a line start.
 	    lastNewline = appendLine(content, lastNewline, buf, width / 2, align);
  	}
 	// A row left open by a single padded item is closed with a newline.
 	return buf.toString() + (lastNewline ? "" : "\n");
    }

    private static final boolean appendLine(String content, boolean lastNewline, StringBuffer buf, int width, int align) {
	if (Util.isEmpty(content)) {
	    return lastNewline;
	}

	boolean result = false;
	int elementWidth;
	// Reached only when joinLines was given -2 or -3, since it halves the width; every item then
	// ends its own line.
	if (width == -1) {
	    content += "\n";
	    elementWidth = font.stringWidth(content);
	    result = true;
	} else if (width < (elementWidth = font.stringWidth(content))) {
	    // A too-wide item gets a line to itself, with a leading newline if the current row already
	    // holds a left item.
	    content = lastNewline? (content + "\n") : ("\n" + content + "\n");
	    result = true;
	}

	if (align == -1)
	    buf.append(content);
	else
	    buf.append(ColorText.colorize(content, align));

	if (result)
	    return true;

	// A fitting item ends the row when it is the right column, or is padded with spaces to the
	// column width when it is the left one. With width 100, a 30-pixel "A" is padded to 100, then
	// a 40-pixel "B" follows and ends the line.
	if (!lastNewline)
	    buf.append("\n");
	else {
	    int spaceLen = 0;

	    if ((spaceLen = font.stringWidth(" ")) <= 0) {
	        buf.append("\n");
		return false;
	    }

	    while (true) {
		buf.append(" ");
		elementWidth += spaceLen;
		if (elementWidth >= width)
		    break;
	    }
	}

	if (lastNewline)
            return false;
	else
	    return true;
    }

    public static Image scaleImage(Image image, int maxWidth, int maxHeight, boolean keepAspect) {
        if (image == null)
            return null;

        final boolean preserveAspect = true;

        int targetWidth  = maxWidth;
        int targetHeight = maxHeight;

        if (image == null)
            return null;

        int[] pixels, scaled;
        int imageWidth, imageHeight;

        imageWidth   = image.getWidth();
        imageHeight  = image.getHeight();

        if (preserveAspect) {
            /*
             *  Keep the aspect ratio: shrink one side of the target size.
             */
            if (imageWidth <= targetWidth && imageHeight <= targetHeight) {
                return image;
            }

            // Ratios are integer percentages. For 200x100 into 100x100, width gives 50 and height
            // 100, so the height shrinks to 50 * 100 / 100 = 50 and the result is 100x50.
            int scalePercentWidth  = (targetWidth * 100) / imageWidth;
            int scalePercentHeight = (targetHeight * 100) / imageHeight;

            if (scalePercentWidth > scalePercentHeight) {
                targetWidth = (scalePercentHeight * imageWidth) / 100;
            } else if (scalePercentHeight > scalePercentWidth) {
                targetHeight = (scalePercentWidth * imageHeight) / 100;
            }
        }

        pixels = new int[imageWidth * imageHeight];

        image.getRGB(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);

        int[] xPoints = new int[targetWidth];  // source column for each target column
        int[] yPoints = new int[targetHeight]; // source row for each target row

        //
        // Setup target Y points
        //

        int yCoord = 0;
        int yDest  = 0;
        int yError = 0;
        int yDErr  = 0;
        // A Bresenham-style error counter steps over the longer of the two heights, advancing the
        // source row when its error overflows and the target row when its own does, so each target
        // row gets the source row it lines up with; columns below use the same stepping.
        int ySpan  = imageHeight > targetHeight ? imageHeight : targetHeight;

        for (int step = 0; step <= ySpan; step++) {
            yPoints[yDest] = yCoord;

	    yError += imageHeight;
	    yDErr  += targetHeight;

            if (yError > ySpan) {
                yError -= ySpan;
                yCoord++;
            }

	    if (yDErr > ySpan) {
                yDErr -= ySpan;
                yDest++;
            }
        }

        //
        // Setup target X points
        //

        int xCoord = 0;
        int xDest  = 0;
        int xError = 0;
        int xDErr  = 0;
        int xSpan  = imageWidth > targetWidth ? imageWidth : targetWidth;

        for (int step = 0; step <= xSpan; step++) {
            xPoints[xDest] = xCoord;

	    xError += imageWidth;
	    xDErr  += targetWidth;

            if (xError > xSpan) {
                xError -= xSpan;
                xCoord++;
            }

	    if (xDErr > xSpan) {
                xDErr -= xSpan;
                xDest++;
            }
        }

        scaled = new int[targetWidth * targetHeight];

        int destOff = 0;
        int srcOff  = 0;
        int lastSrc = -1;

        for (int y = 0; y < targetHeight; y++) {
	    // A target row mapped to the same source row as the previous one is copied from that
	    // previous target row instead of being sampled again.
	    if (lastSrc == yPoints[y])
		System.arraycopy(scaled, destOff - targetWidth, scaled, destOff, targetWidth);
            else {
                for (int x = 0; x < targetWidth; x++) {
                    scaled[destOff + x] = pixels[srcOff + xPoints[x]];
                }
                srcOff += ((yPoints[y] - lastSrc) * imageWidth);
            }
            lastSrc = yPoints[y];

            destOff += targetWidth;
        }

        return Image.createRGBImage(scaled, targetWidth, targetHeight, true);
    }

    public static Image imageFromPixels(int[] pixels, int width, int height) {
	return Image.createRGBImage(pixels, width, height, true);
    }

    public static int millisUntil(long finishTime) {
	return (int)(finishTime - System.currentTimeMillis());
    }

    public static void drawCountdown(Graphics g, long finishTime, int x0, int y0, int justify) {
	drawCountdownFlag(g, finishTime, x0, y0, justify, false);
    }

    public static void drawCountdownFlag(Graphics g, long finishTime, int x0, int y0, int justify, boolean showMinute) {
	int remain, remainSecond;
	if ((remain = millisUntil(finishTime)) <= 0) {
	    return;
	} else if ((remainSecond = remain / 1000) <= 0) {
	    remainSecond = 0;
	}

	// Partial seconds round up: 1500 ms shows 2, exactly 1000 ms shows 1.
	if ((remain % 1000) != 0) {
	    remainSecond++;
	}

	int remainMinute;
	// Minute mode also rounds up: 61 seconds show 2.
	if (showMinute) {
	    remainMinute = remainSecond / 60;
	    if (remainSecond % 60 != 0) {
		remainMinute++;
	    }
	    remainSecond = remainMinute;
	}
	
	Painter.drawString(g, Painter.getFont(remainSecond < 10? 2000 : 2001), 0, String.valueOf(remainSecond), x0, y0, 0, justify);
    }

    public static void drawThickLine(int x1, int y1, int x2, int y2, int color, Graphics g) {
	// Five one-pixel lines, the centre and its four orthogonal neighbours, form a plus-shaped
	// brush.
	g.setColor(color);
	g.drawLine(x1, y1, x2, y2);
	g.drawLine(x1-1, y1, x2-1, y2);
	g.drawLine(x1+1, y1, x2+1, y2);
	g.drawLine(x1, y1-1, x2, y2-1);
	g.drawLine(x1, y1+1, x2, y2+1);
    }

    public static void clears() {
        font = null;
        fontHeight = 0;
        halfFontHeight = 0;
        charWidth = 0;
    }
    
    public static void cinitclone() {
	// Face 0, style 0 and size 8 are the system face, plain style and small size; the height and
	// sample-string width are measured once and shared.
	font = Font.getFont(0, 0, 8);
        fontHeight = font.getHeight();
        halfFontHeight = fontHeight / 2;
        charWidth = font.stringWidth("Ch\u1eef");
    }
}
