/*
 * Turns JSON text messages from the connected device into updates of the parent app's panels,
 * graphs and shared values, with a new json-simple JSONParser in each call. Each handler takes one
 * message string, reads known keys, converts their Long values to int and pushes them to parent
 * members such as SetPanel, MapGraphPanel, WehlGraphs and DevInfo_Tab. ParseExceptions are printed
 * and swallowed, so callers never see them, and whatever was applied before the failure stays
 * applied. Parse_Init and ParseRPM_Notyfication share state through parent.Rv: the init handler
 * checks the firmware against the version the notification handler stored last. A 20 ms Swing
 * timer, started when RES is 1, shows a single restore message.
 */
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.Timer;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class RxMsgParser implements ActionListener
{
	/**
	 * Every handler reaches the GUI and shared values through this reference, which is set once in
	 * the constructor.
	 */
	app parent;
	Timer MsgTim; 
	public RxMsgParser(app p)
	{
		parent=p;
		
		// 20 ms delay; actionPerformed stops the timer on its first tick, so each start() produces
		// one message dialog.
		MsgTim = new Timer(20, this);
	}

	/**
	 * Raw text of the last wheel message for each ID, copied by parseCam_wehl from the string it
	 * parsed.
	 */
	String Cam1_wehl_pattern;
	String Cam2_wehl_pattern;
	String Crank_wehl_pattern;



	//MAP,RPM i TPS
	public void Parse_RPM_Map(String RpmMapText)
	{
		 // Parse_RPM_Map, Parse_TPS_Map and Parse_MAP_map all use Parse_Map and differ only in
		 // which MapGraphPanel draw method receives the result.
		 parent.MapGraphPanel.DrawRPM_Map_From_array(Parse_Map(RpmMapText));
	}
	public void Parse_TPS_Map(String TpsMapText)
	{
		 parent.MapGraphPanel.DrawTPS_Map_From_array(Parse_Map(TpsMapText));
	}
	public void Parse_MAP_map(String MapMapText)
	{
		 parent.MapGraphPanel.DrawMAP_Map_From_array(Parse_Map(MapMapText));
	}
	
	//UPDATE 
	
	public final int CMDID=0;
	/**
	 * CMDID, ACK and MCNT are indices into the array that ParseUPD_ACK_Msg returns: CMDID 0, ACK
	 * 1, MCNT 2.
	 */
	public final int ACK=1;
	public final int MCNT=2;
	
	void ParseUPD_ACK(String Msg)
	{
		int Ret[]=ParseUPD_ACK_Msg(Msg);
		// RxMsg takes the values in ACK, CMDID, MCNT order, which differs from the array order;
		// ResumeThred is called only after RxMsg has them.
		parent.upd.RxMsg(Ret[ACK], Ret[CMDID], Ret[MCNT]);
		
		parent.upd.ResumeThred();
	}
	
	public int [] ParseUPD_ACK_Msg(String AckMsg)
	{
		 JSONParser par = new JSONParser();
		 // Stays all zero when the text fails to parse, so a bad message reads as CMDID 0, ACK 0,
		 // MCNT 0.
		 int [] OutVals=new int[3];//CMDID,ACK, MCNT
		    try 
		    {
		    	Object obj = par.parse(AckMsg);
		    	
		    	JSONObject jObj = (JSONObject) obj;

			      // json-simple yields whole numbers as Long; all three keys must be present,
			      // since intValue is called directly on the lookup.
			      OutVals[CMDID] = ((Long) jObj.get("CMDID")).intValue();
			      
			      OutVals[ACK] = ((Long) jObj.get("ACK")).intValue();
			      OutVals[MCNT] = ((Long) jObj.get("MCNT")).intValue();
		      
		    } catch (ParseException e)
		    {
		      e.printStackTrace();
		    }
		   
		
		return OutVals;
	}
	
	/**
	 * Expects POI, the point count, and AR, a string that holds a JSON array of [x, y] pairs. AR
	 * is parsed a second time, and each pair once more. For example, POI 2 with AR
	 * "[[1000,5],[2000,8]]" yields PointsArray {{1000,5},{2000,8}}.
	 */
	public MapStorage Parse_Map(String MapText)
	{
		long [][]Tab=null;
		int PointsNumber=0;
		 JSONParser par = new JSONParser();
		 MapStorage MapS=new MapStorage();
		    try 
		    {
		    	Object obj = par.parse(MapText);
		    	
		    	JSONObject jObj = (JSONObject) obj;

			      PointsNumber = ((Long) jObj.get("POI")).intValue();
			      MapS.NumberOfPoints=PointsNumber;
			      // The array is sized from POI, not from AR, so AR must hold at least POI pairs;
			      // extra pairs are never read.
			      Tab=new long [PointsNumber][2];
			      // Attached before the loop, so a ParseException in the middle of the loop still
			      // returns a MapStorage with zeros in the unfilled rows.
			      MapS.PointsArray=Tab;
			      System.out.println("Points umber ="+PointsNumber);
			      
			      String AllPiontsArray = (String) jObj.get("AR");
			      
			      obj = par.parse(AllPiontsArray);
			      JSONArray AllPonitsJsonAr = (JSONArray) obj;
			      for(int i=0;i<PointsNumber;i++)
			      {
			    	  System.out.print("P["+i+"]="+AllPonitsJsonAr.get(i));
			    	  
			    	  // Each element is turned back into text and parsed again to get a JSONArray
			    	  // for the pair.
			    	  String SinglePointArray = AllPonitsJsonAr.get(i).toString();
			    	  obj = par.parse(SinglePointArray);
			    	  JSONArray SinglePonitsJsonAr = (JSONArray) obj;
			    	  System.out.println("[0] ="+SinglePonitsJsonAr.get(0)+"[1] ="+SinglePonitsJsonAr.get(1));
			    	  Tab[i][0]=((Long) SinglePonitsJsonAr.get(0)).intValue();
			    	  Tab[i][1]=((Long) SinglePonitsJsonAr.get(1)).intValue();

			      }
			      
		    } catch (ParseException e) 
		    {
		      e.printStackTrace();
		    }
		    
		// Returned even after a ParseException, holding whatever fields were set by then.
		return MapS;
	}
	
	public void parseCrank_and_cam_read(String msgText)
	{
		
		JSONParser par = new JSONParser();
		// Each count stays 0 when its key (CRT, CAM1T, CAM2T) is absent, and ToothNumInfo then
		// receives that 0.
		int Crank_toot_num=0;
		int Cam1_toot_num=0; 
		int Cam2_toot_num=0; 
	    try 
	    {
	    	Object obj = par.parse(msgText);
	      JSONObject jObj = (JSONObject) obj;
	      if (jObj.containsKey("CRT") )
	      {
	    	  Crank_toot_num = ((Long) jObj.get("CRT")).intValue();
	    	  System.out.println("Crank  = "+Crank_toot_num);
	      }
	      if (jObj.containsKey("CAM1T") )
	      {
	    	  Cam1_toot_num = ((Long) jObj.get("CAM1T")).intValue();
	    	  System.out.println("cam1 = "+Cam1_toot_num);
	      }
	      if (jObj.containsKey("CAM2T") )
	      {
	    	  Cam2_toot_num = ((Long) jObj.get("CAM2T")).intValue();
	    	  System.out.println("cam2 = "+Cam2_toot_num);
	      }
	      
	      
	      // Called once with all three counts, and only when the message parsed.
	      parent.SetPanel.ToothNumInfo(Crank_toot_num, Cam1_toot_num, Cam2_toot_num);
	      
	    } catch (ParseException e)
	    {
	      e.printStackTrace();
	    }
	}
	
	/**
	 * The wheel kind comes from the ID field: 0 builds the Cam1 pattern, 1 the pattern from
	 * CreatePhAngPattern, and 2 the Cam2 pattern. Returns the MSG value, or 0 when MSG is absent,
	 * the connection check fails or parsing fails.
	 */
	public int parseCam_wehl(int Wtype,String msgText)
	{
		CamShaftWehl Wehl=null;
		// Copy of the raw message, stored in the pattern field that matches ID.
		String TempS=new String(msgText);
		int Ret_Msg=0;
		JSONParser par = new JSONParser();
	    try {
	      Object obj = par.parse(msgText);
	    
	      JSONObject jObj = (JSONObject) obj;
	      if (jObj.containsKey("MSG"))
	      {
	    	  // MSG counts only while connected; otherwise both the return value and the ok flag
	    	  // passed to the scan panel are 0/false.
	    	  if (parent.ConInd.IsConnected()==false)
	    	  {
	    		  Ret_Msg=0;
	    	  }else
	    	  {
	    		  int Val = ((Long) jObj.get("MSG")).intValue();
	    		  Ret_Msg=Val;
	    	  }
	      }
	      
	      // ID and NUM must be present even though MSG is optional, since intValue is called on
	      // them directly.
	      int ID = ((Long) jObj.get("ID")).intValue();
	      int ToothNum = ((Long) jObj.get("NUM")).intValue();
	      if (ID==0)
	      {
	    	  Wehl=parent.WehlGraphs.CreateCam1Pattern(ToothNum);
	    	  parent.SetPanel.CamScanOk(1, ToothNum, Ret_Msg!=0);
	    	  Cam1_wehl_pattern=TempS;
	    	  
	      }
	      if (ID==1)
	      {
	    		 Wehl=parent.WehlGraphs.CreatePhAngPattern(ToothNum);
	    		 // The crank panel gets half the reported tooth count, so NUM 120 shows 60.
	    		 parent.SetPanel.CrankScanOk(ToothNum/2, Ret_Msg!=0);
	    		 Crank_wehl_pattern=TempS;
	      }
	      if (ID==2)
	      {
	    	    Wehl=parent.WehlGraphs.CreateCam2Pattern(ToothNum);
	    	    parent.SetPanel.CamScanOk(2, ToothNum, Ret_Msg!=0);
	    	    Cam2_wehl_pattern=TempS;
	    	  
	      }
	      
	      // ANG and ST are strings that hold JSON arrays and are parsed again below. Each must
	      // have at least NUM entries, and entry i goes to tooth i of the wheel.
	      String AngleArray = (String) jObj.get("ANG");
	      String StateArray = (String) jObj.get("ST");
	      
	      obj = par.parse(AngleArray); 
	      JSONArray Ar_Ang = (JSONArray) obj;
	      

	      for(int i=0;i<ToothNum;i++)
	      {
	    	  Wehl.AddToothParameter_Angle(i,((Long) Ar_Ang.get(i)).intValue() );
	      }
	      
	      obj = par.parse(StateArray); 
	      JSONArray Ar_State = (JSONArray) obj;
	      
	      for(int i=0;i<ToothNum;i++)
	      {
	    	  Wehl.AddToothParameter_State(i,((Long) Ar_State.get(i)).intValue() );
	      }
	      
	      System.out.println("ID="+ID+" ToothNum="+ToothNum+" Ang="+AngleArray+" State="+StateArray);
	      
	    } catch (ParseException e)
	    {
	      e.printStackTrace();
	    }
	    return Ret_Msg;
	}
	
	/**
	 * Reads TP and AT plus the string-wrapped arrays PR and DT. CreateCrankPattern is called
	 * before the loops that write into parent.WehlGraphs.CrankPattern. Both loops run up to AT,
	 * not TP, so PR and DT need at least AT entries.
	 */
	public void ParseCrankWehl(String WehlString)
	{
		JSONParser par = new JSONParser();
	    try {
	      Object obj = par.parse(WehlString);

	      JSONObject jObj = (JSONObject) obj;

	      int TotalPeriods = ((Long) jObj.get("TP")).intValue();
	      int ActiveTooth = ((Long) jObj.get("AT")).intValue();
	      
	      parent.WehlGraphs.CreateCrankPattern(ActiveTooth,TotalPeriods);
	      
	      String PeriodsArray = (String) jObj.get("PR");
	      String DutyArray = (String) jObj.get("DT");

	      obj = par.parse(PeriodsArray); 
	      JSONArray Ar_Per = (JSONArray) obj;
	      
	      for(int i=0;i<ActiveTooth;i++)
	      {
	    	  parent.WehlGraphs.CrankPattern.AddToothParameter_Period(i,((Long) Ar_Per.get(i)).intValue() );
	      }
	      
	      obj = par.parse(DutyArray); 
	      JSONArray Ar_Dut = (JSONArray) obj;

	      for(int i=0;i<ActiveTooth;i++)
	      {
	    	  parent.WehlGraphs.CrankPattern.AddToothParameter_Duty(i,((Long) Ar_Dut.get(i)).intValue() );
	      }
	      
	      // The crank scan is marked ok with AT as the count, only after every period and duty
	      // value is stored.
	      parent.SetPanel.CrankScanOk(ActiveTooth,true);
	      
	    } catch (ParseException e) {
	      e.printStackTrace();
	    }
	}

	
	public void Parse_Init(String Not)
	{
		// Uses the SoftwareVersion that ParseRPM_Notyfication stored from a VER key, so the check
		// sees whichever version arrived last, or the initial value if none has arrived.
		parent.FW_Chk.CheckVersion(parent.Rv.SoftwareVersion);
		JSONParser par = new JSONParser();
	    try {

	    	 // The date is cleared before parsing, so a message without DAT leaves it at 0.
	    	 parent.DevInfo_Tab.Update_Date(0);
	      Object obj = par.parse(Not);

	      JSONObject jObj = (JSONObject) obj;

	      // Each optional key below is applied only when present and otherwise leaves its control
	      // as it was; EPVE and NEGM are the exceptions, because their absence also has an effect.
	      if (jObj.containsKey("MOV")) 
	      {
	    	  int Val = ((Long) jObj.get("MOV")).intValue();
	    	  parent.SetPanel.SelectMoveMode(Val);
	      }
	      if (jObj.containsKey("GSD"))
	      {
	    	  int Val = ((Long) jObj.get("GSD")).intValue();
	    	  parent.SetPanel.SelectGsd_ComBoxVal(Val);
	      }
	      if (jObj.containsKey("FANG")) 
	      {
	    	  int Val = ((Long) jObj.get("FANG")).intValue();
	    	  parent.SetPanel.SelectFixAngle_ComBoxVal(Val);
	      }
	      // EPVE sets the EEPROM structure version and decides whether the EEPROM read and write
	      // menu items are enabled. Without it the version is 0 and both items are disabled.
	      if (jObj.containsKey("EPVE")) 
	      {
	    	  int Val = ((Long) jObj.get("EPVE")).intValue();
	    	  parent.RelValPan.RealVals.EEPROM_Struct_Version=Val;
	    	  parent.EEP_Read_item.setEnabled(true);//odci¹¿enie MENU  Pod³¹cz i odczyta 
	    	  parent.EEP_Write_item.setEnabled(true);//odci¹¿enie MENU  Pod³¹cz i zapisz
	      }else
	      {
	    	  parent.RelValPan.RealVals.EEPROM_Struct_Version=0;
	    	  parent.EEP_Read_item.setEnabled(false);//odci¹¿enie MENU  Pod³¹cz i odczyta 
	    	  parent.EEP_Write_item.setEnabled(false);//odci¹¿enie MENU  Pod³¹cz i zapisz
	      }
	      
	      // CAM1 and the similar on/off keys below (PH1, PH1F, PH2F, CAM2, PH2, CRADP) treat 0 as
	      // off and any other value as on.
	      if (jObj.containsKey("CAM1")) 
	      {
	    	  int Val = ((Long) jObj.get("CAM1")).intValue();
	    	  if (Val==0)
	    		  parent.SetPanel.Cam1_MarkCheckBox(false);
	    	  else
	    		  parent.SetPanel.Cam1_MarkCheckBox(true);
	      }
	     
	      if (jObj.containsKey("PH1L")) 
	      {
	    	  int Val = ((Long) jObj.get("PH1L")).intValue();
	    	  parent.SetPanel.SetPH1_Limit_Cbox(Val);
	      }
	      
	      if (jObj.containsKey("PH2L")) 
	      {
	    	  int Val = ((Long) jObj.get("PH2L")).intValue();
	    	  parent.SetPanel.SetPH2_Limit_Cbox(Val);
	      }
	      
	      if (jObj.containsKey("PH1")) 
	      {
	    	  int Val = ((Long) jObj.get("PH1")).intValue();
	    	  if (Val==0)
	    		  parent.SetPanel.cbCam1_PhaseShift.setSelected(false);
	    	  else
	    		  parent.SetPanel.cbCam1_PhaseShift.setSelected(true);
	    	  
	    	  
	      }

	      if (jObj.containsKey("PH1F")) 
	      {
	    	  int Val = ((Long) jObj.get("PH1F")).intValue();
	    	  if (Val==0)
	    		  parent.SetPanel.cbCam1_FastPhase.setSelected(false);
	    	  else
	    		  parent.SetPanel.cbCam1_FastPhase.setSelected(true);
	    	  
	    	  
	      }
	      if (jObj.containsKey("PH2F")) 
	      {
	    	  int Val = ((Long) jObj.get("PH2F")).intValue();
	    	  if (Val==0)
	    		  parent.SetPanel.cbCam2_FastPhase.setSelected(false);
	    	  else
	    		  parent.SetPanel.cbCam2_FastPhase.setSelected(true);
	    	  
	    	  
	      }
	      //PH2
	      if (jObj.containsKey("CAM2")) 
	      {
	    	  int Val = ((Long) jObj.get("CAM2")).intValue();
	    	  if (Val==0)
	    		  parent.SetPanel.Cam2_MarkCheckBox(false);
	    	  else
	    		  parent.SetPanel.Cam2_MarkCheckBox(true);
	      }
	      if (jObj.containsKey("PH2")) 
	      {
	    	  int Val = ((Long) jObj.get("PH2")).intValue();
	    	  if (Val==0)
	    		  parent.SetPanel.cbCam2_PhaseShift.setSelected(false);
	    	  else
	    		  parent.SetPanel.cbCam2_PhaseShift.setSelected(true);
	    	  
	    	  
	      }
	      
	      //CRADP crank adaptation.
	      if (jObj.containsKey("CRADP")) 
	      {
	    	  int Val = ((Long) jObj.get("CRADP")).intValue();
	    	  if (Val==0)
	    		  parent.SetPanel.cbCrankAdaptation.setSelected(false);
	    	  else
	    		  parent.SetPanel.cbCrankAdaptation.setSelected(true);
	    	  
	    	  
	      }
	      //VHAL
	      if (jObj.containsKey("VHAL")) 
	      {
	    	  // Only 4 and 5 select a radio button; any other value leaves the selection
	    	  // unchanged.
	    	  int Val = ((Long) jObj.get("VHAL")).intValue();
	    	  if (Val==4)
	    		  parent.SetPanel.rb_Hall_4V.setSelected(true);//spr 4V
	    	  if (Val==5)
	    		  parent.SetPanel.rb_Hall_5V.setSelected(true);//spr. 5V
	    	  
	    	  
	      }
	      //GAS
	      if (jObj.containsKey("GAS")) 
	      {
	    	  // Any nonzero GAS selects the High button.
	    	  int Val = ((Long) jObj.get("GAS")).intValue();
	    	  if (Val==0)
	    		  parent.SetPanel.rb_GasON_Low.setSelected(true);
	    	  else
	    		  parent.SetPanel.rb_GasON_High.setSelected(true);
	    	  
	    	  
	      }
	      
	      //ADP
	      if (jObj.containsKey("ADP")) 
	      {
	    	  int Val = ((Long) jObj.get("ADP")).intValue();
	    	  parent.SetPanel.SelectAdaptRounds(Val);
	    	  
	      }
	      
	      if (jObj.containsKey("ASPD")) 
	      {
	    	  int Val = ((Long) jObj.get("ASPD")).intValue();
	    	  parent.SetPanel.SelectAdapSpeed(Val);
	    	  
	      }
	      if (jObj.containsKey("TMIN")) 
	      {
	    	  int Val = ((Long) jObj.get("TMIN")).intValue();
	    	  parent.SetPanel.SetTpsMin(Val);
	    	  
	      }
	      if (jObj.containsKey("TMAX")) 
	      {
	    	  int Val = ((Long) jObj.get("TMAX")).intValue();
	    	  parent.SetPanel.SetTpsMax(Val);
	    	  
	      }
	      
	     
	      if (jObj.containsKey("RES")) 
	      {
	    	  int Val = ((Long) jObj.get("RES")).intValue();

	    	  // Only 1 starts the timer and closes the restore dialog; the message itself appears
	    	  // 20 ms later, from actionPerformed.
	    	  if(Val==1)
	    	  {
	    		  MsgTim.start();
	    		  parent.dialog_RestoreSettings.dispose();
	    	  }
	      }
	      
	      
	      
	      
	      if (jObj.containsKey("SER")) 
	      {
	    	  int Val = ((Long) jObj.get("SER")).intValue();
	    	  parent.DevInfo_Tab.Update_serial_number(Val);
	    	  
	      }
	      if (jObj.containsKey("TYP")) 
	      {
	    	  int Val = ((Long) jObj.get("TYP")).intValue();
	    	  parent.DevInfo_Tab.UpdateTypeOfDevice(Val);
	    	  
	      }
	      
	      if (jObj.containsKey("HWV")) 
	      {
	    	  // Only the low 16 bits are kept and shown in hundredths: 250 becomes 2.5, and
	    	  // 0x1012C keeps 0x012C = 300, shown as 3.0.
	    	  int Val= ((Long) jObj.get("HWV")).intValue()&0xFFFF;
	    	  parent.DevInfo_Tab.Update_HW((Val/100.0f));
	      }
	      
	      if (jObj.containsKey("DAT")) 
	      {
	    	  int SerDate = ((Long) jObj.get("DAT")).intValue();
	    	  
	    	  parent.DevInfo_Tab.Update_Date(SerDate);
	    	  
	      }
	      //SAS
	      if (jObj.containsKey("SAS")) 
	      {
	    	  int Val = ((Long) jObj.get("SAS")).intValue();
	    	  parent.SetPanel.Set_SandS_Rpm_limit(Val, false);
	      }
	      
	      if (jObj.containsKey("FUN")) 
	      {
	    	  int Val = ((Long) jObj.get("FUN")).intValue();
	    	  // Only 0 and 1 change the fast phase correction state; other values leave it as it
	    	  // was.
	    	  if (Val==0)
	    		  parent.SetPanel.Actvate_FastPhaseCorrection(false);
	    	  if (Val==1)
	    		  parent.SetPanel.Actvate_FastPhaseCorrection(true);
	      }
	      
	      
	      
	      if (jObj.containsKey("LOK"))//zablokowane
	      {
	    	  int Val = ((Long) jObj.get("LOK")).intValue();
	    	  if (Val==0)
	    		  parent.DevInfo_Tab.UpdateLockState(false);
	    	  else
	    		  parent.DevInfo_Tab.UpdateLockState(true);
	    	  
	    	  
	      }
	      
	      // Only the presence of NEGM matters and its value is never read; if it is absent,
	      // negative map support is turned off.
	      if (jObj.containsKey("NEGM"))
	      {
	          parent.MapGraphPanel.NegatveMapSupport(true);
	      }else
	      {
	          parent.MapGraphPanel.NegatveMapSupport(false);
	      }
	      
	    } catch (ParseException e) {
	      e.printStackTrace();
	    }
	}
	
	/**
	 * Calls the same TPS limit setters as the TMIN and TMAX keys in Parse_INIT, but reads the
	 * values from MIN and MAX.
	 */
	public void Parse_TPSVAL(String TpsVal)
	{
		JSONParser par = new JSONParser();
	    try {

	      Object obj = par.parse(TpsVal);

	      JSONObject jObj = (JSONObject) obj;

	      if (jObj.containsKey("MIN")) 
	      {
	    	  int MinVal = ((Long) jObj.get("MIN")).intValue();
	    	  parent.SetPanel.SetTpsMin(MinVal);
	    	  
	      }
	      
	      if (jObj.containsKey("MAX")) 
	      {
	    	  int MaxVal = ((Long) jObj.get("MAX")).intValue();
	    	  parent.SetPanel.SetTpsMax(MaxVal);
	    	  
	      }
	     
	      
	    } catch (ParseException e) {
	      e.printStackTrace();
	    }
	}
	
	/**
	 * Handles the periodic status message. Its keys are optional and are handled one after another
	 * in the order written. The Log values start at 0 and change only when their key is present,
	 * so CreateLog at the end receives 0 for anything missing.
	 */
	public void ParseRPM_Notyfication(String Not)
	{
		JSONParser par = new JSONParser();
		Integer LogRPM=0;
		Integer LogReqAng=0;
		Integer LogRealAng=0;
		Integer LogTPS=0;
		Integer LogMAP=0;
		Integer LogREP=0;
	    try 
	    {

	      Object obj = par.parse(Not);

	      JSONObject jObj = (JSONObject) obj;

	      if (jObj.containsKey("FRE"))
	      {
	    	  int FreVal = ((Long) jObj.get("FRE")).intValue();
	    	  
	    	  
	    	      parent.Rv.Frequency=FreVal;
	    	  
	      }
	      
	      // Stores the version that Parse_Init later passes to FW_Chk.
	      if (jObj.containsKey("VER")) 
	      {
	    	  int Version = ((Long) jObj.get("VER")).intValue();
	          parent.DevInfo_Tab.Update_Firmware_version(Version);
	          parent.Rv.SoftwareVersion= Version;
	          parent.DevInfo_Tab.PrepareWindowAccordingToFirmwareVersion(Version);
	      }
	      if (jObj.containsKey("VBL")) 
	      {
	    	  int	Version = ((Long) jObj.get("VBL")).intValue();
	          parent.DevInfo_Tab.Update_Bootloader_version(Version);
	          parent.Rv.BoloVersion=Version;
	      }
	      if (jObj.containsKey("EER")) 
	      {
	    	  int EEP_Error_Val = ((Long) jObj.get("EER")).intValue();
	    	  // An odd EER (lowest bit set) turns the crank scan button red, so 3 turns it red and
	    	  // 2 does not; the full value is kept in EEP_ErrorCode.
	    	  if ((EEP_Error_Val%2)==1)
	    	  {
	    		  parent.SetPanel.CrankSacnButtonSetRed(true);
	    	  }else
	    	  {
	    		  parent.SetPanel.CrankSacnButtonSetRed(false);
	    	  }
	    	  parent.Rv.EEP_ErrorCode=EEP_Error_Val;
	      }
	      
	      if (jObj.containsKey("NOIS"))//noise
	      {
	    	  int NoisVal = ((Long) jObj.get("NOIS")).intValue();
	    	  parent.Rv.SyncNoise=NoisVal;
	      }

	      if (jObj.containsKey("RPM")) 
	      {
	    	  int RPM_Val = ((Long) jObj.get("RPM")).intValue();
	    	  
	    	  parent.OscSkope.AddRpmSample( RPM_Val);
	    	  // RPM feeds the scope, Rv and the log. The RANG block below runs only when RPM is in
	    	  // the same message.
	    	  parent.Rv.RPM=RPM_Val;
	    	  LogRPM=RPM_Val;
	    	   
	    	  if (jObj.containsKey("RANG")) 
	    	  {
	    		  // RepeaterStatus is read before this message's REP field is handled below, so
	    		  // the check uses the status from the previous notification. While it is true,
	    		  // RangVal stays 0, and that 0 still goes to the scope, Rv.RealAngle and
	    		  // MapGraphPanel.
	    		  int RangVal=0;
	    		  //SPRAWDZ CZY NIE ZA POMOC¥ REPETERA NA MASTERZE
	    		  if (parent.Rv.RepeaterStatus==false)
	    		  {
	    			  //brak REP
	    			  RangVal= ((Long) jObj.get("RANG")).intValue();
	    			  LogRealAng=RangVal;
	    		  }
	    		  parent.OscSkope.AddRealAngleSample(RangVal);
	    		  // RANG is in hundredths, so 1234 gives RealAngle 12.34. MapGraphPanel gets tenths, so
	    		  // 1234/10 = 123.
	    		  parent.Rv.RealAngle=(float) RangVal/100.0f;
	    		  parent.MapGraphPanel.SetRPM_RealPos(RPM_Val,RangVal/10);
	    	  }
	      }
	      if (jObj.containsKey("REP")) 
	      {
	    	  int RepVal = ((Long) jObj.get("REP")).intValue();
	    	  LogREP=RepVal;
	    	  parent.Rv.RepeaterStatus=RepVal!=0;
	      }
	      if (jObj.containsKey("EXAN")) 
	      {
	    	  int ReqAngleVal = ((Long) jObj.get("EXAN")).intValue();
	    	  LogReqAng=ReqAngleVal;
	    	  // EXAN is in hundredths, so 1500 gives 15.0; the scope and the log get the raw
	    	  // value.
	    	  parent.Rv.RequestedAngle=ReqAngleVal/100.0f;
	    	  
	    	  parent.OscSkope.AddReqAngleSample(ReqAngleVal);
	      }
	      
	      if (jObj.containsKey("UM")) //use map
	      {
	    	 int UmIntVal=((Long) jObj.get("UM")).intValue();
	    	 
	    	  parent.SetPanel.UpdateUseMapButton(UmIntVal!=0);
	      }
	      
	      if (jObj.containsKey("LS")) //lost sync
	      {
	    	 int LsVal=((Long) jObj.get("LS")).intValue();
	    	 parent.Rv.LostSync=LsVal;
	      }
	      
	      if (jObj.containsKey("MOV")) /*Zmiana wyboru ruchu komentator*/
	      {
	    	 int MoveVal=((Long) jObj.get("MOV")).intValue();
	    	 parent.Rv.MoveSelect_int=MoveVal;
	    	 // Both the raw int and its enum form are kept.
	    	 parent.Rv.MovTurnState=ENUM_MoveTurnState.fromInt(MoveVal);
	    	 
	    	 parent.SetPanel.UpdateMoveSeletbutton(MoveVal);
	    	 
	      }
	      
	      
	      if (jObj.containsKey("TPR"))
	      {
	    	  // TPR goes unscaled to both gauges and to Rv.
	    	  int TPR_value = ((Long) jObj.get("TPR")).intValue();
	    	  
	    	    parent.SetPanel.TpsGauge.SetValue(TPR_value);
	    	    parent.SetPanel.tg.SetValue(TPR_value);
	    	    parent.Rv.TPS_Porcent=TPR_value;
	    	    
	    	    
	    	    //sprawdŸ czy jest tpsMulti
	    	    if(jObj.containsKey("TMUL"))
	    	    {
	    	    	int TMUL_value = ((Long) jObj.get("TMUL")).intValue();
	    	    	// TPR goes to MapGraphPanel scaled by 10, and only when TMUL comes in the same
	    	    	// message.
	    	    	parent.MapGraphPanel.SetTPS_RealPos(TPR_value*10, TMUL_value);
	    	    }
	    	    
	      }
	      if (jObj.containsKey("MAP"))
	      {
	    	  int MAP_value = ((Long) jObj.get("MAP")).intValue();
	    	  parent.Rv.Map_kPa=MAP_value;
	    	  parent.OscSkope.AddMApeSample( MAP_value );
	    	  LogMAP=MAP_value;
	    	  
	    	  if (jObj.containsKey("MMUL")) 
	    	  {
	    		  int MMUL_value  = ((Long) jObj.get("MMUL")).intValue();
	    		  // MAP goes to MapGraphPanel scaled by 10, and only when MMUL comes in the same
	    		  // message.
	    		  parent.MapGraphPanel.SetMAP_RealPos(MAP_value*10,MMUL_value);
	    	  }
	    	  
	      }
	      
	      if (jObj.containsKey("TPS"))
	      {
	    	  int TpsVoltage = ((Long) jObj.get("TPS")).intValue();
	    	  // TPS arrives in thousandths and is scaled by 5.7: 1000 gives 5.7, the scope gets
	    	  // 1000*5.7 = 5700, and the log keeps the raw 1000.
	    	  parent.Rv.TPS_Adc_V=(float) TpsVoltage/1000.0f*5.7f;
	    	  parent.SetPanel.tg.StrCurrVolt(parent.Rv.TPS_Adc_V);
	    	  parent.OscSkope.AddTpsSample( (int) (TpsVoltage*5.7f));
	    	  LogTPS= TpsVoltage;
	      }
	      
	      if (jObj.containsKey("VBAT"))
	      {
	    	  int BattVoltage = ((Long) jObj.get("VBAT")).intValue();
	    	  // VBAT is in thousandths, so 12500 gives 12.5.
	    	  parent.Rv.Vbatt_volt=BattVoltage/1000.0f;
	      }
	      
	      if (jObj.containsKey("GS"))
	      {
	    	  int Val=((Long) jObj.get("GS")).intValue();
	    	  
	    	  if (Val!=0)
	    	  {
	    		  parent.Rv.GasState=true;
	    	  }
	    	  else
	    	  {
	    		  parent.Rv.GasState=false;
	    	  }
	      }
	      if ( jObj.containsKey("NS") )
	      {
	    	  int Val=( (Long) jObj.get("NS")).intValue();
	    	  if (Val!=0)
	    	  {
	    		  
	    		  parent.Rv.NoSignalFlag=true;
	    		  
	    	  }
	    	  else
	    	  {
	    		  
	    		  parent.Rv.NoSignalFlag=false;
	    		  
	    	  }
	      }
	      

	      if (jObj.containsKey("PHA1")) //phase Cam1
	      {
	    	  int PhaseCam1=((Long) jObj.get("PHA1")).intValue();
	    	  parent.Rv.Cam1_CurrentPhaseShiftAngle= PhaseCam1;
	    	  parent.RelValPan.Cam1_Angle.SetValue(parent.Rv.Cam1_CurrentPhaseShiftAngle);
	      }
	      if (jObj.containsKey("PHA2")) //phase Cam2
	      {
	    	  int PhaseCam2=((Long) jObj.get("PHA2")).intValue();
	    	  parent.Rv.Cam2_CurrentPhaseShiftAngle= PhaseCam2;
	    	  parent.RelValPan.Cam2_Angle.SetValue(parent.Rv.Cam2_CurrentPhaseShiftAngle);
	      }
	      
	      if (jObj.containsKey("FAST")) //szybka korekta
	      {
	    	  int Fast_phase_correction= ((Long) jObj.get("FAST")).intValue();
	    	  parent.SetPanel.Camshafts_fastPhase_correction_status(Fast_phase_correction);
	      }else
	      {
	    	  //je¿eli w danych nie ma tej wartoœci to znaczy, ¿e nie odbie¿ny nie ma tej funkcjonalnoœci i trzeba dezaktywowaæ przy;ciski w aplikacji.
	    	  parent.SetPanel.Camshafts_fastPhase_correction_status(0);
	      }
	      
	      if (jObj.containsKey("CAMAE")) //CAMA_AvailableEumlation
	      {
	    	  // Bit 0 covers Cam1 and bit 1 Cam2. When a bit is clear and that cam's use box is
	    	  // checked, the cam's exclamation mark is shown and its scan button is painted red;
	    	  // otherwise both are reset. For example, CAMAE 2 flags Cam1 if it is used and clears
	    	  // Cam2. Because of the visibility check, the button colour changes only when the
	    	  // mark's state changes.
	    	  int CAM_AvailableEumlation= ((Long) jObj.get("CAMAE")).intValue();
	    	  //CAM1
	    	  if ((CAM_AvailableEumlation&1)==0 && parent.SetPanel.cbCam1_use.isSelected())//Camshaft 1 bit 0
	    	  {
	    		  //US, ale brak komunikacji.
	    		  if (parent.SetPanel.Cam1_Wykrzyknik.isVisible()==false)
	    		  {
	    			  parent.SetPanel.Cam1_Wykrzyknik.setVisible(true);
	    			  parent.SetPanel.bCam1StartScan.setBackground(Color.RED);
	    			  
	    		  }
	    		  
	    	  }else
	    	  {
	    		  if (parent.SetPanel.Cam1_Wykrzyknik.isVisible())
    			  {
	    			  parent.SetPanel.Cam1_Wykrzyknik.setVisible(false);
	    			  parent.SetPanel.bCam1StartScan.setBackground(null);
    			  }
    			
	    		  
	    	  }
	    	  
	    	//CAM 2  
	    	  if ((CAM_AvailableEumlation&2)==0 && parent.SetPanel.cbCam2_use.isSelected())//Camshaft 2 bit 1
	    	  {
	    		  //US, ale brak komunikacji.
	    		  if (parent.SetPanel.Cam2_Wykrzyknik.isVisible()==false)
	    		  {
	    			  parent.SetPanel.Cam2_Wykrzyknik.setVisible(true);
	    			  parent.SetPanel.bCam2StartScan.setBackground(Color.RED);
	    			  
	    		  }
	    		  
	    	  }else
	    	  {
	    		  if (parent.SetPanel.Cam2_Wykrzyknik.isVisible())
    			  {
	    			  parent.SetPanel.Cam2_Wykrzyknik.setVisible(false);
	    			  parent.SetPanel.bCam2StartScan.setBackground(null);
    			  }
    			
	    		  
	    	  }
	    	  
	      }else
	      {
	    	  // Without CAMAE, both marks and both button colours are reset.
	    	  if (parent.SetPanel.Cam1_Wykrzyknik.isVisible())
			  {
				  parent.SetPanel.Cam1_Wykrzyknik.setVisible(false);
				  parent.SetPanel.bCam1StartScan.setBackground(null);
			  }
	    	  
	    	  if (parent.SetPanel.Cam2_Wykrzyknik.isVisible())
			  {
				  parent.SetPanel.Cam2_Wykrzyknik.setVisible(false);
				  parent.SetPanel.bCam2StartScan.setBackground(null);
			  }
	    	  
	    	  
	      }
	      
	      
	      // Called once per parsed message, after every key has been read.
	      parent.DL_FW.CreateLog(LogRPM,LogRealAng,LogReqAng,LogTPS,LogMAP,LogREP);
	      
	      // Repaint comes last so that RelValPan draws the values set above.
	      parent.RelValPan.repaint();
	    } catch (ParseException e)
	    {
	      e.printStackTrace();
	    }
	}

	/**
	 * Runs on the timer tick. It stops MsgTim first, because a Swing Timer repeats by default, and
	 * then shows the restore-default text from getString_My in a modal dialog over AppWindow.
	 */
	@Override
	public void actionPerformed(ActionEvent e) 
	{
		if (e.getSource()==MsgTim)
		{
			MsgTim.stop();
			JOptionPane.showMessageDialog(parent.AppWindow, parent.getString_My("RxMsgParser.Msg_RestoreDefault"));
		}
	}
}
