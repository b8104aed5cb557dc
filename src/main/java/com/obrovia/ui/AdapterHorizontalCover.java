/*
 * Supplies the horizontal cover strip with one row per issue in Variables.getIssues(false),
 * reading the shared array on every call so that notifyDataSetChanged picks up replacements.
 * getView binds a HolderCoverView, attaches the read, share, buy, sample and delete listeners, and
 * loads the cover with Picasso. It hides a row by returning a zero-sized GONE placeholder.
 * Variables.showMode filters rows, and on tablets position 0 is hidden because AdapterLargeCover
 * shows that issue.
 */
package com.obrovia.ui;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrovia.api.Variables;
import com.presspadapp.mobileacademyforteachers.R;
import com.squareup.picasso.Picasso;

import org.lucasr.twowayview.TwoWayView;

public class AdapterHorizontalCover extends BaseAdapter {
	
	private Context context;
	private Activity activity;
	LayoutInflater inflater;
	/**
	 * Holds the holder bound most recently in getView; updateHolder refreshes only this one.
	 */
	HolderCoverView holder;
	
	public AdapterHorizontalCover(Activity act, Context c){
		this.context = c;
		this.activity = act;
		inflater = (LayoutInflater) context
		          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
	}
	
	@Override
	public int getCount() {
		int count;
		if(Variables.getIssues(false)!=null){
			count = Variables.getIssues(false).length;
		}else{
			count = 0;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {		
		return Variables.getIssues(false)[position];
	}

	/**
	 * The id is the issue's id parsed as an integer; a null issue at that position yields 0.
	 */
	@Override
	public long getItemId(int position) {
		long id = 0;
		try{
			id = Integer.valueOf(Variables.getIssues(false)[position].id);
		}catch(NullPointerException npe){
			
		}
		return id;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		View issueView;
		// A recycled view is reused only when it is not GONE and a holder has already been bound.
		// Placeholders are GONE and carry no holder tag, so they are never reused.
		if(v!=null && v.getVisibility()!=View.GONE && holder!=null){
			issueView = v;
			holder = (HolderCoverView) v.getTag();
		}else{
			issueView = inflater.inflate(R.layout.adapter_cover, null);
			holder = new HolderCoverView();
			holder.largeTxt = (TextView) issueView.findViewById(R.id.largeTxt);
			holder.coverView = (CoverView) issueView.findViewById(R.id.grid_item_image);
			holder.isNew = (ImageView) issueView.findViewById(R.id.isNew);
			holder.isHot = (ImageView) issueView.findViewById(R.id.isHot);
			holder.share = (ImageView) issueView.findViewById(R.id.iconShare);
			holder.isNew.setImageResource(R.drawable.icon_new_green);
			holder.isHot.setImageResource(R.drawable.icon_hot_rouge);
			holder.share.setImageResource(R.drawable.icon_share);
			holder.downloadProgressBar = (NewProgressBar)issueView.findViewById(R.id.downloadProgressBar);
			holder.sampleProgressBar = (NewProgressBar)issueView.findViewById(R.id.sampleProgressBar);
			holder.btnBuy = (Button) issueView.findViewById(R.id.btnBuy);
			holder.btnRead = (Button) issueView.findViewById(R.id.btnRead);
			holder.btnSample = (Button) issueView.findViewById(R.id.btnSample);
			holder.position = position;
		}
		//Needs to override every time
		if(holder!=null){
			// Position and issue are reset on every call because a recycled holder may have
			// belonged to another row.
			holder.position = position;
			try{				
				holder.issue = Variables.getIssues(false)[position];	
			}catch(NullPointerException npe){
				Log.e("View", "Holder issue "+position+" == null;");
			}
			holder.setButtons();
			if(holder.issue != null){
				// While a download runs, the button is made unclickable but keeps any listener it
				// already had.
				if(holder.issue.is_downloading){
					holder.btnRead.setClickable(false);
				}else{
					holder.btnRead.setOnClickListener(new OnClickListeners$ReadOnClickListener(context,holder,position));
					holder.btnRead.setClickable(true);
				}
				holder.share.setOnClickListener(new OnClickListeners$ShareOnClickListener(activity, holder));
				if(!holder.issue.is_free){
					holder.btnBuy.setOnClickListener(new OnClickListeners$BuyOnClickListener(activity, holder));
				}
				if(holder.issue.has_demo){
					if(holder.issue.sample_is_downloading){
						holder.btnSample.setClickable(false);
					}else{
						holder.btnSample.setOnClickListener(new OnClickListeners$SampleOnClickListener(activity, holder, position));
						holder.btnSample.setClickable(true);
					}
				}
				holder.coverView.setOnLongClickListener(new OnClickListeners$DeleteOnClickListener(activity, holder));
				if(holder.issue.is_downloaded){
					holder.coverView.setOnClickListener(new OnClickListeners$ReadOnClickListener(context, holder, position));
				}else{
					holder.coverView.setOnClickListener(null);
				}
				Picasso.with(context).load(holder.issue.medium_cover_url).error(R.drawable.cover_error).placeholder(R.drawable.cover_placeholder).transform(new RoundedTransform(context)).into(holder.coverView);
				issueView.setTag(holder);			
				// Mode 1 keeps bought or free issues and mode 2 keeps the rest; a filtered-out row
				// is swapped for a zero-sized GONE placeholder.
				if(Variables.showMode==1){
					if(holder.issue.has_bought || holder.issue.is_free){
						issueView.setVisibility(View.VISIBLE);
						issueView.setLayoutParams(new TwoWayView.LayoutParams(
								LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
					}else{
						issueView = inflater.inflate(R.layout.null_item, null);
						issueView.setLayoutParams(new TwoWayView.LayoutParams(0,0));
						issueView.setVisibility(View.GONE);
					}
				}
				if(Variables.showMode==2){
					if(!holder.issue.has_bought && !holder.issue.is_free){	
						issueView.setLayoutParams(new TwoWayView.LayoutParams(
								LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
						issueView.setVisibility(View.VISIBLE);
					}else{
						issueView = inflater.inflate(R.layout.null_item, null);
						issueView.setLayoutParams(new TwoWayView.LayoutParams(0,0));
						issueView.setVisibility(View.GONE);
					}
				}
			}else{
				issueView.setLayoutParams(new TwoWayView.LayoutParams(0,0));
				issueView.setVisibility(View.GONE);
			}
			
			// Tablet position 0 and a missing issue get a fresh placeholder. Otherwise the view
			// chosen above gets wrap-content width, full height and VISIBLE.
			if(Variables.IS_TABLET && position == 0){
				issueView = inflater.inflate(R.layout.null_item, null);
				issueView.setLayoutParams(new TwoWayView.LayoutParams(0,0));
				issueView.setVisibility(View.GONE);
			}else if(holder.issue == null){
				issueView = inflater.inflate(R.layout.null_item, null);
				issueView.setLayoutParams(new TwoWayView.LayoutParams(0,0));
				issueView.setVisibility(View.GONE);
			}else{
				issueView.setLayoutParams(new TwoWayView.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
				issueView.setVisibility(View.VISIBLE);
			}
		}else{
			Log.e("TEST","Holder == null");
			issueView = inflater.inflate(R.layout.null_item, null);
			issueView.setLayoutParams(new TwoWayView.LayoutParams(0,0));
			issueView.setVisibility(View.GONE);
		}
		return issueView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids come from the issues' own ids, so they follow the issue rather than the row
		// position.
		return true;
	}
	
	/**
	 * Relies on getView having bound a holder first; only the last bound row is refreshed.
	 */
	public void updateHolder(){
		holder.setButtons();
	}
}
