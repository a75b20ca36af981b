/*
 * Downloads the one file that a DownloaderInfo names into a part folder, then copies it into the
 * cached folder for its download type and deletes the part file. onPreExecute takes a partial wake
 * lock when the WAKE_LOCK permission is granted, and the finally block of doInBackground releases
 * it. A video download sets PokktState.isVideoAvailable from the outcome, and a copied file of the
 * POKKT network is recorded through DbManager. The TaskResult carries the elapsed seconds, or for
 * a notification image the cached file path, or on failure a message.
 */
package com.app.pokktsdk.tasks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;

import com.app.pokktsdk.PokktConfig;
import com.app.pokktsdk.PokktState;
import com.app.pokktsdk.enums.DownloadType;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.DownloaderInfo;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.util.AndroidDeviceInfo;
import com.app.pokktsdk.util.DbManager;
import com.app.pokktsdk.util.FileUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.PokktUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/***
 * Downloads video and image files and records POKKT offers in the offer table
 * 
 */
public class DownloadTask extends BaseAsyncTask<DownloaderInfo> {

	/**
	 * Set in onPreExecute and released at the end of doInBackground; it stays null when the
	 * WAKE_LOCK permission is missing, so the release check skips it.
	 */
	private PowerManager.WakeLock mWakeLock;

	public DownloadTask(Context context, PokktConfig config,
			TaskCallback callback) {
		super(context, config,callback);
	}

	@Override
	protected TaskResult doInBackground(DownloaderInfo... params) {
        // Only the first argument is read; calling execute with no arguments would throw here.
        DownloaderInfo info = params[0];
		// A video download leaves no video available until its copy succeeds; an image download
		// (a banner starts with its video) leaves the flag as it is.
		if (info.getDownLoadType() == DownloadType.VIDEO_DOWNLOAD)
			PokktState.isVideoAvailable = false;
		OutputStream output = null;
		InputStream input = null;
		HttpURLConnection connection = null;
		String destinationFolderName = "";
		String partFolderName = "";
		String filePath = "";
		String partFilePath = "";
		double startTime = 0.0;
		String resultMessage = null;
		TaskResult result = null;

		// The download type picks both the final folder and the part folder, so each type caches
		// its files apart from the others.
		switch (info.getDownLoadType()) {
		case VIDEO_DOWNLOAD:
			destinationFolderName = FileUtils.getVideoFolderName(pokktConfig
					.getApplicationId());
			partFolderName = FileUtils.getVideoPartFolderName(pokktConfig
					.getApplicationId());
			break;
		case IMAGE_DOWNLOAD:
			destinationFolderName = FileUtils.getImageFolderName(pokktConfig
					.getApplicationId());
			partFolderName = FileUtils.getImagePartFolderName(pokktConfig
					.getApplicationId());
			break;
		case NOTIFICATION_IMAGE_DOWNLOAD:
			destinationFolderName = FileUtils.getNotiImageFolderName(pokktConfig
					.getApplicationId());
			partFolderName = FileUtils
					.getNotiImagePartFolderName(pokktConfig.getApplicationId());
			break;
		}

		try {
			URL viewUrl = new URL(info.getUrl());
			connection = (HttpURLConnection) viewUrl.openConnection();
			// Timeouts are in milliseconds: 10 s for each read and 15 s to connect.
			connection.setReadTimeout(10000);
			connection.setConnectTimeout(15000);

			startTime = System.currentTimeMillis();
			Logger.e("downloading startTime :: " + startTime);
			connection.connect();
			// expect HTTP 200 OK, so we don't mistakenly save error report
			// instead of the file
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				String resultString = "Server returned HTTP "
						+ connection.getResponseCode() + " "
						+ connection.getResponseMessage();
				Logger.e(resultString);
				// Returning here still runs the finally block below, so the connection is closed
				// and the wake lock is released.
				return new TaskResult(TaskResultType.TASK_RESULT_FAILURE,
						new String[] { resultString });
			}
			// this will be useful to display download percentage
			// might be -1: server did not report the length
			int fileLength = connection.getContentLength();
			// download the file
			input = connection.getInputStream();

			// A campaign's files carry its network's name, a notification image "POKKT", the name
			// NotificationService looks for when it reuses the image.
			String network = info.getDownLoadType() == DownloadType.NOTIFICATION_IMAGE_DOWNLOAD ? "POKKT"
					: PokktUtils.currentVideoCampaign.getNetwork().getName();
			// The files cached earlier stay; only the part folder is cleared of earlier parts.
			filePath = FileUtils.getFileName(context, info.getUrl(),
					destinationFolderName, false, network);
			partFilePath = FileUtils.getFileName(context, info.getUrl(),
					partFolderName, true, network);

			File partFile = new File(partFilePath);

			// Delete File If Exists
			if (partFile.exists()) {
				if (!partFile.delete())
					Logger.e("With downloadType "
							+ info.getDownLoadType().getDescription()
							+ " could not delete existing part file.");
			}

			output = new FileOutputStream(partFilePath);

			// Copies in 4096-byte chunks. A cancel is checked before each write, so the chunk read
			// at the moment of cancelling is dropped, and the non-null resultMessage sends the
			// task down the failure path.
			byte data[] = new byte[4096];
			long total = 0;
			int count;
			while ((count = input.read(data)) != -1) {
				// allow canceling
				if (isCancelled()) {
					input.close();
					resultMessage = "Cancelled";
					break;
				}

				total += count;
				// publishing the progress....
				if (fileLength > 0) // only if total length is known
				{
					// total is a long, so total * 100 cannot overflow int arithmetic for large
					// files; for example 250000 of 1000000 bytes gives 25.
					int progress = (int) (total * 100 / fileLength);
					publishProgress(progress);
					Logger.e("downloading progress :: " + progress + "% in "
							+ System.currentTimeMillis() + " secs");
				}
				output.write(data, 0, count);
			}
		} catch (FileNotFoundException e) {
			Logger.printStackTrace(e);
			resultMessage = "DownloadTask File not found !";
		} catch (IOException e) {
			Logger.printStackTrace(e);
			resultMessage = "DownloadTask IOException !";
		} catch (Exception e) {
			Logger.printStackTrace(e);
			resultMessage = "DownloadTask Exception !";
		} finally {
			// Both streams and the connection are closed even after an exception, so the part file
			// is no longer open when it is copied or deleted.
			try {
				if (output != null)
					output.close();
				if (input != null)
					input.close();
			} catch (IOException ignored) {
			}

			if (connection != null)
				connection.disconnect();

			if (mWakeLock != null && mWakeLock.isHeld()) {
				mWakeLock.release();
			}
		}

