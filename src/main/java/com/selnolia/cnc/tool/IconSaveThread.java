/*
 * Builds a 46 by 46 pixel bitmap for a shortcut on a background thread and writes it through
 * Utils.BitmapSaveRunn into the app's private icon directory. The source is chosen in priority
 * order: a supplied bitmap, then a drawable looked up in another package by resource name, then
 * the shortcut name drawn as text.
 */
package com.selnolia.cnc.tool;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.io.File;

public class IconSaveThread extends Thread {

    Context context;
    String name;
    Bitmap src;
    Intent.ShortcutIconResource resource;

    public IconSaveThread(Context context, String name, Bitmap src, Intent.ShortcutIconResource resource) {
        this.context = context;
        this.name = name;
        this.src = src;
        this.resource = resource;
    }

    @Override
    public void run() {
        // Android stores getDir directories as "app_icon" inside the app's data folder.
        File cacheDir = context.getDir("icon", Context.MODE_PRIVATE);
        // The "shortcut:" prefix keeps these files apart from other cached icons named by plain
        // name.
        File cacheImageFile = new File(cacheDir, "shortcut:" + name);
        Bitmap bitmap = Bitmap.createBitmap(46,46, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if(src != null) {
            // A null source rectangle scales the whole bitmap into the 46 by 46 target.
            canvas.drawBitmap(src,null,new Rect(0,0,46,46),null);
        } else if(resource != null){
            try {
                Context resContext = context.createPackageContext(resource.packageName,Context.CONTEXT_INCLUDE_CODE |
                        Context.CONTEXT_IGNORE_SECURITY);
                // With null type and package, resourceName must be fully qualified as
                // "package:type/entry"; an unknown name returns 0.
                int id = resContext.getResources().getIdentifier(resource.resourceName,null,null);
                if(id != 0){
                    Drawable drawable = resContext.getResources().getDrawable(id);
                    drawable.setBounds(0,0,46,46);
                    drawable.draw(canvas);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // On a missing package the bitmap stays transparent yet is still saved below.
                e.printStackTrace();
            }
        } else {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.BLUE);
            // drawText places its baseline at y 10, so most of the text sits near the top edge.
            canvas.drawText(name,10,10,paint);
        }

        // run() is called directly, so the save happens on this thread rather than a new one.
        new Utils.BitmapSaveRunn(bitmap,cacheImageFile).run();

    }
}
