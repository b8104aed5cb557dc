/*
 * Downloads one issue archive per queued intent on the IntentService worker thread. It asks the
 * API for the issue's download URL and size, streams the archive to the requested path, checks
 * that every zip entry stays inside the target folder, unpacks it and deletes the archive.
 * Progress appears both as a notification keyed by the numeric issue id and as PROGRESS_INTENT
 * broadcasts with a 0–100 percentage. Each branch ends in a COMPLETED_INTENT broadcast through
 * publishResults unless an exception escapes first. The per-request fields are overwritten at the
 * start of each intent, because one instance handles the queued intents in turn.
 */
package com.obrovia.api;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.b.a.b_2;
import com.obrovia.data.Decompress;
import com.obrovia.data.FileHandling;
import com.obrovia.ui.CustomToast;
import com.presspadapp.ObroViaApp;
import com.presspadapp.mobileacademyforteachers.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class DownloadService extends IntentService {
    /**
     * Action of the progress broadcasts, which carry INTENT_ISSUE_ID, INTENT_PROGRESS as a
     * percentage and INTENT_SAMPLE for samples only; one is sent at 0, then at most once per
     * UPDATE_MILIS, then at 100 on success.
     */
    public static final String 
        PROGRESS_INTENT = "com.obrovia.api.DownloadService.PROGRESS_INTENT";
    
    /**
     * Action of the single result broadcast from publishResults; its extras are FILEPATH,
     * INTENT_ISSUE_ID, INTENT_SAMPLE and RESULT.
     */
    public static final String 
        COMPLETED_INTENT = "com.obrovia.api.DownloadService.COMPLETED_INTENT";
    
    public static final String 
        FAILED_INTENT = "com.obrovia.api.DownloadService.FAILED_INTENT";
    
    /**
     * 30*512*1024 = 15,728,640 bytes, i.e. 15 MiB.
     */
    public static final int WIFI_FILESIZE = 30*512*1024;
    
    /**
     * Extra keys of the starting intent: ID and FILEPATH are required, NAME defaults to empty and
     * SAMPLE to false.
     */
    public static final String SAMPLE = "sample";
    public static final String ID = "id";
    public static final String NAME = "issue_name";
    public static final String FILEPATH = "path";
    public static final String RESULT = "result";
    
    public static final String INTENT_ISSUE_ID = "com.obrovia.api.DownloadService"+".issueID";
    public static final String INTENT_NOTIFICATION = "com.obrovia.api.DownloadService"+".NOTIFICATION";
    public static final String INTENT_SAMPLE = "com.obrovia.api.DownloadService"+".sample";
    public static final String INTENT_PROGRESS = "com.obrovia.api.DownloadService"+".progress";
    
    /**
     * Minimum gap between progress notifications and broadcasts, measured with
     * SystemClock.uptimeMillis.
     */
    public static final int UPDATE_MILIS = 500;
    
    private String mJSONResponse = "";
    private String mIssueId = "";
    private String mIssueName = "";
    private String mPath = "";
    private boolean mSample = false;
    private final String TAG = "Download";
    
    /**
     * Outcome code shared by the steps of onHandleIntent: it stays -1 while everything succeeds
     * and is set to 0 by the first failure. Later steps check it before running, and
     * publishResults reports it.
     */
    private int mResult = -1;
    
    /**
     * Set only after the whole stream was written without an IOException; it gates the unpack
     * step.
     */
    private boolean downloaded = false;
    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;
    private Context mContext;
            
    public DownloadService() {
        super("DownloadService");
    }

    /**
     * Prefers Wi-Fi: returns ConnectivityManager.TYPE_WIFI when Wi-Fi is available, otherwise
     * TYPE_MOBILE when mobile data is, otherwise -1.
     */
    int checkConnectionStatus(){
        ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            
        if(wifi.isAvailable()){
            Log.i(TAG,"Wifi available.");
            return ConnectivityManager.TYPE_WIFI;
        }else if(mobile.isAvailable()){
            Log.i(TAG,"Mobile 3G available.");
            return ConnectivityManager.TYPE_MOBILE;
        }else{
            Log.i(TAG,"No Network ");
            return -1;
        }
    }
            
    /**
     * The notification id serves both as an extra and as the PendingIntent request code, so each
     * issue gets its own PendingIntent rather than one shared by all notifications.
     */
    private PendingIntent createOnDismissedIntent(Context context, int notificationId) {
        Intent intent = new Intent(context, stopDownloadReceiver.class);
        intent.putExtra(INTENT_NOTIFICATION, notificationId);
        Log.e(TAG, "CREATING INTENT");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), notificationId, intent, 0);
        return pendingIntent;
                    
    }
    /**
     * Broadcasts through the application context with the current issue id and sample flag. The
     * result is -1 on success and 0 on failure, and on success the path is the unpacked PDF.
     */
    private void publishResults(String path, int result) {
        Intent intent = new Intent();
        intent.setAction(COMPLETED_INTENT);
        intent.putExtra(FILEPATH, path);
        intent.putExtra(INTENT_ISSUE_ID, mIssueId);
        intent.putExtra(INTENT_SAMPLE, mSample);
        intent.putExtra(RESULT, result);
        mContext.sendBroadcast(intent);
    }
            
    @Override
    protected void onHandleIntent(Intent intent) {
        try{ 
            // the service instance is reused for queued intents, so start each one clean
            mResult = -1;
            // Broadcasts and strings go through the application context from ObroViaApp, while the
            // notification builder and system services use the service itself.
            mContext = ObroViaApp.getContext();
            Bundle data = intent.getExtras();
            // mIssueId must parse as an int, because Integer.valueOf turns it into the
            // notification id and the PendingIntent request code.
            mIssueId = data.getString(ID, null);
            mIssueName = data.getString(NAME, "");
            mPath = data.getString(FILEPATH, null);
            mSample = data.getBoolean(SAMPLE, false);
            
            Log.e(TAG, "Downloading started: " + mIssueId + ", " + mIssueName);
            
            if(mIssueId!=null && mPath != null){
                
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher); 
                
                mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
               
                mBuilder = new NotificationCompat.Builder(this);
                mBuilder.setContentTitle(mContext.getString(R.string.dwn_text, mIssueName))
                        .setContentText(mContext.getString(R.string.dwn_downloading))
                        .setSmallIcon(android.R.drawable.stat_sys_download)
                        .setLargeIcon(bmp)
                        .setDeleteIntent(createOnDismissedIntent(mContext, Integer.valueOf(mIssueId)));
                
                // Indeterminate bar (max 0, indeterminate true) while the API request runs.
                mBuilder.setContentText(mContext.getString(R.string.dwn_connecting)).setProgress(0, 0, true);
                mNotifyManager.notify(Integer.valueOf(mIssueId), mBuilder.build());

                HttpClient httpClient = createHttpClient();
                HttpGet request;
    
                // Samples and full issues use separate endpoints; both are read as an
                // issue_download object below.
                if (mSample) {
                    request = new HttpGet( ObroViaApi.absoluteUrl("/app/1.1/issues/"+mIssueId+"/demo/download"));
                } else {
                    request = new HttpGet( ObroViaApi.absoluteUrl("/app/1.1/issues/"+mIssueId+"/download"));
                }
                // Authentication headers; the X-WSSE value is the stored customer token.
                request.setHeader("Authorization", "WSSE profile=\"CustomerToken\"");
                request.setHeader("X-WSSE", Variables.getCustomerToken());
                request.setHeader("Accept", "application/json");

                HttpResponse httpResponse = null;

                // A failed request leaves httpResponse null, and setting mResult to 0 keeps the
                // next block from reading it.
                try {
                    httpResponse = httpClient.execute(request);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    mResult = 0;
                }
                String dwnUrl = "";
                long fileSize = 0;
                
                // Reads issue_download.download_url and issue_download.file_size. A missing key or
                // a non-numeric size throws, and either is caught as a failure. An empty entity
                // leaves dwnUrl empty, so URL parsing below fails.
                if(mResult == -1){
                    HttpEntity responseEntity = httpResponse.getEntity();

                    try {
                        if (responseEntity != null) {
                            mJSONResponse = EntityUtils.toString(responseEntity);
                            mJSONResponse = JSON.getElement(mJSONResponse,"issue_download");
                            Log.i(TAG,"Response: "+ mJSONResponse);
                            dwnUrl = JSON.getElement(mJSONResponse,"download_url"); 
                            fileSize = Long.valueOf(JSON.getElement(mJSONResponse,"file_size"));
                        } else {
                            mJSONResponse = "";
                        }

                    }catch(Exception ex){
                        mResult = 0;
                        ex.printStackTrace();
                    }
                } 
                // Only the metadata request uses this client; the archive is fetched with
                // URL.openStream, so the connection manager can be released here.
                httpClient.getConnectionManager().shutdown();

                if(mResult == 0){
                    mNotifyManager.cancel(Integer.valueOf(mIssueId));
                }
                URL downloadURL = null;

                if(mResult == -1){
                
                    try {
                        downloadURL = new URL(dwnUrl);

                    } catch (MalformedURLException ex) {
                        ex.printStackTrace();
                        mResult = 0;
                    }

                    // A failure to create the file is only logged. If the path stays unwritable,
                    // opening the FileOutputStream below throws and is caught as a failure.
                    File file = new File(mPath);
                    File folder = new File(file.getParent());

                    try{
                        folder.mkdirs();
                        file.createNewFile();
                    }catch(IOException ioex){
                        Log.e(TAG, "File NOT created.");
                        ioex.printStackTrace();
                    }
                    
                    //Check if space available on disk
                    boolean sspace = FileHandling.checkDiskSpace(fileSize);
                    
                    // Needs both enough space for file_size bytes and a valid URL. Otherwise the
                    // else branch reports failure and shows the toast only when space was the
                    // reason.
                    if(sspace && mResult != 0){
                        
                        downloaded = false;
                        
                        // Size shown in MB: e.g. a file_size of 15,728,640 gives
                        // 15,728,640/1024/1024 = 15.0.
                        CustomToast.makeText(mContext.getApplicationContext(), "Download started. "+mIssueName+" "+String.format ("%.1f", (float)fileSize/1024f/1024f)+"MB", Toast.LENGTH_LONG).show();
                        
                        // try-with-resources closes both streams on every exit; the 8 KiB buffered
                        // input is read in 1 KiB chunks.
                        try (InputStream input = new BufferedInputStream(downloadURL.openStream(), 8192);
                                OutputStream output = new FileOutputStream(mPath)) {

                            byte buffer[] = new byte[1024];
                            long total = 0;
                            int count;

                            mBuilder.setContentText(mContext.getString(R.string.dwn_downloading) +" "
                                    +String.format ("%.1f", (float)fileSize/1024f/1024f)
                                    +"MB");
                           
                            //broadcast intent with progress
                            final Intent pintent = new Intent();
                            pintent.setAction(PROGRESS_INTENT);
                            pintent.putExtra(INTENT_ISSUE_ID, mIssueId);
                            
                            if (mSample) pintent.putExtra(INTENT_SAMPLE, true);
                                
                            pintent.putExtra(INTENT_PROGRESS, 0);
                            mContext.sendBroadcast(pintent);

                            // displaying notification every UPDATE_MILIS miliseconds      
                            long uptimeMillis = SystemClock.uptimeMillis();
                            long threadTime = SystemClock.uptimeMillis();
                            
                            try {
                                // Progress is sent only when at least UPDATE_MILIS have passed
                                // since the last send, not for every chunk. Example: file_size
                                // 10,485,760 and total 5,242,880 give a bar at 5120 of 10240 KiB
                                // and a broadcast of 5,242,880*100/10,485,760 = 50 percent.
                                while ((count = input.read(buffer)) != -1) {
                                    total += count;

                                    long currentTime = SystemClock.uptimeMillis();
                                    if (currentTime - uptimeMillis >= UPDATE_MILIS) {
                                        mBuilder.setProgress((int) (fileSize/1024), (int)(total/1024), false);
                                        mNotifyManager.notify(Integer.valueOf(mIssueId), mBuilder.build());
                                        pintent.putExtra(INTENT_PROGRESS, (int)(total * 100 / fileSize));
                                        mContext.sendBroadcast(pintent);
                                        uptimeMillis = SystemClock.uptimeMillis();
                                    }
                    
                                    // The chunk is counted before it is written, so a reported
                                    // percentage can include the chunk in hand.
                                    output.write(buffer, 0, count);
                                }
                            }catch (IOException ex){
                                // A mid-stream read failure marks the download failed but still
                                // falls through to flush and the result check.
                                Log.e(TAG, "Error downloading. Connection closed?");
                                CustomToast.makeText(mContext, "Error downloading. Connection closed or host not responding.", Toast.LENGTH_LONG).show();
                                mResult = 0;
                            }

                            output.flush();

                            // Only a complete stream sets downloaded, which gates unpacking;
                            // progress is forced to 100 here whatever the last throttled value
                            // was.
                            if(mResult!=0){
                                mBuilder.setContentText(mContext.getString(R.string.dwn_complete)).setProgress(0, 0, false);
                                mNotifyManager.notify(Integer.valueOf(mIssueId), mBuilder.build());
                                pintent.putExtra(INTENT_PROGRESS, 100);
                                mContext.sendBroadcast(pintent);
                                downloaded = true;
                            }
                            
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            mResult = 0;
                        }
                
                        
                        if (downloaded){

                            if (mBuilder != null &&  mNotifyManager != null){
                                mBuilder.setContentText(mContext.getString(R.string.dwn_unpacking)).setProgress(0, 0, true);
                                mNotifyManager.notify(Integer.valueOf(mIssueId), mBuilder.build());
                            }

                            // The archive is unpacked into the folder that holds it.
                            File zip_file = new File(mPath);
                            File dir = zip_file.getParentFile();
                            
                            List<String> unzipped = new ArrayList<String>();
                            try {
                                // checkZipEntries runs first and throws before anything is
                                // extracted if an entry would land outside dir. Any IOException
                                // leaves unzipped empty and the result at 0.
                                checkZipEntries(mPath, dir);
                                unzipped = Decompress.unzip(mPath, dir.getAbsolutePath());                    
                            } catch (IOException e) {
                                Log.e(TAG, "IOException, file cannot be unzipped.");
                                e.printStackTrace();
                                mResult = 0;
                            }
                            // The archive is deleted whether or not unpacking succeeded.
                            zip_file.delete();
                            String p = "";
                            
                            // Both branches publish the first unpacked name ending in pdf or PDF,
                            // or an empty path when none does.
                            if (mSample){ //sample
                                for (String s : unzipped) {
                                    if(s.endsWith("pdf") || s.endsWith("PDF")){
                                        p=s;
                                        Log.e("Download","Downloaded: "+p);
                                        break;
                                    }
                                }
                                publishResults(p, mResult);
                                
                            }else{ // full issue
                                for (String s : unzipped) {
                                    if(s.endsWith("pdf") || s.endsWith("PDF")){
                                        p=s;
                                        Log.e("Download","Downloaded: "+p);
                                        break;
                                    }
                                }
                                publishResults(p, mResult);
                            }

                            // The notification is removed once the result has been broadcast.
                            if (mBuilder != null &&  mNotifyManager != null){
                                mBuilder.setContentText("OK.").setProgress(0, 0, false);
                                mNotifyManager.notify(Integer.valueOf(mIssueId), mBuilder.build());
                                mNotifyManager.cancel(Integer.valueOf(mIssueId));
                            }
                            
                                                        
                        } else { // not downloaded
                            // Reached after the stream failed to open or to read, so mResult is
                            // already 0.
                            if (mBuilder != null &&  mNotifyManager != null)
                                mNotifyManager.cancel(Integer.valueOf(mIssueId));
                            publishResults("", mResult);
                        } 
                
                        
                    }else{
                        if (!sspace) CustomToast.makeText(mContext, "Not enough disk space", Toast.LENGTH_LONG).show();  

                        mResult = 0;
                        mNotifyManager.cancel(Integer.valueOf(mIssueId));
                        publishResults("", mResult);
                    }
                
                }else{
                    // Reached after a request, JSON or URL failure, with mResult at 0.
                    mNotifyManager.cancel(Integer.valueOf(mIssueId));    
                    publishResults("", mResult);
                }
        
            }else{  // Id = null
                Log.e(TAG,"ID = null. Aborting.");
                // A missing id or path is reported with the path as received, which may be null.
                mResult = 0;
                publishResults(mPath, mResult);
            }
        }catch(NullPointerException ex){       
            b_2.a(ex);
            Log.e("DownloadService", "NULLPOINTER in DownloadService.");
        }
    }
    
    /**
     * Rejects the archive with an IOException if any entry name resolves, after canonicalization,
     * outside dir; it extracts nothing itself. The separator is appended so that /data/issues2 is
     * not taken as inside /data/issues. For example, an entry ../x.pdf under /data/issues resolves
     * to /data/x.pdf and is rejected.
     */
    private static void checkZipEntries(String zipPath, File dir) throws IOException {
        String basePath = dir.getCanonicalPath();
        String base = basePath + File.separator;
        ZipFile zip = new ZipFile(zipPath);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String target = new File(dir, entry.getName()).getCanonicalPath();
                if (!target.equals(basePath) && !target.startsWith(base)) {
                    throw new IOException("Zip entry outside target folder: " + entry.getName());
                }
            }
        } finally {
            // Closed in finally so that a rejected entry does not leave the ZipFile open.
            zip.close();
        }
    }

    /**
     * Builds an HTTP/1.1 client with plain http on port 80 and https on 443 using the default
     * socket factories. onHandleIntent shuts down its thread-safe connection manager after the
     * single request.
     */
    private static HttpClient createHttpClient(){
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "ISO-8859-1");  
        HttpProtocolParams.setUseExpectContinue(params, true);  
   
        SchemeRegistry schReg = new SchemeRegistry();  
        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));  
        schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));  
        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);  
   
        return new DefaultHttpClient(conMgr, params);  
    } 

    /**
     * Receives the broadcast sent when a download notification is dismissed.
     */
    public static class stopDownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra holds the issue id that createOnDismissedIntent set as the notification
            // id.
            Bundle data = intent.getExtras();
            data.getInt(INTENT_NOTIFICATION);
        }
    }
}
