/*
 * Gathers helpers for a MIDP game around one shared Font: keypad and direction lookup tables,
 * anchored and transformed image drawing, resource and PNG loading with palette replacement, form
 * value collection, placeholder substitution, word wrapping, duration and change text with colour
 * markup, image downscaling and countdown drawing. cinitclone fills the font and its metrics from
 * the static initializer, and clears drops them. maxWidth and appendLine read that font, so they
 * need cinitclone to have run. Text that shows a change is built in pieces through colorByCompare
 * and ColorText.colorize.
 */
package game;

import c.com.hz.GameMIDlet;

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

public final class Formatter {
    public static Font font;
    public static int lineHeight, halfLineHeight;
    public static int charWidth;

    static {
        // Registers the class as id 33, then sets up the shared font before any helper can read
        // it.
        Static.regClass(33);
        cinitclone();
    }

    public static int keyToIndex(int key) {
        // The case values are the character codes of the keypad keys 1, 3, 7, 9, *, 0 and #,
        // mapped to slots 0 to 6; any other key gives -1.
        switch (key) {
            case 35:
                return 6;
            case 42:
                return 4;
            case 48:
                return 5;
            case 49:
                return 0;
            case 51:
                return 1;
            case 55:
                return 2;
            case 57:
                return 3;
            default:
                return -1;
        }
    }

