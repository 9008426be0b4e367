/*
 * Fetches one URL over HttpURLConnection, either as text or into a file with percent progress. The
 * constructor opens a connection at once and keeps it in urlcon, which downloadAsString and
 * getLength then use. downloadFile does not use it and opens a fresh connection on each call.
 * Connections are opened through HttpInstrumentation. Errors are printed and turned into an empty
 * string or a 0 result rather than thrown.
 */
package com.tellenia.eln.utils;

import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.HttpInstrumentation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

@Instrumented
public class Download {

	
	private String urlstr;
	/**
	 * Null when the URL could not be parsed or opened; downloadAsString then hits the exception
	 * inside its try and returns an empty string.
	 */
	private HttpURLConnection urlcon;
	
	
	
	public Download (String url){
		urlstr = url;
		urlcon = getConnection();
	}
	
	
	/**
	 * Reads the body line by line and joins the lines with no separators, so a body with the two
	 * lines a and b returns ab. On any error it returns whatever was read so far.
	 */
	public String downloadAsString(){
		StringBuilder sb = new StringBuilder();
		
		try {
			InputStream is = urlcon.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			
			while(true){
				String temp = br.readLine();
				if(temp == null)
					break;
				
				sb.append(temp);
			}
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		return sb.toString();
	}
	
	
	private HttpURLConnection getConnection(){
		URL url;
		HttpURLConnection urlcon = null;
		try {
			url = new URL(urlstr);
			
			if (!(url instanceof URL)) {
	    	   	  urlcon = (HttpURLConnection)url.openConnection();  
	    	   }
	    	   else {
	    	   	  urlcon = (HttpURLConnection) HttpInstrumentation.openConnection(url);  
	    	   }
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return urlcon;
	}
	
	public int getLength(){
		return urlcon.getContentLength();
	}
	
	/**
	 * Returns 1 when the whole body was written to dir/filename and 0 otherwise, deleting the
	 * partial file on failure. Any existing file of that name is replaced.
	 */
	public int downloadFile(String dir, String filename, downhandler handler){
		InputStream inStream = null;
		FileOutputStream output = null;
		
		try{
			HttpURLConnection conn = getConnection();
			
			File d = new File(dir);
			if(!d.exists()){
				// A directory that cannot be made shows up as an exception when the file is
				// created, which leads to the 0 result.
				d.mkdirs();
			}
			
			File file = new File(dir + "/" +filename);
			if(file.exists())
				file.delete();
			file.createNewFile();
			
			inStream = conn.getInputStream();
			output = new FileOutputStream(file);
			
			int count = 0;
			int progress = 0;
			int preProgress = 0;
			
			long total = conn.getContentLength();
			
			System.out.println("total length = " + total);
			
			// Reads in 256 KB chunks, so progress is reported at most once per chunk.
			byte[] buffer = new byte[1024*256];
			
			while (true) {
	            int count2 = inStream.read(buffer);
	            if (count2 == -1) {
	                break;
	            }
	            output.write(buffer, 0, count2);
	            count += count2;
	            
	            // count is widened by 100L so that the product cannot overflow int on large files.
	            // With total 1,000,000 and a first chunk of 262,144 bytes, progress is 26. An
	            // unknown length (-1) gives progress -1, which never exceeds preProgress, so the
	            // handler is never called.
	            if(total == -1)
	            	progress = -1;
	            else
	            	progress = (int)(count * 100L / total);
	            
	            // The handler hears only increases, so a repeat of the same percent is skipped.
	            if(progress > preProgress){
	            	handler.setSize(progress);
	            }
	            	
	            preProgress = progress;
			}
			
			if(output != null){
				output.flush();
				output.close();
				output = null;
			}
			
			// an incomplete download is discarded
			if(total != -1){
				// Checked only when the server sent a length; with an unknown length, any amount
				// read counts as complete.
				if (count != total) {
					File f = new File(dir + "/" + filename);
					if (f.exists()) {
						f.delete();
					}
					return 0;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			File f = new File(dir + "/" + filename);
			if(f.exists()){
				f.delete();
			}
			return 0;
		}finally{
  	        // Closes the stream only when an exception left it open; the normal path and the
  	        // short-length path have already closed it and set output to null.
  	        if (output != null) {
  	            try {
  	                output.flush();
  	                output.close();
  	            } catch (Exception e) {
  	            	e.printStackTrace();
  	            }
  	            output = null;
  	        }
	    }
		
		return 1;
	}
	
	
	/**
	 * A non-static inner class, so an instance needs an enclosing Download, as in download.new
	 * downhandler() { ... }; setSize receives the new percentage.
	 */
	public  abstract class downhandler{
		public abstract void setSize (int size);
	}
	
}
