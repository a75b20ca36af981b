/*
 * Matches locally stored pending transactions against the server and adds up the coins the server
 * confirms. The database step collects the ids of rows whose status column is "0" into one
 * comma-separated string. The server step encodes that string in a JSON body and POSTs it. In the
 * response, an entry with status "-1" marks its local row "-1", and an entry with status "1" adds
 * its coins to the total and deletes its row. The fields db, pendingTransCursor and t_ids carry
 * state from the database step to the server step, which it calls directly.
 */
package com.app.pokktsdk.tasks;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.app.pokktsdk.PokktConfig;
import com.app.pokktsdk.enums.RequestMethodType;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.util.DataBase;
import com.app.pokktsdk.util.HashGeneratorUtils;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.Parser;
import com.app.pokktsdk.util.PokktUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CheckTransactionOperationTask extends BaseAsyncTask<Void>
{
    /**
     * Opened on first use and closed in the database step. updateTransactionTable opens its own
     * separate instance.
     */
    private DataBase db;
    private Cursor pendingTransCursor = null;
    /**
     * Ids are added as "id," for each row, then the last comma is removed. For example, ids a and
     * b give "a,b," and then "a,b".
     */
    private String t_ids = "";

    /**
     * UPDATE sets a row's status to -1. DELETE removes the row.
     */
    private static enum TransactionAction { DELETE, UPDATE }

    public CheckTransactionOperationTask(final Context context, final PokktConfig pokktConfig, final TaskCallback taskCallback)
    {
        super(context, pokktConfig, taskCallback);
    }

    private TaskResult checkTransactionStatusOnDatabase()
    {
        Logger.e("checkTransactionStatusOnDatabase called");

        if (db == null)
        {
            db = new DataBase(context);
            db.open();
        }

        if (pendingTransCursor == null)
        {
            Logger.e("when pending transaction cursor [c] is null");

            // Selects rows whose status column, DataBase.tables[0][6], equals "0", which are the
            // pending ones.
            pendingTransCursor = db.query("tbl_transaction", 0, DataBase.tables[0][6] + "=?",
                    new String[] { "0" }, null, null, null);
        }

        // With no pending rows, the cursor and database are closed and a failure is returned
        // without contacting the server.
        if (pendingTransCursor == null || pendingTransCursor.getCount() == 0)
        {
            if (pendingTransCursor != null)
            {
                pendingTransCursor.close();
            }
            db.close();
            return new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[] { "No pending coins available" });
        }

        if (Logger.getShouldLog())
        {
            // The cursor contents are dumped only when logging is enabled.
            DatabaseUtils.dumpCursor(pendingTransCursor);
        }

        if (pendingTransCursor.moveToFirst())
        {
            do
            {
                Logger.e("getting data from cursor");

                // Column 1 of each row is taken as the transaction id.
                final String tId = pendingTransCursor.getString(1);
                t_ids = t_ids + tId + ",";

                Logger.e("processing pending t_id " + tId);
            }
            while (pendingTransCursor.moveToNext());
        }

        // Once the loop ends, moveToNext has returned false, so the cursor sits after the last row
        // and the database is closed here.
        if (pendingTransCursor.isAfterLast())
        {
            if (db != null)
            {
                db.close();
            }
        }

        if (pendingTransCursor != null)
        {
            pendingTransCursor.close();
        }

        if (PokktUtils.hasValue(t_ids))
        {
            // drop the trailing separator
            final int lastCharIndex = t_ids.lastIndexOf(",");

            if (lastCharIndex != -1)
            {
                t_ids = t_ids.substring(0, lastCharIndex);
            }
        }

        // Runs the server step on the same background thread, using the t_ids just built.
        return checkTransactionStatusOnServer();
    }

    private TaskResult checkTransactionStatusOnServer()
    {
        int coinCount = 0;

        try
        {
            final JSONObject jsonObject = new JSONObject();

            // For example, the body becomes {"t_ids":"a,b"} before it is encoded.
            jsonObject.put("t_ids", t_ids);

            Logger.e("checkTransactionStatusOnServer request " + jsonObject.toString());

            String encryptedData = null;

            try
            {
                encryptedData = HashGeneratorUtils.getEncodedValue(jsonObject.toString());
            }
            catch (final Throwable encryptionException)
            {
                // If encoding fails, encryptedData stays null. No request is sent, the list stays
                // empty and the task reports failure.
                Logger.printStackTrace("CheckTransactionOperationTask Encoding Failed ... retry ...", encryptionException);
            }

            final StringBuilder request = new StringBuilder();

            HttpUtils.appendRequestParam(request, "fields=", encryptedData);

            // The list starts empty, so the loop below does nothing when no request was sent or
            // the response was empty.
            List<String[]> transactionDataList = new ArrayList<String[]>();

            if (encryptedData != null)
            {
                Logger.i("CheckTransactionOperationTask Request:https://www.sdkhost.example/mobile/checkTransaction?"
                        + request.toString());

                final String response = HttpUtils.reqPostORPut("https://www.sdkhost.example/mobile/checkTransaction?",
                        request.toString(), RequestMethodType.POST);

                if (PokktUtils.hasValue(response))
                {
                    transactionDataList = Parser.parseTransaction(response, context, pokktConfig);
                }
            }

            for (final String[] transactionData : transactionDataList)
            {
                // transactionData[0] == status
                // transactionData[1] == coins
                // transactionData[2] == t_id

                switch (transactionData[0])
                {
                    case "-1":
                    {
                        // The row is kept but marked "-1", so it no longer matches the "0" query
                        // on later runs.
                        updateTransactionTable (context, transactionData[2], TransactionAction.UPDATE);
                        break;
                    }
                    case "1":
                    {
                        int currentCoins = 0;

                        try
                        {
                            currentCoins = Integer.parseInt(transactionData[1]);
                        }
                        catch (final NumberFormatException parseException)
                        {
                            // Coins that cannot be parsed count as 0, but the row is still deleted
                            // below.
                            Logger.printStackTrace("CheckTransactionOperationTask Error while parsing coins ", parseException);
                        }

                        // For example, confirmed entries with coins "10" and "5" give coinCount
                        // 15.
                        coinCount += currentCoins;
                        Logger.e("CheckTransactionOperationTask " + transactionData[1]);

                        updateTransactionTable(context, transactionData[2], TransactionAction.DELETE);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        catch (Exception e)
        {
            Logger.printStackTrace(e);
        }

        // A total of zero means failure, whether no entry was confirmed or every confirmed entry
        // had 0 coins. Any other total is returned as a string.
        return coinCount == 0
                ? new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[] { " put msg here" })
                : new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, new String[] { Integer.toString(coinCount) });
    }

    /**
     * Each call opens its own database and closes it in finally, so an update or delete exception
     * is logged and the connection is still released.
     */
    private static void updateTransactionTable(final Context context, final String t_id, final TransactionAction action)
    {
        DataBase db = null;

        try
        {
            Logger.e("updateTransactionTable");

            db = new DataBase(context);
            db.open();

            if (action == TransactionAction.UPDATE)
            {
                db.update("tbl_transaction", new String[] { DataBase.tables[0][6] }, new String[] { "-1" },
                        DataBase.tables[0][1] + "=? ", new String[] { t_id });
            }
            else
            {
                db.delete("tbl_transaction", DataBase.tables[0][1] + "=? ", new String[] { t_id });
            }
        }
        catch (final Exception dbException)
        {
            Logger.printStackTrace(dbException);
        }
        finally
        {
            if (db != null)
            {
                db.close();
            }
        }
    }

    @Override
    protected TaskResult doInBackground(final Void... params)
    {
        // Starts with the database step, which then calls the server step itself.
        return checkTransactionStatusOnDatabase();
    }
}
