/*
 * Shows one MSC's contact details and a slideshow of its images. onCreate copies five intent
 * extras into fields and text views, makes sure the msc image folder exists, and asks getMedia for
 * a name-sorted map of its .jpg files. Each file is decoded into a BitmapDrawable layer, with the
 * dvl resource standing in for any that fail. The layers then go to a CyclicTransitionDrawable on
 * ivSlideMSC.
 */
package com.evlelor.wml.uis;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlelor.wml.R;
import com.evlelor.wml.utils.CyclicTransitionDrawable;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Shows one MSC's details from the launching intent's extras, with a slideshow of the .jpg files
 * found in the app's wml/msc folder on external storage.
 */
public class DetailMSCActivity extends Activity {

	/**
	 * Filled from the extras keys of the same names and used only to set the matching text views.
	 */
	String mscName;
	String pic;
	String address;
	String tlp;
	String hp;

	TextView tvMSCName;
	TextView tvPIC;
	TextView tvAddress;
	TextView tvTLP;
	TextView tvHP;

	private Bitmap bitmap;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_detail_msc);

		Bundle b = getIntent().getExtras();
		mscName = b.getString("mscName");
		pic = b.getString("pic");
		address = b.getString("address");
		tlp = b.getString("tlp");
		hp = b.getString("hp");

		tvMSCName = (TextView) findViewById(R.id.tvMSCName);
		tvPIC = (TextView) findViewById(R.id.tvPIC);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		tvTLP = (TextView) findViewById(R.id.tvTLP);
		tvHP = (TextView) findViewById(R.id.tvHP);

		tvMSCName.setText(mscName);
		tvPIC.setText(pic);
		tvAddress.setText(address);
		tvTLP.setText(tlp);
		tvHP.setText(hp);

		// The folder MSCActivity saves the MSC images in.
		String path = MSCActivity.DATA_APP_PATH + "msc";

		File dir = new File(path);

		// Creating the folder on a first visit gives getMedia a directory to list; a failure here
		// is only printed.
		if(!dir.exists())
		{
			try
			{
				dir.mkdirs();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		// TreeMap keys sort as strings, so "10.jpg" shows before "2.jpg".
		Map<String, String> files = getMedia(dir);

		Set<Map.Entry<String, String>> set = files.entrySet();
		// One slot per image, and idx moves on after every entry whichever branch ran.
		Drawable[] layers = new Drawable[files.size()];
		BitmapDrawable layer = null;
		int idx=0;
		for (Iterator<Map.Entry<String, String>> it = set.iterator(); it.hasNext();)
		{
			Map.Entry<String, String> mapEntry = it.next();
			Bitmap bm;
			try {
				bm = BitmapFactory.decodeFile(mapEntry.getValue());

				layer = new BitmapDrawable(getResources(), bm);

				layers[idx] = layer;
			}
			catch (Exception e)
			{
				// If decoding throws or runs out of memory, the dvl resource fills this slot
				// instead.
				bm = BitmapFactory.decodeResource(getResources(), R.drawable.dvl);

				layer = new BitmapDrawable(getResources(), bm);

				layers[idx] = layer;
			}
			catch (OutOfMemoryError e) {
				bm = BitmapFactory.decodeResource(getResources(), R.drawable.dvl);

				layer = new BitmapDrawable(getResources(), bm);

				layers[idx] = layer;
			}
			idx++;
		}


		ImageView ivPromoSlide = (ImageView) findViewById(R.id.ivSlideMSC);
		ivPromoSlide.setImageBitmap(null);
		// The slideshow is built only when at least one .jpg was found; otherwise the cleared view
		// stays empty.
		if(files.size()>0){
			// setBackground needs API 16; this form works on every version.
			ivPromoSlide.setBackgroundDrawable(null);
			CyclicTransitionDrawable ctd=new CyclicTransitionDrawable(layers);
			ivPromoSlide.setImageDrawable(ctd);
			ctd.startTransition(1000, 3000);
		}
	}

	private Map<String, String> getMedia(File dir)
	{
		Map<String, String> hm_files = new TreeMap<String, String>();
		try
		{
			File[] files = dir.listFiles();

			for (File inFile: files)
			{
				String fileName = inFile.getName();
				String absolutePath = inFile.getAbsolutePath();

				if(fileName.endsWith(".jpg"))
				{
					// The key is the name up to its first dot, so "a.jpg" and "a.b.jpg" both map
					// to "a", and the later one replaces the earlier.
					hm_files.put(fileName.split("\\.")[0], absolutePath);
				}
			}
		}
		catch(Exception e)
		{

		}

		// Any exception while listing, including a null listFiles result, leaves whatever had been
		// collected, which may be an empty map.
		return hm_files;
	}

}
