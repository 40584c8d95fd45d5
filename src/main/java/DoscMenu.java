/*
 * Builds a menu with two items; a click passes either the schematic file name or the information
 * file name given to the constructor to parent.OpenConnection_Diagram_file.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class DoscMenu extends JMenu  implements ActionListener{

	JMenuItem SchItem;
	JMenuItem InfoItem;
	
	String SchemFile;
	String InformFile;
	app parent;
	
	public DoscMenu(app p,String name,String SchFile,String InfoFile){
		
		super(name);
		parent=p;
		SchItem=new JMenuItem("TAPO_Sch");
		InfoItem=new JMenuItem("TAPO_Info");
		
		SchItem.addActionListener(this);
		InfoItem.addActionListener(this);
		
		SchemFile=SchFile;
		InformFile=InfoFile;
		
		add(SchItem);
		add(InfoItem);	
	}

	
	 /**
	  * Both items use this one listener; the event source picks which of the two stored file names
	  * is opened.
	  */
	 public void actionPerformed(ActionEvent e) {
		 
	        if (e.getSource() == SchItem) 
	        {
	        	parent.OpenConnection_Diagram_file(SchemFile);
	        	System.out.println("Open schematic");
	        }
	        
	        if (e.getSource() == InfoItem) 
	        {
	        	parent.OpenConnection_Diagram_file(InformFile);
	        	System.out.println("open info");
	        }
			
		 
	 }
	
	
	
}
