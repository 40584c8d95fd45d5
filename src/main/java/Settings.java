/*
 * Builds a Swing settings panel of absolutely positioned sub-panels: crank scan, two camshafts,
 * TPS calibration, gas switching, advanced options and diagnostics. Most user actions on these
 * controls become calls on the parent's SerialCommunication object. Values reported back travel
 * the other way. The parent calls public setters such as SelectMoveMode, SetPH1_Limit_Cbox or
 * CrankScanOk, and these update controls without echoing the value back, using a one-shot flag per
 * combo box that the shared actionPerformed clears. A crank scan is bounded by a 15.5 s Swing
 * timer; its expiry, like a success or failure report, ends the scan and re-enables the scan
 * controls through CrankScanEnd_CB. The start-stop RPM slider is debounced by a 500 ms one-shot
 * timer, and two buttons keep their on/off state only as their background colour.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Acts as the action listener for most of its own controls and for the crank scan timeout timer.
 * actionPerformed tells all of these apart by comparing the event source.
 */
public class Settings extends JPanel implements ActionListener
{
    /**
     * Supplies the SerialCommunication, LogPanel and AppWindow objects used here, and getString_My
     * for translated texts. It must be set before any translated label text is built.
     */
    app parent;
    /**
     * Crank scan timeout. It is started only when a crank scan request is accepted, and stopped by
     * CamScanOk, CrankScanOk, CrankScanFail and by its own first firing.
     */
    Timer CrankScanTim;
    
    JComboBox<String> MoveSetlectCB;
    JComboBox<Integer> MoveAngleCB;
    JComboBox<Integer> ScanRpmCBox;
    JComboBox<Float> GasSwDelayCBox;
    JComboBox<Integer> ToothAdapCBox;
    JComboBox<Float> AngleMaxChangeCBox;
    JComboBox<Float> TpsMinSel_CBox;
    JComboBox<Float> TpsMaxSel_CBox;
    JComboBox<Float> Phase1_Limit_CBox;
    JComboBox<Float> Phase2_Limit_CBox;
    
    
    JCheckBox TpsManual_CheckBox;
    
    /**
     * Order matters: SelectMoveMode selects by index into this array, and UpdateMoveSeletbutton
     * treats index 2, AUTO, as emulation on.
     */
    String MoveSelect[] = {"OFF", "ON", "AUTO"};
    /**
     * SelectFixAngle_ComBoxVal divides an incoming value by 100 with integer division and matches
     * it against these Integers, so 1500 selects 15 at index 7.
     */
    Integer MoveAngle[] = {-10,-5,0,3,6,9,12,15,18,21,24,27,30};
    Integer ScanRpmList[] = {700, 800, 900, 1000, 1100, 1200, 1300, 1400, 1500, 1600, 1700, 1800, 1900, 2000};
    /**
     * Gas switch delays in 0.5 steps, all exact in float. setSelectedValue divides an incoming
     * value by 1000, so 2500 gives 2.5f at index 5.
     */
    Float GasSwitchDelay[] = {0.0f,0.5f,1.0f,1.5f,2.0f,2.5f,3.0f,3.5f,4.0f,4.5f,5.0f,5.5f,6.0f,6.5f,7.0f,7.5f,8.0f,8.5f,9.0f,9.5f,10.0f};
    /**
     * SelectAdaptRounds matches incoming values exactly; an unlisted value such as 12 leaves the
     * selection as it was.
     */
    Integer ToothMaxAdapation[] = {10,15,20,25,30,35,40,45,50};
    /**
     * SelectAdapSpeed turns the incoming int into a float, so 4 matches 4.0f at index 3.
     */
    Float AngleMaxChangePerRound[] = {1.0f,2.0f,3.0f,4.0f,5.0f,6.0f,7.0f,8.0f,9.0f,10.0f};
    /**
     * Filled by the constructor with 51 entries, 0.0 to 5.0 in 0.1 steps. Both manual TPS combo
     * boxes use this one array as their items.
     */
    Float TpsVoltages[];
    /**
     * Filled by the constructor with 40 entries from 0.25 to 10.0 in 0.25 steps, shared by both
     * phase limit boxes. Every entry is exact in float, so the Float.equals lookups in
     * SetPH1_Limit_Cbox and SetPH2_Limit_Cbox can match a value divided by 100.
     */
    Float CamShaftPhaseLimit_array[];
    
    /**
     * Starts at 700, the first list entry, matching the combo box's initial selection. The start
     * button re-reads the box, so this field only mirrors it.
     */
    int RpmToScan;
    JButton bSetMaxTPS, bSetMinTPS;
    
    ArcGauge TpsGauge;
    
    JButton bStart_Crank_Scan;
    JButton bCrank_Read;
    
    JCheckBox cbCam1_use, cbCam1_PhaseShift, cbCam1_FastPhase;
    JButton bCam1StartScan, bCam1_GetPattern;
    JLabel Cam1_Wykrzyknik, Cam1_ScanIco, lCrankTootNum, lCam1TootNum, lCam2TootNum;
    /**
     * Bar in the TPS panel that receives the current limits through SetMinVal and SetMaxVal from
     * SetTpsMin, SetTpsMax and the manual Set buttons.
     */
    TpsGauge_Rec tg;
    JCheckBox cbCam2_use, cbCam2_PhaseShift, cbCam2_FastPhase;
    JButton bCam2StartScan, bCam2_GetPattern;
    JLabel Cam2_Wykrzyknik, Cam2_ScanIco, Crank_ScanIco;

    JLabel TpsValLabel;
    /**
     * Last TPS limits in volts. Both appear in one TpsValLabel text, so every update rebuilds the
     * whole text using the other stored limit as well.
     */
    float TpsMin = 0.0f, TpsMax = 0.0f;
    
    JCheckBox cbCrankAdaptation;
    JButton cb_UseMapBut;
    
    JPanel TPS_Panel, CAM1_Panel, CAM2_Panel, Generic_Panel, Advance_Panel, Crank_Panel, Switch_Panel, Daig_Panel;
    
    /**
     * One flag per combo box the parent can set. A setter raises the flag and then calls
     * setSelectedIndex. The action event from that call reaches actionPerformed, which skips the
     * serial send and lowers the flag, so only choices made by the user are sent.
     */
    boolean GSD_combobox_dont_call_cb_flag = false, MOV_combobox_dont_call_cb_flag = false, FANG_combobox_dont_call_cb_flag = false,ROUNDS_ADAPT_combobox_dont_call_cb_flag=false,
            ADAP_SPEED_combobox_dont_call_cb_flag=false, PH1L_combobox_dont_call_cb_flag= false, PH2L_combobox_dont_call_cb_flag= false;
    
    Font ArialBoldFont;
    
    JRadioButton rb_GasON_High, rb_GasON_Low;
    ButtonGroup bg_SelectGasOnState_ButGroup;
    JLabel Gas_ActiveLabel;
    
    JRadioButton rb_Uart_57600, rb_Uart_115200;
    ButtonGroup bg_Uart_ButGroup;
    
    JRadioButton rb_Hall_5V, rb_Hall_4V;
    ButtonGroup bg_HallVolt;
    JLabel Hall_volt_lab, UartSpeedLabel, CrankScanTittle, AngleLabel, MoveLabel, GasDelayLabel, AngleAdaptSpeedLabel, ToothAdaptLabel;
    
    JButton JB_EmulOnOff;
    
    JCheckBox CB_StartStop;
    JSlider RPM_Down_limit;
    JLabel JLab_RPM_Down_limit, JLab_RPM_Down_limit_Value;
    /**
     * Debounce timer for the start-stop slider: 500 ms and single-shot, restarted by every slider
     * change.
     */
    Timer RPM_Limit_Send_timer;
    
    /**
     * Read and reset by RPM_Limit_Send_timer on every firing; false makes exactly one firing skip
     * its send.
     */
    private boolean SAS_RpmLimit_sendFlag = true;
    
    /**
     * Last reported tooth counts. They are kept so UpdateLangOnTooth can rebuild the labels in a
     * new language without waiting for a new report.
     */
    int CrToot = 0, Cm1Toot = 0, Cm2Toot = 0;
    
    /**
     * Only the translated prefix changes here; the counts come from the stored fields.
     */
    public void UpdateLangOnTooth()
    {
        lCrankTootNum.setText(parent.getString_My("Settings.Tooth")+" = "+CrToot);
        lCam1TootNum.setText(parent.getString_My("Settings.Tooth")+" = "+Cm1Toot);
        lCam2TootNum.setText(parent.getString_My("Settings.Tooth")+" = "+Cm2Toot);
    }
    
    /**
     * Sets all three stored counts and labels at once. The constructor calls it with zeros, so
     * parent and the three labels must exist before that call.
     */
    void ToothNumInfo(int CrankToot, int Cam1Toot, int Cam2Toot)
    {
        CrToot = CrankToot;
        Cm1Toot = Cam1Toot;
        Cm2Toot = Cam2Toot;
        
        lCrankTootNum.setText(parent.getString_My("Settings.Tooth")+" = "+CrankToot);
        lCam1TootNum.setText(parent.getString_My("Settings.Tooth")+" = "+Cam1Toot);
        lCam2TootNum.setText(parent.getString_My("Settings.Tooth")+" = "+Cam2Toot);
    }
    
