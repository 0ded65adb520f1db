import java.io.ByteArrayOutputStream;

public class Disk {
	private String LocalFilename;
	private String DiskName;
	private String DiskID;
	/**
	 * 174848 bytes is 683 blocks of 256 bytes; insertD64 and newDisk size the image the same way.
	 */
	private byte DiskData[] = new byte[174848];
	
	/**
	 * This stored count is never read; blocksFree() recomputes the figure from the BAM each time.
	 */
	private int BlocksFree = 664;

	private final static String fileTypes[]=
		{"del", "seq", "prg", "usr", "rel"};

	// highest sector number of each track, indexed by track
	private final static int MaxSectors[] =
		/* 0 */		{20,
		/* 1 */		20, 20, 20, 20, 20,
		/* 6 */		20, 20, 20, 20, 20,
		/* 11 */	20, 20, 20, 20, 20,
		/* 16 */	20, 20, 18, 18, 18,
		/* 21 */	18, 18, 18, 18, 17,
		/* 26 */	17, 17, 17, 17, 17,
		/* 31 */	16, 16, 16, 16, 16};
	private final static int MINIMUM_TRACK = 1;
	private final static int MAXIMUM_TRACK = 35;
	private final static int MINIMUM_SECTOR = 0;
	/**
	 * The sector limit is inclusive: a track whose entry is 20 has sectors 0 to 20.
	 */
	private final static int MAXIMUM_SECTOR[] = MaxSectors;
	private final static int BAM_TRACK = 18;
	private final static int BAM_SECTOR = 0;
	private final static int DIRECTORY_TRACK = 18;
	// starting sector = 1
	private final static int DATA_PER_BLOCK = 254;
	// the first two bytes are the next track/sector link
	private final static int BLOCK_SIZE = 256;
	/**
	 * trackOffsets[t] is the byte offset of sector 0 of track t in the image; index 0 is unused.
	 */
	private final static int trackOffsets[];
	static {
		int offsets[] = new int[36];
		offsets[1] = 0;
		// Tracks 1 to 17 hold 21 blocks each, so track n starts at (n-1)*21*256; track 18 starts
		// at 357*256 = 91392.
		offsets[2] = 21 * 256;
		offsets[3] = 42 * 256;
		offsets[4] = 63 * 256;
		offsets[5] = 84 * 256;
		offsets[6] = 105 * 256;
		offsets[7] = 126 * 256;
		offsets[8] = 147 * 256;
		offsets[9] = 168 * 256;
		offsets[10] = 189 * 256;
		offsets[11] = 210 * 256;
		offsets[12] = 231 * 256;
		offsets[13] = 252 * 256;
		offsets[14] = 273 * 256;
		offsets[15] = 294 * 256;
		offsets[16] = 315 * 256;
		offsets[17] = 336 * 256;
		offsets[18] = 357 * 256;
		// From track 18 on, each offset adds the previous track's block count: 19 for tracks 18 to
		// 24, 18 for 25 to 30, 17 for 31 to 35.
		offsets[19] = offsets[18] + 19 * 256;
		offsets[20] = offsets[19] + 19 * 256;
		offsets[21] = offsets[20] + 19 * 256;
		offsets[22] = offsets[21] + 19 * 256;
		offsets[23] = offsets[22] + 19 * 256;
		offsets[24] = offsets[23] + 19 * 256;
		offsets[25] = offsets[24] + 19 * 256;
		offsets[26] = offsets[25] + 18 * 256;
		offsets[27] = offsets[26] + 18 * 256;
		offsets[28] = offsets[27] + 18 * 256;
		offsets[29] = offsets[28] + 18 * 256;
		offsets[30] = offsets[29] + 18 * 256;
		offsets[31] = offsets[30] + 18 * 256;
		offsets[32] = offsets[31] + 17 * 256;
		offsets[33] = offsets[32] + 17 * 256;
		offsets[34] = offsets[33] + 17 * 256;
		offsets[35] = offsets[34] + 17 * 256;

		trackOffsets = offsets;
	}

	private int NumberOfDisks;
	private String Disks;

	// Constructor
	// fills class data by passing filename to insertD64, which does the work
	
	public Disk (String filename) {
		// The error code from insertD64 is dropped, so a failed load leaves an object whose
		// diskPresent() is false.
		insertD64(filename);
	}

	public Disk () {};

	public byte[] getData() {
		// Returns the live backing array, so writes by the caller change the image directly.
		return DiskData;
	}

	public byte getByte(int track, int sector, int blockPointer) {
		// There is no range check here; an illegal track or sector throws
		// ArrayIndexOutOfBoundsException or reads from another track.
		return DiskData[trackOffsets[track]+(BLOCK_SIZE*sector)+blockPointer];
	}

	// inserts a .d64, fills in info
	// return error codes: 0: success, -1: another disk already inserted,
	// -2: not a valid d64 image, -3: no filename given

