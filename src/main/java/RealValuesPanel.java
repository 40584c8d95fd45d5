/*
 * Draws a fixed two-column table of live device readings from a shared RealValues object, with two
 * RozGauge dials and a KmeLogo placed below it at absolute bounds. The constructor works out all
 * geometry once from the box it is given. paintComponent reads the RealVals fields again on every
 * Swing repaint, so whatever updates RealVals must also trigger a repaint before new values show.
 * Each row's top edge is its index in the nested RelValPosEnum times FieldHeight. The mouse
 * handlers keep hover flags and, on a click, can send a map-use toggle through
 * App.SerialCommunication.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;

public class RealValuesPanel extends JPanel implements MouseListener, MouseMotionListener
{
	private static final long serialVersionUID = 1L;
	int xPos, yPos;
	int Width;
	int Height;
	/**
	 * Shared value holder, read on every paint and never written here, so the table is only as
	 * fresh as the last repaint.
	 */
	RealValues RealVals;
	app App;
	/**
	 * Click gate: mouseClicked sends the map toggle only while this is true, and mouseExited sets
	 * it back to false.
	 */
	boolean UseMapActive;
	Rectangle UseMapButton;
	
	KmeLogo TapoLogo;
	
	RozGauge Cam1_Angle, Cam2_Angle;
	
	/**
	 * Hover flag for UseRepButton, set and cleared in mouseMoved so that a repaint happens only
	 * when the pointer crosses the rectangle's edge.
	 */
	boolean UseRepActive;
	Rectangle UseRepButton;
	
	Color ActiveButtonColor;
	Font ArialBoldFont;

	String RPM_Lab;
	String EEP_err_Lab; 
	String Real_Angle_Lab; 
	String Req_Angle_Lab; 
	String Use_Map_Lab; 
	String Repeater_Lab;
	String Move_Sig_Lab;
	String Lost_Sync_Lab;
	String Noise_Lab;
	String TPS_V_Lab;
	String TPS_Proc_Lab;
	String Vbatt_Lab;
	String Gas_Lab;	
	
	// Обновить надписи при переключении языка
	void updateLanguage()
	{
		// Each label comes from App.getString_My with a key prefixed by the class name. This
		// method only reassigns the fields, so the caller must repaint before the new text
		// appears. MAP, VER SW, VER HW and S/N are literal strings in paintComponent and do not
		// change with the language.
		RPM_Lab=App.getString_My("RealValuesPanel.RPM_Lab");
		EEP_err_Lab=App.getString_My("RealValuesPanel.EEP_err_Lab"); 
		Real_Angle_Lab=App.getString_My("RealValuesPanel.Real_Angle_Lab"); 
		Req_Angle_Lab=App.getString_My("RealValuesPanel.Req_Angle_Lab"); 
		Use_Map_Lab=App.getString_My("RealValuesPanel.Use_Map_Lab"); 
		Repeater_Lab=App.getString_My("RealValuesPanel.Repeater_Lab");
		Move_Sig_Lab=App.getString_My("RealValuesPanel.Move_Sig_Lab");
		Lost_Sync_Lab=App.getString_My("RealValuesPanel.Lost_Sync_Lab");
		Noise_Lab=App.getString_My("RealValuesPanel.Noise_Lab");
		TPS_V_Lab=App.getString_My("RealValuesPanel.TPS_V_Lab");
		TPS_Proc_Lab=App.getString_My("RealValuesPanel.TPS_Proc_Lab");
		Vbatt_Lab=App.getString_My("RealValuesPanel.Vbatt_Lab");
		Gas_Lab=App.getString_My("RealValuesPanel.Gas_Lab");
	}
	

    // Высота поля надписей
    final int FieldHeight=25; 
	
	// Положение вертикальной разделительной полоски
	int SecondColumnTextXpos; // Вычисляется при создании
	/**
	 * Offset from xPos of the divider between the label and value columns. Placing it 89 pixels
	 * from the right edge keeps the value column the same width whatever w is.
	 */
	int CenterLineX; // Вычисляется при создании
	public RealValuesPanel(int x, int y, int w, int h, RealValues rval, app A)
	{

		// The table origin sits 10 pixels right of and 20 pixels below the given corner. Height is
		// h minus 275 and serves both as the height of the cleared area and as the anchor for the
		// gauges below.
		xPos = x + 10;
		yPos = y + 20;
		Width=w; // Ширина панели со значениями на экране
		Height=h - 275;
		
        // Позиция вертикальной полоски
        CenterLineX=w-89;
        // Example with w = 250: the divider is at 161 and the value text at 180, both added to
        // xPos, and status fills span Width-CenterLineX-1 = 88 pixels right of the divider.
        SecondColumnTextXpos=CenterLineX+19;
		// The preferred size is fixed at 260x750 whatever the constructor arguments are, so an
		// enclosing layout sizes this panel from these numbers.
		setPreferredSize(new Dimension(260,750));
		RealVals = rval;

		App=A;
		// Must run after App is assigned, because every label lookup goes through App.
		updateLanguage();

		UseRepActive=false;
		// Rectangle in panel coordinates, not offset by xPos or yPos; for Width 250 it spans x 111
		// to 249 and y 126 to 150.
		UseRepButton=new Rectangle(111, 126, Width - 112, 24);
		ActiveButtonColor = new Color(79, 140, 232, 200);
		
		ArialBoldFont=new Font("SansSerif", Font.BOLD, 16);
		Cam1_Angle=new RozGauge(1);
		Cam2_Angle=new RozGauge(2);
		
		// The two dials sit side by side, 115 pixels square each, with their top 40 pixels above
		// Height + yPos. These bounds hold only because the layout is set to null below.
		Cam1_Angle.setBounds(10, Height + yPos - 40 , 115, 115);
		Cam2_Angle.setBounds(125, Height + yPos - 40 ,115, 115);
		
		TapoLogo=new KmeLogo();
		// The logo's y is Height + 100 with no yPos added, so it is placed relative to the panel's
		// top edge rather than the table's.
		TapoLogo.setBounds(10, Height + 100, 230, 230);
		
		setLayout(null);
		add(Cam1_Angle);
		add(Cam2_Angle);
		add(TapoLogo);

		
		addMouseListener(this);
		addMouseMotionListener(this);

	}
	
	
	
	
    @Override
    public void paintComponent(Graphics g)
    {
    	// The whole component is cleared to the background colour first, because every row is
    	// redrawn from scratch on each paint.
    	Graphics2D g2 =  (Graphics2D) g;
    	g2.setFont(ArialBoldFont);
        g2.setColor(getBackground());
        // Закрашиваем все
        g2.fillRect(0, 0, this.getWidth(), this.getHeight());
        // Закрашиваем тот участок где будет рисоваться
        
        g2.fillRect(xPos, yPos, Width, Height );
        
        // Рамки
        g2.setColor(Color.BLACK);
        // Разлиновка, по числу записей
        for (int i = 1; i < RelValPosEnum.GetNumberOfFields(); i++) 
        {
        	// Only the inner separators are drawn here, i from 1 to 14 for 15 rows; the outer
        	// border comes from drawRect below.
        	g2.drawLine(xPos , yPos + (FieldHeight*i) , xPos + Width - 1 , yPos + (FieldHeight*i));	
        }
        

        // Вертикальные разделители
        g2.drawLine(xPos+CenterLineX-1, yPos, xPos+CenterLineX-1, (FieldHeight*(RelValPosEnum.GetNumberOfFields())) + 20);
        
        // The border is FieldHeight times the field count, 25 x 15 = 375 pixels high. The divider
        // above ends at the fixed y 395, which matches this bottom edge when yPos is 20.
        g2.drawRect(xPos, yPos, Width-1, FieldHeight*RelValPosEnum.GetNumberOfFields()); 


        // ОБОРОТЫ
		g2.drawString(RPM_Lab, xPos+10, yPos + 20 +(FieldHeight*RelValPosEnum.RPM.getVal()));
		// Text baselines are 20 pixels below each row's top at yPos + 25*row. While NoSignalFlag
		// is set, the RPM cell shows 0 instead of the stored value.
		g2.drawString(((RealVals.NoSignalFlag) ? 0 : RealVals.RPM )+"", xPos + SecondColumnTextXpos, yPos + 20 +(FieldHeight*RelValPosEnum.RPM.getVal()));
		
		// ОШИБКА
		if(RealVals.EEP_ErrorCode == 0) {g2.setColor(Color.GREEN);} else {g2.setColor(Color.RED);}
		// Status cells are filled from one pixel below the row line and one pixel right of the
		// divider, 24 pixels high, so the grid lines stay visible. Error code 0 gives green and
		// any other code red.
		g2.fillRect(xPos + CenterLineX,yPos + 1 + FieldHeight * RelValPosEnum.ERROR.getVal(), Width-CenterLineX-1  , FieldHeight-1 );
		g2.setColor(Color.BLACK);
		
		g2.drawString(EEP_err_Lab, xPos+10, yPos + 20 +(FieldHeight*RelValPosEnum.ERROR.getVal()));
		g2.drawString(RealVals.EEP_ErrorCode+"", xPos + SecondColumnTextXpos, yPos + 20 +(FieldHeight*RelValPosEnum.ERROR.getVal()));
		
		// ТЕКУЩИЙ УГОЛ
		g2.drawString(Real_Angle_Lab, xPos+10, yPos + 20 +(FieldHeight*RelValPosEnum.ADV_ANG.getVal()));
		// The same no-signal rule applies here: the real angle reads 0.0 while NoSignalFlag is
		// true, but the requested angle on the next row is always shown as stored.
		g2.drawString((RealVals.NoSignalFlag ? 0.0f : RealVals.RealAngle)+" ", xPos+SecondColumnTextXpos, yPos + 20 + (FieldHeight * RelValPosEnum.ADV_ANG.getVal()));
		
		// ТРЕБУЕМЫЙ УГОЛ
		g2.drawString(Req_Angle_Lab, xPos+10, yPos + 20 +(FieldHeight*RelValPosEnum.REQ_ANG.getVal()));
		g2.drawString(""+RealVals.RequestedAngle+" ", xPos+SecondColumnTextXpos, yPos + 20 +(FieldHeight*RelValPosEnum.REQ_ANG.getVal()));
		
		// ИСПОЛЬЗОВАНИЕ КАРТЫ
	        if(RealVals.UseMap) {g2.setColor(Color.GREEN);} else {g2.setColor(Color.RED);}
	        
	        //УПРАВЛЕНИЕ РЕПИТЕРАМ 
	        if(RealVals.RepeaterStatus) {g2.setColor(Color.GREEN);} else {g2.setColor(Color.RED);}
	    	// Закрашиваем прямоугольник
	    	g2.fillRect(xPos + CenterLineX,yPos + 1 + FieldHeight*RelValPosEnum.REPEATER.getVal(),Width-CenterLineX-1, FieldHeight-1);
	        // СТРОКА УПРАВЛЕНИЕ	
	    	g2.setColor(Color.BLACK);
	    	g2.drawString(Repeater_Lab, xPos+10, yPos + 20 +(FieldHeight*RelValPosEnum.REPEATER.getVal()));
		    // The cell colour was already chosen from RepeaterStatus above; this branch only picks
		    // the ON or OFF text drawn over it in black.
		    if(RealVals.RepeaterStatus)
		    {
		    String Rep_ON = "ON";
		    	// Помещяем повоерх строку строку
		    	g2.drawString(Rep_ON, xPos+SecondColumnTextXpos, yPos + 20 +(FieldHeight*RelValPosEnum.REPEATER.getVal()));

		    }
		    else
		    {
		    String Rep_OFF = "OFF";
		    	// Помещяем повоерх строку строку
		    	g2.drawString(Rep_OFF, xPos+SecondColumnTextXpos, yPos + 20 +(FieldHeight*RelValPosEnum.REPEATER.getVal()));
		
		    }

		// Lost Sync
		g2.drawString(Lost_Sync_Lab, xPos+10, yPos + 20 +(FieldHeight*RelValPosEnum.LOST_SYNC.getVal()));
		g2.drawString(""+RealVals.LostSync, xPos+SecondColumnTextXpos, yPos + 20 +(FieldHeight*RelValPosEnum.LOST_SYNC.getVal()));	
		// Noise	
		g2.drawString(Noise_Lab, xPos+10, yPos + 20 +(FieldHeight*RelValPosEnum.NOISE_CNT.getVal()));
		g2.drawString(""+RealVals.SyncNoise, xPos+SecondColumnTextXpos, yPos + 20 +(FieldHeight*RelValPosEnum.NOISE_CNT.getVal()));	

		g2.drawString(TPS_Proc_Lab, xPos+10, yPos + 20 +(FieldHeight*RelValPosEnum.TPS_PROC.getVal()));
		g2.drawString(RealVals.TPS_Porcent+"%", xPos+SecondColumnTextXpos, yPos + 20 +(FieldHeight*RelValPosEnum.TPS_PROC.getVal()));
		
		
	
		
    	g2.drawString("MAP[bar]", xPos+10, yPos + 20 +(FieldHeight*RelValPosEnum.MAPSENSOR.getVal()));
		// Pressure is stored in kPa and shown in bar by a float division by 100, so 101 kPa
		// displays as 1.01.
		g2.drawString(""+(((float)(RealVals.Map_kPa))/100), xPos+SecondColumnTextXpos, yPos + 20 +(FieldHeight*RelValPosEnum.MAPSENSOR.getVal()));		
		
		
		// БОРТОВОЕ НАПРЯЖЕНИЕ 
		g2.drawString(Vbatt_Lab, xPos+10, yPos + 20 +(FieldHeight*RelValPosEnum.V_BATT.getVal()));
		// Formatted to two decimals in the default locale, so 12.3456 shows as 12.35, and the
		// decimal separator follows that locale.
		g2.drawString(String.format("%.2f",RealVals.Vbatt_volt)+"", xPos+SecondColumnTextXpos, yPos + 20 +(FieldHeight*RelValPosEnum.V_BATT.getVal()));
		// ГАЗ РАБОТАЕТ 
		
        g2.drawString(Gas_Lab, xPos+10, yPos + 20 +(FieldHeight*RelValPosEnum.GAZ.getVal()));
        // This row and the move-select row share one pattern. The cell is filled with the state
        // colour, then the colour goes back to black before the text is drawn, or the text would
        // vanish into the fill.
        if(RealVals.GasState)
        {
        	g2.setColor(Color.GREEN);      		
        	// Закрашиваем прямоугольник
    		g2.fillRect(xPos + CenterLineX,yPos + 1 + FieldHeight*RelValPosEnum.GAZ.getVal(),Width-CenterLineX-1, FieldHeight-1);
	      	String GasStateOn="ON";
	       	g2.setColor(Color.BLACK);
	      	   //Помещяем повоерх строку строку
			g2.drawString(GasStateOn,xPos + SecondColumnTextXpos,yPos + 20 + (FieldHeight*RelValPosEnum.GAZ.getVal()));

        }
        else
        {
        	g2.setColor(Color.RED);      		
        	// Закрашиваем прямоугольник
    		g2.fillRect(xPos + CenterLineX,yPos + 1 + FieldHeight*RelValPosEnum.GAZ.getVal(),Width-CenterLineX-1, FieldHeight-1);
	      	String GasStateOff="OFF";
       		g2.setColor(Color.BLACK);
	      	   //Помещяем повоерх строку строку
			g2.drawString(GasStateOff,xPos+SecondColumnTextXpos,yPos + 20 +(FieldHeight*RelValPosEnum.GAZ.getVal()));

        }
        
 // АПДЭЙТ       
        if(App.FW_Chk.IsOldFirmwareInDevice())
        {
        	 // The version row gets a blue background only when the firmware checker reports old
        	 // firmware in the device. The colour returns to black afterwards either way.
        	 g2.setColor(new Color(17,130,204));
	        	// Закрашиваем прямоугольник
	        g2.fillRect(xPos + CenterLineX,yPos + 1 + FieldHeight*RelValPosEnum.VERSION.getVal(),Width-CenterLineX-1, FieldHeight-1);       
        }
        g2.setColor(Color.BLACK);
    	// Надпись
		g2.drawString("VER SW", xPos+10, yPos + 20 +(FieldHeight*RelValPosEnum.VERSION.getVal()));
			// A zero software version leaves the value cell blank, as do a zero HW_Ver and a zero
			// SerialNumber below; only the label is shown.
			if(RealVals.SoftwareVersion!=0)
			{
				g2.drawString(""+RealVals.BoloVersion+" / "+RealVals.SoftwareVersion, xPos+SecondColumnTextXpos, yPos + 20 +(FieldHeight*RelValPosEnum.VERSION.getVal()));
			}
		
			 // Версия железа
		   g2.drawString("VER HW", xPos+10, yPos + 20 +(FieldHeight*RelValPosEnum.VERSION_HW.getVal()));
				if(RealVals.HW_Ver!=0)
				{
					g2.drawString(""+RealVals.HW_Ver+" / "+RealVals.DevType, xPos+SecondColumnTextXpos, yPos + 20 +(FieldHeight*RelValPosEnum.VERSION_HW.getVal()));
				}
			
			
				g2.drawString("S/N", xPos+10, yPos + 20 +(FieldHeight*RelValPosEnum.SER_NUM.getVal()));
					if(RealVals.SerialNumber!=0)
					{
						// The serial number is zero-padded to six digits, so 1234 prints as
						// 001234; longer numbers print in full.
						g2.drawString(String.format("%06d", RealVals.SerialNumber), xPos+SecondColumnTextXpos, yPos + 20 +(FieldHeight*RelValPosEnum.SER_NUM.getVal()));
					}		 
				
				
				// СИГНАЛ ДВИЖЕНИЯ
			        g2.drawString(Move_Sig_Lab, xPos+10, yPos + 20 +(FieldHeight*RelValPosEnum.MOVE_SELECT.getVal()));
			        
			        // With no move/turn state the row shows only its label. Otherwise ON is drawn
			        // on green, OFF on red and AUTO on orange.
			        if(RealVals.MovTurnState!=null)
			        {
			        switch(RealVals.MovTurnState)
			        {
			        	case Move_turn_on :
			        	{
				        	g2.setColor(Color.GREEN);      		
				        	// Закрашиваем прямоугольник
				    		g2.fillRect(xPos + CenterLineX,yPos + 1 + FieldHeight*RelValPosEnum.MOVE_SELECT.getVal(),Width-CenterLineX-1, FieldHeight-1);
					      	String MovSelectState="ON";
					       	g2.setColor(Color.BLACK);
					      	   //Помещяем повоерх строку строку
							g2.drawString(MovSelectState,xPos + SecondColumnTextXpos,yPos + 20 + (FieldHeight*RelValPosEnum.MOVE_SELECT.getVal()));
			        	}
				        break;
			        	
			        	case Move_turn_off :
			        	{
				        	g2.setColor(Color.RED);      		
				        	// Закрашиваем прямоугольник
				    		g2.fillRect(xPos + CenterLineX,yPos + 1 + FieldHeight*RelValPosEnum.MOVE_SELECT.getVal(),Width-CenterLineX-1, FieldHeight-1);
					      	String MovSelectState="OFF";
					       	g2.setColor(Color.BLACK);
					      	   //Помещяем повоерх строку строку
							g2.drawString(MovSelectState,xPos + SecondColumnTextXpos,yPos + 20 + (FieldHeight*RelValPosEnum.MOVE_SELECT.getVal()));
			        	}
				        break;
			        	
			        	case Move_turn_auto :
			        	{
				        	g2.setColor(Color.ORANGE);      		
				        	// Закрашиваем прямоугольник
				    		g2.fillRect(xPos + CenterLineX,yPos + 1 + FieldHeight*RelValPosEnum.MOVE_SELECT.getVal(),Width-CenterLineX-1, FieldHeight-1);
					      	String MovSelectState="AUTO";
					       	g2.setColor(Color.BLACK);
					      	   //Помещяем повоерх строку строку
							g2.drawString(MovSelectState,xPos + SecondColumnTextXpos,yPos + 20 + (FieldHeight*RelValPosEnum.MOVE_SELECT.getVal()));
			        	}
				        break;
				   default :
				         break;

			        }
			        }
    }
	

	
	@Override
	public void mouseDragged(MouseEvent e) {
		
	}
	@Override
	public void mouseMoved(MouseEvent e) {
		// A repaint is requested only when the hover state changes, not on every mouse move.
		if(UseRepButton.contains(e.getX(), e.getY()))
		{
			if(!UseRepActive)
			{				
				// Пора бы кнопку и нарисовать
				UseRepActive=true;
				repaint();
			}
		}
		else
		{
			if(UseRepActive)
			{
			// Пора перерисоваться 			
			 UseRepActive=false;
			repaint();
			}
		}


		
	}
	@Override
	public void mouseClicked(MouseEvent e)
	{
		// The toggle command is sent only while UseMapActive is true; otherwise a click does
		// nothing.
		if(UseMapActive)
		{
			App.SerialCommunication.SendMapUseTogggle();
		}

	}
	
	
	
	
	@Override
	public void mouseEntered(MouseEvent e) {
		
	}
	@Override
	public void mouseExited(MouseEvent e) {
		// Leaving the panel clears both flags, so a click cannot send the map toggle until
		// UseMapActive is set again.
		UseRepActive=false;
		UseMapActive=false;
		repaint();
		
	}
	@Override
	public void mousePressed(MouseEvent e) {

	}
	@Override
	public void mouseReleased(MouseEvent e) {
		
	}
	
	/**
	 * Row order of the table: each constant's value is its row index, which paintComponent
	 * multiplies by FieldHeight to get the row's top edge.
	 */
	private enum RelValPosEnum
	{
		RPM(0),		
		GAZ(1), //GAZ WORK
	    ADV_ANG(2),
	    REQ_ANG(3),
	    TPS_PROC(4),    
	    MAPSENSOR(5),
	    V_BATT(6),
	    REPEATER(7),
	    MOVE_SELECT(8),
	    LOST_SYNC(9),
	    NOISE_CNT(10),
	    ERROR(11),
	    VERSION(12),
	    VERSION_HW(13),
	    SER_NUM(14);
	    
	    /**
	     * Row count derived from the last constant, 14 + 1 = 15. It is initialised after the
	     * constants, so SER_NUM exists here. A new last row must replace SER_NUM in this
	     * expression, or it falls outside the grid.
	     */
	    public static int NumOfField=(SER_NUM.getVal()+1);
	    
	    private final int value;
	    
	    RelValPosEnum(int Val)
	    {
	        value = Val;
	    }
	    
	    public int getVal()
	    {
	        return value;
	    }
	    
	    // Число полей привязано к последнему элементу Enum
	    public static int GetNumberOfFields()
	    {
	    	return NumOfField;
	    }
	}
	
	

}
