import java.io.File;

class J1541 {
	private static final String currentBuild = "0.0.3 -- december 30 2000"; 
	Disk disk  = new Disk(); 
	String cwd = ""; 
	private String PATH_SEPARATOR = System.getProperty("file.separator"); 

	public static void main(String[] args) {
		J1541 drive = new J1541();
		String[] userOptions = null, userArgs = null;
		byte[] originalDisk = null;
		drive.setCWD(System.getProperty("user.dir"));

		String help = "\nj1541 is a java based 1541 drive (and then some).\n" +
			"commands available to you are:\n\n" + 
			"?/help/h                   -- this menu\n" +
			"insert [disk]              -- insert [disk] into drive\n" +
			"eject                      -- eject disk from drive\n" +
			"eject -f                   -- eject disk in drive, forced save\n" +
			"eject -s [filename]        -- save .d64 image in memory as [file]\n" + 
			"$                          -- directory of disk in drive\n" +
			"dir                        -- directory of local drive\n" +
			"pwd                        -- print local drive path\n" + 
			"cd [path]                  -- set path of local drive\n" +
			"extract [file]             -- extract [file] from the working .d64 image\n" +
			"dis [file]                 -- very simple disassembler.  in dis, @ the more\n" + 
			"                              prompt, 'q' quits, 'b' goes back one screen\n" +
			"dis -c [file]              -- same as 'dis' above, but from .d64 file\n" +
			"compare [file1] [file2]    -- compares file1 to file2\n" + 
			"compare -c [file1] [file2] -- compares .d64 file1 to local disk file2\n" +
			"showbam                    -- displays current .d64 bam\n" +
			"zipdisk -auv [file]        -- perform zipdisk functions on \"file\"\n" +
			"put [file]                 -- inserts the file specified in the .d64\n" +
			"                              image in memory.\n" +
			"scratch [file]             -- scratches a file from the .d64 image\n" +
			"\nbugs, comments, death threats: j1541@maker.example\n"; 
		String commandInput; 
		

		System.out.println(help);
		System.out.println(currentBuild); 
		while (true) {
			commandInput = null; 
			// Blank or whitespace-only lines are skipped so tokenize always yields at least one
			// token and userOptions[0] exists below.
			while (commandInput == null || commandInput.trim().equals("")) {
				Input.prompt(": "); 
				commandInput = Input.getString(); 
				if (commandInput == null) 
					return; // end of input 
			}
			userOptions = Input.tokenize(commandInput); 
			// This just makes the array of command line arguments 
			if (userOptions.length > 1) {
				userArgs = new String[userOptions.length - 1]; 
				for (int i = 1; i < userOptions.length; i++) 
					userArgs[i - 1] = userOptions[i]; 
			} else {
				userArgs = null; 
			}

			// If command is help 
			if (userOptions[0].equals("?") || userOptions[0].equals("help") ||
					userOptions[0].equals("h")) {
				System.out.println(help);
				continue; 
			}


			// if command is insert 
			if (userOptions[0].equals("insert")) {
				if (userArgs != null) {
					int status = drive.insert(userArgs[0]); 
					if (status == -1) 
						System.out.println("disk in drive.");
					else if (status == -2)  
						System.out.println("file not found."); 
					else if (status == 0) {
						System.out.println(new StringBuffer("inserted disk \"").append(drive.getDiskName()).append("\"").toString());
						// A private copy of the image as first inserted; eject compares against it
						// to decide whether to ask about saving.
						originalDisk = drive.getDiskData().clone(); 
					}
				} else {
					System.out.println("specify file."); 
				}
			continue; 
			}

			// if command is "hello"
			if (userOptions[0].equals("hello")) {
				System.out.println("Hello world."); 
				continue; 
			}

			if (userOptions[0].equals("about")) {
				System.out.println("\nJ1541 (C) 2000 Alex Sample aka Handle/Group\n" +
							"email: alex@maker.example, hotline: Two A Day, web: http://maker.example\n");
				continue; 
			}

			// if command is extract 
			if (userOptions[0].equals("extract")) {
				if (userArgs != null) {
					String[] errmsgs = { "file extracted.", "no disk in drive.",
								"file not found.", "could not write file." }; 
					// Status codes 0 to -3 map through absolute() to indexes 0 to 3 of
					// errmsgs, so a new code needs a matching message.
					System.out.println(errmsgs[MoreMath.absolute(drive.extract(userArgs[0]))]); 
				} else {
					System.out.println("specify file."); 
				}
				continue; 
			}
			// If command is dir or ls (same thing) 
			if (userOptions[0].equals("dir") || userOptions[0].equals("ls")) {
     				String cwd = drive.getCWD();
     				File cwdFile = new File(cwd); 
     				if (cwdFile.isDirectory()) {
					String[] directory = cwdFile.list(); 
					for (int i = 0; i < directory.length; i++)
	     					System.out.println(directory[i]); 
					System.out.println("\n"); 
				} else {
					System.out.println("invalid directory.");
				}
				continue; 
			}
			// if command is $ (.d64 directory) 
			if (userOptions[0].equals("$")) {
				System.out.println(drive.getDiskDirectory());
				continue; 
			}
			// if command is show disk name 
			if (userOptions[0].equals("showname")) {
				if (drive.diskInDrive()) {
					System.out.println(new StringBuffer("disk name: \"").append(drive.getDiskName()).append("\".").toString());
				} else {
					System.out.println("no disk in drive."); 
				} 
				continue; 
			}
			// if command is "pwd" 
			if (userOptions[0].equals("pwd")) {
				System.out.println(drive.getCWD());
				continue; 
			}
			// if command is setpath or cd 
			if (userOptions[0].equals("setpath") || userOptions[0].equals("cd")) {
				if (userArgs == null) {
					// A bare "cd" is turned into a single null argument, which setCWD treats as a
					// return to the starting directory.
					userArgs = new String[1]; 
					userArgs[0] = null; 
				}
				if (drive.setCWD(userArgs[0]) == null)
					System.out.println("invalid directory.");
				else 
					System.out.println(new StringBuffer("working directory set to ").append(drive.getCWD()).toString());
				continue; 
			}
			// if command is "dis" 
			if (userOptions[0].equals("dis")) {
				if (userArgs != null && (userArgs.length > 1 || !userArgs[0].equals("-c"))) {
					int status = drive.dis(userArgs);
					if (status == -1) {
						System.out.println("file not found.");
					}
				} else {
					System.out.println("usage: dis [file]        - disassemble file from local drive\n" +
								"       dis -c [file]     - disassemble file from .d64 image");
				}
				continue; 
			}
			// if command is "eject" 
			if (userOptions[0].equals("eject")) {
				if (!drive.diskInDrive()) {
					System.out.println("no disk in drive.");
					continue; 
				}
				if (userArgs == null) {
					/* Check the changes */
					// If the disk in memory differs from the original
					boolean equal = true; 
					byte[] newdata = drive.getDiskData();
					// Only the shared prefix is compared, so images that differ only in length
					// count as equal here.
					for (int i = 0; i < MoreMath.min(originalDisk.length, newdata.length); i++) {
						if (originalDisk[i] != newdata[i]) {
							equal = false; 
						}
					}
					if (!equal) {
						Input.prompt("save changes? "); 
						String choice = ""; 
						while (choice != null && choice.equals("")) 
							choice = Input.getString(); 
						// Any answer starting with y or Y saves; everything else, and end of
						// input, discards the changes.
						if (choice != null && choice.toUpperCase().charAt(0) == 'Y') {
							if (drive.eject(true) == 0) 
								System.out.println("new .d64 image written to disk."); 
							else 
								System.out.println("could not write .d64 image."); 
						} else {
							drive.eject(false);
							System.out.println(".d64 image unchanged."); 
						}
					} else {
						drive.eject(false); 
						System.out.println("disk ejected."); 
					}
					continue; 
				}
				// With no arguments the branch above always continues, so userArgs is non-null
				// from here on.
				if (userArgs != null && userArgs[0].equals("-f")) {
					// eject, save, forced override 
					if (drive.eject(true) == -2) 
						System.out.println("could not write .d64 image."); 
					continue; 
				} else if (userArgs.length == 2 & userArgs[0].equals("-s")) {
					// eject, save to file userArgs[1]  
					if (drive.eject(userArgs[1]) == -2) 
						System.out.println("could not write .d64 image."); 
					continue; 
				} else if (userArgs != null && userArgs[0].charAt(0) == '-') {
					char switchFlag = userArgs[0].length() > 1 ? userArgs[0].charAt(1) : '-'; 
					if (!(switchFlag == 'f' || switchFlag == 's')) {
						System.out.println("invalid switch."); 
					} else if (switchFlag == 's') {
						System.out.println("specify file."); 
					}
					continue; 
				} else {
					System.out.println("no disk in drive.");
					continue; 
				}
			}
			if (userOptions[0].equals("showbam")) {
				if (drive.diskInDrive()) 
					System.out.println(drive.getBAMAsString()); 
				else 
					System.out.println("no .d64 image in memory.");
				continue; 
			}

			if (userOptions[0].equals("compare")) {
				if (userArgs != null) {
					boolean equalStatus = drive.compare(userArgs); 
					if (equalStatus) 
						System.out.println("the files were equal."); 
					else 
						System.out.println("the files were not equal.");

				} else {
					System.out.println("usage: compare [-c] file1 file2\n" + 
								"compares file1 to file2.  if -c is present,"+
								" file1 is read from the .d64\nimage in memory.");
				}
				continue; 
			}

			if (userOptions[0].equals("test")) {
				drive.test(userArgs); 
				continue; 
			}

			if (userOptions[0].equals("newdisk")) {
				byte[] temp = drive.newdisk(userArgs); 
				if (temp != null) {
					originalDisk = temp.clone(); 
					System.out.println("new disk created."); 
				} else {
					System.out.println("an error occured."); 
				}
				continue; 
			}

			if (userOptions[0].equals("dump")) {
				drive.dump(userArgs); 
				continue; 
			} 

			if (userOptions[0].equals("llset")) {
				if (userArgs == null || userArgs.length < 2) {
					System.out.println("usage: llset [track] [sector]"); 
					continue; 
				}
				try {
					System.out.println(drive.llAllocateBlock(Integer.parseInt(userArgs[0]),Integer.parseInt(userArgs[1]))); 
				} catch (NumberFormatException e) {
					System.out.println("usage: llset [track] [sector]"); 
				}
				continue; 
			}
			
			if (userOptions[0].equals("llclear")) {
				if (userArgs == null || userArgs.length < 2) {
					System.out.println("usage: llclear [track] [sector]"); 
					continue; 
				}
				try {
					System.out.println(drive.llDeallocateBlock(Integer.parseInt(userArgs[0]),Integer.parseInt(userArgs[1]))); 
				} catch (NumberFormatException e) {
					System.out.println("usage: llclear [track] [sector]"); 
				}
				continue; 
			}

			
			// zipdisk:
			// options:  -u (unzip), -a (analyze), -v (verbose)
			if (userOptions[0].equals("zipdisk")) {
				
				if (userArgs == null || userArgs.length != 2) {
					System.out.println("usage: zipdisk -attributes filename\n" +
							   "attributes: -u -- unzip zipdisk archive\n" +
							   "            -a -- analyze zipdisk archive\n" +
							   "            -v -- verbose mode\n"); 
					continue; 
				}

				int status = drive.zipdisk(userArgs[1], userArgs[0]); 
				String[] errmsgs = { "ok.", "invalid attribute.", 
							"error in uncompressing zipdisk archive.", };
				
				// Status 0, -1 or -2 from zipdisk indexes "ok.", "invalid attribute." or the
				// uncompress error.
				System.out.println(errmsgs[MoreMath.absolute(status)]); 
				continue; 
			}

			if (userOptions[0].equals("scratch")) {
				if (userArgs == null) {
					System.out.println("specify file."); 
					continue; 
				}
				int status = drive.scratch(userArgs[0]); 
				String[] errmsgs = { "ok.", "no .d64 image in memory.",
						     "invalid filename.", "file not found." };

				// Scratch statuses 0 to -3 index the four messages in order.
				System.out.println(errmsgs[MoreMath.absolute(status)]); 
				continue; 
			}

			if (userOptions[0].equals("makepsid")) {
				if (userArgs == null) {
					System.out.println("specify file."); 
					continue; 
				}
				try {
					drive.makePSID(userArgs, drive.getCWD()); 
				} catch (NumberFormatException e) {
					System.out.println("an error has occured."); 
				}
				continue; 
			}

			if (userOptions[0].equals("put")) {
				if (userArgs == null) {
					System.out.println("specify file."); 
					continue; 
				}
				String[] errmsgs = {"ok.",
						    "internal error.",
						    "no space in .d64 image.",
						    "no space in .d64 directory.",
						    "corrupt .d64 file in memory.",
						    "file already exists.",
						    "file not found.",
						    "no disk in drive."
						};
				int status = drive.put(userArgs); 
				// Put returns 0 to -7; the messages follow the order listed on put(String).
				System.out.println(errmsgs[MoreMath.absolute(status)]); 
				continue; 
			}
				
			System.out.println(userOptions[0] + "?"); 
		}
	}

