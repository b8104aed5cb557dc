/*
 * Supplies the single large cover shown on tablets, for the first issue in
 * Variables.getIssues(false). getView inflates a fresh view on every call without recycling and
 * binds a HolderCoverView with the read, share, buy, sample and delete listeners and a Picasso
 * cover load.
 */
package com.obrovia.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrovia.api.Issue;
import com.obrovia.api.Variables;
import com.presspadapp.mobileacademyforteachers.R;
import com.squareup.picasso.Picasso;

public class AdapterLargeCover extends BaseAdapter{

	private Context context;
	private Activity activity;
	HolderCoverView holder;
	LayoutInflater inflater;
	
	/**
	 * Both this and holder are overwritten on each getView call and hold the row built last.
	 */
	View issueView;
	
	public AdapterLargeCover(Activity act, Context c){
		this.context = c;
		this.activity = act;
		inflater = (LayoutInflater) context
		          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
	}
	
	@Override
	public int getCount() {
		// There is always one row, even with no issues; getView then returns the inflated layout
		// unbound.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		// Indexes the shared array directly; with one row, position is 0.
		return Variables.getIssues(false)[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		issueView = inflater.inflate(R.layout.adapter_cover_large, null);
				
		holder = new HolderCoverView();		
		Issue issues[] = Variables.getIssues(false);
		if(issues != null){
			if(issues.length > 0){
				// A null array, an empty array or a null first issue leaves the layout without a
				// holder or listeners.
				if(issues[0] != null){
					holder.issue = issues[0];
					holder.coverView = (CoverView) issueView.findViewById(R.id.grid_item_image);
					holder.isNew = (ImageView) issueView.findViewById(R.id.isNew);
					holder.isHot = (ImageView) issueView.findViewById(R.id.isHot);
					holder.share = (ImageView) issueView.findViewById(R.id.iconShare);
					holder.largeTxt = (TextView) issueView.findViewById(R.id.largeTxt);
					holder.downloadProgressBar = (NewProgressBar)issueView.findViewById(R.id.downloadProgressBar);
					holder.sampleProgressBar = (NewProgressBar)issueView.findViewById(R.id.sampleProgressBar);
					holder.btnBuy = (Button) issueView.findViewById(R.id.btnBuy);
					holder.btnRead = (Button) issueView.findViewById(R.id.btnRead);
					holder.btnSample = (Button) issueView.findViewById(R.id.btnSample);
					holder.setButtons();
					holder.btnRead.setOnClickListener(new OnClickListeners$ReadOnClickListener(context,holder,position));	
					holder.share.setOnClickListener(new OnClickListeners$ShareOnClickListener(activity, holder));
					if(!holder.issue.is_free){
						holder.btnBuy.setOnClickListener(new OnClickListeners$BuyOnClickListener(activity, holder));
					}
					if(holder.issue.has_demo){
						holder.btnSample.setOnClickListener(new OnClickListeners$SampleOnClickListener(activity, holder, position));
					}				
					holder.coverView.setOnLongClickListener(new OnClickListeners$DeleteOnClickListener(activity, holder));
					// The buy check runs second, so a downloaded issue that is neither bought nor
					// free gets the buy listener in place of read.
					if(holder.issue.is_downloaded){
						holder.coverView.setOnClickListener(new OnClickListeners$ReadOnClickListener(context, holder, position));
					}
					if(!holder.issue.has_bought && !holder.issue.is_free){
						holder.coverView.setOnClickListener(new OnClickListeners$BuyOnClickListener(activity, holder));
					}
					Picasso.with(context).load(holder.issue.medium_cover_url).error(R.drawable.cover_error).placeholder(R.drawable.cover_placeholder).transform(new RoundedTransform(context)).into(holder.coverView);
				}
			}
		}
		
		return issueView;
	}
}