	public int insertD64 (String filename) {
		if (filename==null) {
			return -3;
		}

		// A disk counts as present while DiskName or DiskID is non-null; eject() clears both so
		// that another image can be inserted.
		if (diskPresent()) {
			return -1;
		}

		// The filename is stored before the image is validated, so a failed load still changes
		// LocalFilename.
		LocalFilename = filename;

		byte readData[] = FileWork.readAsByteArray(filename);

		// Only images of exactly 174848 bytes are accepted; any other length, or a null read,
		// returns -2 and leaves DiskData unchanged.
		if ((readData!=null) && (readData.length==174848)) {
			DiskData = readData;
		} else {
			return -2;
		}

		DiskName = "";
		// name of disk is at 0x90 (144) to 0x9F (159) of the BAM sector
		for (int i=144;i<=159;i++) {
			// Each byte is widened through char and converted one by one; padding bytes are not
			// trimmed, so DiskName is always 16 characters.
			DiskName=DiskName+Commodore.toASCII((char)getByte(BAM_TRACK,BAM_SECTOR,i));
		}

		// ID is at 0xA2 to 0xA6
		DiskID="";	
		for (int i=162;i<=166;i++) {
			DiskID=DiskID+Commodore.toASCII((char)getByte(BAM_TRACK, BAM_SECTOR, i));
		}
		
		return 0;
	}

	// counts the blocks free on disk

	public int blocksFree() {
		int blocksFree = 0;
		for (int t=MINIMUM_TRACK;t<=MAXIMUM_TRACK;t++) {
			blocksFree = blocksFree + blocksFreeOnTrack(t);
		}
		// The directory track's own free count is subtracted because listings report space left
		// for files only.
		blocksFree = blocksFree - byteToInt(getByte(BAM_TRACK,BAM_SECTOR,72));
		// 0x48 = free blocks on the directory track
		return blocksFree;
	}

	// counts the blocks free on a track

	public int blocksFreeOnTrack(int track) {
		if (legalTrackSector(track,0)) {

			// Each track has 4 BAM bytes starting at offset 4; the first is its free count. Track
			// 18, for example, is at 4 + 17*4 = 72 (0x48).
			return (byteToInt(getByte(BAM_TRACK,BAM_SECTOR,4+((track-1)*4))));
		} else {
			return -1;
		}
	}

	// returns true if block is free

	public boolean isBlockFree(int track, int sector) {
		// In the BAM a set bit means the sector is free; bit n of the bitmap byte stands for
		// sector (byte index)*8 + n.
		int[] positions = {1,2,4,8,16,32,64,128};
		int value;
		if (!legalTrackSector(track, sector)) {
			return false;
		}
		int trackpos = ((track-1)*4)+4;
		int secpos = sector/8;
		// The bitmap follows the count byte. For example, sector 10 of track 1 is bit 2 of the
		// byte at 4 + 1 + 1 = 6.
		value = byteToInt(getByte(BAM_TRACK,BAM_SECTOR,trackpos+secpos+1));
		int bit = sector&7;
		value = value & positions[bit];
		if (value==0) {
			return false;
		} else {
			return true;
		}
	}

	public boolean isTrackFree(int track) {
		// This relies only on the BAM free count, not on the bitmap, so the two can disagree if
		// the image is inconsistent.
		if (blocksFreeOnTrack(track)>0) {
			return true;
		} else {
			return false;
		}
	}

	// allocate a block. returns -1 if illegal track sector
	// returns -2 if block already allocated
	// 0 if worked

	public int setBlock(int track, int sector) {
		return allocateBlock(track, sector);
	}

	public int allocateBlock(int track, int sector) {

		// mask to change 1 bit, 255-n
		int[] positions = {254,253,251,247,239,223,191,127};
		int value;
		if (!legalTrackSector(track, sector)) {
			return -1;
		}

		if (!isBlockFree(track, sector)) {
			return -2;
		}

		// which byte to flip?
		int trackpos = ((track-1)*4)+4;
		int secpos = sector/8;
		value = byteToInt(getByte(BAM_TRACK,BAM_SECTOR,trackpos+secpos+1));

		// flip bit
		int bit = sector&7;
		// Clearing the bit marks the sector used; the free-count update below must stay paired
		// with it or blocksFree() drifts.
		value = value & positions[bit];
		writeByte(BAM_TRACK, BAM_SECTOR, trackpos+secpos+1, value);

		// decrement blocksFree
		int blocksfree = byteToInt(getByte(BAM_TRACK,BAM_SECTOR,4+((track-1)*4)));
		blocksfree--;
		writeByte(BAM_TRACK, BAM_SECTOR, 4+((track-1)*4), blocksfree);

		return 0;
	}

	// alias for deallocateBlock

	public int freeBlock(int track, int sector) {
		return deallocateBlock(track,sector);
	}

	// deallocate a block. returns -1 if illegal track sector
	// returns -2 if block is already free
	// 0 if it worked 	

