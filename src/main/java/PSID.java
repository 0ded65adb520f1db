/** 
* PSID.java represents a PSID data header
**/
class PSID {
   /**
    * Fixed 0x7C-byte header image; the setters write into it in place, and getHeader hands out
    * this same array, so later setter calls change what callers already hold.
    */
   private byte header[];
   private int loadAddrOffset;
   private int initAddrOffset;
   private int playAddrOffset;
   private int songsOffset;
   private int startSongOffset;
   private int nameOffset;
   private int authorOffset;
   private int copyrightOffset;

   /**
    * Writes the magic PSID at 0x00, then 16-bit words stored high byte first: 2 at 0x04, 0x7C (the
    * array length) at 0x06, and 1 at both 0x0E and 0x10; every other byte starts as zero.
    */
   public PSID() {
      header = new byte[0x7C];
      header[0x00] = 'P';
      header[0x01] = 'S';
      header[0x02] = 'I';
      header[0x03] = 'D';

      header[0x05] = 0x02;

      header[0x07] = 0x7C;

      header[0x0F] = 0x01;

      header[0x11] = 0x01;

      loadAddrOffset = 0x08;
      initAddrOffset = 0x0A;
      playAddrOffset = 0x0C;
      songsOffset = 0x0E;
      startSongOffset = 0x10;
      nameOffset = 0x16;
      authorOffset = 0x36;
      copyrightOffset = 0x56;
      generateHeader();
   }

   public void generateHeader() {
   }
      
   public void setLoadAddr(int addr) {
      setAddress(loadAddrOffset,addr);
   }
   
   public void setPlayAddr(int addr) {
      setAddress(playAddrOffset,addr);
   }
   
   public void setInitAddr(int addr) {
      setAddress(initAddrOffset,addr);
   }
   
   /**
    * The song count goes through the same two-byte, high-byte-first writer as the addresses.
    */
   public void setSongs(int numSongs) {
      setAddress(songsOffset,numSongs);
   }
   
   public void setAddress(int offset, int addr) {
      int[] converted = intToBigEndian(addr);
      header[offset] = (byte) converted[0];
      header[offset+1] = (byte) converted[1];
   }
   
   /**
    * Splits a value into high and low bytes by division and remainder; 0x1003 (4099) gives
    * 4099/256 = 16 and 4099 - 4096 = 3, so {0x10, 0x03}.
    */
   public static int[] intToBigEndian(int value) {
      int[] bigEndian = new int[2];
      bigEndian[0] = value/256;
      bigEndian[1] = value - (value/256)*256;
      return bigEndian;
   }
   
   public byte[] getHeader() {
      return header;
   }
   
   /**
    * Copies at most 31 characters, each cut to its low 8 bits, into the 32-byte field from 0x16 to
    * 0x36, so its last byte stays zero; a shorter later call leaves the tail of an earlier, longer
    * name in place.
    */
   public void setName(String name) {   
      int max = 31;
      if (name.length() < max) {
         max = name.length();
      }
      for (int i=0; i < max; i++) {
         header[nameOffset + i] = (byte) name.charAt(i);
      }
   }
   
   /**
    * Same 31-character copy as setName, into the field starting at 0x36.
    */
   public void setAuthor(String author) {   
      int max = 31;
      if (author.length() < max) {
         max = author.length();
      }
      for (int i=0; i < max; i++) {
         header[authorOffset + i] = (byte) author.charAt(i);
      }
   }
   
   /**
    * Same 31-character copy as setName, into the field starting at 0x56.
    */
   public void setCopyright(String copyright) {   
      int max = 31;
      if (copyright.length() < max) {
         max = copyright.length();
      }
      for (int i=0; i < max; i++) {
         header[copyrightOffset + i] = (byte) copyright.charAt(i);
      }
   }
}
