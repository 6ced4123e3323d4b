package zenratra.com.gipoker.util;

import android.content.Context;

import zenratra.com.gipoker.type.DatiApplicazione;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Files of the app: the saved data in the files directory, and plain text files.
 */
public class FileHelper
{
	private static final String FILE_DATI = "dati.bin";

	public static void salvaDati(Context ctx, DatiApplicazione dati) throws IOException
	{
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(ctx.getFilesDir(), FILE_DATI)));
		try
		{
			out.writeObject(dati);
		}
		finally
		{
			out.close();
		}
	}

	/** I dati salvati, o null se non sono ancora stati salvati. */
	public static Object getDati(Context ctx) throws IOException, ClassNotFoundException
	{
		File f = new File(ctx.getFilesDir(), FILE_DATI);
		if (!f.exists())
		{
			return null;
		}
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(f));
		try
		{
			return in.readObject();
		}
		finally
		{
			in.close();
		}
	}

	/** Il testo intero del file; FileNotFoundException se manca. */
	public static String leggiBodyFile(String path) throws IOException
	{
		return leggiStream(new FileInputStream(path));
	}

	public static void salvaBodyFile(Context ctx, String path, String body) throws IOException
	{
		FileOutputStream out = new FileOutputStream(path);
		try
		{
			out.write(body.getBytes("UTF-8"));
		}
		finally
		{
			out.close();
		}
	}

	/** Reads the stream to its end as UTF-8 text and closes it. */
	static String leggiStream(InputStream in) throws IOException
	{
		try
		{
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0)
			{
				body.write(buffer, 0, n);
			}
			return body.toString("UTF-8");
		}
		finally
		{
			in.close();
		}
	}
}
