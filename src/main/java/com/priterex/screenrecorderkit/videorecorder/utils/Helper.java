/*
 * Static helpers for a screen recorder: file copy and delete, MediaStore row removal, display
 * size, density and orientation queries, recordings folder paths, runtime permission checks and
 * requests, a media scan broadcast and a share chooser. The class holds no state; the methods only
 * feed one another, for example getPackageName builds the FileProvider authority that shareVideo
 * needs, getApplicationName names the external recordings folder, and isLandscape rests on
 * getOrientation. Service names, intent actions, extras and path pieces are read at call time from
 * UnityPlayerActivity.adjustValue rather than written out here.
 */
package com.priterex.screenrecorderkit.videorecorder.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayerActivity;
import com.priterex.screenrecorderkit.videorecorder.interfaces.IPermissionRequestCallback;
import com.priterex.screenrecorderkit.videorecorder.internal.PermissionRequestFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class Helper 
{
	/**
	 * Copies src into dst in 1024-byte chunks. createNewFile only makes dst if it is missing, and
	 * the FileOutputStream then overwrites any existing content. An IOException is printed and
	 * swallowed, so the caller gets no sign that the copy failed.
	 */
	public static void copyFile(File src, File dst) 
	{
	    try 
	    {
	    	dst.createNewFile();
	    	
	        InputStream in = new FileInputStream(src);
	        OutputStream out = new FileOutputStream(dst);

	        // Transfer bytes from in to out
	        byte[] buf = new byte[1024];
	        int len;
	        // read returns -1 at end of stream, so the loop ends on any count that is not above
	        // zero.
	        while ((len = in.read(buf)) > 0) 
	        {
	            out.write(buf, 0, len);
	        }
	        in.close();
	        out.close();
	    } 
	    catch (IOException e) 
	    {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes the MediaStore row whose path matches file, trying the canonical path first and then
	 * the absolute path. The second delete runs only when the first removed no rows and the two
	 * forms differ, for example when the file is reached through a symbolic link.
	 */
	public static void deleteFileFromMediaStore(final Context context, final File file)
	{
        final ContentResolver resolver = context.getContentResolver(); 
        String canonicalPath; 
        // Resolving the canonical path can throw IOException; the absolute path is used as the
        // fallback match value.
        try 
        { 
            canonicalPath = file.getCanonicalPath(); 
        } 
        catch (IOException e) 
        { 
            canonicalPath = file.getAbsolutePath(); 
        } 
        final Uri uri = MediaStore.Files.getContentUri(UnityPlayerActivity.adjustValue("0B0819041C0F0609")); 
        // The selection comes from adjustValue and takes one argument, the path being matched.
        final int result = resolver.delete(uri,  
                UnityPlayerActivity.adjustValue("31140C150F5C58"), new String[] { canonicalPath }); 
        // delete returns the number of rows removed, so zero means nothing matched the canonical
        // path.
        if (result == 0)
        { 
            final String absolutePath = file.getAbsolutePath(); 
            if (!absolutePath.equals(canonicalPath)) 
            { 
                resolver.delete(uri,  
                    		UnityPlayerActivity.adjustValue("31140C150F5C58"), new String[] { absolutePath }); 
            } 
        } 
    }
	
    /**
     * Removes the entries directly inside dirPath and then the directory itself, one level deep
     * only. File.delete does not remove a non-empty directory, so a child folder with contents
     * stays, and then dirPath stays too. A plain file path is deleted directly.
     */
    public static void deleteFolder(String dirPath)
    {
		File dir = new File(dirPath);
		if(dir.isDirectory())
	    {
	        String[] children = dir.list();
	        for(int i = 0; i < children.length; i++)
	        {
	            new File(dir, children[i]).delete();
	        }
	        dir.delete();
	    }else
	    {
	    	dir.delete();
	    }
    }
	
    /**
     * Looks up this app's own ApplicationInfo with flags 0. If the package lookup fails, it logs
     * the error and returns null.
     */
    public static ApplicationInfo getApplicationInfo(Context c)
    {
    	PackageManager pm = c.getPackageManager();
    	
    	ApplicationInfo ai;
    	try 
    	{
    	    ai = pm.getApplicationInfo( getPackageName(c), 0);
    	} 
    	catch (final PackageManager.NameNotFoundException e) 
    	{
    		ai = null;
    		
    		e.printStackTrace();
    		
    	    Log.e(UnityPlayerActivity.adjustValue("261501110B13"), "Package name not found!");
    	}
    	
    	return ai;
    }
    
	/**
	 * The label is resolved from this app's ApplicationInfo; getRecordingsFolder uses it as the
	 * external folder name.
	 */
	public static String getApplicationName(Context c)
	{
	    PackageManager pm    = getPackageManager(c);
		ApplicationInfo info = getApplicationInfo(c);
	    return pm.getApplicationLabel(info).toString();
	}
	
	public static int getDensityDpi(Context c)
	{
		Display display = ((WindowManager) c.getSystemService(UnityPlayerActivity.adjustValue("191903050116"))).getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		return displayMetrics.densityDpi;
	}
	
	/**
	 * The authority is the package name plus a suffix from adjustValue. It must equal the
	 * authority of the declared FileProvider, otherwise FileProvider.getUriForFile in shareVideo
	 * throws IllegalArgumentException.
	 */
	public static String getFileProviderAuthoityName(Context c)
	{
		return getPackageName(c) + UnityPlayerActivity.adjustValue("40030E130B040917170D1F1F050B130C0C064016040D0B11150A0407140813");
	}
	
	public static int getOrientation(Context context) 
	{
	    Display        display        = ((WindowManager)context.getSystemService(UnityPlayerActivity.adjustValue("191903050116"))).getDefaultDisplay();
	    Point size = new Point();
	    display.getSize(size);
	    // For example, 1920x1080 gives landscape and 1080x1920 gives portrait. A square 1080x1080
	    // gives portrait because the comparison is strict.
	    return size.x > size.y ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
	}
	
	public static PackageManager getPackageManager(Context c)
	{
		return c.getPackageManager();
	}
	
	public static String getPackageName(Context c)
	{
		return c.getPackageName();
	}
	
	/**
	 * Returns the full physical display size from getRealMetrics, which can include areas such as
	 * system bars that getSize leaves out. getRealSize is read only so that both measurements
	 * appear in the debug log.
	 */
	public static Point getRawScreenSize(Context context)
	{
		Display display = ((WindowManager) context.getSystemService(UnityPlayerActivity.adjustValue("191903050116"))).getDefaultDisplay();
		Point realSize = new Point();
		
		DisplayMetrics  realMetrics = new DisplayMetrics();
		display.getRealMetrics(realMetrics);
		
		realSize.x = realMetrics.widthPixels;
		realSize.y = realMetrics.heightPixels;
		
		Point size = new Point();
		display.getRealSize(size);
		Log.d(UnityPlayerActivity.adjustValue("3D3937244E3302041E"), size.x + UnityPlayerActivity.adjustValue("4E") + size.y);
		
		Log.d(UnityPlayerActivity.adjustValue("3D3937244E2C02110007131E"), realSize.x + UnityPlayerActivity.adjustValue("4E") + realSize.y);
		return realSize;
	}
	
	/**
	 * Only builds the path: the external storage root plus a separator and the app label, or the
	 * app files directory plus a fixed suffix. Nothing is created here.
	 */
	public static String getRecordingsFolder(Context c, boolean bUseExternalStorage)
	{
		String recordingsFolder;
		if(bUseExternalStorage)
		{
			recordingsFolder = Environment.getExternalStorageDirectory() + UnityPlayerActivity.adjustValue("41") + getApplicationName(c);
		}else
		{
			recordingsFolder = c.getFilesDir() + UnityPlayerActivity.adjustValue("41230E130B040937170D1F1F050B132C0C06");
		}
		return recordingsFolder;
	}
	
	public static boolean hasPermissions(Context context, String... permissions) 
	{
	    // Runtime permissions exist only from API 23 (M), so older devices, a null context or null
	    // permissions all yield true. Otherwise the result is true only if every listed permission
	    // is granted; an empty list also yields true.
	    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && context != null && permissions != null) 
	    {
	        for (String permission : permissions) 
	        {
	            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) 
	            {
	                return false;
	            }
	        }
	    }
	    return true;
	}
	
	public static boolean isLandscape(Context c)
	{
		int orientation = getOrientation(c);
		if(orientation == Configuration.ORIENTATION_LANDSCAPE)
			return true;
		else
			return false;
	}
	
	public static void makePathValid(String path)
	{
		File fileLocation = new File(path);
		// Creates the parent folders of path, not path itself, so path is expected to name a file.
		fileLocation.getParentFile().mkdirs();
	}
	
	public static void requestPermission(final Context context, final String permission, final String rationaleText, final IPermissionRequestCallback callback)
	{
		ArrayList<String> permissions = new ArrayList<String>();
		permissions.add(permission);
		requestPermissions(context, permissions, rationaleText, callback);
	}
	
	/**
	 * PermissionRequestFragment performs the request and reports the outcome through callback.
	 */
	public static void requestPermissions(final Context context, final ArrayList<String> permissions, final String rationaleText, final IPermissionRequestCallback callback)
	{
		PermissionRequestFragment.requestPermissions(context, permissions, callback);
	}
	
	public static void scanMedia(Context c, String absPath)
	{
		Uri uri = Uri.fromFile(new File(absPath));
		Intent scanFileIntent = new Intent(UnityPlayerActivity.adjustValue("0F1E09130108034B1B0004080F1A4F060606071F034F2324232C3331232E20202F22372D3D332C2F31272E2937"), uri);
		c.sendBroadcast(scanFileIntent);
	}
	
	/**
	 * Does nothing if the file is missing. Otherwise it builds a send intent with a type from
	 * adjustValue, optional text and subject extras, and a stream extra holding a FileProvider
	 * content URI, then shows a chooser. c must be an Activity, or the cast throws
	 * ClassCastException.
	 */
	public static void shareVideo(Context c, String path, final String msg, String subject)
	{
		File file = new File(path);
		if(file.exists())
		{
			final Intent intent = new Intent(UnityPlayerActivity.adjustValue("0F1E09130108034B1B0004080F1A4F060606071F034F3D242921"));
			intent.setType(UnityPlayerActivity.adjustValue("18190904014E0A1546"));
			if(msg != null)
				intent.putExtra(UnityPlayerActivity.adjustValue("0F1E09130108034B1B0004080F1A4F021D061C1143352B3933"), msg);
			if(subject != null)
                                intent.putExtra(UnityPlayerActivity.adjustValue("0F1E09130108034B1B0004080F1A4F021D061C1143323B232D20313A"), subject);
			
			Uri fileUri = FileProvider.getUriForFile(c, getFileProviderAuthoityName(c), file);
			// These flags let the receiving app open the content URI without storage permission of
			// its own.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			intent.putExtra(UnityPlayerActivity.adjustValue("0F1E09130108034B1B0004080F1A4F021D061C1143323A3322243F"), fileUri);
			
			final Activity activity = (Activity)c;
			// startActivity is posted to the UI thread so that shareVideo can be called from any
			// thread.
			activity.runOnUiThread(new Runnable() 
			{
			    @Override
			    public void run() 
			    {
			    	 activity.startActivity(Intent.createChooser(intent, UnityPlayerActivity.adjustValue("3D180C130B41110C13")));
			    }
			});
		}
	}
	
	/**
	 * Returns false for an empty result array or when any entry is not granted. For example,
	 * {GRANTED, DENIED} gives false and {GRANTED} gives true.
	 */
	public static boolean verifyPermissions(int[] grantResults) 
	{
		// At least one result must be checked.
		if(grantResults.length < 1)
		{
			return false;
		}

		// Verify that each required permission has been granted, otherwise return false.
		for (int result : grantResults)
		{
			if (result != PackageManager.PERMISSION_GRANTED)
			{
				return false;
			}
		}
		return true;
	}
}
