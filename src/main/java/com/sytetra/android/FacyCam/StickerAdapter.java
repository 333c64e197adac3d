/*
 * Supplies sticker image cells from a list of path strings, each a square cell sized so that five
 * fit across the screen width. getView reuses inflated cells through ViewHolder and decodes each
 * bitmap on the calling thread with ResMgr at the adapter's sample size. BitmapLoadTask and
 * asyncLoadImage offer a background load at sample size 4 that sets the image on a holder
 * afterwards. setItems swaps the list and sample size and refreshes the view.
 */
package com.sytetra.android.FacyCam;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sytetra.android.FacyCam.libapi.AppUtil;
import com.sytetra.android.FacyCam.libapi.ResMgr;

import java.util.ArrayList;
import java.util.List;

public class StickerAdapter extends BaseAdapter {
	/**
	 * Declared with the raw AsyncTask type, so the untyped overrides below cast and forward to the
	 * typed helpers.
	 */
	private static class BitmapLoadTask extends AsyncTask {
		private String path;
		private ViewHolder holder;

		/**
		 * Loads the bitmap off the UI thread at a quarter of its size (sample size 4).
		 */
		protected Bitmap loadBitmap(Void... params) {

			return ResMgr.getBitmapPath(path, 4);
		}

		/**
		 * Runs on the UI thread through onPostExecute; nothing is set when no holder was given.
		 */
		protected void showBitmap(Bitmap bmp) {
			super.onPostExecute(bmp);
			if (holder != null)
				holder.imageView.setImageBitmap(bmp);
		}

		public BitmapLoadTask(String path, ViewHolder holder) {
			this.path = path;
			this.holder = holder;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return loadBitmap((Void[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			showBitmap((Bitmap) result);
		}
	}

	private Context context;
	/**
	 * Holds path strings, which getView casts.
	 */
	private List items = new ArrayList();
	public int itemWidth, itemHeight;
	/**
	 * While true, getView ignores sampleSize and loads at full size.
	 */
	private boolean loading = false;
	private int sampleSize = 1;

	private static class ViewHolder {
		ImageView imageView;
	}

	public int getItemHeight() {
		return itemHeight;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public void setItems(List items, int sampleSize) {
		try {
			this.items = items;
			this.sampleSize = sampleSize;

			this.notifyDataSetChanged();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public StickerAdapter(Context context) {
		this.context = context;
		// Integer arithmetic: with screenWidth 1080, dp2Px(10.0F) = 30 and dp2Px(5.0F) = 15, the
		// cell is 1050/5 − 15 = 195 pixels square.
		itemHeight = itemWidth = (AppUtil.screenWidth - AppUtil.dp2Px(10.0F)) / 5 - AppUtil.dp2Px(5.0F);
	}

	public static void asyncLoadImage(String path, ViewHolder holder) {
		// Each call needs a new task, since an AsyncTask can execute only once.
		BitmapLoadTask task = new BitmapLoadTask(path, holder);
		task.execute(new Void[0]);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, and getItemId returns 0, so callers must read the items
		// list directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder holder;

			if (convertView == null) {
				// Inflated without a parent, so the cell size is set through explicit layout
				// params.
				convertView = LayoutInflater.from(context).inflate(
						LayoutIds.stickerItem, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView
						.findViewById(StringIds.stickerImage);
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(itemWidth, itemHeight);
				holder.imageView.setLayoutParams(lp);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// While loading is set, every cell loads at full size (sample size 1) whatever sample
			// size setItems was given.
			int cellSampleSize = (loading ? 1 : sampleSize);
			// Decodes on the calling thread each time a cell is bound.
			Bitmap bmp = ResMgr.getBitmapPath((String) items.get(position),
					cellSampleSize);
			holder.imageView.setImageBitmap(bmp);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return convertView;
	}

}
