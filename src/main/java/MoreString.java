class MoreString {

	private int linesPerScreen; 
	private int linesSoFar; 

	/** Procedure for pausing when a screen is full.
	 * Counts calls made with the same numlines; once the count reaches the
	 * lines per screen, prompt with "more" to screen and wait for a line of input.
	 * A different numlines restarts the count. */
	public void promptScreen(int numlines) {
		// A change in numlines starts a new count instead of adding to the old one.
		if (linesPerScreen != numlines) {
			linesPerScreen = numlines;
			linesSoFar = 0;
		} else {
			linesSoFar++;
			// The count is not reset after the pause, so once it reaches linesPerScreen every
			// later call pauses until resetScreen.
			if (linesSoFar >= linesPerScreen) {
				System.out.println("more");
				Input.getString(); 
			}
		}
		return; 
	}
	public void promptScreen() {
	}

	public void resetScreen() {
		linesSoFar = 0; 
	}
	
	/** hexPrepend
	 * This takes a number specified in decimal and converts it to a hexadecimal string,
	 * and then pads the string with zeroes to be a certain length long. 
	 * Input:
	 *	num = the number.
	 * 	digits = the number of hex digits to print out. digits can be no more than 16. 
	 * This can take a string as well, just don't pass the procedure a number greater	
	 * than 16. */
	public static String hexPrepend(int num, int digits) {
		String value = Integer.toHexString(num);
		return hexPrepend(value, digits);
	}
	
	public static String hexPrepend(String value, int digits) {
		final String leading = "0000000000000000";
		// Too-long values or widths are returned as they are, because the sixteen zeros cannot pad
		// beyond 16.
		if ( value.length() > 16 || digits > 16 || digits < value.length()) 
			return value; 
		// Left-pads with zeros, e.g. value "1f" with digits 4 gives "001f".
		return new StringBuffer(leading.substring(0, digits - value.length())).append(value).toString(); 
	}
	

	/** pad
	 * Pads a string with spaces after it; useful for making columns. */
	public static String pad(String string, int size) {
		return (new StringBuffer(string).append(printSpacer(size, string.length())).toString()); 
	}

	/** pad (to what size column...)
	 * Pads a number with spaces after it; useful.  number is the number to pad,
	 * and size is the ending column length.  The ending of the string will be
	 * spaces until the size column is reached. */ 
	public static String pad(int number, int size) {
		// The spacer length is size minus the digit count, e.g. 7 with size 3 gives "7" plus two
		// spaces.
		return (new StringBuffer(String.valueOf(number)).append(printSpacer(size, String.valueOf(number).length())).toString());
	}

	/** pad
	 * Pads a number with spaces after it at a default size of 10 columns. */
	public static String pad(int number) {
		return pad(number, 10);
	}

	/** pad
	 * Pads a string with spaces, default size of 10 columns.  Convenience proc. */
	public static String pad(String num) {
		return pad(num, 10);
	}

	/** printSpacer
	 * Prints a spacer based on how far after the first column to print and how long the 
	 * snippet printed before this was.  Since 50 is the length of the spaces, the maximum
	 * of both arguments is supposed to be 50. */
	public static String printSpacer(int colnum, int prevs) {
		final String spacer = "                                                  ";
		// Returns nothing when the text already fills the column or the column is past 50, the
		// length of the spacer string.
		if (colnum <= prevs || colnum > 50) 
			return "";
		return spacer.substring(0, colnum - prevs);
	}
}
