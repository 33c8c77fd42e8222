/*
 * Static helpers for a launcher-style app: network and install checks, launching app entries and
 * shortcuts, uninstall and data-clear requests, storage lookup, icon loading and full-screen
 * flags. openApp dispatches on the entry type. Application entries start by explicit component,
 * while shortcuts try an activity, then a broadcast receiver, then a service. Each successful
 * launch raises a use count that is written to the database on a background thread. loadAppIcon
 * and the deprecated loadAppIconBitmapAndSave share an on-disk cache in the private "icon"
 * directory, keyed by a prefixed name. They poll that cache briefly before drawing a fresh bitmap
 * and passing it to the caller's saver.
 */
package com.selnolia.cnc.tool;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.support.v7.graphics.Palette;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnolia.cnc.R;
import com.selnolia.cnc.bean.AppEntry;
import com.selnolia.cnc.bean.AppInfo;
import com.selnolia.cnc.bean.IconResult;
import com.selnolia.cnc.bean.Shortcut;
import com.selnolia.cnc.db.UserDatabase;
import com.selnolia.cnc.main.AppConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Random;

public class Utils
{
	/**
	 * 判断wifi是否连接
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isWifiConnected(Context context)
	{
		try
		{
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// A null NetworkInfo means the device reports no Wi-Fi network and counts as not
			// connected; if any call throws, the catch below returns true instead.
			return ni == null ? false : ni.isConnected();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return true;
		}
	}

	/**
	 * 判断以太网是否连接
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isEthernetConnected(Context context)
	{
		try
		{
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm
					.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
			// Same rule as the Wi-Fi check: a null NetworkInfo gives false, while a thrown
			// exception gives true.
			return ni == null ? false : ni.isConnected();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return true;
		}
	}

	/**
	 * APP是否安装
	 * 
	 * @param context
	 * @param pName
	 * @return
	 */
	public static boolean isInstall(Context context, String pName)
	{
		// The launcher check runs first; a package without a launcher activity still counts as
		// installed when getPackageInfo finds it.
		return isAppLaunchInstall(context, pName)
				|| isAppSystemInstall(context, pName);
	}

	/**
	 * APP是否安装
	 * 
	 * @param context
	 * @param pName
	 * @return
	 */
	public static boolean isAppLaunchInstall(Context context, String pName)
	{
		return context.getPackageManager().getLaunchIntentForPackage(pName) != null;
	}

	/**
	 * APP是否安装
	 * 
	 * @param context
	 * @param pName
	 * @return
	 */
	public static boolean isAppSystemInstall(Context context, String pName)
	{
		boolean isInstall = false;
		try
		{
			// getPackageInfo throws NameNotFoundException for an unknown package, and the catch
			// below turns that into false.
			PackageInfo pi = context.getPackageManager().getPackageInfo(pName,
					0);
			isInstall = pi != null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			isInstall = false;
		}
		return isInstall;
	}

	/**
	 * 通过索引获取私有APP的图标
	 * 
	 * @return
	 */
	public static int getPrivateAppIconResourceId(int index)
	{
		// The index is ignored and every call returns -1.
		return -1;
	}

	/**
	 * 检查锁,打开APP
	 * 
	 * @param activity
	 * @param entry
	 */
	public static void openAppWithCheckLock(Activity activity, AppEntry entry)
	{
		// A locked entry is ignored silently, with no toast and no launch.
		if (!entry.isLock())
		{
			openApp(activity, entry);
		}
	}

