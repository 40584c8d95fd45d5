/*
 * Draws three editable curves on one plot and moves them to and from a device through the parent's
 * serial link. The curves are RPM against an angle in tenths of a degree, throttle percent against
 * a multiplier, and pressure against a multiplier, and the radio buttons pick which one the
 * handlers edit. Each curve is an ArrayList of points kept in ascending x-value order.
 * paintComponent recomputes the plot rectangle and every point's screen position, and the mouse
 * and key handlers read those positions back for hit tests, turning cursor coordinates into values
 * with the Get*_By* helpers. Points are stored in internal units (RPM minus 500, angle times ten,
 * 200 minus the multiplier) and converted back when a map is sent or exported as text. Mouse edits
 * and the arrow, Insert and Delete keys turn the send button red, and sending clears it.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ListIterator;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The panel is its own mouse, motion, action and key listener, so one set of handlers serves the
 * plot and every button. Which curve a handler touches is decided by which radio button is
 * selected at that moment.
 */
public class MapGraph extends JPanel implements MouseListener,MouseMotionListener,ActionListener,KeyListener{

	/**
	 * Owner that supplies localized strings, the serial link, the map text parser and the tab pane
	 * that keyboard handling checks.
	 */
	app parent;
	
	/**
	 * Orders MAP points by pressure, ascending. Each insert re-sorts with it, so list order
	 * matches screen order, which path drawing and the drag limits rely on.
	 */
	class MAP_XPosCmp implements Comparator<MAP_point>{
		
	
	@Override
	public int compare(MAP_point a, MAP_point b) {
		return a.Pressure <b.Pressure ? -1 : a.Pressure > b.Pressure ? 1 : 0;
	}

}


	
	/**
	 * Orders RPM points by stored RPM, ascending, with the same purpose as the MAP comparator.
	 */
	class RPM_XPosCmp implements Comparator<RPM_point>{
		
		
		@Override
		public int compare(RPM_point a, RPM_point b) {
			return a.RPM <b.RPM ? -1 : a.RPM > b.RPM ? 1 : 0;
		}

	}
	
	/**
	 * Orders TPS points by stored percent, ascending.
	 */
	class TPS_XPosCmp implements Comparator<TPS_point>{
		
		
		@Override
		public int compare(TPS_point a, TPS_point b) {
			return a.Percent <b.Percent ? -1 : a.Percent > b.Percent ? 1 : 0;
		}

	}
	
	/**
	 * True from a left press on a point until the mouse is released; paintComponent draws the
	 * dashed crosshair only while it is set.
	 */
	boolean Active =false;
	/**
	 * Screen x limits for dragging an inner point, set in mousePressed from its neighbours. A drag
	 * moves the point only while the cursor stays strictly between them, and mouseReleased clamps
	 * the drop to 10 px inside them.
	 */
	int PrevRecX,NextRecX;
	
	int w,h;
	
	Dimension CompDim;
	
	/**
	 * Span of stored RPM values. Stored RPM is real RPM minus 500, so 0..7500 covers the axis
	 * labels 500..8000.
	 */
	final double MaximumRPM     = 7500;
	/**
	 * Angles are stored in tenths of a degree: the positive side reaches 200 (20°) at the top
	 * edge, and MaxNegativeAnglr (0 to 200) sets how far below zero the axis reaches.
	 */
	final double MaximumAngle 	= 400;
	double MaxPositveAngle		= MaximumAngle /2;
	double MaxNegativeAnglr		= 0;
	
	 /**
	  * Plot rectangle in panel coordinates, recomputed on every paint from the panel size. Every
	  * value-to-pixel conversion uses it, so conversions reflect the last painted size.
	  */
	 int RectangleX,
		RectangleY,
		RectangleWidth,
		RectangleHeight;
	        
	
	
	/**
	 * The RPM curve. The iterator field is reassigned before each walk of the list instead of
	 * being kept between calls.
	 */
	ArrayList<RPM_point> RPM_Point_Ar = new ArrayList<RPM_point>();
	ListIterator<RPM_point> it_RPM_Point;
	RPM_point TepmPoint;
	/**
	 * RPM_PointToMove is the point being dragged, or null when no drag is under way.
	 * RPM_Point_KEYB is the point shown in the readout and highlighted for keyboard edits.
	 */
	RPM_point RPM_PointToMove = null;
	RPM_point RPM_Point_KEYB = null;
	
	/**
	 * Stored percent runs 0..1000 for 0..100 %, and the readout divides by 10. Stored multiply
	 * runs 0..200 from the top edge down and holds 200 minus the device value.
	 */
	final double TPS_MaximumPercent     = 1000;
	final double TPS_MaximumMultiply	= 200;
	
	ArrayList<TPS_point> TPS_Point_Ar = new ArrayList<TPS_point>();
	ListIterator<TPS_point> it_TPS_Point;
	   TPS_point TpsTepmPoint;
	   TPS_point Tps_PointToMove = null;
	   TPS_point Tps_Point_KEYB = null;
	
	/**
	 * Stored pressure runs 0..4000 for the 0..4.0 bar axis, and the readout divides by 1000.
	 * Multiply is stored the same way as for TPS.
	 */
	final double MAP_MaximumPressure    = 4000;
	final double MAP_MaximumMultiply	= 200;
	
	ArrayList<MAP_point> MAP_Point_Ar = new ArrayList<MAP_point>();
	ListIterator<MAP_point> it_MAP_Point;
	MAP_point MapTepmPoint;
	MAP_point Map_PointToMove = null;
	MAP_point Map_Point_KEYB = null;
	JCheckBox NegativeAngle_CheckBox;
	JRadioButton RpmSel;
	JRadioButton TpsSel ;
	JRadioButton MapSel ;
	ButtonGroup SelectRadioButtGroup;
	
	JButton SendMap;
	JButton ReadMap;
	JButton ResetMap;
	JButton DefLPG;
	JButton DefCNG;
	
	/**
	 * Vertical slider from 0 to 20, hidden at start. It sets the negative angle range in steps of
	 * 10 stored units (1°).
	 */
	JSlider	RPM_AngleScale;
	
	/**
	 * Per-curve point limit, checked before a double-click add and before Insert.
	 */
	final int Max_pontsNumber = 15;
	
	   final int RPM_NumberOfVertialLines = 16;
	   /**
	    * Starts at 41, but the constructor recomputes it to 21 from the zero negative range.
	    * Afterwards the check box sets it to 21 or 41, and the slider to anything from 21 to 41.
	    */
	   int RPM_NumberOfHorizontal = 41; //Must be single for keep 0 degree
	
	
	   final int TPS_NumberOfVertialLines = 11;
	   final int TPS_NumberOfHorizontal = 21;
	
	   final int MAP_NumberOfVertialLines = 11;
	   final int MAP_NumberOfHorizontal = 21;
	   
	   /**
	    * Grid line counts for the curve in view, copied from the per-curve constants whenever the
	    * selection changes. HelpLinesX and HelpLinesY hold the crosshair position during a drag.
	    */
	   int NumberOfVertLines;
	   int NumberOfHorizLines;
	   int HelpLinesX,HelpLinesY;
	   
	   /**
	    * Index into the selected curve's list of the point that the arrow, Insert and Delete keys
	    * act on. It is reset to 0 when the curve changes or when a list is cleared or shortened by
	    * the mouse.
	    */
	   int KeybActivePoint=0;
	   /**
	    * Held state of Ctrl and Shift, set in keyPressed and cleared in keyReleased. The arrow
	    * handlers test these flags, not the event modifiers.
	    */
	   boolean KeybCtrl_Flag=false;
	   boolean KeybShift_Flag=false;
	   
	   Font ArialBoldFont;
	   Font Arial_Scale;
	   
	   /**
	    * Supplies grid label text: each method gets a grid line index and returns its label.
	    * paintComponent calls whichever instance GetScale_ptr holds.
	    */
	   private interface ScalePtr{
		   public String GetY_scale(int val);
		   public String GetX_scale(int val);
	   }
	   
	   
	   
	   class RPM_Scale_class implements ScalePtr{

		@Override
		public String GetY_scale(int Y_val) {
			String ret = new String((20-Y_val) + "°");
			return ret;
		}

		@Override
		public String GetX_scale(int X_val) {
			// Line i is labelled 500 + 500·i, so the 16 lines read 500 to 8000, matching stored
			// RPM 0..7500.
			return new String(String.valueOf((X_val * 500) + 500));
		}
	   }
	   
	   class TPS_Scale_class implements ScalePtr{

			@Override
			public String GetY_scale(int Y_val) {
				 // The top line reads 2.0 and each line drops 0.1. Zero and below print as 0, so
				 // with 21 lines the bottom reads 0.
				 double Val = (20-Y_val) / 10.0;
				 if(Val > 0)
				 {
					 String ret = new String(String.format("%.1f", Val));
					return ret;
				 }
				 else
				 {
					 String zero = new String("0");
					 return zero;
				 }
				
			}

			@Override
			public String GetX_scale(int X_val) {
				// The 11 lines read 0% to 100% in 10% steps, matching stored percent 0..1000.
				return new String(String.valueOf(X_val *10) + "%");
			}
		   }
	   
	   class MAP_Scale_class implements ScalePtr{

			@Override
			public String GetY_scale(int Y_val) {
				 // Same multiplier labels as the TPS scale, top 2.0 down to 0.
				 double Val = (20-Y_val) / 10.0;
				 if(Val > 0)
				 {
					 String ret = new String(String.format("%.1f", Val));
					return ret;
				 }
				 else
				 {
					 String zero = new String("0");
					 return zero;
				 }
				
			}

			@Override
			public String GetX_scale(int X_val) {
				// Each line adds 0.4 bar: index 10 reads 4.0bar, matching stored pressure 4000.
				return new String(String.format("%.1f", ((X_val * 40.0f) / 100)) + "bar");
			}
		   }
	   
	   RPM_Scale_class RpmScale;
	   TPS_Scale_class TpsScale;
	   MAP_Scale_class MapScale;
	   
