/*
 * Builds the program's window: a top grid of two rows, with a scrolling log area filling the rest.
 * The first row holds a label, the URL field and the list refresh button. The second holds the
 * kind selector and the download and upload buttons. Each component is created lazily by its
 * getter on first call. The non-private fields let FileBackup and the transfer threads read the
 * selection and URL and append to the log.
 */
package backup;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class FileBackupVE extends JFrame {
	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	/**
	 * Package-private so FileBackup can fill its model and the transfer threads can read the
	 * selected kind.
	 */
	JComboBox jKindComboBox = null;
	private JPanel jPanel = null;
	JButton jBackupButton = null;
	private JScrollPane jScrollPane = null;
	JTextArea jLogTextArea = null;
	JButton jRestoreButton = null;
	private JPanel jPanel1 = null;
	private JPanel jPanel2 = null;
	/**
	 * getKindList and DownThread append their query strings to this text, while UpThread posts to
	 * it unchanged.
	 */
	JTextField jTextUrlField = null;
	JButton jGetListButton = null;
	private JLabel jLabel = null;
	public FileBackupVE() {
		super();
		initialize();
	}
	private void initialize() {
		// initialize runs from the constructor, so every component exists once the frame is built.
		this.setSize(351, 239);
		this.setContentPane(getJContentPane());
		this.setTitle("GAE データストア バックアップ/リストア");
	}
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			// The log sits in CENTER so it takes the space left after the NORTH control rows.
			jContentPane.add(getJScrollPane(), BorderLayout.CENTER);
			jContentPane.add(getJPanel1(), BorderLayout.NORTH);
		}
		return jContentPane;
	}
	private JComboBox getJKindComboBox() {
		if (jKindComboBox == null) {
			jKindComboBox = new JComboBox();
		}
		return jKindComboBox;
	}
	private JPanel getJPanel() {
		if (jPanel == null) {
			FlowLayout flowLayout = new FlowLayout();
			jPanel = new JPanel();
			jPanel.setLayout(flowLayout);
			jPanel.add(getJKindComboBox(), null);
			jPanel.add(getJBackupButton(), null);
			// The row order is kind selector, then the download button, then the upload button
			// built by getJRestoreButton.
			jPanel.add(getJRestoreButton(), null);
		}
		return jPanel;
	}
	private JButton getJBackupButton() {
		if (jBackupButton == null) {
			jBackupButton = new JButton();
			jBackupButton.setText("取得開始");
			// Zero insets keep the button text tight in the narrow FlowLayout row.
			jBackupButton.setMargin(new Insets(0, 0, 0, 0));
		}
		return jBackupButton;
	}
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getJLogTextArea());
		}
		return jScrollPane;
	}
	private JTextArea getJLogTextArea() {
		if (jLogTextArea == null) {
			jLogTextArea = new JTextArea();
		}
		return jLogTextArea;
	}
	private JButton getJRestoreButton() {
		if (jRestoreButton == null) {
			jRestoreButton = new JButton();
			jRestoreButton.setText("送信開始");
			jRestoreButton.setMargin(new Insets(0, 0, 0, 0));
		}
		return jRestoreButton;
	}
	private JPanel getJPanel1() {
		if (jPanel1 == null) {
			// Two rows in one column: getJPanel2's URL row sits above getJPanel's action row,
			// following the add order below.
			GridLayout gridLayout = new GridLayout();
			gridLayout.setRows(2);
			gridLayout.setColumns(1);
			jPanel1 = new JPanel();
			jPanel1.setLayout(gridLayout);
			jPanel1.add(getJPanel2(), null);
			jPanel1.add(getJPanel(), null);
		}
		return jPanel1;
	}
	private JPanel getJPanel2() {
		if (jPanel2 == null) {
			jLabel = new JLabel();
			jLabel.setText("backupURL");
			FlowLayout flowLayout1 = new FlowLayout();
			jPanel2 = new JPanel();
			jPanel2.setLayout(flowLayout1);
			jPanel2.add(jLabel, null);
			jPanel2.add(getJTextUrlField(), null);
			jPanel2.add(getJGetListButton(), null);
		}
		return jPanel2;
	}
	private JTextField getJTextUrlField() {
		if (jTextUrlField == null) {
			// Starts empty and ten columns wide, and the user types the backup URL here.
			jTextUrlField = new JTextField("",10);
		}
		return jTextUrlField;
	}
	private JButton getJGetListButton() {
		if (jGetListButton  == null) {
			jGetListButton = new JButton();
			jGetListButton.setText("リスト更新");
			jGetListButton.setMargin(new Insets(0, 0, 0, 0));
		}
		return jGetListButton;
	}


	
}
