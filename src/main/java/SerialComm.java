/*
 * Runs a serial link to a device with the jSerialComm library: it opens one port at a time, frames
 * outgoing commands with a checksum, and turns delimited incoming messages into calls on the
 * parent application's panels and parsers. One instance is shared through GetInstance. Two Swing
 * timers share this object as listener: one rescans the port list every 2 s, and the other sends a
 * few DTR frames after a port opens. OpenPort must succeed before any Send method writes, because
 * writes are gated on PortIsOpen and, for commands, on the parent's connection indicator. Incoming
 * frames arrive on the library's listener callback, and each key is dispatched to a matching
 * handler.
 */
import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortEvent;
import com.fazecast.jSerialComm.SerialPortMessageListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.Timer;

public class SerialComm implements SerialPortMessageListener,ActionListener 
{
    
    /**
     * Created on the first GetInstance call; the parent passed on later calls is ignored.
     */
    static SerialComm Instance;
    
    /**
     * Fires every 2000 ms from construction on and replaces the ports array each time, so the
     * array can change between calls.
     */
    Timer SerialCheckTim;

    int PortsNum;
    
    SerialPort[] ports;
    
    String[] portsNames;
    
    String SelectedComPort;

    /**
     * The port opened last; its reference stays after closing, so later checks must go through
     * isOpen or PortIsOpen.
     */
    SerialPort ActivePort;
    
    app parent; 
    
    /**
     * Set true only after OpenPort sees the port open, and false in CloseActivePort; every write
     * checks it.
     */
    boolean PortIsOpen=false;
    
    int UartBaud;
    
    /**
     * Reset by OpenPort and set by every data event, so it shows whether anything arrived since
     * the last open.
     */
    boolean DataRecived;
    
    /**
     * Stays empty until the first successful open; ReopenPort uses it to tell "never opened"
     * apart.
     */
    String LastOpenPortDescriptor;
    
    Timer UartDTR_Timer;
    
    /**
     * Counts FQNOT frames and saturates at 10.
     */
    int FQNT_FramCnt;
    
    /**
     * Counts DTR frames sent since the last open or FQNOT frame; SendDTR stops the timer when it
     * passes 2.
     */
    int DTR_Cnt;
    
    
    /**
     * Applies the new rate at once only when a port is open; OpenPort sets UartBaud back to 57600,
     * so a value stored while closed is lost on the next open.
     */
    void Serial_CahngeBaud(int NewBaud){
        UartBaud=NewBaud;
        if(PortIsOpen)
        {
            ActivePort.setBaudRate(UartBaud);
            ActivePort.flushIOBuffers();
        }
    }
    
    private SerialComm(app parentApp)
    {
        ports = SerialPort.getCommPorts(); 
        parent=parentApp;
        PortsNum=ports.length;
        SerialCheckTim=new Timer(2000,this);
        SerialCheckTim.start();
        // Created stopped; OpenPort starts it once a port is open, and CloseActivePort stops it.
        UartDTR_Timer=new Timer(1500,this);
        System.out.println("Number of com port:"+PortsNum);
        LastOpenPortDescriptor=new String();
        if(PortsNum>0)
        System.out.println(ports[0]);
    }
    
    public void ProtsRefresh()
    {
        // Closing first means a rescan never leaves the old port open under a stale reference.
        CloseActivePort();
        ports = SerialPort.getCommPorts(); 
        PortsNum=ports.length;
        System.out.println("Number of com port:"+PortsNum);
        if(PortsNum>0)
        System.out.println(ports[0]);
    }
    
    public static SerialComm GetInstance(app parentApp)
    {
        if(Instance==null)
        {
            Instance=new SerialComm(parentApp);
        }
        return Instance;
    }
    
    /**
     * Returns null, not an empty array, when no port was found, so callers must check for null.
     */
    String[] GetComPortsNames()
    {
        if(ports.length==0)
        {
            return null;
        }
        portsNames=new String[ports.length];
        
            
        for(int i=0;i<ports.length;i++)
        {
            portsNames[i]=ports[i].getSystemPortName();
            
        }
        
        return portsNames;
    }
    
    /**
     * Returns 1 whenever a descriptor is stored, even if the reopen fails, and -1 only when no
     * port was ever opened.
     */
    public int ReopenPort()//przywraca ostatni uzywany port jesli mozliwe
    {
        if(LastOpenPortDescriptor.isEmpty())
        {
            return -1;
        }
        
        OpenPort(LastOpenPortDescriptor);        
        return 1;
    }
    
