package backup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes the backup folders and writes and reads the chunk files in them.
 */
public class FileIO {
	/**
	 * Makes the folder name inside base. It returns false when the folder is not there afterwards.
	 */
	boolean mkdir(String base,String name){
		File dir=new File(base,name);
		if(dir.isDirectory()){
			return true;
		}
		return dir.mkdir();
	}
	void write(String path,byte[] data) throws IOException{
		FileOutputStream out=new FileOutputStream(path);
		try{
			out.write(data);
		}finally{
			out.close();
		}
	}
	byte[] read(String path) throws IOException{
		FileInputStream in=new FileInputStream(path);
		try{
			return in.readAllBytes();
		}finally{
			in.close();
		}
	}
}
