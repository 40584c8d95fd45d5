/*
 * Shows a semicolon-separated log as a scrollable chart with a movable cursor and a side column of
 * values read at that cursor. The constructor reads every line of the file into memory and takes
 * the first field of the first line as the start time. The slider then picks the first line of a
 * window of up to 500 samples, which the inner panel turns into five curves on each repaint. A
 * click or drag stores the cursor x, and each repaint maps that x to a line in the window and
 * pushes that line's values into the five value boxes. Each box's selection state decides whether
 * its curve is drawn.
 */
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DataLoger extends JPanel implements ActionListener{

	app parent;
	
	BufferedReader Log_FileReader;
	JSlider TimeSlider;
	/**
	 * Holds the whole file, one entry per line, with fields by position: 0 time in milliseconds, 1
	 * RPM, 2 real angle, 3 requested angle, 4 TPS, 5 MAP, and 6 a flag that shades the sample when
	 * it is 1.
	 */
	List<String> CSV_lines = new ArrayList<String>();
	int TotalLinesNumber = 0;
	
	JCheckBox RPM_Box;
	JCheckBox Ang_Box;
	JCheckBox ReqAng_Box;
	JCheckBox MAP_Box;
	JCheckBox TPS_Box;
	Color RPM_color;
	Color TPS_color;
	Color MAP_color;
	Color ANG_color;
	Color REQANG_Color;
	long StartTime;
	Font TimeFont;
	Line2D Cursor_line = null;
	DL_RealVal_comp RPMComp;
	DL_RealVal_comp AngComp;
	DL_RealVal_comp ExanComp;
	DL_RealVal_comp TPSComp;
	DL_RealVal_comp MAPComp;
	
	/**
	 * False until the first paint, which parks the cursor on the left border of the plot.
	 */
	boolean SetLineFirstTime = false;
	/**
	 * Window width in lines; it also sets the horizontal scale of one sample per w/500 pixels.
	 */
	final int Samples_MAX_Number = 500;
	
	/**
	 * Cursor x in panel pixels, set by clicks and drags and clamped to the plot frame on each
	 * paint.
	 */
	double CursorLinieXpos;
	JLabel CursorTime;
	Dimension CompDim;
	/**
	 * Index of the first line in the visible window, copied from the slider.
	 */
	int StLine;
	
	public DataLoger(app p, String Fname) { 
		parent = p;
		CompDim = new Dimension(600, 600);
		setLayout(new BorderLayout());
		
		RPM_color = new Color(177, 100, 22);
		TPS_color = new Color(12, 126, 139);
		MAP_color = new Color(255, 28, 164);
		ANG_color = new Color(90, 196, 4);
		REQANG_Color = new Color(204, 209, 5);
		TimeFont = new Font("SansSerif", Font.BOLD, 14);
		
		try {
			Log_FileReader = new BufferedReader(new FileReader(Fname));
			TotalLinesNumber = 0;
			String linia;
            while ((linia = Log_FileReader.readLine()) != null) {
                CSV_lines.add(linia);
                TotalLinesNumber++;
            }
            Log_FileReader.close();
            //Get Start time
            String[] pola = CSV_lines.get(0).split(";");
            StartTime = Long.parseLong(pola[0]);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException | IndexOutOfBoundsException e1) {
			// An empty file has no first line; the viewer then shows no curves.
			e1.printStackTrace();
		} 
		
		TimeSlider = new JSlider();
		TimeSlider.setMaximum(TotalLinesNumber - Samples_MAX_Number);
		TimeSlider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				StLine = TimeSlider.getValue();
				repaint();
			}
		});
		
		
		RPM_Box = new JCheckBox("RPM");
		RPM_Box.setSelected(true);
		RPM_Box.addActionListener(this);
		
		Ang_Box = new JCheckBox("Real angle");
		Ang_Box.setSelected(true);
		Ang_Box.addActionListener(this);
		
		ReqAng_Box = new JCheckBox("Req angle");
		ReqAng_Box.setSelected(true);
		ReqAng_Box.addActionListener(this);
		
		MAP_Box = new JCheckBox("MAP");
		MAP_Box.setSelected(true);
		MAP_Box.addActionListener(this);
		
		TPS_Box = new JCheckBox("TPS");
		TPS_Box.setSelected(true);
		TPS_Box.addActionListener(this);

		TimeSlider.setValue(0);
		if(TotalLinesNumber<Samples_MAX_Number) TimeSlider.setEnabled(false);
		
		JPanel sliderPanel = new JPanel(new BorderLayout());
		sliderPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		sliderPanel.add(TimeSlider, BorderLayout.CENTER);
		
		add(sliderPanel, BorderLayout.PAGE_START);
		
		
		
		
		RysujPanel RP = new RysujPanel();
		add(RP, BorderLayout.CENTER);
		
		JPanel SelectorPanel = new JPanel();
		SelectorPanel.setLayout(new GridLayout(1, 5));
		SelectorPanel.add(RPM_Box);
		SelectorPanel.add(Ang_Box);
		SelectorPanel.add(ReqAng_Box);
		SelectorPanel.add(MAP_Box);
		SelectorPanel.add(TPS_Box);
		
		JPanel EastPanel = new JPanel();
		EastPanel.setPreferredSize(new Dimension(160,500));
		EastPanel.setSize(new Dimension(160,500));
		EastPanel.setLayout(null);
		int StartPos = 5;
		CursorTime = new JLabel("T=");
		CursorTime.setBounds(20, 390, 150, 20);
		CursorTime.setFont(new Font("SansSerif", Font.BOLD, 20));
		CursorTime.setForeground(Color.RED);
		EastPanel.add(CursorTime);
		// Value boxes sit in a null-layout column 75 pixels apart (y = 5, 80, 155, 230, 305); the
		// numbers given to SetVal here show only until the first paint replaces them with values
		// read at the cursor.
		RPMComp = new DL_RealVal_comp(this, parent.getString_My("DataLoger.RPMComp_RPM_name"), parent.getString_My("DataLoger.RPMComp_RPM_Unit"), RPM_color);
		RPMComp.setLocation(5,StartPos);
		RPMComp.SetVal(3450.0);
		EastPanel.add(RPMComp);
		AngComp = new DL_RealVal_comp(this,  parent.getString_My("DataLoger.AngComp_name"), "°", ANG_color);
		AngComp.setLocation(5,StartPos+=75);
		AngComp.SetVal(12.3);
		EastPanel.add(AngComp);
		ExanComp = new DL_RealVal_comp(this,  parent.getString_My("DataLoger.ExanComp_name"), "°", REQANG_Color);
		ExanComp.setLocation(5,StartPos+=75);
		ExanComp.SetVal(12.6);
		EastPanel.add(ExanComp);
		TPSComp = new DL_RealVal_comp(this, parent.getString_My("DataLoger.TPSComp_name"), "V", TPS_color);
		TPSComp.setLocation(5,StartPos+=75);
		TPSComp.SetVal(3.6);
		EastPanel.add(TPSComp);
		MAPComp = new DL_RealVal_comp(this,  parent.getString_My("DataLoger.MAPComp_name"),  parent.getString_My("DataLoger.MAPComp_Unit"), MAP_color);
		MAPComp.setLocation(5,StartPos+=75);
		MAPComp.SetVal(345.0);
		EastPanel.add(MAPComp);
		
		
		
		add(EastPanel, BorderLayout.EAST);
		
		
		setVisible(true);
		
		// Zero-length until the first paint sets it; the hover test below reads its end points.
		Cursor_line  = new Line2D.Double(0,0,0,0);
		
		addMouseListener(new MouseAdapter() {
			public void  	mouseClicked(MouseEvent e) {
				CursorLinieXpos = e.getX();
				repaint();
			}
		});
		
		addMouseMotionListener(new MouseMotionAdapter() {
			public void  	mouseMoved(MouseEvent e) {
				// Shows the resize cursor while the pointer is within 10 pixels to the right of
				// the cursor line and inside its vertical span shifted down by bord.
				if((e.getX()>Cursor_line.getX1() && e.getX()<Cursor_line.getX1()+10) && 
						(e.getY()<(Cursor_line.getY2()+ bord) && e.getY()>(Cursor_line.getY1()+bord))) {
					setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
				}else {
					setCursor(Cursor.getDefaultCursor());
				}
			}
			public void  mouseDragged(MouseEvent e) {
				CursorLinieXpos = e.getX();
				repaint();
			}
		});
		
		
	}
	
	/**
	 * Margin in pixels around the plot; as a field initializer it is set before the constructor
	 * body runs, so the listeners above can use it.
	 */
	int bord = 30;
	
	/**
	 * Reparses the visible lines on every repaint rather than caching them, then draws bands,
	 * curves, grid and cursor in that order.
	 */
	class RysujPanel extends JPanel {
		
		protected void paintComponent(Graphics gr) {
			
			super.paintComponent(gr);
			
			Graphics2D g2 = (Graphics2D) gr;
			Path2D.Double RPMLine = new Path2D.Double();
			Path2D.Double AngLine = new Path2D.Double();
			Path2D.Double ExAngLine = new Path2D.Double();
			Path2D.Double TpsLine = new Path2D.Double();
			Path2D.Double MapLine = new Path2D.Double();
			
			// w and h are the plot size inside a bord margin on each side.
			int w = getWidth()-bord*2;
			int h = getHeight()-bord*2;
			
			// Every curve starts at the vertical middle, which is where mapToYAxis places the
			// value 0.
			RPMLine.moveTo(bord, h/2+bord);
			AngLine.moveTo(bord, h/2+bord);
			ExAngLine.moveTo(bord, h/2+bord);
			TpsLine.moveTo(bord, h/2+bord);
			MapLine.moveTo(bord, h/2+bord);
			
			g2.setColor(Color.GRAY);
			long TimeLog = 0;
			// Draws min(500, lines) - 2 samples from StLine on; sample i sits at x = bord +
			// w*i/500 in integer math, so with w = 1000 sample 250 lands at x = 530.
			for(int i=0;i<(Math.min(Samples_MAX_Number, TotalLinesNumber))-2;i++) {
				String[] pola = CSV_lines.get(i+StLine).split(";");
				// Only the first visible line sets TimeLog, which feeds the header time.
				if(i==0)TimeLog  = (Long.parseLong(pola[0])-StartTime)/1000;
				RPMLine.lineTo(bord+( w*i/Samples_MAX_Number),bord+h-mapToYAxis(0, 20000, Double.parseDouble(pola[1]), h));
				AngLine.lineTo(bord+( w*i/Samples_MAX_Number),bord+h-mapToYAxis(-2000, 2000, Double.parseDouble(pola[2]), h));
				ExAngLine.lineTo(bord+( w*i/Samples_MAX_Number),bord+h-mapToYAxis(-2000, 2000, Double.parseDouble(pola[3]), h));
				MapLine.lineTo(bord+( w*i/Samples_MAX_Number),bord+h-mapToYAxis(0, 2000,Double.parseDouble(pola[5]), h));
				// TPS is multiplied by 5.7 and plotted on the same 0..20000 scale as RPM.
				TpsLine.lineTo(bord+( w*i/Samples_MAX_Number),bord+h-mapToYAxis(0, 20000,Double.parseDouble(pola[4])*5.7f, h));
				
				//Draw LogCusp, color gray
				
				if(Integer.parseInt(pola[6])==1 && i<(Math.min(Samples_MAX_Number, TotalLinesNumber)-1))  {
					g2.setColor(Color.LIGHT_GRAY);
					g2.fillRect((w*i/Samples_MAX_Number)+bord , bord, (w/Samples_MAX_Number)+3, h);
				}
				
			}
			
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setStroke(new BasicStroke(3));
			
			// A curve appears only while its value box reports itself selected.
			if(RPMComp.IsSel()) {
					g2.setColor(RPM_color);
					g2.draw(RPMLine);
			}
			if(AngComp.IsSel()) {
				g2.setColor(ANG_color);
				g2.draw(AngLine);
			}
			if(ExanComp.IsSel()) {
				g2.setColor(REQANG_Color);
				g2.draw(ExAngLine);
			}
			if(MAPComp.IsSel()) {
				g2.setColor(MAP_color);
				g2.draw(MapLine);
			}
			if(TPSComp.IsSel()) {
				g2.setColor(TPS_color);
				g2.draw(TpsLine);
			}
				
			
			
			
			//Draw rect and horiz lines
			g2.setColor(Color.GRAY);
			g2.setStroke(new BasicStroke(2));
			g2.drawRect(bord,bord, w-4, h);
			
			g2.setStroke(new BasicStroke(1));
			// Splits the height into 40 bands and labels the 41 lines from 20 at the top to -20 at
			// the bottom; the x offsets right-align the labels, adding 5 for non-negative and 7
			// for single-digit values, so 20 starts at x = 8 and -5 at x = 10.
			for(int i=0;i<41;i++){
				g2.setColor(Color.GRAY);
				g2.drawLine(bord, (bord+(i*h/40)), w+bord-4, (bord+(i*h/40)));
				g2.setColor(Color.DARK_GRAY);
				g2.drawString(new String((i-20)*-1+""),3+(Math.abs((i-20)*-1)<10 ? 7 : 0)+((i-20)*-1>=0 ? 5 : 0),bord+(i*h/40)+3);
			}
			
			g2.setColor(Color.RED);
			
			if(SetLineFirstTime==false) {
				CursorLinieXpos = bord;
				SetLineFirstTime = true;
			}
			
			
			// Clamps the cursor to the frame and scales it to a line offset in 0..500; with w - 4
			// = 996, x = 528 gives (528 - 30) * 500 / 996 = 250.
			if(CursorLinieXpos<bord) CursorLinieXpos = bord;
			if(CursorLinieXpos>bord+w-4) CursorLinieXpos = bord+w-4; 
			int pos = ((int)CursorLinieXpos-bord)*Samples_MAX_Number/(w-4);
			
			
			// At the far right pos reaches 500, one past the last line when the slider is at its
			// end, so every value box reads 0 instead of indexing past the list, and the time
			// label keeps its previous text.
			if( (pos+StLine)>=TotalLinesNumber)  {
				RPMComp.SetVal(0);
				AngComp.SetVal(0);
				ExanComp.SetVal(0);
				TPSComp.SetVal(0);
				MAPComp.SetVal(0);
			} else{
					String[] pola = CSV_lines.get(pos+StLine).split(";");
					long CursTimeLog  = (Long.parseLong(pola[0])-StartTime)/1000;	
					CursorTime.setText("T= "+formatSecondsToHHMMSS(CursTimeLog));
					
					// set values
					RPMComp.SetVal(Double.parseDouble(pola[1]));
					// Angles are shown divided by 100 and TPS as field * 5.7 / 1000 volts, while
					// RPM and MAP are shown as stored.
					AngComp.SetVal(Double.parseDouble(pola[2])/100.);
					ExanComp.SetVal(Double.parseDouble(pola[3])/100.);
					TPSComp.SetVal(Double.parseDouble(pola[4])*5.7f/1000.0);
					MAPComp.SetVal(Double.parseDouble(pola[5]));
			}
			
			g2.setStroke(new BasicStroke(2));
			Cursor_line.setLine(CursorLinieXpos, bord, CursorLinieXpos, h+bord);
			g2.draw(Cursor_line);
			
			g2.setColor(Color.BLACK);
			g2.setFont(TimeFont);
			// The header time is that of the first visible line, not of the cursor.
			g2.drawString("T="+formatSecondsToHHMMSS(TimeLog), 10, 18);
					
		}
	}
	
	/**
	 * Returns a height above the plot bottom with 0 at the middle: val is clamped to [min, max],
	 * then positive values scale by max into the upper half and negative ones by |min| into the
	 * lower half. With min -2000, max 2000, val 1000 and GLOBAL_Y_MAX 400 the result is 200 + 0.5
	 * * 200 = 300; with min 0 the curve stays in the upper half.
	 */
	public double mapToYAxis(double min, double max, double val, double GLOBAL_Y_MAX) {
	     
	    double yMid = GLOBAL_Y_MAX / 2;
	    
	    if(val>max) val = max;
	    if(val<min) val = min;
	    
	    // Checks wheter Y > 0 OR Y < 0
	    if (val>=0)
	        return yMid + (val/max) * yMid;
	    else
	        return yMid + (val/Math.abs(min)) * yMid;
		
	}
	
	/**
	 * Each check box calls this, so toggling one only repaints.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		repaint();
	}
	
	/**
	 * Fixed at 600 by 600 pixels whatever the panel holds.
	 */
	public Dimension getPreferredSize() {
		return CompDim;
	}
	
	/**
	 * Splits whole seconds without wrapping hours: 3725 gives 01:02:05 and 90000 gives 25:00:00.
	 */
	public String formatSecondsToHHMMSS(long totalSeconds) {
	    long hours = totalSeconds / 3600;
	    long minutes = (totalSeconds % 3600) / 60;
	    long seconds = totalSeconds % 60;
	
	    return String.format("%02d:%02d:%02d", hours, minutes, seconds);
	}
	
	/**
	 * Reloads the five value box captions and units from the parent's strings; the null check
	 * skips this before the constructor has created the boxes, which it creates one after another.
	 */
	public void UpdateLanugage() {
		if(RPMComp != null) {
			RPMComp.updateLangTrans(parent.getString_My("DataLoger.RPMComp_RPM_name"), parent.getString_My("DataLoger.RPMComp_RPM_Unit"));
			AngComp.updateLangTrans(parent.getString_My("DataLoger.AngComp_name"), "°");
			ExanComp.updateLangTrans(parent.getString_My("DataLoger.ExanComp_name"), "°");
			TPSComp.updateLangTrans(parent.getString_My("DataLoger.TPSComp_name"), "V");
			MAPComp.updateLangTrans(parent.getString_My("DataLoger.MAPComp_name"), parent.getString_My("DataLoger.MAPComp_Unit"));
			repaint();
		}
	}
}
