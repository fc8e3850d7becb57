/*
 * Holds one audio track read from the media store: its row id, title, artist and album id. All are
 * fixed at construction. The album id is a boxed Long, so it can hold null.
 */
package com.syrolia.socialliker.model;

public class Song {

    private final long id;
    private final String title;
    private final String artist;
    private final Long albumId;

    public Song(long id, String title, String artist, Long albumId) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.albumId = albumId;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public Long getAlbumId() {
        return albumId;
    }
}
