import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Arc2D;
import java.awt.geom.Point2D;

import javax.swing.JPanel;

/**
 * Circular gauge with a 250° arc. Value is stored inverted as MaxVal minus the displayed reading,
 * so 0 in Value means a full gauge.
 */
public class ArcGauge extends JPanel {
	int w;										//Szerokosc komponentu
	int h;										//Wysokosc komponentu
	Dimension CompDim;				//Wymiary komponentu
	Arc2D Arc;
	int Value;
	int MaxVal=100;
	
	public ArcGauge(){
		w=200;
		h=200;
		CompDim=new Dimension(w+50,h+50);
		Value=0;
		// Stores 100, which is a displayed reading of 0.
		Value=MaxVal-Value;
	}
	
	@Override
	public Dimension getPreferredSize(){
		return CompDim;
	}
		//**************************************************************************************************
	protected void paintComponent(Graphics gr) {
		super.paintComponent(gr);
		Graphics2D g2 = (Graphics2D) gr;	// Obiekt klasy graficznej u¿ywany do
	
		//**************************************************Konfiguracja grafiki******************************************///
		w=this.getWidth();
		h=this.getHeight();

	
		g2.setColor(Color.GRAY);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setStroke(new BasicStroke(10));
		// Arc2D angles run counter-clockwise from 3 o'clock, so this background arc starts at -35°
		// and ends at 215°.
		Arc=new Arc2D.Float(10, 10, w-20, h-20, -35, 250, Arc2D.OPEN);
		g2.draw(Arc);
		g2.setStroke(new BasicStroke(8));
		g2.setColor(new Color(252,235,20,200));
		// Integer arithmetic before the float conversion. For example, Value=33 gives 8250/100 =
		// 82°, not 82.5°. When Value=MaxVal, the extent is 0 and no fill is drawn.
		float ValAngle=Value*250/MaxVal;
		Arc=new Arc2D.Float(10, 10, w-20, h-20, -35+ValAngle, 250-ValAngle, Arc2D.OPEN);
		g2.draw(Arc);
		g2.setColor(new Color(194,154,78,200));

		
		//*********************************************Podzialka*************************************************************************/
		g2.setStroke(new BasicStroke(3));
		// The angle now comes from the displayed reading, not the inverted one.
		ValAngle=(MaxVal-Value)*250/MaxVal;
		// GetPointByAngle uses screen coordinates with y pointing down, so its angles grow
		// clockwise, the opposite of Arc2D. The radius is taken from the arc height only, so on a
		// non-square panel the needle length follows the height.
		double Val_x=Arc.getCenterX()+GetPointByAngle(135+12+ValAngle,Arc.getHeight()/2).x;
		double Val_y=Arc.getCenterY()+GetPointByAngle(135+12+ValAngle,Arc.getHeight()/2).y;
		
		g2.drawLine((int)Arc.getCenterX(), (int)Arc.getCenterY(), (int)Val_x, (int)Val_y);
		g2.drawOval((int)Arc.getCenterX()-3, (int)Arc.getCenterY()-3, 6, 6);
		g2.setColor(Color.BLACK);
		//********************************************opis podzialki************************************************************************///
		double Angle=115;
		double x,y;
		for(int i=0;i<11;i++)
		{
		Angle+=25.90909f;
		x=Arc.getCenterX()+GetPointByAngle(Angle,Arc.getHeight()/2-18).x;
		y=Arc.getCenterY()+GetPointByAngle(Angle,Arc.getHeight()/2-18).y;
		g2.drawString(""+(i*10),(int)x-7,(int)y+4);
		}
		
		
		
		
		
		}//----------------Koniec funkcji rysuj¹ca Komponent ----------------------------------------------------------


	
	private Point2D.Double GetPointByAngle(double Angle, double Size){
		
		double x=Math.cos(Math.toRadians(Angle))*Size;
		double y=Math.sin(Math.toRadians(Angle))*Size;
		Point2D.Double p=new Point2D.Double(x, y);	
		return p;
	}

	 
	 /**
	  * Only the upper bound is clamped. The stored Value is inverted, e.g. inVal=30 stores 70.
	  */
	 public void SetValue(int inVal){
		
		 if(inVal>MaxVal)inVal=MaxVal;
		 Value=(MaxVal-inVal);
		 this.repaint();
	 }

	 
}
