/*
 * Stand-in for the Play Games sample's BaseGameActivity (BaseGameUtils, in the game's modified
 * form): an activity that owns a GameHelper, starts and stops it with its own lifecycle and hears
 * its sign-in result (onSignInSucceeded / onSignInFailed, left to the game).
 */
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.Invitation;

public abstract class BaseGameActivity extends Activity implements GameHelper.GameHelperListener {

    protected GameHelper mHelper;

    public GameHelper getGameHelper() {
        if (mHelper == null) {
            mHelper = new GameHelper(this);
            mHelper.setup(this);
        }
        return mHelper;
    }

    public GameHelper getGameHelperOrNullIfDoesntExist() {
        return mHelper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getGameHelper();
    }

    @Override
    protected void onStart() {
        super.onStart();
        getGameHelper().onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getGameHelper().onStop();
    }

    public GoogleApiClient getApiClient() {
        return getGameHelper().getApiClient();
    }

    public Invitation getInvitation() {
        return getGameHelper().getInvitation();
    }
}
