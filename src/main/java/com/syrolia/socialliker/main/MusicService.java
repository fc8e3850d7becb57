/*
 * Turns each start request into a playback command on the shared PlaybackManager. The play/pause
 * action toggles playback, next moves one song forward and previous moves one song back. Any other
 * action does nothing.
 */
package com.syrolia.socialliker.main;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.syrolia.socialliker.playback.PlaybackManager;

public class MusicService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PlaybackManager manager = PlaybackManager.getInstance();
        String action = intent.getAction();
        if ("com.syrolia.socialliker.ACTION_PLAY_PAUSE".equals(action))
            manager.playPause(this);
        else if ("com.syrolia.socialliker.ACTION_NEXT".equals(action))
            manager.skip(this, 1);
        else if ("com.syrolia.socialliker.ACTION_PREVIOUS".equals(action))
            manager.skip(this, -1);
        // Not sticky: after the process is killed the service is not restarted with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients only start it.
        return null;
    }
}
