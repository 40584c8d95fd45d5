/*
 * Draws up to four pulse traces over a 360-degree angle grid split into three bands: a toothed
 * crank trace and a phase-angle trace share the top band, and two camshaft traces use the middle
 * and bottom bands. The patterns are static fields, so a Create method replaces a pattern for
 * every panel instance, and paintComponent draws whichever are non-null at paint time. The cam
 * traces are also gated by checkboxes on the app's settings panel.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

public class SignalWave extends JPanel {
    
    int w,h;
    final int Margin = 15;
    Dimension CompDim;
    
    app parent;
    
    /**
     * Shared by all instances; null means that trace is skipped.
     */
    static PhonicWehl CrankPattern = null;
    static CamShaftWehl Cam1Pattern = null;
    static CamShaftWehl Cam2Pattern = null;
    static CamShaftWehl PhAngPattern = null;
    
    
    public SignalWave(app p){
        
        parent = p;
        // Only the preferred size is fixed; drawing always uses the current width and height.
        CompDim = new Dimension(400, 200);
    }
    
    public void CreateCrankPattern(int tooths, int periods)
      {
        // The constructor receives the arguments in the order periods, then tooths.
        CrankPattern = new PhonicWehl(periods, tooths);
        System.out.println("Create Crank pattern=" + CrankPattern.ActiveTooth);
      }
    
    public CamShaftWehl CreateCam1Pattern(int edges)
    {
	// A non-positive edge count clears the pattern, so the trace disappears and null is returned;
	// the first constructor argument is 1 here, 2 for Cam2 and 0 for the phase angle.
	if(edges > 0)
	    Cam1Pattern = new CamShaftWehl(1, edges);
	else
	    Cam1Pattern = null;
	return (Cam1Pattern);
	
    }
    public CamShaftWehl CreateCam2Pattern(int edges)
    {
	if(edges > 0)
	    Cam2Pattern = new CamShaftWehl(2, edges);
	else
	    Cam2Pattern = null;
	return(Cam2Pattern);
    }
    public CamShaftWehl CreatePhAngPattern(int edges)
    {
	if(edges > 0)
	    PhAngPattern = new CamShaftWehl(0, edges);
	else
	    PhAngPattern = null;
	
	return (PhAngPattern);
    }

    
    
    @Override
    public Dimension getPreferredSize() {
        return(CompDim);
    }
    
    @Override
    protected void paintComponent(Graphics gr) {
        super.paintComponent(gr);
        Graphics2D g2 = (Graphics2D)gr;
        
        w = getWidth();
        h = getHeight();
        
        // Integer division into three equal bands with 15-pixel gaps: height 200 gives (200-120)/3
        // = 26, so the bands start at Y 15, 56 and 97.
        double FieldHeight = (h-120)/3; /*Fill space by 3*/
        double FieldLen = w-60;
        double Y[] = new double[] {15, 30+FieldHeight, 45+2*FieldHeight};
        // Black blocks start at 0, 120 and 240 degrees and are L = FieldLen/6 wide, which is 60
        // degrees, so each band alternates grey and black every 60 degrees.
        double X[] = new double[] {15, 15+FieldLen/3, 15+4*FieldLen/6};
        double L = FieldLen/6;
        int AngleIterator = 0;
        
        /* Draw pattern scale */
        for(double Ypos: Y){
            g2.setColor(Color.DARK_GRAY);
            g2.fill(new Rectangle2D.Double(15, Ypos, FieldLen, FieldHeight));
            AngleIterator = 0;
            for(double Xpos: X){
                g2.setColor(Color.BLACK);
                g2.fill(new Rectangle2D.Double(Xpos, Ypos, L, FieldHeight));
                /* Draw angle description */
                g2.setColor(Color.BLACK);
                // Labels each block's start (0, 120, 240) and end (60, 180, 300) below the band;
                // AngleIterator advances in the second call.
                g2.drawString(""+(AngleIterator*120)+"°", (int)Xpos-10, (int)FieldHeight + (int)Ypos+10);
                g2.drawString(""+(2*(AngleIterator++)+1)*60+"°", (int)Xpos+(int)L-10, (int)FieldHeight + (int)Ypos+10);
            }
            g2.drawString("360°", (int)(FieldLen+15-10), (int)FieldHeight + (int)Ypos+10 );
            
            
            g2.setColor(new Color(180, 180, 180));
            Stroke dashed =  new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0,
                               new float[]{3}, 0);
            g2.setStroke(dashed);
            // 37 dashed lines, both edges included, split the band into 36 steps of 10 degrees.
            for(int k=0; k<=36; k++){
                g2.draw(new Line2D.Double(15+k*(FieldLen/36), (Ypos), 15+k*(FieldLen/36), (Ypos+FieldHeight)));
            }
        }
	
        // Resetting the stroke stops the dashed grid stroke from applying to the traces.
        g2.setStroke(new BasicStroke(3)); /* set line width */
        g2.setColor(new Color(218,166,7));/* set color */
        
        /* Check pulse exist */
        if(CrankPattern != null){
            double CurrY;
            double CurrX;
            // Each crank period gets an equal share of the band width.
            double PeriodLen = FieldLen/CrankPattern.TotalPeriods; // length of one period
            double TopPos;
            Path2D.Double CrankLine = new Path2D.Double();
	    
            CurrX = X[0];
            CurrY = Y[0]+5;
	    TopPos = CurrY;
	    
            CrankLine.moveTo(X[0], TopPos);        
            // Only the first ActiveTooth rows of WehlPattern are drawn.
            for(int i=0;i<CrankPattern.ActiveTooth;i++){
                // Column 0 divided by 10 scales the period, and dividing by 100/c1 equals
                // multiplying by c1/100: PeriodLen 20 and row {10, 50} give 20*1.0*0.5 = 10 pixels
                // at the high level.
                double Duty = (PeriodLen*(CrankPattern.WehlPattern[i][0]/10.0)/(100.0/CrankPattern.WehlPattern[i][1]));
                
                /* end of high level */
                CurrX += Duty;
                CrankLine.lineTo(CurrX, CurrY);
                System.out.print("  X="+CurrX+" Y"+CurrY);
                /* Move to low level */
                CurrY += FieldHeight-10;
                CrankLine.lineTo(CurrX, CurrY);
                System.out.print("  X="+CurrX+" Y"+CurrY);
                /* Move till end of period */
                CurrX += (PeriodLen*(CrankPattern.WehlPattern[i][0]/10.0))-Duty;
                CrankLine.lineTo(CurrX, CurrY);
                /*Move to High state */
                CurrY = TopPos;
                CrankLine.lineTo(CurrX, CurrY);
            }
            g2.draw(CrankLine);
        }
	
	/* Check pulse exist */
        if(PhAngPattern != null){
            double CurrY;
            double CurrX;
            
            double TopPos,LowLevelPos,HighLevelPos;
            Path2D.Double p = new Path2D.Double();
	    
            CurrX = X[0];
	    TopPos = Y[0] +5;
	    // The low level sits FieldHeight-15 below the top, 5 pixels above the crank trace's low
	    // level.
	    LowLevelPos = TopPos + FieldHeight - 15;
	    HighLevelPos = TopPos;
          
	    /* set start position */
	    CurrY = (PhAngPattern.GetWehlPeriodState(0) == 0)? LowLevelPos  : HighLevelPos;
	    p.moveTo(CurrX, CurrY);
	    /* Print each period */
	    for(int i=0;i<PhAngPattern.GetWehlPeriods();i++){
                /* Calculate next line position */
                double PeriodLengt = ((double)PhAngPattern.GetWehlPeriodAngle(i)*(FieldLen-10))/3600;
		CurrX += PeriodLengt;
		p.lineTo(CurrX, CurrY); 
                if(PhAngPattern.GetWehlPeriodState(i) == 0)
		    {
		    CurrY = HighLevelPos;
		    p.lineTo(CurrX, CurrY); 
		    }
		else
		    {
		    CurrY = LowLevelPos;
		    p.lineTo(CurrX, CurrY);
		    }
            }
            g2.draw(p);
        }
	
	/* Prepare CAM1Pattern from pattern data */
        if(parent.SetPanel.cbCam1_use.isSelected() && Cam1Pattern != null){
            double CurrY;
            double CurrX;
            
            double TopPos,LowLevelPos,HighLevelPos;
            Path2D.Double p = new Path2D.Double();
	    
            CurrX = X[0];
	    TopPos = Y[1] +5;
	    LowLevelPos = TopPos + FieldHeight - 15;
	    HighLevelPos = TopPos;
          
	    /* set start position */
	    CurrY = (Cam1Pattern.GetWehlPeriodState(0) == 0)? LowLevelPos  : HighLevelPos;
	    p.moveTo(CurrX, CurrY);
	    /* Print each period */
	    for(int i=0;i<Cam1Pattern.GetWehlPeriods();i++){
                /* Calculate next line position */
                double PeriodLengt = ((double)Cam1Pattern.GetWehlPeriodAngle(i)*(FieldLen-10))/3600;
		CurrX += PeriodLengt;
		p.lineTo(CurrX, CurrY); 
                if(Cam1Pattern.GetWehlPeriodState(i) == 0)
		    {
		    CurrY = HighLevelPos;
		    p.lineTo(CurrX, CurrY); 
		    }
		else
		    {
		    CurrY = LowLevelPos;
		    p.lineTo(CurrX, CurrY);
		    }
            }
            g2.draw(p);
        }
	
	/* Prepare CAM2 Pattern from pattern data */
        if(parent.SetPanel.cbCam2_use.isSelected() && Cam2Pattern != null){
            double CurrY;
            double CurrX;
            
            double TopPos,LowLevelPos,HighLevelPos;
            Path2D.Double p = new Path2D.Double();
	    
            CurrX = X[0];
	    TopPos = Y[2] +5;
	    LowLevelPos = TopPos + FieldHeight - 15;
	    HighLevelPos = TopPos;
          
	    /* set start position */
	    CurrY = (Cam2Pattern.GetWehlPeriodState(0) == 0)? LowLevelPos  : HighLevelPos;
	    p.moveTo(CurrX, CurrY);
	    /* Print each period */
	    for(int i=0;i<Cam2Pattern.GetWehlPeriods();i++){
                /* Calculate next line position */
                double PeriodLengt = ((double)Cam2Pattern.GetWehlPeriodAngle(i)*(FieldLen-10))/3600;
		CurrX += PeriodLengt;
		p.lineTo(CurrX, CurrY); 
                if(Cam2Pattern.GetWehlPeriodState(i) == 0)
		    {
		    CurrY = HighLevelPos;
		    p.lineTo(CurrX, CurrY); 
		    }
		else
		    {
		    CurrY = LowLevelPos;
		    p.lineTo(CurrX, CurrY);
		    }
            }
            g2.draw(p);
        }
    }
}
