import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Data-log tab with a file-open button and name label above the DataLoger view of the chosen file.
 */
public class DL_Panel extends JPanel{//

// ---------------> INTERFEJS GRAFICZNY<------------------------------
JPanel TopPanel;					//G³ówny Panel górny zawieraj¹cy przyciski, pola tekstowe itp.
JButton OpenLogFile_BUTT;
DataLoger DL = null;
JLabel FileName;
File logFile = null;
app parent;



public DL_Panel(app p){
	
		super();
		parent=p;
		this.setLayout(new BorderLayout());
		
		TopPanel=new JPanel();
		// Null layout, so children are placed by setBounds. The preferred size is set because a
		// null layout reports none.
		TopPanel.setLayout(null);
		TopPanel.setPreferredSize(new Dimension(400,40));
		OpenLogFile_BUTT=new JButton(parent.getString_My("DL_Panel.OpenLogFile_BUTT"));
		OpenLogFile_BUTT.setBounds(10, 10,	100,	20);
		OpenLogFile_BUTT.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				
				JFileChooser chooser = new JFileChooser(parent.SettingsFolderPath);
				FileNameExtensionFilter filterHex = new FileNameExtensionFilter("Loger (dtl)" , "dtl","dtl");
				chooser.setFileFilter(filterHex);
				chooser.setDialogTitle(parent.getString_My("DL_Panel.chooser_OpenLogFile"));
			    
			    if (chooser.showOpenDialog(parent.AppWindow) == JFileChooser.APPROVE_OPTION) {
			    	// Only one DataLoger is shown at a time. The previous one is removed before
			    	// the new one is added in CENTER.
			    	if(DL!=null)DL_Panel.this.remove(DL);
			    	logFile=chooser.getSelectedFile();
			    	DL=new DataLoger(parent,chooser.getSelectedFile().toString());
					DL_Panel.this.add(DL,BorderLayout.CENTER);
					FileName.setText(parent.getString_My("DL_Panel.FileName")+logFile.getName());
					// Children changed after display, so the layout must be redone before
					// repainting.
					DL_Panel.this.revalidate();
					DL_Panel.this.repaint(); 
			    }		
			}
		 });
		
		//****************************************************************************************************
		
		FileName = new JLabel(parent.getString_My("DL_Panel.FileName"));
		// FileName is created after the listener, which is fine because it is only read when the
		// button is clicked.
		FileName.setFont(new Font("SansSerif", Font.BOLD, 16));
		FileName.setBounds(140,	10,	270,	20);
		
		
	 	TopPanel.add(OpenLogFile_BUTT);

		TopPanel.add(FileName);
			
		
		this.add(TopPanel,BorderLayout.PAGE_START);
}

public void UpdateLanguage(){
	
	
	OpenLogFile_BUTT.setText(parent.getString_My("DL_Panel.OpenLogFile_BUTT"));
	// The file name is appended only once a log has been opened.
	FileName.setText(parent.getString_My("DL_Panel.FileName")+(logFile==null?"":logFile.getName()));
}

}
