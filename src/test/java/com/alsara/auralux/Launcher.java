/*
 * Runs the game activity once under Robolectric, sends it the engine commands from the "commands"
 * property and prints each answer, then pauses and resumes it to print the return notification and
 * its removal.
 */
package com.alsara.auralux;

import android.app.NotificationManager;
import android.os.Environment;
import android.service.notification.StatusBarNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import com.umeng.analytics.MobclickAgent;

import media.MediaProvider;

/**
 * The start: does the host's part for the game activity, with Robolectric as the host.
 * Engine commands come from the system property "commands", as "CMD ARGS;CMD ARGS".
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void run() {
		// Sends android.util.Log output to standard output so the game's log lines show in the
		// run.
		ShadowLog.stream = System.out;
		// Lets the analytics agent log the calls it gets
		MobclickAgent.setDebugMode(true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		ActivityController<Auralux> controller = Robolectric.buildActivity(Auralux.class).create().start().resume();
		Auralux game = controller.get();

		// An unset property gives one empty entry, which the blank check skips.
		for (String command : System.getProperty("commands", "").split(";")) {
			if (!command.trim().isEmpty()) {
				// The limit of 2 keeps spaces inside the arguments; a command without a space gets
				// an empty argument.
				String[] parts = command.trim().split(" ", 2);
				boolean answer = game.ServiceAppCommand(parts[0], parts.length > 1 ? parts[1] : "");
				System.out.println(command.trim() + " -> " + answer);
			}
		}

		controller.pause();
		NotificationManager manager = game.getSystemService(NotificationManager.class);
		for (StatusBarNotification posted : manager.getActiveNotifications()) {
			System.out.println("Notification " + posted.getId() + ": "
					+ posted.getNotification().extras.getCharSequence("android.title") + " - "
					+ posted.getNotification().extras.getCharSequence("android.text"));
		}
		controller.resume();
		// Resume cancels the notification posted on pause, so the count is expected to be 0.
		System.out.println("Resumed, notifications: " + manager.getActiveNotifications().length);
	}
}
