/*
 * Shows a list of MSC entries from MSCServices and a rotating banner of their images. onCreate
 * loads the models and hands them to MSCTask. On a background thread the task downloads any image
 * not yet in the msc folder on external storage. Back on the UI thread it binds the models to
 * MSCListAdapter, opens DetailMSCActivity on a row tap, and builds the banner from every .jpg that
 * getMedia finds in that folder. The list shows all models whatever happened to the downloads; the
 * banner shows only images that are on disk.
 */
package com.evlelor.wml.uis;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evlelor.wml.R;
import com.evlelor.wml.models.JournalModel;
import com.evlelor.wml.models.MSCModel;
import com.evlelor.wml.services.ApplicationSettings;
import com.evlelor.wml.services.JournalServices;
import com.evlelor.wml.services.MSCServices;
import com.evlelor.wml.services.ServerServices;
import com.evlelor.wml.utils.CustomDialogFragment;
import com.evlelor.wml.utils.CyclicTransitionDrawable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class MSCActivity extends Activity {

	public TextView sortTxt;

	// Base folder for the app's data on external storage
	static final String DATA_APP_PATH = Environment
			.getExternalStorageDirectory().toString() + "/wml/";

	JournalServices journalServices;
	public JournalModel[] array_sort;
	public ArrayList<JournalModel> listview_arraylist;
	public BaseAdapter adapter;
	private ListView lst;
	private String territory;
	private int year, month;
	private CustomDialogFragment customDialog;
	private Bitmap bitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msc);

		lst = (ListView) findViewById(R.id.mscList);
		lst.setItemsCanFocus(false);
		MSCServices mscService = new MSCServices(getApplicationContext());
		// The models are loaded on the UI thread; only the image downloads run inside MSCTask.
		MSCModel[] mscModels = mscService.getMSCArray();

		MSCTask downloadAsync = new MSCTask();
		downloadAsync.execute(mscModels);

	}

	/**
	 * Maps each .jpg in dir to its absolute path, keyed by the name up to the first dot, so
	 * "a.b.jpg" gives key "a". If two files share a key, only the one listed last is kept. The
	 * TreeMap sorts the keys, so the banner order is alphabetical by key. If dir cannot be listed,
	 * the null array throws inside the try and an empty map is returned.
	 */
	private Map<String, String> getMedia(File dir) {
		Map<String, String> hm_files = new TreeMap<String, String>();
		try {
			File[] files = dir.listFiles();
			for (File inFile : files) {
				String fileName = inFile.getName();
				String absolutePath = inFile.getAbsolutePath();
					if (fileName.endsWith(".jpg")) {
						hm_files.put(fileName.split("\\.")[0],	 absolutePath);
					}
			    }
		} catch (Exception e) {

		}
		return hm_files;
	}

	private class MSCTask extends AsyncTask<MSCModel, Void, MSCModel[]> {
		/**
		 * Created together with the task, so each MSCTask owns its own dialog. The dialog stays up
		 * and cannot be cancelled until onPostExecute.
		 */
		private ProgressDialog Asycdialog = new ProgressDialog(MSCActivity.this);

		protected void onPreExecute() {
			if (Asycdialog.isShowing()) {
				Asycdialog.dismiss();
			}
			// Dialog Message
			Asycdialog.setMessage(getString(R.string.dialog_processing_header));
			// Dialog box should not be cancelable
			Asycdialog.setCancelable(false);
			Asycdialog.setIndeterminate(true);
			Asycdialog.show();
		}

		/**
		 * Returns its input unchanged; the downloads only fill the folder that onPostExecute reads
		 * for the banner.
		 */
		protected MSCModel[] doInBackground(MSCModel... msc_data) {
				String absPathDir = DATA_APP_PATH + "/msc";
				File folderTarget = new File(absPathDir);

				// Download each MSC image that is not cached on the SD card yet
				for (int i = 0; i < msc_data.length; i++) {
					// Each model has its own try, so a failed download or a bad settings value
					// skips just that image and the loop goes on.
					try {
						String absPathFile = DATA_APP_PATH + "/msc/" + msc_data[i].image_name;
						File fileTarget = new File(absPathFile);
						// Compares canonical paths, so an image_name that resolves outside the msc
						// folder, such as one containing "../", is skipped before any file is
						// created.
						if (!fileTarget.getCanonicalPath().startsWith(
								folderTarget.getCanonicalPath() + File.separator)) {
							continue;
						}
						// The folder is created only when missing and before any file is opened,
						// so the FileOutputStream below has a parent directory.
						if (!folderTarget.exists()) {
							folderTarget.mkdirs();
						}
						 // An image already saved under DATA_APP_PATH is not fetched again.
				         if (!fileTarget.exists()) {

					ApplicationSettings appSetting = ApplicationSettings.getInstance(); 
					
					String server_addr = appSetting.getServerAddress();
					// The port is stored as text; a non-numeric value throws
					// NumberFormatException, which the per-model catch swallows.
					int port = Integer.parseInt(appSetting.getPortNumber());
					ServerServices serverService = new ServerServices(
							ServerServices.HTTPMethod.GET, server_addr, port,
							"File/GetImageMSC");

					serverService.addStringParameter("fileName", msc_data[i].image_name);
					InputStream is = serverService.getInputStreamResponse();

					BufferedInputStream in = new BufferedInputStream(is);
					FileOutputStream fout = new FileOutputStream(fileTarget);

					byte[] data = new byte[1024];
					int count;
					try {
							// Copies in chunks of up to 1024 bytes. read returns -1 at the end of
							// the stream, and the last chunk may be shorter, so only count bytes
							// are written each time.
							while ((count = in.read(data, 0, 1024)) != -1) {
								fout.write(data, 0, count);
						}
		
						} catch (Exception e) {
							// A cut-off copy leaves no truncated image, so the next visit fetches
							// it again.
							fout.close();
							fileTarget.delete();
						} finally {
							// Runs on both the normal and the failed path, so both streams are
							// closed either way.
							in.close();
							fout.close();
						} 
						
				         }
					} catch (Exception e) { }

				}

			return msc_data;
		}

		@SuppressLint("NewApi")
		protected void onPostExecute(MSCModel[] data) {
			if (Asycdialog.isShowing()) {
				Asycdialog.dismiss();
			}

			// Built from the task's result, which is the same array onCreate passed to execute.
			adapter = new MSCListAdapter(data);

			lst.setAdapter(adapter);

			// A tapped row opens that MSC's details.
			lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Reads through the adapter field, which holds the adapter set just above.
					MSCModel msc = (MSCModel) adapter.getItem(position);
					Intent intent = new Intent(getBaseContext(), DetailMSCActivity.class);
					intent.putExtra("mscName", msc.msc_name);
					intent.putExtra("pic", msc.pic);
					intent.putExtra("address", msc.address);
					intent.putExtra("tlp", msc.tlp);
					intent.putExtra("hp", msc.hp);
					startActivity(intent);
				}
			});
			
			Bitmap b = null;
			BitmapDrawable bd = null;
			
			// The folder the images were saved in above.
			File dir = new File(DATA_APP_PATH + "msc");
			if (dir.exists() == false) {
				try {
					dir.mkdirs();
				} catch(Exception e) {
					e.printStackTrace();		
				}
			}
			
			 Map<String, String> files = getMedia(dir);
			 Set<Map.Entry<String, String>> set = files.entrySet();
			 
	           // One layer per map entry, filled by index ii in the map's sorted key order.
	           Drawable[] layers = new Drawable[files.size()];
	           int ii = 0;
	           
	           for (Map.Entry<String, String> entry : set) {
	           
	           try {
	           // If decoding throws an Exception or an OutOfMemoryError, the catches below put the
	           // dvl placeholder in this slot, so the slot is still filled.
	           b = BitmapFactory.decodeFile(entry.getValue());
	        
	           bd = new BitmapDrawable(getResources(), b);
	           
	           layers[ii] = bd;
	           }catch (Exception e) {
	        	   // Any exception falls back to the app's placeholder image.
	        	   b = BitmapFactory.decodeResource(getResources(), R.drawable.dvl);
	        	  
	        	   
	        	   bd = new BitmapDrawable(getResources(), b);
	        	   
	        	   layers[ii] = bd;
				}catch (OutOfMemoryError e) {
		        	  b = BitmapFactory.decodeResource(getResources(), R.drawable.dvl);
		        	  
		        	   
		        	   bd = new BitmapDrawable(getResources(), b);
		        	   
		        	   layers[ii] = bd;
					}
	           
	           	// Advances on both the normal and the fallback path, so ii always equals the
	           	// number of entries seen so far.
	           	ii++;
	           }
	           
	           ImageView ivPromoSlide = (ImageView) findViewById(R.id.ivSlideMSC);

				// Cleared first, so when there are no files the view is left empty.
				ivPromoSlide.setImageBitmap(null);

				// With zero files the layers array is empty, so the transition drawable is built
				// only when at least one image exists.
				if (files.size() > 0) {
					CyclicTransitionDrawable ctd = new CyclicTransitionDrawable(layers);
					ivPromoSlide.setImageDrawable(ctd);
					ctd.startTransition(1000,3000);
				}
			
		}
	}

	/**
	 * Serves the fixed MSCModel array to the list; each row is inflated from template_msc_list.
	 */
	private class MSCListAdapter extends BaseAdapter implements View.OnClickListener {
		private final MSCModel[] mscs;

		public MSCListAdapter(MSCModel... mscs) {
			this.mscs = mscs;
		}

		@Override
		public int getCount() {
			return mscs.length;
		}

		@Override
		public Object getItem(int index) {
			return mscs[index];
		}

		@Override
		public long getItemId(int index) {
			// Ids must be numeric text: "12" gives 12, while a non-numeric id throws
			// NumberFormatException.
			return Integer.parseInt(mscs[index].id);
		}

		private ViewGroup getViewGroup(View reuse, ViewGroup parent) {
			ViewGroup item;
			if (reuse instanceof ViewGroup) {
				item = (ViewGroup) reuse;
			} else {
				Context context = parent.getContext();
				item = (ViewGroup) LayoutInflater.from(context).inflate(
						R.layout.template_msc_list, null);
			}
			return item;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			View returningView = null;
			// A null field below throws inside the try. The exception is printed and the view is
			// returned holding whatever text was set before the failure.
			MSCModel msc = mscs[index];
			try {
				// A ViewHolder keeps references to children views to avoid
				// unneccessary calls
				// to findViewById() on each row.
				ViewHolder viewHolder;

				// When convertView is not null, we can reuse it directly,
				// there is
				// no need
				// to re-inflate it. We only inflate a new View when the
				// convertView
				// supplied
				// by ListView is null.
				if (convertView == null) {
					returningView = ((LayoutInflater) parent.getContext()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.template_msc_list, null);

					// Creates a ViewHolder and store references to the
					// children views
					// we want to bind data to.
					viewHolder = new ViewHolder();
					viewHolder.mscName = (TextView) returningView
							.findViewById(R.id.tvMSCName);
					viewHolder.pic = (TextView) returningView
							.findViewById(R.id.tvPIC);
					viewHolder.address = (TextView) returningView
							.findViewById(R.id.tvAddress);
					viewHolder.tlp = (TextView) returningView
							.findViewById(R.id.tvTLP);
					viewHolder.hp = (TextView) returningView
							.findViewById(R.id.tvHP);

					// The holder is stored on the view as its tag, so a recycled convertView can
					// be bound without calling findViewById again.
					returningView.setTag(viewHolder);
				} else {
					returningView = convertView;
					viewHolder = (ViewHolder) convertView.getTag();
				}

				// Each field is trimmed of leading and trailing whitespace before it is shown.
				viewHolder.mscName.setText(msc.msc_name.trim());
				viewHolder.pic.setText(msc.pic.trim());
				viewHolder.address.setText(msc.address.trim());
				viewHolder.tlp.setText(msc.tlp.trim());
				viewHolder.hp.setText(msc.hp.trim());

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
				layoutParams.gravity = Gravity.CENTER_VERTICAL;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return returningView;
		}

		@Override
		public void onClick(View v) {

		}

		/**
		 * ViewHolder is a helper class for our adapter. It maintains references
		 * to the row's text views: msc name, PIC, address, telephone and
		 * mobile number.
		 */
		private class ViewHolder {
			public TextView mscName;
			public TextView pic;
			public TextView hp;
			public TextView tlp;
			public TextView address;
		}
	}
}
