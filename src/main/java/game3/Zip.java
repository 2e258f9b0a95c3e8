/*
 * Inflates DEFLATE data for decompress, which finds any wrapper with headerLength and starts a
 * fresh instance just after it. inflate then reads blocks until one carries the last-block bit,
 * and the bytes are appended to a growing buffer that is trimmed at the end. Every block decoder
 * reads through the shared bit reader, so its state carries over from one block to the next. The
 * static length and distance tables are filled by cinitclone when the class loads and released by
 * clears. Huffman tables are {counts, symbols} pairs that buildTable makes and decodeSymbol reads.
 */
package game3;

/**
 * Inflates the compressed blocks the server sends (map data, object lists, cached resources).
 * CLDC has no java.util.zip, so the DEFLATE format (RFC 1951) is decoded here. A zlib (RFC 1950)
 * or gzip (RFC 1952) wrapper around the deflate stream is recognised and skipped.
 */
public final class Zip
{
   /**
    * Indexed by length symbol minus 257: symbol 266 gives index 9, base 13 plus 1 extra bit, so a
    * length of 13 or 14.
    */
   private static int[] lengthBase;
   private static int[] lengthExtra;
   /**
    * Indexed by distance symbol: symbol 4 gives base 5 plus 1 extra bit, so a distance of 5 or 6.
    */
   private static int[] distBase;
   private static int[] distExtra;
   /** Order in which the code length code lengths are stored in a dynamic block header. */
   private static int[] codeLengthOrder;

   // bit reader state of the running decompress
   private byte[] in;
   /**
    * Index of the next unread byte of in.
    */
   private int pos;
   /**
    * Holds bitCount bits not yet consumed; the lowest bit is the next one in the stream.
    */
   private int bitBuf;
   private int bitCount;

   // output
   private byte[] out;
   /**
    * Bytes written so far; out usually has spare room past this.
    */
   private int outLen;

   static
   {
      Static.regClass(11);
      cinitclone();
   }

