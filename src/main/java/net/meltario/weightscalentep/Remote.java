/*
 * Gives out one shared instance, created lazily. Its methods forward messages to Android's Log,
 * using source as the log tag and "tag - message" as the text.
 */
package net.meltario.weightscalentep;

import android.util.Log;

public class Remote {

    private static Remote _instance;

    public static Remote getInstance(){
        if(_instance == null){
            _instance = new Remote();
        }

        return _instance;
    }

    public Remote() {
    }

    public void logDebug(String message, String tag, String source)
    {
        Log.d(source, tag + " - " + message);
    }

    public void logInfo(String message, String tag, String source)
    {
        Log.i(source, tag + " - " + message);
    }
}
