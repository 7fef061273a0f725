/*
 * Packs a file, or the contents of a directory, into a zip archive, and expands a zip archive into
 * a directory, using the java.util.zip classes. zip opens one ZipOutputStream and passes each
 * top-level item to the recursive zipFileOrDirectory, which names each entry by joining the parent
 * directory names with "/". unzip walks the ZipFile entries, checks each target path, creates
 * folders and copies file bytes. IOExceptions are printed and then rethrown, never swallowed.
 */
package com.zennotec.basic;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

	/**
	 * 把整个文件夹打包成zip文件，失败时抛出异常
	 */
    public static void zip(File fileOrDirectory,File outFile) throws IOException {
        // out starts null so the finally block can tell whether the stream was opened; closing it
        // finishes the archive.
        ZipOutputStream out =null;
        try {
			out = new ZipOutputStream(new FileOutputStream(outFile));
			// A single file becomes one entry named after the file. For a directory, only its
			// children are added, so the directory's own name is not a path level: zipping "d"
			// holding "a.txt" and "sub/b.txt" gives the entries "a.txt" and "sub/b.txt".
			if(fileOrDirectory.isFile()){
	            zipFileOrDirectory(out, fileOrDirectory, "");
	        }else{
	            File[] entries = fileOrDirectory.listFiles();
	            for (int i = 0; i < entries.length; i++) {
	                zipFileOrDirectory(out, entries[i], "");
	            }
	        }
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			 //压缩完成
	        if(out!=null){
	            try { 
	                out.close();
	            } catch (IOException e) { 
	                e.printStackTrace(); 
	                // A close failure is rethrown as well; if the try block had already thrown,
	                // Java lets this exception replace that one.
	                throw e;
	            } 
	        }
		}
    }
    
    /**
     * Recursive worker. A directory adds no entry of its own, only entries for the files below it,
     * each named curPath plus the file name, with curPath growing by "name/" per level. An empty
     * directory therefore leaves no trace in the archive.
     */
    private static void zipFileOrDirectory(ZipOutputStream out, File fileOrDirectory, String curPath) throws IOException
    { 
        FileInputStream in = null; 
        try
        { 
            if (fileOrDirectory.isDirectory())
            { 
                File[] entries = fileOrDirectory.listFiles(); 
                for (int i = 0; i < entries.length; i++)
                { 
                    zipFileOrDirectory(out, entries[i], curPath + fileOrDirectory.getName() + "/"); 
                } 
            }
            else
            { 
                // Copies in 4096-byte chunks until read returns -1; each write uses only
                // bytes_read, so a short last chunk is not padded.
                byte[] buffer = new byte[4096]; 
                int bytes_read; 
                in = new FileInputStream(fileOrDirectory); 
                ZipEntry entry = new ZipEntry(curPath + fileOrDirectory.getName()); 
                // putNextEntry has to come before the data and closeEntry after it, before the
                // next entry starts.
                out.putNextEntry(entry); 
                while ((bytes_read = in.read(buffer)) != -1)
                out.write(buffer, 0, bytes_read); 
                out.closeEntry(); 
            } 
        } catch (IOException ex)
        { 
            ex.printStackTrace(); 
            throw ex;
        } finally
        { 
            if (in != null)
            { 
                try
                { 
                    in.close(); 
                } catch (IOException ex)
                { 
                    // A failure to close the input is only printed, so it never aborts the archive
                    // being built.
                    ex.printStackTrace(); 
                } 
            } 
        } 
    }
    
    /**
     * 解压文件
     */
    @SuppressWarnings("resource")
	public static void unzip(String zipFileName,String outputDirectory) throws IOException { 
        ZipFile zipFile = null; 
        try
        { 
            zipFile = new ZipFile(zipFileName); 
            Enumeration<?> e = zipFile.entries(); 
            ZipEntry zipEntry = null; 
            // The output directory, with any missing parents, is created before the loop; every
            // entry's canonical path is compared against its canonical path.
            new File(outputDirectory).mkdirs(); 
            while (e.hasMoreElements())
            { 
                zipEntry = (ZipEntry) e.nextElement(); 
                String entryName = zipEntry.getName(); 
                InputStream in = null; 
                FileOutputStream out = null; 
                try
                { 
                    // reject entries that would resolve outside the output directory
                    File target = new File(outputDirectory + File.separator + entryName);
                    // Example with outputDirectory "/out": entry "a/b.txt" resolves to
                    // "/out/a/b.txt" and passes, while "../x" resolves to "/x" and fails. The
                    // appended separator keeps "/out2/x" from matching "/out".
                    if (!target.getCanonicalPath().startsWith(new File(outputDirectory).getCanonicalPath() + File.separator))
                    {
                        throw new IOException("Illegal zip entry: " + entryName);
                    }
                    if (zipEntry.isDirectory())
                    { 
                        String name = zipEntry.getName(); 
                        // Directory entry names end in a separator, so "a/b/" is cut to "a/b"
                        // before mkdirs.
                        name = name.substring(0, name.length() - 1); 
                        new File(outputDirectory+File.separator + name).mkdirs(); 
                    }
                    else
                    { 
                        // Parent folders are made for the last "\\" and for the last "/" in the
                        // name; for "a/b/c.txt" this creates "out/a/b" before the file is opened.
                        int index = entryName.lastIndexOf("\\"); 
                        if (index != -1)
                        { 
                            new File(outputDirectory+File.separator + entryName.substring(0, index)).mkdirs(); 
                        } 
                        index = entryName.lastIndexOf("/"); 
                        if (index != -1)
                        { 
                            new File(outputDirectory+File.separator + entryName.substring(0, index)).mkdirs(); 
                        } 
                        File f=new File(outputDirectory+File.separator+ zipEntry.getName());  
                        in = zipFile.getInputStream(zipEntry); 
                        out = new FileOutputStream(f); 
                        byte[] by = new byte[1024]; 
                        int c; 
                        while ((c = in.read(by)) != -1)
                        { 
                            out.write(by, 0, c); 
                        } 
                        out.flush(); 
                    } 
                } catch (IOException ex)
                { 
                    ex.printStackTrace(); 
                    // The per-entry failure is wrapped in a new IOException that carries the
                    // original's toString; the outer catch then wraps it once more.
                    throw new IOException("解压失败："+ex.toString()); 
                } finally
                { 
                    // Both streams are closed after each entry, with close errors ignored, so
                    // handles do not pile up across entries.
                    if (in != null)
                    { 
                        try
                        { 
                            in.close(); 
                        } catch (IOException ex){} 
                    } 
                    if (out != null)
                    { 
                        try
                        { 
                            out.close(); 
                        } catch (IOException ex){} 
                    } 
                } 
            } 
        } catch (IOException ex)
        { 
            ex.printStackTrace(); 
            throw new IOException("解压失败："+ex.toString()); 
        } finally
        { 
            // The ZipFile is closed last, after every entry stream has been closed.
            if (zipFile != null)
            { 
                try
                { 
                    zipFile.close(); 
                } catch (IOException ex){} 
            } 
        } 
    }
}
