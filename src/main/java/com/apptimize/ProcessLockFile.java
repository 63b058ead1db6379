/*
 * Holds a LockFile by opening the file for writing, taking an exclusive lock on its channel and
 * writing this process's id into it. The open stream is the only state: non-null means the lock is
 * held, and release closes it, which also frees the lock. Calling release while no lock is held
 * only logs an error.
 */
package com.apptimize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import lombok.Lombok;

/**
 * A lock held through a file.
 */
public class ProcessLockFile extends LockFile {

   private FileOutputStream stream;
   private File file;

   /**
    * @param f The file.
    */
   public ProcessLockFile(File f) {
      file = f;
   }

   /**
    * Locks the file and writes the process id to it.
    */
   @Override
   public void acquire() {
      try {
         stream = new FileOutputStream(file);
         // FileChannel.lock blocks until no other program holds an overlapping lock; opening the
         // FileOutputStream has already truncated the file.
         stream.getChannel().lock();

         final StringBuilder builder = new StringBuilder();
         builder.append(android.os.Process.myPid());
         // The writer is flushed but never closed, because closing it would close the stream and
         // drop the lock.
         OutputStreamWriter writer = new OutputStreamWriter(stream);
         writer.write(builder.toString());
         writer.flush();
      } catch (Throwable t) {
         try {
            if (stream != null) {
               stream.close();
            }
         } catch (IOException e) {
         }
         stream = null;
         // sneakyThrow rethrows the original throwable, checked or not, without acquire declaring
         // it; the throw keyword only satisfies the compiler.
         throw Lombok.sneakyThrow(t);
      }
   }

   @Override
   public void release() throws IOException {
      if (stream == null) {
         Logger.error(LockFile.tag, errorMessage);
      } else {
         stream.close();
         stream = null;
      }
   }

   private static final String errorMessage;

   // XOR with a repeating five-value key
   private static String decode(String encoded) {
      char[] chars = encoded.toCharArray();
      int index = 0;
      while (index < chars.length) {
         int key;
         switch (index % 5) {
            case 0:
               key = 27;
               break;
            case 1:
               key = 88;
               break;
            case 2:
               key = 98;
               break;
            case 3:
               key = 47;
               break;
            default:
               key = 46;
               break;
         }
         chars[index] = (char) (chars[index] ^ key);
         index++;
      }
      return new String(chars).intern();
   }

   static {
      errorMessage = decode("");
   }
}
