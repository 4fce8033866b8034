/*
 * Finds a folder that contains a given file somewhere on device storage, and reads text files.
 * GetFolderPath first tries scanForFolder, which checks one level below a root. It then tries
 * deepScanForFolder, which repeats that check at growing depth, then scans /storage/. Failing all
 * of these, it falls back to a fixed path under primary external storage.
 */
package com.zentanor.directory;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class Directory {

	private static final String LOG_TAG = "DIRECTORY";

	/**
	 * Static, so each new Directory replaces the context seen by every instance.
	 */
	static Context context;
	
	public Directory(Context context) {
		 this.context = context;
	
	}

	
	/**
	 * Lines are joined with no separator, so "a\nb" reads back as "ab". A missing or unreadable
	 * file yields "", and an error partway through returns whatever was read so far.
	 */
	public  String readFileAsString(String folder, String file) {

		StringBuilder stringBuilder = new StringBuilder();
		String line;
		BufferedReader in = null;
		try {

			in = new BufferedReader(new FileReader(new File(folder, file)));
			while ((line = in.readLine()) != null)
				stringBuilder.append(line);

		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}

		return stringBuilder.toString();

	}
	
	public String GetFolderPath(String folderName, String fileName) {
		// Starts at the parent of primary external storage, so sibling storage roots are searched
		// as well.
		File extDir = Environment.getExternalStorageDirectory().getParentFile();

		String folderPath = scanForFolder(extDir,folderName,fileName);

		if (folderPath == null) {
			folderPath = deepScanForFolder(extDir,folderName,fileName);
		}

		if (folderPath == null) {
			extDir = new File("/storage/");
			folderPath = scanForFolder(extDir,folderName,fileName);
		}

		if (folderPath == null) {
			// Unlike the scan results, this fallback has no trailing slash, and it is returned
			// whether or not the folder exists.
			folderPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/" + folderName;
		}

		return folderPath;
	}
	
	public String scanForFolder(File rootScan, String folderName, String filename) {
		String directorName = rootScan.getName();
		
		if (rootScan.isDirectory()) {
			
			// Skip system directories
			if (directorName.equals("asec") || directorName.equals("secure") || directorName.equals("obb") || directorName.equals("shell")) {
				return null;
			}
			
			// Only the immediate children are examined. For folderName "apps" and file "x.apk", a
			// child D matches when D/apps/x.apk is a regular file, and "D/apps/" is returned. The
			// first match in listFiles order wins, and that order is unspecified.
			File fs[] = rootScan.listFiles();
			if (fs != null && fs.length > 0) {
				for (File inner_f : fs) {
					
					if (inner_f.isDirectory()) {
						
						Log.d(LOG_TAG,"Scan inside... " + inner_f.getAbsolutePath());
						
						File f = new File(inner_f.getAbsolutePath() + "/" + folderName, filename);
						Log.d(LOG_TAG,"Test... " + f.getAbsolutePath());
						
						if (f.isFile()) {
							Log.d(LOG_TAG,"Found... " + f.getAbsolutePath());
							return inner_f.getAbsolutePath() + "/" + folderName + "/";
						}
						
					}
					
				}//for
			}
		}

		return null;
	}
	
	public String deepScanForFolder(File rootScan, String folderName,
			String filename) {
		if (rootScan.isDirectory()) {

			// listFiles returns null when the directory can't be read, and the search then ends
			// with null.
			File fs[] = rootScan.listFiles();
			String x = null;

			if (fs != null) {

				// First find anything at the least depth as possible
				for (File inner_f : fs) {
					if (inner_f.isDirectory()) {
						Log.d(LOG_TAG,"Deep Scan inside... " + inner_f.getAbsolutePath());
						x = scanForFolder(inner_f,folderName, filename);
						if (x != null)
							return x;
					}

				}

				// Reached only when no child matched at one level. Each child is then searched
				// recursively, depth-first in listFiles order, with no depth limit.
				if (x == null) {
					for (File inner_f : fs) {
						Log.d(LOG_TAG,"DeepEr Scan inside... " + inner_f.getAbsolutePath());
						if (inner_f.isDirectory()) {
							x = deepScanForFolder(inner_f,folderName, filename);
							if (x != null)
								return x;
						}

					}
				}
			}
		}

		return null;
	}

}
