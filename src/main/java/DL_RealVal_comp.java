import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * Tile showing a name with its unit and a large centred value in the line colour. The checkbox,
 * selected by default, reports to the caller's listener.
 */
public class DL_RealVal_comp extends JPanel{//
	
	
	JPanel parent;
	String ComponentName;
	String Unit;
	String ValStr;
	int w;						//Szerokoœæ komponentu
	int h;						//Wysokoœæ komponentu
	Dimension CompSize;			//Wymiary komponentu
	Font NeameFont;
	Font ValFont;
	Color CompColor;
	JCheckBox SelBox;
//===========================================================================================
	
public DL_RealVal_comp(ActionListener Al, String ValueName, String unit, Color LineColor){

		super();
		ValStr="0";
		ComponentName=new String(ValueName);
		Unit=new String(unit);
		CompSize=new Dimension(150,70);
		this.setPreferredSize(CompSize);		
		this.setSize(CompSize);	
		// With a null layout, the checkbox is placed only by its setBounds.
		this.setLayout(null);		// <-- null is OK for absolute positioning

		Border loweredBevel = BorderFactory.createLoweredBevelBorder();
		CompColor=LineColor;
		NeameFont=new Font("SansSerif",Font.BOLD, 14);
		ValFont=new Font("SansSerif",Font.BOLD, 30);
		SelBox=new JCheckBox();
		SelBox.setBounds(2,30,20, 20);
		SelBox.setBackground(Color.LIGHT_GRAY);
		SelBox.setSelected(true);
		SelBox.addActionListener(Al);
		add(SelBox);
		
		this.setBorder(loweredBevel);
		this.setBackground(Color.LIGHT_GRAY);
		this.setVisible(true);
		
		
	}

public void SetVal(double Val){
	
	   // At most one decimal place. For example, 12.345 gives "12.3" and 5.0 gives "5". The
	   // default rounding is half-even and the decimal separator follows the default locale.
	   DecimalFormat df = new DecimalFormat("0.#"); //You can format 
	   										    //here the number
  	   ValStr=df.format(Val);
  	   repaint();
	
	
}


public boolean IsSel(){
	
	return SelBox.isSelected();
}



@Override
public Dimension getPreferredSize(){
	
	return CompSize;
	
}

	protected void paintComponent(Graphics gr) {
		super.paintComponent(gr);
		Graphics2D g2 = (Graphics2D) gr;	// Obiekt klasy graficznej u¿ywany do
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		w=this.getWidth();
		h=this.getHeight();
		
		g2.setColor(Color.BLACK);
		g2.setFont(NeameFont);
		g2.drawString(ComponentName+" ["+Unit+"]", 10,	20);
		g2.setColor(CompColor);
		g2.setFont(ValFont);
		FontMetrics fm = g2.getFontMetrics();
		int ValStringWidth=fm.stringWidth(ValStr);
		// Centres the value horizontally, e.g. a 50 px string in a 150 px tile starts at x=50.
		g2.drawString(ValStr, (w-ValStringWidth)/2, 55);	
		
		
		
		
	}
	
	
	//********************************************************************************************************
	
	public void updateLangTrans(String NameNew, String UnitNew){
		
		ComponentName=NameNew;
		// A null unit keeps the current one, while the name is always replaced. Neither change
		// repaints.
		if(UnitNew!=null)Unit=UnitNew;
	
	}

}//------------------------------------------------------------------------------------
