/*
 * Read/download button handler for an issue cover. A downloaded issue opens in the MuPDF viewer
 * from its stored PDF path. Otherwise, when online, it starts DownloadService and first marks the
 * holder as downloading so its progress bar and buttons update. In lounge mode only bought issues
 * download and the rest open the free reading-zone dialog; outside lounge mode, bought or free
 * issues download.
 */
package com.obrovia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.obrovia.api.DownloadService;
import com.obrovia.api.Variables;
import com.obrovia.data.FileHandling;
import com.presspadapp.mobileacademyforteachers.R;

public class OnClickListeners$ReadOnClickListener implements View.OnClickListener {
    private final Context context;
    private final HolderCoverView holder;

    public OnClickListeners$ReadOnClickListener(Context context, HolderCoverView holder, int position) {
        this.holder = holder;
        this.context = context;
    }

    @Override
    public void onClick(View arg0) {
        if (holder.issue.is_downloaded) {
            Uri mUri = Uri.parse(holder.issue.pdf_path);
            Intent mupdf = new Intent(context, MuPDFActivity.class);
            mupdf.setAction(Intent.ACTION_VIEW);
            // NEW_TASK is required because context may be a non-activity Context when starting an
            // activity.
            mupdf.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mupdf.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mupdf.setData(mUri);
            context.startActivity(mupdf);
        }else {
            if (Variables.ONLINE) {
                if (Variables.OBROVIA_LOUNGE){
                    if(holder.issue.has_bought){
                        holder.issue.is_downloading = true;
                        holder.downloadProgressBar.setProgress(0);
                        holder.setButtons();

                        Intent intent = new Intent(context, DownloadService.class);
                        // The target path is absolutePath + id + "/" + product_id; for example, id
                        // 42 and product p1 give absolutePath followed by 42/p1.
                        intent.putExtra(DownloadService.FILEPATH, FileHandling.absolutePath + holder.issue.id + "/" + holder.issue.product_id);
                        intent.putExtra(DownloadService.ID, holder.issue.id);
                        intent.putExtra(DownloadService.NAME, holder.issue.title);
                        context.startService(intent);
                    }else{
                        // This cast requires the listener to be built with an Activity whenever
                        // lounge mode can reach this branch.
                        OnClickListeners$ReadingZoneOnClickListener reading_zone = new OnClickListeners$ReadingZoneOnClickListener((Activity) context);
                        reading_zone.showFreeReadingZonesDialog("PPL");
                    }
                }
                // A separate check, not an else: in lounge mode it is false, so at most one of the
                // two download paths runs.
                if (!Variables.OBROVIA_LOUNGE && (holder.issue.has_bought || holder.issue.is_free)) {
                    holder.issue.is_downloading = true;
                    holder.downloadProgressBar.setProgress(0);
                    holder.setButtons();

                    Intent intent = new Intent(context, DownloadService.class);
                    intent.putExtra(DownloadService.FILEPATH, FileHandling.absolutePath + holder.issue.id + "/" + holder.issue.product_id);
                    intent.putExtra(DownloadService.ID, holder.issue.id);
                    intent.putExtra(DownloadService.NAME, holder.issue.title);
                    context.startService(intent);
                }
            } else
                CustomToast.makeText(context, context.getString(R.string.enable_internet), Toast.LENGTH_SHORT).show();
        }
    }
}
