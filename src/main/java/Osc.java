/*
 * Draws a scrolling multi-channel plot of engine readings on a dark grid. The user can pick which
 * traces show, zoom the vertical range and start recording through the REC button. Callers push
 * values through the Add...Sample methods, which offset each value by half the vertical range,
 * shift the matching 200-entry array right and store the newest value at index 0. paintComponent
 * turns each array into a path with the newest point at the left edge. The zoom slider sets YR,
 * which both scales the traces and sets how many labelled horizontal grid lines appear.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Osc extends JPanel implements ActionListener
{
    int w,h;
    Dimension CompDim;
    /**
     * Number of stored samples per channel and of horizontal steps across the plot width.
     */
    int X_resolution=200;
    int Y_resolution=100;
    Timer SampleTim;
    final int Margin = 10;
    /**
     * Full vertical span in stored-sample units, with the plot covering -YR/2 to +YR/2 around its
     * centre. It starts at 40000 and becomes (20 - slider)*1000 once the slider moves.
     */
    int YR;
    final int SliderInit = 0;
    /**
     * How many leading entries of each array are drawn. Only AddRpmSample raises it, up to
     * X_resolution.
     */
    int NumberOfSamplesInBuff=0;
    
    double [] SampleArray;
    double [] RPMSampleArray;
    double [] TPSSampleArray;
    double [] MAPSampleArray;
    double [] ANGSampleArray;
    double [] REQANGSampleArray;
    
    JSlider ZoomSlider;
    Color LineColor;
    int sample=0;
    int SinusWide;
    
    JCheckBox ReqAngle;
    JCheckBox RealAngleSel;
    JCheckBox RpmSel;
    JCheckBox TpsSel;
    JCheckBox MapSel;
    ButtonGroup SelectRadioButtGroup;
    JButton RecordLogs;
    
    int StringX=5;
    int UnitDivider=1;
    int HorizontalLines = 10;
    
    Color RPM_color;
    Color TPS_color;
    Color MAP_color;
    Color ANG_color;
    Color REQANG_Color;
    
    Timer RecTimer;
    boolean ToggleRec; 
    
    app parent;
    
    public Osc(Color l_col,int SinWide,app p)
    {
        parent=p;       
        CompDim = new Dimension(400,200);  
        w=getWidth();
        h=getHeight();      
        SinusWide=SinWide;
        
        RealAngleSel=new JCheckBox("ADV Ang[°]");
        ReqAngle=new JCheckBox("REQ Ang[°]");
        RpmSel=new JCheckBox("RPM [x1000]");
        TpsSel=new JCheckBox("TPS [V]"); 
        MapSel=new JCheckBox("MAP [V]");  
        RecordLogs=new JButton("REC");
        RecordLogs.addActionListener(this);
        
        RPM_color = new Color(177,100,22);
        TPS_color = new Color(12,126,139);
        MAP_color = new Color(255,28,164);
        ANG_color = new Color(90,196,4);
        REQANG_Color = new Color(204,209,5);
                
        ReqAngle.setSelected(true);
        RpmSel.setSelected(true);
        TpsSel.setSelected(true);
        MapSel.setSelected(true);
        RealAngleSel.setSelected(true);
        
        
        LineColor=new Color(177,100,22);
        
        YR=40000;
        ZoomSlider=new JSlider(JSlider.VERTICAL, 0, 15, 0);
        
        // Fires every 500 ms into actionPerformed, which flips ToggleRec.
        RecTimer=new Timer(500,this);
        RecTimer.start();
        
        ZoomSlider.addChangeListener(
        		new ChangeListener() 
        		  {
        		      @Override
        		      public void stateChanged(ChangeEvent e) 
        		      {
        		    	  // Slider 0 gives 20000 and slider 15 gives 5000, so raising the slider
        		    	  // narrows the range and enlarges the traces.
        		    	  YR=(20-ZoomSlider.getValue())*1000;
        		    	  repaint();
        		      }
        		  }
        		);
        
        Y_resolution=1000;
        StringX=5;
        UnitDivider=1;
        HorizontalLines = 10;
        
        add(RecordLogs);
        add(RealAngleSel);
        add(RpmSel);
        add(TpsSel);
        add(MapSel);
        add(ReqAngle);
        add(ZoomSlider);
        
        
        // All channel arrays share length X_resolution, which the shift loop in AddSample2 relies
        // on.
        SampleArray = new  double[X_resolution];
        MAPSampleArray = new  double[X_resolution];
        RPMSampleArray = new  double[X_resolution];
        TPSSampleArray = new  double[X_resolution];
        ANGSampleArray = new  double[X_resolution];
        REQANGSampleArray = new  double[X_resolution];
        
    }
    @Override
    public Dimension getPreferredSize()
    {
        return CompDim;
    }
    
    @Override
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;
        
        w=getWidth();
        h=getHeight();
        
        double Osx,Osy,Osw,Osh;
                
        // The plot area starts 40 px from the left to leave room for labels and the slider, and 10
        // px from the top. It is 60 px smaller than the panel in each dimension, e.g. a 600x300
        // panel gives a 540x240 plot at (40,10).
        Osx=0+Margin*4;
        Osy=0+Margin;
        Osw=w-(Margin*6);
        Osh=h-(Margin*6);
        
        // Controls are repositioned against the current height on every paint, so they follow the
        // bottom strip when the panel is resized.
        RecordLogs.setBounds(510,getHeight()-35,70,30);
        RpmSel.setBounds(10,getHeight()-30,100,20);
        TpsSel.setBounds(130,getHeight()-30,100,20);
        RealAngleSel.setBounds(230,getHeight()-30,100,20);
        ReqAngle.setBounds(330,getHeight()-30,100,20);
        MapSel.setBounds(430,getHeight()-30,100,20);
              
        ZoomSlider.setBounds((int)Osx-20,(int)Osy,20,(int)Osh);
        
        // Oscyloscop background
        g2.setColor(Color.DARK_GRAY);
        
        g2.fillRect((int)Osx,(int)Osy,(int)Osw,(int)Osh);
                
        // Both values equal YR/1000. With YR = 20000 that is 20, so 21 horizontal lines are drawn
        // and labelled.
        Y_resolution=YR/1000;
        HorizontalLines=YR/1000;
        
        for(int j=0; j<10; j++) 
        {
            g2.setColor(new Color(129,163,160,100)); // Use RGB with reduced alpha for transparency
            g2.draw(new Line2D.Double(Osx + (j * (Osw) / 10), Osy, Osx + (j * (Osw) / 10), Osy + Osh));
        }

        for(int j=0; j<HorizontalLines+1; j++)
        {
        	g2.setColor(new Color(129,163,160,100)); // Use RGB with reduced alpha for transparency
        	g2.draw(new Line2D.Double(Osx, Osy + (j * (Osh) / HorizontalLines), Osx + Osw, Osy + (j * (Osh) / HorizontalLines)));
        	
        	g2.setColor(Color.BLACK);
            // Labels run from +Y_resolution/2 at the top to -Y_resolution/2 at the bottom. With
            // Y_resolution = 20, j=0 gives -10+20 = 10 and j=20 gives -10+0 = -10, matching the
            // offset AddSample2 applies.
            g2.drawString(""+(-Y_resolution/2+(Y_resolution-(j*(Y_resolution/HorizontalLines)))/UnitDivider), StringX, ((int)Osy+7)+(j*((int)Osh/HorizontalLines)));
        }
                

            Path2D.Double TPSLine = new Path2D.Double();
            Path2D.Double ANGLine = new Path2D.Double();
            Path2D.Double RPMLine = new Path2D.Double();
            Path2D.Double MAPLine = new Path2D.Double();
            Path2D.Double REQANGLine = new Path2D.Double();
            
            // A stored sample s maps to y = (YR - s)*Osh/YR + 10, where the +10 equals Margin,
            // i.e. Osy. So s = YR/2 (an input of 0) lands mid-plot, and s = YR lands on the top
            // edge.
            TPSLine.moveTo(Osx, (YR-TPSSampleArray[0])*(Osh/YR)+10);
            RPMLine.moveTo(Osx, (YR-RPMSampleArray[0])*(Osh/YR)+10);
            ANGLine.moveTo(Osx, (YR-ANGSampleArray[0])*(Osh/YR)+10);
            MAPLine.moveTo(Osx, (YR-MAPSampleArray[0])*(Osh/YR)+10);
            REQANGLine.moveTo(Osx, (YR-REQANGSampleArray[0])*(Osh/YR)+10);
            
            for(int j=0; j< NumberOfSamplesInBuff; j++) 
            {
                // x grows with the index, so index 0, the newest sample, sits at the left edge,
                // and older samples lie further right by Osw/200 per step.
                TPSLine.lineTo(j*(Osw/X_resolution)+Osx, (YR-TPSSampleArray[j])*(Osh/YR)+10);
                
            }
            for(int j=0; j< NumberOfSamplesInBuff; j++) 
            {
                RPMLine.lineTo(j*(Osw/X_resolution)+Osx, (YR-RPMSampleArray[j])*(Osh/YR)+10);
                
            }
            for(int j=0; j< NumberOfSamplesInBuff; j++) 
            {
                ANGLine.lineTo(j*(Osw/X_resolution)+Osx, (YR-ANGSampleArray[j])*(Osh/YR)+10);
                
            }
            for(int j=0; j< NumberOfSamplesInBuff; j++) 
            {
                MAPLine.lineTo(j*(Osw/X_resolution)+Osx, (YR-MAPSampleArray[j])*(Osh/YR)+10);
                
            }
            for(int j=0; j< NumberOfSamplesInBuff; j++) 
            {
                REQANGLine.lineTo(j*(Osw/X_resolution)+Osx, (YR-REQANGSampleArray[j])*(Osh/YR)+10);
                
            }
            
         // Enable antialiasing
            g2.setColor(LineColor);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            
            // Draw the line with a customized stroke
            
            g2.setStroke(new BasicStroke(3f)); // Line thickness: 3

             
            // Each trace is drawn only when its checkbox is selected, but its short legend stroke
            // beside the checkboxes is drawn every time. Later traces paint over earlier ones,
            // with MAP drawn last.
            g2.setColor(TPS_color);
            if(TpsSel.isSelected())
            {
            	g2.draw(TPSLine);
            }
            g2.drawLine(150, getHeight()-32, 190, getHeight()-32);
          

            g2.setColor(ANG_color);
            if(RealAngleSel.isSelected())
            {
            	g2.draw(ANGLine);
            }
            g2.drawLine(250, getHeight()-32, 280, getHeight()-32);
          

            g2.setColor(RPM_color);
            if(RpmSel.isSelected())
            {
            	g2.draw(RPMLine);
            }
            g2.drawLine(30, getHeight()-32, 100, getHeight()-32);
          

            g2.setColor(REQANG_Color);
            if(ReqAngle.isSelected())
            {
            	g2.draw(REQANGLine);
            }
            g2.drawLine(350, getHeight()-32, 393, getHeight()-32);
          

            g2.setColor(MAP_color);
            if(MapSel.isSelected())
            {
            	g2.draw(MAPLine);
            }
            g2.drawLine(450, getHeight()-32, 493, getHeight()-32);
          
  
    }
    
    public void AddTpsSample(int Val)
    {
    	int SampleToPrint=20000;
    	
    	// TPS and RPM values are stored unscaled, while the angle and MAP methods multiply by 10
    	// first.
    	AddSample2(Val, TPSSampleArray,SampleToPrint);
    }
    
    public void AddRpmSample(int Val)
    {
    	int SampleToPrint=20000;
    	// Only RPM samples extend the drawn length. Until RPM samples arrive no trace has any
    	// segments, and afterwards every trace's visible length follows the RPM count.
    	if(NumberOfSamplesInBuff<X_resolution)NumberOfSamplesInBuff++;
        AddSample2(Val, RPMSampleArray,SampleToPrint);
    }
    
    public void AddReqAngleSample(int Val)
    {
    	int SampleToPrint=20000;
    	AddSample2(Val*10, REQANGSampleArray,SampleToPrint);
    }
    
    public void AddRealAngleSample(int Val)
    {
    	int SampleToPrint=20000;
    	AddSample2(Val*10, ANGSampleArray,SampleToPrint);
    }
    
    public void AddMApeSample(int Val)
    {
    	int SampleToPrint=20000;
    	AddSample2(Val*10, MAPSampleArray,SampleToPrint);
    }
    
    private void AddSample2(int Val,double [] samples,int resy)
    {
        // The offset uses YR at the moment of the call. With YR = 20000, an input of 1500 is
        // stored as 11500.
        int Sample=Val+YR/2;
        
        // Copies from the end towards the start so each slot is read before it is overwritten; the
        // value at index 199 is dropped.
        for (int i = 0; i < X_resolution-1; i++)
        {
            samples[X_resolution-1 -i] = samples[X_resolution-1 -i-1]; 
        }
        
        samples[0]=Sample;
        // Each sample requests a repaint, and Swing may merge several requests into one paint.
        repaint();
    }
    
    
    
    
    @Override
    public void actionPerformed(ActionEvent e) 
    {
        if (e.getSource() == SampleTim) 
        {
            for (int i = 0; i < X_resolution-1; i++)
            {
                SampleArray[X_resolution-1 -i] = SampleArray[X_resolution-1 -i-1]; 
            }
            double radians = Math.toRadians(sample);
            SampleArray[0]=Math.sin(radians);
            
            
            sample+=SinusWide;
            if(sample>360)
            {
                sample=SinusWide;
            }            
            repaint();
        }
        
        if (e.getSource() == RecordLogs) 
        {
        	
        	// The button label is chosen after this call from isRecording(), so it shows whatever
        	// state DL_FW reports.
        	parent.DL_FW.StartCollectingData();
        
        	if(parent.DL_FW.isRecording())
        	{
        		RecordLogs.setText(parent.getString_My("Osc.RecordLogs_Stop"));
        	}
        	else
        	{
        		RecordLogs.setText(parent.getString_My("Osc.RecordLogs_Rec"));
        	}
     
        }
        
        if (e.getSource() == RecTimer) 
        {
        	ToggleRec = !ToggleRec;
        }
    }
    
    
}
