/*
 * Uploads one kind's chunk files from the backup directory to the URL on its own thread, posting
 * kind0.dat, kind1.dat and so on in order. The constructor and end handle the shared processing
 * flag the same way as DownThread. In the download a non-200 status ends the loop normally, but
 * here it aborts with a failure line in the log, as an exception does.
 */
package backup;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;

public class UpThread extends Thread {
  FileBackup fileBackup;
  String kind;
  String url;
  public UpThread(FileBackup fb) {
	this.fileBackup=fb;
	if(this.fileBackup.gui.jKindComboBox.getSelectedIndex()>=0){
		kind=this.fileBackup.gui.jKindComboBox.getSelectedItem().toString();
		url=this.fileBackup.gui.jTextUrlField.getText();
		this.fileBackup.processing=true;
		start();
	}
  }
  public void run() {
		String dir=FileBackup.basedir+FileBackup.backupdir;
		FileIO file=new FileIO();
        fileBackup.log(kind+"送信開始");
		int i=0;
		// send numbered chunk files in order until one is missing or a send fails
		while(i<FileBackup.max){
			String filestr=dir+kind+"/"+kind+i+".dat";
			File sendfile = new File(filestr);
			// A missing file is the normal end: with kind0 and kind1 present and kind2 absent, two
			// chunks are sent and completion is logged.
			if(!isInsideDir(dir,filestr) || sendfile.isFile()==false){
				break;
			}
			HttpIO http = new HttpIO();
			try{
				byte[] data=file.read(filestr);
				http.post(url,data);
				if(http.responseCode==HttpURLConnection.HTTP_OK){
			        fileBackup.log(kind+"("+i+")"+data.length+"byte送信");
			        sleep(100);
					i++;
				}else{
					end();
					fileBackup.log(kind+"("+i+")送信できません");
					return;
				}
			}catch(Exception e){
				e.printStackTrace();
				end();
				fileBackup.log(kind+"("+i+")送信できません");
				return;
			}
		}
        fileBackup.log(kind+"送信完了");
		end();
  }
  void end(){
		fileBackup.processing=false;
  }
  private static boolean isInsideDir(String base, String path){
		try{
			String b=new File(base).getCanonicalPath();
			String p=new File(path).getCanonicalPath();
			return p.startsWith(b.endsWith(File.separator) ? b : b+File.separator);
		}catch(IOException e){
			return false;
		}
  }
}
