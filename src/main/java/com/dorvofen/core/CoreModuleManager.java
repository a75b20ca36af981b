package com.dorvofen.core;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the installed modules, with the time each was installed, and hands broadcasts on to them.
 */
public class CoreModuleManager {

    private final List<CoreModule> mModules = new ArrayList<CoreModule>();
    private final List<Long> mInstallTimes = new ArrayList<Long>();

    public CoreModuleManager() {
    }

    /** Adds the module once; returns false when it was already installed. */
    synchronized boolean addModule(CoreModule module) {
        if (mModules.contains(module)) {
            return false;
        }
        mModules.add(module);
        mInstallTimes.add(System.currentTimeMillis());
        return true;
    }

    synchronized List<CoreModule> getModules() {
        return new ArrayList<CoreModule>(mModules);
    }

    /** One "package:version:installTimeMillis" entry per installed module. */
    public synchronized String[] getInstallModules() {
        String[] result = new String[mModules.size()];
        for (int i = 0; i < result.length; i++) {
            CoreModule module = mModules.get(i);
            result[i] = module.getPackageName() + ":" + module.getInstalledVersionCode() + ":" + mInstallTimes.get(i);
        }
        return result;
    }

    public void onReceive(Context context, Intent intent) {
        for (CoreModule module : getModules()) {
            module.onReceive(context, intent);
        }
    }
}