	/** Class constructor */
	public J1541() {
	}

	/** Returns the current working directory. */
	public String getCWD() {
		return cwd; 
	}

	public String setCWD(String newdir) {
		String temp; 
		// Null and "~" both go to the user.dir property, given a trailing separator.
		if (newdir == null || newdir.equals("~")) { // "~", home 
			temp = System.getProperty("user.dir"); 
			if (! temp.endsWith(PATH_SEPARATOR))
				temp += PATH_SEPARATOR; 
		
		} else if (newdir.charAt(0) == '~') { 
			String oldDir = cwd; 
			// A length of 2 means "~" plus one separator, which names the same directory as "~"
			// alone.
			if (newdir.length() == 2) {
				temp = new String(setCWD(null)); 
			} else {
				temp = new String(setCWD(null));
				// Skips the "~" and the separator after it, e.g. "~/src" with "/" leaves "src" to
				// append.
				temp += newdir.substring(PATH_SEPARATOR.length() + 1); 
				// +1 to skip the leading '~'
				if (! temp.endsWith(PATH_SEPARATOR)) 
					temp += PATH_SEPARATOR; 
			}
			// setCWD(null) moved cwd home; it changes below only if temp is a directory.
			cwd = oldDir; 
		
		} else if (newdir.equals(".")) { // '.' 
			temp = this.getCWD(); 
	
		} else {
			temp = cwd; 
			// is it absolute? 
			if (newdir.startsWith(PATH_SEPARATOR)) 
				temp = newdir; 
			else 
				temp += newdir; 

			// Keeps cwd ending in the separator so later code can append a file name straight onto
			// it.
			if (! temp.endsWith(PATH_SEPARATOR)) 
				temp += PATH_SEPARATOR; 
			// this makes sure that the final character is PATH_SEPARATOR,
			// incase the user only typed "cd directory" instead of 
			// "cd directory/"
		}

		File testNewDir = new File(temp); 
		// The working directory only changes when the new path is an existing directory; otherwise
		// cwd is left as it was.
		if (testNewDir.isDirectory())  
			cwd = temp; 
		else 
			return null; // directory does not exist
		return this.getCWD(); // return the new directory.
	}

