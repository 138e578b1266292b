/*
 * Stores and reads a user's songs in several SQLite tables: per-phone favourites (fav_song),
 * downloads, play history, the play list and local songs. Each public method opens the helper's
 * writable database through getDb, works through the shared db and cursor fields, and closes what
 * it opened before returning. Rows become Music objects through SongBuilder.build, and Music
 * objects become column values through SongBuilder.deconstruct, so each table's columns must carry
 * the names that builder reads and writes. Most add methods work as an upsert: update by key, then
 * insert when no row changed.
 */
package com.ixbetia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixbetia.model.Music;

import java.util.ArrayList;
import java.util.List;

public class DbHelper implements DBName {

    /**
     * Two separate flag groups, each counting up from 0: favourites (song 0, album 1) and local or
     * list views (song 0 up to history list 6), so values from different groups compare equal and
     * only make sense within their own group.
     */
    public final static int FLAG_FAV_SONG = 0;
    public final static int FLAG_FAV_Album = FLAG_FAV_SONG + 1;
    public final static int FLAG_LOCAL_SONG = 0;
    public final static int FLAG_LOCAL_SINGER = FLAG_LOCAL_SONG + 1;
    public final static int FLAG_LOCAL_ALBUM = FLAG_LOCAL_SINGER + 1;
    public final static int FLAG_LOCAL_FOLDER = FLAG_LOCAL_ALBUM + 1;
    public final static int FLAG_PLAY_LIST = FLAG_LOCAL_FOLDER + 1;
    public final static int FLAG_DOWN_LIST = FLAG_PLAY_LIST + 1;
    public final static int FLAG_MUSIC_HISTORY_LIST = FLAG_DOWN_LIST + 1;

    /**
     * Reassigned at the start of each call, these hold the handle and cursor of the latest call
     * only; the methods close them before returning rather than keeping them open between calls.
     */
    SQLiteDatabase db;
    Cursor cursor = null;
    private DBOpenHelper helper;
    SongBuilder songBuilder;

    /**
     * Only creates the open helper and the builder; no database is opened until a method calls
     * getDb.
     */
    public DbHelper(Context context) {
        helper = new DBOpenHelper(context);
        songBuilder = new SongBuilder();
    }

    private SQLiteDatabase getDb() {
        return helper.getWritableDatabase();
    }

    /**
     * Returns 0 when the song was inserted and -1 when a row with the same name and phone already
     * exists; a song whose name is null is matched as the text "null" because of the string
     * concatenation.
     */
    public int addCollectSong(Music song, String phone) {
        db = getDb();
        // The phone overload adds the phone column, so each favourite row belongs to one phone.
        ContentValues values = songBuilder.deconstruct(song, phone);
        String[] args = {song.getName() + "", phone};

        String sql = "SELECT COUNT(*) FROM fav_song WHERE name = ? AND phone = ?";
        int result = 0;
        //判断是否已经添加过 name + phone
        cursor = db.rawQuery(sql, args);
        // COUNT(*) yields one row: num 0 means no match, so the insert runs, while a num of 1 or
        // more gives -1 without writing.
        if (cursor.moveToNext()) {
            int num = (int) cursor.getLong(0);
            if (num == 0) {
                db.insert("fav_song", null, values);
            } else {
                //已经存在
                result = -1;
            }
        }

        cursor.close();
        db.close();
        return result;
    }

    //删除收藏音乐
    public void removeCollectSong(Music song, String phone) {
        // Removes every fav_song row matching both name and phone, so duplicates under one phone
        // all go at once.
        db = getDb();
        String whereClause = "name = ? and phone = ?";
        String[] whereArgs = {song.getName() + "", phone};
        db.delete("fav_song", whereClause, whereArgs);
        db.close();
    }

