/*
 * Checks the home-screen widget end to end under Robolectric. Each test resets the playback
 * singleton and seeds four media rows, three of them music. Only album 1 is given artwork. A
 * shadowed AppWidgetManager inflates every pushed RemoteViews into a real View, so tests can click
 * it and read it back. press clicks a button and runs the resulting service start by hand.
 * assertShown drains the main looper, then checks the title, the play/pause icon colour and the
 * art width.
 */
package com.syrolia.socialliker.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.*;

import com.bumptech.glide.*;
import com.google.common.util.concurrent.MoreExecutors;
import com.syrolia.socialliker.R;
import com.syrolia.socialliker.main.*;
import com.syrolia.socialliker.playback.PlaybackManager;
import com.syrolia.socialliker.util.ArtworkUtils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandardWidgetTest.WidgetHost.class)
public class StandardWidgetTest {

    /**
     * Opaque colours expected at the centre pixel of the play and pause icons.
     */
    private static final int PLAY = 0xFF2EA043;
    private static final int PAUSE = 0xFFE67814;

    /** The update that Robolectric leaves out; a push replaces the whole widget. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Kept in a static field because this shadow cannot reach the test instance; every
            // push replaces it.
            widget = views.apply(RuntimeEnvironment.getApplication(), null);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private static View widget;

    @Before
    public void place() {
        // Clears the singleton so position and player from one test do not carry into the next.
        ReflectionHelpers.setStaticField(PlaybackManager.class, "instance", null);
        if (!Glide.isSetup()) // loads on this thread, answers through the main looper
            Glide.setup(new GlideBuilder(app).setDiskCacheService(MoreExecutors.newDirectExecutorService())
                    .setResizeService(MoreExecutors.newDirectExecutorService()));
        // Gives every media source a 1000 ms duration and no preparation delay, so
        // MediaPlayer.create succeeds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        for (int album = 1; album <= 4; album++) {
            ContentValues song = new ContentValues();
            song.put("title", "Song " + album);
            song.put("album_id", album);
            // The fourth row is not music, so the query's is_music filter leaves only Song 1 to
            // Song 3.
            song.put("is_music", album < 4 ? 1 : 0);
            app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
        }
        // Only album 1 has an artwork stream; albums 2 and 3 exercise the fallback.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(ArtworkUtils.getAlbumArtUri(1),
                () -> app.getResources().openRawResource(R.drawable.ic_pause_black_48dpoo));
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(StandardWidget.class, R.layout.widget_standard007);
        // Runs pending main-looper work, including Glide's responses, so the first widget push has
        // happened.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void press(int id) {
        widget.findViewById(id).performClick();
        // The click only records the start request, so the service is built from that recorded
        // intent and its command is run directly.
        Robolectric.buildService(MusicService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    private void assertShown(String title, int icon, int artWidth) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = widget.findViewById(R.id.textTitle);
        ImageView playPause = widget.findViewById(R.id.imgPlayPause);
        ImageView art = widget.findViewById(R.id.imgArt);
        assertEquals(title, text.getText().toString());
        // The icon's centre pixel distinguishes the play and pause bitmaps.
        assertEquals(icon, ((BitmapDrawable) playPause.getDrawable()).getBitmap().getPixel(24, 24));
        // A width of 48 means album 1's artwork loaded; 128 is what the fallback shows.
        assertEquals(artWidth, art.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void placingShowsTheSongItsArtAndThePlayIcon() {
        assertShown("Song 1", PLAY, 48);
    }

    @Test
    public void playPausePlaysThenPauses() {
        // With no player yet, play/pause calls skip(0), so Song 1 starts and the pause icon shows.
        press(R.id.imgPlayPause);
        assertShown("Song 1", PAUSE, 48);
        // A metadata update alone must not reset the play/pause icon.
        new StandardWidget().onReceive(app, new Intent("com.syrolia.socialliker.update.metadata"));
        assertShown("Song 1", PAUSE, 48);
        press(R.id.imgPlayPause);
        assertShown("Song 1", PLAY, 48);
    }

    @Test
    public void nextAndPreviousGoRoundAndMissingArtFallsBack() {
        press(R.id.imgPrevious);
        // Previous wraps from position 0 to (0 - 1 + 3) % 3 = 2, Song 3, whose missing art falls
        // back.
        assertShown("Song 3", PAUSE, 128);
        press(R.id.imgNext);
        // Next wraps from position 2 to (2 + 1 + 3) % 3 = 0, back to Song 1.
        assertShown("Song 1", PAUSE, 48);
    }

    @Test
    public void tappingTheArtOpensMainActivity() {
        widget.findViewById(R.id.imgArt).performClick();
        // The click fires the art's pending intent, which Robolectric records as a started
        // activity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
    }
}