	/** getBAMAsString
	 * Returns the BAM of the current disk in drive formatted.  Something like
	 * this 
	 *                 11111111112
	 *	       01234567890123456789
	 * Track  	###################   <- nineteen sectors 
	 * 1:           ....****........    
	 * 2:		....****........ 
	 * 3:           ....****........ 
	 * 4:           ....****........
	 * 5:           ....**.........
	 */
	public String getBAMAsString() {
		// Indexed by track number, so index 0 is never read; each entry is the highest sector
		// number, used inclusively by the loop below.
		int[] maxSectors = {20,20,20,20,20,20,20,20,20,20,
		      	  	   20,20,20,20,20,20,20,20,18,18,
			   	   18,18,18,18,18,17,17,17,17,17,
			   	   17,16,16,16,16,16};

		StringBuffer BAMMap = new StringBuffer(); 
		BAMMap.append("             11111111112\n");
		BAMMap.append("   012345678901234567890\n"); 
		for (int track = 1; track <= 35; track++) {
			StringBuffer currentTrack = new StringBuffer(); 
			for (int sector = 0; sector <= maxSectors[track]; sector++) {
				if (disk.isBlockFree(track, sector))
					currentTrack.append(".");
				else 
					currentTrack.append("*"); 
			} // sector loop 
		// Track numbers are padded to two columns so the sector rows line up under the header.
		BAMMap.append(new StringBuffer(MoreString.pad(track, 2)).append(":")
					.append(currentTrack.toString()).append("\n").toString());
		}
		return BAMMap.toString(); 
	}

