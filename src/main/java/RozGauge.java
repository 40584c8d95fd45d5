/*
 * Draws a round dial for a signed value limited to plus or minus 6000. A grey pie covers 274
 * degrees, scale labels run from -60 to 60, and a filled sector grows from 12 o'clock: red when
 * the value is positive, green when it is zero or below. SetValue clamps and stores the value and
 * requests a repaint. paintComponent recomputes all geometry from the current size each time.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Arc2D;
import java.awt.geom.Point2D;

import javax.swing.JPanel;

@SuppressWarnings("serial")
public class RozGauge extends JPanel
{

	  int w,h;
	  Dimension CompDim;
	  Arc2D Arc;
	  Arc2D ArcVal;
	  
	  int Value;
	  int MaxVal=6000;
	  
       int CamId;

	
	public RozGauge(int id)
	{

		w=100;
		h=100;
		CamId=id;
		
		CompDim=new Dimension(w+80,h+20);
		Value=0;
	}
	
	@Override
	 public Dimension getPreferredSize()
	 {
	        return CompDim;
	 }
	
	@Override
	protected void paintComponent(Graphics gr) 
	{
		 super.paintComponent(gr);
	    
	     Graphics2D g2 = (Graphics2D)gr;  
	    
	    

	    
	     w=getWidth();
	     h=getHeight();
	     //  серая линия     
	     g2.setColor(Color.GRAY); 
	     // делаем сглаживание
	     g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
	    		 RenderingHints.VALUE_ANTIALIAS_ON);
         // Ширина линии
         g2.setStroke(new BasicStroke(2.0f));
   
         Arc=new Arc2D.Float(20,20,w-40,h-40,-47,274,Arc2D.PIE );
         
         
         g2.fill(Arc);
         
         
         g2.setColor(Color.BLACK); 
         g2.drawString("CAM"+CamId, (w/2-15), h-30);
        
         
         double Angle=105;
 		// Labels sit 10 pixels outside the pie. GetPointByAngle treats y as pointing down, so
 		// 146.4 degrees lands lower left (-60), about 270.7 is the top (0) and about 34.3 is lower
 		// right (60).
 		for(int i=0;i<7;i++)
		{
		// Шаг между делениями шкалы
		Angle=Angle+41.42857f;
		
		double x=Arc.getCenterX()+GetPointByAngle( Angle,(Arc.getHeight()/2+10)).x;
		double y=Arc.getCenterY()+GetPointByAngle( Angle,(Arc.getHeight()/2+10)).y;
		
		int Scale=(i*20)-60;
		String ScaleStr=""+Scale;		
		
		// Получаем метрику 
		FontMetrics fm = g2.getFontMetrics();
		
		// Центрируем надпись по длине строки
		g2.drawString(""+ScaleStr,(int)x-fm.stringWidth(ScaleStr)/2,(int)y+7);
		}

 		if(Value<=0)
 		{
 	         // не больше нуля - зеленый
        	 g2.setColor(new Color(10,131,26)); 
 		}
        else
        {
	         // больше нуля - красный
	        g2.setColor(new Color(174,3,3));   
        }
        
        // Высчитываем какие градусы использовать
 		float ValAngle=(Value*135)/MaxVal;
	   	// Начало дуги от 90 градусов
  		ArcVal=new Arc2D.Float(20,20,w-40,h-40,90-ValAngle,ValAngle,Arc2D.PIE );

        
        // The sector angle is computed in integer arithmetic before becoming a float: 3000 gives
        // 3000*135/6000 = 67 degrees, drawn from 23 to 90. -3000 gives start 157 and extent -67,
        // so both signs end at 12 o'clock.
        g2.fill(ArcVal);
        
        // Обвожу линией темно серой
        g2.setColor(Color.DARK_GRAY); 
        // Ширина линии 1.0
        g2.setStroke(new BasicStroke(1.0f));
        // Обвожу линию 
        g2.draw(ArcVal);
        
        
        // Ширина линии 2.0
        g2.setStroke(new BasicStroke(2.0f));
        // Обвожу линию 
        g2.draw(Arc);
        
	}

	
	private Point2D.Double GetPointByAngle(double Angle,double Size)
	{
	  	  //Получаем смещение
		    double x=Math.cos(Math.toRadians(Angle))*Size;
		    double y=Math.sin(Math.toRadians(Angle))*Size;
		  	Point2D.Double p=new Point2D.Double(x,y);
			
		    return p;
		
	}
	
	void SetValue(int V)
	{
		// Clamping keeps Value*135 well inside int range and the sector within 135 degrees, so
		// 7000 is drawn like 6000.
		if(V>MaxVal)
		{
			V=MaxVal;
		}
		if(V<-MaxVal)
		{
			V=-MaxVal;
		}
		Value=V;
		repaint();
	}
}
