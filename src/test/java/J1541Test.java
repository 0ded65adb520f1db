/*
 * Drives the J1541 command loop end to end: each test feeds typed lines through the shared static
 * Input.input reader and captures everything printed to System.out, then checks the text and the
 * files left in a per-test temporary folder. The run helper always types a cd to that folder
 * first, so relative names in commands resolve there. The write, read and image helpers prepare
 * local files and .d64 images, and count checks how often a phrase appears. No state is kept
 * between runs of main except files on disk; a fresh run starts with no image in memory.
 */
import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Each test types lines at the ": " prompt of J1541.main, the first a cd to a temporary folder. */
public class J1541Test {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Root of the temporary folder, set before each test so that helpers can build paths from it.
	 */
	File dir;

	@Before
	public void setUp() {
		dir = tmp.getRoot();
	}

	/**
	 * Each call starts main anew, so an image built in one run is gone in the next unless it was
	 * saved to disk.
	 */
	String run(String... lines) throws Exception {
		StringBuffer typed = new StringBuffer("cd ").append(dir.getPath()).append("\n");
		for (int i = 0; i < lines.length; i++)
			typed.append(lines[i]).append("\n");
		// Input.input is a static field, so it is replaced before main starts; main returns once
		// the reader runs out of lines.
		Input.input = new BufferedReader(new StringReader(typed.toString()));
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// The capture stream autoflushes, and the finally block puts the real System.out back even
		// when main throws, so later tests print normally.
		System.setOut(new PrintStream(buf, true));
		try {
			J1541.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		return buf.toString();
	}

	/**
	 * Fills a file with the byte pattern i * 7 + seed, wrapped to a byte; with seed 0, bytes 0 to
	 * 3 are 00 07 0e 15, and byte 192 is 1344 mod 256 = 0x40.
	 */
	byte[] write(String name, int length, int seed) {
		byte[] data = new byte[length];
		for (int i = 0; i < length; i++)
			data[i] = (byte) (i * 7 + seed);
		assertTrue(FileWork.writeAsByteArray(new File(dir, name), data));
		return data;
	}

	byte[] read(String name) {
		return FileWork.readAsByteArray(new File(dir, name));
	}

	/** Makes IMAGE.d64 holding the named files, already written to the folder. */
	void image(String image, String... files) throws Exception {
		// One newdisk line, one put per file and one eject -s line that saves the image as
		// IMAGE.d64.
		String[] lines = new String[files.length + 2];
		lines[0] = "newdisk " + image + " zz";
		for (int i = 0; i < files.length; i++)
			lines[i + 1] = "put " + files[i];
		lines[files.length + 1] = "eject -s " + image + ".d64";
		run(lines);
	}

	int count(String text, String part) {
		int n = 0;
		// The next search starts one character after the last match, so overlapping matches are
		// counted too.
		for (int i = text.indexOf(part); i != -1; i = text.indexOf(part, i + 1))
			n++;
		return n;
	}

	@Test
	public void helpAndUnknownWord() throws Exception {
		String out = run("help", "frob");
		// Both help and the unknown word are expected to print the command list, giving two
		// copies.
		assertEquals(2, count(out, "commands available to you are"));
		assertTrue(out.contains(": frob?"));
	}

	@Test
	public void insertShownameAndDirectory() throws Exception {
		image("x");
		// showname and $ before any insert both answer that no disk is in the drive; a second
		// insert is refused because a disk is already in.
		String out = run("showname", "$", "insert nope.d64", "insert x.d64", "showname", "$", "insert x.d64");
		assertTrue(out.contains(": no disk in drive.\n: no disk in drive.\n: file not found."));
		assertTrue(out.contains("inserted disk \"x"));
		assertTrue(out.contains("disk name: \"x"));
		assertTrue(out.contains("0 \"x"));
		assertTrue(out.contains("664 blocks free."));
		assertTrue(out.endsWith(": disk in drive.\n: "));
	}

	@Test
	public void putAndExtract() throws Exception {
		// 300 bytes take 2 blocks and in/b takes 1, so 664 - 3 leaves the 661 free blocks checked
		// below.
		byte[] a = write("a.prg", 300, 1);
		tmp.newFolder("in");
		write("in/b", 10, 0);
		String out = run("newdisk t zz", "put a.prg", "put a.prg", "put missing", "put", "put in/b", "$",
				"cd " + tmp.newFolder("out").getPath(), "extract a.prg", "extract nope", "extract", "extract in/b");
		assertTrue(out.contains(": ok.\n: file already exists.\n: file not found.\n: specify file."));
		// The last extract, in/b, is expected to end in could not write file.
		assertTrue(out.endsWith(": could not write file.\n: "));
		assertTrue(out.contains("2    \"a.prg\""));
		assertTrue(out.contains("661 blocks free."));
		assertTrue(out.contains(": file extracted.\n: file not found.\n: specify file."));
		assertArrayEquals(a, read("out/a.prg"));
	}

	@Test
	public void blockCountsAtBlockBoundaries() throws Exception {
		// Blocks per file by the listing: 253 and 254 bytes fit 1 block, 508 takes 2, and 64600
		// takes 255; together 259 blocks, so 664 - 259 = 405 free.
		int[] sizes = { 253, 254, 508, 64600 };
		String[] blocks = { "1  ", "1  ", "2  ", "255" };
		byte[][] data = new byte[4][];
		String[] lines = { "newdisk t zz", "", "", "", "", "$", "cd out", "", "", "", "" };
		for (int i = 0; i < 4; i++) {
			data[i] = write("s" + sizes[i], sizes[i], i);
			lines[1 + i] = "put s" + sizes[i];
			lines[7 + i] = "extract s" + sizes[i];
		}
		tmp.newFolder("out");
		String out = run(lines);
		for (int i = 0; i < 4; i++) {
			assertTrue(out.contains(blocks[i] + "  \"s" + sizes[i] + "\""));
			assertArrayEquals(data[i], read("out/s" + sizes[i]));
		}
		assertTrue(out.contains("405 blocks free."));
	}

	@Test
	public void directoryChainOverSeveralSectors() throws Exception {
		// 83 lines: one newdisk, 40 puts, the $ listing, a cd, then 40 extracts; file i holds 61 *
		// (i + 1) bytes.
		String[] lines = new String[83];
		lines[0] = "newdisk many zz";
		lines[41] = "$";
		lines[42] = "cd out";
		byte[][] data = new byte[40][];
		for (int i = 0; i < 40; i++) {
			data[i] = write("f" + i, 61 * (i + 1), i);
			lines[1 + i] = "put f" + i;
			lines[43 + i] = "extract f" + i;
		}
		tmp.newFolder("out");
		String out = run(lines);
		for (int i = 0; i < 40; i++) {
			assertTrue("f" + i, out.contains("\"f" + i + "\""));
			assertArrayEquals("f" + i, data[i], read("out/f" + i));
		}
	}

	@Test
	public void fullDiskAnswersNoSpace() throws Exception {
		// big fills 663 of the 664 free blocks; two needs 2 blocks and is refused, one needs
		// exactly 1 and fills the disk, then ten is refused with 0 free.
		write("big", 254 * 663, 0);
		write("two", 300, 0);
		write("one", 254, 0);
		write("ten", 10, 0);
		String out = run("newdisk full zz", "put big", "put two", "$", "put one", "put ten", "$");
		assertTrue(out.contains(": ok.\n: no space in .d64 image.\n: 0 \"full"));
		assertTrue(out.contains("1 blocks free.\n: ok.\n: no space in .d64 image.\n: 0 \"full"));
		assertTrue(out.endsWith("0 blocks free.\n: "));
		assertFalse(out.contains("ten\""));
	}

	@Test
	public void scratch() throws Exception {
		write("a", 300, 0);
		// 300 bytes take 2 blocks (662 free); after scratch the count returns to 664, and a second
		// scratch of the same name is not found.
		String out = run("newdisk t zz", "put a", "$", "scratch a", "$", "scratch a", "scratch");
		assertTrue(out.contains("662 blocks free."));
		assertTrue(out.contains(": ok.\n: 0 \"t"));
		assertEquals(1, count(out, "\"a\""));
		assertTrue(out.contains("664 blocks free.\n: file not found.\n: specify file."));
		// A fresh run has no image loaded, so scratch has nothing to act on.
		assertTrue(run("scratch a").contains("no .d64 image in memory."));
	}

	@Test(timeout = 20000)
	public void eject() throws Exception {
		write("a", 300, 0);
		write("b", 10, 0);
		image("x");
		byte[] empty = read("x.d64");
		// Ejecting an unchanged disk asks nothing; after a put, answering n leaves x.d64 byte for
		// byte as it was.
		String out = run("eject", "insert x.d64", "eject", "insert x.d64", "put a", "eject", "n");
		assertTrue(out.contains(": no disk in drive."));
		assertTrue(out.contains("disk ejected."));
		assertTrue(out.contains("save changes? .d64 image unchanged."));
		assertArrayEquals(empty, read("x.d64"));

		// Answering y and using eject -f both write the image back, so both files show after the
		// last insert.
		out = run("insert x.d64", "put a", "eject", "y", "insert x.d64", "put b", "eject -f", "insert x.d64", "$");
		assertTrue(out.contains("new .d64 image written to disk."));
		assertTrue(out.contains("\"a\""));
		assertTrue(out.contains("\"b\""));

		// eject -s with a path into a missing folder fails and keeps the disk in, as showname
		// shows; the saved y.d64 is 174848 bytes, 683 times 256.
		out = run("insert x.d64", "eject -", "eject -s", "eject -s nodir/y.d64", "showname", "eject -s y.d64", "insert y.d64", "$");
		assertTrue(out.contains(": invalid switch.\n: specify file.\n: could not write .d64 image.\n: disk name"));
		assertEquals(174848, read("y.d64").length);
		assertTrue(out.contains("\"b\""));

		// input ends at the question; a failed save keeps the disk
		assertTrue(run("insert x.d64", "scratch a", "eject").endsWith("save changes? .d64 image unchanged.\n: "));
		// The new disk's file lies under a folder that does not exist, so both the forced write
		// and the answered save fail and the disk stays in memory.
		out = run("newdisk " + new File(dir, "nodir/t").getPath() + " zz", "llset 1 0", "eject -f", "eject", "y", "showname");
		assertTrue(out.contains(": could not write .d64 image.\n: save changes? could not write .d64 image.\n: disk name"));
	}

	@Test
	public void ejectAfterNewdiskAsksToSave() throws Exception {
		write("a", 300, 0);
		String out = run("newdisk t zz", "put a", "eject", "n");
		assertTrue(out.contains("save changes? .d64 image unchanged."));
	}

	@Test
	public void dis() throws Exception {
		write("a", 200, 0);
		// The two empty lines step through the pages; the last row, at 0xc0, holds the final 8 of
		// the 200 bytes.
		String out = run("dis a", "", "", "dis nope", "dis");
		assertTrue(out.contains("00000000: 00 07 0e 15 "));
		assertTrue(out.contains("--more--00000080: "));
		assertTrue(out.contains("000000c0: 40 47 4e 55 5c 63 6a 71 \n--done--"));
		assertTrue(out.contains(": file not found.\n: usage: dis [file]"));
		// input ends at a prompt
		write("b", 10, 0);
		assertTrue(run("dis a").endsWith("--more--: "));
		assertTrue(run("dis b").endsWith("--done--: "));
		assertTrue(run("newdisk t zz", "put a", "dis -c a").endsWith("--more--: "));
		assertTrue(run("newdisk t zz", "put b", "dis -c b").endsWith("--done--: "));

		// q stops the second listing early, so only the first one reaches --done--.
		out = run("newdisk t zz", "put a", "dis -c a", "", "", "dis -c a", "q", "dis -c nope", "dis -c");
		assertEquals(2, count(out, "00000000: 00 07 0e 15 "));
		assertEquals(1, count(out, "--done--"));
		assertTrue(out.contains("file not found.\n: usage: dis [file]"));
	}

	@Test
	public void showbamDumpAndLowLevelBlocks() throws Exception {
		String out = run("showbam", "newdisk t zz", "showbam", "dump", "dump a b", "llset", "llset 1", "llclear x 1",
				"dump 18 0", "", "", "");
		assertTrue(out.contains("no .d64 image in memory."));
		assertTrue(out.contains("1 :.....................\n"));
		assertTrue(out.contains("18:**.................\n"));
		assertTrue(out.contains("35:.................\n"));
		assertTrue(out.contains(": : : usage: llset [track] [sector]\n: usage: llset [track] [sector]\n"
				+ ": usage: llclear [track] [sector]\n: 00000000: 12 01 00 00 15 ff ff ff "));
		assertTrue(out.contains("00000090: 54 a0 "));

		// the directory track's blocks are not counted free for files
		out = run("newdisk t zz", "llset 1 8", "llset 1 8", "llset 36 0", "llset 1 20", "llset 18 5", "showbam", "$",
				"llclear 1 8", "llclear 1 8", "llclear 24 19", "$");
		assertTrue(out.contains(": 0\n: -2\n: -1\n: 0\n: 0\n"));
		assertTrue(out.contains("1 :........*...........*\n"));
		assertTrue(out.contains("18:**...*.............\n"));
		// Only the two track 1 blocks lower the count to 662; clearing 1 8 brings it back to 663.
		assertTrue(out.contains("662 blocks free.\n: 0\n: -2\n: -1\n: 0 \"t"));
		assertTrue(out.endsWith("663 blocks free.\n: "));
	}

	@Test
	public void localDirectory() throws Exception {
		write("a", 1, 0);
		String out = run("pwd", "dir", "cd nowhere", "pwd");
		// pwd prints the folder with a trailing separator, and the failed cd nowhere leaves it
		// unchanged, so the same line appears twice.
		assertEquals(2, count(out, ": " + dir.getPath() + File.separator + "\n"));
		assertTrue(out.contains(": a\n"));
		assertTrue(out.contains("invalid directory."));

		tmp.newFolder("sub");
		String home = System.getProperty("user.dir");
		// The tilde is expected to stand for user.dir, so it is pointed at the temporary folder
		// and restored in finally to keep other tests unaffected.
		System.setProperty("user.dir", dir.getPath());
		try {
			out = run("cd ~" + File.separator + "sub", "pwd");
		} finally {
			System.setProperty("user.dir", home);
		}
		assertTrue(out.endsWith(": " + new File(dir, "sub").getPath() + File.separator + "\n: "));
	}

	@Test
	public void zipdisk() throws Exception {
		byte[] raw = new byte[256];
		for (int i = 0; i < 256; i++)
			raw[i] = (byte) i;
		byte[] part1 = new byte[262];
		byte[] head1 = { (byte) 0xFE, 0x03, 0x5A, 0x5A, 0x01, 0x00 };
		System.arraycopy(head1, 0, part1, 0, 6);
		System.arraycopy(raw, 0, part1, 6, 256);
		FileWork.writeAsByteArray(new File(dir, "1!g"), part1);
		FileWork.writeAsByteArray(new File(dir, "2!g"), new byte[] { 0x00, 0x04, 0x42, 0x05, (byte) 0xAB });
		FileWork.writeAsByteArray(new File(dir, "3!g"), new byte[] { 0x00, 0x04, (byte) 0x83, 0x01, 0x05, (byte) 0xFE,
				0x11, (byte) 0xFE, 0x05, 0x22, 0x33 });
		FileWork.writeAsByteArray(new File(dir, "4!g"), new byte[] { 0x00, 0x04 });

		// -a lists the part headers, -u g builds g.d64, -x is not a known switch, and a missing
		// archive name reports an uncompressing error.
		String out = run("zipdisk -a g", "zipdisk -u g", "zipdisk -x g", "zipdisk -u nope", "zipdisk");
		assertTrue(out.contains("fe 03          -1!g Load Address"));
		assertTrue(out.contains("5a 5a          - Disk ID"));
		assertTrue(out.contains("T/S 0x01/0x00, No Compression"));
		assertTrue(out.contains("T/S 0x2/0x5, fill 0xab"));
		assertTrue(out.contains("T/S 0x03/0x01, RLE, length 0x05, REP byte 0xfe"));
		assertTrue(out.contains(": ok.\n: invalid attribute.\n: error in uncompressing zipdisk archive.\n: usage: zipdisk"));

		byte[] d64 = read("g.d64");
		assertEquals(174848, d64.length);
		assertArrayEquals(raw, Arrays.copyOfRange(d64, 0, 256));
		// Offset 26 * 256 = 6656, where the block filled with 0xab is expected.
		int fill = (21 + 5) * 256;
		for (int i = 0; i < 256; i++)
			assertEquals((byte) 0xAB, d64[fill + i]);
		byte[] rle = { 0x11, 0x22, 0x22, 0x22, 0x22, 0x22, 0x33, 0x00 };
		assertArrayEquals(rle, Arrays.copyOfRange(d64, 43 * 256, 43 * 256 + 8));
	}

	@Test
	public void helloAboutTest() throws Exception {
		String out = run("hello", "about", "test");
		assertTrue(out.contains(": Hello world.\n"));
		assertTrue(out.contains("J1541 (C) 2000"));
		assertTrue(out.contains("nothing to test"));
	}

	@Test
	public void compare() throws Exception {
		write("a", 500, 0);
		write("same", 500, 0);
		byte[] changed = write("changed", 500, 0);
		// The copy returned by write is changed at byte 300 and written again, so changed differs
		// from a in exactly one byte.
		changed[300]++;
		FileWork.writeAsByteArray(new File(dir, "changed"), changed);
		write("short", 400, 0);
		String out = run("compare a same", "compare a changed", "compare a short", "compare short a", "compare",
				"newdisk t zz", "put a", "compare -c a same", "compare -c a changed", "compare -c a short",
				"compare -c nope a");
		assertTrue(out.contains(": the files were equal.\n: the files were not equal.\n: the files were not equal.\n"
				+ ": the files were not equal.\n: usage: compare [-c] file1 file2"));
		// With -c the first name is read from the image and the second from the folder; a name
		// absent from the image also counts as not equal.
		assertTrue(out.contains(": ok.\n: the files were equal.\n: the files were not equal.\n: the files were not equal.\n"
				+ ": the files were not equal."));
	}

	@Test
	public void makepsid() throws Exception {
		byte[] tune = write("tune", 20, 3);
		File elsewhere = tmp.newFolder("elsewhere");
		// The three addresses 4096, 4099 and 4102 are 0x1000, 0x1003 and 0x1006; makepsid in
		// another folder fails because tune is not there, and the last run answers x to the first
		// question.
		String out = run("makepsid tune", "4096", "4099", "4102", "3", "My Tune", "Me", "2000 Me",
				"cd " + elsewhere.getPath(), "makepsid tune", "makepsid", "cd " + dir.getPath(), "makepsid tune", "x");
		assertTrue(out.contains("made psid file"));
		assertTrue(out.contains("an error has occured.\n: specify file."));
		assertTrue(out.endsWith("Forced ldAdr: an error has occured.\n: "));
		byte[] sid = read("tune.sid");
		// 0x7C header bytes, then 2 address bytes, then the 20 data bytes: 146 in all.
		assertEquals(0x7C + 2 + 20, sid.length);
		assertEquals("PSID", new String(sid, 0, 4, "US-ASCII"));
		byte[] words = { 0x00, 0x02, 0x00, 0x7C, 0x00, 0x00, 0x10, 0x03, 0x10, 0x06, 0x00, 0x03 };
		assertArrayEquals(words, Arrays.copyOfRange(sid, 4, 16));
		assertEquals("My Tune", new String(sid, 0x16, 7, "US-ASCII"));
		assertEquals("Me", new String(sid, 0x36, 2, "US-ASCII"));
		// 4096 is stored low byte first, 00 10, just ahead of the tune data.
		assertArrayEquals(new byte[] { 0x00, 0x10 }, Arrays.copyOfRange(sid, 0x7C, 0x7E));
		assertArrayEquals(tune, Arrays.copyOfRange(sid, 0x7E, sid.length));
	}
}
