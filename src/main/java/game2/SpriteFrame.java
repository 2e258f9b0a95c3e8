/*
 * Loads a sprite frame's region table and image, and draws single regions from it. createFrame
 * takes frame bytes either from its argument or from ResourceCache's animation tables. It loads
 * the image if asked, then reads a count byte followed by five bytes per region: index, x, y,
 * width and height. loadImage picks the PNG source: the bytes passed in, a file under the /common/
 * prefix, or the cache. In the cache case, effect variants reuse the image at the start of their
 * group with their own palette. draw blits one region, and mirroring shifts x and reverses the
 * direction. copy shares the image holder and all the arrays with its source.
 */
package game2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteFrame
{
	private short frameId;
	protected ImageHolder image;
	private byte[] indexes;
	private byte[] xs;
	private byte[] ys;
	protected byte[] widths;
	protected byte[] heights;
	
	protected SpriteFrame(short id)
	{
		frameId = -1;
		frameId = id;
		// The holder starts with no image, so hasNoImage reports true until loadImage sets one.
		image = new ImageHolder(frameId, -1);
	}
	
	public final int getId()
	{
		return frameId;
	}
	
	public final void clearImage()
	{
		image = null;
	}
	
	protected final boolean hasNoImage()
	{
		if (image == null)
			return true;
		
		if (image.getImage() == null)
			return true;
		
		return false;
	}
	
	protected final void loadImageDefault(String prefix, short id)
	{
		loadImage(prefix, id, null);
	}
	
	protected final void loadImage(String prefix, short id, byte[] data)
	{
		byte[] pngData = data;
		
		Image img = null;
		
		if (pngData != null)
		{
			img = GameUtil.recolorPng(pngData, null);
		}
		else
		{
			// The prefix is compared by reference, so this branch runs only when the caller passes
			// that same string instance.
			if (prefix == "/common/")
			{
				String path = new StringBuffer().append(prefix).append(id).append(".png").toString();
				img = GameUtil.loadImage(path);
			}
			else
			{
				// variants share the image of the id at the start of their group of four
				int rem = (id - 1) & 0x03;
				
				// Worked example: id 7 gives rem 2, so it uses the image for id 5 and the palette
				// for id 7; id 5 gives rem 0 and loads its own image.
				if ((rem > 0) && (ResourceCache.isEffectId(id)))
				{
					byte[] palette = ResourceCache.getAniImage(id);
					byte[] pngData2 = ResourceCache.getAniImageAny(id - rem);
					
					img = GameUtil.recolorPng(pngData2, palette);
				}
				else
				{
					pngData = ResourceCache.getAniImageAny(id);
					img = GameUtil.recolorPng(pngData, null);
				}
			}
		}
		
		// clearImage may have dropped the holder, so a new one is made before the image is stored.
		if (image == null)
			image = new ImageHolder(frameId, -1);
		
		image.setImage(img);
	}
	
	public static SpriteFrame createFrame(String prefix, short id, boolean withImage, byte[] frameData, byte[] pngData)
	{
		DataInputStream dis = null;
		
		try
		{
			byte[] data = frameData;
			
			if (data == null)
			{
				int fid = id;
				// This uses the same grouping as loadImage, so a variant such as id 8 (rem 3)
				// reads the frame data of id 5.
				int rem = (id - 1) & 0x03;

				if ((rem > 0) && (ResourceCache.isEffectId(id)))
				{
					fid = id - rem;
				}

				data = ResourceCache.findFrame(ResourceCache.aniData, ResourceCache.aniIndex, fid);
			}

			ByteArrayInputStream byteis = new ByteArrayInputStream(data);
			dis = new DataInputStream(byteis);

			// The frame keeps the requested id even when it reads the data of its base id.
			SpriteFrame cframe = new SpriteFrame(id);

			if (withImage)
			{
				cframe.loadImage(prefix, id, pngData);
			}

			cframe.readFrames(dis);

			return cframe;
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			StringUtil.closeStream(dis);
		}
	}
	
	protected final void readFrames(DataInputStream dis)
		throws IOException
	{
		short count;
		
		// The count is read unsigned (0 to 255); a count of zero leaves the arrays null, so
		// lookups return -1 or 0 and draw returns early.
		if ((count = StringUtil.toUnsigned(dis.readByte())) <= 0)
			return;
		
		indexes = new byte[count];
		xs = new byte[count];
		ys = new byte[count];
		widths = new byte[count];
		heights = new byte[count];
		
		for (int i = 0; i < count; ++i)
		{
			indexes[i] = dis.readByte();
			xs[i] = dis.readByte();
			ys[i] = dis.readByte();
			widths[i] = dis.readByte();
			heights[i] = dis.readByte();
		}
	}
	
	public static SpriteFrame copy(SpriteFrame source)
	{
		if (source == null)
			return null;
		
		SpriteFrame copy = new SpriteFrame(source.frameId);
		// This copy is shallow: the holder and arrays are shared, so a change through either frame
		// shows in both.
		copy.image = source.image;
		copy.indexes = source.indexes;
		copy.xs = source.xs;
		copy.ys = source.ys;
		copy.widths = source.widths;
		copy.heights = source.heights;
		
		return copy;
	}
	
	public final byte indexOf(byte id)
	{
		if (indexes == null)
			return -1;
		
		int len;
		
		// A frame with a single region matches any id without comparing.
		if ((len = indexes.length) == 1)
			return 0;
		
		for (int i = 0; i < len; ++i)
		{
			if (indexes[i] == id)
				return (byte) i;
		}
		
		return -1;
	}
	
	private static boolean isTypeFive(int t)
	{
		// Modes 5 and 6 make getValue and getAltValue swap width and height.
		if ((t == 5) || (t == 6))
			return true;
		
		return false;
	}
	
	public final int getValue(int index, int mode)
	{
		if ((widths == null) || (index < 0) || (index >= widths.length))
			return 0;
		
		if (isTypeFive(mode))
			return StringUtil.toUnsigned(heights[index]);
		
		return StringUtil.toUnsigned(widths[index]);
	}
	
	public final int getAltValue(int index, int mode)
	{
		// Frame ids from 8000 to 10000 and from 15000 to 15999 always give 0, whatever the index.
		if ((frameId >= 8000) && (frameId <= 10000))
			return 0;
		
		if ((frameId >= 15000) && (frameId < 16000))
			return 0;
		
		if ((heights == null) || (index < 0) || (index >= heights.length))
			return 0;
		
		if (isTypeFive(mode))
			return StringUtil.toUnsigned(widths[index]);
		
		return StringUtil.toUnsigned(heights[index]);
	}
	
	public final void draw(Graphics g, int id, int x, int y, boolean mirror, int dir, int paletteId)
	{
		if (image == null)
			return;
		
		if ((xs == null) || (id < 0) || (id >= xs.length))
			return;

		// The bytes are read unsigned, so region coordinates and sizes range from 0 to 255.
		int imgX = StringUtil.toUnsigned(xs[id]);
		int imgY = StringUtil.toUnsigned(ys[id]);
		
		int width = StringUtil.toUnsigned(widths[id]);
		int height = StringUtil.toUnsigned(heights[id]);
		
		if (mirror)
		{
			// An odd width moves x left by one when mirroring; width 7 turns x 50 into 49.
			x -= width & 0x01;
			dir = GameUtil.reverseDirection(dir);
		}
		
		// This relies on widths and heights having the same length as xs, which holds because
		// readFrames allocates all of them with one count.
		GameUtil.drawImageRegion(g, image.getImage(), imgX, imgY, width, height, dir, x, y, paletteId);
	}
}
