/*
 * Stand-in for the MuPDF viewer (com.artifex.mupdfdemo.MuPDFActivity): opens the file given as the
 * intent's data Uri and shows its name, and whether its first bytes are a PDF header.
 */
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MuPDFActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView view = new TextView(this);
		Uri uri = getIntent().getData();
		String name = uri == null ? "" : new File(uri.getPath()).getName();
		String state;
		try {
			InputStream in = uri.getScheme() == null || uri.getScheme().equals("file")
					? new FileInputStream(uri.getPath()) : getContentResolver().openInputStream(uri);
			byte[] head = new byte[5];
			int n = in.read(head);
			in.close();
			state = n == 5 && new String(head, "US-ASCII").equals("%PDF-") ? "PDF" : "not a PDF";
		} catch (IOException | RuntimeException e) {
			state = "cannot open: " + e.getMessage();
		}
		view.setText(name + " (" + state + ")");
		setContentView(view);
	}
}