	   /**
	    * Label source used by paintComponent. It is switched together with the grid line counts
	    * whenever the selected curve changes.
	    */
	   ScalePtr GetScale_ptr;
	   
	   /**
	    * Live values from the device, drawn as translucent markers once their Show flag is set.
	    * They are converted to stored form on arrival so the plotting helpers apply directly.
	    */
	   int TPS_Real_Percent;
	   int TPS_Real_Mul;
	   int RPM_Real_RPM;
	   int RPM_Real_Angle;
	   int MAP_Real_Pressure;
	   int MAP_Real_Mul;
	   
	   boolean ShowTpsRealVal=false;
	   boolean ShowRpmRealVal=false;
	   boolean ShowMapRealVal=false;
	 
	   /**
	    * Plot area from the last paint, used by the mouse handlers to test whether a click lands
	    * in the plot. It stays null until the first paint with a nonzero width.
	    */
	   Rectangle MapBackground;
	   
	 /**
	  * Records whether negative angles are allowed; paintComponent uses the flag to keep the box
	  * hidden otherwise. Unticking the box here fires its item listener, which shrinks the range
	  * back to zero and sends all maps.
	  */
	 public void NegatveMapSupport(boolean Supported)
	   {
		 NegativeMapSupportedFlag=Supported;
		 if(Supported)
		 {
			 if(NegativeAngle_CheckBox.isVisible() == false)
			 {
				 NegativeAngle_CheckBox.setVisible(true);
				 repaint();
			 }
		 }
		 else
		 {
			 if(NegativeAngle_CheckBox.isSelected()== true)
			 {
				 NegativeAngle_CheckBox.setSelected(false);
			 }
			 if(NegativeAngle_CheckBox.isVisible() == true)
			 {
				 NegativeAngle_CheckBox.setVisible(false);
				 repaint();
			 }
			 
			 
		 }
	 }
	   
	   
	   /**
	    * InMul arrives in device form, so 200 - InMul puts it on the same inverted axis as stored
	    * points. For example, InMul 150 gives 50, which sits near the top.
	    */
	   public void SetTPS_RealPos(int InPerc,int InMul)
	   {
		     TPS_Real_Percent = InPerc;
		     TPS_Real_Mul     = 200 -InMul;
		     ShowTpsRealVal=true;
		     repaint();
	   }
	   
	   /**
	    * Takes 500 off so the real RPM lines up with stored RPM. The angle is used as given, in
	    * stored units.
	    */
	   public void SetRPM_RealPos(int inRPM,int inAngle)
	   {
		   RPM_Real_RPM      = inRPM - 500;
		   RPM_Real_Angle    = inAngle;
		   ShowRpmRealVal=true;
		   repaint();
	   }
	   
	   /**
	    * Converts the multiplier to stored form as SetTPS_RealPos does. The pressure is used as
	    * given.
	    */
	   public void SetMAP_RealPos(int inPres,int inMul)
	   {
		   MAP_Real_Pressure = inPres;
		   MAP_Real_Mul		 = 200 - inMul;
		   ShowMapRealVal=true;
		   repaint();
	   }
	   
	  /**
	   * Builds the three default two-point curves, the controls and their listeners. Positions are
	   * not set here, because paintComponent places every control with setBounds on each paint.
	   */
	  public MapGraph(app p) {
		  	
		  	 parent = p;
		  	 
		  	RpmScale = new RPM_Scale_class();
		  	TpsScale = new TPS_Scale_class();
		  	MapScale = new MAP_Scale_class();
		     CompDim = new Dimension(400,20);
		     ArialBoldFont   = new Font("Arial",Font.BOLD, 18);
		     Arial_Scale     = new Font("Arial",Font.BOLD, 12);
		     w=getWidth();
		     h=getHeight();
		     addMouseListener(this);
		     addMouseMotionListener(this);
		     addKeyListener(this);
		     this.setFocusable(true);
		     
		     this.setPreferredSize(CompDim);
		     
		     
		     System.out.println("DUPA Create componet Width=" + w + " Height=" + h);
		     
		     // With no negative range this gives 200/10 + 1 = 21 lines, one per degree from 20°
		     // down to the 0° line.
		     RPM_NumberOfHorizontal = (((int)MaxNegativeAnglr + (int)MaxPositveAngle)/10) +1; // Add for 0° line
		     
		     // Each curve starts with one point at each end of its x range: RPM points at angle 0,
		     // and TPS and MAP points at stored multiply 100, which is device 1.0.
		     RPM_Point_Ar.add(new RPM_point(0,    0));
		     RPM_Point_Ar.add(new RPM_point(MaximumRPM, 0));
		     it_RPM_Point = RPM_Point_Ar.listIterator();
		     
		     TPS_Point_Ar.add(new TPS_point(0,    100));
		     TPS_Point_Ar.add(new TPS_point(TPS_MaximumPercent, 100));
		     it_TPS_Point = TPS_Point_Ar.listIterator();
		     
		     MAP_Point_Ar.add(new MAP_point(0,    100));
		     MAP_Point_Ar.add(new MAP_point(MAP_MaximumPressure, 100));
		     it_MAP_Point = MAP_Point_Ar.listIterator();
		     
		     
		     NegativeAngle_CheckBox = new JCheckBox(p.getString_My("MapGrph.NegativeAngle_CheckBox"));
		     RpmSel = new JRadioButton("RPM");
		     TpsSel = new JRadioButton(p.getString_My("Settings.TPS_Panel_Border"));
		     MapSel = new JRadioButton("MAP");
		     SendMap = new JButton(p.getString_My("MapGraph.SendMap"));
		     ReadMap = new JButton(p.getString_My("MapGraph.ReadMap"));
		     ResetMap = new JButton (p.getString_My("MapGraph.Reset"));
		     DefCNG = new JButton("CNG");
		     DefLPG = new JButton("LPG");
		     NumberOfHorizLines = RPM_NumberOfHorizontal;
		     NumberOfVertLines = RPM_NumberOfVertialLines;
		     
		     // Starts at 0 because MaxNegativeAnglr is 0 at this point.
		     RPM_AngleScale = new JSlider(JSlider.VERTICAL ,0,20, (int)MaxNegativeAnglr / 10);
		     RPM_AngleScale.setVisible(false);
		     
		     GetScale_ptr = RpmScale;
		     
		     RpmSel.setSelected(true);
		     
		     RpmSel.addActionListener(this);
		     TpsSel.addActionListener(this);
		     MapSel.addActionListener(this);
		     DefCNG.addActionListener(this);
		     DefLPG.addActionListener(this);
		     
		     // Switches the RPM axis between 20°..-20° with 41 lines and 20°..0° with 21 lines.
		     // Turning the box off also clears the send button colour and sends all three maps at
		     // once.
		     NegativeAngle_CheckBox.addItemListener(e->
		     {
		    		 if(e.getStateChange() == ItemEvent.SELECTED){
		    		 	 MaxNegativeAnglr = 200;
		    		 	 RPM_NumberOfHorizontal =  41;
		    		 	 
		    		 	
		             } else {
		            	 MaxNegativeAnglr = 0;
		    		 	 RPM_NumberOfHorizontal =  21;
		    		 	 
		    		 	 SendMap.setBackground(null);
		    		 	 SendAllMaps();
		             }
		    		 
		    		 NumberOfHorizLines = RPM_NumberOfHorizontal;
		    		 repaint();
		    		 
		     });
		     
		     // The radio buttons don't take focus, so arrow keys keep reaching this panel's key
		     // listener.
		     RpmSel.setFocusable(false);
		     TpsSel.setFocusable(false);
		     MapSel.setFocusable(false);
		     
		     SendMap.addActionListener(this);
		     ReadMap.addActionListener(this);
		     ResetMap.addActionListener(this);
		     
		     RPM_AngleScale.addChangeListener(new ChangeListener(){

		    	  @Override
		    	  public void stateChanged(ChangeEvent e) 
		    	  {
		    		
		    		// An empty list gives Double.MAX_VALUE, which sets no limit. Otherwise the
		    		// slider cannot go below the deepest negative point: a minimum of -120 forces
		    		// a value of at least 12.
		    		double minAngle = RPM_Point_Ar.stream().mapToDouble(RPM_point::GetAngle).min().orElse(Double.MAX_VALUE);
		    		if(RPM_AngleScale.getValue() < ((minAngle * -1)/10.0))
		    		{
		    			RPM_AngleScale.setValue((int)(minAngle *-1) /10 );
		    		}
		    		// A value of 12 sets the range down to -120 (-12°) and gives 21 + 12 = 33 grid
		    		// lines, so each line still stands for 1°.
		    		MaxNegativeAnglr = RPM_AngleScale.getValue() * 10;
		    		RPM_NumberOfHorizontal = 21 + RPM_AngleScale.getValue();
		    		NumberOfHorizLines = RPM_NumberOfHorizontal;
		    		repaint();
		    	  }
		    	 
		    });
		     
		    // The group keeps exactly one curve selected, so the handlers' isSelected tests pick a
		    // single curve.
		    SelectRadioButtGroup = new ButtonGroup();
		  	SelectRadioButtGroup.add(RpmSel);
		  	SelectRadioButtGroup.add(TpsSel);
		  	SelectRadioButtGroup.add(MapSel);
		  	add(NegativeAngle_CheckBox);	
			add(RpmSel);
			add(TpsSel);
			add(MapSel);
			add(SendMap);
			add(ReadMap);
			add(ResetMap);
			add(DefCNG);
			add(DefLPG);
			add(RPM_AngleScale);
		  	
	  }
	  
	  @Override
	  public Dimension getPreferredSize() {
		  return CompDim;
	  }
	  
	  
	  /**
	   * Set only by NegatveMapSupport and false until then, which keeps the check box hidden.
	   */
	  boolean NegativeMapSupportedFlag;
	  
