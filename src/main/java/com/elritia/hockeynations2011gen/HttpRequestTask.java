/*
 * Runs one HTTP request on a thread started by its own constructor and reports the outcome once to
 * an HttpCallback. With post data it sends a multipart POST that wraps the bytes as a single file
 * part named log; otherwise it sends a GET. Only a 200 response is read, into a buffer that grows
 * 128 bytes at a time, and passed with its length to didComplete. Every other outcome, including
 * any exception and cancellation, goes to didError.
 */
package com.elritia.hockeynations2011gen;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class HttpRequestTask implements Runnable {
	/**
	 * The same text must appear in the Content-Type header and in the head and tail lines, or the
	 * server cannot split the parts.
	 */
	private static final String boundary = "---------------------------14737809831466499882746641449";

	private int id;
	private int callback;
	private String url;
	private byte[] postData;
	/**
	 * Checked before each 128-byte block, and when set the read stops and the request ends in
	 * didError.
	 */
	private boolean cancelled;
	private byte[] data;
	private int dataSize;
	private Thread worker;
	private HttpCallback listener;

    HttpRequestTask(HttpCallback _listener, int _callback, int _id, String _url, byte[] _data) {
       id = _id;
       callback = _callback;
       url = _url;
       postData = _data;
       cancelled = false;
       data = null;
       dataSize = 0;
       listener = _listener;
       // The thread starts before the constructor returns, so run and its callback may begin
       // before the caller stores this task.
       worker = new Thread(this);
       worker.start();
    }
    
    /**
     * Loops until len bytes arrive or the stream ends, returning the count actually read, which
     * falls short of len only at end of stream.
     */
    private static int readFully(InputStream is, byte[] data, int base, int len) throws IOException {
        int count;
        int total = 0;
        while (len > 0) {
            count = is.read(data, base, len);
            if (count < 0) {
                break;
            }
            base += count;
            len -= count;
            total += count;
        }
        return total;
    }
    
	@Override
	public final void run() {
		HttpURLConnection connection = null;
    	InputStream response = null;
    	boolean success = false;
    	try {
          URL urlObject = new URL(url);
          connection = (HttpURLConnection)urlObject.openConnection();
          if(postData != null) {
	          connection.setDoInput(true);
	          connection.setDoOutput(true);
	          connection.setUseCaches(false);
	          connection.setRequestMethod("POST");
	          connection.setRequestProperty("Connection", "Keep-Alive");
	          connection.setRequestProperty("Content-Type", "multipart/form-data; boundary="+boundary);
	          byte[] head = ("\r\n--" + boundary + "\r\n"
	        		  + "Content-Disposition: form-data; name=\"log\"; filename=\"log\"\r\n"
	        		  + "Content-Type: application/octet-stream\r\n\r\n").getBytes();
	          byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes();
	          // The declared length must equal the head, payload and tail written below.
	          connection.setRequestProperty("Content-Length", ""+(head.length + postData.length + tail.length));
	          // write the data
	          {
	        	  OutputStream stream = connection.getOutputStream();
	        	  stream.write(head);
	              stream.write(postData);
	              stream.write(tail);
	              stream.flush();
	          }
	      } else {
	          connection.setDoInput(true);
	          connection.setUseCaches(false);
	          connection.setRequestMethod("GET");
	          connection.setRequestProperty("Cache-Control", "no-cache");
	      }

          if(connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
        	  response = connection.getInputStream();
        	  
        	  // read in blocks of 128 bytes, growing the buffer while blocks come back full
        	  dataSize = 0;
        	  // Each full block grows the array by 128. After two full blocks dataSize is 256 and
        	  // the array holds 385 bytes. A short or empty block ends the read as a success, so a
        	  // body of exactly 256 bytes finishes on a third read that returns 0.
        	  data = new byte[128 + 1];
        	  int read;
        	  for(;;) {
        		  if(cancelled) {
        			  success = false;
        			  data = null;
        			  dataSize = 0;
        			  response.close();
        			  break;
        		  } else {
        			  read = readFully(response, data, dataSize, 128);
        			  dataSize += read;
        			  if(read == 128) {
        				  byte[] newData = new byte[128 + dataSize + 1];
        				  System.arraycopy(data, 0, newData, 0, dataSize);
        				  data = null;
        				  System.gc();
        				  data = newData;
        			  } else {
        				  success = true;
        				  response.close();
        				  break;
        			  }
        		  }
        	  }
          }
          response = null;
          connection.disconnect();
    	} catch (Exception x) {
    		try {
    			if(connection != null)
    				connection.disconnect();
    			if(response != null)
    				response.close();
    		} catch (Exception x2) {}
    	}

		// Exactly one callback fires per task, on the worker thread.
		if(success)
			listener.didComplete(callback, id, data, dataSize);
		else		
			listener.didError(callback, id);
	}
}
