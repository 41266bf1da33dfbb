/*
 * Lets Lua pick an image from the device. pickImage registers one listener on first use, sets a
 * waiting flag and starts a chooser for image content. The result handler resolves the chosen
 * content to a file path and shrinks the bitmap so neither side exceeds 1280 pixels. It then
 * writes the bitmap as a JPEG in the cache directory and passes that path to the Lua global
 * onPickImage on the GL thread. An empty path is passed when nothing usable was picked.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class PickImageHelper implements PreferenceManager.OnActivityResultListener
{
	/**
	 * Created lazily by pickImage and kept, so the listener is added only once.
	 */
	private static PickImageHelper sInstance = null;
	private static final int REQ_PICK_IMAGE = 21256;
	private static boolean sWaitResult = false;
	private static String sImagePath = "";

	@Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are handled only while a pick is pending and only for this request code; any
		// other result is left alone and false is returned.
		if (!sWaitResult || requestCode != REQ_PICK_IMAGE)
			return false;
		sWaitResult = false;

		String path = "";
		if (data!=null && data.getData()!=null)
		{
			String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = Cocos2dxActivity.getContext().getContentResolver().query(data.getData(), proj, null, null, null);
			if (cursor != null) {
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String file = cursor.getString(column_index);
            	cursor.close();
			
			Bitmap img = file == null ? null : BitmapFactory.decodeFile(file);
			if (img!=null)
			{
				int w = img.getWidth();
				int h = img.getHeight();
				// Scales so the longer side becomes 1280 and keeps the aspect ratio using integer
				// division. For example, 2560x1920 gives 1280x960, and 1000x3000 gives 426x1280
				// because 1000*1280/3000 = 426.
				if (w>1280 || h>1280)
				{
					if (w>=h)
					{
						int nh = h*1280/w;
						w=1280; h=nh;
					}
					else
					{
						int nw = w*1280/h;
						h=1280; w=nw;
					}
					img = Bitmap.createScaledBitmap(img, w, h, true);
				}

				try {
					File tmp = File.createTempFile("temp", ".jpg", Cocos2dxActivity.getContext().getCacheDir());
					if (tmp!=null)
					{
				        FileOutputStream stm = new FileOutputStream(tmp);
				        img.compress(Bitmap.CompressFormat.JPEG, 90, stm);
				        stm.close();
						path = tmp.getPath();
					}
				}catch (IOException e){
					e.printStackTrace();
				}
			}
		}
	}

		// Kept in a static field so the Runnable, which runs later on the GL thread, can read it.
		sImagePath = path;

		Cocos2dxHelper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onPickImage",sImagePath);
			}
		});

		return true;
	}

	/**
	 * Opens the system chooser to pick an image; the result is passed to Lua's onPickImage
	 */
	public static void pickImage() {
		if (sInstance == null) {
			sInstance = new PickImageHelper();
			Cocos2dxHelper.addOnActivityResultListener(sInstance);
		}
		sWaitResult = true;

        Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT); 
        innerIntent.setType("image/*");  
        Intent wrapperIntent = Intent.createChooser(innerIntent, null);
        
        ((Cocos2dxActivity) Cocos2dxActivity.getContext()).startActivityForResult(wrapperIntent, REQ_PICK_IMAGE);
	}

}