    /**
     * Rescans and closes the current port, waits 500 ms, then opens the named port at 57600 baud,
     * 8 data bits, no parity, one stop bit, and sets timeouts and clears buffers before opening.
     * On success it records the descriptor, attaches this listener and starts the DTR timer; on
     * failure it resets the indicator to "-" and returns false.
     */
    public boolean OpenPort(String PortDesc)
    {
        ProtsRefresh();//w razie czego odswiezamy jeszcze raz
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        
        ActivePort= SerialPort.getCommPort(PortDesc);
       
      
        UartBaud=57600;
        ActivePort.setBaudRate(UartBaud);
        System.out.println("Open uart baud = "+UartBaud);
        
        ActivePort.setParity(SerialPort.NO_PARITY);
        ActivePort.setNumStopBits(SerialPort.ONE_STOP_BIT);
        ActivePort.setNumDataBits(8);
        // Sets a 200 ms read timeout and a 2000 ms write timeout, both blocking.
        ActivePort.setComPortTimeouts(SerialPort.TIMEOUT_READ_BLOCKING | SerialPort.TIMEOUT_WRITE_BLOCKING, 200, 2000);
        ActivePort.flushDataListener();
        ActivePort.flushIOBuffers();
        System.out.println("Full name "+ActivePort.getSystemPortName()+" PID"+ActivePort.getProductID()+" VID"+ActivePort.getVendorID());
        
        // The descriptor is stored only when the open succeeds, so ReopenPort never retries a name
        // that failed.
        if(ActivePort.openPort(200))
        {
            LastOpenPortDescriptor=PortDesc;
            DataRecived=false;
            if(ActivePort.bytesAvailable()>0)
            {
                ActivePort.flushIOBuffers();
                byte [] buffer=new byte[ActivePort.bytesAvailable()];
                ActivePort.readBytes(buffer, buffer.length);
                System.out.println(new String(buffer));
            }
        }
        
        if(ActivePort.isOpen())
        {
            
            parent.ConInd.SetOpenPortName(ActivePort.getSystemPortName());
            SelectedComPort=ActivePort.getSystemPortName();
            // The listener is attached only after a successful open, so events from a failed port
            // are never handled here.
            ActivePort.addDataListener(this);
            PortIsOpen=true;
            // Resets the counter before starting the timer, so every open sends its own series of
            // DTR frames.
            DTR_Cnt=0;
            UartDTR_Timer.start();
          
            return true;
        }
        else//zamykamy port jesli nie udalo sie otworzyc
        {
            ActivePort.closePort();
            System.out.println("Port otwarty13");
            parent.ConInd.SetOpenPortName("-");
            System.out.println("Port otwarty14");
            System.out.println("Port otwarty15");
            return false;
        }
        
    }
    
    /**
     * Safe to call before any port was opened, because of the null check; the indicator is reset
     * even when the port was already closed.
     */
    public void CloseActivePort()
    {
        if(ActivePort!=null)
        {
            if(ActivePort.isOpen())
            {
                UartDTR_Timer.stop();
                PortIsOpen=false;
                if(ActivePort.closePort())
                {
                    System.out.println("Port close ok");
                }
                else
                {
                    System.out.println("Port close FAIL");
                }
            }
            parent.ConInd.SetOpenPortName("-");
        }
    }

    @Override
    public int getListeningEvents() 
    {
       // Only data and disconnect events reach serialEvent; each data event carries one message
       // cut at the delimiter below.
       return SerialPort.LISTENING_EVENT_DATA_RECEIVED| SerialPort.LISTENING_EVENT_PORT_DISCONNECTED;
    }

