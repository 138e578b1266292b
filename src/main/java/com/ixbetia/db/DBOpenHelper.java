/*
 * Opens the app's SQLite database through SQLiteOpenHelper, which calls onCreate on a fresh
 * install and onUpgrade when the stored version is below DB_VERSION. Both paths end in create,
 * which builds seven tables: favorite songs, local songs, the play list, downloads, user song
 * lists, their entries and play history. onUpgrade drops all seven first, so any version change
 * discards every stored row rather than migrating it.
 */
package com.ixbetia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper implements DBName
{
    private static final String DB_NAME = "ttcy_smh_db";
    /**
     * Raising this runs onUpgrade on existing installs, which wipes all tables; for example, a
     * database at version 7 is emptied on the first open at version 8.
     */
    private static final int DB_VERSION = 8;

    public DBOpenHelper(Context context)
    {
        // A null CursorFactory gives the default cursors.
        super(context, DB_NAME,null,DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Every statement in create uses IF NOT EXISTS. The song tables share the sid to authorid
        // columns, addtime defaults to local time where it is present, and play history alone keys
        // its rows by an autoincrementing sid instead of _id.
        create(db); 
    }
    
    /**
     * 创建数据库
     * @param db
     */
    private void create(SQLiteDatabase db)
    {
//   fav_song 歌曲收藏
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_SONG + " ( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "sid VARCHAR," 
                + "name VARCHAR," 
                + "author VARCHAR," 
                + "album VARCHAR,"
                + "img VARCHAR," 
                + "path VARCHAR,"
                + "lyric VARCHAR,"
                + "authorid VARCHAR,"
                + "phone VARCHAR" 			
                + ");");
//        本地歌曲
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_MUSIC_LOCAL_SONG + " ( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "sid VARCHAR," 
                + "name VARCHAR," 
                + "author VARCHAR," 
                + "album VARCHAR,"
                + "img VARCHAR," 
                + "path VARCHAR,"
                + "lyric VARCHAR,"
                + "authorid VARCHAR,"
                + "f_id INTEGER DEFAULT (0) ,"
                + "addtime DATETIME DEFAULT (datetime('now','localtime'))"	
                + ");");
//        播放列表
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_MUSIC_PLAY_LIST + " ( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "sid VARCHAR," 
                + "name VARCHAR," 
                + "author VARCHAR," 
                + "album VARCHAR,"
                + "img VARCHAR," 
                + "path VARCHAR,"
                + "lyric VARCHAR,"
                + "authorid VARCHAR,"
                + "addtime DATETIME DEFAULT (datetime('now','localtime'))" 			
                + ");");
//        下载列表
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_DOWN_LIST + " ( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "sid VARCHAR," 
                + "name VARCHAR," 
                + "author VARCHAR," 
                + "album VARCHAR,"
                + "img VARCHAR," 
                + "path VARCHAR,"
                + "lyric VARCHAR,"
                + "authorid VARCHAR,"
                + "addtime DATETIME DEFAULT (datetime('now','localtime'))" 		
                + ");");
//        创建  歌单
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_FAVLIST + " ( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
                + "name VARCHAR,"
                + "description VARCHAR"
                + ");");
//        用户歌单
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_FAVLIST_MUSIC + " ( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
                + "sid INTEGER NOT NULL,"
                + "fid INTEGER NOT NULL,"
                + "authorid VARCHAR"
                + ");");

//播放历史
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_MUSIC_HISTORY_LIST + " ( "
                + "sid INTEGER PRIMARY KEY AUTOINCREMENT," 
                + "name VARCHAR," 
                + "author VARCHAR," 
                + "album VARCHAR,"
                + "img VARCHAR," 
                + "path VARCHAR,"
                + "lyric VARCHAR,"
                + "authorid VARCHAR,"
                + "addtime DATETIME DEFAULT (datetime('now','localtime'))" 			
                + ");");
        
    }
    /**
     * oldVersion and newVersion are not read, so every upgrade takes the same drop-and-recreate
     * path.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
       
	   // No table declares foreign keys, so the drop order carries no constraint.
	   db.execSQL("DROP TABLE IF EXISTS "+ TABLE_FAVLIST);
	   db.execSQL("DROP TABLE IF EXISTS "+ TABLE_FAVLIST_MUSIC);
	   db.execSQL("DROP TABLE IF EXISTS "+ TABLE_MUSIC_LOCAL_SONG);
	   db.execSQL("DROP TABLE IF EXISTS "+ TABLE_MUSIC_PLAY_LIST);
	   db.execSQL("DROP TABLE IF EXISTS "+ TABLE_SONG);
	   db.execSQL("DROP TABLE IF EXISTS "+ TABLE_DOWN_LIST);
	   db.execSQL("DROP TABLE IF EXISTS "+ TABLE_MUSIC_HISTORY_LIST);
       // Rebuilds the empty schema with the same statements onCreate uses.
       create(db);
    }

}
