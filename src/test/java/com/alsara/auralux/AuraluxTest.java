/*
 * Drives the Auralux activity under Robolectric and checks what the game must do: choose and fill
 * its base directory, kill the process on a foreign signature, install and remove a ringtone
 * through the media provider, post and clear the pause notification, and forward lifecycle calls
 * to listeners. Each test builds a fresh activity after setUp mounts external storage and
 * registers the in-memory media provider that the ringtone checks read back.
 */
package com.alsara.auralux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.Signature;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import com.alsara.utils.WarActivityLifecycleListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import media.MediaProvider;

@RunWith(RobolectricTestRunner.class)
public class AuraluxTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// MediaStore URIs use the authority "media", so the game's inserts and the queries in
		// mediaRows reach this in-memory provider.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
	}

	private Auralux launch() {
		return Robolectric.buildActivity(Auralux.class).create().start().resume().get();
	}

	private int mediaRows(Auralux game, String name) {
		// The path must equal the DATA value the game stores, since the provider compares the
		// selection argument by string equality and keys its rows by the exact URI that
		// getContentUriForPath gives.
		String path = new File(game.getExternalFilesDir(null), "ringtones/" + name).getAbsolutePath();
		Cursor rows = app.getContentResolver().query(MediaStore.Audio.Media.getContentUriForPath(path), null,
				MediaStore.MediaColumns.DATA + "=?", new String[] { path }, null);
		return rows.getCount();
	}

	@Test
	public void launchMovesInternalFilesToExternalStorage() throws Exception {
		Files.write(new File(app.getFilesDir(), "save.dat").toPath(), "level 3".getBytes());
		Auralux game = launch();
		// With storage mounted and no marker file, the base directory is expected to be external,
		// and save.dat is expected to be moved there, not copied, leaving the internal directory
		// empty.
		assertEquals(app.getExternalFilesDir(null).toString(), game.baseDirectory);
		assertEquals("level 3", new String(Files.readAllBytes(new File(game.baseDirectory, "save.dat").toPath())));
		assertEquals(0, app.getFilesDir().list().length);
		// The unchanged package signature must not trigger the kill that
		// launchWithForeignSignatureKillsProcess expects.
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void launchUsesInternalStorageWhenUnmountedOrForced() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertEquals(app.getFilesDir().toString(), launch().baseDirectory);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// createNewFile throws IOException when its parent directory is missing, so the external
		// storage root is created first.
		Environment.getExternalStorageDirectory().mkdirs();
		new File(Environment.getExternalStorageDirectory(), "forceprivate").createNewFile();
		assertEquals(app.getFilesDir().toString(), launch().baseDirectory);
	}

	@Test
	public void launchWithForeignSignatureKillsProcess() {
		// A signature other than the package's own must make launch kill the process, which
		// ShadowProcess records instead of ending the test run.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("308201") };
		launch();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void ringtoneInstallsOnceAndUninstalls() {
		Auralux game = launch();
		assertTrue(game.ServiceAppCommand("InstallRingtone", "ringtone.mp3"));
		// A second install of the same name must answer true without adding a second media row, as
		// the count of 1 checks.
		assertTrue(game.ServiceAppCommand("InstallRingtone", "ringtone.mp3"));
		assertTrue(new File(game.getExternalFilesDir(null), "ringtones/ringtone.mp3").exists());
		assertEquals(1, mediaRows(game, "ringtone.mp3"));
		assertTrue(game.ServiceAppCommand("HasRingtone", "ringtone.mp3"));

		assertTrue(game.ServiceAppCommand("UninstallRingtone", "ringtone.mp3"));
		// An unrelated row keeps the table non-empty, so the final false can only come from
		// matching on the ringtone's path.
		File song = new File(game.getExternalFilesDir(null), "song.mp3");
		ContentValues other = new ContentValues();
		other.put(MediaStore.MediaColumns.DATA, song.getAbsolutePath());
		app.getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(song.getAbsolutePath()), other);
		assertFalse(game.ServiceAppCommand("HasRingtone", "ringtone.mp3"));
	}

	@Test
	public void missingAssetAndUnknownCommandChangeNothing() {
		Auralux game = launch();
		// A missing asset still answers true as a handled command but must leave no media row
		// behind.
		assertTrue(game.ServiceAppCommand("InstallRingtone", "missing.mp3"));
		assertEquals(0, mediaRows(game, "missing.mp3"));
		assertFalse(game.ServiceAppCommand("HasRingtone", "missing.mp3"));
		// An unknown command answers false, as WarMedia's base ServiceAppCommand does.
		assertFalse(game.ServiceAppCommand("PlaySound", "ringtone.mp3"));
	}

	@Test
	public void pauseShowsReturnNotificationAndResumeCancelsIt() {
		ActivityController<Auralux> controller = Robolectric.buildActivity(Auralux.class).create().start().resume();
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		controller.pause();
		// 123323 is the id the game is expected to set as HELLO_ID, under which WarMedia posts on
		// pause and cancels on resume.
		Notification notification = shadowOf(manager).getNotification(123323);
		assertEquals("Auralux", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Running - Return to Game?", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(Auralux.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		controller.resume();
		assertNull(shadowOf(manager).getNotification(123323));
	}

	@Test
	public void lifecycleListenerGetsForwardedCalls() {
		ActivityController<Auralux> controller = Robolectric.buildActivity(Auralux.class).create();
		final List<String> calls = new ArrayList<String>();
		// Registered after create but before start, so the first forwarded call is onStart.
		controller.get().registerActivityLifecycleListener(new WarActivityLifecycleListener() {
			public void onStart() { calls.add("start"); }
			public void onStop() { calls.add("stop"); }
			public void onResume() { calls.add("resume"); }
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				calls.add("result " + requestCode + " " + resultCode);
			}
		});
		controller.start().resume();
		Intent request = new Intent(app, Auralux.class);
		controller.get().startActivityForResult(request, 7);
		// RESULT_OK is -1, which gives the entry "result 7 -1" for request code 7.
		shadowOf(controller.get()).receiveResult(request, Activity.RESULT_OK, null);
		controller.pause().stop();
		// No pause entry appears because WarMedia does not forward onPause to listeners.
		assertEquals(Arrays.asList("start", "resume", "result 7 -1", "stop"), calls);
	}
}