	public int deallocateBlock(int track, int sector) {

		// mask to change 1 bit, n
		int[] positions = {1,2,4,8,16,32,64,128};
		int value;
		if (!legalTrackSector(track, sector)) {
			return -1;
		}

		if (isBlockFree(track, sector)) {
			return -2;
		}

		// which byte to flip?
		int trackpos = ((track-1)*4)+4;
		int secpos = sector/8;
		value = byteToInt(getByte(BAM_TRACK,BAM_SECTOR,trackpos+secpos+1));

		// flip bit
		int bit = sector&7;
		// Setting the bit marks the sector free again; the count is incremented to match.
		value = value | positions[bit];
		writeByte(BAM_TRACK, BAM_SECTOR, trackpos+secpos+1, value);

		// increment blocksFree
		int blocksfree = byteToInt(getByte(BAM_TRACK,BAM_SECTOR,4+((track-1)*4)));
		blocksfree++;
		writeByte(BAM_TRACK, BAM_SECTOR, 4+((track-1)*4), blocksfree);

		return 0;
	}

	// returns the directory as a string

	public String getDirectory() {
		int currentsector;
		int currentline;
		int currenttrack;
		int tracklink;
		int sectorlink;
		StringBuffer directory;
		StringBuffer currentEntry;
		StringBuffer filename;

		if (!diskPresent()) {
			return null;
		}

		// directory starts with the header line
		directory = new StringBuffer("0 "+'"'+DiskName+'"'+" "+DiskID+"\n");
		// The directory chain always starts at track 18 sector 1; sector 0 is the BAM.
		currentsector = 1;
		currenttrack = DIRECTORY_TRACK;
		tracklink=0;
		sectorlink=currentsector;

		// go through directory while 0/NULL link isn't reached (= end)
		while ((currenttrack!=0) || (currentsector!=0xFF)) {
			for (currentline=0;currentline<8;currentline++) {
				// first, check if is real file entry. entry is first byte at 0x02 * 32
				if (getByte(currenttrack, currentsector, 2+(currentline*32)) != 0) {

					currentEntry = new StringBuffer();

					// file size in blocks, last two bytes of the entry
					currentEntry.append(MoreString.pad(byteToInt(getByte(currenttrack, currentsector, (2+(currentline*32))+29))*256 +
						byteToInt(getByte(currenttrack, currentsector, (2+(currentline*32))+28)),5));

					filename = new StringBuffer();
					filename.append('"');
					boolean endQuote = false;

					// name is up to 16 characters, at line offset 5 to 20
					for (int i=5;i<=20;i++) {
						// Here i runs from 5 to 20 of the 32-byte entry, which is the same as
						// offset 3 to 18 counted from the type byte.
						byte current = getByte(currenttrack, currentsector, (currentline*32)+i);
						// convert 0xA0 ending to a single quote, one time
						if ((byteToInt(current)==160) && !endQuote) {
							// Check for standard line quote ending
							filename.append('"');
							endQuote = true;
						} else {
							if (byteToInt(current)==160) {
								// otherwise, strip garbage from string
								current = 32;
							}
							// add to string
							filename.append(Commodore.toASCII((char)current));
						}
					}
					// end standard line ending quote if there is not a 0xA0
					if (!endQuote) {
						filename.append('"');
					}
		
					currentEntry.append(MoreString.pad(filename.toString(),19));

					// file attributes
					StringBuffer fileTypeString = new StringBuffer();
	
					// the low three bits select the type name
					int fileType = byteToInt(getByte(currenttrack, currentsector, ((currentline*32)+2)));
					// The values 5 to 7, which no file type uses, wrap onto the first names.
					fileTypeString.append(fileTypes[(fileType&7)%5]);
					// Bit 6 set adds "<", and bit 7 clear adds "*"; the two flags are independent.
					if ((fileType&64) != 0) {
						// append <
						fileTypeString.append("<");
					}
					if ((fileType&128)==0) {
						// append *
						fileTypeString.append("*");
					}

					currentEntry.append(MoreString.pad(fileTypeString.toString(),5));

					directory.append(MoreString.pad(currentEntry.toString(),19)+"\n");
				}
			}

			// follow the link in the first two bytes of the sector
			tracklink = byteToInt(getByte(currenttrack, currentsector, 0));
			sectorlink = byteToInt(getByte(currenttrack, currentsector, 1));
			// A sector that links to itself is treated as the end of the chain.
			if ((tracklink==currenttrack)&&(sectorlink==currentsector)) {
				tracklink = 0;
				sectorlink = 0xFF;
			}
			currenttrack = tracklink;
			currentsector = sectorlink;
		}
		
		// This figure excludes the directory track; see blocksFree().
		directory.append(blocksFree()+" blocks free.");

		return directory.toString();
	}
	
	public String toString() {
		return (DiskName+","+DiskID);
	}
	
	public String getName() {
		return DiskName;
	}
	
	public String getID() {
		return DiskID;
	}

	// false, with the disk still present, if the image could not be written
	public boolean eject(boolean writeimage) {
		if (writeimage) {
			// save image to disk
			if (!FileWork.writeAsByteArray(LocalFilename,DiskData)) {
				return false;
			}
		}
		DiskName = null;
		DiskID = null;
		return true;
	}

	public boolean eject(String filename) {
		// save image to the given file
		if (!FileWork.writeAsByteArray(filename,DiskData)) {
			return false;
		}
		DiskName = null;
		DiskID = null;
		return true;
	}

	public boolean diskPresent() {
		// Presence is judged only by the name and ID fields, not by the contents of the image.
		if ((DiskName==null) && (DiskID==null)) {
			return false;
		} else { 
			return true;
		}
	}

