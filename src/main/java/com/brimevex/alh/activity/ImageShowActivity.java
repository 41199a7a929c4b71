/*
 * Shows one image full screen: init parses the "imagepath" extra as a URI, decodes the file at its
 * path into a bitmap, and onCreate hands that bitmap to a TouchImageView used as the content view.
 * init must run first, because the view reads the bitmap field.
 */
package com.brimevex.alh.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.brimevex.alh.img.TouchImageView;

// 大图显示
public class ImageShowActivity extends BaseActivity implements View.OnTouchListener{
	private Bitmap bitmap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		TouchImageView img = new TouchImageView(this);
		img.setBitmap(bitmap);
		this.setContentView(img);
	}
	
	private void init(){
		Intent it = getIntent();
		String imagePath = it.getStringExtra("imagepath");
		String path = Uri.parse(imagePath).getPath();
		bitmap = BitmapFactory.decodeFile(path);
		
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
