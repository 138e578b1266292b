/*
 * Converts between Music objects and table rows by column name for the song tables DbHelper uses.
 * build reads the cursor's current row, so the caller must move the cursor onto a row first.
 * deconstruct produces the eight shared columns, and its phone overload adds the phone column used
 * by fav_song.
 */
package com.ixbetia.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixbetia.model.Music;

public class SongBuilder extends DBBuilder<Music> {

    /**
     * Column positions come from getColumnIndex, so a query may list the columns in any order as
     * long as all eight are present.
     */
    @Override
    public Music build(Cursor c) {
        int sid_c = c.getColumnIndex("sid");
        int name_c = c.getColumnIndex("name");
        int author_c = c.getColumnIndex("author");
        int album_c = c.getColumnIndex("album");
        int img_c = c.getColumnIndex("img");
        int path_c = c.getColumnIndex("path");
        int lyric_c = c.getColumnIndex("lyric");
        int authorid_c = c.getColumnIndex("authorid");

        Music song = new Music();
        song.setId(c.getInt(sid_c));
        song.setName(c.getString(name_c));
        song.setAuthor(c.getString(author_c));
        song.setAlbum(c.getString(album_c));
        song.setImg(c.getString(img_c));
        song.setPath(c.getString(path_c));
        song.setLyric(c.getString(lyric_c));
        song.setAuthorId(c.getString(authorid_c));
        return song;
    }

    /**
     * Keys match the names build reads, so a row written from these values can be read back by
     * build.
     */
    @Override
    public ContentValues deconstruct(Music song) {
        ContentValues values = new ContentValues();
        values.put("sid", song.getId());
        values.put("name", song.getName());
        values.put("author", song.getAuthor());
        values.put("album", song.getAlbum());
        values.put("img", song.getImg());
        values.put("path", song.getPath());
        values.put("lyric", song.getLyric());
        values.put("authorid", song.getAuthorId());
        return values;
    }

    /**
     * Reuses the base mapping and adds phone, so a favourite row holds the eight song columns plus
     * its owner.
     */
    public ContentValues deconstruct(Music song, String phone) {
        ContentValues values = deconstruct(song);
        values.put("phone", phone);
        return values;
    }
}
