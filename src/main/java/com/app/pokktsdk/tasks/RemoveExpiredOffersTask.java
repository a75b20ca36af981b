/*
 * Runs in the background to prune cached offers. It reads every row of the offer table, works out
 * how many whole days have passed since each row's use date, and deletes the offer through
 * PokktUtils when that count exceeds the row's expiry days. When the query returns no rows or a
 * null cursor, it instead sweeps the application's video, image, partial-video and partial-image
 * folders and deletes marked files left behind. The cursor and database are closed in finally on
 * every path. The outcome is reported as a success or failure TaskResult.
 */
package com.app.pokktsdk.tasks;

import android.content.Context;
import android.database.Cursor;

import com.app.pokktsdk.PokktConfig;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.util.DataBase;
import com.app.pokktsdk.util.FileUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.PokktUtils;

import java.io.File;
import java.util.List;

/**
 * Task to delete offers whose ExpiryDate is past today's date
 */
public class RemoveExpiredOffersTask extends BaseAsyncTask<Void> {

    public RemoveExpiredOffersTask(Context p_context, PokktConfig p_config, TaskCallback p_callback) {
        super(p_context, p_config, p_callback);
    }

    @Override
    protected TaskResult doInBackground(Void... p_params) {
        Cursor l_cursor = null;
        DataBase l_dataBase = new DataBase(context);

        try {
            // The database must be opened before the query; the finally block closes it again even
            // if the open or any later step throws.
            l_dataBase.open();

            l_cursor = l_dataBase.query("tbl_offer", 1, null, null);
            if (l_cursor != null && l_cursor.getCount() > 0) {

                // The count check guarantees a first row, and moveToFirst must come before the
                // do-while because the loop body reads the current row before advancing.
                l_cursor.moveToFirst();
                do {

                    // use_date is parsed below as a millisecond timestamp. A null or non-numeric
                    // value throws, which ends the whole loop in the failure result and leaves
                    // later rows unchecked.
                    String l_useDate = l_cursor.getString(l_cursor.getColumnIndex("use_date"));
                    Logger.e("Used date: " + l_useDate);

                    String l_expiryDays = l_cursor.getString(l_cursor.getColumnIndex("expiry_days"));

                    long l_dateDifference = System.currentTimeMillis() - Long.parseLong(l_useDate);
                    Logger.e("Used date difference: " + l_dateDifference);

                    // The divisor is 86,400,000 ms per day, and both operands are long, so the
                    // quotient is truncated before it becomes a float. For example, 164,160,000 ms
                    // (1.9 days) gives 1.0.
                    float l_days = l_dateDifference / (1000 * 60 * 60 * 24);
                    Logger.e("Used days: " + l_days);

                    // The comparison is strictly greater. With expiry_days 1, an offer used 1.9
                    // days ago gives 1.0 and is kept; it is deleted once 2 whole days have passed.
                    if (l_days > Float.parseFloat(l_expiryDays)) {
                        String l_offerId = l_cursor.getString(l_cursor.getColumnIndex("offer_id"));
                        Logger.e("Expired offer : deleting: " + l_offerId);
                        PokktUtils.deleteVideoOffer(context, l_offerId);
                    }
                } while (l_cursor.moveToNext());

            } else {
                // With no offer rows, any media still on disk belongs to no offer. In each folder
                // only names containing the marker string are deleted, so other files stay.
                Logger.i("Offer Table Empty !");
                String l_videoFolderName = FileUtils.getVideoFolderName(pokktConfig.getApplicationId());
                String l_imageFolderName = FileUtils.getImageFolderName(pokktConfig.getApplicationId());
                String l_videoPartFolderName = FileUtils.getVideoPartFolderName(pokktConfig.getApplicationId());
                String l_imagePartFolderName = FileUtils.getImagePartFolderName(pokktConfig.getApplicationId());

                List<String> l_videoFiles = FileUtils.getAllFiles(context, l_videoFolderName);
                List<String> l_imageFiles = FileUtils.getAllFiles(context, l_imageFolderName);
                List<String> l_videoPartFiles = FileUtils.getAllFiles(context, l_videoPartFolderName);
                List<String> l_imagePartFiles = FileUtils.getAllFiles(context, l_imagePartFolderName);

                if (!l_videoFiles.isEmpty()) {
                    for (String l_fileName : l_videoFiles) {
                        if (l_fileName.contains("POKKT")) {
                            // The listed names are bare file names, so the folder path is prefixed
                            // to reach the file.
                            File l_fileObject = new File(FileUtils.getFilePath(context, l_videoFolderName) + "/" + l_fileName);
                            FileUtils.deleteFiles(l_fileObject);
                        }
                    }
                }

                if (!l_imageFiles.isEmpty()) {
                    for (String l_fileName : l_imageFiles) {
                        if (l_fileName.contains("POKKT")) {
                            File l_fileObject = new File(FileUtils.getFilePath(context, l_imageFolderName) + "/" + l_fileName);
                            FileUtils.deleteFiles(l_fileObject);
                        }
                    }
                }

                if (!l_videoPartFiles.isEmpty()) {
                    for (String l_fileName : l_videoPartFiles) {
                        if (l_fileName.contains("POKKT")) {
                            File l_fileObject = new File(FileUtils.getFilePath(context, l_videoPartFolderName) + "/" + l_fileName);
                            FileUtils.deleteFiles(l_fileObject);
                        }
                    }
                }

                if (!l_imagePartFiles.isEmpty()) {
                    for (String l_fileName : l_imagePartFiles) {
                        if (l_fileName.contains("POKKT")) {
                            File l_fileObject = new File(FileUtils.getFilePath(context, l_imagePartFolderName) + "/" + l_fileName);
                            FileUtils.deleteFiles(l_fileObject);
                        }
                    }
                }
            }
            // Success is returned whether or not anything was deleted.
            return new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, new String[]{"Removed expired campaign if any"});

        } catch (Exception l_e) {
            // Any exception, such as a parse error or a failing delete, stops the remaining rows
            // or files from being processed.
            Logger.printStackTrace(l_e);
            return new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{"Removing expired campaign failed : "});

        } finally {
            // The cursor is closed before the database that produced it.
            if (l_cursor != null) {
                l_cursor.close();
            }
            l_dataBase.close();
        }
    }
}
