/*
 * Stand-in for the App Engine application that serves gaebackup.jsp, which can't be had here.
 * It is not part of the tool: it holds a small datastore in memory so the tool's kind list,
 * backup and restore can run against it. Start it with
 *   java stubs/GaeBackupServer.java PORT DATAFILE
 * DATAFILE is plain UTF-8 text, one entity a line: kind<TAB>key<TAB>value. A chunk is the same
 * lines, CHUNK entities to a chunk.
 */
package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class GaeBackupServer {
	static final int CHUNK=2;
	/** kind, then key, then value, each in the order first seen */
	public final Map<String,Map<String,String>> store=new LinkedHashMap<String,Map<String,String>>();
	public final HttpServer server;

	public static void main(String[] args) throws IOException {
		GaeBackupServer s=new GaeBackupServer(Integer.parseInt(args[0]),args[1]);
		System.out.println("gaebackup.jsp stub on http://localhost:"+s.server.getAddress().getPort()+"/gaebackup.jsp");
	}

	public GaeBackupServer(int port,String datafile) throws IOException {
		String text=new String(Files.readAllBytes(Paths.get(datafile)),StandardCharsets.UTF_8);
		if(put(text)==false){
			throw new IOException(datafile+": every line must be kind<TAB>key<TAB>value");
		}
		server=HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),port),0);
		server.createContext("/gaebackup.jsp",this::handle);
		server.start();
	}

	/** Puts every entity of the text in the store, or none when a line is not an entity. */
	synchronized boolean put(String text){
		List<String[]> entities=new ArrayList<String[]>();
		for(String line:text.split("\r?\n")){
			if(line.length()==0)continue;
			String[] e=line.split("\t",3);
			if(e.length<3||e[0].length()==0||e[1].length()==0)return false;
			entities.add(e);
		}
		for(String[] e:entities){
			store.computeIfAbsent(e[0],k->new LinkedHashMap<String,String>()).put(e[1],e[2]);
		}
		return true;
	}

	/** Chunk number offset of the kind as text, or null when the kind has no such chunk. */
	synchronized String chunk(String kind,int offset){
		Map<String,String> entities=store.get(kind);
		if(entities==null||offset<0)return null;
		List<String> keys=new ArrayList<String>(entities.keySet());
		if(offset*CHUNK>=keys.size())return null;
		StringBuffer sb=new StringBuffer();
		for(int i=offset*CHUNK;i<keys.size()&&i<(offset+1)*CHUNK;i++){
			sb.append(kind).append('\t').append(keys.get(i)).append('\t').append(entities.get(keys.get(i))).append('\n');
		}
		return sb.toString();
	}

	synchronized String kinds(){
		StringBuffer sb=new StringBuffer();
		for(String kind:store.keySet()){
			sb.append(kind).append('\n');
		}
		return sb.toString();
	}

	void handle(HttpExchange ex) throws IOException {
		int code=200;
		String answer="";
		try{
			if("POST".equals(ex.getRequestMethod())){
				InputStream in=ex.getRequestBody();
				if(put(new String(in.readAllBytes(),StandardCharsets.UTF_8))==false){
					code=400;
					answer="not a chunk\n";
				}
			}else{
				Map<String,String> q=query(ex.getRequestURI().getRawQuery());
				if(q.containsKey("list")){
					answer=kinds();
				}else if(q.containsKey("kind")&&q.containsKey("offset")){
					answer=chunk(q.get("kind"),Integer.parseInt(q.get("offset")));
					if(answer==null){
						code=404;
						answer="no such chunk\n";
					}
				}else{
					code=400;
					answer="list=1, or kind and offset\n";
				}
			}
		}catch(NumberFormatException e){
			code=400;
			answer="offset is not a number\n";
		}
		byte[] bytes=answer.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code,bytes.length==0 ? -1 : bytes.length);
		OutputStream out=ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	static Map<String,String> query(String raw){
		Map<String,String> q=new HashMap<String,String>();
		if(raw==null)return q;
		for(String pair:raw.split("&")){
			int eq=pair.indexOf('=');
			String name=(eq<0) ? pair : pair.substring(0,eq);
			String value=(eq<0) ? "" : pair.substring(eq+1);
			q.put(URLDecoder.decode(name,StandardCharsets.UTF_8),URLDecoder.decode(value,StandardCharsets.UTF_8));
		}
		return q;
	}
}