		double endTime = System.currentTimeMillis();
		Logger.e("downloading endTime :: " + endTime);
		// Converts milliseconds to seconds with three decimals; for example 12345 ms gives
		// Math.round(12345.0) / 1000 = 12.345.
		double time = (double) Math
				.round(((endTime - startTime) / 1000) * 1000) / 1000;

		Logger.e("downloading result :: " + resultMessage);
		// Any error, including a cancel, ends here. For a video, a POKKT campaign loses its stored
		// offer, and any other network loses the cached video file. The part file is deleted in
		// every case.
		if (resultMessage != null) {

			resultMessage = "cache error: " + resultMessage;

			if (info.getDownLoadType() == DownloadType.VIDEO_DOWNLOAD) {
				PokktState.isVideoAvailable = false;

				if (PokktUtils.currentVideoCampaign != null
						&& "POKKT".equalsIgnoreCase(PokktUtils.currentVideoCampaign
						.getNetwork().getName())) {
					PokktUtils.deleteVideoOffer(context, info.getOfferId());
				} else {
					try {
						// Failures while looking up or deleting the video file are only logged, so
						// the failure result is still returned.
						String videoUrl = PokktUtils.currentVideoCampaign
								.getVideoUrl(context, destinationFolderName);
						File videoFile = new File(videoUrl);
						FileUtils.deleteFiles(videoFile);

					} catch (Exception e) {
						Logger.printStackTrace(e);
					}
				}
			}

			if (!new File(partFilePath).delete())
				Logger.e("With downloadType "
						+ info.getDownLoadType().getDescription()
						+ " could not delete downloaded part file for error.");

			return new TaskResult(TaskResultType.TASK_RESULT_FAILURE,
					new String[] { resultMessage });
		} else {
			// The part file is deleted whether or not the copy succeeds. A failed copy skips the
			// block below and reaches the final failure result.
			boolean copied = FileUtils.copyFile(new File(partFilePath),
					new File(filePath));
			if (!new File(partFilePath).delete())
				Logger.e("With downloadType "
						+ info.getDownLoadType().getDescription()
						+ " could not delete downloaded part file for error.");

			if (copied) {
				if (info.getDownLoadType() == DownloadType.VIDEO_DOWNLOAD) {
					// A video counts as available only after its copy succeeds, and the campaign's
					// vc is stored with it.
					PokktState.isVideoAvailable = true;

					if (PokktUtils.currentVideoCampaign != null) {
						PokktUtils.setVideoVc(context,
								PokktUtils.currentVideoCampaign.getVc());
					}
				}

				if (info.getDownLoadType() == DownloadType.NOTIFICATION_IMAGE_DOWNLOAD) {

					// A notification image returns its cached path rather than the time, and it
					// never adds an offer row.
					return new TaskResult(TaskResultType.TASK_RESULT_SUCCESS,
							new String[] { filePath });
				}

				else if (PokktUtils.currentVideoCampaign != null
						&& "POKKT".equalsIgnoreCase(PokktUtils.currentVideoCampaign
								.getNetwork().getName())) {

					try {
						// Records the offer's expiry days, form URL and file path. If this throws,
						// the task reports failure even though the file is already cached.
						DbManager.addOrUpdateOffer(context, info.getOfferId(),
								info.getExpiryDays(),
								info.getCampaignFormUrl(), filePath,
								info.getDownLoadType());

						return new TaskResult(
								TaskResultType.TASK_RESULT_SUCCESS,
								new String[] { Double.toString(time) });
					} catch (Exception e) {

						Logger.printStackTrace(e);
						resultMessage = e.getMessage();
						return new TaskResult(
								TaskResultType.TASK_RESULT_FAILURE,
								new String[] { resultMessage });
					}
				} else
					return new TaskResult(TaskResultType.TASK_RESULT_SUCCESS,
							new String[] { Double.toString(time) });
			}
		}
		result = new TaskResult(TaskResultType.TASK_RESULT_FAILURE,
				new String[] { "File Downloaded but copy failed!!" });
		return result;
	}

	@Override
	@SuppressLint("Wakelock")
	protected void onPreExecute() {
		super.onPreExecute();

		// Without the permission no lock is taken, and the download runs without holding the CPU
		// awake.
		if (AndroidDeviceInfo.isPermissionAvailable(context,
				android.Manifest.permission.WAKE_LOCK)) {
			// take CPU lock to prevent CPU from going off if the user
			// presses the power button during download
			PowerManager pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm
					.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass()
							.getName());
			mWakeLock.acquire();
		}
	}
}
