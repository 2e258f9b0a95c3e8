/*
 * Describes one composed frame as parallel per-part arrays: slot index, frame index within that
 * slot's sprite, x and y offsets, and transform. read fills them from a stream, mapping slot ids
 * through the slots table and frame ids through the Animation's sprites.
 */
package unnamed;

import java.io.DataInputStream;

public final class SpriteFrame {
	byte[] slotIndices = null;
	byte[] frameIndices = null;
	byte[] offsetsX = null;
	byte[] offsetsY = null;
	byte[] transforms = null;
	
	public final void read(DataInputStream stream, byte[] slots, Animation anim) {
		try {
			short count;
			// The count is read as an unsigned byte, so a frame has up to 255 parts; zero leaves
			// every array null.
			if((count = MathUtil.toUnsigned(stream.readByte())) <= 0) {
				return;
			}
			
			this.slotIndices = new byte[count];
			this.frameIndices = new byte[count];
			this.offsetsX = new byte[count];
			this.offsetsY = new byte[count];
			this.transforms = new byte[count];
			
			for(int i = 0; i < count; ++i) {
				byte slotId = stream.readByte();
				byte slotIndex = indexOfSlot(slotId, slots);
				byte frameId = stream.readByte();
				byte frameIdx = indexOf(slotIndex, frameId, anim);

				this.slotIndices[i] = slotIndex;
				this.frameIndices[i] = frameIdx;
				this.offsetsX[i] = stream.readByte();
				this.offsetsY[i] = stream.readByte();
				this.transforms[i] = GameUtils.mirrorByte(stream.readByte());
			}
			
		} catch(Exception e) {
			return;
		}
	}

	private static byte indexOfSlot(byte slotId, byte[] slots) {
		if(slots != null) {
			int length = slots.length;
			for(byte i = 0; i < length; ++i) {
				if(slots[i] == slotId) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Gives -1 when the animation has no sprites, when the slot index is out of range (including
	 * -1 for an unknown slot id), or when that sprite is null.
	 */
	private byte indexOf(int slotIndex, byte frameId, Animation anim) {
	      if(anim.sprites == null) {
	         return -1;
	      } else if(slotIndex >= 0 && slotIndex < anim.sprites.length) {
	         SpriteData sprite;
	         return (sprite = anim.sprites[slotIndex]) == null?-1:sprite.indexOf(frameId);
	      } else {
	         return -1;
	      }
	}
}
