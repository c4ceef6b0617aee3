/*
 * Keeps photo files in an attachments folder on external storage, and writes or deletes files.
 * getAttachmentsHideFolderPath gives that folder, creating it if needed, only when storage is
 * mounted with at least 10 MB free, and null otherwise. prepareCameraFile and getCameraFile both
 * use the name "<photoId>.jpg" there: the first creates a new empty file, the second finds an
 * existing one. saveBitmap writes a JPEG and re-encodes at lower quality to get under a byte
 * limit, while cleanDirectory and deleteAllFile remove files shallowly and recursively.
 */
package com.privevex.total.safetychecklist.util;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.privevex.total.safetychecklist.constant.BaseConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
    /**
     * Tag for log
     */
    private static final String TAG = "FileUtil";
    /**
     * Size limit in bytes, compared with file.length(); the two quality values (JPEG scale 0–100)
     * are the second and third attempts in saveBitmap.
     */
    private static final int MAX_PREVIEW_SIZE      = 7800;
    private static final int LOW_QUALITY_PREVIEW   = 70;
    private static final int TINY_QUALITY_PREVIEW  = 60;
    /**
     * Create the temporary camera file for the given photo id
     * @return the created file, or null if it could not be created
     */
    public static File prepareCameraFile(int photoId) {
        String fileName = String.valueOf(photoId);
        fileName += ".jpg";

        File tempFile = new File(getAttachmentsHideFolderPath(), fileName);

        boolean fileCreationResult;
        try {
            tempFile.getParentFile().mkdirs();
            // createNewFile returns false when the file already exists, so for photoId 42 with
            // 42.jpg present the method returns null, not the existing file; getCameraFile reaches
            // an existing one.
            fileCreationResult = tempFile.createNewFile();
            Log.d(TAG, "Camera temporary file created with result = " + fileCreationResult);
        } catch (Exception e) {
            Log.e(TAG, "Camera temporary file creation failed : Exception = " + e.getMessage());
            return null;
        }

        if (fileCreationResult) {
            return tempFile;
        } else {
            return null;
        }
    }

    public static File getCameraFile(int photoId) {
        String fileName = String.valueOf(photoId);
        fileName += ".jpg";
        File tempFile = new File(getAttachmentsHideFolderPath(), fileName);

        if (tempFile.exists()) {
            return tempFile;
        } else {
            return null;
        }
    }


    /**
     * Return the path of the attachment folder
     * @return String
     */
    public static String getAttachmentsHideFolderPath() {
        String path = checkExternalStorageDirectory();
        if (path != null) {
            return getFolderPath(new File(path + File.separator + BaseConstant.ATTACHMENTS_HIDE_FILEPATH));
        } else {
            return null;
        }
    }


    /**
     * The absolute path is returned whether or not mkdirs succeeds, since its result is not
     * checked.
     */
    public static String getFolderPath(File file) {
        if (!file.exists()) {
            file.mkdirs();
        }

        return file.getAbsolutePath();
    }

    /**
     * Check If external storage exists and have 10 Mo to write
     * @return String
     */
    public static String checkExternalStorageDirectory() {
        if (hasExternalStorage()) {
            String path = Environment.getExternalStorageDirectory().getPath();

            long freeMb = 0;

            if (path != null) {
                StatFs stat = new StatFs(path);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // Before API 18 only the int getters exist, so both are widened to long before
                    // multiplying: 1,000,000 blocks of 4096 bytes is 4,096,000,000 bytes, past the
                    // int range, which divides down to 3906 MB.
                    freeMb = ((long) stat.getAvailableBlocks() * (long) stat.getBlockSize()) / 1024 / 1024;
                } else {
                    freeMb = (stat.getAvailableBlocksLong() * stat.getBlockSizeLong()) / 1024 / 1024;
                }
            }
            // The limit is inclusive: 10 MB free returns the path, 9 MB returns null; with no
            // path, freeMb stays 0 and null is returned.
            if (10 > freeMb) {
                return null;
            } else {
                return path;
            }
        } else {
            return null;
        }
    }

    /**
     * Check if external storage exists
     * @return false or true
     */
    public static boolean hasExternalStorage() {
        String state = Environment.getExternalStorageState();

        // Only the read-write MEDIA_MOUNTED state counts, so a read-only mount returns false.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    
    public static void saveBitmap(Bitmap bitmap, File file) {
    	 try {
 	        File dir = file.getParentFile();
 	        if (!dir.exists()) {
 	            dir.mkdirs();
 	        }
 	        file.createNewFile();
 	        FileOutputStream fout = new FileOutputStream(file);
 	        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fout);
 	        fout.flush();
 	        fout.close();
 	       // Each new FileOutputStream truncates the file. Example: a first pass at quality 80
 	       // giving 12,000 bytes is over 7800, so it is rewritten at 70; if that gives 8,500 bytes
 	       // it is rewritten at 60 and kept whatever its size.
 	       if(file.length()>MAX_PREVIEW_SIZE){
 	    	   fout = new FileOutputStream(file);
 	    	   bitmap.compress(Bitmap.CompressFormat.JPEG, LOW_QUALITY_PREVIEW, fout);
	 	        fout.flush();
	 	        fout.close();
	 	        if(file.length()>MAX_PREVIEW_SIZE){
	 	    	   fout = new FileOutputStream(file);
	 	    	   bitmap.compress(Bitmap.CompressFormat.JPEG, TINY_QUALITY_PREVIEW, fout);
	 	           fout.flush();
	 	           fout.close();
	 	       }
 	       }
    	 }catch (Exception e) {
				// Failures are only printed; the caller gets no signal and the file may be left
				// partly written.
				e.printStackTrace();
 	     }
    }
    
    /**
	 * Delete every entry directly inside {@code directory} (not recursive).
	 */
	public static void cleanDirectory(File directory) throws IllegalArgumentException,
			IOException {

		if (!directory.exists()) {
			String message = directory + " does not exist";
			throw new IllegalArgumentException(message);
		}

		if (!directory.isDirectory()) {
			String message = directory + " is not a directory";
			throw new IllegalArgumentException(message);
		}

		File[] files = directory.listFiles();
		if (files == null) {
			throw new IOException("Failed to list contents of " + directory);
		}

		// File.delete fails on a non-empty directory and its result is ignored, so subdirectories
		// with content stay in place.
		for (File file : files) {
			file.delete();
		}
	}

	public static void deleteAllFile(File file) {
		if (file.isFile()) {
			file.delete();
			return;
		}

		if (file.isDirectory()) {
			File[] childFiles = file.listFiles();
			// Empty or unlistable folder: delete it directly
			if (childFiles == null || childFiles.length == 0) {
				file.delete();
				return;
			}

			// Children go first because File.delete cannot remove a non-empty directory; a path
			// that is neither file nor directory, such as a missing one, is left untouched.
			for (int i = 0; i < childFiles.length; i++) {
				deleteAllFile(childFiles[i]);
			}
			file.delete();
		}
	}
}
