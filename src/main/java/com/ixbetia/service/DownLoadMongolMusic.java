/*
 * Runs as a service that queues song downloads, lets at most three transfers run at once, and
 * mirrors each task in the tb_downloadtaskmusic table and in the application's shared download
 * list. onCreate opens the database handles and takes the shared HTTP client. onStart reads an int
 * command from the "musicdown_servicetype" extra and routes it to the start, delete, clear,
 * resume, pause, load or bulk handlers. A new song first passes storage, duplicate-file and
 * network checks and is then reported to the server; only a success state adds it to musicItems
 * and hands it to startDownloadMusic. Each finished or failed transfer frees its slot in
 * currentDownloadItems and calls startDownloadMusic again, so the next waiting item can start.
 */
package com.ixbetia.service;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.ixbetia.R;
import com.ixbetia.config.Define;
import com.ixbetia.db.DbHelper;
import com.ixbetia.down.ContentValue;
import com.ixbetia.down.DowningMusicItem;
import com.ixbetia.down.DownloadFile;
import com.ixbetia.model.ApiBuildMap;
import com.ixbetia.model.Music;
import com.ixbetia.util.ApiUtils;
import com.ixbetia.util.EncryptionUtil;
import com.ixbetia.util.MusicApplication;
import com.ixbetia.util.SharePersistent;
import com.ixbetia.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 音乐下载服务
 */
public class DownLoadMongolMusic extends BaseService {

    public static final String TAG = "DownloadService";

    /** 存放当前的下载对象 该容器最多只放3个下载对象线程 */
    private Map<Long, DowningMusicItem> currentDownloadItems = new HashMap<Long, DowningMusicItem>();

    private String toPath;

    private ToastUtil toast;

    /**
     * Entity class handed to the FinalDb queries findAll and findAllByWhere.
     */
    private Class<DowningMusicItem> clazz;
    /**
     * FinalDb over "ttcy_smh_db.db", used here for reads; dbDatabase below is a raw handle on the
     * same file and does the writes.
     */
    private FinalDb finalDb;
    private FileUtil fileUtils;
    /**
     * Receives each finished song through addDownMusic, so it enters the local music library.
     */
    private DbHelper db;
    private SQLiteDatabase dbDatabase;
    private MusicApplication musicApp;// 全局对象
    private SharePersistent mSharePersistent;

    private String userIdKey = "UserId";
    /**
     * Static, so every instance of the service shares the client most recently taken from the
     * application in onCreate.
     */
    private static AsyncHttpClient httpClient = null;// 网络访问http Client
    /**
     * The queue of tasks in order; startDownloadMusic scans it from the front, so earlier waiting
     * items get free slots first. START_DOWNLOAD_LOADITEM replaces the whole list object with the
     * rows read from the database.
     */
    private List<DowningMusicItem> musicItems = new ArrayList<DowningMusicItem>();// 下载列表