	/** Returns the name and version of the emulator in a string. */
	public String toString() {
		return "J1541 DOS 1.0 (C) 2000 ALEX SAMPLE"; 
	}

	/** Returns true if a disk is present in drive */
	public boolean diskInDrive() {
		return disk.diskPresent(); 
	}
	
	/** Eject the disk in drive; write it to the original .d64 file if rewrite is true. 
	 * Returns -1 if there is no disk, -2 if it could not be written (the disk stays
	 * in the drive), 0 if successful. */
	public int eject(boolean rewrite) {
		if (this.diskInDrive()) {
			if (!disk.eject(rewrite)) 
				return -2; 
			return 0; 
		} else {
			return -1; 
		} 
	}

	/** Eject the disk in drive, then save it in the working directory
	 * of the emulator to filename.  Lowlevel command, double check entered
	 * filenames before using. Returns -2, with the disk still in the drive, if the
	 * file could not be written. */
	public int eject(String filename) {
		if (this.diskInDrive())  {
			if (!disk.eject(new StringBuffer(cwd).append(filename).toString())) 
				return -2; 
			return 0; 
		} else {
			return -1; 
		}
	}

	/** Eject the disk from the drive and write it. */
	public int ejectNC() {
		if (this.diskInDrive()) 
			this.eject(true); 
		return 0; 
	}