	public boolean fileExists(String filename) {
		if (getFileInfo(filename)==null) {
			return false;
		} else {
			return true;
		}
	}
	
	// returns file by reading the sectors of track & sector
	// returns null if file not found

	public byte[] get(String filename) {
		int currenttrack;
		int currentsector;
		int tracklink;
		int sectorlink;

		// get file info
		D64FileInfo fileInfo = getFileInfo(filename);
		if (fileInfo==null) {
			return null;
		}

		// init ByteArrayOutput Stream (for building file)
		ByteArrayOutputStream fileData = new ByteArrayOutputStream();

		// set initial track and sector
		currenttrack = fileInfo.getStartTrack();
		currentsector = fileInfo.getStartSector();

		// get links
		tracklink = byteToInt(getByte(currenttrack, currentsector, 0));
		sectorlink = byteToInt(getByte(currenttrack, currentsector, 1));

		// while not at end of file
		while (tracklink != 0) {
			// Every block except the last adds 254 data bytes (offsets 2 to 255).
			for (int i=2;i<BLOCK_SIZE;i++) {
				fileData.write(getByte(currenttrack, currentsector, i));
			}

			currenttrack = tracklink;
			currentsector = sectorlink;

			tracklink = byteToInt(getByte(currenttrack, currentsector, 0));
			sectorlink = byteToInt(getByte(currenttrack, currentsector, 1));
		}
		// In the last block, bytes 2 through sectorlink are kept. For example, sectorlink 5 keeps
		// 4 bytes.
		for (int i=2;i<(sectorlink+1);i++) {
			fileData.write(getByte(currenttrack, currentsector, i));
		}

		return fileData.toByteArray();
	}
	
	public int put(D64FileInfo fileInfo) {
		return put(fileInfo, false);
	}

	// 0 success
	// -1 bad file info passed
	// -2 not enough blocks on disk
	// -3 directory full
	// -4 disk error, no block allocated as available
	// -5 file already exists
	
	public int put(D64FileInfo fileInfo, boolean verbose) {
		// The type limit of 0 to 4 matches the five entries of fileTypes.
		if((fileInfo.getName()==null) || (fileInfo.getName().equals("")) || (fileInfo.getData()==null) ||
			(fileInfo.getType()<0) || (fileInfo.getType()>4)) {
			return -1;
		}

		// The full blocks plus the last block, which is always written.
		if ((blocksFree()) < ((fileInfo.getSize()-1)/DATA_PER_BLOCK + 1)) {
			return -2;
		}

		// check for free dir space
		if (findDirectorySpace()==-3) {
			return -3;
		}

		// check if file exists on disk
		if (fileExists(fileInfo.getName())) {
			return -5;
		}

		// pointers we will need to write
		int track = 0;
		int sector = 0;
		int newtrack = 0;
		int newsector = 0;
		int interleave = 10;
		int dataPointer = 0;
		int blocksWritten = 0;

		byte[] data = fileInfo.getData();

		// search outward from the directory track for a track with free blocks

		int trackfree = -1;

		// The search alternates 17, 19, 16, 20, and so on, keeping files near the directory track;
		// track 18 itself is never tried.
		int onetrack[] = {DIRECTORY_TRACK-1,DIRECTORY_TRACK+1};
		int offset[] = {-1,1};
		int flip = 0;
		// The loop ends when either side leaves its range, so the far tracks on the longer side
		// (up to 35) can be missed.
		while ((trackfree==-1) && (onetrack[0]>=0) && (onetrack[1]<=MAXIMUM_TRACK)) {
			Input.errorMessage("trying track "+onetrack[flip], verbose);
			Input.errorMessage("blocks free: "+blocksFreeOnTrack(onetrack[flip]), verbose);
			if (isTrackFree(onetrack[flip])) {
				trackfree = onetrack[flip];
			}
			onetrack[flip] = onetrack[flip]+offset[flip];
			flip = 1-flip;
		}
		if (trackfree==-1) {
			return -4;
		}

		track = trackfree;
		sector = 0;

		// look for free sector by checking the blocks allocated on the BAM
		do {
			if (isBlockFree(track,sector)) {
				fileInfo.setStartTrack(track);
				fileInfo.setStartSector(sector);
				// Only full 254-byte blocks are written here; the last 1 to 254 bytes (none for an
				// empty file) go into the final block below.
				for (blocksWritten = 0; blocksWritten < ((fileInfo.getSize()-1)/DATA_PER_BLOCK); blocksWritten++) {

					// allocate block we will use this time
					allocateBlock(track,sector);

					// create block data
					byte[] block = new byte[BLOCK_SIZE];

					for (int i=0;i<DATA_PER_BLOCK;i++) {
						block[i+2] = data[dataPointer+i];
					}
					dataPointer += DATA_PER_BLOCK;

					// find next block!
					if (!isTrackFree(track)) {
						int offset2 = 0;
						newtrack = track;
						// move away from the directory track
						if (track<DIRECTORY_TRACK) {
							offset2=-1;
						} else if (track>DIRECTORY_TRACK) {
							offset2=1;
						}
						// search outward for a free track, then switch to the other side
						boolean doneBothSides = false;
						while (!isTrackFree(newtrack)) {
							newtrack = newtrack+offset2;
							if (!isLegalTrack(newtrack)) {
								if (doneBothSides) {
									// Running out on both sides returns -5, which is the same code
									// used for an existing file.
									return -5;
								} else {
									doneBothSides = true;
									if (newtrack>DIRECTORY_TRACK) {
										newtrack = DIRECTORY_TRACK -1;
										offset2=-1;
									} else if (newtrack<DIRECTORY_TRACK) {
										newtrack = DIRECTORY_TRACK + 1;
										offset2=1;
									}
								}
							}
						}				
					} else {
						newtrack = track;
					}

					// find free sector
					newsector = sector+interleave;
					if (newsector>MAXIMUM_SECTOR[newtrack]) {
						newsector = newsector - MAXIMUM_SECTOR[newtrack];
						if (newsector!=0) {
							newsector = newsector-1;
						}
					}
					int origSector = newsector;
					boolean throughonce = false;
					// A linear probe follows, wrapping to sector 0. A second arrival at the start
					// sector means the track is full, and -4 is returned.
					while (!isBlockFree(newtrack, newsector)) {
						Input.errorMessage("nextTrack="+newtrack+" nextSector="+newsector, verbose);
						newsector = newsector + 1;
						if (newsector>MAXIMUM_SECTOR[newtrack]) {
							newsector=0;					
						}
						if ((newsector==origSector)&&(throughonce)) {
							return -4;
						} else if (newsector==origSector) {
							throughonce = true;
						}
					}

					// set the block's link to the next block
					block[0] = (byte)newtrack;
					block[1] = (byte)newsector;

					// write block
					Input.errorMessage("writing to track "+track+" sector "+sector+".", verbose);
					writeSector(track,sector,block);

					// iterate to next track/sector
					track = newtrack;
					sector = newsector;
				}

				// write remainder to last block
				byte[] block = new byte[BLOCK_SIZE];

				block[0] = 0;
				// In the last block, byte 1 is the offset of the last byte used: the remaining
				// byte count plus one (see get()).
				block[1] = (byte)(fileInfo.getSize() - (blocksWritten*DATA_PER_BLOCK) + 1);

				for (int i=0;i<byteToInt(block[1])-1;i++) {
					block[2+i] = data[dataPointer+i];
				}

				// write last block
				Input.errorMessage("writing last block to track "+track+" sector "+sector+".", verbose);
				writeSector(track,sector,block);
				// The last block is allocated after it is written; it was never allocated inside
				// the loop.
				allocateBlock(track,sector);
				
				// update the directory
				addDirectoryEntry(fileInfo);

				return 0;
			} else {
				sector++;
			}
		} while (legalTrackSector(track,sector));

		return -5;
	}

