/*
 * Holds the views of one issue cover cell, plus the Issue and list position it shows. setButtons
 * maps that issue's flags onto the text and visibility of those views. Callers fill every view
 * field, issue and position before calling setButtons. With a null issue nothing changes. Several
 * steps set the same view more than once, so later steps win. For example, the final block on
 * free, bought or subscribed state decides btnRead and btnBuy, and the sample-download check
 * decides sampleProgressBar.
 */
package com.obrovia.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrovia.api.Issue;
import com.obrovia.api.Variables;
import com.presspadapp.mobileacademyforteachers.R;

public class HolderCoverView {
	public ImageView share;

	public CoverView coverView;
	public NewProgressBar downloadProgressBar;
	public NewProgressBar sampleProgressBar;
	public ImageView isHot;
	public ImageView isNew;
	public TextView largeTxt;
	public Button btnRead;
	public Button btnBuy;
	public Button btnSample;
	public Issue issue;
	public int position;

	public void setButtons() {
		if (issue != null) {
			largeTxt.setText(issue.title);
			largeTxt.setLines(2);
			largeTxt.setSingleLine(false);
			// show sample button if conditions match
			if (issue.has_demo && !issue.has_bought && !issue.is_free) {
				btnSample.setVisibility(View.VISIBLE);
			} else {
				// only for tablets in portrait mode, make button invisible
				// (white space is kept)
				if (Variables.IS_TABLET) {
					if (Variables.IS_LANDSCAPE) {
						btnSample.setVisibility(View.GONE);
						sampleProgressBar.setVisibility(View.GONE);
					} else {
						btnSample.setVisibility(View.INVISIBLE);
						sampleProgressBar.setVisibility(View.INVISIBLE);
					}
				} else {
					// else just set it gone.
					btnSample.setVisibility(View.GONE);
					sampleProgressBar.setVisibility(View.GONE);
				}
			}

			// visibility of download progressbar and read/buy buttons
			if (issue.is_downloading) {
				downloadProgressBar.setVisibility(View.VISIBLE);
				btnBuy.setVisibility(View.GONE);
				btnRead.setVisibility(View.GONE);
			} else {
				downloadProgressBar.setVisibility(View.INVISIBLE);
				btnRead.setVisibility(View.VISIBLE);
				btnBuy.setVisibility(View.VISIBLE);
			}
			// This overrides the sample bar visibility set above, so the bar shows only while a
			// sample download is running.
			if (issue.sample_is_downloading)
				sampleProgressBar.setVisibility(View.VISIBLE);
			else sampleProgressBar.setVisibility(View.GONE);

			if (!issue.is_hot) isHot.setVisibility(View.GONE);
			else isHot.setVisibility(View.VISIBLE);

			// Only the cell at position 0 gets the new badge.
			if (this.position == 0) isNew.setVisibility(View.VISIBLE);
			else isNew.setVisibility(View.GONE);

			if (issue.is_downloaded) btnRead.setText(R.string.btn_Read);
			else btnRead.setText(R.string.btn_Download);
			if (issue.sample_is_downloaded) btnSample
			.setText(R.string.btn_Read);
			else btnSample.setText(R.string.btn_Sample);

			// Free, bought or subscribed issues show Read (hidden while downloading) and no Buy.
			// All other issues show only Buy.
			if (issue.is_free) {
				btnRead.setVisibility(issue.is_downloading ? View.GONE : View.VISIBLE);
				btnBuy.setVisibility(View.GONE);
			} else if (issue.has_bought || Variables.hasSubscription) {
				btnRead.setVisibility(issue.is_downloading ? View.GONE : View.VISIBLE);
				btnBuy.setVisibility(View.GONE);
			} else {
				btnRead.setVisibility(View.GONE);
				btnBuy.setVisibility(View.VISIBLE);
				btnBuy.setText(R.string.btn_Buy);
				// Setting the resource text first and then appending builds the label from the
				// localized buy word, a space and the price. For a price of 4.99 the label is the
				// buy string followed by " 4.99".
				btnBuy.setText(btnBuy.getText() + " " + issue.price);
			}

		}
	}
}
