/*
 * Unpacks queued zip archives into their base directories. enqueue records (archive, base dir)
 * pairs. start then runs them synchronously, or run does the same and reports through the
 * ExtractListener. Each archive is read entry by entry: names that could escape the base are
 * rejected, missing parent directories are created and file bodies are streamed to disk, with
 * progress sent per entry. Work stops at the first failure, whose text is kept for
 * getErrorMessage, or once refresh sets the cancel flag.
 */
package milator.network;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import milator.util.FileUtil;
import milator.util.Pair;
import milator.util.Refreshable;
import milator.util.StringSplitter;

public class ZipExtractor implements Runnable, Refreshable {
    private boolean failed;
    private String errorMessage;
    private  Vector pending;
    private volatile boolean cancelled;
    private static boolean mosaicMode = false;
    private ExtractListener listener;

    public ZipExtractor(ExtractListener listener) {
        this.listener = listener;
        failed = false;
        errorMessage = "";
        pending = new Vector();
        cancelled = false;
    }

    private void mosaicFile(String fullPath, InputStream is) {
    }
    
    /**
     * Copies the current zip entry in 256-byte chunks until read returns -1, which marks the end
     * of that entry. The shared stream stays open for the next entry. Any failure is rethrown as
     * an IOException carrying the original's text.
     */
    private void writeStream(String fullPath, InputStream is) throws IOException {
        FileOutputStream fout = null;
        
        try {
            File f = new File(fullPath);
            fout = new FileOutputStream(f);
            fout.getChannel().truncate(0);
            byte data[] = new byte[256];     //write
            while (true) {
                int numRead = is.read(data);
                if (-1 == numRead) {
                    break;
                }
                fout.write(data, 0, numRead);
            }
        } catch (Exception e) {
            throw new IOException(e.toString());
        } finally {
            if (null != fout) {
                try {
                    fout.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private void extractZip(String srcUrl,
                                String baseDirName) {
        FileInputStream fin = null;
        ZipInputStream zin = null;

        try {
            File f = new File(srcUrl);
            fin = new FileInputStream(f);
            zin = new ZipInputStream(fin);
            ZipEntry entry;
            // Remembers the previous entry's directory, so consecutive entries in the same
            // directory skip the existence check.
            String pathSoFar = null;
            while((entry = zin.getNextEntry()) != null) {
                if (isCancelled()) {
                    break;
                }
                // Slashes are normalised and the name is wrapped in slashes, so leading, middle
                // and trailing .. segments all match. For example "../x" becomes "/../x/" and
                // "a/.." becomes "/a/../".
                String zipName = entry.getName();
                // reject entries that would be written outside the base dir
                if (zipName.startsWith("/") ||
                    ("/" + zipName.replace('\\', '/') + "/").indexOf("/../") != -1) {
                    throw new IOException("Invalid entry name " + zipName);
                }
                /*
                 * Create intermediate dirs as necessary.
                 */
                int len = zipName.length();
                // The parent is everything before the last slash. "maps/a/t.png" and the directory
                // entry "maps/a/" both give "maps/a". A top-level name gives null and needs no
                // directories.
                int lSlash = zipName.lastIndexOf('/');
                String dirName;
                if (-1 == lSlash) {
                    dirName = null;
                } else {
                    boolean forceMkdirs = false;
                    dirName = zipName.substring(0, lSlash);
                    if (null == pathSoFar || !pathSoFar.equals(dirName)) {
                        String testDir = baseDirName + dirName;
                        if (!testDir.endsWith("/")) {
                            testDir += "/";
                        }
                        if (!FileUtil.exists(testDir)) {
                            forceMkdirs = true;
                        }
                    }
                    if (forceMkdirs) {
                        // Receives the base and each path segment, and a false result aborts the
                        // whole archive.
                        boolean ok = FileUtil.createDirs(baseDirName,
                                                         StringSplitter.split(dirName, "/"));
                        if (!ok) {
                            throw new IOException("Error creating dirs for " +
                                                  zipName);
                        }
                    }
                }
                if (entry.isDirectory()) {
                    // Directory entries only ensure their directory exists and write nothing.
                    pathSoFar = dirName;
                    continue;
                } 
                String filename = baseDirName + zipName;
                boolean writeFullFile = true;
                // In mosaic mode an existing .png goes to mosaicFile instead of being overwritten.
                if (mosaicMode &&
                    filename.endsWith(".png") &&
                    FileUtil.exists(filename)) {
                    writeFullFile = false;
                }
                if (isCancelled()) {
                    break;
                }
                if (writeFullFile) {
                    listener.onProgress(zipName);
                    writeStream(filename, zin); 
                } else {
                    listener.onProgress("Mosaicing " + zipName);
                    mosaicFile(filename, zin); 
                }
                pathSoFar = dirName;
            }
        } catch (Exception e) {
            // Any exception, a rejected name included, records its text and sets failed. failed is
            // never reset, so later queued archives are skipped.
            errorMessage = e.toString();
            failed = true;
        } finally {
            if (null != zin) {
                try {
                    zin.close();
                } catch (Exception e) {
                }
            }
            if (null != fin) {
                try {
                    fin.close(); 
                } catch (Exception e) {
                }
            }
        }
    }

    private void processQueue() {
        // Archives run in enqueue order. pending is never cleared, so a second call reprocesses
        // every pair.
        for (Enumeration e = pending.elements() ; e.hasMoreElements() ;) {
            Pair pair = (Pair) e.nextElement();
            String f = (String) pair.first;
            String base = (String) pair.second;
            
            if (isCancelled()) {
                break;
            }
            extractZip(f, base);
            if (failed) {
                break;
            }
        }
    }

    /**
     * Unlike run, sends no onFinished, so callers check isFailed and getErrorMessage afterwards.
     */
    public void start() {
        // synchronously processes queue, returns on completion
        processQueue();
    }

    public void enqueue(String filename, String baseDir) {
        // A trailing slash is needed because extractZip joins the base to entry names by plain
        // concatenation.
        if (!baseDir.endsWith("/")) {
            baseDir += "/";
        }

        Pair p = new Pair(filename, baseDir);
        pending.addElement(p); 
    }
    public boolean isFailed() {
        return failed;
    }
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public void refresh() {
	cancelled = true;
    }

    public boolean isCancelled() {
	return cancelled;
    }

    @Override
    public void run() {
	// for Runnable
	processQueue(); 
	// A cancel without a failure is reported as success with an empty message.
	if (failed) {
	    listener.onFinished(true, errorMessage);
	} else {
	    listener.onFinished(false, "");
	}
    }
}