	/**
	 * 打开APP
	 * 
	 * @param activity
	 * @param entry
	 */
	public static boolean openApp(final Activity activity, final AppEntry entry)
	{
		// Application entries start their stored package/activity pair directly. Any other type is
		// cast to Shortcut, so an entry of another class throws in the cast, is caught and shows
		// the invalid-shortcut toast.
		if (entry.getType() == AppEntry.TYPE_APPLICATION)
		{
			try
			{
				final Intent intent = new Intent();
				intent.setComponent(new ComponentName(entry.getPackageName(),
						entry.getActivityName()));
				activity.startActivity(intent);
				startEnterAnim(activity);
				statistics(activity, entry);
				return true;
			}
			catch (Exception e)
			{
				SelnoliaToast.toast(activity, R.string.cannot_enter_entry);
				e.printStackTrace();
			}
		}
		else
		{
			try
			{
				Shortcut shortcut = (Shortcut) entry;
				final Intent intent = shortcut.getIntent();
				// The order is fixed: activities first, then broadcast receivers, then services.
				// The first kind with at least one match handles the intent and the rest are never
				// queried. Only the activity path plays the enter animation.
				List<ResolveInfo> resolved = activity.getPackageManager()
						.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
				if (resolved.size() > 0)
				{
					activity.startActivity(intent);
					startEnterAnim(activity);
					statistics(activity, entry);
					return true;
				}
				resolved = activity.getPackageManager().queryBroadcastReceivers(intent,
						PackageManager.GET_RESOLVED_FILTER);
				if (resolved.size() > 0)
				{
					activity.sendBroadcast(intent);
					statistics(activity, entry);
					return true;
				}
				resolved = activity.getPackageManager().queryIntentServices(intent,
						PackageManager.GET_RESOLVED_FILTER);
				if (resolved.size() > 0)
				{
					activity.startService(intent);
					statistics(activity, entry);
					return true;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// Reached when no activity, receiver or service matches the intent, or when any step
			// threw.
			SelnoliaToast.toast(activity, R.string.shortcut_invalid);
		}
		return false;
	}

	/**
	 * The count rises in memory on the caller's thread, and updateOrInsert then persists the
	 * entry's user record on a new thread, so the database write may finish after openApp has
	 * returned true.
	 */
	private static void statistics(final Activity activity,
			final AppEntry entry)
	{
		entry.setTimes(entry.getTimes() + 1);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				UserDatabase.helper(activity).updateOrInsert(entry.getUser());
			}
		}).start();
	}

	public static File getSelnoliaPrivateDirectory()
	{
		// Both directory helpers name the same hidden ".selnolia" folder under the external
		// storage root; the next method returns it as a string path.
		return new File(Environment.getExternalStorageDirectory(), ".selnolia");
	}

	public static String getSelnoliaPrivateDirectoryPath()
	{
		return Environment.getExternalStorageDirectory().getPath()
				+ "/.selnolia";
	}

	public static String getMD5(String str)
	{
		try
		{
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so non-ASCII input hashes according to
			// that charset.
			byte[] digest = md5.digest(str.getBytes());
			StringBuilder hex = new StringBuilder(digest.length * 2);
			for (byte b : digest)
			{
				// Masking with 0xff turns negative bytes into 0–255, so -1 becomes "ff". Values
				// under 16 get a leading zero, so 0x0a becomes "0a" and not "a". Every byte
				// therefore gives two characters, and the 16-byte digest gives 32.
				if ((b & 0xff) < 0x10)
				{
					hex.append("0");
				}
				hex.append(Integer.toHexString(b & 0xFF));
			}
			return hex.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		// If MD5 is unavailable, the input is returned unhashed.
		return str;
	}

	public static String getEthernetMac()
	{
		Process process = null;
		String mac = null;
		try
		{
			// Reads the eth0 address through a shell cat. waitFor blocks until the command exits,
			// and output is read only when the exit code is 0.
			process = Runtime.getRuntime().exec("cat /sys/class/net/eth0/address");
			if (process.waitFor() == 0)
			{
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(process.getInputStream()));
				String line = null;
				// Only the first output line is kept, so mac stays null when the command prints
				// nothing, fails or is interrupted.
				if ((line = reader.readLine()) != null)
				{
					mac = line;
				}
				reader.close();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (InterruptedException e1)
		{
			e1.printStackTrace();
		}
		finally
		{
			// Ends the process and closes its streams, the reader's too.
			if (process != null)
			{
				process.destroy();
			}
		}
		return mac;
	}

	/**
	 * 打开APP
	 * 
	 * @param context
	 * @param pName
	 */
	public static void startApp(Context context, String pName)
	{
		PackageInfo pi = null;
		try
		{
			pi = context.getPackageManager().getPackageInfo(pName, 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			pi = null;
			e.printStackTrace();
		}
		// There are two separate failure paths, both showing the no_app toast: the package is
		// unknown, or it has no launcher activity to start.
		if (pi == null)
		{
			SelnoliaToast.toast(context, R.string.no_app);
			return;
		}
		Intent launchIntent = context.getPackageManager()
				.getLaunchIntentForPackage(pName);
		if (launchIntent == null)
		{
			SelnoliaToast.toast(context, R.string.no_app);
			return;
		}
		context.startActivity(launchIntent);
	}

	/**
	 * 卸载APP
	 * 
	 * @param context
	 * @param pName
	 * @return
	 */
	public static boolean unInstall(Context context, String pName)
	{
		try
		{
			// A null or empty name returns false without starting anything.
			if (pName != null && !pName.equals(""))
			{
				// Opens the system uninstall screen for the package; true means only that the
				// request started, not that the package was removed.
				context.startActivity(new Intent(
						"android.intent.action.DELETE", Uri.parse("package:" + pName)));
				return true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 清除APP数据
	 * 
	 * @param context
	 * @param pName
	 * @param isPrompt
	 * @param isClearmsg
	 */
	public static boolean clearAppData(Context context, String pName,
			boolean isPrompt, boolean isClearmsg)
	{
		if (pName == null || pName.trim().equals(""))
		{
			return false;
		}
		// The first helper package found wins: its broadcast carries a Bundle with the name and
		// both flags. The fallback helper receives only the package name, so isPrompt and
		// isClearmsg are dropped. The method returns false when the name is blank or neither
		// helper is installed.
		if (isInstall(context, "com.selnolia.busybox"))
		{
			Bundle bundle = new Bundle();
			bundle.putString("ClearPackageName", pName);
			bundle.putBoolean("isPrompt", isPrompt);
			bundle.putBoolean("isClearmsg", isClearmsg);
			Intent intent = new Intent();
			intent.setAction("selnolia.busybox.action");
			intent.putExtra("cmd", "ClearApkData");
			intent.putExtra("parameter", bundle);
			context.sendBroadcast(intent);
			return true;
		}
		else if (isInstall(context, "com.android.install.apk"))
		{
			Intent intent = new Intent();
			intent.setAction("install_apk_receiver.action");
			intent.putExtra("clearpname", pName);
			context.sendBroadcast(intent);
			return true;
		}
		return false;
	}

	/**
	 * 获取APP
	 * 
	 * @return
	 */
	public static List<ResolveInfo> getResolveInfo(Context context)
	{
		// MAIN plus LAUNCHER matches every activity that shows in a launcher, so one package can
		// yield several entries.
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		return context.getPackageManager()
				.queryIntentActivities(intent,
						PackageManager.GET_RESOLVED_FILTER);
	}

	/**
	 * APP启动动画
	 * 
	 * @param activity
	 */
	public static void startEnterAnim(Activity activity)
	{
	}

	/**
	 * APP退出动画
	 * 
	 * @param activity
	 */
	public static void startOutAnim(Activity activity)
	{
	}

	/**
	 * 获取存储设备路径
	 * 
	 * @param context
	 * @param wantRemovable
	 * @return
	 */
	public static String getStoragePath(Context context, boolean wantRemovable)
	{
		// Returns the path of the first volume whose removability equals wantRemovable, and "" when
		// none matches or a reflective call throws.
		String path = "";
		StorageManager storageManager = (StorageManager) context
				.getSystemService(Context.STORAGE_SERVICE);
		Class<?> storageVolumeClazz = null;
		try
		{
			storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
			Method getVolumeList = storageManager.getClass().getMethod(
					"getVolumeList");
			Method getPath = storageVolumeClazz.getMethod("getPath");
			Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
			Object result = getVolumeList.invoke(storageManager);
			// The volume order from getVolumeList decides the result when several volumes share
			// the wanted removability; the first such volume is returned.
			for (int i = 0; i < Array.getLength(result); i++)
			{
				Object storageVolumeElement = Array.get(result, i);
				String volumePath = (String) getPath.invoke(storageVolumeElement);
				boolean removable = (Boolean) isRemovable
						.invoke(storageVolumeElement);
				if (wantRemovable == removable)
				{
					return volumePath;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * 加载APP/快捷方式 图标
	 * 
	 * @param context
	 * @param entry
	 * @return
	 */
	public static IconResult loadAppIcon(Context context, AppEntry entry,
			AsyncSaveIconRunn saveIcon)
	{
		if (entry.getType() == AppEntry.TYPE_APPLICATION)
		{
			// APP图标加载
			String packageName = entry.getPackageName();
			// A package listed in the private icon table gets its bundled drawable, and only this
			// case sets the IconResult flag to true. Every other path returns false.
			Integer drawable_id = AppConfig.PRIV_APP_ICONS.get(packageName);
			if (drawable_id != null)
			{
				return new IconResult(true, context.getDrawable(drawable_id));
			}
			Drawable appIcon = ((AppInfo) entry).getResolveInfo()
					.loadIcon(context.getPackageManager());
			return new IconResult(false, appIcon);
		}
		else
		{
			// 快捷方式图标加载
			File icon_dir = context.getDir("icon", Context.MODE_PRIVATE);
			String file_name = "shortcut:" + entry.getShortcutName();
			// The cache is checked up to three times with a gc and a 100 ms sleep between checks.
			// A cache miss therefore costs about 300 ms of blocking on the calling thread before a
			// new icon is built.
			int tries = 0;
			do
			{
				File icon_file = new File(icon_dir, file_name);
				if (icon_file.exists())
				{
					Bitmap bitmap = BitmapFactory.decodeFile(icon_file
							.getPath());
					return new IconResult(false, new BitmapDrawable(context
							.getResources(), bitmap));
				}
				System.gc();
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException e1)
				{
					e1.printStackTrace();
				}
				tries++;
			}
			while (tries < 3);
			File icon_file = new File(icon_dir, file_name);
			float density = context.getResources().getDisplayMetrics().density;
			// The icon size scales with density. For example, at density 2.0, w is 120 px and the
			// badge is 32 px, drawn from (4, 84) to (36, 116), inset 4 px from the bottom-left
			// corner.
			int w = (int) (60 * density);
			if (entry.getPackageName() != null)
			{
				try
				{
					PackageManager pm = context.getPackageManager();
					PackageInfo pi = pm.getPackageInfo(entry.getPackageName(),
							PackageManager.GET_ACTIVITIES);
					if (pi != null)
					{
						Drawable appIcon = pi.applicationInfo.loadIcon(pm);
						Bitmap bitmap = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(bitmap);
						appIcon.setBounds(0, 0, w, w);
						appIcon.draw(canvas);

						Drawable badge = context
								.getDrawable(R.mipmap.ic_shortcut_sign);
						int badgeSize = (int) (16 * density);
						badge.setBounds(4, w - badgeSize - 4, badgeSize + 4,
								w - 4);
						badge.draw(canvas);

						// The composed bitmap goes to the caller's saver under the shortcut file
						// name, so the next load finds it in the cache. An unknown package, a null
						// package name or a drawing failure falls through to the generic shortcut
						// drawable, which is not cached.
						saveIcon.saveIcon(bitmap, icon_file);
						return new IconResult(false, new BitmapDrawable(context
								.getResources(), bitmap));
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			return new IconResult(false,
					context.getDrawable(R.mipmap.ic_shortcut));
		}
	}

	private static Palette.Swatch checkBackground(Context context,
			AppEntry appEntry, Bitmap bitmap)
	{
		// -1 marks a user record with no stored colour. The first call derives one from the
		// bitmap, saves it on the record and updates the database synchronously on the caller's
		// thread.
		if (appEntry.getUser().getBackgroundColor() == -1)
		{
			Palette.Swatch swatch = generateBackgroundColor(bitmap);
			int red = Color.red(swatch.getRgb());
			int green = Color.green(swatch.getRgb());
			int blue = Color.blue(swatch.getRgb());
			// Near-pure reds and greens are darkened to 72%. For example, rgb(220, 40, 30) becomes
			// rgb(158, 40, 30), because (int)(220 × 0.72) is 158.
			if (red >= 200 && green < 60 && blue < 60)
			{
				red = (int) (red * 0.72F);
				swatch = new Palette.Swatch(Color.rgb(red, green, blue),
						swatch.getPopulation());
			}
			else if (green >= 200 && red < 60 && blue < 60)
			{
				green = (int) (green * 0.72F);
				swatch = new Palette.Swatch(Color.rgb(red, green, blue),
						swatch.getPopulation());
			}
			appEntry.getUser().setBackgroundColor(swatch.getRgb());
			UserDatabase.helper(context).update(appEntry.getUser());
			return swatch;
		}
		else
		{
			// Later calls rebuild a swatch from the stored colour without looking at the bitmap
			// again.
			return new Palette.Swatch(appEntry.getUser().getBackgroundColor(),
					0xff444444);
		}
	}

	/**
	 * Writes a bitmap to a file as PNG, intended to run off the calling thread. PNG is lossless,
	 * so the quality value 90 has no effect.
	 */
	public static final class BitmapSaveRunn implements Runnable
	{
		Bitmap bitmap;
		File file;

		public BitmapSaveRunn(Bitmap bitmap, File file)
		{
			this.bitmap = bitmap;
			this.file = file;
		}

		@Override
		public void run()
		{
			FileOutputStream fos = null;
			try
			{
				fos = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
			}
			finally
			{
				// The stream is closed even when compress or flush fails. Failures are only
				// printed, so callers get no signal that a write failed.
				if (fos != null)
				{
					try
					{
						fos.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}

	private static Palette.Swatch generateBackgroundColor(Bitmap bitmap)
	{
		Palette palette = Palette.from(bitmap).generate();
		// Palette targets are tried in a fixed order: muted, light muted, vibrant, light vibrant,
		// dark muted, then dark vibrant. The first non-null one wins.
		Palette.Swatch swatch = palette.getMutedSwatch();
		if (null == swatch)
		{
			// 获取色调柔和的颜色
			swatch = palette.getLightMutedSwatch();
		}
		if (null == swatch)
		{
			// 获取色调鲜艳的颜色
			swatch = palette.getVibrantSwatch();
		}
		if (null == swatch)
		{
			// 获取色调鲜艳，明亮的颜色
			swatch = palette.getLightVibrantSwatch();
		}
		if (null == swatch)
		{
			// 获取色调柔和，暗淡的颜色
			swatch = palette.getDarkMutedSwatch();
		}
		if (null == swatch)
		{
			swatch = palette.getDarkVibrantSwatch();
		}
		if (null == swatch)
		{
			List<Palette.Swatch> swatches = palette.getSwatches();
			int size = swatches.size();
			if (size > 0)
			{
				// When no target matches, a random swatch is chosen, so repeated calls on the same
				// bitmap can return different colours. A bitmap with no swatches at all gets the
				// fixed grey.
				swatch = swatches.get(new Random().nextInt(size));
			}
			else
			{
				return new Palette.Swatch(Color.parseColor("#d8d8d8"), 0xff444444);
			}
		}
		return swatch;
	}

	@Deprecated
	public static Bitmap loadAppIconBitmapAndSave(Context context,
			AppEntry entry, AsyncSaveIconRunn saveIcon)
	{
		if (entry.getType() == AppEntry.TYPE_APPLICATION)
		{
			File icon_dir = context.getDir("icon", Context.MODE_PRIVATE);
			// Application icons are cached per package/activity pair, and the cache is used only
			// if the file is non-empty.
			String name = "app:" + entry.getPackageName() + "-"
					+ entry.getActivityName();
			File file = new File(icon_dir, name);
			if (file.exists() && file.length() > 0)
			{
				return BitmapFactory.decodeFile(file.getPath());
			}
			// Draws a fixed 72 px canvas: the launcher image fills it, and the app icon sits in
			// the 46 px square from (13, 12) to (59, 58).
			int w = 72;
			Bitmap bitmap = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Drawable launcherImage;
			launcherImage = context.getResources().getDrawable(R.mipmap.ic_launcher);
			launcherImage.setBounds(0, 0, w, w);
			launcherImage.draw(canvas);
			Drawable icon = ((AppInfo) entry).getResolveInfo()
					.loadIcon(context.getPackageManager());
			icon.setBounds(13, 12, 59, 58);
			icon.draw(canvas);
			saveIcon.saveIcon(bitmap, file);
			return bitmap;
		}
		File icon_dir = context.getDir("icon", Context.MODE_PRIVATE);
		String file_name = "shortcut:" + entry.getShortcutName();
		// Polls the shortcut cache with the same three tries and 100 ms sleeps as loadAppIcon, but
		// uses its own file contents, so the two methods can overwrite each other's cached
		// shortcut image.
		int tries = 0;
		do
		{
			File icon_file = new File(icon_dir, file_name);
			if (icon_file.exists())
			{
				return BitmapFactory.decodeFile(icon_file.getPath());
			}
			System.gc();
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			tries++;
		}
		while (tries < 3);
		File icon_file = new File(icon_dir, file_name);
		int w = 72;
		Bitmap bitmap = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Drawable launcherImage;
		launcherImage = context.getResources().getDrawable(R.mipmap.ic_launcher);
		launcherImage.setBounds(0, 0, w, w);
		launcherImage.draw(canvas);
		// The canvas shift of 10 px applies only to the text view's drawing, and restore undoes it
		// before the bitmap is saved.
		canvas.save();
		canvas.translate(10, 10);
		TextView text_view = new TextView(context);
		text_view.setWidth(46);
		text_view.setHeight(46);
		text_view.setMinWidth(46);
		text_view.setMinHeight(46);
		text_view.setGravity(Gravity.CENTER);
		text_view.setTextColor(Color.WHITE);
		text_view.setTextSize(12);
		text_view.setText(entry.getShortcutName());
		// Measures the text view at exactly 61 px each way with no padding, then layout fixes its
		// bounds to 46×46, so the text wraps and centres within that box.
		int measureSpec = View.MeasureSpec.makeMeasureSpec(61,
				View.MeasureSpec.EXACTLY);
		measureSpec = ViewGroup.getChildMeasureSpec(measureSpec, 0, 61);
		text_view.measure(measureSpec, measureSpec);
		text_view.layout(13, 12, 59, 58);
		text_view.draw(canvas);
		canvas.restore();
		saveIcon.saveIcon(bitmap, icon_file);
		return bitmap;
	}

	public static void fullScreen(View v)
	{
		if (v != null)
		{
			try
			{
				// Sticky immersive mode hides both the status and navigation bars, and the layout
				// flags let the view's content extend underneath them. A null view is ignored.
				int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
				v.setSystemUiVisibility(flags);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public static boolean hasExternalStoragePermission(Context context)
	{
		// Reports true when either the calling process or this app holds WRITE_EXTERNAL_STORAGE.
		return context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED;
	}
}