	// looks up a file's directory entry, null if not found
	public D64FileInfo getFileInfo(String Filename) {
		int currentline;
		int currenttrack;
		int currentsector;
		int tracklink;
		int sectorlink;
		StringBuffer filename;
		// new String(null) throws NullPointerException, so the null test below can never be
		// reached.
		String originalFile = new String(Filename);
		D64FileInfo localFileInfo;

		if (originalFile==null) {
			return null;
		}

		// Character 34 is '"'. Without one the name is wrapped in quotes; with one, only a leading
		// quote is added, to match the quoted form built from the entry.
		if (originalFile.indexOf(34)==-1) {
			Filename = '"' + originalFile + '"';
		} else { // already has quotes around it

			Filename = '"' + originalFile;

		}

		if (!diskPresent()) {
			return null;
		}

		int fileCount = -1;

		currentline = 0;
		currenttrack = DIRECTORY_TRACK;
		currentsector = 1;
		tracklink=0;
		sectorlink=0;

		// go through directory while 0/NULL link isn't reached (= end)
		while (((currenttrack!=0) || (currentsector!=0xFF)) && (currenttrack==DIRECTORY_TRACK)) {
			for (currentline = 0; currentline <= 7; currentline++) {
				// fileCount numbers every slot, empty ones included, so it gives the raw slot
				// position that addDirectoryEntry expects.
				fileCount++;

				// first, check if is real file entry. entry is first byte at 0x02 * 32
				if (getByte(currenttrack, currentsector, 2+(currentline*32)) != 0) {

					filename = new StringBuffer();

					filename.append('"');
					boolean endQuote = false;

					// name is up to 16 characters, at line offset 5 to 20
					for (int i=0;i<16;i++) {

						byte current = getByte(currenttrack, currentsector, 5+(currentline*32)+i);
						// convert 0xA0 ending to a single quote, one time
						if ((byteToInt(current)==160) && !endQuote) {
							// Check for standard line quote ending
							filename.append('"');
							endQuote = true;						
						} else {
							if (byteToInt(current)==160) {
								current = 32;
							}
							// add to string
							filename.append(Commodore.toASCII((char)current));
						}
					}
					// end standard line ending quote if there is not a 0xA0
					if (!endQuote) {
						filename.append('"');
					}

					// Spaces from 0xA0 padding after the closing quote are removed by trim()
					// before the compare.
					if (Filename.equals(filename.toString().trim())) {

						localFileInfo = new D64FileInfo();

						// The first 30 bytes of the entry, starting from the type byte: [0] type,
						// [1] and [2] the start track and sector, then the name.
						int[] fileEntry = new int[30];
						for (int i=0;i<30;i++) {
							fileEntry[i]=byteToInt(getByte(currenttrack,currentsector,2+(currentline*32)+i));
						}

						localFileInfo.setStartTrack(fileEntry[1]); // start of the file's block chain
						localFileInfo.setStartSector(fileEntry[2]);
						localFileInfo.setLocked(fileEntry[0] & 64); // locked 
						localFileInfo.setType(fileEntry[0] & 7); // type
						localFileInfo.setName(originalFile); // retain original filename

						localFileInfo.setPosition(fileCount); // what position in directory

						return localFileInfo;
					}
				}
			}

			// follow the link in the first two bytes of the sector
			tracklink = byteToInt(getByte(currenttrack, currentsector, 0));
			sectorlink = byteToInt(getByte(currenttrack, currentsector, 1));
			if ((tracklink==currenttrack)&&(sectorlink==currentsector)) {
				tracklink = 0;
				sectorlink = 0xFF;
			}
			currenttrack = tracklink;
			currentsector = sectorlink;
		}
		return null;	
	}
	
