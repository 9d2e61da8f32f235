/*
 * Starts the Swing window and wires its three buttons to fetching the kind list and to starting a
 * download or upload thread for the selected kind. A single processing flag, set by a thread's
 * constructor and cleared when its run ends, keeps a second transfer from starting while one runs.
 * main must call guiInit before setIcon because setIcon reads gui.
 */
package backup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

public class FileBackup {
    FileBackupVE gui=null;
    /**
     * Chunk files go under basedir plus backupdir, and max caps how many chunks one transfer
     * handles.
     */
    public static String basedir="./";
    public static String backupdir="GAEbackup/";
    public static String gaeBackdownUrl="http://localhost:8080/gaebackup.jsp";
    public static String gaeBackupUrl=gaeBackdownUrl;
    public static int max=1000;
    boolean processing=false;
    public static void main(String[] args) {
        FileBackup fb=new FileBackup();
        fb.guiInit();
        fb.setIcon();
	}
    /**
     * Appends one line by rebuilding the whole log text from the current contents.
     * A line from a transfer thread is handed to the event thread, so no line is lost.
     */
    void log(final String str){
        // Off the event thread the call is re-posted, and the re-entered log then passes this
        // check and writes.
        if(SwingUtilities.isEventDispatchThread()==false){
            SwingUtilities.invokeLater(new Runnable(){ public void run(){ log(str); }});
            return;
        }
        StringBuffer sb=new StringBuffer();
        String txt=gui.jLogTextArea.getText();
        sb.append(txt).append(str).append("\n");
        gui.jLogTextArea.setText(sb.toString());
    }
    void setIcon(){
	    try {
	        ImageIcon icon=null;
	        // The classpath copy wins, otherwise img/icon.png is read relative to the working
	        // directory, and a failure only prints the trace.
	        URL url=getClass().getClassLoader().getResource("img/icon.png");
	        if(url==null){
	            icon=new ImageIcon(new File("img/icon.png").toURI().toURL());
	        }else{
	            icon=new ImageIcon(url);
	        }
	        gui.setIconImage(icon.getImage());
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
    }
    private void getKindList(){
    	HttpIO http = new HttpIO();
		try{
			String url=gui.jTextUrlField.getText();
			http.get(url+"?list=1");
			// The body is split on newlines and blank entries are dropped, so A, a blank line,
			// then B yields two items. Anything thrown before removeAllElements leaves the old
			// list in place.
			String res = new String( http.body );
			String[] kinds=res.split("\n");
			DefaultComboBoxModel model=(DefaultComboBoxModel)gui.jKindComboBox.getModel();
			model.removeAllElements();
			for(int i=0;i<kinds.length;i++){
				String kind=kinds[i];
				if(kind.length()>0){
					model.addElement(kind);
				}
			}
	        log("GAEサーバからkindリストを取得しました");
		}catch(Exception e){
	        log("GAEサーバからkindリストを取得できません");
			e.printStackTrace();
		}
    }
    private void upstart(){
    	synchronized(this){
    		// Under the lock the flag check and the constructor's setting of processing to true
    		// happen together, so a second click is ignored.
    		if(processing==true)return;
    		new UpThread(this);
    	}
    }
    void downstart() {
    	synchronized(this){
    		if(processing==true)return;
    		new DownThread(this);
    	}
    }
    void guiInit(){
        gui=new FileBackupVE();
        gui.addWindowListener(new WindowAdapter(){ public void windowClosing(WindowEvent e){
          System.exit(0);
        }});
        gui.jBackupButton.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e){
            downstart();
          }});
        gui.jRestoreButton.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e){
            upstart();
          }});
        gui.jGetListButton.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e){
        	getKindList();
          }});
        // A DefaultComboBoxModel is installed because getKindList casts the model to that type.
        DefaultComboBoxModel model=new DefaultComboBoxModel();
        gui.jKindComboBox.setModel(model);
    	// These bounds replace the size set in FileBackupVE.initialize.
    	gui.setBounds(280,200,320,240);
		gui.setVisible(true);
    }
}
