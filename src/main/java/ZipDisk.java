/*
 * Reads a disk image split across part files named 1!name to 4!name in the given file's directory,
 * either listing its records as hex text (analyze) or decoding them into a Disk (unzip). Each part
 * opens with a two-byte load address stored low byte first; unless it equals 1024, a two-byte disk
 * ID follows. The rest is a run of sector records: a track byte whose top two bits pick the
 * encoding, a sector byte, then raw, fill or RLE data. Both readers walk the parts in order, treat
 * EOFException as the end of a part, and stop early on an unknown encoding or any other I/O error.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Class to unzip disk images that were compressed into
 * numbered "n!" part files.
 *
 */

class ZipDisk extends Commodore {
   /**
    * Provide breakdown of file (for debugging)
    */
   public static String analyze (String filename) {
      File fileobject = new File(filename);
      return analyze(fileobject,false);
   }

   /**
    * Provide breakdown of file (for debugging)
    */
   public static String analyze (String filename, boolean verbose) {
      File fileobject = new File(filename);
      return analyze(fileobject,verbose);
   }

   /**
    * Provide breakdown of file (for debugging)
    */
   public static String analyze (File fileobject) {
      return analyze(fileobject,false);
   }

   /**
    * Provide breakdown of file (for debugging)
    */
   public static String analyze (File fileobject, boolean verbose) {
      String filename = fileobject.getName();
      String filepath = fileobject.getParent();

      StringBuffer breakdown = new StringBuffer();

      // Running byte offset shown in the left column; it is not reset between parts, so offsets
      // carry on from one part file into the next.
      int address = 0;

      int partNumber = 1;
      // up to 4 separate parts
      while (partNumber <= 4) {
         try {
            // A part that cannot be opened raises FileNotFoundException, which is an IOException
            // rather than an EOFException, so it ends the listing with the i/o error line instead
            // of moving to the next part.
            DataInputStream filedata = new DataInputStream (new FileInputStream (new File (filepath, partNumber + "!" + filename)));

            int diskID;
            int diskIDLo;
            int diskIDHi;
            int track;
            int sector;
            int readbyte = 0;
            int fillbyte;
            int replength;
            int repcode;
            int loadAddress;
            int loadAddressLo;
            int loadAddressHi;
            int compressionType;

            // read load address
            loadAddressLo = filedata.readUnsignedByte();
            loadAddressHi = filedata.readUnsignedByte();
            loadAddress = loadAddressHi * 256 + loadAddressLo;

            breakdown.append(MoreString.hexPrepend(address,6) + ": "
                  + MoreString.hexPrepend(loadAddressLo,2) + " "
                  + MoreString.hexPrepend(loadAddressHi,2) + "          -"
                  + partNumber + "!" + filename + " Load Address\n");

            address += 2;

            // Any load address other than 1024 is followed by a two-byte disk ID; a load address
            // of 1024 goes straight to the sector records.
            if (loadAddress != 1024) {
               // read disk id
               diskIDLo = filedata.readUnsignedByte();
               diskIDHi = filedata.readUnsignedByte();
               diskID = diskIDHi * 256 + diskIDLo;

               breakdown.append(MoreString.hexPrepend(address,6) + ": "
                  + MoreString.hexPrepend(diskIDLo,2) + " "
                  + MoreString.hexPrepend(diskIDHi,2) + "          -" + " Disk ID\n");
                  
               address += 2;  
            }

            // get sectors
            while (true) {
               track = filedata.readUnsignedByte();
               sector = filedata.readUnsignedByte();

               // display current track and sector for debugging
               breakdown.append(MoreString.hexPrepend(address,6) + ": ");
               breakdown.append(MoreString.hexPrepend(track,2) + " " + MoreString.hexPrepend(sector,2) + " ");

               address += 2;

               // The top two bits select the encoding and the low six bits give the track, so a
               // track byte of 0x92 means RLE (0x80) on track 0x12.
               compressionType = track & 0xC0;
               track = track & 0x3F;

               if (verbose) {
                  System.out.println(partNumber + "!" + filename + " Track " + track + " Sector " + sector);
               }

               // if (compressionType == 0) then uncompressed sector
               if (compressionType == 0x00) {
                  breakdown.append("         - T/S 0x" + MoreString.hexPrepend(track & 0x3F,2) + "/0x" 
                        + MoreString.hexPrepend(sector,2) + ", No Compression" + "\n");
                  // An uncompressed record is 256 raw bytes, listed here as 64 rows of four.
                  for (int i = 0; i < 64; i++) {
                     breakdown.append(MoreString.hexPrepend(address,6) + ": ");
                     for (int j = 0; j < 4; j++) {
                        int currentbyte = filedata.readUnsignedByte();
                        breakdown.append(MoreString.hexPrepend(currentbyte,2) + " ");
                        address++;
                     }
                  breakdown.append("\n");
                  }
               }
               // if (compressionType == 0x40) then compress with one byte only
               else if (compressionType == 0x40) {
                  // A fill record carries one byte that stands for the whole sector.
                  fillbyte = filedata.readUnsignedByte();
                  address++;
                  breakdown.append(MoreString.hexPrepend(fillbyte,2) + "       "
                     + "- T/S 0x" + Integer.toHexString(track & 0x3F) + "/0x" 
                     + Integer.toHexString(sector) + ", fill 0x"
                     + Integer.toHexString(fillbyte) + "\n");
               }
               // if (compressionType == 0x80) then RLE
               else if (compressionType == 0x80) {
                  // An RLE record holds a payload length and an escape byte, then that many
                  // payload bytes, which are only skipped here and counted into address.
                  replength = filedata.readUnsignedByte();
                  address++;
                  repcode = filedata.readUnsignedByte();
                  address++;
                  breakdown.append(MoreString.hexPrepend(replength,2) + " " + MoreString.hexPrepend(repcode,2)
                     + "    - T/S 0x" + MoreString.hexPrepend(track & 0x3F,2) + "/0x" 
                     + MoreString.hexPrepend(sector,2) + ", RLE, length 0x"
                     + MoreString.hexPrepend(replength,2) + ", REP byte 0x" + MoreString.hexPrepend(repcode,2) + "\n");
                  // now read decompressed bytes
                  for (int i = 0; i < replength; i++) {
                     readbyte = filedata.readUnsignedByte();
                     address++;
                  }
               }
               else if (compressionType == 0xc0) {
                  // Bits 0xC0 match no encoding, so the listing stops and returns the text
                  // gathered so far.
                  breakdown.append("\nerror reading file -- unknown compression format");
                  filedata.close();
                  return breakdown.toString();
               }
            }
         } catch (EOFException e) {
            // Running out of bytes anywhere in a part, even mid-record, is taken as the end of
            // that part.
            partNumber++;
         } catch (IOException e) {
            breakdown.append("\nerror reading file -- i/o error\n");
            return breakdown.toString();
         }
      }
      return breakdown.toString();
   }
   
