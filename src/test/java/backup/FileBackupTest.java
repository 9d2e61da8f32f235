/*
 * Tests the backup tool's window end to end. Before each test, FileBackup.basedir is pointed at a
 * JUnit temporary folder and a window is built with guiInit. Tests that need a server start the
 * GaeBackupServer stub on a free port with a data file, type its URL and fetch the kind list.
 * Backup and restore finish after the click returns, so waitUntil polls the log and the processing
 * flag before the test checks the chunk files under GAEbackup/<kind>/ or the stub's store.
 */
package backup;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.GaeBackupServer;

/**
 * Drives the window that FileBackup.guiInit wires, against the stub of the App Engine endpoint
 * started on a free port, with the backup folder in a temporary folder.
 */
class FileBackupTest {
	/** The sample data the README starts the stub with: kinds Customer (5 entities) and Order. */
	static final String SAMPLE="stubs/sample.txt";
	@TempDir
	File tmp;
	FileBackup fb;
	GaeBackupServer server;

	@BeforeEach
	void open(){
		// basedir is static, so it is reset to this test's own folder before the FileBackup is
		// built.
		FileBackup.basedir=tmp.getPath()+"/";
		fb=new FileBackup();
		fb.guiInit();
	}

	@AfterEach
	void close(){
		// server stays null in tests that never call serve; stop(0) does not wait for open
		// exchanges.
		if(server!=null)server.server.stop(0);
		fb.gui.dispose();
	}

	/** Writes the entities into a data file for the stub and returns its path. */
	String data(String entities) throws IOException {
		File file=new File(tmp,"data.txt");
		Files.writeString(file.toPath(),entities);
		return file.getPath();
	}

	/**
	 * Starts the stub with the data file, types its URL, which is not the fixed default, and
	 * fetches the kind list.
	 */
	void serve(String datafile) throws Exception {
		// Port 0 lets the system pick a free port, which is read back from the server's address
		// below.
		server=new GaeBackupServer(0,datafile);
		fb.gui.jTextUrlField.setText("http://localhost:"+server.server.getAddress().getPort()+"/gaebackup.jsp");
		click(fb.gui.jGetListButton);
	}

	/** Clicks on the event thread, as a user does. */
	void click(JButton button) throws Exception {
		// invokeAndWait returns only after the handler has run, which the assertions right after
		// serve rely on.
		SwingUtilities.invokeAndWait(()->button.doClick());
	}

	void waitUntil(BooleanSupplier done) throws InterruptedException {
		// Up to 200 polls 50 ms apart, about ten seconds; the final assert carries the log so a
		// timeout shows what the tool wrote.
		for(int i=0;i<200&&done.getAsBoolean()==false;i++){
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean(),log());
	}

	String log(){
		return fb.gui.jLogTextArea.getText();
	}

	File chunk(String kind,int i){
		// For example, chunk("Customer",2) is tmp/GAEbackup/Customer/Customer2.dat.
		return new File(tmp,"GAEbackup/"+kind+"/"+kind+i+".dat");
	}

	@Test
	void startOpensWindowWithTitleAndIcon(){
		// main builds its own window, told apart from the test's window by identity and
		// visibility.
		FileBackup.main(new String[0]);
		FileBackupVE window=null;
		for(Frame f:Frame.getFrames()){
			if(f instanceof FileBackupVE&&f!=fb.gui&&f.isVisible())window=(FileBackupVE)f;
		}
		assertNotNull(window);
		assertEquals("GAE データストア バックアップ/リストア",window.getTitle());
		assertTrue(window.getIconImage().getWidth(null)>0);
		window.dispose();
	}

	@Test
	void refreshReplacesKindList() throws Exception {
		((DefaultComboBoxModel)fb.gui.jKindComboBox.getModel()).addElement("Old");
		serve(SAMPLE);
		assertEquals(2,fb.gui.jKindComboBox.getItemCount());
		assertEquals("Customer",fb.gui.jKindComboBox.getItemAt(0));
		assertEquals("Order",fb.gui.jKindComboBox.getItemAt(1));
		assertTrue(log().contains("GAEサーバからkindリストを取得しました"));
	}