	  boolean PointIsSelected=false;
	  /**
	   * Places the controls, then draws the background, grid and labels, the three curves and the
	   * live markers. It also writes each point's x and y, so the mouse handlers' hit tests and
	   * centre lookups use the positions from the most recent paint.
	   */
	  @Override
	  protected void paintComponent(Graphics gr)
	  {
		  super.paintComponent(gr);
		  Graphics2D g2 = (Graphics2D) gr;
		  
		  // A zero width means the panel has not been laid out yet. Returning early stops the
		  // rectangle and point positions from being computed from it.
		  if(getWidth() == 0)
			  return;
		  
		  RectangleX = 30;
		  RectangleY = 20;
		  RectangleWidth = getWidth() - 2 * RectangleX;
		  // Keeps 60 px below the plot for the two rows of controls placed just after.
		  RectangleHeight = getHeight()-2 * RectangleY - 60;
		  
		  NegativeAngle_CheckBox.setBounds(10,getHeight() - 57,150,20);
		  
		  // The check box is shown only while the RPM curve is selected and negative maps are
		  // supported.
		  if(NegativeMapSupportedFlag == true)
		  {
			  
			  NegativeAngle_CheckBox.setVisible(RpmSel.isSelected());
			 
		  }
		  else
			  NegativeAngle_CheckBox.setVisible(false);
		  RpmSel.setBounds(10,getHeight() - 30,60,20);
		  TpsSel.setBounds(70,getHeight() - 30,160,20);
		  MapSel.setBounds(230,getHeight() - 30,60,20);
		  SendMap.setBounds(getWidth()-145,getHeight() - 60,115,25);
		  ReadMap.setBounds(getWidth()-260,getHeight() - 60,115,25);
		  ResetMap.setBounds(getWidth()-375,getHeight() - 60,115,25);
		  DefCNG.setBounds(getWidth()-260,getHeight() - 30,115,25);
		  DefLPG.setBounds(getWidth()-145,getHeight() - 30,115,25);
		  RPM_AngleScale.setBounds(getWidth()-20,20,20,getHeight() - 100);
		  
		  g2.setColor(Color.DARK_GRAY);
			 
		  MapBackground = new Rectangle(RectangleX,RectangleY,RectangleWidth,RectangleHeight);
		  
		  g2.fill(MapBackground);
		  
		  Path2D.Double RPM_line = new Path2D.Double();
		  Path2D.Double TPS_line = new Path2D.Double();
		  Path2D.Double MAP_line = new Path2D.Double();
		  
		  /*Check if negative angle exist.
		   * If negative angle exists then disable checkbox*/
		  double minAngle = RPM_Point_Ar.stream().mapToDouble(RPM_point::GetAngle).min().orElse(Double.MAX_VALUE);
		  // The box is disabled while any RPM point lies below zero, so the check box cannot take
		  // the negative range away from those points.
		  if(minAngle < 0)
		  {
			  NegativeAngle_CheckBox.setEnabled(false);
		  }
		  else
		  {
			  NegativeAngle_CheckBox.setEnabled(true);
		  }
		  
		  g2.setFont(Arial_Scale);
		  //Draw vertical line
		  for(int i=0;i < NumberOfVertLines;i++)
		  {
			  g2.setColor(new Color(129,163,160,100));
			  // Lines are evenly spaced, with the first at the left edge and the last at the
			  // right. With 16 lines on a 750 px plot they are 50 px apart.
			  double Xpos = RectangleX + (i * (RectangleWidth/(double)(NumberOfVertLines - 1)));
			  g2.draw(new Line2D.Double(Xpos,
					  					RectangleY,
					  					Xpos,
					  					RectangleY + RectangleHeight));
			  
			  {
				 

				  g2.setColor(Color.BLACK);
				  g2.drawString(GetScale_ptr.GetX_scale(i), (int)Xpos - 5, RectangleHeight + RectangleY +15);
				 
			  }
			  
		  }
		  
		  for(int i=0;i < NumberOfHorizLines;i++)
		  {
			  g2.setColor(new Color(129,163,160,100));
			  // Same spacing from top to bottom: 21 lines over 400 px are 20 px apart. Each label
			  // comes from the line index, with 0 at the top.
			  double Ypos = RectangleY +(i * (RectangleHeight/(double)(NumberOfHorizLines - 1)));
			  g2.draw(new Line2D.Double(RectangleX,
					  					Ypos,
					  					RectangleX + RectangleWidth,
					  					Ypos));
			  g2.setColor(Color.BLACK);
			  g2.drawString(GetScale_ptr.GetY_scale(i), 10, (int)Ypos +5);
		  }	
		  
		  
		  g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                  RenderingHints.VALUE_ANTIALIAS_ON);
		  // Curves use a 3 px stroke; the stroke is set back to 1 px as the method ends.
		  g2.setStroke(new BasicStroke(3));
		  
		  // Only the selected curve is opaque; the others are drawn translucent behind it.
		  if(RpmSel.isSelected())
		  {
			  g2.setColor(new Color(255,128,64));
		  }
		  else
		  {
			  g2.setColor(new Color(255,128,64,50));
		  }
		  g2.setFont(ArialBoldFont);
		 
	    		  
		  
		  // Refreshes each point's screen position from its stored values. Only the selected curve
		  // gets its ovals drawn and its keyboard point highlighted with a readout at the top
		  // left.
		  it_RPM_Point = RPM_Point_Ar.listIterator();
		  while(it_RPM_Point.hasNext())
		  {
			  
			  TepmPoint   = it_RPM_Point.next();
			  TepmPoint.x   = (int)GetX_ByRPM((int)TepmPoint.GetRPM()); 
			  TepmPoint.y   = (int)GetY_ByAngle((int)TepmPoint.GetAngle());
			  
			   if(RpmSel.isSelected())
		  		{
				   if(RPM_Point_KEYB == TepmPoint)
			  		{
			  			g2.setColor(Color.WHITE);
			  			// The readout adds the 500 back and shows the angle in degrees: stored
			  			// 1000/60 reads RPM=1500 ANG=6.0.
			  			g2.drawString("RPM=" + ((int)RPM_Point_KEYB.RPM + 500) + " ANG=" + String.format("%.1f",RPM_Point_KEYB.Angle / 10.0),35,40);
			  		    g2.setColor(Color.BLUE);
			  		}
				   g2.fillOval(TepmPoint.x,
						  	   TepmPoint.y,
						  	   RPM_point.Wid,
						  	   RPM_point.Hei);
					
					g2.setColor(new Color(255,128,64));
					g2.drawOval(TepmPoint.x,
						    	TepmPoint.y,
						    	RPM_point.Wid,
						    	RPM_point.Hei); 
		  		}
			  
			   // The first point starts the path and each later one extends it, so the line
			   // follows list order, which sorting keeps ascending.
			   if(TepmPoint != RPM_Point_Ar.get(0))
			  	  RPM_line.lineTo(TepmPoint.GetCenterX(),TepmPoint.getCenterY());
			  else
				  RPM_line.moveTo(TepmPoint.GetCenterX(),TepmPoint.getCenterY());
			 
		  }
		  g2.draw(RPM_line);  
		  
		 if(TpsSel.isSelected())
		 {
		 	g2.setColor(new Color(67,155,252));
		 }
		 else
		 {
			 g2.setColor(new Color(67,155,252,70));
		 }
		 
		  it_TPS_Point = TPS_Point_Ar.listIterator();
		  TPS_line.moveTo(RectangleX,RectangleY + RectangleHeight);
		  while(it_TPS_Point.hasNext())
		  {
			  TpsTepmPoint   = it_TPS_Point.next();
			  
			  TpsTepmPoint.x   = (int)GetX_ByTPS_Percent((int)TpsTepmPoint.GetPercent()); 
		  	  TpsTepmPoint.y   = (int)GetY_ByMultiply((int)TpsTepmPoint.GetMultiply());
			  
		  	  if(TpsSel.isSelected())
		  	  {
			  
			  		if(Tps_Point_KEYB == TpsTepmPoint)
			  		{
			  			g2.setColor(Color.WHITE);
			  			// Stored 500/50 reads TPS=50% MUL=1.5.
			  			g2.drawString("TPS=" + ((int)Tps_Point_KEYB.Percent / 10) + "% MUL=" +  String.format("%.1f", (200.0 - Tps_Point_KEYB.Multiply)/100.0), 35, 40); 
			  			g2.setColor(Color.RED);
			  		}
			  
			  		g2.fillOval(TpsTepmPoint.x,
						    	TpsTepmPoint.y,
						    	TPS_point.Wid,
						    	TPS_point.Hei);
					
					g2.setColor(new Color(67,155,252));
					g2.drawOval(TpsTepmPoint.x,
						    	TpsTepmPoint.y,
						    	TPS_point.Wid,
						    	TPS_point.Hei); 
			  
		  	  }
		  
		  	  if(TpsTepmPoint !=  TPS_Point_Ar.get(0))
			  	  TPS_line.lineTo(TpsTepmPoint.GetCenterX(),TpsTepmPoint.getCenterY());
			  else
				  TPS_line.moveTo(TpsTepmPoint.GetCenterX(),TpsTepmPoint.getCenterY());
		  }
		  
		  g2.draw(TPS_line); 
		  
