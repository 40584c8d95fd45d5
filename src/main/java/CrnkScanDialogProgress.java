import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * Progress dialog for a crank scan. The Abort button is the only way to stop the scan from this
 * dialog.
 */
class CrnkScanDialogProgress extends JDialog implements ActionListener{



	private static final long serialVersionUID = 1L;
	JProgressBar UpdateBar;
	JLabel InfoLabel;
	JButton Abort;
	app parent;
	public CrnkScanDialogProgress(app p){
		
		parent=p;
		this.setTitle("Crank scan progress");
		this.setSize(300, 100);
		this.setLayout(new BorderLayout());
		
		InfoLabel = new JLabel("Crank scan.");
		this.add(InfoLabel,BorderLayout.CENTER);
		// Closing the window does nothing, so the scan cannot be left running without its dialog.
		this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		this.setLocationRelativeTo(parent.AppWindow);
		Abort=new JButton("Abort");
		Abort.addActionListener(this);
		this.add(Abort,BorderLayout.EAST);
		
		// JDialog is non-modal by default, so the constructor returns and the scan thread keeps
		// running.
		this.setVisible(true);
	}
	
	/**
	 * Time counts 100 ms ticks and integer division gives whole seconds, e.g. 25 shows "2s".
	 */
	public void UpdatetLabel(int Time){
		
		InfoLabel.setText("Crank scan [ "+(Time/10)+"s ]");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
			
			if(e.getSource()==Abort)CrankScanTh.Abort();
		
			
		}
		
	}