    /**
     * Returns music_local rows whose sid is not among the songs of fav list fid; the nested
     * subquery narrows tb_favlist_music to the sids of that list. An empty list comes back when
     * nothing matches, and on an exception whatever was gathered before it.
     */
    public List<Music> getMusicByNotInFavlist(int fid) {
        db = getDb();
        List<Music> scanSongs = null;
        try {
            scanSongs = new ArrayList<Music>();
            String sql = "SELECT * FROM music_local WHERE sid NOT IN (SELECT sid FROM tb_favlist_music WHERE sid IN (SELECT sid FROM tb_favlist_music WHERE fid = ?) )";
            cursor = db.rawQuery(sql, new String[]{fid + ""});

            while (cursor.moveToNext()) {
                Music musicInFo = songBuilder.build(cursor);
                scanSongs.add(musicInFo);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
            db.close();
        }
        return scanSongs;
    }

    /**
     * Counts tb_favlist_music rows for the list, giving 0 when the list has none.
     */
    public int getFavMusicNum(int fid) {
        db = getDb();
        String sql = "Select count(*) from tb_favlist_music where fid = ?";
        cursor = db.rawQuery(sql, new String[]{fid + ""});
        int result = 0;
        if (cursor.moveToNext()) {
            result = (int) cursor.getLong(0);
        }
        cursor.close();
        db.close();
        return result;
    }

    //获取收藏的音乐
    public List<Music> getCollectMusic(String phone) {
        // Reads every favourite for this phone with SELECT *, and build finds its columns by name,
        // so the extra phone column is ignored.
        List<Music> musics = null;
        try {
            db = getDb();
            musics = new ArrayList<Music>();
            String sql = "SELECT * FROM fav_song WHERE phone = ?";
            cursor = db.rawQuery(sql, new String[]{phone});

            while (cursor.moveToNext()) {
                Music music = songBuilder.build(cursor);
                musics.add(music);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
            db.close();
        }
        return musics;
    }

    //获取下载列表数据
    public List<Music> getDownList() {
        // Returns downloads sorted by name ascending; the projection lists all eight columns that
        // build reads.
        db = getDb();
        List<Music> list = new ArrayList<Music>();
        String[] colums = {"sid", "name", "author", "album", "img", "path", "lyric", "authorid"};
        cursor = db.query("tb_down_list", colums, null, null, null, null, "name asc");

        while (cursor.moveToNext()) {
            Music downMusic = songBuilder.build(cursor);
            list.add(downMusic);
        }
        cursor.close();
        db.close();

        return list;
    }

    /**
     * Upsert by sid: for a song with id 42 already listed, the update changes 1 row and nothing is
     * inserted; otherwise update returns 0 and a new row is added.
     */
    public void addDownMusic(Music music) {
        db = getDb();
        ContentValues values = songBuilder.deconstruct(music);
        String whereClause = "sid=?";
        String[] whereArgs = {music.getId()+""};
        int row_count = db.update("tb_down_list", values, whereClause, whereArgs);
        if(row_count == 0) {
            db.insert("tb_down_list", null, values);
        }
        db.close();
    }

    /**
     * Deletes the download row with this sid; an id that is not listed deletes nothing.
     */
    public void removeDownMusic(int musicId){
        db = getDb();
        String whereClause = "sid = ?";
        String[] whereArgs = {musicId+""};
        db.delete("tb_down_list", whereClause, whereArgs);
        db.close();
    }

    //历史添加
    public void addHistoryList(Music music) {
        // Same sid upsert as addDownMusic, so a replayed song keeps one history row instead of
        // gaining a duplicate.
        db = getDb();
        ContentValues values = songBuilder.deconstruct(music);
        String whereClause = "sid=?";
        String[] whereArgs = {music.getId()+""};
        int row_count = db.update("tb_music_history", values, whereClause, whereArgs);
        if(row_count == 0) {
            db.insert("tb_music_history", null, values);
        }
        db.close();
    }

    /**
     * Ordered by name ascending, so the returned list does not reflect the order in which songs
     * were played.
     */
    public List<Music> getHistoryList(){
        db = getDb();
        List<Music> list = new ArrayList<Music>();
        String[] colums = {"sid", "name", "author", "album", "img", "path", "lyric" ,"authorid"};
        cursor = db.query("tb_music_history", colums, null, null, null, null, "name asc");
        cursor.getCount();

        while (cursor.moveToNext()) {
            Music music = songBuilder.build(cursor);
            list.add(music);
        }
        cursor.close();
        db.close();

        return list;
    }

    public void removeHistoryMusic(int musicId){
        db = getDb();
        String whereClause = "sid = ?";
        String[] whereArgs = {musicId+""};
        db.delete("tb_music_history", whereClause, whereArgs);
        db.close();
    }

    /**
     * Writes the whole list over one database handle, upserting each song by sid, so a list
     * holding the same id twice leaves one row with the later song's values.
     */
    public void addPlayList(List<Music> list) {

        db = getDb();
        for (Music music : list) {
            ContentValues values = songBuilder.deconstruct(music);
            String whereClause = "sid=?";
            String[] whereArgs = {music.getId()+""};
            int row_count = db.update("music_playlist", values, whereClause, whereArgs);
            if(row_count == 0) {
                db.insert("music_playlist", null, values);
            }
        }
        db.close();
    }

    /**
     * Single-song form of the sid upsert above.
     */
    public void addPlayList(Music music) {
        db = getDb();
        ContentValues values = songBuilder.deconstruct(music);
        String whereClause = "sid=?";
        String[] whereArgs = {music.getId()+""};
        int row_count = db.update("music_playlist", values, whereClause, whereArgs);
        if(row_count == 0) {
            db.insert("music_playlist", null, values);
        }
        db.close();
    }


    /**
     * Returns the play list sorted by name; on an exception the trace is printed and the songs
     * read so far are returned.
     */
    public List<Music> getPlayList() {
        db = getDb();
        List<Music> list = null;
        try {
            list = new ArrayList<Music>();
            String[] colums = {"sid", "name", "author", "album", "img", "path", "lyric" ,"authorid"};
            cursor = db.query("music_playlist", colums, null, null, null, null, "name asc");
            cursor.getCount();

            while (cursor.moveToNext()) {
                Music music = songBuilder.build(cursor);
                list.add(music);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
            db.close();
        }
        return list;
    }
    /**
     * Deletes by sid, the same key the add methods use.
     */
    public void removePlayList(int id) {
        db = getDb();
        String whereClause = "sid = ?";
        String[] whereArgs = {id+""};
        db.delete("music_playlist", whereClause, whereArgs);
        db.close();
    }

    /**
     * A null where clause deletes every row of the play list table.
     */
    public void removeAllPlayList() {
        db = getDb();
        db.delete("music_playlist", null, null);
        db.close();
    }

    /**
     * A null where clause clears the whole history table.
     */
    public void removeAllHistoryList() {
        db = getDb();
        db.delete("tb_music_history", null, null);
        db.close();
    }

    /**
     * Writes to music_local keyed by path, not sid.
     */
    public void addLocalSong(Music song) {
        // The sid column is still written from getId, so a later list upsert by sid can match this
        // row.
        db = getDb();
        ContentValues values = songBuilder.deconstruct(song);
        String whereClause = "path=?";
        String[] whereArgs = {song.getPath()};
        int row_count = db.update("music_local", values, whereClause, whereArgs);
        if(row_count == 0) {
            db.insert("music_local", null, values);
        }
        db.close();
    }

    /**
     * Upserts each song into music_local by sid, or by path for a song without an id (0). On an
     * exception the trace is printed, the database is still closed, and songs written before the
     * failure remain.
     */
    public void addLocalSong(List<Music> list, int from_where) {
        try {

            db = getDb();
            for (Music music : list) {
                ContentValues values = songBuilder.deconstruct(music);
                // A song with id 0 has no usable sid, so its path becomes the key; for id 7 the
                // clause is sid=? with the argument "7".
                String whereClause = music.getId() == 0 ? "path=?" : "sid=?";
                String[] whereArgs = {music.getId() == 0 ? music.getPath() : music.getId()+""};
                int row_count = db.update("music_local", values, whereClause, whereArgs);
                if(row_count == 0) {
                    db.insert("music_local", null, values);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }


    /**
     * Returns every local song sorted by name, or an empty list when the table is empty.
     */
    public List<Music> getLocalList() {
        db = getDb();
        List<Music> list = null;
        try {
            list = new ArrayList<Music>();
            String[] colums = {"sid", "name", "author", "album", "img", "path", "lyric" ,"authorid"};
            cursor = db.query("music_local", colums, null, null, null, null, "name asc");

            while (cursor.moveToNext()) {
                Music music = songBuilder.build(cursor);
                list.add(music);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
            db.close();
        }
        return list;
    }

    public void removeLocalList(Music music) {
        db = getDb();
        String whereClause;
        String[] whereArgs;
        // Uses the same key choice as the list form of addLocalSong, path when id is 0 and sid
        // otherwise, so a song is deleted under the key it was saved with.
        if (music.getId() == 0) {
            whereClause = "path = ?";
            whereArgs = new String[]{music.getPath()};
        } else {
            whereClause = "sid = ?";
            whereArgs = new String[]{music.getId()+""};
        }
        db.delete("music_local", whereClause, whereArgs);
        db.close();
    }
}