	// write 0x00 to delete byte, then free blocks, chasing links (delete + free blocks) 
	// 0 success
	// -1 disk not inserted
	// -2 bad filename passed
	// -3 file not found

	public int scratch(String Filename) {

		if (!diskPresent()) {
			return -1;
		}

		// fileExists() throws for a null name and returns false for a missing one, so the -2 path
		// below cannot be reached.
		if (!fileExists(Filename)) {
			return -3;
		}

		String originalFile = new String(Filename); // need Filename in original form
		if (originalFile==null) {
			return -2;
		}

		if (originalFile.indexOf(34)==-1) {
			Filename = '"' + originalFile + '"';
		} else { // already has quotes around it

			Filename = '"' + originalFile;

		}

		int fileCount = -1;
		int currentline = 0;
		int currenttrack = DIRECTORY_TRACK;
		int currentsector = 1;
		int tracklink=0;
		int sectorlink=0;

		// go through directory while 0/NULL link isn't reached (= end)
		while (((currenttrack!=0) || (currentsector!=0xFF)) && (currenttrack==DIRECTORY_TRACK)) {
			for (currentline = 0; currentline <= 7; currentline++) {
				fileCount++;

				// first, check if is real file entry. entry is first byte at 0x02 * 32
				if (getByte(currenttrack, currentsector, 2+(currentline*32)) != 0) {

					StringBuffer filename = new StringBuffer();

					filename.append('"');
					boolean endQuote = false;

					// name is up to 16 characters, at line offset 5 to 20
					for (int i=0;i<16;i++) {

						byte current = getByte(currenttrack, currentsector, 5+(currentline*32)+i);
						// convert 0xA0 ending to a single quote, one time
						if ((byteToInt(current)==160) && !endQuote) {
							// Check for standard line quote ending
							filename.append('"');
							endQuote = true;						
						} else {
							if (byteToInt(current)==160) {
								// otherwise, strip garbage from string
								current = 32;
							}
							// add to string
							filename.append(Commodore.toASCII((char)current));
						}
					}
					// end standard line ending quote if there is not a 0xA0
					if (!endQuote) {
						filename.append('"');
					}

					if (Filename.equals(filename.toString().trim())) {

						int entryOffset = 2+(currentline*32);

						// mark file as deleted
						writeByte(currenttrack,currentsector,entryOffset,0);

						// free blocks

						// chase links
						int thisTrack = getByte(currenttrack,currentsector,entryOffset+1);
						int thisSector = getByte(currenttrack,currentsector,entryOffset+2);
						while (thisTrack != 0) {
							// Each block is freed before its links are read; deallocation changes
							// only the BAM, so the link bytes are still there.
							deallocateBlock(thisTrack,thisSector); // free this block
							int tempTrack=getByte(thisTrack,thisSector,0); // get next link
							int tempSector=getByte(thisTrack,thisSector,1);
							thisTrack=tempTrack;
							thisSector=tempSector;
						}
						
						return 0;
					}
				}
			}

			// follow the link in the first two bytes of the sector
			tracklink = byteToInt(getByte(currenttrack, currentsector, 0));
			sectorlink = byteToInt(getByte(currenttrack, currentsector, 1));
			if ((tracklink==currenttrack)&&(sectorlink==currentsector)) {
				tracklink = 0;
				sectorlink = 0xFF;
			}
			currenttrack = tracklink;
			currentsector = sectorlink;
		}

		// directory does not contain file
		return -3;

	}
	
	// add directory entry
	// 0 if it worked
	// -1 input/output problem
	// -2 directory full
	// -4 bad argument passed
	// Doesn't check for an existing entry

