/*
 * Serves cache-directory files read-only through openFile for URIs with one path segment under
 * this authority; the other provider methods return null or 0. Before opening, openFile checks
 * that the segment's canonical path stays inside the cache directory.
 */
package com.dorranix.android.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CacheProvider extends ContentProvider {
    public static final String AUTHORITY = "com.dorranix.cache.provider";
    
    private UriMatcher uriMatcher;
    
	@Override
	public boolean onCreate() {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// "*" matches exactly one path segment, so deeper paths or an empty path get no match.
		uriMatcher.addURI(AUTHORITY, "*", 1);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Not used
		return null;
	}

	@Override
	public String getType(Uri uri) {
		// Not used
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Not used by my application
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Not used by my application
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// Nothing is updated in the uri's cached file
		// Not used by my application
		return 0;
	}
	
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) 
	        throws FileNotFoundException {
		
		int uriType = uriMatcher.match(uri);

		if (uriType != 1)
			throw new FileNotFoundException("Unsupported uri: " + uri.toString());
		
		String path = getContext().getCacheDir() + File.separator + 
                uri.getLastPathSegment();
		
		File f = new File(path);

		// Canonical paths resolve ".." and links, so ".." lands outside the prefix and fails; the
		// trailing separator also rejects "." since it resolves to the cache directory itself.
		try {
			String cachePath = getContext().getCacheDir().getCanonicalPath();
			String filePath = f.getCanonicalPath();
			if (!filePath.startsWith(cachePath + File.separator))
				throw new FileNotFoundException("Unsupported uri: " + uri.toString());
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			throw new FileNotFoundException("Unsupported uri: " + uri.toString());
		}

		// The mode argument is not used; the file is always opened read-only.
		return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
	}
}