		  if(MapSel.isSelected())
		  	{
		  		 g2.setColor(new Color(255,28,164));
		  	}
		  else
		  	{
			  	 g2.setColor(new Color(255,28,164,70));
		  	}

		  
		  it_MAP_Point = MAP_Point_Ar.listIterator();
		  MAP_line.moveTo(RectangleX,RectangleY + RectangleHeight);
		  while(it_MAP_Point.hasNext())
		  {
			  MapTepmPoint   = it_MAP_Point.next();
			  
			  MapTepmPoint.x   = (int)GetX_ByMAP_Pressure((int)MapTepmPoint.GetPressure()); 
			  MapTepmPoint.y   = (int)GetY_MAP_ByMultiply((int)MapTepmPoint.GetMultiply());
			  
			  if(MapSel.isSelected())
			  	{
				  
				  	if(Map_Point_KEYB == MapTepmPoint)
				  	{
				  		g2.setColor(Color.WHITE);
				  		// Stored 900/100 reads MAP=0.90 bar MUL=1.0.
				  		g2.drawString("MAP=" + String.format("%.2f",Map_Point_KEYB.Pressure / 1000.0) + " bar" + "  MUL=" + String.format("%.1f",(200.0 - Map_Point_KEYB.Multiply)/100.0),35, 40); 
				  		g2.setColor(Color.WHITE);
				  	}
				  
				  	g2.fillOval(MapTepmPoint.x,
						    	MapTepmPoint.y,
						    	MAP_point.Wid,
						    	MAP_point.Hei);
					
					g2.setColor(new Color(255,28,164));
					g2.drawOval(MapTepmPoint.x,
						    	MapTepmPoint.y,
						    	MAP_point.Wid,
						    	MAP_point.Hei); 
				  
			  	}
			  
			  if(MapTepmPoint !=  MAP_Point_Ar.get(0))
			  	  MAP_line.lineTo(MapTepmPoint.GetCenterX(),MapTepmPoint.getCenterY());
			  else
				  MAP_line.moveTo(MapTepmPoint.GetCenterX(),MapTepmPoint.getCenterY());
		  }
		  
		  g2.draw(MAP_line); 
		  
		  // Dashed 1 px stroke shared by the crosshair and the live-value lines.
		  Stroke dashed = new BasicStroke(1, BasicStroke.CAP_BUTT,
                  BasicStroke.JOIN_BEVEL, 0.0f, new float[] {3}, 0.0f);
		  g2.setStroke(dashed);
		  if(Active == true)
		  {
			  
			  g2.setColor(Color.YELLOW);
			  g2.drawLine(HelpLinesX,
					  	  RectangleY,
					  	  HelpLinesX,
					  	  RectangleHeight + RectangleY);
			  
			  
			 
			  g2.drawLine(RectangleX,
					  	  HelpLinesY,
					  	  RectangleX + RectangleWidth,
					  	  HelpLinesY );
		  }
		  
		  // Each live marker is a translucent 20 px square plus two full-width lines through it,
		  // drawn 5 px in from the value's position.
		  if(ShowTpsRealVal == true)
		  {
			  g2.setColor(new Color(67,155,252,120));
			  g2.fillRect((int)GetX_ByTPS_Percent(TPS_Real_Percent) -5,
					  	(int)GetY_ByMultiply(TPS_Real_Mul) -5,20,20);
			  
			  g2.drawLine((int)GetX_ByTPS_Percent(TPS_Real_Percent) + 5, RectangleY,
					        (int)GetX_ByTPS_Percent(TPS_Real_Percent) + 5, RectangleHeight + RectangleY);
			  
			  g2.drawLine(RectangleX,
					  		(int)GetY_ByMultiply(TPS_Real_Mul) +5,
					  		RectangleX + RectangleWidth,
					  		(int)GetY_ByMultiply(TPS_Real_Mul) +5);
		  }
		  if(ShowRpmRealVal == true)
		  {
			  g2.setColor(new Color(255,128,64,120));
			  g2.fillRect((int)GetX_ByRPM(RPM_Real_RPM) -5,
					  	  (int)GetY_ByAngle(RPM_Real_Angle) -5,20,20);
			  
			  g2.drawLine((int)GetX_ByRPM(RPM_Real_RPM) + 5, RectangleY,
					        (int)GetX_ByRPM(RPM_Real_RPM) + 5, RectangleHeight + RectangleY);
			  
			  g2.drawLine(RectangleX,
				  		  (int)GetY_ByAngle(RPM_Real_Angle) +5,
				  		  RectangleX + RectangleWidth,
				  		   (int)GetY_ByAngle(RPM_Real_Angle) +5);
		  }
		  
		  if(ShowMapRealVal == true)
		  {
			  g2.setColor(new Color(255,28,164,120));
			  g2.fillRect((int)GetX_ByMAP_Pressure(MAP_Real_Pressure) -5,
					  	  (int)GetY_MAP_ByMultiply(MAP_Real_Mul) -5,20,20);
			  
			  g2.drawLine((int)GetX_ByMAP_Pressure(MAP_Real_Pressure) + 5, RectangleY,
					        (int)GetX_ByMAP_Pressure(MAP_Real_Pressure) + 5, RectangleHeight + RectangleY);
			  
			  g2.drawLine(RectangleX,
				  		  (int)GetY_MAP_ByMultiply(MAP_Real_Mul) +5,
				  		  RectangleX + RectangleWidth,
				  		   (int)GetY_MAP_ByMultiply(MAP_Real_Mul) +5);
		  }
		  
		  
		  
