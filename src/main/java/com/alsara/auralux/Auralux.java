/*
 * Runs a game activity on top of WarMedia. Native libraries load when the class loads, and a
 * storage directory is chosen and private files are moved to external storage before the
 * superclass starts; the package signature is checked after that. Ringtone commands that arrive
 * through ServiceAppCommand copy an asset into the app's external ringtones folder and then add or
 * remove its MediaStore row, so the system can list it as a ringtone. Resume and pause also notify
 * the MobclickAgent analytics.
 */
package com.alsara.auralux;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.umeng.analytics.MobclickAgent;
import com.alsara.utils.WarMedia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Auralux extends WarMedia  {
    static {
        System.out.println("**** Loading SO's");
        // The emulator library is optional; failures loading it are ignored
        try {
            System.loadLibrary("ImmEmulatorJ");
        } catch (UnsatisfiedLinkError e) {
        } catch (ExceptionInInitializerError err) {
        }
        // Unlike the emulator library, a failure here is not caught, so the class itself fails to
        // load.
        System.loadLibrary("Auralux");
    }
    /**
     * Ends the process when any signing certificate's character form lacks the embedded substring;
     * when every signature contains it the method returns quietly, and errors such as a missing
     * package are only printed.
     */
    private void verifySignature() {
		// Get the public key of this appication singer
		String key = "308204723082035aa003020102020900dbdf0e3a0aa3d543300d06092a8648";
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			for(Signature one : info.signatures)
			{
				String sub = one.toCharsString();
				if (sub.contains(key) == false) {
					android.os.Process.killProcess(android.os.Process.myPid());
					return;
				}
			}
		} catch (
				Throwable e
				)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Overwrites dst with the bytes of src, 1024 at a time; both streams close even when a read or
	 * write throws, and the exception goes to the caller.
	 */
	public void copyFile(File src, File dst) throws IOException {
		try (InputStream in = new FileInputStream(src);
			 OutputStream out = new FileOutputStream(dst)) {
			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			// read returns -1 at end of stream, which ends the loop.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		}
	}

	/**
	 * Answers whether the named ringtone is both on disk under the external ringtones folder and
	 * registered in MediaStore; a missing file returns false without any query.
	 */
	boolean HasRingtone(String name) {
		File ringtone = new File(getExternalFilesDir(null) + "/ringtones", name);
		if (ringtone.exists()) {
			Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringtone.getAbsolutePath());
			// True when the media table for this path's volume holds a row for this file.
			try (Cursor q = getContentResolver().query(uri, null, MediaStore.MediaColumns.DATA + "=?", new String[] { ringtone.getAbsolutePath() }, null)) {
				// A null cursor, from a provider that cannot answer, counts as not registered.
				if (q != null && q.getCount() > 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Copies the asset to the external ringtones folder, then registers it as a ringtone or
	 * removes its registration; failures are printed and swallowed, so callers get no error.
	 */
	void RingtoneCommand(String name, boolean install) {
		try {
			System.out.println("Checking " + getExternalFilesDir(null) + "/ringtones/" + name);
			CopyFileFromAssets(name, getExternalFilesDir(null) + "/ringtones/" + name, false);

			File ringtone = new File(getExternalFilesDir(null) + "/ringtones", name);
			System.out.println("ringtone exists "+ringtone.exists()+" size " + ringtone.length());

			if (ringtone.exists()) {
				if (install) {
					ContentValues values = new ContentValues();
					values.put(MediaStore.MediaColumns.DATA, ringtone.getAbsolutePath());
					values.put(MediaStore.MediaColumns.TITLE, "Auralux");
					values.put(MediaStore.MediaColumns.SIZE, ringtone.length());
					values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
					values.put(MediaStore.Audio.Media.ARTIST, "Auralux");
					values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
					values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
					values.put(MediaStore.Audio.Media.IS_ALARM, false);
					values.put(MediaStore.Audio.Media.IS_MUSIC, false);

                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringtone.getAbsolutePath());
                    // Deleting any existing row for the same path first keeps one entry per file
                    // when install runs again.
                    getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[] { ringtone.getAbsolutePath() });
					getContentResolver().insert(uri, values);
					System.out.println("Install ringtone");
				} else {
                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringtone.getAbsolutePath());
                    // Only the MediaStore row is removed; the copied file stays on disk.
                    getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[] { ringtone.getAbsolutePath() });

                    System.out.println("Uninstall ringtone");
				}
			}
		} catch (Exception ex) {
			System.out.println("Failed ringtone " + ex.getMessage());
		}
	}

    @Override
    public boolean ServiceAppCommand(String cmd, String args) {
        boolean success = false;
        System.out.println("cmd="+cmd+" args "+args);
		if (cmd.equalsIgnoreCase("InstallRingtone")) {
			RingtoneCommand(args, true);
			success = true;
		} else if (cmd.equalsIgnoreCase("UninstallRingtone")) {
			RingtoneCommand(args, false);
			success = true;
		} else if (cmd.equalsIgnoreCase("HasRingtone")) {
			success = HasRingtone(args);
		}

        return success;
    }

    // Called when the activity is first created.
    @Override
	public void onCreate(Bundle savedInstanceState) {
        // since this extends WarMedia we need to define our variables first, then call super.onCreate

		HELLO_ID = 123323;
		appStatusIcon = R.drawable.ic_stat_notify;
		appIntent = new Intent(this, Auralux.class);
		appTickerText = "Auralux";
		appContentTitle = "Auralux";
		appContentText = "Running - Return to Game?";
		wantsMultitouch = true;
		// See if they asked to force private storage
		boolean forcePrivate = (new File(Environment.getExternalStorageDirectory(), "forceprivate")).exists();
		baseDirectory = GetGameBaseDirectory();
		// GetGameBaseDirectory yields an empty string when external storage is unusable; a
		// "forceprivate" file at the external storage root also selects internal storage.
		if (baseDirectory.equals("") || forcePrivate) {
			/* Put game in private filesystem */
			baseDirectory = getFilesDir().toString();
			if(forcePrivate) {
				System.out.println("Private directory forced.");
			} else {
				System.out.println("Bad external storage directory. Using internal storage at "+baseDirectory);
			}
		} else {
            // Files left in internal storage are moved to the app's external files directory, each
            // deleted only after its copy succeeded, so a failed copy keeps the original.
            String[] privateUserFiles = getFilesDir().list();
			if (privateUserFiles.length>0) {
                System.out.println("Found "+privateUserFiles.length+" private files, copying to external storage");
				for(int i=0;i<privateUserFiles.length;i++) {
					File sourceFile = new File(getFilesDir(), privateUserFiles[i]);
					File destFile = new File(getExternalFilesDir(null), privateUserFiles[i]);
					boolean suc = true;
					try { copyFile(sourceFile, destFile); } catch (Exception e) { suc=false; }
					if(suc) {
						System.out.println("Successfully copied file " + privateUserFiles[i]);
						if (sourceFile.delete()) System.out.println("Deleted"); else System.out.println("Did not delete");
					} else {
						System.out.println("Failed to copy file "+privateUserFiles[i] + "!");
					}
				}
				privateUserFiles = getFilesDir().list();
				System.out.println(privateUserFiles.length + " file remaining in private directory.");
			}
			System.out.println("Using external storage : "+baseDirectory);
		}
		super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the superclass setup is done before the check can end the
        // process.
        verifySignature();
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with the onPause call so the analytics can time each foreground session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


}