	public int addDirectoryEntry(D64FileInfo fileInfo) {
		if (fileInfo==null) {
			return -4;
		}

		//find free space
		int position = findDirectorySpace();

		// no space left 
		if (position==-3) {
			return -2;
		} else

		// new sector needs to be allocated in dir chain 
		if (position==-2) {

			int lastSector = BAM_SECTOR;

			// find last sector
			boolean alldone = false;
			int newSector = 0;
			int sectorsWalked = 0;
			while (!alldone) {
				// The walk starts at sector 0, the BAM, whose link bytes (18, 1) lead into the
				// directory chain.
				int nexttrack = getByte(DIRECTORY_TRACK, lastSector, 0);
				if (nexttrack==0) { // last sector of the chain

					// reload interleave ordering
					int[] directorySectors = {1,4,7,10,13,16,2,5,8,11,14,17,3,6,9,12,15,18};

					// The count of directory sectors in the chain indexes the interleave table.
					newSector = directorySectors[sectorsWalked];

					alldone = true;
				} else {
					lastSector = getByte(DIRECTORY_TRACK, lastSector, 1);
					sectorsWalked++;
				}
			}
			// The link is written even if allocation failed, which leaves the chain pointing at
			// the new sector before -1 is returned.
			int error = allocateBlock(DIRECTORY_TRACK, newSector);
			subZero(DIRECTORY_TRACK, newSector);
			writeByte(DIRECTORY_TRACK, newSector, 0, 0);
			writeByte(DIRECTORY_TRACK, newSector, 1, 0xFF);

			// previous must link to it
			writeByte(DIRECTORY_TRACK, lastSector, 0, DIRECTORY_TRACK);
			writeByte(DIRECTORY_TRACK, lastSector, 1, newSector);

			if (error!=0) {
				return -1;
			}

			position = findDirectorySpace();

		}

		// reload interleave ordering
		int[] directorySectors = {1,4,7,10,13,16,2,5,8,11,14,17,3,6,9,12,15,18};

		// Each directory sector holds 8 slots. For example, slot 10 is in the 2nd sector of the
		// chain order (sector 4) at byte 2 + 2*32 = 66.
		int sector = directorySectors[position/8]; // calc sect
		int track = DIRECTORY_TRACK;
		int offset = 2+((position%8)*32);

		// track/sector link of the file's first block
		writeByte(track, sector, offset+1, fileInfo.getStartTrack());
		writeByte(track, sector, offset+2, fileInfo.getStartSector());

		// assign name
		for (int i=0;i<16;i++) {
			byte nameByte;
			// quotes and padding become 0xA0
			if (i<fileInfo.getName().length()) {
				char nameChar = fileInfo.getName().charAt(i);
				if (nameChar=='"') {
					// quote characters in the name are stored as padding too
					nameByte=(byte)0xA0;
				} else {
					nameChar=Commodore.toPETSCII(nameChar);
					nameByte=(byte)nameChar;
				}
			} else {
				nameByte=(byte)0xA0;
			}

			writeByte(track, sector, offset+3+i, nameByte);
		}

		// assign type
		writeByte(track, sector, offset, 128 | fileInfo.getType());

		// assign filesize
		int size = (fileInfo.getSize()-1)/DATA_PER_BLOCK + 1;

		writeByte(track, sector, offset+28, size%256);
		writeByte(track, sector, offset+29, size/256);		

		return 0;
	}

	// takes a track and sector and sets all the bytes to 0

	public int subZero(int track, int sector) {
		if (!legalTrackSector(track, sector)) {
			return -1;
		}
		byte[] zero = new byte[BLOCK_SIZE];
		for (int i=0;i<zero.length;i++) {
			zero[i]=0;
		}

		writeSector(track,sector,zero);
		return 0;
	}

	//find a place in the directory to put a file entry

	public int findDirectorySpace() {
		// return arr pos of dir space.
		// -1 means no disk inserted
		// -2 for don't have space, but can allocate a new block
		// -3 means that there are no more blocks free, not enough space for one directory entry
		if (!diskPresent()) {
			return -1;
		}

		int currentline;
		int currenttrack;
		int currentsector;
		int tracklink;
		int sectorlink;

		int fileCount = -1;

		currentline = 0;
		currenttrack = DIRECTORY_TRACK;
		currentsector = 1;
		tracklink=0;
		sectorlink=0;

		// go through directory while 0/NULL link isn't reached (= end)
		while (((currenttrack!=0) || (currentsector!=0xFF)) && (currenttrack==DIRECTORY_TRACK)) {
			for (currentline = 0; currentline <= 7; currentline++) {
				fileCount++;

				// found it!
				if (getByte(currenttrack, currentsector, 2+(currentline*32)) == 0) {
					return fileCount;
				}
			}

			// follow the link in the first two bytes of the sector
			tracklink = byteToInt(getByte(currenttrack, currentsector, 0));
			sectorlink = byteToInt(getByte(currenttrack, currentsector, 1));
			if ((tracklink==currenttrack)&&(sectorlink==currentsector)) {
				return -3;
			}
			currenttrack = tracklink;
			currentsector = sectorlink;
		}
		// didn't find space in the existing chain, check free sectors on the directory track
		if (getByte(BAM_TRACK, BAM_SECTOR, 0x48)==0) {
			return -3;
		} else {
			return -2;
		}
	}

	// return a byte as an unsigned value