    /**
     * Handles a disconnect by closing the port. A data event is split at '=' into a key and a
     * payload, and the key picks a handler on the parent.
     */
    @Override
    public void serialEvent(SerialPortEvent event) 
    {
        System.out.println("Serial event");
        if(event.getEventType()==SerialPort.LISTENING_EVENT_PORT_DISCONNECTED)System.out.println("rt disconnected");
        if(event.getEventType()==SerialPort.LISTENING_EVENT_PORT_DISCONNECTED)
        {
            // The listener is removed before closing so no further events arrive for a port that
            // is gone.
            ActivePort.removeDataListener();
            CloseActivePort();
            parent.ConInd.SetOpenPortName("-"); 
        }
        
        if(event.getEventType()==SerialPort.LISTENING_EVENT_DATA_RECEIVED)
        {
            DataRecived=true;
            byte[] delimitedMessage = event.getReceivedData();
            String msg = new String(delimitedMessage);

            // Removes the two-byte "@#" delimiter the library leaves at the end: "LOG=hello@#"
            // becomes "LOG=hello" and splits into "LOG" and "hello".
            String s = msg.substring( 0, msg.length() - 2 );

            // The search runs on the unstripped text, but the delimiter holds no '=', so a hit
            // also means the stripped text can be split into at least two parts.
            int CheckEqualMark=msg.indexOf("=");
            if(CheckEqualMark>=0)
            {
                
            }
            else
            {
                System.out.println("Pos of eq char ="+CheckEqualMark);
                parent.LogPanel.AddLog("Pos of eq char ="+CheckEqualMark);
                return;
                
            }

            // The first part is the key and the second the payload. "CAM=GRAPH=..." has three
            // parts, and its graph data is read from the third. An empty payload ("LOG=") is kept
            // as an empty second part.
            String[] MsgPocket=s.split("=", -1);

            System.out.println("rx: "+MsgPocket[0]+" Payolad: "+MsgPocket[1]);

            if(MsgPocket[0].equals("UART"))//jesli potwierdzenie polecenia przez tapo
            {
                if(MsgPocket[1].equals("NAK"))
                {
                        JOptionPane.showMessageDialog(parent.AppWindow, 
                        "Uart communication fail!\n DATA NOT TRANSFERED TO DEVICE.","Communiction error",JOptionPane.ERROR_MESSAGE);   
                }
            }

            if(MsgPocket[0].equals("EEPR"))  parent.epr.WriteDataToFile(MsgPocket[1]);

            if(MsgPocket[0].equals("EEPACK"))  parent.epr.SendConfirmed();


            if(MsgPocket[0].equals("LOG"))   parent.LogPanel.AddLog(MsgPocket[1]);                                       

            if(MsgPocket[0].equals("SCRE"))  parent.UartParser.ParseCrankWehl(MsgPocket[1]);

            if(MsgPocket[0].equals("INIT"))  parent.UartParser.Parse_Init(MsgPocket[1]);

            if(MsgPocket[0].equals("PHAN"))  parent.UartParser.parseCam_wehl(1,MsgPocket[1]);

            // Each FQNOT frame resets DTR_Cnt, so while these frames keep arriving and the DTR
            // timer is running, it keeps sending instead of stopping after four frames.
            if(MsgPocket[0].equals("FQNOT")) {DTR_Cnt=0;  if(FQNT_FramCnt<10) FQNT_FramCnt++; parent.UartParser.ParseRPM_Notyfication(MsgPocket[1]);}

            if(MsgPocket[0].equals("TPSVAL")) parent.UartParser.Parse_TPSVAL(MsgPocket[1]);

            if(MsgPocket[0].equals("RPMMAP")) parent.UartParser.Parse_RPM_Map(MsgPocket[1]);

            if(MsgPocket[0].equals("TPSMAP")) parent.UartParser.Parse_TPS_Map(MsgPocket[1]);

            if(MsgPocket[0].equals("INFO")) parent.DevInfo_Tab.RestoreUserInfoFromDevice(MsgPocket[1]);

            if(MsgPocket[0].equals("MAPMAP")) parent.UartParser.Parse_MAP_map(MsgPocket[1]);

                // A PING payload of "BOLO" marks the device as in its bootloader, "APP" as in its
                // application; other payloads change nothing.
                if(MsgPocket[0].equals("PING"))  
                {
                                if(MsgPocket[1].equals("BOLO")) 
                                {
                                    parent.ConInd.SetConnectionState(ConnecionState.DevConBootloader); 
                                }
                                if(MsgPocket[1].equals("APP"))  parent.ConInd.SetConnectionState(ConnecionState.DevConApplication);
                }

                if(MsgPocket[0].equals("CCRD")) 
                {
                        parent.UartParser.parseCrank_and_cam_read(MsgPocket[1]);
                }


                if(MsgPocket[0].equals("SCCR")) 
                {
                        if(MsgPocket[1].equals("FAIL"))  parent.SetPanel.CrankScanFail();                      
                }


                if(MsgPocket[0].equals("SCCAM1")) parent.SetPanel.CamX_ScanFail(1, MsgPocket[1]);

                if(MsgPocket[0].equals("SCCAM2")) parent.SetPanel.CamX_ScanFail(2, MsgPocket[1]);


                if(MsgPocket[0].equals("CAM")) 
                {
                        if(MsgPocket[1].equals("GRAPH")) 
                        {
                            parent.UartParser.parseCam_wehl(0,MsgPocket[2]);
                            JOptionPane.showMessageDialog(parent.AppWindow, "Camshaft scan OK.");                      
                        }
                        if(MsgPocket[1].equals("1FAIL")) 
                        {
                            JOptionPane.showMessageDialog(parent.AppWindow, 
                            "Camshaft 1 1scan FAIL!.","Scan error",JOptionPane.ERROR_MESSAGE);                      
                        }
                        if(MsgPocket[1].equals("1ENABLE"))  parent.SetPanel.Cam1_MarkCheckBox(true);


                        if(MsgPocket[1].equals("1DISABLE")) parent.SetPanel.Cam1_MarkCheckBox(false);

                }

                // Matches any key that contains "UPD", not only "UPD" itself.
                if(MsgPocket[0].indexOf("UPD")>=0)
                {
                    parent.UartParser.ParseUPD_ACK(MsgPocket[1]);
                }

        }
        
       
    }
    
    
    /**
     * Scales by 1000 and truncates: 0.25 gives "GSD=250".
     */
    public void Send_Gas_switch_delay(Float del)//w ms
    {
        int Del_int=(int)((del*1000.0f));
        ComSendString("GSD="+Del_int);
    }
    
