package zenratra.com.gipoker.util;

import java.io.File;

public class FileSystemHelper
{
	/** La cartella con il separatore finale. */
	public static String addDirSep(String dir)
	{
		if (dir.endsWith(File.separator))
		{
			return dir;
		}
		return dir + File.separator;
	}
}