	/** Return what is in the current disk's directory in a string. */
	public String getDiskDirectory() {
		if (this.diskInDrive())
			return disk.getDirectory(); 
		else 
			return "no disk in drive.";
	}

	/** Return, as a string, the name of the disk. */
	public String getDiskName() {
		return disk.getName(); 
	}

	/** Returns a byte array of the Disk's data.  Returns null if
	 * there is no disk in drive. */
	public byte[] getDiskData() {
		if (! this.diskInDrive()) 
			return null; 

		return disk.getData(); 
	}

	/** Insert a disk.  Returns -1 if there is a disk in the drive, 0 if the
	 * the disk was successfully inserted, or -2 if the disk was not found. */
	public int insert(String filename) {
		// The file name is appended to cwd, which ends in the separator, so only names relative to
		// the working directory reach the disk.
		return disk.insertD64(new StringBuffer(cwd).append(filename).toString()); 
	}

	/** Extract a file from the .d64.  Returns 0 on success, -1 if no
	 * disk is in the drive, -2 if the file is not found, or -3 if it could not be written. */
	public int extract(String filename) {
		if (this.diskInDrive()) {
			byte[] fileData = disk.get(filename); 
			if (fileData == null) return -2; 
			if (!FileWork.writeAsByteArray(new StringBuffer(cwd).append(filename).toString(), 
							fileData)) 
				return -3; 
			return 0; 
		} else 
			return -1; 
	}

	/** Disassembles a file in the local drive  */
	public int dis(String filename) {
		String[] filenameArray = { filename }; 
		return this.dis(filenameArray); 
	}