    public void Send_Angle_Adaptation_Speed(Float speed)
    {
        // Multiplying by 1 only truncates to an int: 12.9 gives "ASPD=12".
        int Speed_int=(int)((speed*1.0f));
        ComSendString("ASPD="+Speed_int);
    }
    
    public void Send_SartAndStop_limit(int val)
    {
        ComSendString("SAS="+val);
    }
    
    public void SendInitialMessage()
    {
        ComSendString("START");
    }
    
    public void SendCam1_GetPattern()
    {
        ComSendString("CAM1=GET");
    }
    
    public boolean SendCam1_en_dis(boolean state)
    {
        boolean ret;
        if(state)
        ret=ComSendString("CAM1=ENABLE");
        else
        ret=ComSendString("CAM1=DISABLE");
        
        return ret;
    }
    
    public boolean SendCam1_startScan()
    {
        return ComSendString("CAM1=SCAN");
    }
    
    public boolean SendCam2_en_dis(boolean state)
    {
        boolean ret;
        if(state)
        ret=ComSendString("CAM2=ENABLE");
        else
        ret=ComSendString("CAM2=DISABLE");
        
        return ret;
    }
    
    public boolean SendCam_FastPhase(int Cam_num,boolean state)
    {
        boolean ret;
        if(state)
        ret=ComSendString("CAM"+Cam_num+"=FAST");
        else
        ret=ComSendString("CAM"+Cam_num+"=SLOW");
        
        return ret;
    }
    
    public boolean SendCam1_PHASE_SHIFT_en_dis(boolean state)
    {
        boolean ret;
        if(state)
        ret=ComSendString("CAM1=PHEN");
        else
        ret=ComSendString("CAM1=PHDIS");
        
        return ret;
    }
    
    public boolean SendCam2_PHASE_SHIFT_en_dis(boolean state)
    {
        boolean ret;
        if(state)
        ret=ComSendString("CAM2=PHEN");
        else
        ret=ComSendString("CAM2=PHDIS");
        
        return ret;
    }
    
    public void SenGasActiveLow()
    {
        ComSendString("GAS=LOW");
    }
    
    public void SenGasActiveHigh()
    {
        ComSendString("GAS=HIGH");
    }
    
    public boolean SendCam2_startScan()
    {
        return ComSendString("CAM2=SCAN");
    }
    
    public void SendCam2_GetPattern()
    {
        ComSendString("CAM2=GET");
    }
    
    public boolean SendStartCrankScan(int RpmToScan)
    {
        return ComSendString("SCN="+RpmToScan);
    }
    
