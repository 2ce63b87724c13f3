package com.drasalor.common.tools.misc;

import com.drasalor.common.tools.exceptions.SafeGuard;
import com.drasalor.common.tools.io.StreamTools;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads entries of a zip archive.
 *
 */
public class ZipArchiveReader implements Closeable {
   
   private final File file;
   
   private ZipFile zipFile;

   
   public ZipArchiveReader(File file) {
      this.file = file;
      if (this.file == null) {
         throw new IllegalArgumentException("File must not be null.");
      }
   }
   

   /**
    * Opened on first use and kept open until close().
    */
   private ZipFile getZipFile() throws IOException {
      if (zipFile == null) {
         this.zipFile = new ZipFile(file);
      }
      return zipFile;
   }
   
   
   /**
    * Retrieves the entry names (which include any directory names).
    * Directories themselves are not returned.
    *
    * @return an array containing the entry names
    * @exception IOException   if the zip archive file could not be opened
    */
   public String[] getEntries() throws IOException {
      ZipFile zip = getZipFile();
      Enumeration entries = zip.entries();
      List<String> names = new ArrayList();
      
      while(entries.hasMoreElements()) {
         ZipEntry entry = (ZipEntry) entries.nextElement();
         // Directory entries are skipped, but their names remain part of file entry names, e.g.
         // "docs/a.txt".
         if(!entry.isDirectory()) {
            names.add(entry.getName());
         }
      }
      return names.toArray(new String[names.size()]);
   }
   
   
   /**
    * Retrieves the entry's (uncompressed) size in byte. 
    * 
    * @param entry Entry name as shown by getEntries() (exact match is required)
    * @return Entry size in byte
    * @throws java.io.IOException
    */
   public long getUncompressedEntrySize(String entry) throws IOException {
      SafeGuard.notEmptyString(entry);
      final ZipEntry zipEntry = getZipFile().getEntry(entry);
      SafeGuard.notNull(zipEntry);
      // The name must match exactly. The size may be -1 when the archive does not record it.
      return zipEntry.getSize();
   }
   
   
   /**
    * Extracts the entry given to the given file.
    * 
    * @param entry the name of the zip entry to be extracted
    * @param dest the destination file
    * @throws IOException
    */
   public void extract(String entry, File dest) throws IOException {
      SafeGuard.notNull(dest);
      // An existing destination file is overwritten. Both streams are closed, the output stream
      // first.
      try(InputStream is = getInputStream(entry); 
            OutputStream os = new FileOutputStream(dest)) {
         StreamTools.copy(is, os);
      }
   }
   
   
   /**
    * The name must match exactly. The returned stream reads from the shared ZipFile, which close()
    * also closes.
    */
   public InputStream getInputStream(String entry) throws IOException {
      SafeGuard.notEmptyString(entry);
      final ZipEntry zipEntry = getZipFile().getEntry(entry);
      SafeGuard.notNull(zipEntry);
      return zipFile.getInputStream(zipEntry);
   }
   
   
   /**
    * Extracts all zip archive entries to the given destination including any directory structure.
    *
    * @param dest the destination where to extract the zip archive to
    * @return  an array containing the extracted files
    * @throws IOException   if the zip archive file could not be accessed
    */
   public File[] extractAll(File dest) throws IOException {
      if (dest == null) {
         throw new IllegalArgumentException("File must not be null.");
      }
      // mkdir creates only one level, so the parent of dest must already exist.
      if (!dest.exists() && !dest.mkdir()) {
         throw new IOException("Unable to access file: " + dest.toString());
      }
      if (!dest.isDirectory()) {
         throw new IllegalArgumentException("Destination is no directory.");
      }
      
      List<File> files = new ArrayList();

      
      // Files are returned in archive entry order.
      for(String entry : getEntries()) {
         // Workaround for .zip files from macs
         if (!entry.contains("__MACOSX/")) {
            File fileDest = getFileDest(entry, dest);
            extract(entry, fileDest);
            files.add(fileDest);
         }
      }
      return files.toArray(new File[files.size()]);
   }
   
   
   private File getFileDest(String entry, File base) throws IOException {
      // Workaround for zip archives from windows
      entry = StringTools.searchAndReplace(entry, "\\", "/");
      // Backslashes are turned into '/' first, so "a\b.txt" lands in dest/a/b.txt on every
      // platform.
      File destFile = new File(base, entry); 
      // Reject entries that would resolve outside of the destination directory
      String basePath = base.getCanonicalPath() + File.separator;
      // The appended separator keeps a sibling such as "/out/data2" from passing as inside
      // "/out/data". Canonical paths resolve "..", so "../x.txt" is rejected.
      if (!destFile.getCanonicalPath().startsWith(basePath)) {
         throw new IOException("Entry is outside of the target directory: " + entry);
      }
      final File parentFile = destFile.getParentFile();
      
      // Directory entries are not extracted, so missing parent directories are created here.
      if (parentFile != null && !parentFile.exists()) {
         // Parent folders are only created when missing; a failed creation aborts the whole
         // extraction.
         if (!parentFile.mkdirs()) {
            throw new IOException("Unable to create directory: " + parentFile);
         }
      }
      
      return destFile;
      
   }

   
   @Override
   public void close() throws IOException {
      // Nothing to close if no method has opened the archive yet.
      if (zipFile != null) {
         zipFile.close();
      }
   }
}
