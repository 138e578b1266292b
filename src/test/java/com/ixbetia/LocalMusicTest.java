/*
 * Exercises the app's local-music paths under Robolectric against the test server from TestHost.
 * These are scanning MediaStore and the app's song folder, one-off downloads through the song
 * dialog and BackgroundDownloadService, queued downloads through DownLoadMongolMusic and the
 * download manager, and the reminder dialog's join, ringtone and delete actions. setUp gives each
 * test a mounted card with free space and loads the bytes the server serves, which finished
 * downloads are compared against. Robolectric runs no services by itself, so the tests pull queued
 * start intents with nextStarted and deliver them to services they build. Queue state is read
 * straight from tb_downloadtaskmusic in ttcy_smh_db.db.
 */
package com.ixbetia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.view.View;
import android.widget.TextView;

import com.ixbetia.adapter.DowningAdapter;
import com.ixbetia.api.BeJsonBuilder;
import com.ixbetia.config.Define;
import com.ixbetia.config.LocalPathConfig;
import com.ixbetia.db.DbHelper;
import com.ixbetia.down.DowningMusicItem;
import com.ixbetia.model.Music;
import com.ixbetia.service.BackgroundDownloadService;
import com.ixbetia.service.DownLoadMongolMusic;
import com.ixbetia.service.MPlayerService;
import com.ixbetia.ui.activity.DialogFActivity;
import com.ixbetia.ui.activity.DownloadManagerAct;
import com.ixbetia.ui.activity.MainActivity;
import com.ixbetia.ui.activity.ReminderActivity;
import com.ixbetia.ui.activity.ScanMusicActivity;
import com.ixbetia.util.MusicApplication;
import com.ixbetia.util.SharePersistent;
import com.ixbetia.widget.HorizontalListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.StandInServer;

/** Local music: the scan, downloads, the download manager and the song reminder dialog. */
@RunWith(RobolectricTestRunner.class)
public class LocalMusicTest {

	private Application app;
	private StandInServer server;
	/**
	 * The served song bytes; each completed download in these tests must match them byte for byte.
	 */
	private byte[] served;

	@Before
	public void setUp() throws Exception {
		server = TestHost.server();
		app = RuntimeEnvironment.getApplication();
		// Called for the player service setup it performs; the returned service is not needed
		// here.
		TestHost.player();
		// the host's part: a mounted card with room on it
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers 100000 blocks with 50000 free and 50000 available, so the download's space
		// check passes. The rules test lowers both to 1.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		// The path is relative, so it resolves against the working directory the tests run from.
		served = Files.readAllBytes(new File("stubs/server/files/song.mp3").toPath());
	}

	// ---- job 1: scan

	@Test
	public void scanStoresDeviceAudioListsItWithCountAndTapPlays() throws Exception {
		// Registers DeviceAudio under the MediaStore authority so the scan's audio query reaches
		// the rows added below.
		DeviceAudio audio = Robolectric.setupContentProvider(DeviceAudio.class, MediaStore.AUTHORITY);
		String card = Environment.getExternalStorageDirectory().getPath();
		audio.add(11, "Tal", "Morning.mp3", card + "/Music/Morning.mp3");
		audio.add(12, "Nar", "Evening.MP3", card + "/Music/Evening.MP3");
		audio.add(13, "Altan", "Song 01.mp3", card + "/IxbeTia/Song/Song 01.mp3"); // the app's own folder
		audio.add(14, "Nar", "voice.ogg", card + "/Music/voice.ogg"); // not an mp3
		// two in the app's folder, with no id (its path is fixed when the class loads, and outlives a test)
		File[] folder = {new File(LocalPathConfig.LOCALPATH_LSONG, "Song 01.mp3"),
				new File(LocalPathConfig.LOCALPATH_LSONG, "Song 02.mp3")};
		folder[0].getParentFile().mkdirs();
		for (File file : folder) {
			try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
				// Gives each file a length of 2100000 bytes without writing any content.
				f.setLength(2100000);
			}
		}
		// the second ends in an ID3v1 tag: TAG, then title, artist and album of 30 bytes each
		try (RandomAccessFile f = new RandomAccessFile(folder[1], "rw")) {
			byte[] tag = new byte[128];
			String[] fields = {"TAG", "Zaya", "Tal", "Steppe"};
			// The update adds 3 after the first field and 30 after each later one. TAG sits at 0,
			// the title at 3, the artist at 33 and the album at 63, which fills the tag's standard
			// layout.
			for (int k = 0, at = 0; k < fields.length; at += k++ == 0 ? 3 : 30) {
				// Copies only each string's own bytes; the rest of each 30-byte field stays zero.
				System.arraycopy(fields[k].getBytes("UTF-8"), 0, tag, at, fields[k].length());
			}
			// The tag takes the last 128 bytes: offset 2100000 - 128 = 2099872.
			f.seek(f.length() - 128);
			f.write(tag);
		}

