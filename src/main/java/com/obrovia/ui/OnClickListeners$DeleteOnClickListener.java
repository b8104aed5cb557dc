/*
 * Long-press handler on an issue cover that offers to delete the downloaded PDFs. onLongClick
 * builds a confirmation dialog with the file sizes and wires four helper listeners: a background
 * tap and cancel both dismiss, the panel swallows clicks, and confirm deletes the files before
 * calling deleteFileInfo. deleteFileInfo resets the holder's issue, its stored download record and
 * the global issue array in Variables.
 */
package com.obrovia.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrovia.api.Issue;
import com.obrovia.api.Variables;
import com.obrovia.database.IssuesStorageHelper;
import com.presspadapp.mobileacademyforteachers.R;

import java.io.File;

public class OnClickListeners$DeleteOnClickListener implements View.OnLongClickListener {
    private final HolderCoverView holder;
    /**
     * Package-private so the confirm handler can reach the activity for toasts and strings.
     */
    final Activity act;

    public OnClickListeners$DeleteOnClickListener(Activity context, HolderCoverView holder) {
        this.holder = holder;
        act = context;
    }

    /**
     * Clears the flags and paths on the holder's issue and refreshes its buttons. It then removes
     * the stored download and mirrors the flags into the global issue array at issue.pos, so pos
     * must be a valid index into that array.
     */
    void deleteFileInfo() {
        holder.issue.is_downloaded = false;
        holder.issue.sample_is_downloaded = false;
        holder.issue.pdf_path = "";
        holder.issue.sample_pdf_path = "";
        holder.setButtons();
        IssuesStorageHelper.getInstance(act.getApplicationContext()).removeDownload(holder.issue);

        Issue[] issues = Variables.getIssues(true);
        issues[holder.issue.pos].is_downloaded = false;
        issues[holder.issue.pos].sample_is_downloaded = false;
        Variables.setIssues(issues);
    }

    @Override
    public boolean onLongClick(View v) {
        // With nothing downloaded there is nothing to delete. Returning true still consumes the
        // long press, so no normal click follows.
        if (!holder.issue.is_downloaded && !holder.issue.sample_is_downloaded)
            return true;
        Dialog dialog = new Dialog(act, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
        dialog.setContentView(R.layout.dialog_delete);

        RelativeLayout dialogParent = (RelativeLayout) dialog.findViewById(R.id.subDialog);
        LinearLayout subDiag
                = ((LinearLayout) dialog.findViewById(R.id.dialogSubMain));
        dialogParent.setOnClickListener(new OnClickListeners$DeleteOnClickListener$1(this, dialog));

        subDiag.setOnClickListener(new OnClickListeners$DeleteOnClickListener$2(this));

        // A null path becomes an empty path, whose File does not exist, so its size stays 0 and it
        // is left out of the text.
        File file1 = new File( holder.issue.pdf_path == null ? "" : holder.issue.pdf_path);
        float filesize1 = 0;
        if (file1.exists()){
            // Bytes to megabytes: 3,670,016 bytes / 1024 / 1024 = 3.5, shown as 3.5MB.
            filesize1 = file1.length() / 1024f / 1024f;
        }
        File file2 = new File( holder.issue.sample_pdf_path == null ? "" : holder.issue.sample_pdf_path);
        float filesize2 = 0;
        if (file2.exists()){
            filesize2 = file2.length() / 1024f / 1024f;
        }

        TextView textView1 = ((TextView) dialog.findViewById(R.id.dialogTitle));
        textView1.setText(R.string.delete_txt);

        TextView textView = ((TextView) dialog.findViewById(R.id.dialogText));
        String sizeString = "";
        if(filesize1 > 0)
            sizeString += String.format("%.1f", filesize1) + "MB";
        // Example: a 12.3MB full PDF and a 1.0MB sample give "12.3MB + 1.0MB".
        if(filesize2 > 0){
            sizeString += " + " + String.format("%.1f", filesize2) + "MB";
        }
        textView.setText(act.getString(R.string.delete_sure,sizeString));

        Button btnDownload = ((Button) dialog.findViewById(R.id.btnDeleteDelete));
        btnDownload.setText(R.string.delete_txt);
        btnDownload.setOnClickListener(new OnClickListeners$DeleteOnClickListener$3(this, file1, file2, dialog));

        Button btnCancel = ((Button) dialog.findViewById(R.id.btnDeleteCancel));
        btnCancel.setText(R.string.cancel_txt);
        btnCancel.setOnClickListener(new OnClickListeners$DeleteOnClickListener$4(this, dialog));

        dialog.show();
        return true;
    }
}
