/*
 * Home-screen music widget provider that shows the current song's title, artist, album art and
 * play/pause icon, and wires its buttons to MusicService actions. onReceive turns two custom
 * broadcast actions into updateMode and calls onUpdate. onUpdate builds a fresh RemoteViews, binds
 * the click intents, sets the play/pause icon and hands off to updateMetadata. The widget is
 * pushed only at the end of that chain: directly when there is no current song, otherwise from the
 * Glide target once artwork (or the default artwork after a failure) is loaded. All three
 * updateMode branches run the same steps.
 */
package com.syrolia.socialliker.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.session.PlaybackState;
import android.util.Log;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.syrolia.socialliker.R;
import com.syrolia.socialliker.main.MainActivity;
import com.syrolia.socialliker.main.MusicService;
import com.syrolia.socialliker.model.Song;
import com.syrolia.socialliker.playback.PlaybackManager;
import com.syrolia.socialliker.util.ArtworkUtils;

public class StandardWidget extends AppWidgetProvider{

    private String logTag = "StandardWidget";
    // 1 = metadata changed, 2 = play/pause state changed; every push carries both
    private int updateMode = 0;

    /**
     * Only changes the icon on the given views without pushing them, so the change appears when
     * updateMetadata or the art target later calls updateAppWidget with this same views object.
     */
    private void updateState(Context context, RemoteViews views) {

        Log.d("StandardWidget", "update widget state");
        int playbackState = PlaybackManager.getInstance().getPlaybackState(context);
        if (playbackState == PlaybackState.STATE_PLAYING)
            views.setImageViewResource(R.id.imgPlayPause, R.drawable.ic_pause_black_48dpoo);
        else
            views.setImageViewResource(R.id.imgPlayPause, R.drawable.ic_play_arrow_black_48dpoo);
    }

    private void updateMetadata(final Context context, final RemoteViews views,
                                final AppWidgetManager manager, final ComponentName name) {

        Log.d("StandardWidget", "update widget metadata");

        Song songInformation = PlaybackManager.getInstance().getCurrentSong(context);
        // With no current song the views are pushed right away, keeping the layout's own title,
        // artist and art alongside the bound clicks and state icon.
        if (songInformation == null)
            manager.updateAppWidget(name, views);
        else {
            views.setTextViewText(R.id.textTitle, songInformation.getTitle());
            views.setTextViewText(R.id.textArtist, songInformation.getArtist());

            Long albumId = songInformation.getAlbumId();
            // The load is asynchronous, so the title, artist and icon set above reach the screen
            // only when WidgetArtTarget pushes the views with the bitmap.
            Glide.with(context).load(ArtworkUtils.getAlbumArtUri(albumId)).asBitmap().centerCrop().into(new WidgetArtTarget(views, manager, name, context));
        }
    }

    /**
     * Rebuilt on every update because each onUpdate starts from a new RemoteViews that has no
     * click handlers. setComponent names the same MusicService class the constructor already set.
     */
    private void bindClickIntents(Context context, RemoteViews views, ComponentName serviceName) {

        Intent actionPrevious = new Intent(context, MusicService.class)
                .setAction("com.syrolia.socialliker.ACTION_PREVIOUS")
                .setComponent(serviceName);
        views.setOnClickPendingIntent(R.id.imgPrevious,
                PendingIntent.getService(context, 12, actionPrevious, 0));

        Intent actionPlayPause = new Intent(context, MusicService.class)
                .setAction("com.syrolia.socialliker.ACTION_PLAY_PAUSE")
                .setComponent(serviceName);
        views.setOnClickPendingIntent(R.id.imgPlayPause,
                PendingIntent.getService(context, 13, actionPlayPause, 0));

        Intent actionNext = new Intent(context, MusicService.class)
                .setAction("com.syrolia.socialliker.ACTION_NEXT")
                .setComponent(serviceName);
        views.setOnClickPendingIntent(R.id.imgNext,
                PendingIntent.getService(context, 11, actionNext, 0));

        Intent openMainActivity = new Intent(context, MainActivity.class);
        // Tapping the artwork opens MainActivity rather than sending a playback action.
        views.setOnClickPendingIntent(R.id.imgArt,
                PendingIntent.getActivity(context, 0, openMainActivity, 0));
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        String className = getClass().getName();
        ComponentName componentName = new ComponentName(context.getPackageName(), className);

        String intentAction = intent.getAction();
        if(intentAction != null){

            // These ids go to onUpdate, but onUpdate pushes by ComponentName, which updates every
            // instance of this widget.
            int[] appWidgetIds = manager.getAppWidgetIds(componentName);
            // Actions are matched ignoring case. Any other action, including the system's periodic
            // update, is left to super.onReceive with updateMode unchanged.
            if (intentAction.equalsIgnoreCase("com.syrolia.socialliker.update.metadata")) {
                updateMode = 1;
                onUpdate(context, manager, appWidgetIds);

            } else if (intentAction.equalsIgnoreCase("com.syrolia.socialliker.update.state")) {
                updateMode = 2;
                onUpdate(context, manager, appWidgetIds);
            }
        }else {
            Log.d(logTag, "onReceive: no action");
        }
        // Runs after the custom handling. AppWidgetProvider dispatches only the standard widget
        // actions, so a custom action does not trigger a second onUpdate here.
        super.onReceive(context, intent);
        Log.d(logTag, "onReceive");
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Log.d(logTag, "onUpdate");

        ComponentName thisName = new ComponentName(context, StandardWidget.class);
        ComponentName serviceName =  new ComponentName(context, MusicService.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // A new RemoteViews replaces the whole widget content when pushed, so clicks, icon, text
        // and art must all be set on it before each push.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_standard007);
        bindClickIntents(context, views, serviceName);
        if (updateMode == 1) {
            updateState(context, views);
            updateMetadata(context, views, manager, thisName);
        } else if (updateMode == 2) {
            updateState(context, views);
            updateMetadata(context, views, manager, thisName);
        } else {
            updateState(context, views);
            updateMetadata(context, views, manager, thisName);
        }
    }

    /**
     * Keeps the views, manager and name so the push can happen after Glide finishes loading in the
     * background.
     */
    class WidgetArtTarget extends SimpleTarget<Bitmap> {

        final RemoteViews views;
        final AppWidgetManager manager;
        final ComponentName name;
        final Context context;

        WidgetArtTarget(RemoteViews views, AppWidgetManager manager, ComponentName name, Context context) {
            this.views = views;
            this.manager = manager;
            this.name = name;
            this.context = context;
        }

        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            // Pushes the complete views, so the text, icon and clicks set earlier appear together
            // with the art.
            views.setImageViewBitmap(R.id.imgArt, resource);
            manager.updateAppWidget(name, views);

        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            // Loads the bundled artwork at 128 by 128. The inner target overrides only
            // onResourceReady, so the widget is pushed only if this fallback load succeeds.
            super.onLoadFailed(e, errorDrawable);
            // Album art failed to load: fall back to the default artwork
            Glide.with(context).load(R.drawable.default_artoo).asBitmap().override(128, 128).centerCrop().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    views.setImageViewBitmap(R.id.imgArt, resource);
                    manager.updateAppWidget(name, views);
                }
            });

        }
    }

}
