/*
 * Confirm handler of the delete dialog that removes the downloaded issue files and then resets the
 * issue's download state through the owning listener.
 */
package com.obrovia.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import com.presspadapp.mobileacademyforteachers.R;

import java.io.File;

class OnClickListeners$DeleteOnClickListener$3 implements View.OnClickListener {
    final OnClickListeners$DeleteOnClickListener listener;
    final File file1;
    final File file2;
    final Dialog dialog;

    OnClickListeners$DeleteOnClickListener$3(OnClickListeners$DeleteOnClickListener deleteOnClickListener, File file, File file2, Dialog dialog) {
        listener = deleteOnClickListener;
        file1 = file;
        this.file2 = file2;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View arg0) {
        // When neither the full nor the sample PDF is on disk, the stale download record is still
        // cleared, so the cover stops counting the issue as downloaded.
        if(!file1.exists() && !file2.exists()) {
            CustomToast.makeText(listener.act.getApplicationContext(), listener.act.getString(R.string.delete_not_exists), Toast.LENGTH_LONG).show();
            listener.deleteFileInfo();
        }else {

            // Deletion works on the containing folder: the full PDF's parent is tried first, then
            // the sample's.
            File parent = file1.getParentFile();
            if(parent == null)
                parent = file2.getParentFile();

            if(parent != null) {

                // Every regular file in that folder is removed, not only the two PDFs; subfolders
                // are left in place.
                for(File f : parent.listFiles()){
                    if(!f.isDirectory()) {
                        f.delete();
                    }
                }

                CustomToast.makeText(listener.act.getApplicationContext(), listener.act.getString(R.string.delete_success), Toast.LENGTH_LONG).show();
            }
            listener.deleteFileInfo();
        }
        dialog.dismiss();
    }
}
