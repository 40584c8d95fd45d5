/*
 * Shows a read-only, scrollable text log below a TopBelt bar; AddLog appends a line at the end in
 * 16-point text, and RemoveLogs clears all of it.
 */
import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class Log extends JPanel {
	app parent;
	Document doc;
	SimpleAttributeSet attributeSet;
	TopBelt TBelt;
	
	
	public Log( app parentApp){
		parent = parentApp;
		JTextPane pane = new JTextPane();
		attributeSet = new  SimpleAttributeSet();
		TBelt = new TopBelt(parent);
		this.setLayout(new BorderLayout());
		pane.setCharacterAttributes(attributeSet, true);
		// Replaced after the pane's attributes are set; this second set, with the 16-point size,
		// styles each appended line.
		attributeSet = new SimpleAttributeSet();
		StyleConstants.setFontSize(attributeSet, 16);
		doc = pane.getStyledDocument();
		pane.setEditable(false);
		JScrollPane scrollPane = new JScrollPane(pane);
		this.add(TBelt, BorderLayout.PAGE_START);
		this.add(scrollPane, BorderLayout.CENTER);
		
		// The text already ends in a newline and AddLog adds another, so a blank line follows it.
		AddLog("Start up\n");
	}
	
	public void RemoveLogs(){

		try {
			doc.remove(0, doc.getLength());
			this.repaint();	
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}
	
	
	public void AddLog(String LogText){
		try {
		doc.insertString(doc.getLength(), LogText+"\n", attributeSet);
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}
	
	
}
