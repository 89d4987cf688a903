/*
 * Turns a content URI into a zip entry name, searches the patch expansion file and then the main
 * one, and returns a read-only descriptor on an extracted copy in the cache. AppUtility supplies
 * both paths, which are null while external storage is unmounted. The other provider operations do
 * nothing.
 */
package global.utility;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Serves an entry of the expansion files, patch first, then main, by the path of its URI.
 * The entry is copied to the cache, so a player can seek in it.
 */
public class ZipFileContentProvider extends ContentProvider
{
	/** Names the authority: packageName + ".ZipFileContentProvider". */
	public static String packageName;

	public static Uri getUri(String entry)
	{
		return Uri.parse("content://" + packageName + ".ZipFileContentProvider/" + entry);
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
	{
		String name = uri.getPath().substring(1);
		for (String path : new String[] { AppUtility.getPatchObbPath(getContext()), AppUtility.getMainObbPath(getContext()) })
		{
			if (path == null || !new File(path).exists())
				continue;
			try (ZipFile zip = new ZipFile(path))
			{
				ZipEntry entry = zip.getEntry(name);
				// A continue inside try-with-resources still closes this zip before the main file
				// is tried.
				if (entry == null)
					continue;
				// Slashes are flattened, so "video/intro.mp4" is cached as "video_intro.mp4"; each
				// open rewrites the copy.
				File file = new File(getContext().getCacheDir(), name.replace('/', '_'));
				try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(file))
				{
					byte[] buffer = new byte[65536];
					for (int n; (n = in.read(buffer)) > 0; )
						out.write(buffer, 0, n);
				}
				// The mode argument is ignored, and the copy is always opened read-only.
				return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
			}
			catch (IOException e)
			{
				// An I/O error in one file ends the search; the next file is not tried.
				throw new FileNotFoundException(path + ": " + e);
			}
		}
		// Reached when neither file exists or neither holds the entry.
		throw new FileNotFoundException(name);
	}

	@Override
	public boolean onCreate()
	{
		return true;
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
	{
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args)
	{
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args)
	{
		return 0;
	}
}
