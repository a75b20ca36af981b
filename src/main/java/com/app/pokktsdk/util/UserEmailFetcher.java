/*
 * Returns the name of the first Google-type account on the device as a possible email address, but
 * only when the GET_ACCOUNTS permission is present. There are three outcomes: an empty string
 * without the permission, null when no such account exists, and the account name otherwise. Any
 * failure is logged and rethrown as a PokktException.
 */
package com.app.pokktsdk.util;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.app.pokktsdk.exceptions.PokktException;

public class UserEmailFetcher {
    private static Account getAccount(AccountManager mAccountManager) throws PokktException {
        try {
            // The first element of the returned array is taken, in whatever order AccountManager
            // returns the accounts.
            android.accounts.Account[] accounts = mAccountManager.getAccountsByType("com.google");
            android.accounts.Account account;
            if (accounts.length > 0)
                account = accounts[0];
            else
                account = null;
            return account;
        } catch (Exception exception) {
            Logger.printStackTrace(exception);
            throw new PokktException("Exception in getting accounts !");
        }
    }

    public static String getEmail(Context context) throws PokktException{
        try {
            // The empty string stays as the result only when the permission check fails.
            String possibleEmail = "";
            if(AndroidDeviceInfo.isPermissionAvailable(context, Manifest.permission.GET_ACCOUNTS)) {
                Account account = getAccount(AccountManager.get(context));
                if (account == null) {
                    return null;
                } else {
                    possibleEmail = account.name;
                }
            }
            return possibleEmail;
        }catch (Exception e){
            Logger.printStackTrace(e);
            throw new PokktException("Exception in getting email !");
        }
    }
}
