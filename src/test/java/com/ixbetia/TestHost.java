package com.ixbetia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbetia.service.MPlayerService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import stubs.server.StandInServer;

/** The host's part that Android does and Robolectric doesn't, and the server stand-in, for tests. */
public final class TestHost {

	private TestHost() {
	}

	/** A fresh stand-in server on port 80, where stubs/hosts points the app; the last one is stopped. */
	public static StandInServer server() throws Exception {
		return server(new StandInServer(new File("stubs/server")));
	}

	/** The given stand-in (a test's own answers) on port 80 instead; the last one is stopped. */
	public static StandInServer server(final StandInServer server) throws Exception {
		Object last = System.getProperties().get("standin.stop");
		if (last instanceof Runnable) {
			((Runnable) last).run();
		}
		server.start(80);
		System.getProperties().put("standin.stop", new Runnable() {
			@Override
			public void run() {
				server.stop();
			}
		});
		return server;
	}

	/** Creates the player service that MusicApplication starts (Robolectric creates no service itself). */
	public static MPlayerService player() {
		return Robolectric.buildService(MPlayerService.class).create().get();
	}

	/** Runs the main looper until the condition holds (network answers arrive there), at most 10 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** The text of the latest toast: the screens show theirs in the custom_toast view. */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		if (toast.getView() != null) {
			return ((TextView) toast.getView().findViewById(R.id.tvv_toast)).getText().toString();
		}
		return ShadowToast.getTextOfLatestToast();
	}
}
