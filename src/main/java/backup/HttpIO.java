package backup;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One request to the GAE server. After get or post, responseCode holds the status and body the
 * bytes of the answer, whatever the status. A URL that is malformed or cannot be reached throws.
 */
public class HttpIO {
	int responseCode=-1;
	byte[] body=null;
	void get(String url) throws IOException{
		HttpURLConnection con=(HttpURLConnection)new URL(url).openConnection();
		receive(con);
	}
	void post(String url,byte[] data) throws IOException{
		HttpURLConnection con=(HttpURLConnection)new URL(url).openConnection();
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type","application/octet-stream");
		OutputStream out=con.getOutputStream();
		try{
			out.write(data);
		}finally{
			out.close();
		}
		receive(con);
	}
	private void receive(HttpURLConnection con) throws IOException{
		try{
			responseCode=con.getResponseCode();
			// HttpURLConnection throws from getInputStream on an error status, so the body of such
			// an answer is read from the error stream, which is null when there is none.
			InputStream in=(responseCode<400) ? con.getInputStream() : con.getErrorStream();
			if(in==null){
				body=new byte[0];
				return;
			}
			try{
				body=in.readAllBytes();
			}finally{
				in.close();
			}
		}finally{
			con.disconnect();
		}
	}
}
