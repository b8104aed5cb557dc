/*
 * Handles taps on an issue's sample button. If the sample is already downloaded, it opens the PDF
 * in MuPDFActivity. If the device is online, it marks the issue as downloading, resets the
 * holder's progress bar, refreshes its buttons and starts DownloadService with the sample's path,
 * id and title. If the device is offline, it shows the enable-internet message. The holder's issue
 * object is state shared with the holder and decides which branch runs.
 */
package com.obrovia.ui;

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

/**
 * OnClick listener.
 * Opens the sample or starts its download.
 */
public class OnClickListeners$SampleOnClickListener implements View.OnClickListener
{
    /**
     * The flags and paths of holder.issue drive both the branch choice and the download request.
     */
    private final HolderCoverView holder;
    private final Context context;

    /**
     * Constructor.
     * @param   context
     *          a reference of the context
     * @param   holder
     *          a reference of the cover view holder
     */
    public OnClickListeners$SampleOnClickListener(Context context, HolderCoverView holder, final int position)
    {
        super();
        this.holder = holder;
        this.context = context;
    }

    /**
     * onClick
     * @param   view
     *          the View instance that has been clicked
     */
    @Override
    public void onClick(View view)
    {
        if (holder.issue.sample_is_downloaded)
        {
            Uri data = Uri.parse(holder.issue.sample_pdf_path);
            Intent pdfIntent = new Intent(context, MuPDFActivity.class);
            pdfIntent.setAction(Intent.ACTION_VIEW);
            // Starting an activity from a Context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Lets the PDF activity read the sample's URI.
            pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            pdfIntent.setData(data);
            context.startActivity(pdfIntent);
        }
        else if (Variables.ONLINE)
        {
            if (!holder.issue.sample_is_downloaded)
            {
                // The flag is set before setButtons so the button state shows the download in
                // progress.
                holder.issue.sample_is_downloading = true;
                holder.sampleProgressBar.setProgress(0);
                holder.setButtons();
                Intent sample = new Intent(context, DownloadService.class);
                // The target path is absolutePath + id + "/" + product_id, so an issue with id 7
                // and product_id "p" gets absolutePath + "7/p".
                sample.putExtra(DownloadService.FILEPATH, FileHandling.absolutePath + holder.issue.id + "/" + holder.issue.product_id);
                sample.putExtra(DownloadService.ID, holder.issue.id);
                sample.putExtra(DownloadService.NAME, holder.issue.title);
                // Marks this request as the sample download, not the full issue.
                sample.putExtra(DownloadService.SAMPLE, true);
                context.startService(sample);
            }
        }
        else
        {
            CustomToast.makeText(context,context.getString(R.string.enable_internet),Toast.LENGTH_SHORT).show();
        }
    }
}