	public static int byteToInt(byte toConvert) {
		// Masking with 0xFF maps -96 to 160, so comparisons can use unsigned values.
		return toConvert & 0xFF;
	}

	// writes sector, data is 256 bytes
	// 0 success, -1 illegal track/sector, -2 no data or data not 256 bytes

	public int writeSector(int track, int sector, byte[] data) {
		if ((data==null) || (data.length!=BLOCK_SIZE)) {
			return -2;
		}

		if (!legalTrackSector(track, sector)) {
			return -1;
		}

		for (int i=0;i<BLOCK_SIZE;i++) {
			writeByte(track, sector, i, data[i]);
		}

		return 0;
	}

	public byte[] readSector(int track, int sector) {
		if (!legalTrackSector(track, sector)) {
			return null;
		}

		byte[] data = new byte[BLOCK_SIZE];

		for (int i=0;i<BLOCK_SIZE;i++) {
			data[i] = getByte(track, sector, i);
		}

		return data;
	}

	// update a single byte of data

	public int writeByte(int track, int sector, int offset, byte data) {
		int pdata = byteToInt(data);
		return writeByte(track,sector,offset,pdata);

	}

	public int writeByte(int track, int sector, int offset, int data) {
		if (!legalTrackSector(track, sector)) {
			return -1;
		}

		// offset = start of track + offset of sector + offset of byte within sector
		int byteOffset = trackOffsets[track]+(BLOCK_SIZE*sector)+offset;

		// Only the low 8 bits are stored, so writing 256 stores 0.
		DiskData[byteOffset] = (byte)data;

		return 0;
	}

	public boolean isLegalTrack(int checkTrack) {
		if((checkTrack >= MINIMUM_TRACK)&&(checkTrack <= MAXIMUM_TRACK)) {
			return true;
		} else {
			return false;
		}
	}

	public boolean legalTrackSector(int checkTrack, int checkSector) {
		if ((checkTrack < MINIMUM_TRACK) || (checkTrack > MAXIMUM_TRACK) ||
			(checkSector < MINIMUM_SECTOR) ||
			(checkSector > MAXIMUM_SECTOR[checkTrack])) {
			return false;
		} else {
			return true;
		}
	}

	// disk name, ID
	// makes a new disk image

	public byte[] newDisk(String Name, int ID) {
		// The ID is the decimal number followed by " 2a"; its length is 2 only for IDs from 10 to
		// 99.
		return newDisk(Name, (Integer.toString(ID)) + " 2a");
	}

	public byte[] newDisk(String Name, String ID) {
		if (!diskPresent()) {
			byte[] newdisk = new byte[174848];
			// The new image replaces DiskData before the name is set, so a present disk is never
			// overwritten; null is returned instead.
			DiskData = newdisk;
		} else {
			return null;
		}

		if (ID.length()==2) {
			ID = ID + " 2a";
		}
	
		byte[] bam = new byte[BLOCK_SIZE];
		for (int i=0;i<bam.length;i++) {
			bam[i] = 0;
		}
		bam[0] = DIRECTORY_TRACK;
		bam[1] = 1;
		bam[2] = 0;
		bam[3] = 0;
	
		// prepping the block allocation map (BAM)
	
		for (int i=MINIMUM_TRACK;i<=MAXIMUM_TRACK;i++) {
			// Each track starts with every sector free: a count of max+1, then all-ones bitmaps.
			// Bits past the last sector are set as well.
			bam[4+(i-1)*4]=(byte)((MaxSectors[i]+1));
			bam[5+(i-1)*4]=(byte)0xFF;
			bam[6+(i-1)*4]=(byte)0xFF;
			bam[7+(i-1)*4]=(byte)0xFF;
		}
	
		// first directory block is allocated
	
		bam[0x48] = (byte)(MaxSectors[DIRECTORY_TRACK]-2+1);
		bam[0x49] = (byte)0xfc;

		// disk name, padded with 0xA0
		for (int i=0;i<=16;i++) {
			char temp;
			if (i>=Name.length()) {
				temp='\u00a0';
			} else {
				temp=Name.charAt(i);				
			}
			bam[0x90+i] = (byte)Commodore.toPETSCII(temp);	
		}

		// disk ID, padded with 0xA0
		for (int i=0;i<=4;i++) {
			char temp;
			if (i>=ID.length()) {
				temp='\u00a0';
			} else {
				temp=ID.charAt(i);				
			}
			bam[0xA2+i] = (byte)Commodore.toPETSCII(temp);
		}
	
		bam[0xA7] = (byte)0xA0;
		bam[0xA8] = (byte)0xA0;
		bam[0xA9] = (byte)0xA0;
		bam[0xAA] = (byte)0xA0;
	
		writeSector(BAM_TRACK,BAM_SECTOR,bam);
	
		// Sector 18/1 gets the end-of-chain link 0/0xFF; the other bytes stay zero, so all 8 slots
		// are empty.
		writeByte(DIRECTORY_TRACK,1,0,0);
		writeByte(DIRECTORY_TRACK,1,1,0xFF);

		this.DiskName = MoreString.pad(Name,16);
		this.DiskID = ID;
		LocalFilename = Name;
		return getData();
	}
}
