/*
 * Gives bound clients a remote interface to read and write global or secure Android settings, to
 * read and set system properties, and to copy a wallpaper file into a folder. Only binding with
 * one specific action returns the stub. Starting the service does no work, so the stub's methods
 * are all it does. Each stub method reaches the system through the context stored in the
 * constructor. Property calls go through SystemPropertiesProxy; any exception there is printed,
 * and the getter then returns the default.
 */
package com.veldazo.kiosk.launcher;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import com.veldazo.kiosk.launcher.util.SystemPropertiesProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PartnerSettingsService extends IntentService {
	private Context mContext;
	public PartnerSettingsService() {
		super("PartnerSettingsService");
		// Keeps the service itself so the anonymous stub below can get a content resolver from it.
		mContext = this;
		Log.i("PartnerSettingsService", "start");
	}
	@Override
	public IBinder onBind(Intent intent) {
		// Binding with any other action gets null, so that client receives no interface.
		if("com.veldazo.kiosk.action.SettingsRemoteService".equals(intent.getAction())) {
			return mBinderService;
		}
		return null;
	}
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	
	/**
	 * Started intents are queued to this worker and dropped, since the body is empty.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Codes for the type argument of the settings calls; for any other value the put does nothing
	 * and the get returns null.
	 */
	final public int GLOBAL_TYPE = 0;
	final public int SECURE_TYPE = 1;
	
	private final IPartnerKioskRemoteService.Stub mBinderService = new IPartnerKioskRemoteService.Stub() {
		@Override
		public void putSettingsValueString(int type, String key, String val)
				throws RemoteException {
			Log.i("PartnerSettingsService", "putSettingsValueString :" + key + ", " + val);
			ContentResolver cr = mContext.getContentResolver();
			if(type == GLOBAL_TYPE) {
				Settings.Global.putString(cr, key, val);
			}else if(type == SECURE_TYPE) {
				Settings.Secure.putString(cr, key, val);
			}
		}

		@Override
		public String getSettingsValueString(int type, String key)
				throws RemoteException {
			ContentResolver cr = mContext.getContentResolver();
			if(type == GLOBAL_TYPE) {
				return Settings.Global.getString(cr, key);
			}else if(type == SECURE_TYPE) {
				return Settings.Secure.getString(cr, key);
			}
			return null;
		}


		@Override
		public boolean copyWallpaperfile(String sourceFilename, String destinationPath) {
			boolean ret = true;
			File src = new File(sourceFilename);
			File desDir = new File(destinationPath);
			// With no slash, lastIndexOf gives -1 and the whole string becomes the name;
			// "/data/bg/sea_small.jpg" gives "sea_small.jpg".
			int pos = sourceFilename.lastIndexOf('/');
			String name = sourceFilename.substring(pos+1, sourceFilename.length());
			Log.i("PartnerSettingsService", "copyWallpaperfile file name :" + name);
			File des = new File(desDir, name);			
			Log.i("PartnerSettingsService", "copyWallpaperfile total name :" + des.getAbsolutePath());

			// base name without extension and "_small" suffix; other files in the folder are removed
			int end = name.lastIndexOf('.');
			String fName = name;
			if(end >= 0) fName = name.substring(0, end);
			// "sea_small.jpg" loses ".jpg" and then "_small", leaving "sea"; a name with no dot
			// keeps all its text.
			if(fName.endsWith("_small")) {
				fName = fName.substring(0, fName.lastIndexOf("_small"));
			}
			
			// a missing source leaves the folder as it is
			if(!src.isFile()) return false;
			// A new folder starts empty. In an existing folder, each plain file whose name lacks
			// the base name is deleted: "sea.jpg" and "sea_small.png" stay, "lake.jpg" goes, and
			// subfolders are kept. This runs before the same-path check below.
			if(!desDir.exists()) {
				desDir.mkdirs();
			}else {
				for(File file : desDir.listFiles()) {
					if(!file.isFile()) continue;
					if(file.getName().contains(fName)) continue;
					file.delete();
				}
			}
			FileInputStream fileInputStream = null;
			FileOutputStream fileOutputStream = null;
			try {
				// the source already stands there; opening it for writing would empty it
				if(des.getCanonicalPath().equals(src.getCanonicalPath())) return ret;
				if(!des.exists()) {
					des.createNewFile();
				}
				fileInputStream = new FileInputStream(src);
				fileOutputStream = new FileOutputStream(des);
				// Copies in 512-byte chunks and writes only the count each read returned, so the
				// last short chunk is not padded.
				byte data[] = new byte[512];
				int count;
				while((count = fileInputStream.read(data, 0, data.length)) != -1 ) {
					fileOutputStream.write(data, 0, count);
				}
				fileOutputStream.flush();
				fileOutputStream.close();
				fileInputStream.close();
			} catch (FileNotFoundException e) {
				// Any open or copy failure returns false, but the files deleted above stay
				// deleted.
				ret = false;
				e.printStackTrace();
			} catch (IOException e) {
				ret = false;
				e.printStackTrace();
			} finally {
				// closes what a failure left open; closing a closed stream does nothing
				try {
					if(fileInputStream != null) fileInputStream.close();
					if(fileOutputStream != null) fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return ret;
		}


		@Override
		public void setSystemProp(String key, String value)
				throws RemoteException {
			try {
				Log.i("PartnerSettingsService", "setSystemProp key :" + key + ", value :" + value);
				// A failure here is printed and swallowed, so the remote caller sees no error.
				SystemPropertiesProxy.set(key, value);
			}catch(Exception e) {
				e.printStackTrace();
			}
			
		}

		@Override
		public String getSystemProp(String key, String def)
				throws RemoteException {
			try {
				// The proxy already gives back def for a missing or empty value; the catch covers
				// anything else it throws.
				String val = SystemPropertiesProxy.get(key, def);
				Log.i("PartnerSettingsService", "getSystemProp :" + val);
				return val;
			}catch(Exception e) {
				e.printStackTrace();
			}
			return def;
		}
		
	};
}