    public void SendCrankread()
    {
        ComSendString("CRANCK=GET");
    }
    
    public void SendFromUpdater(String msg)
    {
        ComSendString("UPD="+msg);
    }
    
    public void ComSendMoveSignalStatte(String MoveType)
    {
        ComSendString("MOVE="+MoveType);
    }
    
    public void ComSendFixedAngle(int AngleToSet)
    {
        ComSendString("ANGL="+AngleToSet);
    }
    
    public void ComSendAdaptationRounds(int AdaptationRounds)
    {
        ComSendString("ADOP="+AdaptationRounds);
    }
    
    /**
     * Codes 1, 2 and 3 are sent by this method and the two below.
     */
    public void SendMapUseTogggle()
    {
        ComSendString("RMAP=USE=1");
    }
    
    public void SendMapUse_ON()
    {
        ComSendString("RMAP=USE=2");
    }
    
    public void SendMapUse_OFF()
    {
        ComSendString("RMAP=USE=3");
    }
   
    
    public void SendReadRPM_Map()
    {
        ComSendString("RMAP=GET");
    }
    
    public void SendReadTPS_Map()
    {
        ComSendString("TMAP=GET");
    }
    
    public void SendReadMAP_Map()
    {
        ComSendString("MMAP=GET");
    }
    
    public void SendTPS_SetMax()
    {
        ComSendString("TPS=SET_MAX");
    }
    
    public void SendTPS_SetMin()
    {
        ComSendString("TPS=SET_MIN");
    }
    
    public void SendHallSensorOutputVoltage(int Volt)
    {
        ComSendString("VHAL="+Volt);
    }
    
    public void SendCrankAdaptationEnable(boolean state)
    {
        if(state)
        ComSendString("CRADP=ENABLE");
        else
        ComSendString("CRADP=DISABLE");
    }
    
    /**
     * The user info text is cleared whether or not the command was sent.
     */
    public boolean Send_Set_FactorySettings()
    {
        boolean Staus=ComSendString("DEFAULT");
        
        parent.DevInfo_Tab.UpdateUserIfo_Text("");
        return Staus;
    }
    
    /**
     * Divides millivolts by 5.7 and truncates: 3.3 gives 3300 / 5.7 = 578.9, sent as "TPMAX=578".
     */
    public void SendTPS_SetMax_Manual(float val)//w voltach
    {
        float TpsValF=val*1000/5.7f;
        int TPS_ADC_Stm=(int) TpsValF;
        System.out.println("TPS max manual = "+TPS_ADC_Stm);
        ComSendString("TPMAX="+TPS_ADC_Stm);
    }
    
     public void SendTPS_SetMin_Manual(float val)//w voltach
    {
        float TpsValF=val*1000/5.7f;
        int TPS_ADC_Stm=(int) TpsValF;
        System.out.println("TPS min manual = "+TPS_ADC_Stm);
        ComSendString("TPMIN="+TPS_ADC_Stm);
    }
    
    /**
     * Scales by 100 and truncates: 0.5 gives "PH1L=50".
     */
    public void SendPH1_Limit(Float Limit)//%
    {
        int Limit_int=(int)((Limit*100.0f));
        ComSendString("PH1L="+Limit_int);
    }
    
    public void SendPH2_Limit(Float Limit)//%
    {
        int Limit_int=(int)((Limit*100.0f));
        ComSendString("PH2L="+Limit_int);
    }
    /**
     * Keeps only the low 24 bits: 0x12345678 is sent as "SER=3430008", and -1 as "SER=16777215".
     */
    public void SendSerialNumber(int SetialNum)
    {
        ComSendString("SER="+(SetialNum&0x00ffffff));
    }
    
    /**
     * Cuts the text to at most 256 characters before sending.
     */
    public void SendUserInfo(String InfoAscii)
    {
        ComSendString("INFO="+ (InfoAscii.length()<256 ? InfoAscii : InfoAscii.substring(0, 256)));
    }
    public void SendEEP_Line(String Line)
    {
        ComSendString("EEPWLN="+Line);
    }
    
    /**
     * Keeps only the low 24 bits, as SendSerialNumber does.
     */
    public void SendHW_VER(int hwVer)
    {
        ComSendString("HWV="+(hwVer&0x00ffffff));
    }
    
    public void Send_StartEepromReading()
    {
        ComSendString("EEPREAD");
    }
    