    /**
     * This method and the two camshaft updaters below store the count before writing the label, so
     * a later language change keeps the value shown.
     */
    void Crank_Tooth_upd(int tooth_num)
    {
        CrToot = tooth_num;
        lCrankTootNum.setText(parent.getString_My("Settings.Tooth")+" = "+tooth_num);
    }
    
    void Cam1_Tooth_upd(int tooth_num)
    {
        Cm1Toot = tooth_num;
        lCam1TootNum.setText(parent.getString_My("Settings.Tooth")+" = "+tooth_num);
    }
    
    void Cam2_Tooth_upd(int tooth_num)
    {
        Cm2Toot = tooth_num;
        lCam2TootNum.setText(parent.getString_My("Settings.Tooth")+" = "+tooth_num);
    }
    
    /**
     * Divides the incoming integer by 1000 and multiplies by 5.7: 500 gives 0.5 * 5.7 = 2.85,
     * shown as 2.85[V]. The max part of the label shows whatever TpsMax last held.
     */
    void SetTpsMin(int Volt)
    {
        TpsMin = (float)Volt/1000.0f*5.7f;
        tg.SetMinVal(TpsMin);
        TpsValLabel.setText("TPS min = "+String.format("%.2f", TpsMin)+"[V]"+" TPS max = "+String.format("%.2f", TpsMax)+"[V]");
    }
    
    /**
     * Same scaling as SetTpsMin, applied to the upper limit: 800 gives 0.8 * 5.7 = 4.56.
     */
    void SetTpsMax(int Volt)
    {
        System.out.println("Set tps max");
        TpsMax = (float)Volt/1000.0f*5.7f;
        tg.SetMaxVal(TpsMax);
        TpsValLabel.setText("TPS min = "+String.format("%.2f", TpsMin)+"[V]"+" TPS max = "+String.format("%.2f", TpsMax)+"[V]");
    }
    
    public void Set_SandS_Rpm_limit(int val, boolean SendByUart)
    {
        // When false, the slider move made here is not sent back over the serial link. The
        // debounce timer skips one send, then sets the flag back to true. A call that moves no
        // slider skips nothing, so the user's next move is still sent.
        SAS_RpmLimit_sendFlag = SendByUart || val <= 0 || val == RPM_Down_limit.getValue();
        // CB_StartStop.setSelected fires no action event, so the checkbox listener does not run
        // here. That listener would send 0 or reset the slider to 15, and neither happens for
        // these device-driven changes.
        if (val > 0)
        {
            CB_StartStop.setSelected(true);
            // A changed value fires the slider's change listener, which starts the 500 ms timer;
            // that firing is the one the flag above may suppress.
            RPM_Down_limit.setValue(val);
            Update_RPM_limit_label(val);
        }
        else
        {
            CB_StartStop.setSelected(false);
        }
        
        // Visibility follows the checkbox in both branches, so a positive value also reveals the
        // slider and its two labels.
        RPM_Down_limit.setVisible(CB_StartStop.isSelected());
        JLab_RPM_Down_limit.setVisible(CB_StartStop.isSelected());
        JLab_RPM_Down_limit_Value.setVisible(CB_StartStop.isSelected());
    }
    
    private void Update_RPM_limit_label(int Val)
    {
        // Slider units map linearly to RPM: 1 shows 410 RPM, 15 shows 550, 30 shows 700. Zero or
        // less shows 0 RPM.
        JLab_RPM_Down_limit_Value.setText(( Val > 0 ? 400 + Val*10 : 0 )+" RPM");
    }
    
