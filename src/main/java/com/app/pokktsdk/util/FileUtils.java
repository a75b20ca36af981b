/*
 * Helpers for the SDK's cached media files. They pick a storage root, which is external storage
 * when it is writable and the app's internal files directory otherwise. They also build hashed
 * file names, create, list and clear folders, and copy files. getFileName ties these together by
 * hashing the URL with HashGeneratorUtils, resolving the folder with getFilePath, and optionally
 * emptying it with deleteFiles.
 */
package com.app.pokktsdk.util;

import android.content.Context;
import android.os.Environment;

import com.app.pokktsdk.exceptions.PokktException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This util class contains File related functions
 */
public class FileUtils {
	
	/**
	 * Overwrites outputFile and returns true only when the whole input was written. An error while
	 * closing after a full copy is logged but does not change the result.
	 */
	public static boolean copyFile(File inputFile, File outputFile) {
		InputStream in = null;
		OutputStream out = null;
		boolean copied = false;
		try {
			in = new FileInputStream(inputFile);
			out = new FileOutputStream(outputFile);
	
			// Copies in 4096-byte chunks until the end of the file. A 10000-byte file is read as
			// 4096, 4096 and 1808.
			int arraySize = 4096;
			byte[] buffer = new byte[arraySize];
			int read;
			while ((read = in.read(buffer)) != -1) {
	
				out.write(buffer, 0, read);
	
			}
			copied = true;
		} catch (IOException e) {
			Logger.printStackTrace(e);
		} finally {
			// The input stream is closed here even when opening the output file failed.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Logger.printStackTrace(e);
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Logger.printStackTrace(e);
				}
			}
		}
		return copied;
	}
	
	/**
	 * Deletes only one level. A child directory that still has contents is not removed, and the
	 * directory passed in is kept either way, so callers can reuse the emptied folder.
	 */
	public static void deleteFiles(File file) {
		if (file.isDirectory()) {
			for (String child : file.list()) {
				boolean isDeleted = new File(file, child).delete();
				Logger.e("Delete ::" + " " + child + " :: " + isDeleted);
			}
		} else if (file.exists()) {
			if (!file.delete()) {
				Logger.e("Could not delete file " + file);
			}
		}
	}
	
	/**
	 * Returns bare file names, not paths. mkdir creates only the last folder, so its parent must
	 * already exist.
	 */
	public static List<String> getAllFiles(Context context, String fileName) 
			throws PokktException {
		try {
			File folder = null;
			if(AndroidDeviceInfo.isExternalStorageWritable(context)) {
				String customVideoFolder = Environment.getExternalStorageDirectory().getPath() + "/" + fileName;
				folder = new File(customVideoFolder);
			} else {
				folder = new File(context.getFilesDir().getPath() + "/" + fileName);
			}
			
			if(!folder.exists()) {
				boolean success = folder.mkdir();
				if(!success) {
					throw new PokktException("Could not create the videos folder!!.");
				} 
			}
			if(folder.isDirectory()) {
				String[] fileList = folder.list();
				if(fileList.length > 0) {
					// Arrays.asList is fixed-size, so callers cannot add to a non-empty result,
					// though they can add to the empty ArrayList returned below.
					return Arrays.asList(fileList);
				}
			}
			return new ArrayList<String>();
		} catch(Exception e) {
			Logger.printStackTrace(e);
		}
		throw new PokktException("Exception in getting files !");
	}

	/**
	 * The name is "." + MD5 of the decoded url + "_" + networkName + extension. For ".../a.mp4?x=1"
	 * and networkName "POKKT" it is ".<md5>_POKKT.mp4". An empty url leaves a path ending in "/".
	 */
	public static String getFileName(Context context, String url, String folderName, boolean deleteDir, String networkName) throws PokktException {
		try {
			String fileName = "";
			if (PokktUtils.hasValue(url)) {
				String path = url;
				try {
					path = URLDecoder.decode(url, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					Logger.printStackTrace(e);
				}
				String fileExtension = "";
				if(path.contains(".")) {
					fileExtension = path.substring(path.lastIndexOf(".")).trim();
				}
				
				if(PokktUtils.hasValue(fileExtension)) {
					// Cuts anything after ?, & or $ from the extension, so ".mp4?x=1" becomes
					// ".mp4".
					fileExtension = fileExtension.split("[?&$]")[0];
				}
				String md5 = HashGeneratorUtils.generateMD5(path);
				fileName = "." + md5 + "_" + networkName + fileExtension;
			}
			folderName = getFilePath(context, folderName);
			File file = new File(folderName);
			if (!file.exists()) {
				if (file.mkdir()) {
					// Directory Created
					Logger.e("Folder Created !!");
				}
			} else if(deleteDir) {
				deleteFiles(file);
			}
			fileName = folderName + "/" + fileName;
			return fileName;
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		throw new PokktException("Exception in getting file name !");
	}

	/**
	 * Only builds the string, under the same storage rule as getAllFiles. It does not create or
	 * check the folder.
	 */
	public static String getFilePath(Context context, String filePath) throws PokktException {
			try {
				boolean isExtWriteable = AndroidDeviceInfo.isExternalStorageWritable(context);
				if (isExtWriteable) {
					return Environment.getExternalStorageDirectory().getPath() + "/" + filePath;
				}
				return context.getFilesDir() + "/" + filePath;
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		throw new PokktException("Exception in getting file path !");
	}

	/**
	 * The names start with a dot, so they count as hidden and FolderChooser does not list them.
	 * For example, appId "42" gives ".PNI_42".
	 */
	public static String getNotiImageFolderName(String appId) {
		return ".PNI_" + appId;
	}

	public static String getNotiImagePartFolderName(String appId) {
		return ".PNIP_" + appId;
	}
	public static String getVideoFolderName(String appId) {
		return ".PV_" + appId;
	}
	
	public static String getVideoPartFolderName(String appId) {
		return ".PVP_" + appId;
	}
	
	public static String getImageFolderName(String appId) {
		return ".PI_" + appId;
	}
	
	public static String getImagePartFolderName(String appId) {
		return ".PIP_" + appId;
	}

}
