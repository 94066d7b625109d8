package at.evterel.hotelvienna.model;

/**
 * Pairs a code with a file; file may be null if the caller passes null.
 */
public class FileEntry extends NamedBase
{
	/** The underlying file. */
	public java.io.File file = null;

	/**
	 * Constructs a new FileEntry.
	 *
	 * @param key
	 *            the key
	 * @param fileRec
	 *            the underlying file
	 */
	public FileEntry( String key, java.io.File fileRec )
	{
		this.code = key;
		file = fileRec;
	}
}
