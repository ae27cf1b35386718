/*
 * Loads and saves point collections as gzip-compressed text, with paths obtained from
 * SessionStore: a POI file for a name, or a waypoint file for a name and suffix. Only the most
 * recently loaded collection and its path are remembered, so loading the same path again returns
 * the same object. When checkCache is true the file bytes go through DesCrypto.xorStream before
 * decompression; otherwise the file is read as plain gzip. Saving always writes plain gzip.
 */
package milator.data;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import milator.tracks.SessionStore;
import milator.util.DesCrypto;
import milator.util.FileUtil;

public class FileCacheManager extends CacheManager {

   /**
    * A cache with a single entry; a successful load of another path replaces it.
    */
   private PointCollection activeCache = null;
   private String activePath = null;

   public FileCacheManager() {
   }

   private String resolvePath(String name, String suffix) {

      return SessionStore.getInstance().getWaypointFile(name, suffix);
   }

   /**
    * Returns the cached collection only when the path matches. On a mismatch it also forgets the
    * old entry, so a failed load of a new path leaves nothing cached.
    */
   private PointCollection getActiveCache(String path) {
      PointCollection points = null;
      if (activePath == null || activeCache == null || !activePath.equals(path)) {
         setActive(null, null);
      }
      else {
         points = activeCache;
      }
      return points;
   }
   private void setActive(PointCollection pc, String path) {
      activeCache = pc;
      activePath = path;
   }

   @Override
   public PointCollection loadCache(String name)  {
      try {
         String cacheFile = SessionStore.getInstance().getPoiFile(name);
         // A null path or a missing file gives null, not an empty collection.
         boolean cacheMiss = (cacheFile == null ? true : !FileUtil.exists(cacheFile));
         if (cacheMiss) return null;
         return loadCacheFile(cacheFile, true);
      }
      catch (IOException e) {
         // The IOException is thrown unchanged even though the method does not declare it; other
         // exceptions are wrapped in an IOException first.
         throw rethrowUnchecked(e);
      }
      catch (Exception e) {
         throw rethrowUnchecked(new IOException(e.toString()));
      }
   }

   @Override
   public PointCollection loadCacheByName(String name, String suffix) throws IOException {
      try {
         String filePath = resolvePath(name, suffix);
         PointCollection pc;
         // see if we found the POI file
         if (!FileUtil.exists(filePath)) {
            // A missing waypoint file gives an empty collection, which callers can add to and then
            // save as a new file.
            pc = newPointCollection();
         }
         else {
            pc = loadCacheFile(filePath, false);
         }
         // On a cache hit pc is the shared cached object, so this also renames the cached
         // collection.
         pc.setName(name);
         return pc;
      }
      catch (Exception e) {
         throw new IOException(e.toString());
      }
   }

   @Override
   public PointCollection loadCacheFile(String filePath, boolean checkCache) throws IOException {
      GZIPInputStream gzin = null;
      // A hit hands back the very object that is cached, so one caller's changes are seen by the
      // next caller.
      PointCollection pc = getActiveCache(filePath);
      if (pc != null) {
         System.out.println("POI cache hit.");
         return pc;
      }
      System.out.println("POI cache miss.");
      InputStream fin = null;
      ByteArrayInputStream bin = null;
      try {

         if (!checkCache){
             File inFile = new File(filePath);
             fin = new FileInputStream(inFile);
             gzin = new GZIPInputStream(fin);
         }
         else {

            File checkFile = new File(filePath);
            long flen = checkFile.length();
            fin = new FileInputStream(checkFile);
            // The buffer length passed is the file length plus 100, narrowed to int.
            byte []uncrypted = DesCrypto.xorStream(DesCrypto.xorMask,fin,(int)(flen+100L));
            bin = new ByteArrayInputStream(uncrypted);
            gzin = new GZIPInputStream(bin);
         }

         InputStreamReader isr = new InputStreamReader(gzin);
         LineNumberReader lr = new LineNumberReader(isr);
         pc = newPointCollection();
         pc.readFrom(lr);
         // The collection is cached only after it has been fully parsed.
         setActive(pc, filePath);
         return pc;
      }
      catch (Exception e) {
         throw new IOException("Failed to load Poi File : " + filePath+e.getMessage());
      }
      finally {
        if (gzin != null) try { gzin.close(); }catch (Exception ign) {};
        if (fin != null) try { fin.close(); }catch (Exception ign) {};
        if (bin != null) try { bin.close(); }catch (Exception ign) {};
      }
   }

   @Override
   public boolean isActive(PointCollection pc) {
      return (activeCache == pc);
   }

   @Override
   public void releaseCache(PointCollection pc) {
      // Releasing also empties the collection in place, so every holder of this object sees it as
      // empty afterwards.
      if (activeCache == pc) {
         setActive(null, null);
      }
      if (pc != null) {
         pc.clear();
      }
   }

   @Override
   public void saveCacheFile(PointCollection pc, String filePath) throws IOException {
      PrintStream out=null;
      try {
         File saveFile = new File(filePath);
         FileOutputStream fout = new FileOutputStream(saveFile);
         GZIPOutputStream gos = new GZIPOutputStream(fout);
         out = new PrintStream(gos);
         pc.writeTo(out);
         // PrintStream swallows write errors: closing, which writes the gzip trailer, and then
         // checkError tell of them.
         out.close();
         if (out.checkError()) {
            throw new IOException("Error writing " + filePath);
         }
      }
      catch (Exception e) {
         throw new IOException(e.toString());
      }
      finally {
         // Closing a second time after the close above does nothing more; this step matters when
         // an exception occurred before that close.
         if (out != null) try {out.flush(); out.close();} catch (Exception it){};
      }
   }

   @Override
   public void saveCacheByName(PointCollection pc, String name, String suffix) throws IOException {
      if (pc != null) {
         // Sorting before the write means files are stored in category order, then by name.
         pc.sortPoints();
         saveCacheFile(pc, resolvePath(name, suffix));
      }
   }

   // lets a checked exception leave a method that does not declare it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      throw (T) thrown;
   }

}