    public void Send_StartEepromReading_Abort()
    {
        ComSendString("EEPRABORT");
    }
    
    public void Send_Date(String Date)
    {
        ComSendString("DAT="+Date);
    }
    
   
    /**
     * Shows an error dialog when no port is open, so it is meant for calls made from the user
     * interface.
     */
    public boolean CeckIsComOpen()
    {
        if(PortIsOpen)
        {
           return true;
        }
        JOptionPane.showMessageDialog(parent.AppWindow, 
                            parent.getString_My("SerialComm.Msg_PortNotOpen"),
                            parent.getString_My("SerialComm.Msg_CommError"),JOptionPane.ERROR_MESSAGE);
        
        return false;
    }
    
    /**
     * Builds the same frame as ComSendString but writes whenever a port is open, without asking
     * the connection indicator, so DTR frames go out before the device has answered.
     */
    public void ComSendDTR(String Msg)
    {
         int Crc=0;
        for(byte B1:Msg.getBytes())
        {
            Crc=Crc+B1;
        }
        
        String MsgOut="&";
        MsgOut+=Msg;
        MsgOut+="<CRC>";
        MsgOut+=Crc&0x00ff;
        MsgOut+="#";
        
        
        if(PortIsOpen)
        {
            System.out.println(MsgOut);
            ActivePort.writeBytes(MsgOut.getBytes(), MsgOut.length());
        }
    }
    
    /**
     * Frames Msg as "&" + Msg + "<CRC>" + checksum + "#", where the checksum is the low byte of
     * the sum of the signed message bytes. "START" gives 83+84+65+82+84 = 398, and 398 & 0xff =
     * 142, so the frame is "&START<CRC>142#". It returns true only when the frame was written.
     */
    public boolean ComSendString(String Msg)
    {
        int Crc=0;
        for(byte B1:Msg.getBytes())
        {
            // Java bytes are signed, so a non-ASCII byte adds a negative value; the mask below
            // still keeps the correct low 8 bits of the sum.
            Crc=Crc+B1;
        }
        
        String MsgOut="&";
        MsgOut+=Msg;
        MsgOut+="<CRC>";
        MsgOut+=Crc&0x00ff;
        MsgOut+="#";

        System.out.println(MsgOut);
        
        if(PortIsOpen)
        {
            if(parent.ConInd.IsConnected())
            {
                // The length passed is the character count, which matches the byte count of
                // getBytes for ASCII text.
                ActivePort.writeBytes(MsgOut.getBytes(), MsgOut.length());
                System.out.println(MsgOut);
                return true;

            }
            else
            {
                // An open port whose device is not shown as connected gets an error dialog; a
                // closed port returns false without one.
                JOptionPane.showMessageDialog(parent.AppWindow, 
                                                                        parent.getString_My("SerialComm.Msg_TAPONotConnected"),
                                                                        parent.getString_My("SerialComm.Msg_CommError"),
                                                                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        
        return false;
    }
    
    
    @Override
    public byte[] getMessageDelimiter() 
    {
        // Incoming messages end in "@#", while outgoing frames end in a single "#".
        byte[] Delim={'@','#'};
        return Delim;
    }

    @Override
    public boolean delimiterIndicatesEndOfMessage() 
    {
        // The delimiter closes a message, so serialEvent receives the text up to and including
        // "@#".
        return true;
    }
    
    /**
     * The post-increment compares the old value, so with counts 0, 1, 2 and 3 the timer stops
     * after the fourth frame unless FQNOT frames reset the counter.
     */
    public void SendDTR()//wywolywane przez timer co 1.5 sekundy
    {
        System.out.println("DTR["+DTR_Cnt+"]");
        ComSendDTR("DTR");
        
        if(DTR_Cnt++>2) UartDTR_Timer.stop();
    }
    

    
   @Override
   public void actionPerformed(ActionEvent e) 
   {
       
     // Both timers call this method, so the source decides which job runs; Swing timers fire on
     // the event dispatch thread.
     if (e.getSource() == UartDTR_Timer) 
     {
         SendDTR();
     }
     
    if (e.getSource() == SerialCheckTim)
    {
        // Replaces the port list every tick without touching the open port, then asks the parent
        // to redraw its list.
        ports=SerialPort.getCommPorts();
        parent.UpdatePortsList();
    }
    }
}
