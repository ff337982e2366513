/*
 * Finds writable storage locations and picks the one with the most free space as the default, and
 * reports byte counts for directories and mounts. The first call to getDefaultMount or
 * getAllMounts builds the mount list once. It scans the app's external files directories, skips
 * those that are unmounted or read-only, marks removable ones from environment variables or a
 * volume-id path pattern, and keeps those that pass a write test. If none qualifies, it falls back
 * to internal files storage. getRoot prefers a stored STORAGE_ROOT preference over the default
 * mount.
 */
package com.taldatra.app.filesystem;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.EnvironmentCompat;

import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.TextUtils;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Mounts {

	/**
	 * Filled by refreshMounts and returned directly by getAllMounts, so callers see the live list.
	 */
	private static CopyOnWriteArrayList<MountPoint> mMounts = new CopyOnWriteArrayList<>();
	/**
	 * Set only once a refresh completes, and never cleared here, so the scan happens once per
	 * process.
	 */
	private static boolean mRefreshed = false;

	// returns the stored storage root if set, otherwise the path of the default mount.
	public static String getRoot() {
		// A stored root wins even when that path is no longer among the scanned mounts.
		if (SP.getDef().contains("STORAGE_ROOT")) {
			return SP.getDef().getString("STORAGE_ROOT", null);
		}
		MountPoint mountPoint = getDefaultMount(MyApplication.getInstance().getApplicationContext());
		if (mountPoint == null) {
			throw new IllegalStateException("No mount point available");
		}
		return mountPoint.path;
	}

	/**
	 * The mount with the largest bytesFree wins, and because the comparison is >=, a tie goes to
	 * the later entry. For example, free counts of 5, 9 and 9 select the third mount.
	 */
	public synchronized static MountPoint getDefaultMount(Context context) {
		if (!mRefreshed) refreshMounts(context);
		MountPoint result = null;
		long max_available = Long.MIN_VALUE;
		if (mMounts.size() > 0) {
			for (MountPoint mp : mMounts) {
				if (mp.bytesFree >= max_available) {
					max_available = mp.bytesFree;
					result = mp;
				}
			}
		}
		return result;
	}

	public synchronized static List<MountPoint> getAllMounts(Context context) {
		if (!mRefreshed) refreshMounts(context);
		return mMounts;
	}

	/**
	 * Below API 18 each factor is cast to long before multiplying. For example, 1,000,000 blocks
	 * of 4096 bytes is 4,096,000,000, which would overflow an int.
	 */
	private static long getTotalSpace(StatFs stat) {
		if (Build.VERSION.SDK_INT >= 18) {
			return stat.getBlockCountLong() * stat.getBlockSizeLong();
		} else {
			return (long) stat.getBlockCount() * (long) stat.getBlockSize();
		}
	}

	private static long getFreeSpace(StatFs stat) {
		if (Build.VERSION.SDK_INT >= 18) {
			return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
		} else {
			return (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
		}
	}

	/**
	 * Recursively sums the lengths of plain files; directories add only their contents, and a null
	 * or unreadable directory counts as zero.
	 */
	private static long getUsedSpace(File dir) {
		long result = 0;
		if (dir != null) {
			File[] subs = dir.listFiles();
			if (subs != null) for (File f : subs) {
				if (f.isFile()) {
					result += f.length();
				} else {
					result += getUsedSpace(f);
				}
			}
		}
		return result;
	}

	/**
	 * The public entry point takes a path string and recurses into subdirectories through the File
	 * overload.
	 */
	public static long getUsedSpace(String dirs) {
		long result = 0;
		File dir = new File(dirs);
		if (dir.listFiles() != null) {
			for (File f : dir.listFiles()) {
				if (f.isFile()) {
					result += f.length();
				} else {
					result += getUsedSpace(f);
				}
			}
		}
		return result;
	}

	private synchronized static void refreshMounts(Context context) {

		// Refresh status
		mMounts.clear();
		// Separate counters number internal and removable mounts from 1 in discovery order, which
		// is what produces labels such as "SD Card 2".
		int internal_ct = 1;
		int external_ct = 1;
		File[] locations = ContextCompat.getExternalFilesDirs(context, null);
		for (File location : locations) {

			// Skip unmounted or read-only locations
			if (location == null) continue;
			String state = EnvironmentCompat.getStorageState(location);
			boolean mounted = state.equals(Environment.MEDIA_MOUNTED) || state.equals(Environment.MEDIA_MOUNTED_READ_ONLY);
			boolean readonly = state.equals(Environment.MEDIA_MOUNTED_READ_ONLY);
			if (!mounted || readonly) continue;

			// Determine if removable
			boolean is_removable = false;

			// On Android 4.4+, compare against the secondary storage directories from the environment
			if (Build.VERSION.SDK_INT >= 19) {
				File mirror = null;
				String secondaries = System.getenv("SECONDARY_STORAGE");
				if ((secondaries == null) || (secondaries.length() == 0))
					secondaries = System.getenv("EXTERNAL_SDCARD_STORAGE");
				if (!TextUtils.isEmpty(secondaries)) {
					// The variable holds colon-separated paths, and only the first one that exists
					// as a directory is used for the comparison.
					for (String secondary : secondaries.split(":")) {
						File f = new File(secondary);
						if (f.isDirectory()) {
							mirror = f;
							break;
						}
					}
				}
				if (mirror != null) {
					try {
						if (location.getCanonicalPath().startsWith(mirror.getAbsolutePath())) {
							is_removable = true;
						}
					} catch (IOException ignored) {
					}
				}
			}

			// Otherwise, on Android 6.0+, look for a XXXX-XXXX volume id in the path
			if (!is_removable && (Build.VERSION.SDK_INT >= 23)) {
				// This matches an eight-hex-digit volume id as a path segment; for example,
				// /storage/1a2b-3c4d/Android/data matches.
				String rex = ".*/[0-9a-f]{4}[-][0-9a-f]{4}(/.*)?";
				if (location.getAbsolutePath().toLowerCase().matches(rex)) {
					is_removable = true;
				}
			}

			// Read attributes
			StatFs stat = null;
			try {
				stat = new StatFs(new File(location.getAbsolutePath()).getPath());
			} catch (Exception ignored) {
			}
			// A location is kept only if StatFs could read it and the write test passes.
			if ((stat != null) && verifyMountWritable(location.getAbsoluteFile())) {
				mMounts.add(new MountPoint(
						location.getAbsolutePath(),
						readonly,
						is_removable,
						is_removable ? external_ct++ : internal_ct++,
						getTotalSpace(stat),
						getFreeSpace(stat)));
			} else {
				String plausibly_bad_path = "PATH " + location.getAbsoluteFile() + " NOT WRITEABLE";
			}
		}

		// If nothing found, fall back to the internal files directory
		if (mMounts.size() == 0) {
			File location = context.getFilesDir();
			StatFs stat = new StatFs(location.getAbsolutePath());
			mMounts.add(new MountPoint(
					location.getAbsolutePath(),
					false,
					false,
					internal_ct,
					getTotalSpace(stat),
					getFreeSpace(stat)));
		}

		// Successful refresh!
		mRefreshed = true;
	}

	/**
	 * Writes "TEST" to t.tmp in the directory, reads it back line by line, then deletes it. The
	 * result is false on an IOException, on mismatched contents or on a failed delete.
	 */
	public static boolean verifyMountWritable(File mountPath) {
		boolean ret = true;
		try {
			String testFileName = "t.tmp";
			File ftemp = new File(mountPath.getAbsolutePath(), testFileName);

			OutputStream myOutput = new BufferedOutputStream(
					new FileOutputStream(ftemp, false));
			myOutput.write(new String("TEST").getBytes());
			myOutput.flush();
			myOutput.close();

			FileInputStream isr = new FileInputStream(ftemp);
			DataInputStream in = new DataInputStream(isr);
			String strLine;

			if (ftemp.exists()) {
				while ((strLine = in.readLine()) != null) {
					if (!strLine.equals("TEST")) {
						throw new IOException("File contents read do not match file contents written.");
					}
				}
			} else {
				throw new IOException("File written to but does not exist.");
			}
			boolean deleted = ftemp.delete();
			if (!deleted) {
				ret = false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}

	/**
	 * Returns 0 when StatFs throws, for example on a path that does not exist.
	 */
	public static long getBytesAvailableOnMount(String selectedStorageDir) {
		try {
			StatFs stat = new StatFs(selectedStorageDir);
			return getFreeSpace(stat);
		} catch (Exception e) {
			return 0;
		}
	}
}
