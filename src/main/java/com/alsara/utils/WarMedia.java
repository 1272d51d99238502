package com.alsara.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Base activity of the game: holds what the game sets up before onCreate, hands it on to the
 * native engine and answers the engine's commands.
 */
public class WarMedia extends Activity {
	// Set by the game before super.onCreate
	public int HELLO_ID;
	public int appStatusIcon;
	public Intent appIntent;
	public String appTickerText;
	public String appContentTitle;
	public String appContentText;
	public boolean wantsMultitouch;
	public String baseDirectory;

	private final List<WarActivityLifecycleListener> lifecycleListeners = new ArrayList<WarActivityLifecycleListener>();

	// Hands the game's directory and input mode to the native engine.
	private native void NativeInit(String baseDirectory, boolean wantsMultitouch);

	/**
	 * Listeners are called in the order they were added, and one added twice is called twice. This
	 * class has no way to remove a listener.
	 */
	public void registerActivityLifecycleListener(WarActivityLifecycleListener listener) {
		lifecycleListeners.add(listener);
	}

	// The external files directory, or "" when external storage is not mounted.
	public String GetGameBaseDirectory() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return "";
		}
		return getExternalFilesDir(null).toString();
	}

	/**
	 * Does nothing when the destination exists and overwrite is false. A missing asset throws
	 * IOException from open before the destination file is created, though its parent directories
	 * may already have been made.
	 */
	public void CopyFileFromAssets(String asset, String destination, boolean overwrite) throws IOException {
		File dst = new File(destination);
		if (dst.exists() && !overwrite) {
			return;
		}
		dst.getParentFile().mkdirs();
		try (InputStream in = getAssets().open(asset)) {
			// REPLACE_EXISTING is needed because the overwrite case reaches this line with the
			// file still present; without it Files.copy throws FileAlreadyExistsException.
			Files.copy(in, dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	// Commands of the engine; the game overrides this, the base knows none.
	public boolean ServiceAppCommand(String cmd, String args) {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only this call reads baseDirectory and wantsMultitouch, so the game must set them before
		// super.onCreate; later changes never reach the engine.
		NativeInit(baseDirectory, wantsMultitouch);
	}

	@Override
	protected void onStart() {
		super.onStart();
		for (WarActivityLifecycleListener listener : lifecycleListeners) {
			listener.onStart();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		for (WarActivityLifecycleListener listener : lifecycleListeners) {
			listener.onStop();
		}
	}

	@Override
	protected void onResume() {
		// Cancels the return notification that onPause posted under the same HELLO_ID.
		super.onResume();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(HELLO_ID);
		for (WarActivityLifecycleListener listener : lifecycleListeners) {
			listener.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// While paused, a status notification leads back to the game.
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Creating the channel again on each pause is allowed: an existing "game" channel keeps
		// its settings and only takes the new name.
		manager.createNotificationChannel(new NotificationChannel("game", appContentTitle, NotificationManager.IMPORTANCE_LOW));
		// Without FLAG_IMMUTABLE, Android 12 and later throw when the PendingIntent is built.
		Notification notification = new Notification.Builder(this, "game")
				.setSmallIcon(appStatusIcon)
				.setTicker(appTickerText)
				.setContentTitle(appContentTitle)
				.setContentText(appContentText)
				.setContentIntent(PendingIntent.getActivity(this, 0, appIntent, PendingIntent.FLAG_IMMUTABLE))
				.build();
		manager.notify(HELLO_ID, notification);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for (WarActivityLifecycleListener listener : lifecycleListeners) {
			listener.onActivityResult(requestCode, resultCode, data);
		}
	}
}
