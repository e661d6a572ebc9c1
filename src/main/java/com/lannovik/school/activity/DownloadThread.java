/*
 * Downloads a URL on a background thread into a fixed file under the temp path, reporting progress
 * and outcome through the NotifyHandler. run calls DownFile, which opens the connection, makes
 * sure the file exists, then streams the body in 1024-byte chunks. The total length is reported
 * before the loop, the running byte count after each chunk, and the local path once the loop ends.
 * Every failure path reports -1 as the downloaded length and returns.
 */
package com.lannovik.school.activity;

import android.content.Context;

import com.lannovik.school.util.SystemSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadThread extends Thread{
	
	private NotifyHandler mNotifyHandler;
	private String url;
	private InputStream inputStream;
	private OutputStream outputStream;
	private int fileLength;
	private int downloadFileLength;
	private URLConnection connection;
	
	public DownloadThread(Context context, NotifyHandler notifyHandler, final String url) {
		mNotifyHandler = notifyHandler;
		this.url = url;
	}
	
	@Override
	public void run() {
		DownFile(url);
	}
	
	private void DownFile(String url){
    	try {
    		URL downUrl = new URL(url);
    		
    		connection = downUrl.openConnection();   		
    		
    		// A connection whose read timeout equals 15 is treated as a failure and reported as -1
    		// before any bytes are read.
    		if(connection.getReadTimeout() == 15) {
    			mNotifyHandler.setDownloadFileLength(-1);
    			return;
    		}
    		inputStream = connection.getInputStream();
    	} catch (IOException e) {
    		mNotifyHandler.setDownloadFileLength(-1);
    		return;
    	}

        String filePath = SystemSettings.getTempPath()+"/"+"lannovik.apk";
        File file = new File(filePath);
        // An existing file is reused; the FileOutputStream opened below truncates it, so an
        // earlier download is overwritten.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
            	mNotifyHandler.setDownloadFileLength(-1);
                return;
            }
        }
        try {
            outputStream = new FileOutputStream(file);     
            // getContentLength returns -1 when the server sends no length, and that value is
            // passed on to the handler unchanged.
            fileLength = connection.getContentLength();
            byte[] buffer = new byte[1024];
            mNotifyHandler.setFilelength(fileLength);
            while (true) {
                int temp = inputStream.read(buffer);
                if (temp == -1) {
                    break;
                }
                outputStream.write(buffer, 0, temp);
                // The field starts at 0 and accumulates, so reads of 1024, 1024 and 300 bytes
                // report 1024, 2048 and then 2348.
                downloadFileLength += temp;
                mNotifyHandler.setDownloadFileLength(downloadFileLength);
            }
            // The path is reported before flush, so a listener reacting at once may see the last
            // bytes not yet written.
            mNotifyHandler.setLocalFilePath(filePath);
            outputStream.flush();
        } catch (Exception e) {
        	e.printStackTrace();
        	mNotifyHandler.setDownloadFileLength(-1);
            return;
        } finally {
            try {
                // inputStream is non-null here because every earlier failure returns before this
                // try block is entered.
                inputStream.close();
                if (outputStream != null) outputStream.close();
            } catch (IOException e) {
            }
        }
    }
}
