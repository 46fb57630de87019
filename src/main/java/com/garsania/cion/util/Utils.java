/*
 * Static helpers for the feed screen: a connectivity check, a permission check, and sharing a view
 * as a picture. getViewBitmap renders the view into a bitmap, and startShareIntent saves that
 * bitmap and opens a share chooser.
 */
package com.garsania.cion.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.garsania.cion.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Utils {

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static Bitmap getViewBitmap(View view) {
        // The view must already be laid out; createBitmap throws IllegalArgumentException for a
        // zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Writes the bitmap as a PNG file to external storage and offers it to the apps that take
     * ACTION_SEND.
     */
    public static void startShareIntent(Activity activity, Bitmap bitmap) {
        // The millisecond timestamp gives each share its own file name, so earlier pictures are
        // not overwritten.
        File file = new File(Environment.getExternalStorageDirectory(), "news_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // If writing fails, nothing is shared and the caller gets no signal.
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }
}
