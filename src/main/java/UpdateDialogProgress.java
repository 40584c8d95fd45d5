/*
 * Shows a small progress window for the firmware update, with a label, a progress bar that the
 * update thread fills and an abort button. The window cannot be closed by its frame, so it goes
 * away only when the update thread hides it. The button forwards to AbortUpdate on the app's upd
 * object.
 */
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

public class UpdateDialogProgress extends JDialog implements ActionListener {

	
	private static final long serialVersionUID = 1L;
	JProgressBar UpdateBar;
	JLabel InfoLabel;
	JButton Abort;
	app parent;
	public UpdateDialogProgress(app parentApp) {
		super(parentApp.AppWindow);
		parent = parentApp;
		UpdateBar = new JProgressBar();
		UpdateBar.setStringPainted(true);
		this.setTitle(parent.getString_My("UpdateDialogProgress.Tittle"));
		this.setSize(300, 100);
		this.setLayout(new BorderLayout());
		this.add(UpdateBar,BorderLayout.PAGE_END);
		InfoLabel = new JLabel(parent.getString_My("UpdateDialogProgress.InfoLabel"));
		this.add(InfoLabel,BorderLayout.CENTER);
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		this.setLocationRelativeTo(parent.AppWindow);
		Abort = new JButton(parent.getString_My("UpdateDialogProgress.Abort"));
		Abort.addActionListener(this);
		this.add(Abort,BorderLayout.EAST);
		// Becomes visible as soon as it is built, before the update thread starts.
		this.setVisible(true);

	}
	
	public JProgressBar GetProgressBar() {
		return UpdateBar;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Aborting only sets a flag, so the dialog stays up until the thread finishes its current
		// step.
		if (e.getSource() == Abort) {
		parent.upd.AbortUpdate();
		}
		
	}

}
