package milator.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

//
// Utility methods for file I/O.
public class FileUtil
{
	public static boolean verbose = false;
	
	/**
	 * Joins dir, name and suffix with exactly one slash after the dir, so ("/sd/logs", "run1",
	 * ".gpx") opens "/sd/logs/run1.gpx". The caller owns the returned stream and must close it.
	 */
	public static FileOutputStream openOutputFile(String dirName, String fileName, String suffix)
		throws IOException {
		String fn = dirName;
		if (!fn.endsWith("/"))
			fn += "/";
		fn += fileName;
		fn += suffix;
		File f = new File(fn);
		FileOutputStream fos = new FileOutputStream(f);
		// Truncating ensures the file starts empty even if it already held data.
		fos.getChannel().truncate(0);			
		return fos;
		
	}

	/**
	 * Copies the whole source onto os in 256-byte chunks. It leaves os open, because the caller
	 * owns it and may append more files.
	 */
	private static void appendFile(OutputStream os, String fileName) throws IOException {
		// Open in the file to merge
		InputStream is = null;
		try {
			final int BUFSIZ = 256;
			byte[] buffer = new byte[BUFSIZ];
			// Get the file
			File logFile = new File(fileName);
			if (!logFile.exists()) {
				throw new IOException("Source file to append does not exist. " + fileName);
			}

			is = new FileInputStream(logFile);
			// Read into the buffer and write to the output stream.
			int bytesRead;
			while (-1 != (bytesRead = is.read(buffer))) {
				// Append to the output stream
				os.write(buffer, 0, bytesRead);
			}
		} catch (Exception e) {
			// Every failure, including a missing source, reaches the caller as an IOException
			// carrying only the original message.
			throw new IOException(e.toString());
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				// ignore
			}
		}
	}

	/**
	 * Encodes as UTF-8. It neither flushes nor closes os.
	 */
	public static void writeString(String s, OutputStream os) throws IOException {
		try {
			os.write(s.getBytes("UTF-8"));
		} catch (Exception e) {
			throw new IOException(e.toString());
		}
	}

	// Merge a bunch of text files into  output file.
	public static void mergeFiles(String destFileName, Vector fileNamesVector) 
		throws IOException {
		// Open the output file
		FileOutputStream fos = null;
		// Output order follows the vector's order, and an empty vector yields an empty file. The
		// first missing source aborts the merge and leaves the destination holding only the files
		// merged so far.
		try {
			File logFile = new File(destFileName);
			fos = new FileOutputStream(logFile);
			fos.getChannel().truncate(0);			
			// Go through the vector and merge the files.
			for (Enumeration eSet = fileNamesVector.elements(); eSet.hasMoreElements();) {
				// Elements must be Strings; any other type fails here and is rethrown as
				// IOException.
				String fileName = (String) eSet.nextElement();
				appendFile(fos, fileName);
			}	
		} catch (Exception e) {
			throw new IOException(e.toString());
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				// ignore
			}
		}
	}
	
	/**
	 * Replaces any previous content with exactly data.length bytes.
	 */
	public static void writeBytes(String fileName, byte[] data) 
		throws IOException {
		FileOutputStream fos = null;
		try {
			File f = new File(fileName);
			fos = new FileOutputStream(f);
			fos.getChannel().truncate(0);			
			fos.write(data, 0, data.length);
		} catch (Exception e) {
			throw new IOException(e.toString());
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				// ignore
			}
		}			
	}
	
	// Return true if the file or dir exists
	public static boolean exists(String fileName) {
		try {
			File f = new File(fileName);
			return f.exists();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Return true if the rename was successful.
	 */
	public static boolean renameFile(String srcName, String destName) {
		try {
			File srcFile = new File(srcName);
			File destFile = new File(destName);
			return srcFile.renameTo(destFile);
		} catch (Exception e) {
			return false;
		}
	}

	// Create dirs one by one: from left to right.
	public static boolean createDirs(String parentDir, String[] dirsToCreate) {
		// Each name nests under the previous one, so ("/sd", {"a","b"}) creates "/sd/a/" and then
		// "/sd/a/b/". An empty array returns true.
		String dirName = parentDir;
		if (!dirName.endsWith("/"))
			dirName = dirName + "/";
		// Create one by one.
		for (int i = 0; i < dirsToCreate.length; i++) {
			dirName = dirName + dirsToCreate[i];
			if (!dirName.endsWith("/"))
				dirName = dirName + "/";
			if (!createDir(dirName)) {
				// Stops at the first failure, and directories already created stay in place.
				return false;
			}
		}
		return true;
	}
	
	// Open the file, and truncate any existing content.
	public static FileOutputStream openTruncated(String dirName) 
		throws IOException {
		// The argument is opened as the file itself; nothing is appended to it.
		File f = new File(dirName);
		FileOutputStream fos = new FileOutputStream(f);		
		fos.getChannel().truncate(0);				
		return fos;
	}
	
	public static void writeText(String fileName, String data) 
		throws IOException {		
		FileOutputStream fos = null;
		try {
			File f = new File(fileName);
			fos = new FileOutputStream(f);
			fos.getChannel().truncate(0);			
			byte[] dataBytes = data.getBytes("UTF-8");
			fos.write(dataBytes, 0, dataBytes.length);
		} catch (Exception e) {
			throw new IOException(e.toString());
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				// ignore
			}
		}			
	}

	public static void copyFile(String srcName, String destName) 
		throws IOException {		
		FileOutputStream os = null;
		InputStream is = null;
		try {
			// Get the file to overwrite
			File f = new File(destName);
			// The destination is created and emptied before the source is checked, so a missing
			// source still leaves an empty destination.
			boolean fileExists = f.exists();
			os = new FileOutputStream(f);
			if (fileExists) {
				os.getChannel().truncate(0);
			}
			// Get the file to copy
			File logFile = new File(srcName);
			if (!logFile.exists()) {
				throw new IOException("Source file does not exist.");
			}
			is = new FileInputStream(logFile);
			final int BUFSIZ = 256;
			byte[] buffer = new byte[BUFSIZ];
			// Read into the buffer and write to the output stream.
			int bytesRead;
			while (-1 != (bytesRead = is.read(buffer))) {
				// Append to the output stream
				os.write(buffer, 0, bytesRead);
			}
		} catch (Exception e) {
			throw new IOException(e.toString());
		} finally {
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				// ignore
			}
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				// ignore
			}
		}			
	}

	/**
	 * Returns true if the directory already exists. mkdir creates only the last level, so the
	 * parent must exist; createDirs handles the chaining. A plain file at the path makes this
	 * return false.
	 */
	public static boolean createDir(String dirName) {		
		String fileName = dirName;
		if (!fileName.endsWith("/"))
			fileName = fileName + "/";
		File f = new File(fileName);
		try {
			if (f.exists() && f.isDirectory())
				return true;
			else return f.mkdir();
		} catch (Exception e) {
			e.toString();
			Log.e("FileUtil.createDir", e.toString());
			return false;
		}
		
	}

	/**
	 * Children are deleted first because a non-empty directory cannot be deleted. delete results
	 * are ignored, and a missing path does nothing.
	 */
	public static void deleteRecursive(String dirName)
		throws IOException {
		try {
			File f = new File(dirName);
			if (f.exists()) {
				if (f.isDirectory()) {
					if (!dirName.endsWith("/")) {
						dirName = dirName + "/";
					}
					// File.list returns null on an I/O error; the loop then fails, and the error
					// is rethrown as IOException.
					String[] list = f.list();
					for (int i = 0; i < list.length; i++) {
						String inFileName = dirName + list[i];
						deleteRecursive(inFileName);
					}
					f.delete();
				} else {
					// Delete file
					f.delete();
				}
			}
		} catch (Exception e) {
			throw new IOException(e.toString());
		}		
	}

	public static void deleteFile(String name)
		throws IOException {
		try {
			File f = new File(name);
			if (f.exists()) {
				f.delete();
			}
		} catch (Exception e) {
			throw new IOException(e.toString());
		}		
	}

	// Replace all non-alphanumeric char with an underscore.
	public static String sanitizeName(String s) {
		// Keeps only ASCII letters and digits, and the length is unchanged, so "Run 1.gpx" becomes
		// "Run_1_gpx". Accented letters also become '_'.
		char[] clist = s.toCharArray();
		char underscore = '_';
		int i;
		for (i = 0; i < clist.length; i++) {
			char c = clist[i];
			if (!(
				(c >= 'a' && c <= 'z') ||			
				(c >= 'A' && c <= 'Z') ||
				(c >= '0' && c <= '9')))
				clist[i] = underscore;			
		}
		return new String(clist);
	}

	public static boolean createDirQuietly(String dirName) {
		return createDir(dirName);
	}

	/**
	 * Returns null when the file is missing or on any error. Bytes are decoded as UTF-8, as
	 * writeText writes them.
	 */
	public static String readText(String fileName)
	{

		String rv = null;
		InputStream is = null;
		try {
			final int BUFSIZ = 256;
			// Open the file
			File f = new File(fileName);
			if (!f.exists())
				return null;
			is = new FileInputStream(f);
			ByteArrayOutputStream sb = new ByteArrayOutputStream();
			byte[] buffer = new byte[BUFSIZ];
			// Read into the buffer and collect the bytes; they are decoded once, at the end.
			int bytesRead;
			while (-1 != (bytesRead = is.read(buffer))) {
				sb.write(buffer, 0 , bytesRead);
			}
			rv = sb.toString("UTF-8");
			return rv;
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
				// ignore 
			}
		}		
			
	}
	
	/**
	 * Returns null when the file is missing or on any error. An empty file gives an empty array,
	 * not null. The whole file is held in memory.
	 */
	public static byte[] readBytes(String fileName) {
	
		byte[] rv = null;
		InputStream is = null;
		try {
			final int BUFSIZ = 256;
			// Open the file
			File f = new File(fileName);
			if (!f.exists())
				return null;
			is = new FileInputStream(f);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[BUFSIZ];
			// Read into the buffer and write to the byte stream.
			int bytesRead;
			while (-1 != (bytesRead = is.read(buffer))) {
				bos.write(buffer, 0 , bytesRead);
			}
			rv = bos.toByteArray();
			return rv;
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
				// ignore 
			}
		}		
	
	}	
	
}
