/*
 * Supplies Google Maps with a custom info window that shows the front image whose path is kept in
 * DataManager, or a placeholder when no path is set. The same view is built for every marker,
 * since the marker argument is never read.
 */
package com.ixderia.gsyncloud;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.io.File;

public class CustomInfoWindow implements GoogleMap.InfoWindowAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Read once at construction, so DataManager.getInstance(Context) must have run before this
     * adapter is created.
     */
    private DataManager dataManager = DataManager.getInstance();
    public CustomInfoWindow(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        View v = inflater.inflate(R.layout.googlemap_icon, null);

        RelativeLayout thumbnailNone = (RelativeLayout)v.findViewById(R.id.googlemap_thumbnail_none);
        RelativeLayout thumbnailGroup = (RelativeLayout)v.findViewById(R.id.googlemap_thumbnail_group);
        ImageView iv = (ImageView)v.findViewById(R.id.googlemap_thumbnail);

        RelativeLayout.LayoutParams lp;
        lp = (RelativeLayout.LayoutParams) thumbnailNone.getLayoutParams();
        // These sizes are raw pixels, a fixed 640 by 360 box in 16:9, independent of screen
        // density.
        lp.height = 360;
        lp.width = 640;
        thumbnailNone.setLayoutParams(lp);

        lp = (RelativeLayout.LayoutParams) thumbnailGroup.getLayoutParams();
        lp.height = 360;
        lp.width = 640;
        thumbnailGroup.setLayoutParams(lp);

        // get_front_file_path turns a null path into an empty one, so a path that was never set
        // also shows the placeholder.
        if(dataManager.get_front_file_path().equalsIgnoreCase("")){
            thumbnailNone.setVisibility(View.VISIBLE);
        }
        else{
            thumbnailNone.setVisibility(View.GONE);

            File imgFile = new File(dataManager.get_front_file_path());
            // decodeFile returns null for a missing or undecodable file, which leaves the image
            // view empty.
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            iv.setImageBitmap(myBitmap);
        }

        return v;
    }

    /**
     * The map does not consult this while getInfoWindow returns a view, which it does on every
     * call.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