   public static void cinitclone()
   {
      lengthBase = new int[]{3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31, 35, 43, 51, 59, 67, 83, 99,
         115, 131, 163, 195, 227, 258};
      lengthExtra = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5,
         0};
      distBase = new int[]{1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193, 257, 385, 513, 769, 1025,
         1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577};
      distExtra = new int[]{0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12,
         12, 13, 13};
      codeLengthOrder = new int[]{16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15};
   }

   public static void clears()
   {
      lengthBase = null;
      lengthExtra = null;
      distBase = null;
      distExtra = null;
      codeLengthOrder = null;
   }

   private Zip(byte[] data, int start)
   {
      this.in = data;
      this.pos = start;
      // A first guess of four times the input plus 64; put doubles the buffer when it fills, so
      // the guess only decides how often it is copied.
      this.out = new byte[data.length * 4 + 64];
   }

   /**
    * Returns the inflated bytes. Throws when the data is not a valid deflate stream (callers
    * catch it and fall back).
    */
   public static byte[] decompress(byte[] data) throws Exception
   {
      if(data == null)
         throw new Exception("no data");
      // Decoding starts just past the wrapper header, or at byte 0 for raw deflate.
      Zip zip = new Zip(data, headerLength(data));
      zip.inflate();
      // Copies only the written bytes, which drops the spare capacity of out.
      byte[] result = new byte[zip.outLen];
      System.arraycopy(zip.out, 0, result, 0, zip.outLen);
      return result;
   }

   /** Length of the zlib or gzip header in front of the deflate stream; 0 for raw deflate. */
   private static int headerLength(byte[] data) throws Exception
   {
      // Checks the gzip magic bytes; 18 bytes is the 10-byte header plus the 8-byte trailer.
      if(data.length >= 18 && (data[0] & 0xFF) == 0x1F && (data[1] & 0xFF) == 0x8B)
      {
         if(data[2] != 8)
            throw new Exception("gzip method");
         // Flag 4 adds an extra field with a little-endian length, flags 8 and 16 add
         // zero-terminated name and comment strings, and flag 2 adds a two-byte header checksum.
         int flags = data[3] & 0xFF;
         int p = 10;
         if((flags & 4) != 0)
            p += 2 + ((data[p] & 0xFF) | (data[p + 1] & 0xFF) << 8);
         if((flags & 8) != 0)
         {
            while(data[p] != 0)
               p++;
            p++;
         }
         if((flags & 16) != 0)
         {
            while(data[p] != 0)
               p++;
            p++;
         }
         if((flags & 2) != 0)
            p += 2;
         return p;
      }
      if(data.length >= 2)
      {
         int cmf = data[0] & 0xFF;
         int flg = data[1] & 0xFF;
         // Accepts method 8 with a window of at most 32K and a header that, read as a big-endian
         // number, divides by 31: 0x78 0x9C is 30876, which is 31 × 996.
         if((cmf & 0x0F) == 8 && (cmf >> 4) <= 7 && (cmf << 8 | flg) % 31 == 0)
         {
            // a preset dictionary is not used by this game's data
            if((flg & 0x20) != 0)
               throw new Exception("zlib dictionary");
            return 2;
         }
      }
      return 0;
   }

   private void inflate() throws Exception
   {
      boolean last;
      do
      {
         // Each block starts with the last-block bit and a 2-bit type; type 3 is not a valid
         // block.
         last = bits(1) == 1;
         int type = bits(2);
         switch(type)
         {
            case 0:
               storedBlock();
               break;
            case 1:
               huffmanBlock(fixedLiteralTable(), fixedDistanceTable());
               break;
            case 2:
               dynamicBlock();
               break;
            default:
               throw new Exception("block type");
         }
      }
      while(!last);
   }

   private int bits(int n) throws Exception
   {
      while(bitCount < n)
      {
         if(pos >= in.length)
            throw new Exception("end of data");
         // A new byte goes above the bits already buffered, so bits come out in stream order.
         bitBuf |= (in[pos++] & 0xFF) << bitCount;
         bitCount += 8;
      }
      // Masks the low n bits: n = 3 with 0b10110 buffered returns 6 and leaves 0b10.
      int v = bitBuf & ((1 << n) - 1);
      bitBuf >>>= n;
      bitCount -= n;
      return v;
   }

   private void put(int b)
   {
      if(outLen == out.length)
      {
         byte[] grown = new byte[out.length * 2];
         System.arraycopy(out, 0, grown, 0, outLen);
         out = grown;
      }
      out[outLen++] = (byte) b;
   }

   private void storedBlock() throws Exception
   {
      // a stored block starts at the next byte boundary
      bitBuf = 0;
      bitCount = 0;
      if(pos + 4 > in.length)
         throw new Exception("end of data");
      int len = (in[pos] & 0xFF) | (in[pos + 1] & 0xFF) << 8;
      int nlen = (in[pos + 2] & 0xFF) | (in[pos + 3] & 0xFF) << 8;
      pos += 4;
      // NLEN must be the one's complement of LEN, or the block is rejected.
      if((len ^ 0xFFFF) != nlen)
         throw new Exception("stored length");
      if(pos + len > in.length)
         throw new Exception("end of data");
      for(int i = 0; i < len; i++)
         put(in[pos + i]);
      pos += len;
   }

   /**
    * Builds a canonical Huffman decoding table from code lengths: counts[len] is the number of
    * codes of each length and symbols holds the symbols ordered by code.
    */
   private static int[][] buildTable(int[] lengths, int offset, int n) throws Exception
   {
      int[] counts = new int[16];
      for(int i = 0; i < n; i++)
         counts[lengths[offset + i]]++;
      // A length of 0 marks a symbol that has no code, so it must not count as a code.
      counts[0] = 0;
      int[] offs = new int[16];
      // offs[len] is where the symbols of that length begin, so symbols ends up sorted by length
      // and then by value, which is canonical code order.
      for(int i = 1; i < 16; i++)
         offs[i] = offs[i - 1] + counts[i - 1];
      int[] symbols = new int[n];
      for(int i = 0; i < n; i++)
      {
         int len = lengths[offset + i];
         if(len != 0)
            symbols[offs[len]++] = i;
      }
      return new int[][]{counts, symbols};
   }

   private int decodeSymbol(int[][] table) throws Exception
   {
      int[] counts = table[0];
      int[] symbols = table[1];
      // Reads the code one bit at a time, most significant bit first; first is the first code of
      // the current length and index is where that length's symbols begin. In the fixed literal
      // table the 7-bit codes start at 0, so 0000000 decodes to symbol 256.
      int code = 0;
      int first = 0;
      int index = 0;
      for(int len = 1; len < 16; len++)
      {
         code |= bits(1);
         int count = counts[len];
         if(code - first < count)
            return symbols[index + code - first];
         index += count;
         first += count;
         first <<= 1;
         code <<= 1;
      }
      throw new Exception("bad code");
   }

   private static int[][] fixedLiteralTable() throws Exception
   {
      // The fixed code lengths DEFLATE defines; symbols 286 and 287 get codes, but huffmanBlock
      // rejects them.
      int[] lengths = new int[288];
      for(int i = 0; i < 144; i++)
         lengths[i] = 8;
      for(int i = 144; i < 256; i++)
         lengths[i] = 9;
      for(int i = 256; i < 280; i++)
         lengths[i] = 7;
      for(int i = 280; i < 288; i++)
         lengths[i] = 8;
      return buildTable(lengths, 0, 288);
   }

   private static int[][] fixedDistanceTable() throws Exception
   {
      int[] lengths = new int[30];
      for(int i = 0; i < 30; i++)
         lengths[i] = 5;
      return buildTable(lengths, 0, 30);
   }

   private void dynamicBlock() throws Exception
   {
      // The header gives 257 to 286 literal codes, 1 to 32 distance codes and 4 to 19 code-length
      // codes; the code-length codes it leaves out keep length 0.
      int hlit = bits(5) + 257;
      int hdist = bits(5) + 1;
      int hclen = bits(4) + 4;
      int[] clLengths = new int[19];
      for(int i = 0; i < hclen; i++)
         clLengths[codeLengthOrder[i]] = bits(3);
      int[][] clTable = buildTable(clLengths, 0, 19);
      int[] lengths = new int[hlit + hdist];
      int i = 0;
      while(i < hlit + hdist)
      {
         int sym = decodeSymbol(clTable);
         // 0 to 15 are lengths; 16 repeats the previous length 3 to 6 times, 17 writes 3 to 10
         // zeros, 18 writes 11 to 138 zeros.
         if(sym < 16)
         {
            lengths[i++] = sym;
            continue;
         }
         int repeat;
         int value = 0;
         if(sym == 16)
         {
            if(i == 0)
               throw new Exception("repeat without length");
            value = lengths[i - 1];
            repeat = 3 + bits(2);
         }
         else if(sym == 17)
            repeat = 3 + bits(3);
         else
            repeat = 11 + bits(7);
         // A run may cross from the literal lengths into the distance lengths, since both form one
         // sequence, but it may not run past the end of it.
         if(i + repeat > hlit + hdist)
            throw new Exception("too many lengths");
         while(repeat-- > 0)
            lengths[i++] = value;
      }
      // One lengths array is split: the first hlit entries build the literal table and the rest
      // build the distance table.
      huffmanBlock(buildTable(lengths, 0, hlit), buildTable(lengths, hlit, hdist));
   }

   private void huffmanBlock(int[][] literals, int[][] distances) throws Exception
   {
      while(true)
      {
         int sym = decodeSymbol(literals);
         if(sym < 256)
         {
            put(sym);
            continue;
         }
         if(sym == 256)
            return;
         // Length symbols 257 to 285 become indices 0 to 28 of the length tables.
         sym -= 257;
         if(sym >= 29)
            throw new Exception("bad length");
         int len = lengthBase[sym] + bits(lengthExtra[sym]);
         int dsym = decodeSymbol(distances);
         if(dsym >= 30)
            throw new Exception("bad distance");
         int dist = distBase[dsym] + bits(distExtra[dsym]);
         // A match may reach back into earlier blocks, since out is shared, but not before the
         // first byte written.
         if(dist > outLen)
            throw new Exception("distance too far");
         // Copying byte by byte lets a match overlap its own output: distance 1 with length 5
         // repeats the last byte five times.
         for(int k = 0; k < len; k++)
            put(out[outLen - dist]);
      }
   }
}
