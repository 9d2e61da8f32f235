/*
 * Downloads one kind's data from the backup URL as numbered chunk files, on a thread the
 * constructor starts. It creates the backup directory and a subdirectory named after the kind,
 * then requests offsets 0, 1, 2 and so on, writing each 200 reply to kindN.dat. The processing
 * flag on the shared FileBackup is set before the thread starts and cleared by end on every exit
 * path.
 */
package backup;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;

public class DownThread extends Thread {
  FileBackup fileBackup;
  String kind;
  String url;
  public DownThread(FileBackup fb) {
	this.fileBackup=fb;
	// With no kind selected nothing starts and processing stays false, so another click can retry.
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
		if(file.mkdir(FileBackup.basedir,FileBackup.backupdir)==false){
			end();
			fileBackup.log(dir+"ディレクトリを作成できません");
			return;
		}
		if(!isInsideDir(dir,dir+kind) || file.mkdir(dir,kind)==false){
			end();
			fileBackup.log(dir+kind+"ディレクトリを作成できません");
			return;
		}
        fileBackup.log(kind+"取得開始");
		int i=0;
		// fetch chunks by offset until the server stops answering with 200
		while(i<FileBackup.max){
			HttpIO http = new HttpIO();
			try{
				String filestr=dir+kind+"/"+kind+i+".dat";
				if(!isInsideDir(dir,filestr)){
					break;
				}
				http.get(url+"?kind="+kind+"&offset="+i);
				// A non-200 status ends the loop as a normal finish, because it marks the last
				// chunk.
				if(http.responseCode==HttpURLConnection.HTTP_OK){
					file.write(filestr,http.body);
			        fileBackup.log(kind+"("+i+")"+http.body.length+"byte取得");
			        sleep(100);
					i++;
				}else{
					break;
				}
			}catch(Exception e){
				e.printStackTrace();
				end();
				fileBackup.log(kind+"("+i+")取得できません");
				return;
			}
		}
        fileBackup.log(kind+"取得完了");
		end();
  }
  void end(){
		fileBackup.processing=false;
  }
  private static boolean isInsideDir(String base, String path){
		try{
			String b=new File(base).getCanonicalPath();
			String p=new File(path).getCanonicalPath();
			// Compares canonical paths so a kind such as ../x is rejected, and the appended
			// separator stops a sibling like GAEbackup2 from passing as inside GAEbackup.
			return p.startsWith(b.endsWith(File.separator) ? b : b+File.separator);
		}catch(IOException e){
			return false;
		}
  }
}