    /**
     * Created with no Looper argument during field setup, so it posts to the thread that builds
     * the service.
     */
    private Handler handler = new Handler();
    /**
     * Republishes musicItems to the application every 500 ms, so other screens can read progress
     * values that the transfer callbacks write into the items.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            musicApp.setDownloadItems(musicItems);
            // Reposting itself is what makes the update repeat; the chain runs until onDestroy
            // removes the pending callback.
            handler.postDelayed(this, 500);
        }
    };

    /**
     * Stops the progress loop before closing the raw database handle.
     */
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(runnable);
        dbDatabase.close();
        Log.i(TAG, "服务停止");
    }

    /**
     * Sets up both database handles, the toast helper, file helper, HTTP client and preferences
     * that the command handlers use later.
     */
    public void onCreate() {
        super.onCreate();
        musicApp = MusicApplication.getInstance();
        clazz = DowningMusicItem.class;
        finalDb = FinalDb.create(getBaseContext(),
                "ttcy_smh_db.db");
        File dbFile = getBaseContext().getDatabasePath(
                "ttcy_smh_db.db");
        String dbPath = dbFile.getAbsolutePath();
        toast = new ToastUtil(getBaseContext());
        fileUtils = new FileUtil();
        httpClient = musicApp.getHttpClient();
        mSharePersistent = SharePersistent.getInstance();
        db = new DbHelper(getApplicationContext());
        // OPEN_READWRITE is given without CREATE_IF_NECESSARY, so the file must already exist when
        // this runs; FinalDb.create on the same name runs first.
        dbDatabase = SQLiteDatabase.openDatabase(dbPath, null,
                SQLiteDatabase.OPEN_READWRITE);
        Log.i(TAG, "服务开启成功");
    }

    /**
     * Called once per startService; every command arrives here as an int under
     * "musicdown_servicetype" and is handled by the matching case.
     */
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.i(TAG, "服务开始");

        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // A missing extra yields -1, which matches no case and falls through to default,
                // so the intent is ignored.
                int type =
                        bundle.getInt(
                                "musicdown_servicetype",
                                -1);// 获取消息类型

                switch (type) {

                    // 开始下载
                    case ContentValue.START_DOWNLOAD_MUSIC:
                        // The start command needs a DowningMusicItem under the "downloadurl"
                        // extra; getName is called on it without a null check.
                        DowningMusicItem sdmi = (DowningMusicItem) intent
                                .getSerializableExtra("downloadurl");
                        String song_name = sdmi.getName();
                        Log.i(TAG, "剩余SD卡存储大小：--" + FileUtil.getAvailableExternalMemorySize());
                        // FileUtil reports -1 when no external storage is usable; any value under
                        // 5120 is refused as too little space. Both checks stop the request before
                        // the server is contacted.
                        Long free_size = FileUtil.getAvailableExternalMemorySize();
                        if (free_size == -1) {
                            toast.showShortToast(R.string.sdcard_not_applicable);
                            break;
                        }
                        if (free_size < 5120L) {
                            toast.showShortToast(R.string.sdcard_space_small);
                            break;
                        }
                        // A song whose mp3 already exists under /IxbeTia/Song/ is refused by name,
                        // so a second request for the same title never reaches the server.
                        if (fileUtils.isFileExist("/IxbeTia/Song/"
                                + song_name + ".mp3")) {
                            toast.showShortToast(R.string.has_down_list);
                            break;
                        }
                        if (MusicApplication.CURRENT_NET_STATE == Define.NetWorkState.NONE) {
                            toast.showShortToast(R.string.net_err);
                            break;
                        }
                        // Falls back to an empty userId when none is stored; down still sends it.
                        String userId = mSharePersistent.getString(this,
                                userIdKey, "");
                        // Asynchronous: the item joins the queue only later, inside the response
                        // callback, and only if the server reports success.
                        down(userId, sdmi);
                        break;
                    // 删除下载
                    case ContentValue.DOWNLOAD_STATE_DELETE:
                        // The task to act on comes from the application's shared field, not from
                        // the intent.
                        DowningMusicItem dmi = musicApp
                                .getStopOrStartDownloadMusicItem();// 删除任务
                        deleteDownload(dmi, toPath, false);// 删除下载列表
                        break;
                    // 清空全部下载任务
                    case ContentValue.DOWNLOAD_STATE_CLEAR:
                        // The downing flag is cleared before the list is emptied.
                        musicApp.setDowning(false);
                        clearAllDownload();// 清空全部下载列表
                        break;
                    // 开启下载队列中的任务
                    case ContentValue.START_DOWNLOAD_ALLSTART:
                        setAllDownloadTaskStart();
                        break;
                    // Resume command: the item is again taken from the application's shared field;
                    // a null item leaves everything unchanged.
                    case ContentValue.DOWNLOAD_STATE_START:
                        DowningMusicItem dmdItem = musicApp
                                .getStopOrStartDownloadMusicItem();
                        if (dmdItem != null) {
                            startPasuingDownload(dmdItem, toPath);
                        }
                        break;
                    // 停止下载
                    case ContentValue.DOWNLOAD_STATE_SUSPEND:
                        DowningMusicItem smdItem = musicApp
                                .getStopOrStartDownloadMusicItem();
                        // The downing flag is cleared even when there is no item to pause.
                        musicApp.setDowning(false);
                        if (smdItem != null) {
                            // Passing false makes stopDownload persist the paused row and then
                            // look for another waiting task to start.
                            stopDownload(smdItem, false);
                        }
                        break;
                    case ContentValue.START_DOWNLOAD_LOADITEM:
                        // 列表已加载时不再读取数据库
                        if (musicItems != null && musicItems.size() != 0) {
                            break;
                        }
                        // Reads every saved task row into a new list object, replacing the
                        // in-memory queue.
                        musicItems = finalDb.findAll(clazz);
                        Log.d(TAG, "onStart():"+ clazz +"数据 ：" + musicItems);
                        if (musicItems != null && musicItems.size() != 0) {
                            // After loading, every item not already successful is set to SUSPEND
                            // in memory only; the rows keep their stored state, and nothing
                            // restarts until a start or resume command arrives.
                            for (int i = 0; i < musicItems.size(); i++) {
                                if(musicItems.get(i).getDownloadState()!=ContentValue.DOWNLOAD_STATE_SUCCESS)//去除下载完成的数据
                                    musicItems.get(i).setDownloadState(
                                        ContentValue.DOWNLOAD_STATE_SUSPEND);// 下列表状态设置
                            }
                            // Publishes the loaded list so the application sees it before the
                            // timer (if running) republishes it.
                            musicApp.setDownloadItems(musicItems);// 把下载列表加入主控制类
                        }
                        break;
                    // Bulk pause: every item in the list is suspended, whatever its state.
                    case ContentValue.START_DOWNLOAD_ALLSUSPEND:
                        setAllDownloadTaskSuspend();
                        break;
                    default:
                        break;
                }
            }
        }

    }

    /** 启动下载 */
    public void startDownloadMusic(final String toPathString,
            DowningMusicItem diItem) {
        // Scans the whole queue on each call: items in WATTING or EXCLOUDDOWNLOAD state start
        // while fewer than three are running; once three run, the else branch handles only diItem,
        // marking it EXCLOUDDOWNLOAD and saving its row, so it is picked up by a later scan.
        File outputFile = null;
        int size = musicItems.size();
        for (int i = 0; i < size; i++) {
            // 初次进入或之前状态 开始下载
            if (musicItems.get(i).getDownloadState() == ContentValue.DOWNLOAD_STATE_WATTING
                    || musicItems.get(i).getDownloadState() ==
                    ContentValue.DOWNLOAD_STATE_EXCLOUDDOWNLOAD) {
                // The three-slot limit counts entries in currentDownloadItems; they are removed on
                // success, failure, pause, delete, clear and bulk pause.
                if (currentDownloadItems.size() < 3) {// 判断下载内容是否超过3个
                    // Final so the transfer callbacks below can read and update this item.
                    final DowningMusicItem di = musicItems.get(i);// 获取下载对象信息
                    fileUtils.createSDDir("/IxbeTia/Song/");// 创建歌曲路径
                    final String name = di.getName();
                    // A name that yields a path is rejected, so the file stays inside
                    // /IxbeTia/Song/. The item is marked failed and does not take a slot.
                    if (!isPlainFileName(name + ".mp3")) {
                        Log.e(TAG, "startDownloadMusic : invalid file name " + name);
                        di.setDownloadState(ContentValue.DOWNLOAD_STATE_FAIL);// 下载失败
                        continue;
                    }
                    // A file that cannot be created marks the item failed and moves on without
                    // taking a slot.
                    try {
                        outputFile = fileUtils
                                .createSDFile("/IxbeTia/Song/" + name
                                        + ".mp3");
                    } catch (IOException e) {
                        Log.e(TAG, "startDownloadMusic :" + e.getMessage());
                        di.setDownloadState(ContentValue.DOWNLOAD_STATE_FAIL);// 下载失败
                        continue;
                    }
                    di.setFilePath(outputFile.getAbsolutePath());// 设置文件保存路径
                    Log.e(TAG, "startDownloadMusic :" + di.getFilePath());
                    // Setting DOWNLOADING before the transfer starts keeps later scans from
                    // starting this item a second time.
                    di.setDownloadState(ContentValue.DOWNLOAD_STATE_DOWNLOADING);// 准备开始下载状态
                    if (di.getUuid() == null) {
                        // The low 64 bits of a random UUID become the task's key, used both for
                        // currentDownloadItems and for the uuid column of the task table.
                        Long uuid = UUID.randomUUID().getLeastSignificantBits();
                        di.setUuid(uuid);// 设置下载对象标识符
                    }
                    if (di.getUuid() != null) {
                        // Taking the slot here, before the network transfer begins, makes the
                        // three-item count hold even while transfers are still connecting.
                        currentDownloadItems.put(di.getUuid(), di);// 下载对象加入类变量，标记当前在下载个数
                    }

                    // 开始下载
                    DownloadFile downloadFile =
                            download(di.getDownloadUrl(),
                                    outputFile.getAbsolutePath(),
                                    new AjaxCallBack<File>() {
                                        @Override
                                        public void onStart() {
                                            // Runs when the transfer begins and brings the task
                                            // table in line with this item: each stored row for
                                            // the same uuid is rewritten or deleted, and an item
                                            // with no row gets a new one.
                                            di.setDownloadState(ContentValue.DOWNLOAD_STATE_DOWNLOADING);// 设置开始下载
                                            Log.d(TAG, "开始任务 = " + di.getName());
                                            // 查询当前数据是否在在下载数据库
                                            List<DowningMusicItem> downloadTaskMusicList =
                                                    finalDb.findAllByWhere(
                                                            clazz,
                                                            "uuid=" + di.getUuid());
                                            if (downloadTaskMusicList != null
                                                    && downloadTaskMusicList
                                                            .size() != 0) {
                                                for (int j = 0; j < downloadTaskMusicList
                                                        .size(); j++) {
                                                    // A stored row counts as the same task when its uuid
                                                    // matches or when its name equals this item's name;
                                                    // a row that does not match triggers an insert
                                                    // instead.
                                                    if (downloadTaskMusicList
                                                            .get(j).getUuid() == di
                                                            .getUuid()
                                                            || downloadTaskMusicList
                                                                    .get(j)
                                                                    .getName()
                                                                    .equals(di
                                                                            .getName())) {
                                                        String sql = "";
                                                        // Nine values in column order, with the name
                                                        // repeated last for the WHERE Name=? placeholder of
                                                        // the UPDATE statements below.
                                                        Object[] updateArgs = new Object[] {
                                                                di.getMusicId(),
                                                                di.getName(),
                                                                di.getCurrentProgress(),
                                                                di.getProgressCount(),
                                                                di.getPercentage(),
                                                                di.getFilePath(),
                                                                di.getDownloadUrl(),
                                                                di.getUuid(),
                                                                di.getName() };
                                                        Object[] bindArgs = updateArgs;
                                                        // The stored row's previous state picks the
                                                        // statement; SUSPEND, DOWNLOADING and SUCCESS rows
                                                        // are rewritten with the current fields and a fixed
                                                        // state literal, and any other state deletes the row
                                                        // by name. The default label coming first has no
                                                        // effect on which case matches.
                                                        switch (downloadTaskMusicList
                                                                .get(j)
                                                                .getDownloadState()) {
                                                            default:
                                                                sql =
                                                                        "DELETE from tb_downloadtaskmusic WHERE Name=?;";// 删除数据库数据
                                                                // The DELETE takes only the name, so the nine-value
                                                                // array is swapped for a single argument.
                                                                bindArgs = new Object[] { di.getName() };
                                                                break;
                                                            // 之前已经暂停下载
                                                            case ContentValue.DOWNLOAD_STATE_SUSPEND:
                                                                sql =
                                                                        "UPDATE tb_downloadtaskmusic SET musicId=?,Name=?,currentProgress=?,progressCount=?,percentage=?,filePath=?,downloadUrl=?,uuid=?,downloadState=2 WHERE Name=?";
                                                                break;
                                                            // 之前已经在下载中
                                                            case ContentValue.DOWNLOAD_STATE_DOWNLOADING:
                                                                sql =
                                                                        "UPDATE tb_downloadtaskmusic SET musicId=?,Name=?,currentProgress=?,progressCount=?,percentage=?,filePath=?,downloadUrl=?,uuid=?,downloadState=3 WHERE Name=?";
                                                                break;
                                                            // 之前已经下载完成
                                                            case ContentValue.DOWNLOAD_STATE_SUCCESS:
                                                                sql =
                                                                        "UPDATE tb_downloadtaskmusic SET musicId=?,Name=?,currentProgress=?,progressCount=?,percentage=?,filePath=?,downloadUrl=?,uuid=?,downloadState=6 WHERE Name=?";
                                                                break;
                                                        }
                                                        dbDatabase.execSQL(sql, bindArgs);
                                                    } else {
                                                        dbDatabase
                                                                .insert("tb_downloadtaskmusic",
                                                                        null,
                                                                        setDbValues(di));
                                                    }
                                                }
                                            } else {
                                                // No stored row has this uuid, so a fresh row is
                                                // built from setDbValues.
                                                dbDatabase
                                                        .insert("tb_downloadtaskmusic",
                                                                null,
                                                                setDbValues(di));
                                            }
                                        }

                                        @Override
                                        public void onLoading(long count,
                                                long current) {
                                            super.onLoading(count, current);
                                            // count is the total size and current the amount
                                            // received so far; both are kept on the item for the
                                            // progress display and for the row written on pause or
                                            // failure.
                                            di.setProgressCount(count);
                                            di.setCurrentProgress(current);
                                            // current of 0 skips the division; otherwise count
                                            // must be nonzero. The product is taken in long, so
                                            // large sizes do not overflow: current 2,500 of count
                                            // 10,000 gives 250,000 / 10,000 = 25, shown as "25%".
                                            if (current != 0) {
                                                int progress =
                                                        (int) ((current * 100) / count);
                                                di.setPercentage(""
                                                        + progress + "%");// 下载百分比
                                            } else {
                                                di.setPercentage("0%");// 下载百分比
                                            }
                                            di.setDownloadState(ContentValue.DOWNLOAD_STATE_DOWNLOADING);
                                        }

                                        @Override
                                        public void onSuccess(File t) {
                                            // Order matters: the item is marked successful, its
                                            // slot freed, the song added to the library, its task
                                            // row and list entry removed, the list republished,
                                            // and only then is the queue scanned for the next
                                            // waiting task.
                                            super.onSuccess(t);

                                            di.setDownloadState(ContentValue.DOWNLOAD_STATE_SUCCESS);// 下载完成
                                            Log.i(TAG,
                                                    "下载成功：" + t.getAbsolutePath());
                                            // Freeing the slot before the rescan below lets the
                                            // next waiting item take it.
                                            currentDownloadItems.remove(di.getUuid());// (成功下载后移除)

                                            // 下载完成之后,添加到资源库
                                            Music music = new Music();
                                            music.setId(di.getMusicId());
                                            music.setAlbum(di.getAlbum());
                                            music.setAuthor(di.getAuth());
                                            music.setName(di.getName());
                                            music.setPath(di.getFilePath());
                                            music.setLyric(di.getLyric());
                                            music.setImg(di.getMusicImagePath());
                                            db.addDownMusic(music);

                                            // 下载成功,从数据库删除,然后从列表删除
                                            String sql =
                                                    "DELETE from tb_downloadtaskmusic WHERE Name=?;";// 删除下载表数据库数据
                                            // Deletes by name, so every task row with this title
                                            // goes, not only the one for this uuid.
                                            dbDatabase.execSQL(sql, new Object[] { di.getName() });
                                            musicItems.remove(di);
                                            musicApp.setDownloadItems(musicItems);

                                            // Null means no item is re-queued; only items already
                                            // waiting or excluded get started.
                                            startDownloadMusic(toPathString,
                                                    null);
                                        }

                                        @Override
                                        public void onFailure(Throwable t,
                                                String strMsg) {
                                            // The failed item stays in musicItems with FAIL state;
                                            // its slot is freed and its row updated, so the scan
                                            // skips it until some command sets it back to waiting.
                                            super.onFailure(t, strMsg);

                                            di.setDownloadState(ContentValue.DOWNLOAD_STATE_FAIL);// 下载失败
                                            Log.i(TAG,
                                                    "下载失败:"
                                                            + strMsg
                                                            + ":"
                                                            + di.getDownloadUrl()
                                                            + "："
                                                            + "\n原因："
                                                            + t.getMessage()
                                                            + "异常信息:"
                                                            + t.getLocalizedMessage());
                                            String msg =
                                                    di.getName()
                                                            + ":"
                                                            + getResources()
                                                                    .getString(
                                                                            R.string.downfailed);
                                            toast.showShortToast(msg);
                                            t.printStackTrace();

                                            // 移除失败任务
                                            currentDownloadItems.remove(di.getUuid());// 移除
                                            // Blocks whichever thread delivers this callback for
                                            // one second before the next scan starts.
                                            SystemClock.sleep(1000);
                                            startDownloadMusic(toPath, null);// 开启下一个下载

                                            // The state placeholder is bound from
                                            // di.getDownloadState(), which is FAIL at this point.
                                            String sql =
                                                    "UPDATE tb_downloadtaskmusic SET musicId=?,Name=?,currentProgress=?,progressCount=?,percentage=?,filePath=?,downloadUrl=?,uuid=?,downloadState=? WHERE Name=?";
                                            dbDatabase.execSQL(sql, new Object[] {
                                                    di.getMusicId(),
                                                    di.getName(),
                                                    di.getCurrentProgress(),
                                                    di.getProgressCount(),
                                                    di.getPercentage(),
                                                    di.getFilePath(),
                                                    di.getDownloadUrl(),
                                                    di.getUuid(),
                                                    di.getDownloadState(),
                                                    di.getName() });
                                            String failmsg =
                                                    di.getName()
                                                            +
                                                            ":"
                                                            +
                                                            getResources()
                                                                    .getString(
                                                                            R.string.downfailedreson);
                                            toast.showShortToast(failmsg);
                                            // Clears the shared downing flag after a failure.
                                            musicApp.setDowning(false);
                                        }
                                    });
                    // Keeping the transfer handle on the item lets pause, delete, clear and bulk
                    // pause call stopDownload on it later.
                    di.setDownloadFile(downloadFile);
                } else {
                    // 等待下载
                    // The passed item keeps one row: it gets its uuid here if it has none yet, and
                    // its row is updated by uuid, or added when there is none.
                    if (diItem != null) {
                        // EXCLOUDDOWNLOAD is one of the two states the scan above accepts, so this
                        // item starts on a later call once a slot frees.
                        diItem.setDownloadState(ContentValue.DOWNLOAD_STATE_EXCLOUDDOWNLOAD);
                        if (diItem.getUuid() == null)
                            diItem.setUuid(UUID.randomUUID().getLeastSignificantBits());
                        if (dbDatabase.update("tb_downloadtaskmusic", setDbValues(diItem), "uuid=?",
                                new String[] { "" + diItem.getUuid() }) == 0)
                            dbDatabase.insert("tb_downloadtaskmusic", null,
                                    setDbValues(diItem));
                    }
                }
            }
        }
    }

    /** 文件名不得包含目录部分 */
    private static boolean isPlainFileName(String fileName) {
        // getName returns only the last path segment, so the check passes only when the name has
        // no separator: "song.mp3" passes, while "a/b.mp3" gives "b.mp3" and is rejected. Null is
        // rejected.
        return fileName != null && fileName.equals(new File(fileName).getName());
    }

    /**
     * Builds the row for insert and update calls. SQLite column names ignore case, so "name" here
     * and "Name" in the raw SQL refer to the same column. A null uuid is stored as NULL.
     */
    private ContentValues setDbValues(DowningMusicItem di) {
        ContentValues values = new ContentValues();
        // An item queued in this session has no row id yet: setting Id to NULL fails an update.
        if (di.getId() != null)
            values.put("Id",
                    di.getId());
        values.put("name",
                di.getName());
        values.put(
                "currentProgress",
                di.getCurrentProgress());
        values.put(
                "progressCount",
                di.getProgressCount());
        values.put("isSelected",
                di.isSelected());
        values.put(
                "percentage",
                di.getPercentage());
        values.put("filePath",
                di.getFilePath());
        values.put("downloadUrl",
                di.getDownloadUrl());
        values.put("uuid",
                di.getUuid());
        values.put(
                "downloadState",
                di.getDownloadState());
        values.put("musicId",
                di.getMusicId());
        return values;
    }

    /** 每0.5s开启一次计时器 */
    private void startTimerUpdateProgress() {
        // Posts the progress runnable once; it then reposts itself every 500 ms, so each call adds
        // another chain.
        handler.postDelayed(runnable, 500);
    }

    /** 停止当前下载 */
    private void stopDownload(DowningMusicItem diItem, boolean isDel) {
        // Only a task that is running has an entry in currentDownloadItems; pausing a waiting or
        // suspended item reaches the else branch and only logs.
        DowningMusicItem dItem = currentDownloadItems.get(diItem.getUuid());
        if (dItem != null) {
            // 暂停当前下载状态
            String msg =
                    getResources().getString(R.string.downpause)
                            + dItem.getName();
            toast.showShortToast(msg);// 显示暂停

            // 停止当前的下载
            dItem.setDownloadState(ContentValue.DOWNLOAD_STATE_SUSPEND);// 下载暂停
            if (dItem.getDownloadFile() != null) {
                diItem.getDownloadFile().stopDownload();// 暂停下载对象
            }
            // The freed slot lets the rescan below start another waiting task.
            currentDownloadItems.remove(dItem.getUuid());// 移除

            // With isDel true the row is not written and no other task is started.
            if (!isDel) {
                String sql =
                        "UPDATE tb_downloadtaskmusic SET musicId=?,Name=?,currentProgress=?,progressCount=?,percentage=?,filePath=?,downloadUrl=?,uuid=?,downloadState=? WHERE Name=?";
                System.out.println(sql);
                // The row is found by name; its state is bound from the item, which is SUSPEND
                // here.
                dbDatabase.execSQL(sql, new Object[] {
                        dItem.getMusicId(),
                        dItem.getName(),
                        dItem.getCurrentProgress(),
                        diItem.getProgressCount(),
                        dItem.getPercentage(),
                        dItem.getFilePath(),
                        dItem.getDownloadUrl(),
                        dItem.getUuid(),
                        dItem.getDownloadState(),
                        dItem.getName() });

                startDownloadMusic(toPath, null);// 开启另外的下载
            }
            Log.i(TAG, "stopDownload ：" + dItem.getName() + "：任务暂停："
                    + dItem.getPercentage() + "状态：" + dItem.getDownloadState());
        } else {
            Log.i(TAG, "暂停失败,原因是未知的下载状态");
        }
    }

    /** 开始下载上一次暂停的 */
    private void startPasuingDownload(DowningMusicItem dmi, String toPathString) {
        // Matching items are set to WATTING, saved by uuid, and then passed to startDownloadMusic
        // as diItem, so when all three slots are busy the item is marked EXCLOUDDOWNLOAD and saved
        // for a later scan.
        for (int i = 0; i < musicItems.size(); i++) {
            if (dmi.getUuid() == musicItems.get(i).getUuid()) {
                musicItems.get(i).setDownloadState(ContentValue.DOWNLOAD_STATE_WATTING);
                String needdownload =
                        getResources().getString(R.string.downrestart)
                                + dmi.getName();
                toast.showShortToast(needdownload);
                // setDbValues leaves Id out when the item has none, so the update does not set the
                // row id to NULL.
                dbDatabase.update("tb_downloadtaskmusic",
                        setDbValues(musicItems.get(i)), "uuid=?",
                        new String[] { "" + musicItems.get(i).getUuid() });
                startDownloadMusic(toPathString, musicItems.get(i));
            }
        }
    }

    /** 删除下载任务 */
    private void deleteDownload(DowningMusicItem dmi, String toPathString,
            boolean isdelall) {
        // Steps run in this order: the row is deleted by name, the slot is freed, the item is
        // removed from the list, its transfer is stopped, and its partial file is deleted.
        String name = dmi.getName();

        String sql =
                "DELETE from tb_downloadtaskmusic WHERE Name=?;";
        Log.i(TAG, "deleteDownload() :" + sql);
        dbDatabase.execSQL(sql, new Object[] { name });// 移除
        Log.i(TAG, "删除 ：" + name);

        // No scan follows, so a waiting item does not take the freed slot until the next
        // startDownloadMusic call.
        currentDownloadItems.remove(dmi.getUuid());// 移除
        musicItems.remove(dmi);
        if (dmi.getDownloadFile() != null) {
            dmi.getDownloadFile().stopDownload();
        }
        if (!TextUtils.isEmpty(dmi.getFilePath())) {
            File file = new File(dmi.getFilePath());
            file.delete();
        }

        // 设置下载是否中断标志位
        if (musicItems.size() == 0) {
            musicApp.setDowning(false);
        }

    }

    /** 清空全部下载列表 */
    private void clearAllDownload() {
        // For every queued item, the row is deleted by name, any transfer is stopped and the file
        // on disk is removed; the lists are emptied only after the loop.
        for (int i = 0; i < musicItems.size(); i++) {

            String name = musicItems.get(i).getName();

            String sql =
                    "DELETE from tb_downloadtaskmusic WHERE Name=?;";
            Log.i(TAG, "clearAllDownload() :" + sql);
            dbDatabase.execSQL(sql, new Object[] { name });// 移除
            Log.i(TAG, "删除 ：" + name);

            if (musicItems.get(i).getDownloadFile() != null) {
                musicItems.get(i).getDownloadFile().stopDownload();
            }
            if (!TextUtils.isEmpty(musicItems.get(i).getFilePath())) {
                File file = new File(musicItems.get(i).getFilePath());
                file.delete();
            }
        }
        musicItems.clear();
        currentDownloadItems.clear();
        // Clears the list the application returns as well, so the shared view is empty too.
        musicApp.getDownloadItems().clear();
    }

    // 全部暂停
    private void setAllDownloadTaskSuspend() {
        // Every item in the list is paused, whatever its state; its row is rewritten with a fixed
        // state literal while the in-memory state becomes SUSPEND.
        for (int i = 0; i < musicItems.size(); i++) {
            DowningMusicItem sdmi = musicItems.get(i);
            sdmi.setDownloadState(ContentValue.DOWNLOAD_STATE_SUSPEND);// 下载暂停
            String sql =
                    "UPDATE tb_downloadtaskmusic SET musicId=?,Name=?,currentProgress=?,progressCount=?,percentage=?,filePath=?,downloadUrl=?,uuid=?,downloadState=4 WHERE Name=?";
            Log.i(TAG, "setAllDownloadTaskSuspend() : " + sql);
            // Nine values in column order, with the name repeated last for the WHERE clause.
            dbDatabase.execSQL(sql, new Object[] {
                    sdmi.getMusicId(),
                    sdmi.getName(),
                    sdmi.getCurrentProgress(),
                    sdmi.getProgressCount(),
                    sdmi.getPercentage(),
                    sdmi.getFilePath(),
                    sdmi.getDownloadUrl(),
                    sdmi.getUuid(),
                    sdmi.getName() });

            if (sdmi.getDownloadFile() != null) {
                sdmi.getDownloadFile().stopDownload();
            }
            // Slots are freed without a rescan, since every task is being paused.
            currentDownloadItems.remove(sdmi.getUuid());
        }



    }

    // 全部下载
    private void setAllDownloadTaskStart() {
        // Each item is set to WATTING, announced, saved by uuid, and passed to startDownloadMusic,
        // so the first call starts up to three waiting items and later calls find the slots
        // already taken.
        for (int i = 0; i < musicItems.size(); i++) {
            musicItems.get(i).setDownloadState(ContentValue.DOWNLOAD_STATE_WATTING);
            Toast.makeText(
                    getApplicationContext(),
                    musicItems.get(i).getName()
                            + ":" + "开始下载",
                    Toast.LENGTH_SHORT).show();
            dbDatabase.update("tb_downloadtaskmusic",
                    setDbValues(musicItems.get(i)), "uuid=?",
                    new String[] { "" + musicItems.get(i).getUuid() });
            startDownloadMusic(toPath, musicItems.get(i));
        }


    }

    /** 开启不同下载线程 */
    private DownloadFile download(String url, String targetFile,
            AjaxCallBack<File> callback) {
        // A new DownloadFile for each transfer gives every task its own handle to stop.
        return new DownloadFile().startDownloadFileByUrl(url, targetFile,
                callback);
    }

    /**
     * 下载(付费)
     * @param userId
     * @param diItem
     */
    private void down(String userId, final DowningMusicItem diItem) {
        // Reports the download to the server under "Down_Vip", sending userId and songId. userId
        // is "" when no UserId is stored. Once the server agrees, the item joins the queue.
        ApiBuildMap apiBuildMap = new ApiBuildMap(
                "Down_Vip");
        // An empty userId is sent as it stands when no UserId is stored.
        apiBuildMap.put("userId", userId);
        apiBuildMap.put("songId",
                String.valueOf(diItem.getMusicId()));
        // Only onSuccess is overridden: when parsing yields null or the state is not
        // RESULT_SUCCESS, the item is not queued and no message is shown.
        httpClient.get(ApiUtils.buildApi(apiBuildMap), new JsonHttpResponseHandler(false) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The response body is turned into JSON by EncryptionUtil before its "state" field
                // is read.
                JSONObject response = EncryptionUtil.parseResponse(responseString);
                if (response != null && Define.RESULT_SUCCESS.equals(response.optString("state"))) {
                    // The literal state 4 is set before the item joins the list.
                    diItem.setDownloadState(4);
                    musicItems.add(diItem);
                    musicApp.setDownloadItems(musicItems);
                    // Passing the item means that when three transfers are already running, it is
                    // marked EXCLOUDDOWNLOAD and saved to the table to start later.
                    startDownloadMusic(toPath, diItem);
                }
            }
        });
    }

}