	/** Disassembles a C-64 file to the screen.
	 * Returns 0 if successful, -1 if it file is not found. 
	 * If "-c [filename]" is passed as args[0], the .d64 image
	 * in memory will be used as the input source. Returns
	 * -1 on failure, 0 if successful. */
	public int dis(String[] args) {
		// With "-c" the file name is the second argument and is read from the image in memory;
		// otherwise it is read from the working directory.
		if (args[0].equals("-c")) {
			return Programming.dis(disk.get(args[1])); 
		} else {
			return Programming.dis(new StringBuffer(cwd).append(args[0]).toString()); 
		}
	}

	public boolean compare(String[] args) {
		if (args.length == 2) {
			return this.compare(args[0], args[1]); 
		} else if (args.length == 3 && args[0].equals("-c")) {
			// The "-c" flag is passed along, and the three-argument overload checks it again.
			return this.compare(args[0], args[1], args[2]); 
		} else {
			return false;
		}
	}

	/**
	 * Compares the two files, and returns true if they are equal in
 	 * every byte. Returns false if the two files are not the same
	 * length or those bytes are not equal. */
	public boolean compare(String file1, String file2) {
		return FileWork.compare(new StringBuffer(cwd).append(file1).toString(),
				new StringBuffer(cwd).append(file2).toString());
	}

	/** Compares a file off the .d64 image, to a file on the local
	 * disk.  Currently only takes the two file options. 
	 * Returns true if the two files are equal, and false otherwise. */
	public boolean compare(String flags, String file1, String file2) {
		if (! flags.equals("-c")) {
			return false;
		}
		
		byte[] file1Data, file2Data; 
		boolean filesEqual = true,
			filesPresent = true; 

		file1Data = disk.get(file1); 
		file2Data = FileWork.readAsByteArray(new StringBuffer(cwd).append(file2).toString());

		if (file1Data == null || file2Data == null)  {
			filesPresent = false; 
		}

		else 
			{
		// Files of different lengths are not equal; otherwise every byte is compared.
		filesEqual = file1Data.length == file2Data.length; 
		for (int i = 0; i < MoreMath.min(file1Data.length, file2Data.length); i++) {
			if (file1Data[i] != file2Data[i]) 
				filesEqual = false; 
		}
		}

		return filesPresent && filesEqual;
	}

	/** ZIPDISK: Perform zipdisk maintainence functions on a given filename.
	 * Options are a string containing attributes; 
 	 * -a = analyze zipdisk file; 
	 * u = unzip zipdisk file. */
	public int zipdisk(String filename, String options) {
		filename = new StringBuffer(cwd).append(filename).toString(); 
		boolean verbose = true; 
		// Options are matched by letter anywhere in the string, so "-av" and "va" act the same;
		// "a" takes precedence over "u".
		if (options.indexOf('v') == -1) 
			verbose = false; 

		if (options.indexOf('a') != -1) {
			String breakdown = ZipDisk.analyze(filename, verbose); 
			if (breakdown == null) 
				return -2; // "error in uncompressing zipdisk archive."
			else 
				System.out.println(breakdown); // "printed zipdisk statistics."
		} else if (options.indexOf('u') != -1) {
			Disk unzipped = ZipDisk.unzip(filename, verbose);
			if (unzipped == null) 
				return -2; // "error in uncompressing zipdisk archive."
			else 
				FileWork.writeAsByteArray(new StringBuffer(filename).append(".d64").toString(), 
								unzipped.getData()); 
		} else {
			return -1; // invalid attributes prompt
		}
	return 0; // "ok."
	}

	/** Temporary procedure, used for whatever */
	public void dump(String[] userArgs) {
		if (userArgs != null && userArgs.length == 2) {
			try {
				byte[] data = disk.readSector(Integer.parseInt(userArgs[0]), 
							Integer.parseInt(userArgs[1])); 
				Programming.dis(data); 
			} catch (NumberFormatException e) {
				// not a track and sector: nothing is shown, as for a wrong argument count
			}
		}
	}

