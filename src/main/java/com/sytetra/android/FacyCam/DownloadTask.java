/*
 * Downloads one URL to a local file on a background thread while a progress dialog shows the
 * kilobytes received. execute takes the URL as its first argument and the target file path as its
 * second. doInBackground returns null on success and a message otherwise, and onPostExecute closes
 * the dialog and turns that result into a short or long toast. Cancelling the dialog cancels the
 * task, which the read loop checks between chunks.
 */
package com.sytetra.android.FacyCam;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Integer, String> {
    private Context context;
    private ProgressDialog progressDialog;
    /**
     * Set in doInBackground before any progress is published, and read by onProgressUpdate to size
     * the bar.
     */
    private int contentLength;

    public DownloadTask(Context context) {
        this.context = context;

        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Downloading...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(true);  // will be updated later based on Content-Length
        // Cancelling the dialog calls cancel(true), which also interrupts the background thread.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancel(true);
            }
        });
    }

    @Override
    protected String doInBackground(String... params) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(params[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // Expect HTTP 200 OK,  not 206 Partial Content;
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "File not found!";
            }

            // May be -1 (unknown) if the server sends no Content-Length
            contentLength = connection.getContentLength();
            // Download the file
            input = connection.getInputStream();
            output = new FileOutputStream(params[1]);
            byte data[] = new byte[4096];
            long total = 0;
            int count;
            // Reads 4096-byte chunks until the end of the stream. The cancel check comes before
            // the write, so the chunk just read is dropped when the user cancels.
            while ((count = input.read(data)) != -1) {
                // Allow canceling while looping
                if (isCancelled()) {
                    return "User cancelled";
                }
                // Progress is counted in kilobytes, so after 5,120,000 bytes it publishes 5000.
                total += count;
                // Publishing the progress...
                publishProgress((int) total / 1024);
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return e.toString();
        } finally {
            try {
                if (connection != null) {
                    connection.disconnect();
                }
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // If Content-Length not found, show indeterminate dialog
        if (contentLength > 0) {
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(contentLength / 1024);
            progressDialog.setProgressNumberFormat("%1dKB / %2dKB");
        }
        progressDialog.setProgress(progress[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        progressDialog.dismiss();
        Toast.makeText(context, (result != null) ? "Download failed" : "File downloaded",
                (result != null) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * Called instead of onPostExecute once the task is cancelled, so no toast is shown. After a
     * cancel from the dialog, the dialog is already closed.
     */
    @Override
    protected void onCancelled(String s) {
    }
}