		  g2.setStroke(new BasicStroke(1));
	  }
	  

	
	
	@Override
	public void mouseDragged(MouseEvent e) {
		
		// Drags outside the plot are ignored, so a point keeps its last in-plot value.
		if((e.getY() < RectangleY) || (e.getY() > RectangleHeight+RectangleY))
			return;
		if((e.getX() < RectangleX) || (e.getX() >  RectangleWidth + RectangleX))
			return;
		
		
		
		// At most one drag target is non-null: mouseReleased clears all three, and mousePressed
		// sets only the one for the selected curve.
		if(RPM_PointToMove != null)
		{
			SendMap.setBackground(Color.RED);
			// The first and last points keep their x value and move only vertically. Inner points
			// follow the cursor only while it stays between their neighbours, so the list stays
			// sorted.
			if((RPM_PointToMove != RPM_Point_Ar.get(0)) && (RPM_PointToMove != RPM_Point_Ar.get(RPM_Point_Ar.size()-1)) )
			{
				if((e.getX() > PrevRecX) && (e.getX() < NextRecX))
				{
					RPM_PointToMove.RPM   = GetRPM_ByX(e.getX());
					
					RPM_PointToMove.Angle = GetAngle_ByY(e.getY());
				}
				
			}
			else
			{
				RPM_PointToMove.Angle = GetAngle_ByY(e.getY()); 
			}
			// The crosshair centre is read from the point's position as set by the last paint.
			HelpLinesX = (int)RPM_PointToMove.GetCenterX();
			HelpLinesY = (int)RPM_PointToMove.GetCenterY();
			
			
			
				repaint();
		}

		
		
		
		if(Tps_PointToMove != null)
		{
			SendMap.setBackground(Color.RED);
			if((Tps_PointToMove != TPS_Point_Ar.get(0)) && (Tps_PointToMove != TPS_Point_Ar.get(TPS_Point_Ar.size()-1)) )
			{
				if((e.getX() > PrevRecX) && (e.getX() < NextRecX))
				{
					Tps_PointToMove.Percent    = GetTPS_Percent_ByX(e.getX());
					
					Tps_PointToMove.Multiply   = GetMultiply_ByY(e.getY());
				}
				
			}
			else
			{
				Tps_PointToMove.Multiply   = GetMultiply_ByY(e.getY());
			}
			HelpLinesX = (int)Tps_PointToMove.GetCenterX();
			HelpLinesY = (int)Tps_PointToMove.GetCenterY();
			
			
				repaint();
		}
		
		if(Map_PointToMove != null)
		{
			SendMap.setBackground(Color.RED);
			if((Map_PointToMove != MAP_Point_Ar.get(0)) && (Map_PointToMove != MAP_Point_Ar.get(MAP_Point_Ar.size()-1)) )
			{
				if((e.getX() > PrevRecX) && (e.getX() < NextRecX))
				{
					Map_PointToMove.Pressure    = GetMAP_Pressure_ByX(e.getX());
					
					Map_PointToMove.Multiply   = Get_MAP_Multiply_ByY(e.getY());
				}
				
			}
			else
			{
				Map_PointToMove.Multiply   = Get_MAP_Multiply_ByY(e.getY());
			}
			HelpLinesX = (int)Map_PointToMove.GetCenterX();
			HelpLinesY = (int)Map_PointToMove.GetCenterY();
			
			
				repaint();
		}
		
		
		
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		
		// Only a double click inside the plot adds a point, so its values stay in range.
		if((e.getClickCount() == 2) && MapBackground.contains(e.getX(),e.getY()))
		{
			// The new point is appended and then the list is re-sorted, which places it between
			// its x neighbours. The point limit is checked before anything is added.
			if((RpmSel.isSelected()) && (RPM_Point_Ar.size() < Max_pontsNumber))
			{
				SendMap.setBackground(Color.RED);
				RPM_Point_Ar.add(new RPM_point((int)GetRPM_ByX(e.getX()),(int)GetAngle_ByY(e.getY())));
				Collections.sort(RPM_Point_Ar,new RPM_XPosCmp());
			}
			if((TpsSel.isSelected()) && (TPS_Point_Ar.size() < Max_pontsNumber))
			{
				SendMap.setBackground(Color.RED);
				TPS_Point_Ar.add(new TPS_point((int)GetTPS_Percent_ByX(e.getX()),(int)GetMultiply_ByY(e.getY())));
				Collections.sort(TPS_Point_Ar,new TPS_XPosCmp());
			}
			if((MapSel.isSelected()) && (MAP_Point_Ar.size() < Max_pontsNumber))
			{
				SendMap.setBackground(Color.RED);
				MAP_Point_Ar.add(new MAP_point((int)GetMAP_Pressure_ByX(e.getX()),(int)Get_MAP_Multiply_ByY(e.getY())));
				Collections.sort(MAP_Point_Ar,new MAP_XPosCmp());
			}
			
			repaint();
	
		}
		
		
	}

	/**
	 * On the selected curve, a left press on a point starts a drag and selects the point for the
	 * keyboard. A press with any other button on an inner point deletes it.
	 */
	@Override
	public void mousePressed(MouseEvent e) 
	{
			
			/*Clicking inside the map area gives keyboard focus to the graph*/
			 if(MapBackground.contains(e.getX(),e.getY() ) == true)
			 {
				 
					// Keeping the radio buttons unfocusable stops requestFocus from being lost to
					// them.
					RpmSel.setFocusable(false);
					TpsSel.setFocusable(false);
					MapSel.setFocusable(false);
				 this.setFocusable(true); 
				 requestFocus();
			 }
		
			if(RpmSel.isSelected())
			{
	
				it_RPM_Point = RPM_Point_Ar.listIterator();
				RPM_PointToMove = null;
				RPM_point RPM_Point_to_delete = null;
				while(it_RPM_Point.hasNext())
				{
					RPM_point CheckRPM_Point = it_RPM_Point.next();
					if(CheckRPM_Point.contains(e.getX(),e.getY()) == true)
					{
						if(e.getButton() == MouseEvent.BUTTON1)
						{
							RPM_PointToMove = CheckRPM_Point;
							RPM_Point_KEYB = RPM_PointToMove;
							KeybActivePoint = RPM_Point_Ar.indexOf(RPM_Point_KEYB);
							Active = true;
							// After next(), previousIndex() is the hit point's own index, so
							// previousIndex() - 1 is its left neighbour, and the first point uses
							// the plot's left edge. For a hit on index 2 of 4, the limits come
							// from points 1 and 3.
							if(it_RPM_Point.hasPrevious())
							{
								
								if(it_RPM_Point.previousIndex() > 0)
								{
									PrevRecX = (int)RPM_Point_Ar.get(it_RPM_Point.previousIndex()-1).GetCenterX();
								}
								else
								{
									PrevRecX = RectangleX;
								}
							}
							
							// The right limit uses the neighbour's left x rather than its centre.
							// With no right neighbour the plot width is used.
							if(RPM_Point_Ar.size() > it_RPM_Point.nextIndex()) 
							{
								NextRecX = RPM_Point_Ar.get(it_RPM_Point.nextIndex()).x;
							}
							else
							{
								NextRecX = RectangleWidth;
							}
						}
						else
						{
							
							// The first and last points are not deleted here, so the curve keeps
							// spanning its whole axis.
							if((CheckRPM_Point != RPM_Point_Ar.get(0)) && (CheckRPM_Point != RPM_Point_Ar.get(RPM_Point_Ar.size()-1)))
								RPM_Point_to_delete = CheckRPM_Point;
						}
						
					}
				}
				
				// The removal waits until the loop ends, so the list is not changed while its
				// iterator walks it.
				if(RPM_Point_to_delete != null)
				{
					SendMap.setBackground(Color.RED);
					RPM_Point_Ar.remove(RPM_Point_to_delete);
					// The list is shorter now; the keyboard selection goes back to the first point.
					KeybActivePoint = 0;
					repaint();
				}
				
				
				
				
				
				
			
			}
			
			
			// Same press handling as for RPM, applied to the TPS curve.
			if(TpsSel.isSelected())
			{
				it_TPS_Point = TPS_Point_Ar.listIterator();
				Tps_PointToMove = null;
				TPS_point TPS_Point_to_delete = null;
				while(it_TPS_Point.hasNext())
				{
					TPS_point CheckTPS_Point = it_TPS_Point.next();
					if(CheckTPS_Point.contains(e.getX(),e.getY()) == true)
					{
						
						if(e.getButton() == MouseEvent.BUTTON1)
						{
							Tps_PointToMove = CheckTPS_Point;
							Tps_Point_KEYB   = Tps_PointToMove;
							KeybActivePoint = TPS_Point_Ar.indexOf(Tps_Point_KEYB);
							Active = true;
							
							if(it_TPS_Point.hasPrevious())
							{
								
								if(it_TPS_Point.previousIndex() > 0)
								{
									PrevRecX = (int)TPS_Point_Ar.get(it_TPS_Point.previousIndex()-1).GetCenterX();
								}
								else
								{
									PrevRecX = RectangleX;
								}
							}
							
							if(TPS_Point_Ar.size() > it_TPS_Point.nextIndex()) 
							{
								NextRecX = TPS_Point_Ar.get(it_TPS_Point.nextIndex()).x;
							}
							else
							{
								NextRecX = RectangleWidth;
							}
						}
						else
						{
							if((CheckTPS_Point != TPS_Point_Ar.get(0)) && (CheckTPS_Point != TPS_Point_Ar.get(TPS_Point_Ar.size()-1)))
								TPS_Point_to_delete = CheckTPS_Point;
						}	
					}
					
					

				}
				if(TPS_Point_to_delete != null)
				{
					SendMap.setBackground(Color.RED);
					TPS_Point_Ar.remove(TPS_Point_to_delete);
					KeybActivePoint = 0;
					repaint();
				}
			}
			
			// Same press handling as for RPM, applied to the MAP curve.
			if(MapSel.isSelected())
			{
				it_MAP_Point = MAP_Point_Ar.listIterator();
				Map_PointToMove = null;
				MAP_point MAP_Point_to_delete = null;
				while(it_MAP_Point.hasNext())
				{
					MAP_point CheckMAP_Point = it_MAP_Point.next();
					if(CheckMAP_Point.contains(e.getX(),e.getY()) == true)
					{
						if(e.getButton() == MouseEvent.BUTTON1)
						{
							Map_PointToMove = CheckMAP_Point;
							Map_Point_KEYB   = Map_PointToMove;
							KeybActivePoint = MAP_Point_Ar.indexOf(Map_Point_KEYB);
							Active = true;
							
							if(it_MAP_Point.hasPrevious())
							{
								
								if(it_MAP_Point.previousIndex() > 0)
								{
									PrevRecX = (int)MAP_Point_Ar.get(it_MAP_Point.previousIndex()-1).GetCenterX();
								}
								else
								{
									PrevRecX = RectangleX;
								}
							}
							
							if(MAP_Point_Ar.size() > it_MAP_Point.nextIndex()) 
							{
								NextRecX = MAP_Point_Ar.get(it_MAP_Point.nextIndex()).x;
							}
							else
							{
								NextRecX = RectangleWidth;
							}
							
							
						}
						else
						{
							if((CheckMAP_Point != MAP_Point_Ar.get(0)) && (CheckMAP_Point != MAP_Point_Ar.get(MAP_Point_Ar.size()-1)))
								MAP_Point_to_delete = CheckMAP_Point;
						}
					}
				}
				if(MAP_Point_to_delete != null)
				{
					SendMap.setBackground(Color.RED);
					MAP_Point_Ar.remove(MAP_Point_to_delete);
					KeybActivePoint = 0;
					repaint();
				}
			}
			
		
		
	}

	@Override
	public void mouseReleased(MouseEvent e) 
	{
		/*TPS. Adjust grid after drop point*/
		if((Tps_PointToMove != null) && ((Tps_PointToMove != TPS_Point_Ar.get(0)) && (Tps_PointToMove != TPS_Point_Ar.get(TPS_Point_Ar.size()-1))) )
		{
			// Clamps the drop to 10 px inside the neighbour limits, then truncates to a multiple
			// of 10 stored units (1 %): a drop at 537 gives 530.
			int AdjPercent;
			if(e.getX() >= NextRecX)
				AdjPercent = (int)GetTPS_Percent_ByX(NextRecX-10);
			else
				if(e.getX() <= PrevRecX)
					AdjPercent = (int)GetTPS_Percent_ByX(PrevRecX+10);
				else
					AdjPercent = (int)GetTPS_Percent_ByX(e.getX());
			Tps_PointToMove.Percent   = ((AdjPercent /10) *10);
		}
		
		/*MAP. Adjust grid after drop point*/
		if((Map_PointToMove != null) && ((Map_PointToMove != MAP_Point_Ar.get(0)) && (Map_PointToMove != MAP_Point_Ar.get(MAP_Point_Ar.size()-1))) )
		{
			// Same clamp; pressure is truncated to a multiple of 10, which is 0.01 bar, so 1234
			// becomes 1230.
			int AdjPressure;
			if(e.getX() >= NextRecX)
				AdjPressure = (int)GetMAP_Pressure_ByX(NextRecX-10);
			else
				if(e.getX() <= PrevRecX)
					AdjPressure = (int)GetMAP_Pressure_ByX(PrevRecX+10);
				else
					AdjPressure = (int)GetMAP_Pressure_ByX(e.getX());
			
			
			Map_PointToMove.Pressure   = ((AdjPressure /10) *10);
		}
		
		/*RPM adjust grid alfter drop point*/
		if(RPM_PointToMove != null)
		{
			// The angle snaps to whole degrees for every point, endpoints included: 137 becomes
			// 140 and 133 becomes 130. A negative value such as -37 gives -30, because % keeps the
			// sign and the remainder -7 is not above 5.
			int AdjAngle = (int)GetAngle_ByY(e.getY());
			System.out.println("AdjAngle = " +AdjAngle);
			RPM_PointToMove.Angle = ((AdjAngle /10) *10);
			
			if(AdjAngle % 10 > 5)
			{
				RPM_PointToMove.Angle += 10;
			}
			
			// RPM snapping applies to inner points only, with the same 10 px clamp used for TPS
			// and MAP.
			if((RPM_PointToMove != RPM_Point_Ar.get(0)) && (RPM_PointToMove != RPM_Point_Ar.get(RPM_Point_Ar.size()-1)) )
			{
				int AdjRPM;
				if(e.getX() >= NextRecX)
					AdjRPM = (int)GetRPM_ByX(NextRecX-10);
				else
					if(e.getX() <= PrevRecX)
						AdjRPM = (int)GetRPM_ByX(PrevRecX+10);
					else
						AdjRPM = (int)GetRPM_ByX(e.getX());
				
				// Snaps RPM to the nearest multiple of 100: 2345 becomes 2300 and 2351 becomes 2400.
				RPM_PointToMove.RPM   = ((AdjRPM /100) *100);
				
				if(AdjRPM % 100 > 50)
				{
					RPM_PointToMove.RPM += 100;
				}
			}
				
		}
		
		// Clearing all three drag targets ends the drag whichever curve was being edited.
		RPM_PointToMove = null;
		Tps_PointToMove = null;
		Map_PointToMove = null;
		
		Active = false;
		repaint();
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		
	}

	@Override
	public void mouseExited(MouseEvent e) {
		
	}
	
	/**
	 * Splits the height at the zero line: positive angles scale over the part above it and
	 * negative ones over the part below. With height 400 and a 200 negative range, zero sits 200
	 * px down, angle 100 lands 100 px above it and -100 lands 100 px below it. Half the point
	 * height is subtracted so the value marks the oval's centre.
	 */
	double GetY_ByAngle(int Angle_in)
	{
		
		int Y_Zero_offset = (RectangleHeight * (int)MaxPositveAngle) / ((int)MaxNegativeAnglr + (int)MaxPositveAngle);
		double retY;
		if(Angle_in >= 0 )
		{
			retY =  (Angle_in * Y_Zero_offset)/MaxPositveAngle;
		}
		else
		{
			retY = (Angle_in * (RectangleHeight - Y_Zero_offset))/MaxNegativeAnglr;
		}
		
		return (Y_Zero_offset - retY) + RectangleY - (PointSize.Hei / 2);
		
	}
	
	/**
	 * Inverse of GetY_ByAngle for a cursor y, without the half-point offset. Above the plot it
	 * returns the top value, below it the negative limit. Example: height 400, no negative range,
	 * plot top 20: y 220 gives -(220-420)*200/400 = 100.
	 */
	double GetAngle_ByY(double y_in)
	{
		if(y_in <= RectangleY)
			return  MaxPositveAngle;
		 
		if(y_in > RectangleHeight+RectangleY)
			return  -MaxNegativeAnglr;
		
		double Angle;
		
		int Y_Zero_offset = (RectangleHeight * (int)MaxPositveAngle) / ((int)MaxNegativeAnglr + (int)MaxPositveAngle);
		int HalfY = Y_Zero_offset + RectangleY;
		
			if(y_in <= HalfY)
			{
				Angle = ((-1.0) * ((y_in - HalfY) * MaxPositveAngle)) / Y_Zero_offset;
				
			}
			else
			{
				Angle = ((-1.0) * ((y_in - HalfY) * MaxNegativeAnglr)) / (RectangleHeight - Y_Zero_offset);
			} 

			return Angle; 
	
	}
	
	/**
	 * Linear mapping: stored RPM 3750 on a 750 px plot starting at x 30 lands at 405, less half
	 * the point width.
	 */
	double GetX_ByRPM(int RPM_in)
	{
		
		return  ((RPM_in * RectangleWidth) /MaximumRPM) + RectangleX - (PointSize.Wid / 2);
	}
	/**
	 * Inverse for a cursor x, with no point offset: x 405 on the same plot gives 3750.
	 */
	double GetRPM_ByX(double x_in)
	{

		return  ((x_in - RectangleX) * MaximumRPM) / RectangleWidth;
	}
	
	/**
	 * Multiply 0 is the top edge and 200 the bottom, which is why device multipliers are stored as
	 * 200 minus their value.
	 */
	double GetY_ByMultiply(int Mult_in)
	{
		return ((Mult_in * RectangleHeight))/TPS_MaximumMultiply + RectangleY - (PointSize.Hei /2) ;
	}
	
	/**
	 * Inverse for a cursor y: the top edge gives 0 and the bottom gives 200.
	 */
	double GetMultiply_ByY(double y_in)
	{
		return  ((y_in - RectangleY) * TPS_MaximumMultiply) / RectangleHeight;
	}
	
	/**
	 * Stored percent 1000 maps to the right edge, less half the point width.
	 */
	double GetX_ByTPS_Percent(int Percent_in)
	{
		return  ((Percent_in * RectangleWidth) /TPS_MaximumPercent) + RectangleX - (PointSize.Wid / 2);
	}
	
	/**
	 * Inverse for a cursor x: the left edge gives 0 and the right edge gives 1000.
	 */
	double GetTPS_Percent_ByX(double x_in)
	{
		return  ((x_in - RectangleX) * TPS_MaximumPercent) / RectangleWidth;
	}
	
	/**
	 * Same vertical mapping as TPS, scaled by the MAP maximum multiply.
	 */
	double GetY_MAP_ByMultiply(int Mult_in)
	{
		return ((Mult_in * RectangleHeight))/MAP_MaximumMultiply + RectangleY - (PointSize.Hei /2) ;
	}
	
	/**
	 * Stored pressure 4000 maps to the right edge, less half the point width.
	 */
	double GetX_ByMAP_Pressure(int Pressure_in)
	{
		return  ((Pressure_in * RectangleWidth) /MAP_MaximumPressure) + RectangleX - (PointSize.Wid / 2);
	}
	
	/**
	 * Inverse for a cursor x: the right edge gives 4000.
	 */
	double GetMAP_Pressure_ByX(double x_in)
	{
		return  ((x_in - RectangleX) * MAP_MaximumPressure) / RectangleWidth;
	}
	
	/**
	 * Inverse for a cursor y, matching GetY_MAP_ByMultiply.
	 */
	double Get_MAP_Multiply_ByY(double y_in)
	{
		return  ((y_in - RectangleY) * MAP_MaximumMultiply) / RectangleHeight;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) 
	{
		// A radio button switches the grid counts and label source and moves the keyboard
		// selection to the first point of that curve. The default buttons load curves and send all
		// maps at once; Read asks the device for the selected curve only.
		if(e.getSource() == RpmSel)
		{
			NumberOfHorizLines = RPM_NumberOfHorizontal;
			NumberOfVertLines = RPM_NumberOfVertialLines;
			KeybActivePoint = 0;
			RPM_Point_KEYB   = RPM_Point_Ar.get(KeybActivePoint);
			
			GetScale_ptr = RpmScale;
		}
		else if(e.getSource() == TpsSel)
		{
			NumberOfHorizLines = TPS_NumberOfHorizontal;
			NumberOfVertLines = TPS_NumberOfVertialLines;
			KeybActivePoint = 0;
			Tps_Point_KEYB   = TPS_Point_Ar.get(KeybActivePoint);
			GetScale_ptr = TpsScale;
			
		}
		else if(e.getSource() == MapSel)
		{

			NumberOfHorizLines = MAP_NumberOfHorizontal;
			NumberOfVertLines = MAP_NumberOfVertialLines;
			KeybActivePoint = 0;
			Map_Point_KEYB   = MAP_Point_Ar.get(KeybActivePoint);
			
			GetScale_ptr = MapScale;
		}
		else if(e.getSource() == SendMap)
		{
			
				SendMap.setBackground(null);
					SendAllMaps();
				
			
			
		}
		else if(e.getSource() == DefLPG)
		{
			
				MapDefault_LPG();
				SendMap.setBackground(null);
				SendAllMaps();
		}
		else if(e.getSource() == DefCNG)
		{
			MapDefault_CNG();
			SendMap.setBackground(null);
			SendAllMaps();
		}
		else if(e.getSource() == ReadMap)
		{
			if(RpmSel.isSelected())
			{
				parent.SerialCommunication.SendReadRPM_Map();
			}
			if(TpsSel.isSelected())
			{
				parent.SerialCommunication.SendReadTPS_Map();
			}
			if(MapSel.isSelected())
			{
				parent.SerialCommunication.SendReadMAP_Map();
			}
		}
		else if(e.getSource() == ResetMap)
		{
			ResetMapGraph();
		}
		
		repaint();
	}
	
	
	
	
	/**
	 * Replaces the TPS curve, converting each device multiplier to stored form, so [500,150]
	 * becomes percent 500 with multiply 50. Points are added in the given order, without sorting.
	 */
	public void DrawTPS_Map_From_array(MapStorage ms){
	
		TPS_Point_Ar.clear();
		// The keyboard selection goes back to the first point, which every curve has.
		KeybActivePoint = 0;
		for(int i = 0;i < ms.NumberOfPoints;i++)
		{
			TPS_Point_Ar.add(new TPS_point(ms.PointsArray[i][0],TPS_MaximumMultiply - ms.PointsArray[i][1]));
		}
		repaint();
	}
	
	/**
	 * Device RPM loses 500 and the angle is multiplied by ten, so [1000,6] becomes RPM 500 at
	 * angle 60, which is 6°.
	 */
	public void DrawRPM_Map_From_array(MapStorage ms){
			
		RPM_Point_Ar.clear();
		KeybActivePoint = 0;
		for(int i = 0;i < ms.NumberOfPoints;i++)
		{
			RPM_Point_Ar.add(new RPM_point(ms.PointsArray[i][0] - 500,10 * ms.PointsArray[i][1]));
		}
		
		double minAngle = RPM_Point_Ar.stream().mapToDouble(RPM_point::GetAngle).min().orElse(Double.MAX_VALUE);
		
		/*If minimal angle from imported map is less than 0.Then set checkbox*/
		if(minAngle < 0)
		{
			// Ticking the box fires its item listener, which widens the axis down to -20°.
			NegativeAngle_CheckBox.setSelected(true);
		}
		repaint();
		
	}
	
	public void DrawMAP_Map_From_array(MapStorage ms){
		
		MAP_Point_Ar.clear();
		KeybActivePoint = 0;
		for(int i = 0;i < ms.NumberOfPoints;i++)
		{
			MAP_Point_Ar.add(new MAP_point(ms.PointsArray[i][0],MAP_MaximumMultiply - ms.PointsArray[i][1]));
		}
		repaint();
	}
	
	
	
	
	/**
	 * Builds text in the same shape the default maps are parsed from, with RPM in device form and
	 * the angle in whole degrees. Points 0/0 and 7500/60 give {"POI":2,"AR":"[[500,0],[8000,6]]"}.
	 */
	public String GetRPM_map_String(){
		
		String MapString    = "";
		String MapString_out = "{\"POI\":";
		
		MapString_out += RPM_Point_Ar.size();
		MapString_out += ",\"AR\":\"[";
		
		it_RPM_Point = RPM_Point_Ar.listIterator();
		while(it_RPM_Point.hasNext())
		{
			RPM_point LocPoint_str = it_RPM_Point.next();
			MapString += "[" + (int)(LocPoint_str.RPM + 500) + "," + ((int)LocPoint_str.Angle /10) + "],";
		}
		
		// Drops the trailing comma left by the last entry.
		MapString_out += MapString.substring(0,MapString.length() - 1);
		MapString_out += "]\"}";
		
		return MapString_out;
	}
	 
	/**
	 * Sends the curve in device units as RMAP=MAP=[rpm:deg,...], for example
	 * RMAP=MAP=[500:0,8000:6], and prints the point list to the console.
	 */
	public void RPM_SendMap(){
		
		String LocPoint;
		String MapString    = "";
		
		it_RPM_Point = RPM_Point_Ar.listIterator();
		while(it_RPM_Point.hasNext())
		{
			RPM_point LocPoint_str = it_RPM_Point.next();
			LocPoint = new String((int)(LocPoint_str.RPM + 500) + ":" + (1 *((int)LocPoint_str.Angle /10)) + ",");
			MapString += LocPoint;
		}
		
		parent.SerialCommunication.ComSendString("RMAP=MAP=[" + MapString.substring(0,MapString.length() - 1) + "]");
		System.out.println(MapString);
	}
	
	/**
	 * Same text shape as the RPM export, with the multiplier turned back to device form: stored
	 * [500,50] becomes [500,150].
	 */
	public String GetTPS_map_String()
	{
		String MapString    = "";
		String MapString_out = "{\"POI\":";
		
		MapString_out += TPS_Point_Ar.size();
		MapString_out += ",\"AR\":\"[";
		
		it_TPS_Point = TPS_Point_Ar.listIterator();
		while(it_TPS_Point.hasNext())
		{
			TPS_point LocPoint_str = it_TPS_Point.next();
			MapString += "[" + (int)(LocPoint_str.Percent) + "," + (int)(TPS_MaximumMultiply - LocPoint_str.Multiply) + "],";
		}
		
		MapString_out += MapString.substring(0,MapString.length() - 1);
		MapString_out += "]\"}";
		
		return MapString_out;
	}
	
	/**
	 * Sends TMAP=MAP=[percent:multiplier,...] in device units, for example [0:100,1000:100] for
	 * the starting curve.
	 */
	public void TPS_SendMap(){
		
		String LocPoint;
		String MapString    = "";
		
		it_TPS_Point = TPS_Point_Ar.listIterator();
		while(it_TPS_Point.hasNext())
		{
			TPS_point LocPoint_str = it_TPS_Point.next();
			LocPoint = new String((int)(LocPoint_str.Percent) + ":" + (int)(TPS_MaximumMultiply - LocPoint_str.Multiply) + ",");
			MapString += LocPoint;
		}
		
		parent.SerialCommunication.ComSendString("TMAP=MAP=[" + MapString.substring(0,MapString.length() - 1) + "]");
		System.out.println(MapString);
	}
	
	/**
	 * Same text shape, with pressure as stored and the multiplier in device form.
	 */
	public String GetMAP_map_String()
	{
		String MapString    = "";
		String MapString_out = "{\"POI\":";
		
		MapString_out += MAP_Point_Ar.size();
		MapString_out += ",\"AR\":\"[";
		
		it_MAP_Point = MAP_Point_Ar.listIterator();
		while(it_MAP_Point.hasNext())
		{
			MAP_point LocPoint_str = it_MAP_Point.next();
			MapString += "[" + (int)(LocPoint_str.Pressure) + "," + (int)(MAP_MaximumMultiply - LocPoint_str.Multiply) + "],";
		}
		
		MapString_out += MapString.substring(0,MapString.length() - 1);
		MapString_out += "]\"}";
		
		return MapString_out;
	}
	
	/**
	 * Sends MMAP=MAP=[pressure:multiplier,...] in device units.
	 */
	public void MAP_SendMap(){
		
		String LocPoint;
		String MapString    = "";
		
		it_MAP_Point = MAP_Point_Ar.listIterator();
		while(it_MAP_Point.hasNext())
		{
			MAP_point LocPoint_str = it_MAP_Point.next();
			LocPoint = new String((int)(LocPoint_str.Pressure) + ":" + (int)(MAP_MaximumMultiply - LocPoint_str.Multiply) + ",");
			MapString += LocPoint;
		}
		
		parent.SerialCommunication.ComSendString("MMAP=MAP=[" + MapString.substring(0,MapString.length() - 1) + "]");
		System.out.println(MapString);
	}

	@Override
	public void keyPressed(KeyEvent e)
	{
		// Keys act only while the maps tab is showing. Point is the keyboard point of the selected
		// curve, fetched before any key is handled.
		if(parent.TabPan.getSelectedComponent() == parent.MapsPanel) 
		{
			int PontArraySize;
			MapPointMove Point;
			
			if(RpmSel.isSelected())
			{
				Point = RPM_Point_Ar.get(KeybActivePoint);
				PontArraySize = RPM_Point_Ar.size();
			}
			else if(TpsSel.isSelected())
			{
				Point = TPS_Point_Ar.get(KeybActivePoint);
				PontArraySize = TPS_Point_Ar.size();
			}
			else
			{
				Point = MAP_Point_Ar.get(KeybActivePoint);
				PontArraySize = MAP_Point_Ar.size();
			}
			
			
			
			if(e.getKeyCode() == KeyEvent.VK_CONTROL)
			{
				KeybCtrl_Flag = true;
			}
			
			if(e.getKeyCode() == KeyEvent.VK_SHIFT)
			{
				KeybShift_Flag = true;
			}
			
			// The page, Home and End keys call the point's own step methods and leave the send
			// button colour unchanged.
			if(e.getKeyCode() == KeyEvent.VK_PAGE_UP)
			{
				Point.Fast_UP();
				repaint();
			}
				
			
			if(e.getKeyCode() == KeyEvent.VK_PAGE_DOWN ) 
			{
				Point.Fast_Down();
				repaint();
			}
			
			if(e.getKeyCode() == KeyEvent.VK_HOME)
			{
				Point.Home_Down();
				repaint();
			}
			
			if(e.getKeyCode() == KeyEvent.VK_END)
			{
				Point.End_UP();
				repaint();
				
			}
			
			if(e.getKeyCode() == KeyEvent.VK_UP ) 
			{
				SendMap.setBackground(Color.RED);
				// Negative values are allowed only when the check box is visible and ticked. It is
				// hidden for TPS and MAP, so those curves pass false.
				Point.Increment_Y_Pos(NegativeAngle_CheckBox.isVisible() ?  NegativeAngle_CheckBox.isSelected() : false);
				repaint();

			}
				
			
			if(e.getKeyCode() == KeyEvent.VK_DOWN) 
			{
				SendMap.setBackground(Color.RED);
				Point.Decrement_Y_Pos(NegativeAngle_CheckBox.isVisible() ?  NegativeAngle_CheckBox.isSelected() : false);
				repaint();

			}
				
			
			if(e.getKeyCode() == KeyEvent.VK_INSERT) //Max 15 points
			{
				// Adds a point halfway between the selected point and the next one, at the
				// selected point's height: RPM 1000 and 3000 give 2000. The new value sorts after
				// the selected point, so the index still points at the original point.
				if((KeybActivePoint < 14) && (PontArraySize < Max_pontsNumber))
				{
					if(RpmSel.isSelected())
					{
						if(KeybActivePoint < RPM_Point_Ar.size() -1)
						{
							SendMap.setBackground(Color.RED);
							RPM_Point_Ar.add(new RPM_point(RPM_Point_Ar.get(KeybActivePoint + 1).RPM + (RPM_Point_Ar.get(KeybActivePoint).RPM - RPM_Point_Ar.get(KeybActivePoint + 1).RPM)/2,
					 					RPM_Point_Ar.get(KeybActivePoint).Angle));
	   						Collections.sort(RPM_Point_Ar,new RPM_XPosCmp());
							RPM_Point_KEYB   = RPM_Point_Ar.get(KeybActivePoint);
							
						}
					}
					if(TpsSel.isSelected())
					{
						if(KeybActivePoint < TPS_Point_Ar.size() -1)
						{
							SendMap.setBackground(Color.RED);
							TPS_Point_Ar.add(new TPS_point(TPS_Point_Ar.get(KeybActivePoint + 1).Percent + (TPS_Point_Ar.get(KeybActivePoint).Percent - TPS_Point_Ar.get(KeybActivePoint + 1).Percent)/2,
					 					TPS_Point_Ar.get(KeybActivePoint).Multiply));
	   						Collections.sort(TPS_Point_Ar,new TPS_XPosCmp());
		   					Tps_Point_KEYB   = TPS_Point_Ar.get(KeybActivePoint);
						}
					}
					if(MapSel.isSelected())
					{
						if(KeybActivePoint < MAP_Point_Ar.size() -1)
						{
							SendMap.setBackground(Color.RED);
							MAP_Point_Ar.add(new MAP_point(MAP_Point_Ar.get(KeybActivePoint + 1).Pressure + (MAP_Point_Ar.get(KeybActivePoint).Pressure - MAP_Point_Ar.get(KeybActivePoint + 1).Pressure)/2,
			 							MAP_Point_Ar.get(KeybActivePoint).Multiply));
							Collections.sort(MAP_Point_Ar,new MAP_XPosCmp());
		   					Map_Point_KEYB   = MAP_Point_Ar.get(KeybActivePoint);
						}
					}
						repaint();
				}
			}
			
			// Only inner points can be deleted. The selection then falls on the point that moved
			// into that index, which is the old right neighbour.
			if((e.getKeyCode() == KeyEvent.VK_DELETE )&& (KeybActivePoint >0) && (KeybActivePoint < PontArraySize-1))
			{
				SendMap.setBackground(Color.RED);
				if(RpmSel.isSelected())
				{
					RPM_Point_Ar.remove(KeybActivePoint);
					RPM_Point_KEYB   = RPM_Point_Ar.get(KeybActivePoint);
				}
				if(TpsSel.isSelected())
				{
					TPS_Point_Ar.remove(KeybActivePoint);
					Tps_Point_KEYB   = TPS_Point_Ar.get(KeybActivePoint);
				}
				
				if(MapSel.isSelected())
				{
					MAP_Point_Ar.remove(KeybActivePoint);
					Map_Point_KEYB   = MAP_Point_Ar.get(KeybActivePoint);
				}
				repaint();
			}
			
			if(e.getKeyCode() == KeyEvent.VK_RIGHT) 
			{
				// Shift+Right cycles RPM, TPS, MAP and back to RPM. setSelected fires no action
				// event, so the grid counts and label source are set here instead of in
				// actionPerformed.
				if(KeybShift_Flag == true)
				{
					if(RpmSel.isSelected())
					{
						NumberOfHorizLines = TPS_NumberOfHorizontal;
						NumberOfVertLines = TPS_NumberOfVertialLines;
						TpsSel.setSelected(true);
						GetScale_ptr = TpsScale;
					}
					else if(TpsSel.isSelected())
					{
						NumberOfHorizLines = MAP_NumberOfHorizontal;
						NumberOfVertLines = MAP_NumberOfVertialLines;;
						MapSel.setSelected(true);
						GetScale_ptr = MapScale;
					}
					else
					{
						NumberOfHorizLines    = RPM_NumberOfHorizontal;
						NumberOfVertLines     = RPM_NumberOfVertialLines;
						RpmSel.setSelected(true);
						GetScale_ptr = RpmScale;
					}
					KeybActivePoint = 0;
						
				}
				else if(KeybCtrl_Flag == true)
				{
					// Ctrl+Right steps the selection right and wraps from the last point to the
					// first.
					if(KeybActivePoint < PontArraySize-1)
					{
						KeybActivePoint++;
					}
					else
					{
						KeybActivePoint = 0;
					}
				}
				else
				{
					// A plain arrow moves inner points only, and passes the next point's value as
					// the limit.
					if((KeybActivePoint != 0 ) && (KeybActivePoint < PontArraySize-1))
					{
						SendMap.setBackground(Color.RED);
						if(RpmSel.isSelected())
						{
							Point.MoveRight(RPM_Point_Ar.get(KeybActivePoint + 1).RPM);
						}
						else if(TpsSel.isSelected())
						{
							Point.MoveRight(TPS_Point_Ar.get(KeybActivePoint + 1).Percent);
						}
						else
						{
							Point.MoveRight(MAP_Point_Ar.get(KeybActivePoint + 1).Pressure);
						}
					}
				}
				
				// Refreshes the keyboard point so the highlight and readout follow the new index
				// or curve.
				if(RpmSel.isSelected())
				{
					RPM_Point_KEYB = RPM_Point_Ar.get(KeybActivePoint);
				}
				else if(TpsSel.isSelected())
				{
					Tps_Point_KEYB = TPS_Point_Ar.get(KeybActivePoint);
				}
				else
				{
					Map_Point_KEYB = MAP_Point_Ar.get(KeybActivePoint);
				}
				
			    repaint();
			}
			
			if(e.getKeyCode() == KeyEvent.VK_LEFT) 
			{
				if(KeybShift_Flag == true)
				{
					// Shift+Left cycles the other way: RPM, MAP, TPS and back to RPM.
					if(RpmSel.isSelected())
					{
						NumberOfHorizLines = MAP_NumberOfHorizontal;
						NumberOfVertLines = MAP_NumberOfVertialLines;
						MapSel.setSelected(true);
						GetScale_ptr = MapScale;
					}
					else if(TpsSel.isSelected())
					{
						NumberOfHorizLines    = RPM_NumberOfHorizontal;
						NumberOfVertLines     = RPM_NumberOfVertialLines;
						RpmSel.setSelected(true);
						GetScale_ptr = RpmScale;
					}
					else
					{
						NumberOfHorizLines = TPS_NumberOfHorizontal;
						NumberOfVertLines = TPS_NumberOfVertialLines;
						TpsSel.setSelected(true);
						GetScale_ptr = TpsScale;	
					}
					KeybActivePoint = 0;
						
				}
				else if(KeybCtrl_Flag == true)
				{	
					// Ctrl+Left steps the selection left and wraps from the first point to the
					// last.
					if(KeybActivePoint > 0)
					{
						KeybActivePoint--;
					}
					else
					{
						KeybActivePoint = PontArraySize-1;
					}
				}
				else
				{	
					// Moves inner points only, and passes the previous point's value as the limit.
					if((KeybActivePoint != 0 ) && (KeybActivePoint < PontArraySize-1))
					{
						SendMap.setBackground(Color.RED);
						if(RpmSel.isSelected())
						{
							Point.MoveLeft(RPM_Point_Ar.get(KeybActivePoint - 1).RPM);
						}
						else if(TpsSel.isSelected())
						{
							Point.MoveLeft(TPS_Point_Ar.get(KeybActivePoint - 1).Percent);
						}
						else
						{
							Point.MoveLeft(MAP_Point_Ar.get(KeybActivePoint - 1).Pressure);
						}
					}
						
					
				}
					
				if(RpmSel.isSelected())
				{
					RPM_Point_KEYB = RPM_Point_Ar.get(KeybActivePoint);
				}
				else if(TpsSel.isSelected())
				{
					Tps_Point_KEYB = TPS_Point_Ar.get(KeybActivePoint);
				}
				else
				{
					Map_Point_KEYB = MAP_Point_Ar.get(KeybActivePoint);
				}
				
			    repaint();
			}
		} //If selected tab map
	}
	
	/**
	 * Loads fixed curves through the parent's parser, so they take the same path as a map read
	 * from text. The RPM load ticks the negative-angle box only if an angle is below zero, which
	 * these defaults never do.
	 */
	void MapDefault_LPG(){
		String LPG_RPM_map = "{\"POI\":5,\"AR\":\"[[500,0],[1000,0],[1000,6],[3000,6],[8000,0]]\"}";
		DrawRPM_Map_From_array(parent.UartParser.Parse_Map(LPG_RPM_map));
		
		String LPG_TPS_map = "{\"POI\":2,\"AR\":\"[[0,100],[1000,100]]\"}";
		DrawTPS_Map_From_array(parent.UartParser.Parse_Map(LPG_TPS_map));	
		
		String LPG_MAP_map = "{\"POI\":4,\"AR\":\"[[0,0],[350,0],[900,100],[4000,100]]\"}";
		DrawMAP_Map_From_array(parent.UartParser.Parse_Map(LPG_MAP_map));
	}
	
	/**
	 * Same as the LPG defaults except that the raised RPM section is 12 instead of 6.
	 */
	void MapDefault_CNG(){
		String LPG_RPM_map = "{\"POI\":5,\"AR\":\"[[500,0],[1000,0],[1000,12],[3000,12],[8000,0]]\"}";
		DrawRPM_Map_From_array(parent.UartParser.Parse_Map(LPG_RPM_map));
		
		String LPG_TPS_map = "{\"POI\":2,\"AR\":\"[[0,100],[1000,100]]\"}";
		DrawTPS_Map_From_array(parent.UartParser.Parse_Map(LPG_TPS_map));	
		
		String LPG_MAP_map = "{\"POI\":4,\"AR\":\"[[0,0],[350,0],[900,100],[4000,100]]\"}";
		DrawMAP_Map_From_array(parent.UartParser.Parse_Map(LPG_MAP_map));
	}
	
	/**
	 * Restores the two-point starting curves and sends them straight away, clearing the send
	 * button colour.
	 */
	void ResetMapGraph(){
		SendMap.setBackground(null);
		KeybActivePoint = 0;
		RPM_Point_Ar.clear();
	    RPM_Point_Ar.add(new RPM_point(0,    0));
	    RPM_Point_Ar.add(new RPM_point(MaximumRPM, 0));

	    TPS_Point_Ar.clear();
	    TPS_Point_Ar.add(new TPS_point(0,    100));
	    TPS_Point_Ar.add(new TPS_point(TPS_MaximumPercent, 100));
	    
	    MAP_Point_Ar.clear();
	    MAP_Point_Ar.add(new MAP_point(0,    100));
	    MAP_Point_Ar.add(new MAP_point(MAP_MaximumPressure, 100));
	    
	    SendAllMaps();
	    
	    repaint();
	    
	}

	@Override
	public void keyReleased(KeyEvent e) 
	{
		// Releasing Ctrl or Shift clears its flag, so the arrows go back to their plain behaviour.
		if(e.getKeyCode() == KeyEvent.VK_CONTROL)
		{
			KeybCtrl_Flag = false;
		}
		
		if(e.getKeyCode() == KeyEvent.VK_SHIFT)
		{
			KeybShift_Flag = false;
		}
	}

	@Override
	public void keyTyped(KeyEvent e) {
		
		
	}
	
	/**
	 * Sends the RPM, TPS and MAP maps in that order with a 200 ms pause after each, blocking the
	 * calling thread for about 600 ms. An interrupt is printed, and any sends not yet made are
	 * skipped.
	 */
	public void SendAllMaps(){
		try {
			
				RPM_SendMap();
				Thread.sleep(200);
				TPS_SendMap();
				Thread.sleep(200);
				MAP_SendMap();
				Thread.sleep(200);
		} catch (InterruptedException e1) {
			
			e1.printStackTrace();
		}
	}
	
	/**
	 * Reloads the text of the localized controls. The RPM, MAP, CNG and LPG labels are fixed and
	 * stay as they are.
	 */
	public void updateLanguage() {
	     
	     SendMap.setText(parent.getString_My("MapGraph.SendMap"));
		 ReadMap.setText(parent.getString_My("MapGraph.ReadMap"));
		 ResetMap.setText(parent.getString_My("MapGraph.Reset"));
		 TpsSel.setText(parent.getString_My("Settings.TPS_Panel_Border"));
		 NegativeAngle_CheckBox.setText(parent.getString_My("MapGrph.NegativeAngle_CheckBox"));

	}

}