   /**
    * Unzip file into a Disk object.
    */
   public static Disk unzip(String filename) {
      return unzip(filename,false);
   }
   
   /**
    * Unzip file into a Disk object.
    */
   public static Disk unzip(File fileobject) {
      return unzip(fileobject,false);
   }

   /**
    * Unzip file into a Disk object.
    */
   public static Disk unzip(String filename, boolean verbose) {
      File fileobject = new File(filename);
      return unzip(fileobject,verbose);
   }
   
   /**
    * Unzip file.
    */
   public static Disk unzip(File fileobject, boolean verbose) {
      String filename = fileobject.getName();
      String filepath = fileobject.getParent();
      
      // Each decoded sector is written into this Disk as it is read, so sectors from all parts
      // collect in one object.
      Disk diskData = new Disk();
      
      int partNumber = 1;
      // up to 4 separate parts
      while (partNumber <= 4) {
         try {
            DataInputStream filedata = new DataInputStream (new FileInputStream (new File (filepath, partNumber + "!" + filename)));
            int diskID;
            int diskIDLo;
            int diskIDHi;
            int track;
            int sector;
            int fillbyte;
            int loadAddress;
            int loadAddressLo;
            int loadAddressHi;
            int compressionType;

            // read load address
            loadAddressLo = filedata.readUnsignedByte();
            loadAddressHi = filedata.readUnsignedByte();
            loadAddress = loadAddressHi * 256 + loadAddressLo;


            // The disk ID is read only to keep the stream aligned; its value is not stored
            // anywhere.
            if (loadAddress != 1024) {
               // read disk id
               diskIDLo = filedata.readUnsignedByte();
               diskIDHi = filedata.readUnsignedByte();

               diskID = diskIDHi * 256 + diskIDLo;
            }

            // get sectors
            while (true) {
               track = filedata.readUnsignedByte();
               sector = filedata.readUnsignedByte();
               // A fresh zero-filled array per record, so an RLE payload that expands to fewer
               // than 256 bytes leaves the rest of the sector as zeros.
               byte[] sectorData = new byte[256];

               compressionType = track & 0xC0;
               track = track & 0x3F;

               // display current track and sector for debugging
               if (verbose) {
                  System.out.println(partNumber + "!" + filename + " Track " + track + " Sector " + sector);
               }

               // if (compressionType == 0) then uncompressed sector
               if (compressionType == 0x00) {
                  for (int i = 0; i < 256; i++) {
                     sectorData[i] = (byte) filedata.readUnsignedByte();
                  }
               }
               // if (compressionType == 0x40) then compress with one byte only
               else if (compressionType == 0x40) {
                  fillbyte = filedata.readUnsignedByte();
                  for (int i = 0; i < 256; i++) {
                     sectorData[i] = (byte) fillbyte;
                  }
               }
               // if (compressionType == 0x80) then RLE
               else if (compressionType == 0x80) {
                 int sectorDataPosition = 0;
                  int datalength = filedata.readUnsignedByte();
                  int RLEcode = filedata.readUnsignedByte();
                  // The payload length counts encoded bytes, not output bytes: with length 5,
                  // escape 0xFE and payload 41 FE 10 00 42, the output is 0x41, sixteen 0x00
                  // bytes, then 0x42, 18 bytes in all.
                  for (int i = 0; i < datalength; i++) {
                     int readbyte1 = filedata.readUnsignedByte();
                     if (readbyte1 == RLEcode) {
                        int repeatCount = filedata.readUnsignedByte();
                        int repeatByte = filedata.readUnsignedByte();
                        // The count and value bytes belong to the payload length, so i skips past
                        // them to stay in step with the stream.
                        i+=2;
                        for (int j = 0; j < repeatCount; j++) {
                           sectorData[sectorDataPosition++] = (byte) repeatByte;
                        }
                     } else {
                        sectorData[sectorDataPosition++] = (byte) readbyte1;
                     }
                  }
               }
               else if (compressionType == 0xc0) {
                  // An unknown encoding abandons the whole image and returns null, dropping any
                  // sectors already decoded.
                  filedata.close();
                  return null;
               }
               
               diskData.writeSector(track,sector,sectorData);
               
            }
         } catch (EOFException e) {
            // End of a part file is the normal way out of the record loop; the next pass opens the
            // following part.
            partNumber++;
         } catch (IOException e) {
            // A missing or unreadable part returns null rather than the sectors decoded so far.
            return null;
         }
      }
      // return what can be returned
      return diskData;
   }
}
