/*
 * Prints a file or byte array as hex-dump lines, each an 8-digit hex offset followed by two-digit
 * hex bytes, and pages the output through console prompts. The String and shorter overloads all
 * funnel into the two three-argument versions, with 16 bytes per line and 8 lines per page as
 * defaults. After each page the user answers --more-- with q to stop or b to page back, and for
 * files also c to print the rest without pausing. A line shorter than bytesPerLine marks the end
 * and raises --done--, where b pages back and any other answer finishes. Both return 0 on
 * completion, -1 when the file cannot be read or the array is null.
 */
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Class for general-purpose programming tasks
 *
 */

class Programming {

   /** 
    * display a file's contents in hexadecimal format.
    */
   public static int dis(File filename) {
      return dis(filename,16,8);
   }

   public static int dis(String filename) {
      return dis(new File(filename));
   }
   
   public static int dis(String filename, int bytesPerLine, int linesPerPage) {
      return dis(new File(filename),bytesPerLine,linesPerPage);
   }
   
   /** display a file's contents in hexadecimal format. */
   public static int dis(File filename, int bytesPerLine, int linesPerPage) {
      try {
         RandomAccessFile data = new RandomAccessFile(filename, "r");
         boolean allDone = false;
         int position = 0;
         // Reused for every line; only the first bytesRead entries are printed, so stale bytes
         // from an earlier, longer line never show.
         byte lineData[] = new byte[bytesPerLine];
         int bytesRead;
         int linesPrinted = 0;
         boolean continuous = false;      // set to "true" by typing "c" to 
                                          // continue without waiting for more
      
         while (!allDone) {
            // read returns -1 at end of file, so bytesRead can be -1 or 0 after the last full
            // line, and the check below then shows the done prompt.
            bytesRead = data.read(lineData,0,bytesPerLine);
            System.out.print(MoreString.hexPrepend(position,8) + ": ");
            for (int i = 0; i < bytesRead; i++) {
               // Masking with 255 prints the byte as 0..255 instead of a sign-extended negative
               // value.
               System.out.print(MoreString.hexPrepend(lineData[i] & 255, 2) + " ");
            }
            System.out.println();
            position += bytesRead;
            // Once continuous is set, the page count still grows but never matches again, so no
            // further --more-- prompts appear.
            if (++linesPrinted == linesPerPage & !continuous) {
               linesPrinted = 0;
               System.out.print("--more--");
               System.out.flush();
               String morePrompt = Input.getString();
               if (morePrompt == null || morePrompt.equals("q")) {
                  allDone = true;
               } else if (morePrompt.equals("b")) {
                  // position already points past the page just shown, so going back two pages
                  // lands on the start of the page before it; with 16-byte lines and 8-line pages,
                  // offset 384 seeks to 128.
                  position -= 2 * linesPerPage * bytesPerLine;
                  if (position < 0) {
                     position = 0;
                  }
                  data.seek(position);
               } else if (morePrompt.equals("c")) { 
                  continuous = true;
               }
            }
            if (bytesRead < bytesPerLine) {
               Input.prompt("--done--");
               String donePrompt = Input.getString();
               if ("b".equals(donePrompt)) {
                  // Rewinds over the short line, the full lines above it on the current page, and
                  // one more page: with 16-byte lines, 8-line pages, three lines on the page and a
                  // 5-byte last line, position drops by 5 + 2*16 + 8*16 = 165.
                  position -= bytesRead + (linesPrinted-1) * bytesPerLine + linesPerPage * bytesPerLine;
                  if (position < 0) {
                     position = 0;
                  }
                  data.seek(position);
                  linesPrinted = 0;
               } else {
                  allDone = true;
               }
            }
         }
         data.close();
         return 0;
      } catch (IOException e) {
         return -1;
      }
   }

   /**
    * display the contents of a byte array in hex format
    */
   public static int dis(byte[] data) {
      return dis(data,16,8);
   }

   /**
    * display the contents of a byte array in hex format
    */
   public static int dis(byte[] data, int bytesPerLine, int linesPerPage) {
      int bytesRead;

      if (data != null) {
         boolean allDone = false;
         byte lineData[] = new byte[bytesPerLine];
         int linesPrinted = 0;
         while (!allDone) {
            // read bytes from array
            bytesRead = MoreMath.min(bytesPerLine, data.length - linesPrinted * bytesPerLine);
            for (int i = 0; i < bytesRead; i++) {
               lineData[i] = data[linesPrinted * bytesPerLine + i];
            }
            System.out.print(MoreString.hexPrepend(linesPrinted * bytesPerLine,8) + ": ");
            for (int i = 0; i < bytesRead; i++) {
               System.out.print(MoreString.hexPrepend(lineData[i] & 255, 2) + " ");
            }
            System.out.println();
            linesPrinted++;
            if ((linesPrinted % linesPerPage) == 0) {
               Input.prompt("--more--");
               String morePrompt = Input.getString();
               if (morePrompt == null || morePrompt.equals("q")) {
                  allDone = true;
               } else if (morePrompt.equals("b")) {
                  // Stepping back two pages of line indices makes the next line shown the first
                  // line of the previous page.
                  linesPrinted -= 2 * linesPerPage;
                  if (linesPrinted < 0) {
                     linesPrinted = 0;
                  }
               }
            }
            if (bytesRead < bytesPerLine) {
               Input.prompt("--done--");
               String donePrompt = Input.getString();
               if ("b".equals(donePrompt)) {
                  // Drops the lines of the current partial page plus one full page; with 8-line
                  // pages and linesPrinted 11 that is 11 - (3 + 8) = 0, the start of the array.
                  linesPrinted -= (linesPrinted % linesPerPage) + linesPerPage;
                  if (linesPrinted < 0) {
                     linesPrinted = 0;
                  }
               } else {
                  allDone = true;
               }
            }
         }
         return 0;
      } else {
         return -1;
      }
   }
}