    public static byte rotateDirection(byte direction) {
        // drawTransformed hands the result to drawRegion as its transform; 0 and any value outside
        // 1 to 7 give 0.
        switch (direction) {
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

    public static byte mirrorDirection(int direction) {
        // Pairs 0 with 2, 1 with 3, 4 with 5 and 6 with 7, so applying it twice returns the input
        // for 0 to 7; other values give 0.
        switch (direction) {
            case 0:
                return 2;
            case 1:
                return 3;
            case 2:
                return 0;
            case 3:
                return 1;
            case 4:
                return 5;
            case 5:
                return 4;
            case 6:
                return 7;
            case 7:
                return 6;
            default:
                return 0;
        }
    }

    // Packs x into the upper 15 bits and y into the lower 5 bits.
    public static int packCoords(int x, int y) {
        // For example packCoords(3, 7) is 3 << 5 | 7 = 103; y is masked, so 33 is stored as 1, and
        // x above 32767 loses its high bits.
        return ((x) & 32767) << 5 | (y) & 31;
    }

    public static void drawAnchored(Graphics g, Image img, int x, int y, int anchor) {
        if(img == null)
            return;
        // The anchor is applied by hand and the image drawn top-left: a 20-pixel-wide image with
        // HCENTER at x 100 starts at 90.
        if((anchor & Graphics.RIGHT) != 0)
            x -= img.getWidth();
        else if((anchor & Graphics.HCENTER) != 0)
            x -= img.getWidth() >> 1;
        if((anchor & Graphics.BOTTOM) != 0)
            y -= img.getHeight();
        else if((anchor & Graphics.VCENTER) != 0)
            y -= img.getHeight() >> 1;
        g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawTransformed(Graphics g, Image img, int x, int y, int anchor, int transform) {
        if(img == null)
            return;
        // The whole image is drawn, with the anchor passed on to drawRegion and the transform
        // first mapped through rotateDirection.
        drawImageRegion(g, img, 0, 0, img.getWidth(), img.getHeight(), rotateDirection((byte) transform), x, y, anchor);
    }

    public static void drawImageRegion(Graphics g, Image img, int sx, int sy, int sw, int sh, int trans, int x, int y, int anchor) {
        if(img == null)
            return;
        g.drawRegion(img, sx, sy, sw, sh, trans, x, y, anchor);
    }

    public static final byte[] loadResourceBytes(String resourcePath) {
        InputStream inputStream;
        // getResourceAsStream gives null when no such resource exists, and that null is passed
        // back instead of being read.
        if((inputStream = openResource(resourcePath)) == null)
            return null;
        return readAllBytes(inputStream);
    }

    private static byte[] readAllBytes(InputStream inputStream) {
        int readLength;
        byte[] buffer;
        DataInputStream dataInputStream = null;
        ByteArrayOutputStream baos = null;
        try {
            dataInputStream = new DataInputStream(inputStream);
            baos = new ByteArrayOutputStream();
            // Reads in 4000-byte chunks until read returns -1; any exception yields null, and the
            // finally block closes both streams on every path.
            buffer = new byte[4000];
            while ((readLength = dataInputStream.read(buffer)) != -1)
                baos.write(buffer, 0, readLength);
            return baos.toByteArray();
        } catch (Exception e) {
            return null;
        }finally {
            Util.closeQuietly(dataInputStream);
            Util.closeQuietly(baos);
        }
    }

    public static Image loadImage(String resourcePath) {
        Image image;
        try {
            image = Image.createImage(resourcePath);
        } catch (Exception e) {
            return null;
        }
        return image;
    }

    public static InputStream openResource(String resourcePath) {
        // Paths resolve through the GameMIDlet class, so a path without a leading slash is looked
        // up relative to that class's package.
        return GameMIDlet.instance.getClass().getResourceAsStream(resourcePath);
    }

    // Overwrites the PLTE chunk of a PNG copy with the given palette bytes.
    public static Image loadPngWithPalette(byte[] pngData, byte[] palette) {
        try {
            if(pngData == null)
                return null;
            if(palette == null)
                return Image.createImage(pngData, 0, pngData.length);
            // Works on a copy so the caller's array keeps its original palette.
            byte[] pngCopy = new byte[pngData.length];
            System.arraycopy(pngData, 0, pngCopy, 0, pngData.length);
            int palettePosition = -1;
            byte[] pngBytes = pngCopy;
            int length = pngBytes.length - 8;
            // PNG chunks start after the 8-byte signature; each is 4 length bytes, 4 type bytes,
            // the data and a 4-byte CRC, so the body adds the data length and the loop update adds
            // the other 12.
            for (int i = 8; i < length; i += 12) {
                int chunkLength = Util.readInt(pngBytes, i);
                if(pngBytes[i + 4] == 80 && pngBytes[i + 5] == 76 && pngBytes[i + 6] == 84 && pngBytes[i + 7] == 69) {
                    palettePosition = i;
                    break;
                }
                i += chunkLength;
            }
            if(palettePosition >= 0) {
                if(palette != null) {
                    try {
                        // Bytes are written from the start of the chunk data for up to the chunk
                        // length plus 4, which reaches through the CRC, or fewer if the palette is
                        // shorter; a 6-byte chunk takes at most 10 palette bytes.
                        int chunkOffset = palettePosition + 8;
                        int maxLength = Util.readInt(pngBytes, palettePosition) + 4;
                        if(maxLength > palette.length)
                            maxLength = palette.length;
                        for (int j = 0; j < maxLength; j++)
                            pngBytes[chunkOffset + j] = palette[j];
                    } catch (Exception e) {
                    }
                }
            }
            // When no PLTE chunk is found, the copy decodes the same as the input; a failed decode
            // returns null.
            return Image.createImage(pngCopy, 0, pngData.length);
        } catch (Exception e) {
            return null;
        }
    }

    public static String[] collectFormValues(Form form) {
        int itemCount;
        int elementCount = 0;
        itemCount = form.size();
        // A first pass counts the ChoiceGroup and TextField items so the array fits exactly; other
        // items are skipped in both passes, and values keep form order.
        for(int i = 0; i < itemCount; i++)
            if(form.get(i) instanceof ChoiceGroup || form.get(i) instanceof TextField)
                elementCount++;
        String[] values = new String[elementCount];
        int valueIndex = 0;
        for(int i = 0; i < itemCount; i++) {
            Item item;
            if((item = form.get(i)) instanceof ChoiceGroup) {
                ChoiceGroup choiceGroup = (ChoiceGroup) item;
                // A one-entry ChoiceGroup yields "true" or "false" for that entry; larger ones
                // yield the selected index as text.
                if(choiceGroup.size() == 1)
                    values[valueIndex] = new StringBuffer().append("").append(choiceGroup.isSelected(0)).toString();
                else
                    values[valueIndex] = new StringBuffer().append("").append(choiceGroup.getSelectedIndex()).toString();
                valueIndex++;
            } else if(item instanceof TextField) {
                values[valueIndex] = ((TextField) item).getString();
                valueIndex++;
            }
        }
        return values;
    }

    public static final String replaceText(String source, String oldText, String newText, boolean replaceAll) {
        int index;
        String result = source;
        // Each round searches the already-replaced string from its start, so replaceText("a%Ub%U",
        // "%U", "1", false) returns "a1b%U".
        while ((index = result.indexOf(oldText)) != -1) {
            result = new StringBuffer().append(result.substring(0, index)).append(newText).append(result.substring(index + oldText.length())).toString();
            if(!replaceAll)
                return result;
        }
        return result;
    }

    public static String fillPlaceholders(String template, String[] values) {
        String result = new String(template);
        // Each value fills the next remaining %U in order: "%U/%U" with {"3", "5"} gives "3/5";
        // surplus values change nothing and surplus markers stay.
        for(int i = 0; i < values.length; i++)
            result = replaceText(result, "%U", values[i], false);
        return result;
    }

    public static String fillPlaceholder(String template, String value) {
        // Every %U gets the same value.
        return replaceText(template, "%U", value, true);
    }

    public static final String[] wrapText(String text, Font font, int maxWidth) {
        // Null or empty text still gives one empty line, so callers always get at least one
        // element.
        if(text == null || text.equals("")) {
            String[] result = new String[1];
            result[0] = "";
            return result;
        }
        Vector lines = new Vector();
        int lineStart = 0;
        int textLength = text.length();
        String currentLine = null;
        int lineEnd;
        do {
            lineEnd = lineStart;
            int newlineIndex = text.indexOf('\n', lineEnd);
            // The inner loop grows the line one wrap unit at a time, either a word with its
            // trailing space or a single wide character, until the line would exceed maxWidth,
            // reaches a newline or reaches the end of the text.
            do {
                int previousEnd = lineEnd;
                String previousLine = currentLine;
                lineEnd = findWrapPoint(text, lineEnd);
                // A newline before the next wrap point ends the line there; the newline itself is
                // not kept, and lineEnd steps past it below.
                if(newlineIndex > -1 && newlineIndex < lineEnd)
                    lineEnd = newlineIndex;
                currentLine = text.substring(lineStart, lineEnd);
                if(font.stringWidth(currentLine) > maxWidth) {
                    // When even the first unit is too wide, characters are dropped from its end
                    // until it fits; if none fits, the whole unit stays on the line as it is.
                    if(previousEnd == lineStart) {
                        for(int charCount = currentLine.length() - 1; charCount > 0; charCount--) {
                            String substring = currentLine.substring(0, charCount);
                            if(font.stringWidth(substring) <= maxWidth) {
                                lineEnd = previousEnd + charCount;
                                currentLine = substring;
                                break;
                            }
                        }
                    } else {
                        // Otherwise the line rolls back to the last unit that fit, and the rest
                        // starts the next line: "ab cd" where only "ab " fits gives "ab " and
                        // "cd", with the space kept on the first line.
                        lineEnd = previousEnd;
                        currentLine = previousLine;
                    }
                    break;
                }
                if(lineEnd == newlineIndex) {
                    lineEnd++;
                    break;
                }
            } while (lineEnd < textLength);

            lines.addElement(currentLine);
            lineStart = lineEnd;
        } while (lineEnd < textLength);

        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    private static final int findWrapPoint(String text, int startIndex) {
        int index = startIndex;
        // A wide character is a break unit on its own, so the wrap point falls right after it.
        if(isWideChar(text.charAt(startIndex)))
            return startIndex + 1;
        int spaceIndex;
        for(; (spaceIndex = text.indexOf(' ', index)) == 0; index++)
            ;
        int wrapIndex;
        // Without a later space the word runs to the end of the text; with one, the wrap point
        // lies just past the space.
        if(spaceIndex == -1)
            wrapIndex = text.length();
        else
            wrapIndex = spaceIndex + 1;
        // A wide character inside the word ends it before that character, so "ab" followed by a
        // wide character and a space returns index 2.
        for(int i = index + 1; i < wrapIndex; i++)
            if(isWideChar(text.charAt(i)))
                return i;
        return wrapIndex;
    }

    private static final boolean isWideChar(int charCode) {
        // Code points in 11904 to 44031, 63744 to 64255 and 65280 to 65503 count as wide.
        return charCode >= 11904 && charCode < 44032 || charCode >= 63744 && charCode < 64256 || charCode >= 65280 && charCode < 65504;
    }

    public static final int maxWidth(String[] lines) {
        String[] lineArray = lines;
        Font currentFont = font;
        // Measures with the shared font; a null array or an unset font gives 0, and so does an
        // empty array.
        if(lineArray == null)
            return 0;
        if(currentFont == null)
            return 0;
        int maxLineWidth = 0;
        for(int i = 0; i < lineArray.length; i++) {
            int lineWidth = currentFont.stringWidth(lineArray[i]);
            if(maxLineWidth < lineWidth)
                maxLineWidth = lineWidth;
        }
        return maxLineWidth;
    }

    public static String formatDuration(int minutes, boolean includeRemainder) {
        // Zero or negative minutes give an empty string; under 60 only the minute template is
        // used.
        if(minutes <= 0)
            return "";
        if(minutes < 60)
            return fillPlaceholder("%U ph\u00fat", new StringBuffer().append(minutes).append("").toString());
        int days = minutes / 1440;
        int hours = minutes / 60;
        if(days > 0) {
            if(hours <= 0)
                return "";
            if(hours < 24)
                return fillPlaceholder("%U gi\u1edd", new StringBuffer().append(hours).append("").toString());
            // At one day or more the leftover minutes are dropped: 1500 minutes is 25 hours, so 1
            // day plus 1 hour when includeRemainder is set.
            int fullDays = hours / 24;
            int remainingHours = hours % 24;
            String result = fillPlaceholder("%U ng\u00e0y", new StringBuffer().append(fullDays).append("").toString());
            if(remainingHours > 0 && includeRemainder)
                result = new StringBuffer().append(result).append(fillPlaceholder("%U gi\u1edd", new StringBuffer().append(remainingHours).append("").toString())).toString();
            return result;
        } else {
            // Below a day, 135 minutes gives 2 hours and, with includeRemainder, 15 minutes
            // appended with no separator.
            int remainingMinutes = minutes % 60;
            String result = fillPlaceholder("%U gi\u1edd", new StringBuffer().append(hours).append("").toString());
            if(remainingMinutes > 0 && includeRemainder)
                result = new StringBuffer().append(result).append(fillPlaceholder("%U ph\u00fat", new StringBuffer().append(remainingMinutes).append("").toString())).toString();
            return result;
        }
    }

    public static final boolean isPlainText(String text) {
        // Text counts as plain only when it contains none of these: an ASCII or full-width space,
        // an ASCII or ideographic full stop, %, &, * or #.
        String[] specialChars = new String[] {new String(" "), new String("　"), new String("."), new String("。"), new String("%"), new String("&"), new String("*"), new String("#")};
        for(int i = 0; i < specialChars.length; i++)
            if(text.indexOf(specialChars[i]) >= 0)
                return false;
        return true;
    }

    public static void showAlert(String message, Displayable nextDisplayable) {
        // The alert has an empty title and no image; nextDisplayable is passed along as the screen
        // to show after it.
        Alert alert = new Alert("", message, null, AlertType.INFO);
        alert.setTimeout(-2);
        GameMIDlet.display.setCurrent(alert, nextDisplayable);
    }

    public static String formatChange(int oldValue, int newValue) {
        // Builds "old -> new" with only the new number coloured: 5 then 7 gives "5 -> " followed
        // by "7" in colour 65280.
        return new StringBuffer().append(new StringBuffer().append("").append(oldValue).append(" -> ").toString()).append(colorByCompare(oldValue, newValue, new StringBuffer().append("").append(newValue).toString())).toString();
    }

    public static String formatPairChange(int oldFirst, int oldSecond, int newFirst, int newSecond, String separator) {
        // Each new value is coloured against its own old value, so (2, 3) to (4, 1) with ", "
        // gives "(2, 3) -> (4, 1)" with 4 in colour 65280 and 1 in 16711680.
        String result = new StringBuffer().append("(").append(oldFirst).append(separator).append(oldSecond).append(") -> (").toString();
        result = new StringBuffer().append(result).append(colorByCompare(oldFirst, newFirst, new StringBuffer().append("").append(newFirst).toString())).toString();
        result = new StringBuffer().append(result).append(separator).toString();
        result = new StringBuffer().append(result).append(colorByCompare(oldSecond, newSecond, new StringBuffer().append("").append(newSecond).toString())).toString();
        result = new StringBuffer().append(result).append(")").toString();
        return result;
    }

    public static String describeEffectChange(int oldPower, short oldValue, int newPower, short newValue) {
        String result = "";
        boolean powerUnchanged = oldPower == newPower;
        String description;
        // A power of zero or less, or 131, is shown as the no-effect text without asking Rules.
        if(oldPower <= 0 || oldPower == 131) {
            result = new StringBuffer().append(result).append("Không có tác dụng").toString();
        } else {
            description = Rules.describePower(oldPower, oldValue);
            if(Util.isEmpty(description))
                description = "Không có tác dụng";
            else if(!powerUnchanged)
                description = ColorText.colorize(description, 65280);
            result = new StringBuffer().append(result).append(description).toString();
        }
        result = new StringBuffer().append(result).append(" -> ").toString();
        if(newPower <= 0 || newPower == 131) {
            result = new StringBuffer().append(result).append("Không có tác dụng").toString();
        } else {
            description = Rules.describePower(newPower, newValue);
            if(Util.isEmpty(description))
                description = "Không có tác dụng";
            else if(powerUnchanged)
                description = colorByCompare(oldValue, newValue, description);
            else
                description = ColorText.colorize(description, 65280);
            result = new StringBuffer().append(result).append(description).toString();
        }
        return result;
    }

    private static String colorByCompare(int compareValue, int currentValue, String text) {
        String result = "";
        // A rise takes colour 65280, a fall 16711680, and an equal value stays plain.
        if(currentValue > compareValue)
            result = new StringBuffer().append(result).append(ColorText.colorize(text, 65280)).toString();
        else if(currentValue == compareValue)
            result = new StringBuffer().append(result).append(text).toString();
        else
            result = new StringBuffer().append(result).append(ColorText.colorize(text, 16711680)).toString();
        return result;
    }

    public static String buildWrappedText(Vector inputs, int maxLineWidth) {
        if(inputs.size() <= 0)
            return "";
        StringBuffer result = new StringBuffer();
        boolean lineWrapped = true;
        for(int i = 0; i < inputs.size(); i++) {
            String textValue = null;
            int textColor = -1;
            if(inputs.elementAt(i) != null) {
                // Each entry is an Object[] of text and an Integer colour, or null for no colour;
                // a null entry passes null text.
                Object[] entry = (Object[]) inputs.elementAt(i);
                textValue = (String) entry[0];
                if(entry[1] != null)
                    textColor = ((Integer) entry[1]).intValue();
            }
            // Each entry may take half the width, so two fit on a line; lineWrapped carries
            // whether the next entry starts a new line.
            lineWrapped = appendLine(textValue, lineWrapped, result, maxLineWidth / 2, textColor);
        }
        // A line left open by the last entry is closed with a newline.
        return new StringBuffer().append(result.toString()).append(!lineWrapped ? "\n" : "").toString();
    }

    private static final boolean appendLine(String text, boolean wrapped, StringBuffer buffer, int maxWidth, int colorCode) {
        int width;
        if(Util.isEmpty(text))
            return wrapped;
        int textWidth = font.stringWidth(text);
        String outputText = text;
        boolean needsNewLine = false;
        // A maxWidth of -1 puts every entry on its own line.
        if(maxWidth == -1) {
            outputText = new StringBuffer().append(text).append("\n").toString();
            needsNewLine = true;
        } else if(maxWidth < textWidth) {
            // Text wider than the half-width takes a whole line, and if a line was left open it is
            // first closed with a leading newline.
            if(wrapped)
                outputText = new StringBuffer().append(text).append("\n").toString();
            else
                outputText = new StringBuffer().append("\n").append(text).append("\n").toString();
            needsNewLine = true;
        }
        // The colour wraps only the text and its newlines, not the padding spaces added below.
        if(colorCode == -1)
            buffer.append(outputText);
        else
            buffer.append(ColorText.colorize(outputText, colorCode));
        if(needsNewLine)
            return true;
        // A second entry on the line ends it with a newline and returns true; a first entry is
        // padded with spaces up to maxWidth and leaves the line open by returning false.
        if(!wrapped)
            buffer.append("\n");
        else {
            // With a zero-width space nothing can pad, so a newline is written instead.
            if((width = font.stringWidth(" ")) <= 0) {
                buffer.append("\n");
                return false;
            }
            // At least one space is added: text 20 wide, spaces 4 wide and maxWidth 60 get 10
            // spaces as the width climbs from 24 to 60.
            do
                buffer.append(" ");
            while ((textWidth += width) < maxWidth);
        }
        return !wrapped;
    }

    public static Image scaleImage(Image source, int targetWidth, int targetHeight, boolean preserveAspectRatio) {
        if(source == null)
            return null;
        if(source == null)
            return null;
        int originalWidth = source.getWidth();
        int originalHeight = source.getHeight();
        int scaledWidth = targetWidth;
        int scaledHeight = targetHeight;
        // The image is always fitted into the target box keeping its aspect ratio; the flag is not read.
        if(originalWidth <= scaledWidth && originalHeight <= scaledHeight)
            return source;
        // Scales are in percent, and the smaller one shrinks the other side: 200x100 into 100x100
        // gives 50 and 100, so the height becomes 50*100/100 = 50 and the result is 100x50.
        int scaleX = scaledWidth * 100 / originalWidth;
        int scaleY = scaledHeight * 100 / originalHeight;
        if(scaleX > scaleY)
            scaledWidth = scaleY * originalWidth / 100;
        else if(scaleY > scaleX)
            scaledHeight = scaleX * originalHeight / 100;
        int[] sourcePixels = new int[originalWidth * originalHeight];
        source.getRGB(sourcePixels, 0, originalWidth, 0, 0, originalWidth, originalHeight);
        int[] xMapping = new int[scaledWidth];
        int[] yMapping = new int[scaledHeight];
        int targetY = 0;
        int sourceY = 0;
        int heightRatio = 0;
        int accumulatedSourceHeight = 0;
        // Like a line-drawing stepper, the loop runs over the larger of the two heights; the
        // source row advances each time the originalHeight sum passes the step and the target row
        // each time the scaledHeight sum does, so yMapping gets a source row for each output row.
        int scaleYStep = originalHeight > scaledHeight ? originalHeight : scaledHeight;
        for(int i = 0; i <= scaleYStep; i++) {
            yMapping[targetY] = sourceY;
            heightRatio += originalHeight;
            accumulatedSourceHeight += scaledHeight;
            if(heightRatio > scaleYStep) {
                heightRatio -= scaleYStep;
                sourceY++;
            }
            if(accumulatedSourceHeight > scaleYStep) {
                accumulatedSourceHeight -= scaleYStep;
                targetY++;
            }
        }
        int targetX = 0;
        int sourceX = 0;
        int widthRatio = 0;
        int accumulatedSourceWidth = 0;
        // The same stepping over columns fills xMapping.
        int scaleXStep = originalWidth > scaledWidth ? originalWidth : scaledWidth;
        for(int i = 0; i <= scaleXStep; i++) {
            xMapping[targetX] = sourceX;
            widthRatio += originalWidth;
            accumulatedSourceWidth += scaledWidth;
            if(widthRatio > scaleXStep) {
                widthRatio -= scaleXStep;
                sourceX++;
            }
            if(accumulatedSourceWidth > scaleXStep) {
                accumulatedSourceWidth -= scaleXStep;
                targetX++;
            }
        }
        int[] scaledPixels = new int[scaledWidth * scaledHeight];
        int scaledIndex = 0;
        int sourceRow = 0;
        int previousTargetY = -1;
        for(int y = 0; y < scaledHeight; y++) {
            // An output row that maps to the same source row as the one before copies that
            // finished row instead of sampling again.
            if(previousTargetY == yMapping[y]) {
                System.arraycopy(scaledPixels, scaledIndex - scaledWidth, scaledPixels, scaledIndex, scaledWidth);
            } else {
                int scaledX = 0;
                for(int x = 0; x < scaledWidth; x++) {
                    scaledPixels[scaledIndex + scaledX] = sourcePixels[sourceRow + xMapping[x]];
                    scaledX++;
                }
                // sourceRow moves by the number of source rows between mappings times the source
                // width.
                sourceRow += (yMapping[y] - previousTargetY) * originalWidth;
            }
            previousTargetY = yMapping[y];
            scaledIndex += scaledWidth;
        }
        // The result keeps the alpha channel.
        return Image.createRGBImage(scaledPixels, scaledWidth, scaledHeight, true);
    }

    public static Image createImageFromRgb(int[] rgbData, int width, int height) {
        return Image.createRGBImage(rgbData, width, height, true);
    }

    public static int timeLeft(long endTime) {
        // Gives milliseconds until endTime, negative once it has passed; the cast to int keeps
        // only the low 32 bits.
        long delta = endTime - System.currentTimeMillis();
        return (int) delta;
    }

    public static void drawCountdown(Graphics g, long endTime, int x, int y, int anchor) {
        drawCountdownOptions(g, endTime, x, y, anchor, false);
    }

    public static void drawCountdownOptions(Graphics g, long endTime, int x, int y, int anchor, boolean convertToMinutes) {
        int remainingMillis = timeLeft(endTime);
        // Nothing is drawn once the time is up.
        if(remainingMillis <= 0)
            return;
        int remainingSeconds = remainingMillis / 1000;
        if(remainingSeconds <= 0)
            remainingSeconds = 0;
        // Partial seconds round up, so 1500 ms shows 2; with convertToMinutes, 61 seconds shows 2.
        if(remainingMillis % 1000 != 0)
            remainingSeconds++;
        if(convertToMinutes) {
            int minutes = remainingSeconds / 60;
            if(remainingSeconds % 60 != 0)
                minutes++;
            remainingSeconds = minutes;
        }
        // Font 2001 is used, switching to 2000 below 10.
        int backgroundId = 2001;
        if(remainingSeconds < 10)
            backgroundId = 2000;
        Painter.drawString(g, Painter.getFont(backgroundId), 0, String.valueOf(remainingSeconds), x, y, 0, anchor);
    }

    public static void drawThickLine(int startX, int startY, int endX, int endY, int color, Graphics g) {
        g.setColor(color);
        // The line plus copies shifted one pixel left, right, up and down give a stroke about
        // three pixels wide.
        g.drawLine(startX, startY, endX, endY);
        g.drawLine(startX - 1, startY, endX - 1, endY);
        g.drawLine(startX + 1, startY, endX + 1, endY);
        g.drawLine(startX, startY - 1, endX, endY - 1);
        g.drawLine(startX, startY + 1, endX, endY + 1);
    }

    public static void cinitclone() {
        // Face 0, style 0 and size 8 are the MIDP system face, plain style and small size; the
        // metrics below come from this font.
        font = Font.getFont(0, 0, 8);
        lineHeight = font.getHeight();
        halfLineHeight = lineHeight / 2;
        // charWidth is the width of one fixed sample string in this font.
        charWidth = font.stringWidth("Ch\u1eef");
    }

    public static void clears() {
        // After this, maxWidth returns 0 until cinitclone runs again.
        font = null;
        halfLineHeight = 0;
        lineHeight = 0;
        charWidth = 0;
    }
}