	@Test
	void emptyUrlKeepsListAndLogs() throws Exception {
		((DefaultComboBoxModel)fb.gui.jKindComboBox.getModel()).addElement("Old");
		click(fb.gui.jGetListButton);
		assertEquals(1,fb.gui.jKindComboBox.getItemCount());
		assertTrue(log().contains("GAEサーバからkindリストを取得できません"));
	}

	@Test
	void backupWritesOneFileAChunk() throws Exception {
		serve(SAMPLE);
		fb.gui.jKindComboBox.setSelectedItem("Customer");
		fb.gui.jBackupButton.doClick();
		waitUntil(()->log().contains("Customer取得完了"));
		// The stub serves two entities a chunk, so five customers give chunks 0, 1 and 2 with two,
		// two and one entities; offset 3 answers 404 and no file 3 is written.
		assertEquals("Customer\tc1\tAlice\nCustomer\tc2\tBob\n",Files.readString(chunk("Customer",0).toPath()));
		assertEquals("Customer\tc5\tEve\n",Files.readString(chunk("Customer",2).toPath()));
		assertFalse(chunk("Customer",3).exists());
		assertTrue(log().contains("Customer(2)"));
	}

	@Test
	void restorePostsFilesInOrderUpToFirstGap() throws Exception {
		serve(data("Customer\tc1\tAlice\n"));
		new File(tmp,"GAEbackup/Customer").mkdirs();
		Files.writeString(chunk("Customer",0).toPath(),"Customer\tc1\tAlice\nCustomer\tc2\tBob\n");
		Files.writeString(chunk("Customer",1).toPath(),"Customer\tc3\tCarol\n");
		// Chunk 2 is missing, so the test expects chunk 3 with c9 never to be sent; the store
		// already holds c1 and gains c2 and c3 in that order.
		Files.writeString(chunk("Customer",3).toPath(),"Customer\tc9\tZed\n");
		fb.gui.jRestoreButton.doClick();
		waitUntil(()->log().contains("Customer送信完了"));
		assertArrayEquals(new Object[]{"c1","c2","c3"},server.store.get("Customer").keySet().toArray());
	}

	@Test
	void failedTransfersAreNotLoggedAsCompleted() throws Exception {
		serve(SAMPLE);
		new File(tmp,"GAEbackup/Customer").mkdirs();
		// A line without tabs makes the stub answer 400; stopping the server next makes the backup
		// fetch fail, and neither run may log a completion.
		Files.writeString(chunk("Customer",0).toPath(),"not an entity\n");
		fb.gui.jRestoreButton.doClick();
		waitUntil(()->log().contains("Customer(0)送信できません")&&fb.processing==false);
		server.server.stop(0);
		fb.gui.jBackupButton.doClick();
		waitUntil(()->log().contains("Customer(0)取得できません")&&fb.processing==false);
		assertFalse(log().contains("完了"),log());
	}

	@Test
	void noKindSelectedStartsNothing(){
		fb.gui.jBackupButton.doClick();
		fb.gui.jRestoreButton.doClick();
		assertFalse(fb.processing);
		assertFalse(new File(tmp,"GAEbackup").exists());
		// With no kind selected, nothing is logged and no backup folder is made.
		assertEquals("",log());
	}

	@Test
	void kindEscapingBackupFolderCreatesNothing() throws Exception {
		// The kind ../x would lead outside the backup folder; the tool must refuse to make it.
		serve(data("../x\tk\tv\n"));
		fb.gui.jBackupButton.doClick();
		waitUntil(()->log().contains("ディレクトリを作成できません"));
		assertFalse(new File(tmp,"x").exists());
	}

	@Test
	void secondStartWaitsForTheFirstToEnd() throws Exception {
		serve(SAMPLE);
		// Relies on the first loaded kind, Customer, being selected.
		fb.gui.jBackupButton.doClick();
		// While the first backup still runs, these presses must start nothing: the log holds
		// exactly one backup start and no restore start.
		fb.gui.jRestoreButton.doClick(0);
		fb.gui.jBackupButton.doClick(0);
		waitUntil(()->log().contains("Customer取得完了"));
		assertEquals(log().indexOf("Customer取得開始"),log().lastIndexOf("Customer取得開始"));
		assertFalse(log().contains("送信開始"));
		waitUntil(()->fb.processing==false);
		fb.gui.jRestoreButton.doClick();
		waitUntil(()->log().contains("Customer送信完了"));
	}
}
