/*
 * Plays the device's music, one song at a time, from a single shared instance. The song list is
 * queried again on every call, sorted by title, so position only indexes whatever list exists at
 * that moment. skip moves the position with wrap-around, replaces the MediaPlayer and broadcasts
 * metadata and state actions to this package. playPause toggles an existing player, or starts the
 * current song through skip when none exists yet.
 */
package com.syrolia.socialliker.playback;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.session.PlaybackState;
import android.provider.MediaStore.Audio.Media;

import com.syrolia.socialliker.model.Song;

import java.util.ArrayList;
import java.util.List;

public class PlaybackManager {

    /**
     * Created lazily on the first getInstance and kept for the process.
     */
    private static PlaybackManager instance;
    /**
     * Index into the title-sorted song list; skip keeps it below the list size it saw.
     */
    private int position;
    private MediaPlayer player;

    public static PlaybackManager getInstance() {
        if (instance == null)
            instance = new PlaybackManager();
        return instance;
    }

    private List<Song> getSongs(Context context) {
        List<Song> songs = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
                new String[]{Media._ID, Media.TITLE, Media.ARTIST, Media.ALBUM_ID},
                Media.IS_MUSIC + " != 0", null, Media.TITLE);
        // Columns are read by index in projection order: id, title, artist, album id.
        while (cursor.moveToNext())
            songs.add(new Song(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3)));
        cursor.close();
        return songs;
    }

    public Song getCurrentSong(Context context) {
        List<Song> songs = getSongs(context);
        // The modulo covers a list that shrank since position was set: position 2 with two songs
        // gives index 0.
        return songs.isEmpty() ? null : songs.get(position % songs.size());
    }

    public int getPlaybackState(Context context) {
        return player != null && player.isPlaying() ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED;
    }

    public void playPause(Context context) {
        if (player == null) {
            // A step of 0 loads and starts the song at the current position without moving.
            skip(context, 0);
            return;
        }
        if (player.isPlaying())
            player.pause();
        else
            player.start();
        // Only the state changes here, so the metadata broadcast is not sent.
        notifyWidget(context, "com.syrolia.socialliker.update.state");
    }

    public void skip(Context context, int step) {
        List<Song> songs = getSongs(context);
        if (songs.isEmpty())
            return;
        // Adding the size first keeps the result non-negative: from position 0 with three songs,
        // step -1 gives (0 - 1 + 3) % 3 = 2.
        position = (position + step + songs.size()) % songs.size();
        if (player != null)
            player.release();
        player = MediaPlayer.create(context,
                ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, songs.get(position).getId()));
        player.start();
        notifyWidget(context, "com.syrolia.socialliker.update.metadata");
        notifyWidget(context, "com.syrolia.socialliker.update.state");
    }

    private void notifyWidget(Context context, String action) {
        // setPackage restricts delivery to this app's own receivers.
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()));
    }
}
