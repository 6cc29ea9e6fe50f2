package com.evlelor.wml.uis;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evlelor.wml.R;
import com.evlelor.wml.models.JournalModel;
import com.evlelor.wml.models.NewsModel;
import com.evlelor.wml.services.JournalServices;
import com.evlelor.wml.services.NewsServices;
import com.evlelor.wml.utils.CustomDialogFragment;

import java.util.ArrayList;

/**
 * Screen listing news items. Tapping a row opens its detail page in WebViewActivity.
 */
public class NewsActivity extends Activity {

	public TextView sortTxt;
	ProgressDialog Asycdialog;
	JournalServices journalServices;
	public JournalModel[] array_sort;
	public ArrayList<JournalModel> listview_arraylist;
	public BaseAdapter adapter;
	private ListView lst;
	private String territory;
	private int year, month;
	private CustomDialogFragment customDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		lst = (ListView) findViewById(R.id.newsList);

		lst.setItemsCanFocus(false);

		NewsTask downloadAsync = new NewsTask();
		// No parameters are passed; the task fetches all news itself.
		downloadAsync.execute();

	}

	private class NewsTask extends AsyncTask<String, Void, NewsModel[]> {
		private ProgressDialog Asycdialog = new ProgressDialog(NewsActivity.this);

		protected void onPreExecute() {
			if (Asycdialog.isShowing()) {
				Asycdialog.dismiss();
			}
			// Dialog Message
			Asycdialog.setTitle(getString(R.string.dialog_processing_header));
			Asycdialog.setMessage(getString(R.string.dialog_processing_header));
			// Dialog box should not be cancelable
			Asycdialog.setCancelable(false);
			Asycdialog.setIndeterminate(true);
			Asycdialog.show();
		}

		protected NewsModel[] doInBackground(String... params) {

			NewsServices newsServices = new NewsServices(
					getBaseContext());
			// The result goes straight to the adapter. A null array would make getCount throw.
			return newsServices.getNews();

		}

		/**
		 * Runs on the UI thread. It binds the list and sets the click handler that opens each
		 * item.
		 */
		protected void onPostExecute(NewsModel[] data) {
			if (Asycdialog.isShowing()) {
				Asycdialog.dismiss();
			}

			adapter = new NewsListAdapter(data);

			lst.setAdapter(adapter);

			lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					try {
						// Reads through the adapter field, which holds the most recently created
						// adapter.
						NewsModel news = (NewsModel) adapter.getItem(position);
						Intent i = new Intent(getBaseContext(),WebViewActivity.class);
						
						// The detail URL is built from the item's id, appended as the NewsID query
						// value.
						i.putExtra("urlParse", "http://www.news-portal.example:5151/News/NewsDetail?NewsID=" + news.id);
						startActivity(i);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
		}
	}

	/**
	 * Binds NewsModel entries to rows showing the title and the short content.
	 */
	private class NewsListAdapter extends BaseAdapter implements View.OnClickListener {
		private final NewsModel[] news;

		public NewsListAdapter(NewsModel... news) {
			this.news = news;
		}

		@Override
		public int getCount() {
			return news.length;
		}

		@Override
		public Object getItem(int index) {
			return news[index];
		}

		@Override
		public long getItemId(int index) {
			// Requires each id to hold a decimal int; otherwise parseInt throws.
			return Integer.parseInt(news[index].id);
		}

		private ViewGroup getViewGroup(View reuse, ViewGroup parent) {
			ViewGroup item;
			if (reuse instanceof ViewGroup) {
				item = (ViewGroup) reuse;
			} else {
				Context context = parent.getContext();
				item = (ViewGroup) LayoutInflater.from(context).inflate(
						R.layout.template_news_list, null);
			}
			return item;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			View returningView = null;
			NewsModel mNews = news[index];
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
							.inflate(R.layout.template_news_list, null);

					// Creates a ViewHolder and store references to the two
					// children views
					// we want to bind data to.
					viewHolder = new ViewHolder();
					viewHolder.title = (TextView) returningView
							.findViewById(R.id.tvTitle);
					viewHolder.content_short = (TextView) returningView
							.findViewById(R.id.tvNewsContentShort);

					returningView.setTag(viewHolder);
				} else {
					returningView = convertView;
					viewHolder = (ViewHolder) convertView.getTag();
				}

				viewHolder.title.setText(mNews.title.trim());
				viewHolder.content_short.setText(mNews.news_content_short.trim());

				// These layout params are built but never applied to any view.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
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
		 * to the row's text views: title and short content (source is not
		 * bound).
		 */
		private class ViewHolder {
			public TextView title;
			public TextView source;
			public TextView content_short;
		}
	}

}
