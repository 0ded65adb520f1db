import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

public class Input {
	public static BufferedReader input =new BufferedReader(new InputStreamReader(System.in));
	public static void main(String[] args) {
		System.out.println("Hello world.");
		System.out.print("Enter some text: ");
		System.out.flush();
		// The prompt is printed with print, not println, so flush is needed before reading or the
		// text may not appear before input is read.
		System.out.println(new StringBuffer("You said: '").append(Input.getString()).append(".'").toString());
	}
	
	/** Get a string entered at the command line. */
	public static String getString() {
		try {
			// Returns null at end of input as well as on a read error, so callers must treat null
			// as "no line".
			return input.readLine();
		} catch(IOException e) {
			return null;
		}
	}
	
	/** Get and return an int typed at the keyboard */
	public static int getInt() {
		// A non-numeric line makes parseInt throw NumberFormatException; nothing here catches it.
		return Integer.parseInt(getString());
	}

	/** Display a prompt. */
	public static void prompt(String message) {
		System.out.print(message);
		System.out.flush();
	}

	/** Given a string, return an array containing all the arguments */
	public static String[] tokenize(String string) {
		if (string == null)
			return null;
		// Splits on the default whitespace delimiters, so runs of spaces or tabs produce no empty
		// tokens.
		StringTokenizer tokens = new StringTokenizer(string);
		int numberOfTokens = tokens.countTokens();
		String[] tokensArray = new String[numberOfTokens];
		for (int i = 0; i < numberOfTokens; i++)
			tokensArray[i] = (String) tokens.nextElement();
		return tokensArray;
	}

	/** Prints an error message if verbose is true */
	public static void errorMessage(String message, boolean verbose) {
		if (verbose) 
			System.out.println(message);
		return;
	}
}
