import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

class FileWork
{	//rips out any newlines or carriage returns for seperating out each
	//line of the the returned data
	public static String[] readAsArray(String filename)
	{	File name = new File(filename);
		return(readAsArray(name));
	}
	
	/**
	 * Returns null when the file cannot be opened or read, so callers must test for null; an empty
	 * file gives a zero-length array.
	 */
	public static String[] readAsArray(File filename)
	{	try
		{	BufferedReader inDisk = new BufferedReader(new InputStreamReader(new FileInputStream(filename)));
			Vector data = new Vector();
			String currentLine;
			// readLine drops the line terminators, so \n, \r and \r\n all end a line and none of
			// them reach the array.
			try
			{	while((currentLine=inDisk.readLine())!=null)
				{	data.addElement(currentLine);
				}
			}
			finally
			{	inDisk.close();
			}
			String[] arrayData = new String[data.size()];
			for(int i=0;i<data.size();i++)
			{	arrayData[i]=(String)data.elementAt(i);
			}
			return(arrayData);
		}
		catch(IOException e)
		{

		}
		return(null);
	}

	//returns the entire file as a string
	public static String readAsString(String filename)
	{	File name = new File(filename);
		return(FileWork.readAsString(name));
	}
	
	/**
	 * Uses the platform default charset, and unlike readAsArray the line endings are kept; returns
	 * null on any IOException.
	 */
	public static String readAsString(File filename)
	{	try
		{	BufferedReader inDisk = new BufferedReader(new InputStreamReader(new FileInputStream(filename)));
			int current;
			StringBuffer theData = new StringBuffer();
			try
			{	while((current=inDisk.read())!=-1)
				{	theData.append((char)current);
				}
			}
			finally
			{	inDisk.close();
			}
			return(theData.toString());
		}
		catch(IOException e)
		{

		}
		return(null);
	}

	//just read as a byte array
	public static byte[] readAsByteArray(String filename)
	{	if(filename==null)
		{	return(null);
		}
		File name = new File(filename);
		return(FileWork.readAsByteArray(name));
	}
	
	public static byte[] readAsByteArray(File filename)
	{	if(filename==null)
		{	return(null);
		}
		try
		{	//get the length of the file
			// The length is taken before the file is opened, and the cast to int only holds for
			// files under 2 GB.
			int length=(int)filename.length();
			//just read in the info
			DataInputStream inDisk = new DataInputStream(new FileInputStream(filename));
			byte[] data = new byte[length];
			// If the file is shorter than that length, readFully throws EOFException, which is an
			// IOException, so the method returns null.
			try
			{	inDisk.readFully(data);
			}
			finally
			{	inDisk.close();
			}
			return(data);
		}
		catch(IOException e)
		{	return(null);
		}
	}
	
	//write a byte array to a file
	public static boolean writeAsByteArray(String filename, byte[] fileData)
	{	File name = new File(filename);
		return(FileWork.writeAsByteArray(name, fileData));
	}
	
	public static boolean writeAsByteArray(File filename, byte[] fileData)
	{	try
		{	//get everything into an output buffer
			// The data is copied into memory before the file is opened, so a failure while copying
			// leaves an existing target file untouched.
			ByteArrayOutputStream fileDataBuffer = new ByteArrayOutputStream();
			fileDataBuffer.write(fileData);
			//since that all worked out, lets put it to file
			FileOutputStream outDisk = new FileOutputStream(filename);
			try
			{	fileDataBuffer.writeTo(outDisk);
			}
			finally
			{	outDisk.close();
			}
			return(true);
		}
		catch(IOException e)
		{	return(false);
		}
	}
	
	public static boolean compare(String file1, String file2)
	{	return(compare(file1, file2, false));
	}
	
	//this method compares two files and can optionally give diagnostics
	//if it occurs that their data is not perfectly equal
	public static boolean compare(String file1, String file2, boolean verbose)
	{	boolean filesEqual=true;
		//get the files as byte arrays
		byte[] file1Data=FileWork.readAsByteArray(file1);
		byte[] file2Data=FileWork.readAsByteArray(file2);
		//make sure the data is there
		if(file1Data!=null&&file2Data!=null)
		{	//if we're in verbose mode print out the file sizes
			if(verbose)
			{	System.out.println("\""+file1+"\" size: "+file1Data.length+"\n\""+file2+"\" size: "+file2Data.length);
			}
			//files of different lengths are not equal
			filesEqual=(file1Data.length==file2Data.length);
			//compare up to the length of the smaller file
			for(int i=0;i<MoreMath.min(file1Data.length, file2Data.length);i++)
			{	//the bytes aren't the same, we have a problem
				if(file1Data[i]!=file2Data[i])
				{	//if we're in verbose mode print out the file offset and
					//data that is out of place
					if(verbose)
					{	System.out.println(Integer.toHexString(i)
							+"\""+file1+"\":"+file1Data[i]+" \""
							+file2+"\":"+file2Data[i]);
					}
					//set boolean flag
					filesEqual=false;
				}
			}
			//end of for loop
		}
		//end of if file data ok
		else
		{	//set this to false as file data was not ok
			filesEqual=false;
		}
		return(filesEqual);
	}
}
