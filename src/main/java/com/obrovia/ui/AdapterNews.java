/*
 * Feeds a list view with one row per news entry from Variables.getNews(), and each row shows that
 * entry's text. The row count and each row's text are read from that array on every call, so the
 * list shows whatever array Variables holds when it next asks. Rows are recycled through a
 * HolderNews stored as the view's tag.
 */
package com.obrovia.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrovia.api.Variables;
import com.presspadapp.mobileacademyforteachers.R;

public class AdapterNews extends BaseAdapter {

	private Context context;
	LayoutInflater inflater;
	HolderNews holder;

	public AdapterNews(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null news array gives zero rows instead of failing.
		return Variables.getNews() != null ? Variables.getNews().length : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		// The row is inflated only when no recycled view is passed in, which keeps findViewById
		// off the scrolling path. A recycled row reuses the holder from its tag.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.adapter_news, null);

			holder = new HolderNews();
			holder.newsTxt = (TextView) vi.findViewById(R.id.txtNews);
			vi.setTag(holder);
		} else holder = (HolderNews) vi.getTag();

		holder.newsTxt.setText(Variables.getNews()[position].text);
		vi.setTag(holder);
		return vi;
	}
}