	/** Temporary procedure, used for whatever */
	public byte[] test(String[] args) {
		System.out.println("nothing to test\n"); 
		return null; 
	}

	/** Create a new disk */
	public byte[] newdisk(String[] args) {
		if (args == null || args.length < 2)
			return null; 

		return disk.newDisk(args[0], args[1]); 
	}

	/** Insert a file into a disk image.  Returns an int of a status code.
	 * the 0th argument is the filename on the local drive. 
	 * Creates a ,P file. */
	public int put(String[] args) {
		return this.put(args[0]); 
	}

	/** Puts a program of the local drive into the .d64 image. 
	 * Returns 0 on success, or one of the following: 
	 * -1: 	internal error
	 * -2: 	no space in .d64 image
	 * -3: 	no space in .d64 directory
	 * -4: 	corrupt .d64 image
	 * -5: 	file already exists
	 * -6: 	file not found
	 * -7: 	no disk in drive */
	public int put(String arg) {
		if (this.diskInDrive()) {
			byte[] fileData = FileWork.readAsByteArray(new StringBuffer(cwd).append(arg).toString());

			if (fileData != null) {
				D64FileInfo fi = new D64FileInfo(); 
				fi.setName(arg); 
				fi.setSize(fileData.length); 
				// Fixed start track 2 and sector 3, with type 2, are passed to disk.put along with
				// the data.
				fi.setStartTrack(2);
				fi.setStartSector(3); 
				fi.setType(2); 
				fi.setData (fileData); 
				return disk.put(fi, false);
			} else {
				return -6;  // file not found
			}
		} 
		return -7; // no disk in drive 
	}

	public int llAllocateBlock(int track, int sector) {
		return disk.allocateBlock(track, sector); 
	}

	public int llDeallocateBlock(int track, int sector) {
		return disk.deallocateBlock(track, sector); 
	}

	public int scratch(String filename) {
		return disk.scratch(filename); 
	}

	public boolean makePSID(String[] args, String cwd) {
		byte sidtune[] = FileWork.readAsByteArray(new StringBuffer(String.valueOf(cwd)).append(args[0]).toString()); 
		if (sidtune == null) {
			System.out.println("an error has occured.");
			return false;
		}
		PSID header = new PSID();
		Input.prompt("Forced ldAdr: "); 
		int forcedLoadAddress = Input.getInt(); 
		Input.prompt("Init address: "); 
		header.setInitAddr(Input.getInt());
		Input.prompt("Play address: "); 
		header.setPlayAddr(Input.getInt());
		Input.prompt("No. of songs: "); 
		header.setSongs(Input.getInt());
		Input.prompt("Name of Tune: "); 
		header.setName(Input.getString());
		Input.prompt("    Composer: "); 
		header.setAuthor(Input.getString());
		Input.prompt("   Copyright: "); 
		header.setCopyright(Input.getString());

		byte[] headerData = header.getHeader(); 
		// The extra two bytes hold the load address between the header and the tune data.
		byte[] sidAndHeader = new byte[ sidtune.length +  headerData.length + 2]; 

		for (int i = 0; i < headerData.length; i++)
			sidAndHeader[i] = headerData[i]; 

		// load address, low byte first
		sidAndHeader[headerData.length] = (byte) (forcedLoadAddress - (256 * (forcedLoadAddress / 256))); 
		sidAndHeader[headerData.length + 1] = (byte) (forcedLoadAddress / 256); 

		for (int i = headerData.length + 2; i < sidAndHeader.length; i++) {
			sidAndHeader[i] = sidtune[i - headerData.length - 2]; 
		}
		// The output name is the input argument plus ".sid", placed under the cwd parameter, not
		// the field.
		String filename = new StringBuffer(String.valueOf(cwd)).append(args[0]).append(".sid").toString(); 
		if (FileWork.writeAsByteArray(filename, sidAndHeader)) {
			System.out.println(new StringBuffer("made psid file \"").append(filename).append("\"").toString());
			return true;
		} else {
			System.out.println("an error occured.");
			return false;
		} 
	}
}