    /**
     * Creates every control, positions it with setBounds and attaches listeners. mainApp must
     * already provide SerialCommunication, because the constructor sends the 57600 baud setting
     * through it.
     */
    public Settings(app mainApp)
    {
        // The sub-panels stack from y=5 down to y=650 inside this 550 by 710 area.
        setPreferredSize(new Dimension(550, 710));
        ArialBoldFont =  new Font("SansSerif", Font.BOLD, 16);
        TpsVoltages = new Float[51];
        // i/10.0f gives 0.0, 0.1, up to 5.0; i runs to 50 so 5.0 is included.
        for(Integer i = 0; i<51; i++)
        {
            TpsVoltages[i] = (float)i/10.0f;
        }
        
        CamShaftPhaseLimit_array = new Float[40];
        // Starts at 0.25, not 0, so the smallest selectable phase limit is 0.25 and a reported 0
        // finds no entry.
        Float ValInit = 0.25f;
        for(int i = 0; i<40; i++)
        {
            CamShaftPhaseLimit_array[i] = ValInit;
            ValInit += 0.25f;
        }
        
        // Assigned before the first getString_My call in ToothNumInfo just below.
        parent = mainApp;
        lCrankTootNum = new JLabel();
        lCam1TootNum = new JLabel();
        lCam2TootNum = new JLabel();
        lCrankTootNum.setFont(ArialBoldFont);
        lCam1TootNum.setFont(ArialBoldFont);
        lCam2TootNum.setFont(ArialBoldFont);
        // Writes the initial tooth texts with count 0, through the same path later reports use.
        ToothNumInfo(0,0,0);
 
        RpmToScan = ScanRpmList[0];
        MoveLabel = new JLabel(parent.getString_My("Settings.MoveLabel"));
        MoveLabel.setBounds(190, 20, 130, 30);
        MoveLabel.setHorizontalAlignment(JLabel.RIGHT);

        
        MoveSetlectCB = new JComboBox<String>(MoveSelect);
        MoveSetlectCB.addActionListener(this);
        MoveSetlectCB.setBounds(330, 20, 100, 30);
        
        bCrank_Read = new JButton(parent.getString_My("Settings.bCrank_Read"));
        bCrank_Read.setBounds(420, 20, 125, 30);
        bCrank_Read.addActionListener(this);
        bCrank_Read.setVisible(false);
        
        Daig_Panel = new JPanel();
        Daig_Panel.setLayout(null);
        Daig_Panel.setBounds(0, 590, 550, 60);
        Daig_Panel.setBorder(BorderFactory.createTitledBorder(parent.getString_My("Settings.Daig_Panel")));
        
        JB_EmulOnOff = new JButton(parent.getString_My("Settings.JB_EmulOnOff")+": "+"OFF");
        // Centred by arithmetic: 550 / 2 - 100 = 175, so the 200-pixel button spans 175 to 375.
        // getWidth already returns 550 because setBounds ran above.
        JB_EmulOnOff.setBounds(Daig_Panel.getWidth()/2-100, 15, 200, 30);
        JB_EmulOnOff.setBackground(Color.RED);
        // Red means emulation off. A click sends AUTO or OFF but leaves the colour alone; the
        // button only turns green or red when UpdateMoveSeletbutton reports the device state.
        JB_EmulOnOff.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                if(e.getSource() == JB_EmulOnOff)
                {
                    if(JB_EmulOnOff.getBackground().equals(Color.RED))
                    {
                        parent.SerialCommunication.ComSendMoveSignalStatte("AUTO");
                    }
                    else
                    {
                        parent.SerialCommunication.ComSendMoveSignalStatte("OFF");
                    }
                }
            }
        });
        Daig_Panel.add(JB_EmulOnOff);
        
        Generic_Panel = new JPanel();
        Generic_Panel.setLayout(null);
        Generic_Panel.setBounds(0, 5, 550, 85);
        Generic_Panel.setBorder(BorderFactory.createTitledBorder(parent.getString_My("Settings.Generic_Panel")));
        
        cb_UseMapBut = new JButton(parent.getString_My("Settings.cb_UseMapBut")+": "+"OFF");
        cb_UseMapBut.setBounds(10, 45, 200, 30);
        cb_UseMapBut.setBackground(Color.RED);
        // Sends a toggle without touching the button. UpdateUseMapButton later sets its colour
        // from the reported state, and GetMapButtonState reads that colour.
        cb_UseMapBut.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                if(e.getSource() == cb_UseMapBut)
                {
                    parent.SerialCommunication.SendMapUseTogggle();
                }
            }
        });
        
        AngleLabel = new JLabel(parent.getString_My("Settings.AngleLabel"), JLabel.RIGHT);
        AngleLabel.setBounds(275, 45, 130, 30);
        
        // Hidden by UpdateUseMapButton(true) together with AngleLabel, and shown again when the
        // map is reported off.
        MoveAngleCB = new JComboBox<Integer>(MoveAngle);
        MoveAngleCB.setBounds(415, 45, 50, 30);
        MoveAngleCB.addActionListener(this);
        
        
        
        Hall_volt_lab = new JLabel(parent.getString_My("Settings.Hall_volt_lab"), JLabel.RIGHT);
        Hall_volt_lab.setBounds(10, 15, 155, 20);
        
        rb_Hall_4V = new JRadioButton(parent.getString_My("Settings.rb_Hall_4V"));
        rb_Hall_4V.setBounds(165, 15, 160, 20);
        rb_Hall_4V.addActionListener(this);
        
        rb_Hall_5V = new JRadioButton("5V");
        rb_Hall_5V.setBounds(324, 15, 50, 20);
        rb_Hall_5V.setSelected(true);
        rb_Hall_5V.addActionListener(this);
        
        // The group makes the two radio buttons exclusive. Preselecting 5V above sends nothing,
        // because setSelected fires no action event; only clicks send 4 or 5.
        bg_HallVolt = new ButtonGroup();
        bg_HallVolt.add(rb_Hall_4V); bg_HallVolt.add(rb_Hall_5V);
        
        Generic_Panel.add(Hall_volt_lab); Generic_Panel.add(rb_Hall_4V); Generic_Panel.add(rb_Hall_5V); Generic_Panel.add(cb_UseMapBut); 
        Generic_Panel.add(AngleLabel); Generic_Panel.add(MoveAngleCB);
        Generic_Panel.add(bCrank_Read);
        
        Crank_Panel = new JPanel();
        Crank_Panel.setLayout(null);
        Crank_Panel.setBounds(0, 90, 550, 60);    
         
        // Both images load from paths relative to the working directory. If the first read throws,
        // the second is never attempted, so both stay null and the catch only prints the trace.
        BufferedImage myPicture = null;
        BufferedImage myPicture2 = null;
        try 
        {
            myPicture = ImageIO.read(new File( "img/Wykrzyknik.png" ));
            myPicture2 = ImageIO.read(new File( "img/CamScan.png" ));
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
        }
        // Without the scan image the scan labels stay without an icon.
        ImageIcon ScanIcon = myPicture2 == null ? null : new ImageIcon(myPicture2);
        
        CrankScanTittle = new JLabel(parent.getString_My("Settings.CrankScanTittle"), JLabel.RIGHT);
        CrankScanTittle.setBounds(10, 25, 50, 20);
        
        ScanRpmCBox = new JComboBox<Integer>(ScanRpmList);
        ScanRpmCBox.setBounds(65, 20, 60, 30);
        ScanRpmCBox.addActionListener(this);
        bStart_Crank_Scan = new JButton(parent.getString_My("Settings.bStart_Crank_Scan"));
        bStart_Crank_Scan.setBounds(150, 20, 225, 30);
        bStart_Crank_Scan.addActionListener(this);
        
        //Crank_ScanIco
         Crank_ScanIco = new JLabel(ScanIcon);
         // Shown only while a crank scan runs: made visible when the start request is accepted and
         // hidden by CrankScanEnd_CB.
         Crank_ScanIco.setBounds(400, 11, 40, 40);
         Crank_ScanIco.setVisible(false);
        
        
        // Each toggle sends SendCrankAdaptationEnable with the new selected state.
        cbCrankAdaptation = new JCheckBox(parent.getString_My("Settings.cbCrankAdaptation"));
        cbCrankAdaptation.setBounds(10, 5, 250, 15);
        cbCrankAdaptation.setToolTipText("Dynamiczna adaptacja sygnału w przypadku samochodów wykywających misfire z sygnały czujnika położenia wału");
        cbCrankAdaptation.addActionListener(this);
        
        
        lCrankTootNum.setBounds(450, 15, 200, 20);
        
        
        Crank_Panel.add(Crank_ScanIco);
        Crank_Panel.setBorder(BorderFactory.createTitledBorder(parent.getString_My("Settings.Crank_Panel")));
        Crank_Panel.add(ScanRpmCBox);
        Crank_Panel.add(CrankScanTittle);
        Crank_Panel.add(bStart_Crank_Scan);
        Crank_Panel.add(lCrankTootNum);
        //TPS
        TPS_Panel = new JPanel();
        TPS_Panel.setLayout(null);
        // Placed below the two camshaft panels, spanning y=310 to 420.
        TPS_Panel.setBounds(0, 310, 550, 110);
        TPS_Panel.setBorder(BorderFactory.createTitledBorder(parent.getString_My("Settings.TPS_Panel_Border")));
        
        bSetMinTPS = new JButton(parent.getString_My("Settings.bSetMinTPS"));
        bSetMinTPS.setBounds(10, 50, 140, 25);
        bSetMinTPS.addActionListener(this);
        
        bSetMaxTPS = new JButton(parent.getString_My("Settings.bSetMaxTPS"));
        bSetMaxTPS.setBounds(390, 50, 145, 25);
        bSetMaxTPS.addActionListener(this);
        
        TpsGauge = new ArcGauge();
        TpsGauge.setBounds(200, 30, 150, 150);

        
        // This first text uses plain concatenation and shows 0.0[V]; every later update formats
        // with two decimals.
        TpsValLabel = new JLabel("TPS min = "+TpsMin+"[V]"+" TPS max = "+TpsMax+"[V]");
        TpsValLabel.setFont(ArialBoldFont);
        TpsValLabel.setBounds(20, 140, 300, 30);
        
        // When ticked, the two voltage boxes are shown and the Set buttons send the chosen voltage
        // instead of the parameterless SendTPS_SetMin or SendTPS_SetMax requests.
        TpsManual_CheckBox = new JCheckBox(parent.getString_My("Settings.TpsManual_CheckBox"));
        TpsManual_CheckBox.setBounds(12, 15, 300, 30);
        TpsManual_CheckBox.addActionListener(this);
        
        // Both voltage boxes share TpsVoltages as items but keep separate selections.
        TpsMinSel_CBox = new JComboBox<Float>(TpsVoltages);
        TpsMinSel_CBox.setBounds(50, 75, 100, 25);
        TpsMinSel_CBox.setVisible(false);
        
        TpsMaxSel_CBox = new JComboBox<Float>(TpsVoltages);
        TpsMaxSel_CBox.setBounds(390, 75, 100, 25);
        TpsMaxSel_CBox.setVisible(false);
         
        tg = new TpsGauge_Rec();
        tg.setBounds(170, 27, 200, 60);
        
        TPS_Panel.add(tg);
        TPS_Panel.add(bSetMaxTPS);
        TPS_Panel.add(bSetMinTPS);
        TPS_Panel.add(TpsMaxSel_CBox); TPS_Panel.add(TpsMinSel_CBox);
        TPS_Panel.add(TpsManual_CheckBox);
        //CAM1
        CAM1_Panel = new JPanel();
        CAM1_Panel.setLayout(null);
        CAM1_Panel.setBounds(0, 150, 550, 80);
        CAM1_Panel.setBorder(BorderFactory.createTitledBorder(parent.getString_My("Settings.CAM1_Panel")));

        // The warning label and scan icon for camshaft 1 are created only when the exclamation
        // image loaded; both start hidden.
        if(myPicture != null)
        {
            Cam1_Wykrzyknik = new JLabel(new ImageIcon(myPicture));
            Cam1_Wykrzyknik.setBounds(450, 30, 40, 40);
            Cam1_Wykrzyknik.setVisible(false);
            Cam1_Wykrzyknik.setToolTipText("Emulacja wałka nie możliwa - zbyt wąskie impulsy!");
            CAM1_Panel.add(Cam1_Wykrzyknik);
            
            Cam1_ScanIco = new JLabel(ScanIcon);
             Cam1_ScanIco.setBounds(500, 30, 40, 40);
             Cam1_ScanIco.setToolTipText("Camshaft 1 scan in progress.");
             Cam1_ScanIco.setVisible(false);
             CAM1_Panel.add(Cam1_ScanIco);
        }
        
        // This checkbox gates every other camshaft 1 control. They start disabled, and
        // actionPerformed or Cam1_MarkCheckBox enable them along with it.
        cbCam1_use = new JCheckBox(parent.getString_My("Settings.cbCam1_use"));
        cbCam1_use.setBounds(5, 15, 260, 20);
        cbCam1_use.addActionListener(this);
        cbCam1_PhaseShift = new JCheckBox(parent.getString_My("Settings.cbCam1_PhaseShift"));
        cbCam1_PhaseShift.setBounds(265, 15, 170, 20);
        cbCam1_PhaseShift.setEnabled(false);
        cbCam1_PhaseShift.addActionListener(this);
        
        cbCam1_FastPhase = new JCheckBox(parent.getString_My("Settings.cbCam1_FastPhase"));
        cbCam1_FastPhase.setBounds(265, 45, 170, 20);
        cbCam1_FastPhase.setEnabled(false);
        cbCam1_FastPhase.addActionListener(this);
        // Enabled state and visibility are driven separately: the use box enables it, while
        // Camshafts_fastPhase_correction_status or Actvate_FastPhaseCorrection show it.
        cbCam1_FastPhase.setVisible(false);
        
        bCam1StartScan = new JButton(parent.getString_My("Settings.bCam1StartScan"));
        bCam1StartScan.setBounds(10, 40, 210, 30);
        bCam1StartScan.setEnabled(false);
        bCam1StartScan.addActionListener(this);
        bCam1_GetPattern = new JButton(parent.getString_My("Settings.bCam1_GetPattern"));
        bCam1_GetPattern.setBounds(210, 40, 200, 30);
        bCam1_GetPattern.setEnabled(false);
        bCam1_GetPattern.addActionListener(this);
        lCam1TootNum.setBounds(450, 15, 200, 20);
        lCam1TootNum.setVisible(false);
        
        // A user choice sends SendPH1_Limit with the chosen Float. SetPH1_Limit_Cbox selects an
        // entry without sending.
        Phase1_Limit_CBox = new JComboBox<Float>(CamShaftPhaseLimit_array);
        Phase1_Limit_CBox.setBounds(235, 40, 80, 30);
        Phase1_Limit_CBox.addActionListener(this);
        Phase1_Limit_CBox.setVisible(false);
        
        
        CAM1_Panel.add(bCam1StartScan);
        CAM1_Panel.add(cbCam1_FastPhase);
        CAM1_Panel.add(cbCam1_use);
        CAM1_Panel.add(cbCam1_PhaseShift);
        CAM1_Panel.add(lCam1TootNum);
        CAM1_Panel.add(Phase1_Limit_CBox);
        
        CAM2_Panel = new JPanel();
        CAM2_Panel.setLayout(null);
        CAM2_Panel.setBounds(0, 230, 550, 80);
        CAM2_Panel.setBorder(BorderFactory.createTitledBorder(parent.getString_My("Settings.CAM2_Panel")));
        
        // Same structure as camshaft 1, with its own labels, flags and serial calls.
        if(myPicture != null)
        {
            Cam2_Wykrzyknik = new JLabel(new ImageIcon(myPicture));
            Cam2_Wykrzyknik.setBounds(450, 30, 40, 40);
            Cam2_Wykrzyknik.setVisible(false);
            Cam2_Wykrzyknik.setToolTipText("Emulacja wałka nie możliwa - zbyt wąskie impulsy!");
            CAM2_Panel.add(Cam2_Wykrzyknik);
            
            Cam2_ScanIco = new JLabel(ScanIcon);
            Cam2_ScanIco.setBounds(500, 30, 40, 40);
            Cam2_ScanIco.setToolTipText("Camshaft 2 scan in progress.");
            Cam2_ScanIco.setVisible(false);
            CAM2_Panel.add(Cam2_ScanIco);
        }
        
        // Gates the camshaft 2 controls the same way cbCam1_use gates camshaft 1.
        cbCam2_use = new JCheckBox(parent.getString_My("Settings.cbCam2_use"));
        cbCam2_use.setBounds(5, 15, 260, 20);
        cbCam2_use.addActionListener(this);
        cbCam2_PhaseShift = new JCheckBox(parent.getString_My("Settings.cbCam2_PhaseShift"));
        cbCam2_PhaseShift.setBounds(265, 15, 170, 20);
        cbCam2_PhaseShift.setEnabled(false);
        cbCam2_PhaseShift.addActionListener(this);
        
        cbCam2_FastPhase = new JCheckBox(parent.getString_My("Settings.cbCam2_FastPhase"));
        cbCam2_FastPhase.setBounds(265, 45, 170, 20);
        cbCam2_FastPhase.setEnabled(false);
        cbCam2_FastPhase.addActionListener(this);
        cbCam2_FastPhase.setVisible(false);
        
        bCam2StartScan = new JButton(parent.getString_My("Settings.bCam2StartScan"));
        bCam2StartScan.setBounds(10, 40, 210, 30);
        bCam2StartScan.setEnabled(false);
        bCam2StartScan.addActionListener(this);
        bCam2_GetPattern = new JButton(parent.getString_My("Settings.bCam2_GetPattern"));
        bCam2_GetPattern.setBounds(210, 40, 200, 30);
        bCam2_GetPattern.setEnabled(false);
        bCam2_GetPattern.addActionListener(this);
        lCam2TootNum.setBounds(450, 15, 200, 20);
        lCam2TootNum.setVisible(false);
        
        // Shares CamShaftPhaseLimit_array with the camshaft 1 box but keeps its own selection and
        // suppression flag.
        Phase2_Limit_CBox = new JComboBox<Float>(CamShaftPhaseLimit_array);
        Phase2_Limit_CBox.setBounds(235, 40, 80, 30);
        Phase2_Limit_CBox.addActionListener(this);
        Phase2_Limit_CBox.setVisible(false);
        
        CAM2_Panel.add(cbCam2_FastPhase);
        CAM2_Panel.add(Phase2_Limit_CBox);
        CAM2_Panel.add(lCam2TootNum);
        CAM2_Panel.add(bCam2StartScan);
        CAM2_Panel.add(cbCam2_use);
        CAM2_Panel.add(cbCam2_PhaseShift);
        
        Switch_Panel = new JPanel();
        Switch_Panel.setLayout(null);
        Switch_Panel.setBounds(0, 420, 550, 70);
        Switch_Panel.setBorder(BorderFactory.createTitledBorder(parent.getString_My("Settings.Switch_Panel")));

        GasDelayLabel = new JLabel(parent.getString_My("Settings.GasDelayLabel"), JLabel.RIGHT);
        GasDelayLabel.setBounds(5, 18, 211, 20);
        
        // A user pick sends Send_Gas_switch_delay with the Float item; setSelectedValue sets it
        // from a device value without sending.
        GasSwDelayCBox = new JComboBox<Float>(GasSwitchDelay);
        GasSwDelayCBox.setBounds(220, 20, 60, 20);
        GasSwDelayCBox.addActionListener(this);
        
        rb_GasON_High = new JRadioButton(parent.getString_My("Settings.rb_GasON_High"));
        rb_GasON_High.setBounds(220, 45, 100, 20);
        rb_GasON_High.setSelected(true);
        rb_GasON_High.addActionListener(this);
        
        rb_GasON_Low = new JRadioButton(parent.getString_My("Settings.rb_GasON_Low"));
        rb_GasON_Low.setBounds(320, 45, 100, 20);
        rb_GasON_Low.addActionListener(this);
        
        Gas_ActiveLabel = new JLabel(parent.getString_My("Settings.Gas_ActiveLabel"), JLabel.RIGHT);
        Gas_ActiveLabel.setBounds(5, 44, 211, 20);
        
        // Exclusive pair. Each click sends its own active-high or active-low command, and
        // preselecting the high option sends nothing.
        bg_SelectGasOnState_ButGroup = new ButtonGroup();
        bg_SelectGasOnState_ButGroup.add(rb_GasON_High); bg_SelectGasOnState_ButGroup.add(rb_GasON_Low);
        
        Switch_Panel.add(GasDelayLabel); Switch_Panel.add(GasSwDelayCBox); Switch_Panel.add(rb_GasON_High); Switch_Panel.add(rb_GasON_Low); Switch_Panel.add(Gas_ActiveLabel);
        
        
        Advance_Panel = new JPanel();
        Advance_Panel.setLayout(null);
        Advance_Panel.setBounds(0, 490, 550, 100);
        Advance_Panel.setBorder(BorderFactory.createTitledBorder(parent.getString_My("Settings.Advance_Panel")));
        
        // A user pick sends ComSendAdaptationRounds; SelectAdaptRounds sets it from a device value
        // without sending.
        ToothAdapCBox = new JComboBox<Integer>(ToothMaxAdapation);
        ToothAdapCBox.setBounds(435, 20, 100, 20);
        ToothAdapCBox.addActionListener(this);
        
        ToothAdaptLabel = new JLabel(parent.getString_My("Settings.ToothAdaptLabel"), JLabel.RIGHT);
        ToothAdaptLabel.setBounds(235, 20, 195, 20);
        
        //CheckBox Startr i Stop
        CB_StartStop = new JCheckBox(parent.getString_My("Settings.CB_StartStop"));
        CB_StartStop.setBounds(10, 45, 150, 20);
        CB_StartStop.setSelected(false);
        // The anonymous listener reads RPM_Down_limit and RPM_Limit_Send_timer only when clicked.
        // Both fields are assigned later in this constructor, before any click can happen.
        CB_StartStop.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e) 
            {
                RPM_Down_limit.setVisible(CB_StartStop.isSelected());
                JLab_RPM_Down_limit_Value.setVisible(CB_StartStop.isSelected());
                JLab_RPM_Down_limit.setVisible(CB_StartStop.isSelected());
               
                if(CB_StartStop.isSelected())
                {
                    // Switching the option on starts at slider value 15, shown as 550 RPM. The
                    // send goes through the debounce timer, also when the slider already holds 15.
                    RPM_Down_limit.setValue(15);
                    RPM_Limit_Send_timer.restart();
                    Update_RPM_limit_label(15);
                }
                else
                {
                    System.out.println("SendSlider = 0");
                    // Switching off sends 0 at once, and drops a slider send still pending.
                    RPM_Limit_Send_timer.stop();
                    parent.SerialCommunication.Send_SartAndStop_limit(0);
                }
            }
        });
        //Slider
        RPM_Down_limit = new JSlider(JSlider.HORIZONTAL, 1, 30, 1);
        // Range 1 to 30, starting at 1; Update_RPM_limit_label maps these values to 410 to 700
        // RPM.
        RPM_Down_limit.setBounds(120, 67, 200, 20);
        
        JLab_RPM_Down_limit_Value = new JLabel();
        JLab_RPM_Down_limit_Value.setBounds(325, 65, 80, 20);
        // Sets the value label to match the slider's initial value of 1, shown as 410 RPM.
        Update_RPM_limit_label(1);
        //Etykieta
        JLab_RPM_Down_limit = new JLabel(parent.getString_My("Settings.JLab_RPM_Down_limit"));
        JLab_RPM_Down_limit.setBounds(10, 65, 100, 20);
        
        RPM_Down_limit.setVisible(CB_StartStop.isSelected());
        JLab_RPM_Down_limit_Value.setVisible(CB_StartStop.isSelected());
        JLab_RPM_Down_limit.setVisible(CB_StartStop.isSelected());
        
        // Every change, including setValue from code, refreshes the label and starts or restarts
        // the 500 ms timer. While the user drags, the timer keeps restarting, so a send happens
        // only after the value has been still for half a second.
        RPM_Down_limit.addChangeListener(new ChangeListener() 
        {
            @Override
            public void stateChanged(ChangeEvent e) 
            {
                Update_RPM_limit_label(RPM_Down_limit.getValue());
                
                if (RPM_Limit_Send_timer.isRunning())
                {
                    RPM_Limit_Send_timer.restart();
                } 
                else 
                {
                    RPM_Limit_Send_timer.start();
                }
            }
        });
        
        // The value sent is read from the slider when the timer fires, not when it was started.
        // The flag is set back to true after every firing, so one suppression never outlasts one
        // firing.
        RPM_Limit_Send_timer = new Timer(500, new AbstractAction() 
        {
            @Override
            public void actionPerformed(ActionEvent e) 
            {
                System.out.println("SendSlider = "+RPM_Down_limit.getValue());
                if(SAS_RpmLimit_sendFlag)
                {
                    parent.SerialCommunication.Send_SartAndStop_limit(RPM_Down_limit.getValue());
                }
                SAS_RpmLimit_sendFlag = true;
            }                    
        });
        
        // Without this the Swing timer would repeat and resend the limit every 500 ms.
        RPM_Limit_Send_timer.setRepeats(false);
        
        Advance_Panel.add(RPM_Down_limit);Advance_Panel.add(JLab_RPM_Down_limit);Advance_Panel.add(JLab_RPM_Down_limit_Value);
        Advance_Panel.add(CB_StartStop);
        Advance_Panel.add(ToothAdapCBox);
        Advance_Panel.add(ToothAdaptLabel);
        
        AngleMaxChangeCBox = new JComboBox<Float>(AngleMaxChangePerRound);
        AngleMaxChangeCBox.setBounds(170, 20, 60, 20);
        AngleMaxChangeCBox.addActionListener(this);
        AngleAdaptSpeedLabel = new JLabel(parent.getString_My("Settings.AngleAdaptSpeedLabel"), JLabel.RIGHT);
        AngleAdaptSpeedLabel.setBounds(10, 20, 155, 20);
        
        Advance_Panel.add(AngleMaxChangeCBox);
        Advance_Panel.add(AngleAdaptSpeedLabel);
        
        UartSpeedLabel = new JLabel("RS232 speed");
        UartSpeedLabel.setBounds(10, 70, 130, 20);
        UartSpeedLabel.setVisible(false);
        
        rb_Uart_57600 = new JRadioButton("57600");
        rb_Uart_57600.setBounds(140, 70, 100, 20);
        rb_Uart_57600.setSelected(true);
        rb_Uart_57600.setVisible(false);
            // Sent once at construction to match the preselected 57600 button, because setSelected
            // fires no action event.
            parent.SerialCommunication.Serial_CahngeBaud(57600);
        rb_Uart_57600.addActionListener(this);
        
        rb_Uart_115200 = new JRadioButton("115200");
        rb_Uart_115200.setBounds(200, 70, 100, 20);
        rb_Uart_115200.setSelected(false);
        rb_Uart_115200.addActionListener(this);
        rb_Uart_115200.setVisible(false);
        
        bg_Uart_ButGroup = new ButtonGroup();
        // Exclusive pair; each click passes its baud rate to Serial_CahngeBaud.
        bg_Uart_ButGroup.add(rb_Uart_115200); bg_Uart_ButGroup.add(rb_Uart_57600);
        
        Advance_Panel.add(rb_Uart_115200); Advance_Panel.add(rb_Uart_57600); Advance_Panel.add(UartSpeedLabel);
        
        // setLayout(null) comes after these adds but before the panel is ever laid out, so each
        // sub-panel keeps the bounds set above.
        this.add(TPS_Panel);
        this.add(Crank_Panel);
        this.add(Advance_Panel);
        //Cam1
        this.add(CAM1_Panel);
        //Cam2
        this.add(CAM2_Panel);
        this.add(Switch_Panel);
        this.add(Generic_Panel);
        this.add(Daig_Panel);
        this.setLayout(null);
        
        // 15500 ms timeout whose events go to this panel's actionPerformed. It is created here but
        // only started by the crank scan button.
        CrankScanTim = new Timer(15500, this);
    }
    
    /**
     * Bit 0 of NewStatus drives the camshaft 1 fast phase box and bit 1 drives camshaft 2: 1 shows
     * only cam 1, 2 only cam 2, 3 both, 0 neither. For a negative status the remainder is -1, so
     * the box is hidden. The isVisible checks skip redundant setVisible calls.
     */
    public  void Camshafts_fastPhase_correction_status(int NewStatus)
    {
        if( ( NewStatus % 2 ) == 1 )
        {
            if(!cbCam1_FastPhase.isVisible()) cbCam1_FastPhase.setVisible(true);
        }
        else
        {
            if(cbCam1_FastPhase.isVisible()) cbCam1_FastPhase.setVisible(false);
        }
        
        //cbCam2_FastPhase
        if( ((NewStatus >> 1) % 2) == 1 )
        {
            if(!cbCam2_FastPhase.isVisible()) cbCam2_FastPhase.setVisible(true);
        }
        else
        {
            if(cbCam2_FastPhase.isVisible()) cbCam2_FastPhase.setVisible(false);
        }
    }

    
    /**
     * Also ends crank scan state: it stops the timeout and calls CrankScanTh.ScanEnd, but unlike
     * CrankScanOk it does not call CrankScanEnd_CB. The dialog is non-modal, so the updates below
     * run at once. Any CamId other than 1 gets the camshaft 2 message texts, while only 1 and 2
     * update a label.
     */
    public void CamScanOk(int CamId, int tooth_num, boolean ShowMsg)
    {
        CrankScanTim.stop();
        CrankScanTh.ScanEnd();
        if(ShowMsg)
        {
            String WindTittle;
            String ScanMsg;
            
            if(CamId == 1)
            {
                WindTittle = new String(parent.getString_My("Settings.Msg_Cam1ScanTittle"));
                ScanMsg = new String(parent.getString_My("Settings.Msg_Cam1ScanOkMsg"));
            }
            else
            {
                WindTittle = new String(parent.getString_My("Settings.Msg_Cam2ScanTittle"));
                ScanMsg = new String(parent.getString_My("Settings.Msg_Cam2ScanOkMsg"));
            }
            
            JOptionPane ScnMsg = new JOptionPane(ScanMsg, JOptionPane.INFORMATION_MESSAGE);
            JDialog dialog1 = ScnMsg.createDialog(parent.AppWindow, WindTittle);
            dialog1.setModal(false);
            dialog1.setVisible(true);
        }
        
       
        // The icon is hidden only if it is showing, and invalidate marks the label for the next
        // layout pass.
        if(CamId == 1)
        { 
            Cam1_Tooth_upd(tooth_num);
            if(Cam1_ScanIco.isVisible())
            {
                Cam1_ScanIco.setVisible(false); 
                Cam1_ScanIco.invalidate();
            }
        }
        
        if(CamId == 2)
        {
            Cam2_Tooth_upd(tooth_num);
            if(Cam2_ScanIco.isVisible())
            {
                Cam2_ScanIco.setVisible(false);
                Cam2_ScanIco.invalidate();
            }
        }
        
        // The log line is written for every CamId, whether or not a message was shown.
        parent.LogPanel.AddLog("CAM"+CamId+" scan ok tooth num = "+ tooth_num);
    }
    
    /**
     * Mov follows MoveSelect order: only 2, AUTO, turns the button green with ON, and any other
     * value, including 1, shows red with OFF. The colour checks avoid rewriting text that is
     * already correct.
     */
    void UpdateMoveSeletbutton(int Mov)
    {
        if(Mov==2)
        {
            if(JB_EmulOnOff.getBackground().equals(Color.RED))
            {
                JB_EmulOnOff.setBackground(Color.GREEN);
                JB_EmulOnOff.setText(parent.getString_My("Settings.JB_EmulOnOff")+": "+"ON");
            }
        }
        else
        {
            if(!JB_EmulOnOff.getBackground().equals(Color.RED))
            {
                JB_EmulOnOff.setBackground(Color.RED);
                JB_EmulOnOff.setText(parent.getString_My("Settings.JB_EmulOnOff")+": "+"OFF");
            }
        }
    }
    
    /**
     * Any colour other than red counts as on, so the result is whatever UpdateUseMapButton last
     * set.
     */
    boolean GetMapButtonState()
    {
        if(!cb_UseMapBut.getBackground().equals(Color.RED)) return true;
        return false;
    }
    
    /**
     * Switching on requires the current colour to be red, and switching off requires green. Map on
     * hides the fixed angle label and box, and map off shows them again.
     */
    void UpdateUseMapButton(boolean State)
    {
        if(State)
        {
            if(cb_UseMapBut.getBackground().equals(Color.RED))
            {
                cb_UseMapBut.setBackground(Color.GREEN);
                cb_UseMapBut.setText("Use MAP: ON");
                AngleLabel.setVisible(false);
                MoveAngleCB.setVisible(false);
            }
        }
        else
        {
            if(cb_UseMapBut.getBackground().equals(Color.GREEN))
            {
                cb_UseMapBut.setBackground(Color.RED);
                cb_UseMapBut.setText("Use MAP: OFF");
                AngleLabel.setVisible(true);
                MoveAngleCB.setVisible(true);
            }
        }
    }
    
    public void CrankSacnButtonSetRed(boolean State)
    {
        // A null background returns the button to the look-and-feel default instead of a fixed
        // colour.
        if(State) bStart_Crank_Scan.setBackground(Color.RED); else bStart_Crank_Scan.setBackground(null);
    }
    
    /**
     * The timeout is stopped first, so it no longer fires after a successful scan. The controls
     * are re-enabled before the non-modal dialog appears, so they are usable while the message is
     * still open.
     */
    public void CrankScanOk(int tooth_num, boolean ShowMsg)
    {
        CrankScanTim.stop();
        CrankScanTh.ScanEnd();
        Crank_Tooth_upd(tooth_num);
        CrankScanEnd_CB();
        
        if(ShowMsg)
        {
            JOptionPane ScnMsg = new JOptionPane(parent.getString_My("Settings.Msg_CrankScanOK")+tooth_num, JOptionPane.INFORMATION_MESSAGE);
            JDialog dialog1 = ScnMsg.createDialog(parent.AppWindow, parent.getString_My("Settings.Msg_CrankScanTittle"));
            dialog1.setModal(false);
            dialog1.setVisible(true);
        }
        
        parent.LogPanel.AddLog("Crakn scan end Wehl tooth = "+ tooth_num);
    }
    
     /**
      * The timeout timer stops first; showMessageDialog is modal, so re-enabling the controls
      * waits until the user closes the dialog.
      */
     public void CrankScanFail()
     {
        // Stops the timeout and ends the scan before the modal message blocks, so no timeout
        // report follows while the message is open.
        CrankScanTim.stop();
        CrankScanTh.ScanEnd();
        JOptionPane.showMessageDialog(parent.AppWindow, parent.getString_My("Settings.Msg_CrankScanFail"));
        CrankScanEnd_CB();
     }
     
     /**
      * The modal message comes first, so the scan icon stays visible until the user closes it.
      * Only CamNum 1 and 2 have any effect.
      */
     public void CamX_ScanFail(int CamNum, String Error)
     {
        if(CamNum == 1)
        {
            JOptionPane.showMessageDialog(parent.AppWindow, parent.getString_My("Settings.Msg_Cam1ScanFailMsg"));
            
            if(Cam1_ScanIco.isVisible())
            {
                Cam1_ScanIco.setVisible(false);
                Cam1_ScanIco.invalidate();
            }
        }
        
        if(CamNum == 2)
        {
            JOptionPane.showMessageDialog(parent.AppWindow, parent.getString_My("Settings.Msg_Cam2ScanFailMsg"));
            if(Cam2_ScanIco.isVisible())
            {
                Cam2_ScanIco.setVisible(false);
                Cam2_ScanIco.invalidate();
            }
        }
     }
     
    /**
     * Sets the checkbox and all of its dependent controls from outside. setSelected fires no
     * action event, so nothing is sent back to the device.
     */
    public void Cam1_MarkCheckBox(boolean state)//CAM1_Panel
    {
        cbCam1_use.setSelected(state);
        bCam1StartScan.setEnabled(state);
        bCam1_GetPattern.setEnabled(state);
        cbCam1_PhaseShift.setEnabled(state);
        cbCam1_FastPhase.setEnabled(state);
        lCam1TootNum.setVisible(state);
    }
    
    /**
     * Camshaft 2 counterpart of Cam1_MarkCheckBox, with the same rule and no send.
     */
    public void Cam2_MarkCheckBox(boolean state)
    {
        cbCam2_use.setSelected(state);
        bCam2StartScan.setEnabled(state);
        bCam2_GetPattern.setEnabled(state);
        cbCam2_PhaseShift.setEnabled(state);
        cbCam2_FastPhase.setEnabled(state);
        lCam2TootNum.setVisible(state);
    }

    /**
     * One dispatcher for the panel's own listeners and the crank timeout. Each source is tested by
     * identity in a separate if, so an event runs only the branch for its own source.
     */
    @Override
    public void actionPerformed(ActionEvent e) 
    {
        // The flag is cleared after every event for this box, whether or not anything was sent, so
        // each suppression covers exactly one event.
        if(e.getSource() == MoveSetlectCB)
        {
            if(!MOV_combobox_dont_call_cb_flag)
            {
                System.out.println("ListSel item = "+MoveSetlectCB.getSelectedIndex());
                String MoveString = (String)MoveSetlectCB.getSelectedItem();
                parent.SerialCommunication.ComSendMoveSignalStatte(MoveString);
            }
            MOV_combobox_dont_call_cb_flag = false;
        }
        
        // Same flag pattern for the fixed angle: the selected Integer is sent unless a setter
        // raised the flag just before.
        if(e.getSource() == MoveAngleCB)
        {
            if(!FANG_combobox_dont_call_cb_flag)
            {
                Integer AngleToSel = (Integer)MoveAngleCB.getSelectedItem();
                parent.SerialCommunication.ComSendFixedAngle(AngleToSel);
                System.out.println("Set angle = "+AngleToSel);
            }
            FANG_combobox_dont_call_cb_flag = false;
        }
        
        if(e.getSource() == GasSwDelayCBox)
        {
            if(!GSD_combobox_dont_call_cb_flag)
            {
                Float GasDelay = (Float)GasSwDelayCBox.getSelectedItem();
                parent.SerialCommunication.Send_Gas_switch_delay(GasDelay);
            }
            GSD_combobox_dont_call_cb_flag = false;
        }
        
        // The phase limit boxes follow the same one-shot flag rule, each with its own flag.
        if(e.getSource() == Phase1_Limit_CBox)
        {
            if(!PH1L_combobox_dont_call_cb_flag)
            {
                parent.SerialCommunication.SendPH1_Limit((Float)Phase1_Limit_CBox.getSelectedItem());
            }
            
            PH1L_combobox_dont_call_cb_flag = false;
        }
        
        if(e.getSource() == Phase2_Limit_CBox)
        {
            if(!PH2L_combobox_dont_call_cb_flag)
            {
                parent.SerialCommunication.SendPH2_Limit((Float)Phase2_Limit_CBox.getSelectedItem());
            }
            
            PH2L_combobox_dont_call_cb_flag = false;
        }
        
        
        if(e.getSource() == AngleMaxChangeCBox)
        {
            if(!ADAP_SPEED_combobox_dont_call_cb_flag)
            {
                Float AdapSpeed = (Float)AngleMaxChangeCBox.getSelectedItem();
                parent.SerialCommunication.Send_Angle_Adaptation_Speed(AdapSpeed);
            }
            ADAP_SPEED_combobox_dont_call_cb_flag = false;
        }
        
        // Has no suppression flag; every action event on this box sends its current state.
        if(e.getSource() == cbCrankAdaptation)
        {
            parent.SerialCommunication.SendCrankAdaptationEnable(cbCrankAdaptation.isSelected());
        }
        
        // In manual mode the box value becomes TpsMin at once and is sent. Otherwise a plain
        // request is sent, and the label changes only if the parent later calls SetTpsMin.
        if(e.getSource() == bSetMinTPS)
        {
            if(TpsManual_CheckBox.isSelected())
            {
                TpsMin = (Float)TpsMinSel_CBox.getSelectedItem();
                tg.SetMinVal(TpsMin);
                parent.SerialCommunication.SendTPS_SetMin_Manual(TpsMin);
                TpsValLabel.setText("TPS min = "+String.format("%.2f", TpsMin)+"[V]"+" TPS max = "+String.format("%.2f", TpsMax)+"[V]");
            }
            else
            {
                parent.SerialCommunication.SendTPS_SetMin();
            }
        }
        
        // Mirrors the min button. In manual mode TpsMax is taken from the max box and the same
        // value is sent.
        if(e.getSource() == bSetMaxTPS)
        {
            if(TpsManual_CheckBox.isSelected())
            {
                TpsMax = (Float)TpsMaxSel_CBox.getSelectedItem();
                tg.SetMaxVal(TpsMax);
                parent.SerialCommunication.SendTPS_SetMax_Manual((Float)TpsMaxSel_CBox.getSelectedItem());
                TpsValLabel.setText("TPS min = "+String.format("%.2f", TpsMin)+"[V]"+" TPS max = "+String.format("%.2f", TpsMax)+"[V]");
            }
            else
            {
               parent.SerialCommunication.SendTPS_SetMax();
            }
        }
        
        // Only records the choice; nothing is sent until the start button is pressed.
        if(e.getSource() == ScanRpmCBox)
        {
            RpmToScan = (Integer)ScanRpmCBox.getSelectedItem();
            System.out.println("Rpm to scan =" + RpmToScan);
        }
        
        // Swing timers repeat by default, so it is stopped before the modal message to report the
        // timeout only once.
        if(e.getSource() == CrankScanTim)
        {
            CrankScanTim.stop();
            CrankScanTh.ScanEnd();
            JOptionPane.showMessageDialog(parent.AppWindow, "Crank scan Timeout.", "Scan error", JOptionPane.ERROR_MESSAGE);
            CrankScanEnd_CB();
        }
        
        // The controls below change only when SendStartCrankScan returns true. On false nothing is
        // disabled and no timeout runs.
        if(e.getSource() == bStart_Crank_Scan)
        {
            RpmToScan = (Integer)ScanRpmCBox.getSelectedItem();
            
            if(parent.SerialCommunication.SendStartCrankScan(RpmToScan))
            {
                System.out.println("Start crank scan Rpm =" + RpmToScan);
                parent.LogPanel.AddLog("Start crank scan Rpm =" + RpmToScan);
                
                // Each end path (success, failure, timeout and CamScanOk) stops this timer and
                // calls CrankScanTh.ScanEnd.
                CrankScanTim.start();
                CrankScanTh.GetInstance(parent);
                
                // Disabling the crank and camshaft scan buttons and both use boxes blocks a second
                // scan while this one runs; CrankScanEnd_CB restores them.
                Crank_ScanIco.setVisible(true);
                bCam1StartScan.setEnabled(false);
                bCam2StartScan.setEnabled(false);
                bStart_Crank_Scan.setEnabled(false);
                cbCam1_use.setEnabled(false);
                cbCam2_use.setEnabled(false);
            }
        }
        
        if(e.getSource() == bCrank_Read)
        {
           parent.SerialCommunication.SendCrankread();
        }
        
        // The box already shows the user's new state. If the send returns false, the box and every
        // dependent control are forced off, whatever was requested; on success the dependents
        // follow the box.
        if(e.getSource() == cbCam1_use)
        {
            if(!parent.SerialCommunication.SendCam1_en_dis(cbCam1_use.isSelected()))
            {
                cbCam1_use.setSelected(false);
                bCam1StartScan.setEnabled(false);
                bCam1_GetPattern.setEnabled(false);
                cbCam1_PhaseShift.setEnabled(false);
                cbCam1_FastPhase.setEnabled(false);
                lCam1TootNum.setVisible(false);
            }
            else
            {
                bCam1StartScan.setEnabled(cbCam1_use.isSelected());
                bCam1_GetPattern.setEnabled(cbCam1_use.isSelected());
                cbCam1_PhaseShift.setEnabled(cbCam1_use.isSelected());
                cbCam1_FastPhase.setEnabled(cbCam1_use.isSelected());
                lCam1TootNum.setVisible(cbCam1_use.isSelected());
            }
        }
        
        if(e.getSource() == bCam1_GetPattern)
        {
            parent.SerialCommunication.SendCam1_GetPattern();
        }
        
        // The icon appears only when SendCam1_startScan returns true; CamScanOk or CamX_ScanFail
        // hides it again.
        if(e.getSource() == bCam1StartScan)
        {
            if(parent.SerialCommunication.SendCam1_startScan())
            {
                Cam1_ScanIco.setVisible(true);
                Cam1_ScanIco.invalidate();
            }
        }
        
        // Same accept-or-force-off rule as camshaft 1, using SendCam2_en_dis.
        if(e.getSource() == cbCam2_use)
        {
            if(!parent.SerialCommunication.SendCam2_en_dis(cbCam2_use.isSelected()))
            {
                cbCam2_use.setSelected(false);
                bCam2StartScan.setEnabled(false);
                bCam2_GetPattern.setEnabled(false);
                cbCam2_PhaseShift.setEnabled(false);
                cbCam2_FastPhase.setEnabled(false);
                lCam2TootNum.setVisible(false);
            }
            else
            {
                bCam2StartScan.setEnabled(cbCam2_use.isSelected());
                bCam2_GetPattern.setEnabled(cbCam2_use.isSelected());
                cbCam2_PhaseShift.setEnabled(cbCam2_use.isSelected());
                lCam2TootNum.setVisible(cbCam2_use.isSelected());
                cbCam2_FastPhase.setEnabled(cbCam2_use.isSelected());
            }
        }
        
        if(e.getSource() == bCam2_GetPattern)
        {
            parent.SerialCommunication.SendCam2_GetPattern();
        }
        
        // As for camshaft 1, the icon is shown only for an accepted request.
        if(e.getSource() == bCam2StartScan)
        {
            if(parent.SerialCommunication.SendCam2_startScan())
            {
                Cam2_ScanIco.setVisible(true);
                Cam2_ScanIco.invalidate();
            }
        }
        
        if(e.getSource() == cbCam1_PhaseShift)
        {
            parent.SerialCommunication.SendCam1_PHASE_SHIFT_en_dis(cbCam1_PhaseShift.isSelected());
        }
        
        if(e.getSource() == cbCam2_PhaseShift)
        {
            parent.SerialCommunication.SendCam2_PHASE_SHIFT_en_dis(cbCam2_PhaseShift.isSelected());
        }
        
    
        // Both fast phase boxes share one serial call, told apart by the camshaft number passed
        // first.
        if(e.getSource() == cbCam1_FastPhase)
        {
           parent.SerialCommunication.SendCam_FastPhase(1, cbCam1_FastPhase.isSelected());
        }
        
        if(e.getSource() == cbCam2_FastPhase)
        {
            parent.SerialCommunication.SendCam_FastPhase(2, cbCam2_FastPhase.isSelected());
        }
        
        // The selected Integer is unboxed to int before sending, under the same one-shot flag rule
        // as the other boxes.
        if(e.getSource() == ToothAdapCBox)
        {
            if(!ROUNDS_ADAPT_combobox_dont_call_cb_flag)
            {
                int AdpRounds = (Integer)ToothAdapCBox.getSelectedItem();
                parent.SerialCommunication.ComSendAdaptationRounds(AdpRounds);
            }
            ROUNDS_ADAPT_combobox_dont_call_cb_flag = false;
        }
        
        // Only shows or hides the voltage boxes; nothing is sent until a Set button is pressed.
        if(e.getSource() == TpsManual_CheckBox)
        {
            if(TpsManual_CheckBox.isSelected())
            {
                TpsMaxSel_CBox.setVisible(true);
                TpsMinSel_CBox.setVisible(true);
            }
            else
            {
                TpsMaxSel_CBox.setVisible(false);
                TpsMinSel_CBox.setVisible(false);
            }
        }
        
        if(e.getSource() == rb_GasON_High)
        {
            parent.SerialCommunication.SenGasActiveHigh();
        }
        
        if(e.getSource() == rb_GasON_Low)
        {
            parent.SerialCommunication.SenGasActiveLow();
        }
        
        // A radio button fires on every click, including a click on the one already selected, so
        // the same voltage can be sent again.
        if(e.getSource() == rb_Hall_4V)
        {
            parent.SerialCommunication.SendHallSensorOutputVoltage(4);
        }
        
        if(e.getSource() == rb_Hall_5V)
        {
            parent.SerialCommunication.SendHallSensorOutputVoltage(5);
        }
        
        // Each click passes the new rate to Serial_CahngeBaud; the debug line is printed first.
        if(e.getSource() == rb_Uart_115200)
        {
            System.out.println("Set Baud = 115200");
            parent.SerialCommunication.Serial_CahngeBaud(115200);
        }
        
        if(e.getSource() == rb_Uart_57600)
        {
            System.out.println("Set Baud =  57600");
            parent.SerialCommunication.Serial_CahngeBaud(57600);
        }
    }
    
    /**
     * Val indexes MoveSelect, 0 to 2. The flag is raised before selecting because setSelectedIndex
     * fires the action event even when the index does not change, so the flag is always consumed.
     */
    public void SelectMoveMode(int Val)
    {
        MOV_combobox_dont_call_cb_flag = true;
        MoveSetlectCB.setSelectedIndex(Val);
        MoveSetlectCB.repaint();
    }
    
    public void SelectGsd_ComBoxVal(int Val)
    {
        // setSelectedValue divides by 1000 and raises the gas delay flag only when it finds a
        // match.
        setSelectedValue(GasSwDelayCBox, Val);
    }
    
    /**
     * Val is in hundredths: 125 becomes 1.25f, equal to the entry at index 4. A value with no
     * exact entry, such as 130 or 0, leaves both the box and the flag untouched.
     */
    public void SetPH1_Limit_Cbox(int Val)
    {
        for(int i=0; i<CamShaftPhaseLimit_array.length; i++)
        {
            // Float.equals compares exact values. Every multiple of 25 divided by 100.0f lands
            // exactly on an array entry.
            if(CamShaftPhaseLimit_array[i].equals(Val/100.0f))
            {
                PH1L_combobox_dont_call_cb_flag = true;
                Phase1_Limit_CBox.setSelectedIndex(i);
                Phase1_Limit_CBox.repaint();
                break;
            }
        }
    }
    
    /**
     * Same lookup as SetPH1_Limit_Cbox, applied to the camshaft 2 box and its own flag.
     */
    public void SetPH2_Limit_Cbox(int Val)
    {
        for(int i=0; i<CamShaftPhaseLimit_array.length; i++)
        {
            if(CamShaftPhaseLimit_array[i].equals(Val/100.0f))
            {
                PH2L_combobox_dont_call_cb_flag = true;
                Phase2_Limit_CBox.setSelectedIndex(i);
                Phase2_Limit_CBox.repaint();
                break;
            }
        }
    }
    
    
    /**
     * Shared end of every crank scan path. It hides the scan icon and re-enables what the start
     * branch disabled, but a camshaft scan button only when its use box is ticked, which keeps the
     * rule that unused camshafts stay disabled.
     */
    public void CrankScanEnd_CB()
    {
        Crank_ScanIco.setVisible(false);
        cbCam1_use.setEnabled(true);
        cbCam2_use.setEnabled(true);
        
        if(cbCam1_use.isSelected()) bCam1StartScan.setEnabled(true);
        if(cbCam2_use.isSelected()) bCam2StartScan.setEnabled(true);
        
        bStart_Crank_Scan.setEnabled(true);
    }
    
    /**
     * Integer division truncates toward zero: 1500 and 1599 both give 15 at index 7, and -1000
     * gives -10 at index 0. No match leaves the selection and the flag unchanged.
     */
    public void SelectFixAngle_ComBoxVal(int Val)
    {
        for(int i=0; i<MoveAngleCB.getItemCount(); i++)
        {
            if(MoveAngleCB.getItemAt(i).equals(Val/100))
            {
                FANG_combobox_dont_call_cb_flag = true;
                MoveAngleCB.setSelectedIndex(i);
                MoveAngleCB.repaint();
                break;
            }
        }
    }
    
    /**
     * Compares each Integer item with the boxed int, so 25 selects index 3.
     */
    public void SelectAdaptRounds(int Val)
    {
        for(int i=0; i<ToothAdapCBox.getItemCount(); i++)
        {
            if(ToothAdapCBox.getItemAt(i).equals(Val))
            {
                ROUNDS_ADAPT_combobox_dont_call_cb_flag = true;
                ToothAdapCBox.setSelectedIndex(i);
                ToothAdapCBox.repaint();
                break;
            }
        }
    }
    
    /**
     * Items must be Float for equals to match the computed Float, because getItemAt on the raw
     * type returns Object. 1500 gives 1.5f, index 3 of the gas delay list. Whichever box is
     * passed, the flag raised is the gas delay one.
     */
    public void setSelectedValue(JComboBox comboBox, int value) 
    {
        for(int i=0; i<comboBox.getItemCount(); i++)
        {
            Float Fval = value/1000.0f;
            if(comboBox.getItemAt(i).equals(Fval))
            {
                GSD_combobox_dont_call_cb_flag = true;
                comboBox.setSelectedIndex(i);
                comboBox.repaint();
                break;
            }
        }
    }
    
    /**
     * value/1.0f only converts to float, so 7 matches 7.0f at index 6; values outside 1 to 10 find
     * no entry and raise no flag.
     */
    public void SelectAdapSpeed(int value)
    {
        for(int i=0; i<AngleMaxChangeCBox.getItemCount(); i++)
        {
            Float Fval = value/1.0f;
            
            if(AngleMaxChangeCBox.getItemAt(i).equals(Fval))
            {
                ADAP_SPEED_combobox_dont_call_cb_flag = true;
                AngleMaxChangeCBox.setSelectedIndex(i);
                AngleMaxChangeCBox.repaint();
                break;
            }
        }
    }
    
    /**
     * Shows or hides both fast phase boxes together, unlike the per-camshaft bits read by
     * Camshafts_fastPhase_correction_status.
     */
    void Actvate_FastPhaseCorrection(boolean Active)
    {
        cbCam2_FastPhase.setVisible(Active);
        cbCam1_FastPhase.setVisible(Active);
    }
    

    /**
     * Re-reads every translated text. Tooth labels use the stored counts, and the two state
     * buttons rebuild their ON or OFF suffix from their current background colour, so their state
     * survives the language change.
     */
    void updateLanguage() 
    {
        UpdateLangOnTooth();
        cbCrankAdaptation.setText(parent.getString_My("Settings.cbCrankAdaptation"));
        CrankScanTittle.setText(parent.getString_My("Settings.CrankScanTittle"));
        MoveLabel.setText(parent.getString_My("Settings.MoveLabel"));
        bStart_Crank_Scan.setText(parent.getString_My("Settings.bStart_Crank_Scan"));
        bCrank_Read.setText(parent.getString_My("Settings.bCrank_Read"));
        TpsManual_CheckBox.setText(parent.getString_My("Settings.TpsManual_CheckBox"));
        CAM1_Panel.setBorder(BorderFactory.createTitledBorder(parent.getString_My("Settings.CAM1_Panel")));
        cbCam1_use.setText(parent.getString_My("Settings.cbCam1_use"));
        cbCam1_PhaseShift.setText(parent.getString_My("Settings.cbCam1_PhaseShift"));
        bCam1StartScan.setText(parent.getString_My("Settings.bCam1StartScan"));
        bCam1_GetPattern.setText(parent.getString_My("Settings.bCam1_GetPattern"));
        CAM2_Panel.setBorder(BorderFactory.createTitledBorder(parent.getString_My("Settings.CAM2_Panel")));
        cbCam2_use.setText(parent.getString_My("Settings.cbCam2_use"));
        cbCam2_PhaseShift.setText(parent.getString_My("Settings.cbCam2_PhaseShift"));
        bCam2StartScan.setText(parent.getString_My("Settings.bCam2StartScan"));
        bCam2_GetPattern.setText(parent.getString_My("Settings.bCam2_GetPattern"));
        Advance_Panel.setBorder(BorderFactory.createTitledBorder(parent.getString_My("Settings.Advance_Panel")));
        Generic_Panel.setBorder(BorderFactory.createTitledBorder(parent.getString_My("Settings.Generic_Panel")));
        TPS_Panel.setBorder(BorderFactory.createTitledBorder(parent.getString_My("Settings.TPS_Panel_Border")));
        Crank_Panel.setBorder(BorderFactory.createTitledBorder(parent.getString_My("Settings.Crank_Panel")));      
        GasDelayLabel.setText(parent.getString_My("Settings.GasDelayLabel"));
        AngleAdaptSpeedLabel.setText(parent.getString_My("Settings.AngleAdaptSpeedLabel"));       
        rb_GasON_High.setText(parent.getString_My("Settings.rb_GasON_High"));
        rb_GasON_Low.setText(parent.getString_My("Settings.rb_GasON_Low"));
        ToothAdaptLabel.setText(parent.getString_My("Settings.ToothAdaptLabel"));
        Hall_volt_lab.setText(parent.getString_My("Settings.Hall_volt_lab"));
        bSetMaxTPS.setText(parent.getString_My("Settings.bSetMaxTPS"));
        bSetMinTPS.setText(parent.getString_My("Settings.bSetMinTPS"));
        CB_StartStop.setText(parent.getString_My("Settings.CB_StartStop"));
        rb_Hall_4V.setText(parent.getString_My("Settings.rb_Hall_4V"));
        AngleLabel.setText(parent.getString_My("Settings.AngleLabel"));
        cbCam1_FastPhase.setText(parent.getString_My("Settings.cbCam1_FastPhase"));
        cbCam2_FastPhase.setText(parent.getString_My("Settings.cbCam2_FastPhase"));
        Switch_Panel.setBorder(BorderFactory.createTitledBorder(parent.getString_My("Settings.Switch_Panel")));
        Daig_Panel.setBorder(BorderFactory.createTitledBorder(parent.getString_My("Settings.Daig_Panel")));
        JLab_RPM_Down_limit.setText(parent.getString_My("Settings.JLab_RPM_Down_limit"));
        Gas_ActiveLabel.setText(parent.getString_My("Settings.Gas_ActiveLabel"));
        
        
        
        // Red means off for the emulation button, the same test UpdateMoveSeletbutton uses.
        if(JB_EmulOnOff.getBackground().equals(Color.RED))
        {
            JB_EmulOnOff.setText(parent.getString_My("Settings.JB_EmulOnOff")+": "+"OFF");
        }
        else
        {
            JB_EmulOnOff.setText(parent.getString_My("Settings.JB_EmulOnOff")+": "+"ON");
        }
        
        
        // The map button tests for green; any other colour gets the OFF text.
        if(cb_UseMapBut.getBackground().equals(Color.GREEN))
        {
            cb_UseMapBut.setText(parent.getString_My("Settings.cb_UseMapBut")+": "+"ON");
        }
        else
        {
            cb_UseMapBut.setText(parent.getString_My("Settings.cb_UseMapBut")+": "+"OFF");
        }
        

        
    }
}