		ScanMusicActivity scan = Robolectric.buildActivity(ScanMusicActivity.class,
				new Intent(app, ScanMusicActivity.class)).setup().get();
		HorizontalListView list = (HorizontalListView) scan.findViewById(R.id.scanlist);
		// Nothing is listed before the scan button is pressed.
		assertEquals(0, list.getAdapter().getCount());

		scan.findViewById(R.id.scan_btn).performClick();
		// The scan finishes asynchronously, so this polls the list until it holds four rows. Only
		// then is the toast read.
		TestHost.waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals("Found 4 songs", TestHost.toast());
		List<Music> stored = new DbHelper(app).getLocalList(); // music_local, by name
		assertEquals("Evening.MP3", stored.get(0).getName());
		assertEquals(card + "/Music/Morning.mp3", stored.get(1).getPath());
		assertEquals(folder[1].getPath(), stored.get(3).getPath());
		// The ID3 tag supplies the folder file's name, artist and album. The artist and album come
		// back upper-cased, while the title keeps its case.
		assertEquals("Zaya", stored.get(3).getName());
		assertEquals("TAL", stored.get(3).getAuthor());
		assertEquals("STEPPE", stored.get(3).getAlbum());

		// Position 1 of the list is Morning.mp3, so the tap must start playback of that song.
		tap(list, 1);
		assertPlaying("Morning.mp3");
		// Deleted by hand because the folder path is shared by every test.
		folder[0].delete();
		folder[1].delete();
	}

	// ---- job 2: download a song

	@Test
	public void songDialogDownloadLandsAsFileAndRow() throws Exception {
		// Both steps come first: the song dialog's download entry needs the downloader bound to
		// MainActivity and a stored login.
		bindDownloader();
		login();
		Music song = song(0);
		String url = song.getPath();

		download(song);
		assertEquals(app.getString(R.string.down_list_success), TestHost.toast());
		// The notification id is the song id, so each download has its own progress notification.
		assertTrue(shadowOf(notifications()).getNotification(song.getId()) != null); // its progress

		// The transfer runs on another thread. The downloads row is the signal that the file has
		// been written.
		TestHost.waitFor(() -> !new DbHelper(app).getDownList().isEmpty());
		File file = songFile(song.getName());
		assertArrayEquals(served, Files.readAllBytes(file.toPath()));
		Music row = new DbHelper(app).getDownList().get(0);
		assertEquals(song.getId(), row.getId());
		assertEquals(file.getPath(), row.getPath());
		assertEquals(song.getAuthorId(), row.getAuthorId());
		// The server log must name the file that was asked for, taken from the last path segment
		// of the song's URL.
		assertTrue(server.log.contains(url.substring(url.lastIndexOf('/') + 1)));
		// Runs the main-thread work left by the completion, which cancels the notification.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(notifications()).getNotification(song.getId()) == null); // cancelled when done
	}

	// ---- job 3: the download manager's downloading tab

	@Test
	public void downloadingTabPausesResumesAndLandsMongolDownloads() throws Exception {
		ActivityController<DownloadManagerAct> controller = Robolectric.buildActivity(
				DownloadManagerAct.class, new Intent(app, DownloadManagerAct.class)).setup();
		DownloadManagerAct manager = controller.get();
		// Opening the downloading tab queues a DownLoadMongolMusic start with service type 10,
		// which lists the queued tasks. It is delivered to a service built here, with start id 1.
		manager.findViewById(R.id.tvv_downing).performClick();
		Intent listCommand = nextStarted(DownLoadMongolMusic.class);
		assertEquals(10, listCommand.getIntExtra("musicdown_servicetype", -1));
		ServiceController<DownLoadMongolMusic> service =
				Robolectric.buildService(DownLoadMongolMusic.class, listCommand).create().startCommand(0, 1);

		// nothing in the app sends the start command (99): the test sends the one a caller would
		Music first = song(3);
		start(service, first);
		// The first song downloads straight through. The finished download is a downloads row, and
		// the server log records a Down_Vip request.
		TestHost.waitFor(() -> new DbHelper(app).getDownList().size() == 1);
		assertTrue(server.log.contains("Down_Vip"));
		assertArrayEquals(served, Files.readAllBytes(songFile(first.getName()).toPath()));
		assertEquals(first.getId(), new DbHelper(app).getDownList().get(0).getId());

		HorizontalListView downing = (HorizontalListView) manager.findViewById(R.id.hlv_downinglist);
		// Advances the main looper 1.5 s of clock so the tab's refresh drops the finished task
		// from the downloading list.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500)); // its list refresh
		assertEquals(0, downing.getAdapter().getCount());

		Music second = song(4);
		start(service, second);
		// run the main looper one task at a time until the transfer has started and stored its row
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 10000;
		// The service reports through the main looper. This loop runs one queued task at a time,
		// or sleeps 5 ms when none is queued, until the second song's stored state reads 2. The
		// ten-second wall-clock limit fails the test instead of hanging it.
		while (storedState(second.getName()) != 2) {
			assertTrue(System.currentTimeMillis() < end);
			if (looper.isIdle()) Thread.sleep(5); else looper.runOneTask();
		}
		assertEquals(1, downing.getAdapter().getCount());
		// The adapter item is kept because the service updates this same object, and the later
		// checks read it directly.
		DowningMusicItem shown = (DowningMusicItem) downing.getAdapter().getItem(0);
		assertEquals(2, shown.getDownloadState());

		tap(downing, 0); // pause
		// The tap queues a DownLoadMongolMusic intent, which is delivered here with start id 3.
		// Both the item and the stored row then read state 3.
		service.withIntent(nextStarted(DownLoadMongolMusic.class)).startCommand(0, 3);
		assertEquals("Paused: " + second.getName(), TestHost.toast());
		assertEquals(3, shown.getDownloadState());
		assertEquals(3, storedState(second.getName()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(3, shown.getDownloadState()); // the stopped transfer reports nothing more
		// While paused, only the first song is in the downloads table.
		assertEquals(1, new DbHelper(app).getDownList().size());

		tap(downing, 0); // resume
		// The resume tap's intent is delivered with start id 4, the next after the pause.
		service.withIntent(nextStarted(DownLoadMongolMusic.class)).startCommand(0, 4);
		assertEquals("Resumed: " + second.getName(), TestHost.toast());
		TestHost.waitFor(() -> new DbHelper(app).getDownList().size() == 2);
		// Once the resumed transfer finishes, the held item reads 6 and the file matches the
		// served bytes.
		assertEquals(6, shown.getDownloadState());
		assertArrayEquals(served, Files.readAllBytes(songFile(second.getName()).toPath()));
		assertEquals(2, new DbHelper(app).getDownList().size());
		assertEquals(0, downing.getAdapter().getCount());
		// A finished task leaves no row in tb_downloadtaskmusic, so storedState falls back to -1.
		assertEquals(-1, storedState(second.getName()));
		controller.pause().stop().destroy();
	}

	@Test
	public void downingRowOfAFailureRetriedShowsItsProgressWithoutTheFailure() {
		DowningMusicItem item = new DowningMusicItem();
		item.setName("Song 01");
		item.setDownloadState(5); // failed
		List<DowningMusicItem> items = new ArrayList<DowningMusicItem>();
		items.add(item);
		HorizontalListView list = new HorizontalListView(app);
		DowningAdapter adapter = new DowningAdapter(app, list, items);
		// The first bind in state 5 gives the rate view a background.
		View row = adapter.getView(0, null, list);
		assertNotNull(row.findViewById(R.id.rate).getBackground());
		item.setDownloadState(2); // retried: downloading
		item.setPercentage("40%");
		adapter.getView(0, row, list); // the list binds its row again
		// DowningAdapter reuses the row passed back to it, so the failed state's background must
		// be cleared when the row is bound again in state 2.
		assertNull(row.findViewById(R.id.rate).getBackground());
		assertEquals("40%", ((TextView) row.findViewById(R.id.rate)).getText().toString());
	}

	// ---- job 4: the downloaded tab and the reminder dialog

	@Test
	public void downloadedTabPlaysAndReminderJoinsSetsRingAndDeletes() throws Exception {
		Music song = song(1);
		File file = songFile(song.getName());
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), served); // a download from an earlier session
		song.setPath(file.getPath());
		// Stored with the real file's path, so the downloaded tab finds both a row and a file.
		new DbHelper(app).addDownMusic(song);

		ActivityController<DownloadManagerAct> controller = Robolectric.buildActivity(
				DownloadManagerAct.class, new Intent(app, DownloadManagerAct.class)).setup();
		DownloadManagerAct manager = controller.get();
		HorizontalListView downed = (HorizontalListView) manager.findViewById(R.id.hlv_downedlist);
		assertEquals(1, downed.getAdapter().getCount());

		// The toggle in a freshly bound row opens ReminderActivity for a result. That intent is
		// reused for every reminder button below.
		downed.getAdapter().getView(0, null, downed).findViewById(R.id.expandable_toggle_button).performClick();
		Intent reminder = shadowOf(manager).getNextStartedActivityForResult().intent;
		assertEquals(ReminderActivity.class.getName(), reminder.getComponent().getClassName());

		// txt_music_share puts the song at the head of the playlist and closes the dialog.
		ReminderActivity join = reminder(reminder, R.id.txt_music_share);
		assertTrue(join.isFinishing());
		assertEquals(song.getName(), MusicApplication.getInstance().fetchPlaylist().getPlaylist().get(0).getName());

		tap(downed, 0);
		assertPlaying(song.getName());

		// Robolectric's own MediaStore applies scoped-storage rules (no _data, concrete MIME types);
		// the host here is a device where this app (targetSdk 22) keeps legacy storage
		Robolectric.setupContentProvider(DeviceAudio.class, MediaStore.AUTHORITY);
		// DeviceAudio is registered again right before this step, so the ringtone insert goes to
		// its insert() and not to Robolectric's provider.
		reminder(reminder, R.id.set_ring);
		assertEquals(app.getString(R.string.set_ring_success), TestHost.toast());
		List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
		// The ringtone row is the last insert the resolver recorded. Its _data must be the file
		// and is_ringtone must be true.
		ShadowContentResolver.InsertStatement ring = inserts.get(inserts.size() - 1);
		assertEquals(file.getPath(), ring.getContentValues().getAsString(MediaStore.MediaColumns.DATA));
		assertTrue(ring.getContentValues().getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
		// The system ringtone setting must begin with the uri that insert returned.
		assertTrue(Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE)
				.startsWith(ring.getUri().toString()));

		// Delete sets RESULT_OK and removes both the file and the downloads row.
		ReminderActivity delete = reminder(reminder, R.id.txt_delete);
		assertEquals(Activity.RESULT_OK, shadowOf(delete).getResultCode());
		assertFalse(file.exists());
		assertTrue(new DbHelper(app).getDownList().isEmpty());
		// The manager only sees the result once receiveResult delivers it; only then do its list
		// empty and its toast appear.
		shadowOf(manager).receiveResult(reminder, Activity.RESULT_OK, null);
		assertEquals(0, downed.getAdapter().getCount());
		assertEquals(app.getString(R.string.Music_remove_toast), TestHost.toast());
		controller.pause().stop().destroy();

		// from a favourites list, delete asks the server to drop the favourite
		Intent favourite = new Intent(app, ReminderActivity.class).putExtra("music", song)
				.putExtra("local_intent_name", Define.LOCAL_INTENT_NAME_FAVORITE).putExtra("Phone", "13800000000");
		reminder(favourite, R.id.txt_delete);
		// Polled, because the server request runs off the main thread.
		TestHost.waitFor(() -> server.log.contains("delete_mycollect"));
	}

	// ---- the rules

	@Test
	public void downloadRefusesSongAlreadyHeldAndCardWithoutRoom() throws Exception {
		bindDownloader();
		login();
		Music held = song(5);
		File file = songFile(held.getName());
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), served);
		download(held);
		// The file already exists, so the dialog refuses before any request is made.
		assertEquals(app.getString(R.string.has_down_list), TestHost.toast());

		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 1, 1); // 4 KB free
		download(song(6));
		assertEquals(app.getString(R.string.sdcard_space_small), TestHost.toast());

		// With the card removed, the same song is refused with a different message than for lack
		// of room.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		download(song(6));
		assertEquals(app.getString(R.string.sdcard_not_applicable), TestHost.toast());

		// No .mp3 request reached the server in any of the three cases.
		assertFalse(server.log.toString().contains(".mp3"));
		assertFalse(songFile(song(6).getName()).exists());
		assertTrue(new DbHelper(app).getDownList().isEmpty());
	}

	@Test
	public void repeatedScansKeepOneRowPerSongAndAddDownloads() throws Exception {
		DeviceAudio audio = Robolectric.setupContentProvider(DeviceAudio.class, MediaStore.AUTHORITY);
		String card = Environment.getExternalStorageDirectory().getPath();
		audio.add(11, "Tal", "Morning.mp3", card + "/Music/Morning.mp3");
		audio.add(12, "Nar", "Evening.mp3", card + "/Music/Evening.mp3");
		Music downloaded = song(2);
		downloaded.setPath(songFile(downloaded.getName()).getPath());
		// The downloads row points at a path where no file was ever written.
		new DbHelper(app).addDownMusic(downloaded);

		ScanMusicActivity scan = Robolectric.buildActivity(ScanMusicActivity.class,
				new Intent(app, ScanMusicActivity.class)).setup().get();
		HorizontalListView list = (HorizontalListView) scan.findViewById(R.id.scanlist);
		scan.findViewById(R.id.scan_btn).performClick();
		// The first scan lists only the two MediaStore rows.
		TestHost.waitFor(() -> list.getAdapter().getCount() == 2);
		// later scans also take the downloads, and what is already held stays one row
		for (int i = 0; i < 2; i++) {
			// Counting toasts first makes each pass wait for this scan's own toast rather than the
			// previous one.
			int shown = ShadowToast.shownToastCount();
			scan.findViewById(R.id.scan_btn).performClick();
			TestHost.waitFor(() -> ShadowToast.shownToastCount() > shown);
			TestHost.waitFor(() -> list.getAdapter().getCount() == 3);
			assertEquals("Found 3 songs", TestHost.toast());
		}
		// After three scans the local table still holds three rows, one per song.
		assertEquals(3, new DbHelper(app).getLocalList().size());
	}

	@Test
	public void oneLocalSongIsListedAndRemoved() throws Exception {
		Music song = new Music();
		song.setName("Dawn.mp3");
		song.setPath(Environment.getExternalStorageDirectory().getPath() + "/Music/Dawn.mp3");
		DbHelper db = new DbHelper(app);
		// A song with no id, added on its own, is listed and then removed by its path.
		db.addLocalSong(song);
		assertEquals(song.getPath(), db.getLocalList().get(0).getPath());
		db.removeLocalList(song);
		assertTrue(db.getLocalList().isEmpty());
	}

	@Test
	public void downloadWithoutLengthLandsAndFailedCoverOrSongLeaveNoTrace() throws Exception {
		bindDownloader();
		login();
		// a server that sends the song chunked, with no length
		HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		chunked.createContext("/", ex -> {
			// A length of 0 makes the JDK server send a chunked body, so the client gets no
			// Content-Length.
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(served);
			ex.close();
		});
		chunked.start();
		try {
			Music song = song(7);
			song.setPath("http://127.0.0.1:" + chunked.getAddress().getPort() + "/song8.mp3");
			song.setImg("http://127.0.0.1:1/song8.jpg"); // nothing listens there: the cover fails
			download(song);
			// The notification is kept now so its layout can be inflated at the end, after the
			// other download has run.
			Notification shown = shadowOf(notifications()).getNotification(song.getId());
			TestHost.waitFor(() -> !new DbHelper(app).getDownList().isEmpty());
			assertArrayEquals(served, Files.readAllBytes(songFile(song.getName()).toPath()));

			// a song that can't be reached: its notification goes, and no file is left to refuse a retry
			Music lost = song(8);
			lost.setPath("http://127.0.0.1:1/song9.mp3");
			download(lost);
			// Waits until the failure path cancels that song's notification.
			TestHost.waitFor(() -> shadowOf(notifications()).getNotification(lost.getId()) == null);
			assertFalse(songFile(lost.getName()).exists());

			// the failed cover left the first one's title line whole
			ImageView title = (ImageView) shown.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.fileName);
			// The title image's bitmap must still be usable after that song's cover download
			// failed.
			assertFalse(((BitmapDrawable) title.getDrawable()).getBitmap().isRecycled());
		} finally {
			chunked.stop(0);
		}
	}

	@Test
	public void mongolTasksKeepOneRowEachAndAFileThatCannotBeMadeFailsItsTask() throws Exception {
		ActivityController<DownloadManagerAct> controller = Robolectric.buildActivity(
				DownloadManagerAct.class, new Intent(app, DownloadManagerAct.class)).setup();
		controller.get().findViewById(R.id.tvv_downing).performClick();
		Intent listCommand = nextStarted(DownLoadMongolMusic.class);
		ServiceController<DownLoadMongolMusic> service =
				Robolectric.buildService(DownLoadMongolMusic.class, listCommand).create().startCommand(0, 1);
		// five songs paused in an earlier session, on a server that now keeps them waiting
		try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
				SQLiteDatabase db = app.openOrCreateDatabase("ttcy_smh_db.db", 0, null)) {
			List<String> paused = new ArrayList<String>();
			for (int i = 10; i < 15; i++) {
				paused.add(song(i).getName());
				// Each paused task gets uuid 1000 + i and state 3, and points at the silent
				// socket's port.
				db.execSQL("INSERT INTO tb_downloadtaskmusic (name, musicId, uuid, downloadUrl, downloadState) "
						+ "VALUES (?, ?, ?, ?, 3)", new Object[] {song(i).getName(), song(i).getId(), 1000 + i,
						"http://127.0.0.1:" + silent.getLocalPort() + "/song.mp3"});
			}
			// The list command is delivered again, with start id 2, now that the paused rows
			// exist.
			service.withIntent(listCommand).startCommand(0, 2);

			// the song folder can't be made (a file holds its name): that task fails, the service goes on
			File folder = songFile("x").getParentFile();
			folder.getParentFile().mkdirs();
			folder.delete();
			// Replaces the song folder with an empty file of the same name, so no download file
			// can be created under it.
			Files.write(folder.toPath(), new byte[0]);
			Music failed = song(15);
			start(service, failed);
			// The failed task stays in the application's download items with state 5.
			TestHost.waitFor(() -> MusicApplication.getInstance().getDownloadItems().stream().anyMatch(
					d -> d.getName().equals(failed.getName()) && d.getDownloadState() == 5));
			// Removes the blocking file so later tasks can create the folder.
			folder.delete();

			// a new task while the table holds others gets one row
			Music added = song(16);
			start(service, added);
			ShadowLooper looper = shadowOf(Looper.getMainLooper());
			long end = System.currentTimeMillis() + 10000;
			// Same stepping loop as above, this time until the new task has a row in the table.
			while (taskRows(added.getName()) == 0) {
				assertTrue(System.currentTimeMillis() < end);
				if (looper.isIdle()) Thread.sleep(5); else looper.runOneTask();
			}
			assertEquals(1, taskRows(added.getName()));

			// start all fills the three slots; the tasks left waiting keep one row each
			service.withIntent(new Intent(app, DownLoadMongolMusic.class).putExtra("musicdown_servicetype", 13))
					.startCommand(0, 3);
			for (String name : Arrays.asList(paused.get(3), paused.get(4), failed.getName())) {
				// The fourth and fifth paused songs and the failed one must each still have
				// exactly one row; the name is the assertion message.
				assertEquals(name, 1, taskRows(name));
			}
			controller.pause().stop().destroy();
		}
	}

	// ---- helpers

	/** How many rows tb_downloadtaskmusic holds for a task. */
	private int taskRows(String name) {
		try (SQLiteDatabase db = app.openOrCreateDatabase("ttcy_smh_db.db", 0, null);
				Cursor c = db.rawQuery("SELECT COUNT(*) FROM tb_downloadtaskmusic WHERE name = ?", new String[] {name})) {
			// COUNT(*) always yields one row, so this returns the counted number.
			return c.moveToFirst() ? c.getInt(0) : 0;
		}
	}

	/** The device's audio rows, as MediaStore would answer them. */
	public static class DeviceAudio extends ContentProvider {
		/**
		 * Each row holds id, artist, duration, display name, path and album, in the column order
		 * query() declares. Duration is always 180000 and album always "Album".
		 */
		private final List<Object[]> rows = new ArrayList<Object[]>();

		void add(int id, String artist, String name, String path) {
			rows.add(new Object[] {id, artist, 180000, name, path, "Album"});
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Ignores the uri, projection, selection and sort, and returns every added row in
			// insertion order.
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Audio.Media._ID,
					MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION,
					MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM});
			for (Object[] row : rows) cursor.addRow(row);
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Stores nothing and returns the given uri with id rows.size() + 1. With no rows
			// added, that is id 1.
			return ContentUris.withAppendedId(uri, rows.size() + 1);
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A song as the stand-in lists it, read by the app's own parser. */
	private Music song(int index) throws Exception {
		// index picks an entry of the server's songs array. Its url becomes the song's path, which
		// the download uses as its address.
		return BeJsonBuilder.builder(Music.class).bejson(server.data.getJSONArray("songs").getJSONObject(index));
	}

	private static File songFile(String name) {
		// The folder downloads land in: card/IxbeTia/Song/name.mp3.
		return new File(Environment.getExternalStorageDirectory(), "IxbeTia/Song/" + name + ".mp3");
	}

	/** The host binds BackgroundDownloadService to MainActivity (Robolectric creates no service). */
	private void bindDownloader() throws Exception {
		BackgroundDownloadService service = Robolectric.buildService(BackgroundDownloadService.class).create().get();
		// onBind(null) returns the service's binder, which is registered so that MainActivity's
		// bindService receives it. The wait ends when MainActivity's static binder field holds
		// that same object.
		final IBinder binder = service.onBind(null);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, BackgroundDownloadService.class), binder);
		Robolectric.buildActivity(MainActivity.class).setup();
		TestHost.waitFor(() -> MainActivity.binder == binder);
	}

	/** A user who logged in earlier (downloads ask for a login). */
	private void login() {
		// Writes the login flag straight into SharePersistent, without going through a login
		// screen.
		SharePersistent.getInstance().putString(app, Define.KEY_USER_LOGIN_FLAG, Define.LOGIN_SUCCESS);
	}

	/** The song dialog's download entry. */
	private void download(Music song) {
		DialogFActivity dialog = Robolectric.buildActivity(DialogFActivity.class,
				new Intent(app, DialogFActivity.class).putExtra("music", song)).setup().get();
		dialog.findViewById(R.id.txt_music_download).performClick();
		// The dialog must finish after the click whatever the outcome, refusals included.
		assertTrue(dialog.isFinishing());
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The start command (99) for a song; nothing in the app sends it yet. */
	private void start(ServiceController<DownLoadMongolMusic> service, Music song) {
		DowningMusicItem item = new DowningMusicItem();
		item.setName(song.getName());
		item.setMusicId(song.getId());
		item.setDownloadUrl(song.getPath());
		item.setAuth(song.getAuthor());
		// The item carries the song's name, id, path as download URL and author. It is sent under
		// downloadurl with service type 99 and start id 2.
		service.withIntent(new Intent(app, DownLoadMongolMusic.class).putExtra("musicdown_servicetype", 99)
				.putExtra("downloadurl", item)).startCommand(0, 2);
	}

	/** The state stored for a task in tb_downloadtaskmusic, -1 without a row. */
	private int storedState(String name) {
		try (SQLiteDatabase db = app.openOrCreateDatabase("ttcy_smh_db.db", 0, null);
				Cursor c = db.rawQuery("SELECT downloadState FROM tb_downloadtaskmusic WHERE name = ?",
				new String[] {name})) {
			return c.moveToFirst() ? c.getInt(0) : -1;
		} catch (android.database.sqlite.SQLiteException noTableYet) {
			return -1;
		}
	}

	private Intent nextStarted(Class<?> service) {
		// Consumes queued start intents up to the first one for the given service. Any intents
		// before it are discarded.
		for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
			if (i.getComponent().getClassName().equals(service.getName())) return i;
		}
		throw new AssertionError("not started: " + service.getSimpleName());
	}

	private static void tap(HorizontalListView list, int position) {
		// Binds a new row view for the position and clicks it with the position as its id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private void assertPlaying(String name) {
		Intent play = null;
		for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
			// Consumes every queued start intent and keeps the last one with ACTION_PLAY. If there
			// is none, play stays null and the next line fails.
			if (MPlayerService.ACTION_PLAY.equals(i.getAction())) play = i;
		}
		assertEquals(MPlayerService.class.getName(), play.getComponent().getClassName());
		assertEquals(name, MusicApplication.getInstance().fetchPlaylist().getSelectedTrack().getName());
	}

	private ReminderActivity reminder(Intent intent, int button) {
		// Each call builds a new ReminderActivity from the same intent, presses one button, and
		// returns the activity so its finish or result can be checked.
		ReminderActivity reminder = Robolectric.buildActivity(ReminderActivity.class, intent).setup().get();
		reminder.findViewById(button).performClick();
		return reminder;
	}
}
