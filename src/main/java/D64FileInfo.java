/**
 * Holds the details of one file: a name, a start track and sector, a numeric type with a locked
 * flag, a position, a size and the raw file bytes. Callers fill it through constructors and
 * setters and read it back through getters, and no field is checked against another.
 */
class D64FileInfo
{	private int track;
	private int sector;
	private int type;
	private boolean locked;
	private String name;
	private int position;
	/**
	 * Indexed by the type field, so type 0 reads "DEL" and type 2 reads "PRG".
	 */
	private static final String fileTypes[] = { "DEL", "SEQ", "PRG", "USR", "REL" };
	private int size;
	private byte[] fileData;

	public D64FileInfo(String name, int track, int sector, int type, boolean locked)
	{	this.name=name;
		this.track=track;
		this.sector=sector;
		this.type=type;
		this.locked=locked;
	}
	
	public D64FileInfo(String name, int track, int sector, int type)
	{	this(name, track, sector, type, false);
	}
	
	/**
	 * Defaults the type to 2, which getTypeString shows as "PRG".
	 */
	public D64FileInfo(String name, int track, int sector)
	{	this(name, track, sector, 2, false);
	}
	
	public D64FileInfo()
	{	this("", 0, 0, 2, false);
	}

	public void setName(String name)
	{	this.name=name;
	}

	public void setData(byte[] data)
	{	this.fileData=data;
	}
	
	public void setSize(int size)
	{	this.size=size;
	}
	
	public void setStartTrack(int track)
	{	this.track=track;
	}

	public void setStartSector(int sector)
	{	this.sector=sector;
	}

	public void setType(int type)
	{	this.type=type;
	}

	public void setLocked(boolean locked)
	{	this.locked=locked;
	}

	/**
	 * Any nonzero value sets locked, so both 1 and 64 give true.
	 */
	public void setLocked(int locked)
	{	if(locked==0)
		{	this.locked=false;
		}
		else
		{	this.locked=true;
		}
	}
	
	public void setPosition(int position)
	{	this.position=position;
	}

	public String getName()
	{	return(name);
	}

	public int getStartTrack()
	{	return(track);
	}
	
	public int getStartSector()
	{	return(sector);
	}

	public int getType()
	{	return(type);
	}
	
	/**
	 * A type below 0 or above 4 throws ArrayIndexOutOfBoundsException here.
	 */
	public String getTypeString()
	{	return(fileTypes[type]);
	}
	
	public boolean getLockedStatus()
	{	return(locked);
	}

	public int getPosition()
	{	return(position);
	}

	public int getSize()
	{	return(size);
	}
	
	public byte[] getData()
	{	return(fileData);
	}
}
