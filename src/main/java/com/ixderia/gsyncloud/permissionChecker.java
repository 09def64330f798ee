/*
 * Reports whether this app already holds four permissions: external storage write, coarse
 * location, fine location and camera. Each is checked with PackageManager.checkPermission against
 * the app's own package name, and each outcome is logged through LOGS. Nothing is requested from
 * the user; the caller decides what to do with a false result. All four are checked even after one
 * is missing, so the log names every missing permission.
 */
package com.ixderia.gsyncloud;

import android.content.Context;
import android.content.pm.PackageManager;

public class permissionChecker
{
	/**
	 * Tag passed to every LOGS call in this class.
	 */
	final static String CLASS_NAME = "permissionChecker";
	
	/**
	 * permission check
     * @return true : get permission
     * @return false : need to permission
	 */
	static public boolean permissionCheck( Context _context )
	{
        // Starts true; any denied permission sets it false, and nothing sets it back, so true
        // means all four were granted.
        boolean check = true;

        // write storage permission
        PackageManager manager = _context.getPackageManager();
        // Checking by package name reports this app's granted state without needing an Activity.
        int status = manager.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", _context.getPackageName() );
        
        if( status != PackageManager.PERMISSION_GRANTED )
        {
        	LOGS.e( CLASS_NAME, "Need to permission WRITE_EXTERNAL_STORAGE" );
            check = false;
        }
        else
        {
        	LOGS.i( CLASS_NAME, "Get permission WRITE_EXTERNAL_STORAGE" );
        }

        // coarse location permission
        status = manager.checkPermission("android.permission.ACCESS_COARSE_LOCATION", _context.getPackageName() );

        if( status != PackageManager.PERMISSION_GRANTED )
        {
        	LOGS.e( CLASS_NAME, "Need to permission ACCESS_COARSE_LOCATION" );
            check = false;
        }
        else
        {
        	LOGS.i( CLASS_NAME, "Get permission ACCESS_COARSE_LOCATION" );
        }

        // fine location permission
        status = manager.checkPermission("android.permission.ACCESS_FINE_LOCATION", _context.getPackageName() );

        if( status != PackageManager.PERMISSION_GRANTED )
	    {
	    	LOGS.e( CLASS_NAME, "Need to permission ACCESS_FINE_LOCATION" );
	        check = false;
	    }
	    else
	    {
	    	LOGS.i( CLASS_NAME, "Get permission ACCESS_FINE_LOCATION" );
	    }

		// camera permission
		status = manager.checkPermission("android.permission.CAMERA", _context.getPackageName() );

		if( status != PackageManager.PERMISSION_GRANTED )
		{
			LOGS.e( CLASS_NAME, "Need to permission CAMERA" );
			check = false;
		}
		else
		{
			LOGS.i( CLASS_NAME, "Get permission CAMERA" );
		}

        // For example, with only CAMERA missing, three grants are logged, one error is logged, and
        // false is returned.
        return check;
	}
}
