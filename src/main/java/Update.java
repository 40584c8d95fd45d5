/*
 * Runs a firmware update over the serial link as a background thread. GetInstance makes a single
 * instance, which picks or takes a HEX file, opens a progress dialog and starts itself. The
 * thread's run loop holds the object's monitor and steps UpdateSm, a state machine that sends a
 * GO_TO_BOLO request, a flash erase, each line of the file and a verify request, waiting after
 * each send. RxMsg stores the device's reply, and ResumeThred wakes the waiting thread early.
 * Ending, failing or aborting clears the instance.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.filechooser.FileNameExtensionFilter;

public class Update extends Thread {
	
	BufferedReader HexFileReader;
	File HexFile;
    public boolean isBusy;
    boolean ReciveNot = false;
    int FileReadPosition;
    JProgressBar UpdateBar;
    /**
     * UpdateState is the current step. After a wait, the machine moves to UpdateState_Next on a
     * matching ack, or to RepeatUpdateState otherwise; IDDLE there means no retry, so the update
     * fails.
     */
    UPDATE_SM UpdateState;
    UPDATE_SM UpdateState_Next;
    UPDATE_SM RepeatUpdateState;
    app app_parent;
    UpdateDialogProgress ProgressDialog;
    
    final Integer GO_TO_BOLO_ID = 5;
    final Integer FLASH_ERASE_ID = 2;
    final Integer WRITE_LINE_ID = 3;
    final Integer VERYFI_ID = 4;
    final Integer EEP_ERASE_GO_TO_BOLO_ID = 1;
    
    
    /**
     * Counter stamped on each outgoing message and raised after every send; an ack must echo it to
     * be accepted.
     */
    Integer MsgSentCNT = 0;
    UPDATE_MSG UpdateMsg = new UPDATE_MSG();
    MSG_ACK_STRUCT SendMsg =  new MSG_ACK_STRUCT();
    MSG_ACK_STRUCT RecivedMsg =  new MSG_ACK_STRUCT();
            
    boolean Working = true;
    boolean AbortFlag = false;
    
    private static Update Instance;
    
    static boolean FileOpenedFlag = false;
    
    static String BrowsePath;
    
    /**
     * Milliseconds that WAIT_ACK and WAIT_NO_ACK wait; each sending state sets it before handing
     * over.
     */
    int Timeout = 1000;
    
    String Line_Repeat;
    
    /**
     * RepeatCnt is reset to 0 for each new line and checked with a post-increment against 3, so a
     * line is resent at most four times; the fifth missed ack sees 4>3 and ends in END_FAIL.
     */
    int RepeatCnt = 0;
    final int MaxLieRepeat_times =3;
    
    
    
    String UpdateOk_Msg;
	String UpdateFail_tittle;
	String UpdateFail_Msg ;
    static boolean RestoreDefaultSettings;
    static int BoloVersion;
      
    
    
    /**
     * Methoda wywoływana przez obiekt komunikacyjny o otrzymaniu potwiedzenia
     * 
     */
    void RxMsg(int inAck,int inMsg_Id,int inMsg_Cnt )
    {
    	
    		// Runs without taking the monitor and does not wake the thread; WAIT_ACK reads these
    		// fields once its wait ends.
    		RecivedMsg.ACK = inAck;
    		RecivedMsg.MsgCnt = inMsg_Cnt;
    		RecivedMsg.MsgId =inMsg_Id;

    }
    
	private Update (app parentApp, String ExternFilename) {
		UpdateState = UPDATE_SM.IDDLE;
		UpdateState_Next = UPDATE_SM.END_FAIL;
		isBusy = false;
	
		app_parent = parentApp;
		UpdateOk_Msg = app_parent.getString_My("Update.DialogOkMsg");
		UpdateFail_tittle = app_parent.getString_My("Update.DialogFailTittle");
		UpdateFail_Msg = app_parent.getString_My("Update.DialogFailMsg");
		// Cleared for each new instance, so one that never starts is dropped by GetInstance.
		FileOpenedFlag = false;
		if(ExternFilename == null) {
	        JFileChooser fc = new JFileChooser("Firmware");
	        FileNameExtensionFilter filterHex = new FileNameExtensionFilter("Update file (HEX)", "hex", "hex");
	        fc.setFileFilter(filterHex);
	        fc.setDialogTitle(app_parent.getString_My("App.FileChooser_updateTittle"));
	        if(fc.showOpenDialog(parentApp.AppWindow)== JFileChooser.APPROVE_OPTION){
	        	if(app_parent.ConInd.IsConnected()) {
		        	ProgressDialog = new UpdateDialogProgress(parentApp);
		            UpdateBar = ProgressDialog.GetProgressBar();
		            OpenFile(fc.getSelectedFile().getAbsolutePath());
		        
		            BrowsePath = fc.getSelectedFile().getPath();
		            System.out.println(fc.getSelectedFile().getAbsolutePath());		         
		        	
		        	FileOpenedFlag = true;
		        	start();  	        	
	        	}
	        }
	        else {
		        FileOpenedFlag = false;
			}
		}
		else {
			ProgressDialog = new UpdateDialogProgress(parentApp);
            UpdateBar = ProgressDialog.GetProgressBar();
            OpenFile("Firmware/"+ExternFilename);       
            BrowsePath =  ("Firmware/"+ExternFilename);	         
        	
        	FileOpenedFlag = true;
        	start();

		}
		
	}
	
	
	   /**
	    * Returns the running update or starts a new one, or null if none could start. When ExtFile
	    * is given it is taken from the Firmware folder instead of asking the user. BoloVersion and
	    * RestoreDefaultSettings are overwritten on every call, even when an instance already
	    * exists, and are read by the GO_TO_BOLO and END_SUCCES states.
	    */
	   public static Update GetInstance(app parentApp,boolean DefaultFlag,int BoloV,String ExtFile)
	    {
		if(Instance == null) 
		{
		    // If the chooser is cancelled or no device is connected, FileOpenedFlag is false and the
		    // instance is dropped, so the next call opens the chooser again.
		    Instance = new Update(parentApp,ExtFile);
		    if(FileOpenedFlag == false) {
			Instance = null;
		    }
		}
		Update.BoloVersion = BoloV;
		Update.RestoreDefaultSettings = DefaultFlag;
	        
	       return Instance;
	    } 
	
	
	
	/**
	 * Stamps SendMsg with the counter and id that WAIT_ACK compares against. It then clears the
	 * stored ack so that a reply to an earlier message cannot satisfy the new wait.
	 */
	void SendUpdateMSG() {
		SendMsg.MsgCnt = MsgSentCNT;
		SendMsg.MsgId = this.UpdateMsg.MsgID;
		// Before either GO_TO_BOLO request, pauses 50 ms and stops the serial DTR timer.
		if((UpdateMsg.MsgID ==  GO_TO_BOLO_ID) || (UpdateMsg.MsgID ==  EEP_ERASE_GO_TO_BOLO_ID)){
            try {
    			Thread.sleep(50);
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		}
            System.out.println("Stop DTR Timer");
            app_parent.SerialCommunication.UartDTR_Timer.stop();
		}
		RecivedMsg.ACK = 0;
		app_parent.SerialCommunication.SendFromUpdater(this.UpdateMsg.toString());	
		MsgSentCNT++;
	}
	
	/**
	 * Opens the HEX firmware file and prepares the progress bar for the update
	 * @param FileWithPath file to open
	 */
    public void OpenFile(String FileWithPath) 
	{
		try {
			HexFile = new File(FileWithPath);
			HexFileReader = new BufferedReader(new FileReader(FileWithPath));

			System.out.println("File " + FileWithPath + " Size = " + HexFile.length());
			// The bar counts bytes, and WRITE_LINE advances it by the characters it has read.
			UpdateBar.setMaximum((int) HexFile.length());
			UpdateState = UPDATE_SM.GO_TO_BOLO;
			FileReadPosition = 0;

		} catch (IOException e) {
			e.printStackTrace();
			// The thread then reports the failure and ends.
			UpdateState = UPDATE_SM.END_FAIL;
		}
	}
    
    boolean UpdateSm() {
    	boolean Ret = true;
    	switch (UpdateState) {
    	case GO_TO_BOLO:
    		
    		// The EEP-erase variant gets 6000 ms instead of 1000 before the machine moves on.
    		if(RestoreDefaultSettings == true) {
    			System.out.println("EEP ERASE andGo to bolo...");
    			UpdateMsg.MsgID = EEP_ERASE_GO_TO_BOLO_ID;
    			UpdateMsg.MsgCnt = MsgSentCNT;
    			UpdateMsg.payload = "-";
    			Timeout = 6000;
    		}
    		else {
    			System.out.println("Go to bolo...");
    			UpdateMsg.MsgID = GO_TO_BOLO_ID;
    			UpdateMsg.MsgCnt = MsgSentCNT;
    			UpdateMsg.payload = "-";
    			Timeout = 1000;
    		}
			SendUpdateMSG();
			// WAIT_NO_ACK moves to ERASE_FLASH after the timeout whether or not a reply came.
			UpdateState = UPDATE_SM.WAIT_NO_ACK;
			UpdateState_Next = UPDATE_SM.ERASE_FLASH;
			RepeatUpdateState = UPDATE_SM.IDDLE;
			
			
			break;
    	case ERASE_FLASH:	
    		try {
    			// This is wait, not sleep: it releases the monitor, so ResumeThred can cut the
    			// pause short.
    			wait(1000);
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		}
    		
    		System.out.println("Flash erase start.");
    		UpdateMsg.MsgID = FLASH_ERASE_ID;
    		UpdateMsg.MsgCnt = MsgSentCNT;
    		UpdateMsg.payload = "-";
			SendUpdateMSG();
    		// Timeout is set after sending but still before WAIT_ACK reads it; the erase gets 10
    		// s.
    		Timeout = 10000;
			UpdateState = UPDATE_SM.WAIT_ACK;
			UpdateState_Next = UPDATE_SM.WRITE_LINE;
			RepeatUpdateState = UPDATE_SM.IDDLE;
    		break;
    	case VERYFI:
    		System.out.println("Veryfi start.");
    		UpdateMsg.MsgID = VERYFI_ID;
    		UpdateMsg.MsgCnt = MsgSentCNT;
    		UpdateMsg.payload ="-";
    		
			SendUpdateMSG();
			Timeout = 1000;
			UpdateState = UPDATE_SM.WAIT_ACK;
			UpdateState_Next = UPDATE_SM.END_SUCCES;
			RepeatUpdateState = UPDATE_SM.IDDLE;
    		break;    		
    	case WRITE_LINE:
			String line = null;
    		try {
				line = HexFileReader.readLine();		
				if (line != null) {
					FileReadPosition += line.length();
					// Adds two per line for the terminator that readLine strips, so a 43-character
					// record moves the bar 45 bytes and the total tracks the file length.
					FileReadPosition += 2;
					  
					  
					UpdateMsg.MsgID = WRITE_LINE_ID;
		    		UpdateMsg.MsgCnt = MsgSentCNT;
					UpdateMsg.payload = line;
					
					// Lines of four characters or fewer are not sent; the state stays WRITE_LINE
					// and the next pass reads the following line.
					if (line.length()>4) {
						SendUpdateMSG();
	
						UpdateBar.setValue(FileReadPosition);
						UpdateBar.repaint();
						Timeout = 1000;
						// Kept for WRITE_LINE_REPEAT, which resends it with a fresh counter.
						Line_Repeat = line;
						UpdateState = UPDATE_SM.WAIT_ACK;
						UpdateState_Next = UPDATE_SM.WRITE_LINE;
						RepeatUpdateState = UPDATE_SM.WRITE_LINE_REPEAT;
						RepeatCnt = 0;
					}
				}else {	
					  // End of file: request verification and close the reader.
					  System.out.println("Go to Ver");
					  UpdateState = UPDATE_SM.VERYFI;
					  HexFileReader.close();
				}
			} catch (IOException e) {
				// On a read error the state is unchanged, so the next pass tries to read again.
				e.printStackTrace();
			}
			
			
    		break;
    	case WRITE_LINE_REPEAT:
    		
    		if(RepeatCnt++>MaxLieRepeat_times) {
    			UpdateState = UPDATE_SM.END_FAIL;
    			break;
    		}
    		
    		UpdateMsg.MsgID = WRITE_LINE_ID;
    		UpdateMsg.MsgCnt = MsgSentCNT;
			UpdateMsg.payload = Line_Repeat;
			UpdateState = UPDATE_SM.WAIT_ACK;
			UpdateState_Next = UPDATE_SM.WRITE_LINE;
			RepeatUpdateState = UPDATE_SM.WRITE_LINE_REPEAT;
			SendUpdateMSG();
    		break;
    	case END_SUCCES:
    		// Only for BoloVersion below 3 with RestoreDefaultSettings: sends a fixed series of
    		// settings spaced by waits, then loads and sends the default maps.
    		if((BoloVersion < 3) && (RestoreDefaultSettings == true)) {
    			System.out.println("Przywróć default - opcja rantunkowa Bolo =" + BoloVersion);
    			try {
        			wait(1000);
        		} catch (InterruptedException e) {
        			e.printStackTrace();
        		}
    			app_parent.SerialCommunication.SenGasActiveHigh();
        		try {
        			wait(100);
        		} catch (InterruptedException e) {
        			e.printStackTrace();
        		}
        		app_parent.SerialCommunication.ComSendMoveSignalStatte("AUTO");
        		try {
        			wait(100);
        		} catch (InterruptedException e) {
        			e.printStackTrace();
        		}
        		app_parent.SerialCommunication.SendMapUse_ON();
        		try {
        			wait(100);
        		} catch (InterruptedException e) {
        			e.printStackTrace();
        		}
        		app_parent.MapGraphPanel.MapDefault_LPG();
        		app_parent.MapGraphPanel.SendAllMaps();
    			
    		}
    		JOptionPane.showMessageDialog(app_parent.AppWindow, UpdateOk_Msg);
			app_parent.SerialCommunication.DTR_Cnt = 0;
    		System.out.println("End succes!!!");
    		// Returning false stops the run loop.
    		Ret = false;
    		break;
    	case END_FAIL:
    		JOptionPane.showMessageDialog(app_parent.AppWindow, UpdateFail_Msg,UpdateFail_tittle,JOptionPane.ERROR_MESSAGE);
    		System.out.println("End fail!!!");
    		
    		Ret = false;
    		break;
    	case WAIT_ACK:
    		 try {
    			 wait(Timeout);
        		 // A reply counts only if it is nonzero and echoes both the counter and the id of
        		 // the last send. Otherwise the machine fails when no retry state is set, or goes
        		 // to that state.
        		 if((RecivedMsg.ACK != 0)&&(RecivedMsg.MsgCnt == SendMsg.MsgCnt) && (RecivedMsg.MsgId == SendMsg.MsgId)) {
        			 UpdateState = UpdateState_Next;
        		 }else if(RepeatUpdateState == UPDATE_SM.IDDLE){
        			UpdateState = UPDATE_SM.END_FAIL;  
        		 }else {
        			 System.out.println("UPDATE REPEAT WRITE!!!!");
        			UpdateState = RepeatUpdateState;
        			 
        		 }
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		}
    		 break;
    	case WAIT_NO_ACK:
    		try {
    			 wait(Timeout);
        		 UpdateState = UpdateState_Next;

    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		}
    		 break;
		default:
			break;
    	}
    	
    	return Ret;
    }
	
	/**
	 * Takes the monitor, which run gives up only inside wait, so notify wakes that wait early; the
	 * woken state then checks the stored ack.
	 */
	public void ResumeThred() {
			synchronized(this) {
				ReciveNot = true;
				notify();
			}
	}
	
	@Override
	public void run() {
		
		// The monitor is held for the whole update, so the wait calls in UpdateSm are legal and a
		// notify from ResumeThred can land only during a wait.
		synchronized(this) {
		    isBusy = true;

			// AbortFlag is seen only between steps, so a pending wait completes first and an abort
			// ends without a result dialog.
			while(Working && (AbortFlag==false)) {
				Working = UpdateSm();
	
			}
		    isBusy = false;
	
		}
		// Hides the dialog and clears the singleton so that GetInstance can start a new update.
		ProgressDialog.setVisible(false);
		Instance = null;

	
	}
	
	
	/**
	 * Once Instance is cleared, GetInstance can create a new update while this thread is still
	 * finishing its current step.
	 */
	public void AbortUpdate() {
		AbortFlag = true;
		Instance = null;
		
	}
	
	/**
	 * Reloads the three dialog texts from the app's strings so that the END states show the
	 * current language.
	 */
	public void updateLanguage() {
		UpdateOk_Msg = app_parent.getString_My("Update.DialogOkMsg");
		UpdateFail_tittle = app_parent.getString_My("Update.DialogFailTittle");
		UpdateFail_Msg = app_parent.getString_My("Update.DialogFailMsg");
		
	}
}
