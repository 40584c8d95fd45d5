/*
 * Probes the serial ports reported by the app's serial link one at a time, looking for one that
 * delivers frames. A one-second Swing Timer drives the ConnectionSM enum: each tick calls newState
 * on the current state, and the states read and write this dialog's fields through p.Sc, so the
 * dialog must be the instance stored there. OPEN_PORT tries a port, TEST_CONNECTION waits a few
 * ticks for FQNT_FramCnt to grow, CLOSE_PORT releases a silent port and moves on, and IDDLE stops
 * the timer. Finding a device hides the dialog with its port left open; running out of ports shows
 * the exit button instead.
 */
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

public class SerialCommSelector extends JDialog implements ActionListener {

    /**
     * Each constant's newState does one tick of work and returns the state for the next tick;
     * returning the same constant repeats that step on the following tick.
     */
    enum ConnectionSM {
	
	IDDLE
	{
	    @Override
	    ConnectionSM newState(app p) {
		// Because the timer is stopped here, it halts on the tick after the machine enters IDDLE,
		// not on the tick where the previous state chose IDDLE.
		p.Sc.CheckTimer.stop();
		return IDDLE;
	    }
	}
	,OPEN_PORT{
	    
	    @Override
	    ConnectionSM newState(app p){
		// An index past the end means every port was tried without frames; with an empty list this
		// branch runs on the very first tick.
		if(p.Sc.Checking_pos >= p.Sc.ComList.length)
		{
		    System.out.println("End of Serial test");
		    p.Sc.ExitButton.setVisible(true);
		    p.Sc.CheckStatusBar.setVisible(false);
                    p.Sc.TestingComLabel.setText(p.getString_My("SerialCommSelector.TestingComLabel_NoDevice"));
		    return(ConnectionSM.IDDLE);
		}
		
		p.Sc.TestingComLabel.setText(p.Sc.ComList[p.Sc.Checking_pos]);
		// A port that cannot be opened is skipped by advancing the index and staying in OPEN_PORT,
		// so the next name is tried one tick later.
		if(p.SerialCommunication.OpenPort(p.Sc.ComList[p.Sc.Checking_pos]))
		{
		    System.out.println("Port: " + p.Sc.ComList[p.Sc.Checking_pos] + "Tesetd!");
		    // Resetting both counters makes the later frame check count only what arrives on this
		    // port.
		    p.Sc.TestConnCycles=0;
		    p.SerialCommunication.FQNT_FramCnt = 0;

		    return(ConnectionSM.TEST_CONNECTION);
		}
		else
		{
		    System.out.println("Port: " + p.Sc.ComList[p.Sc.Checking_pos] + "USED!");
		    p.Sc.Checking_pos++;
		return(ConnectionSM.OPEN_PORT);
		}
	    };
	}
        ,TEST_CONNECTION{
	    @Override
	    ConnectionSM newState(app p) {
		
                System.out.println("Testing conn." + p.Sc.TestConnCycles);
		// Post-increment: the ticks that see cycles 0 and 1 keep waiting, so the frame count is
		// first checked on the third tick, about two seconds after the port opened.
		if(p.Sc.TestConnCycles++ > 1)
		{
                    System.out.println("Testing conn1." + p.SerialCommunication.FQNT_FramCnt);
		    if(p.SerialCommunication.FQNT_FramCnt > 0)
		    {
                        System.out.println("Open port.");
		
                        // The found port is left open for the rest of the app; hiding the dialog
                        // ends the search.
                        p.Sc.setVisible(false);
		
			return(ConnectionSM.IDDLE);
		    }
		    else 
		    {
		    
			return(ConnectionSM.CLOSE_PORT);
		    }
		} 
		else
		{
		  return(ConnectionSM.TEST_CONNECTION);
		}
	    };
	}
	    
	,CLOSE_PORT{
	    @Override
	    ConnectionSM newState(app p) {
		p.SerialCommunication.CloseActivePort();
		// Advancing after closing lets OPEN_PORT try the next name or detect the end of the list.
		p.Sc.Checking_pos++;
		System.out.println("CP" + p.Sc.Checking_pos );
		
		return(ConnectionSM.OPEN_PORT);
	    };
	};
	    abstract ConnectionSM newState(app p);
	};
    
    /**
     * Index into ComList of the port being tried; it also drives the progress bar.
     */
    int Checking_pos;
    String [] ComList;
    /**
     * Ticks spent in TEST_CONNECTION for the current port.
     */
    int TestConnCycles;
    app parent;
    Timer CheckTimer;
    JProgressBar CheckStatusBar;
    JLabel TestingComLabel;
    JButton ExitButton;
    /**
     * Current state; the window listener reads it to decide whether a port under test must be
     * closed.
     */
    ConnectionSM ConSm;
    /**
     * Creates new form SerialCommSelector
     */
    public SerialCommSelector(app p) {
        super(p.AppWindow);
        
	parent = p;
        setPreferredSize(new Dimension(400, 200));
        setSize(new Dimension(400, 200));
    
        // With no layout manager, each component is placed only by its setBounds call.
        setLayout(null);
	
        ComList = p.SerialCommunication.GetComPortsNames();  
        // GetComPortsNames gives null when there is no port; an empty list takes the no-port branch.
        if(ComList == null) ComList = new String[0];
                
        TestingComLabel = new JLabel();
        TestingComLabel.setBounds(20, 50, 200, 30);
        ExitButton = new JButton(parent.getString_My("SerialCommSelector.ExitButton"));
        // Centres the 100-pixel button in the 400-pixel dialog: 400/2 - 50 = 150.
        ExitButton.setBounds(getWidth()/2 - 50, 100, 100, 30);
        ExitButton.addActionListener(this);
        
	if( ComList.length >0 )
	{
            CheckStatusBar = new JProgressBar(0, 100);
            this.add(CheckStatusBar);
	    TestingComLabel.setText(ComList[Checking_pos]);
	    if(ComList.length == 1)
		CheckStatusBar.setValue(50);
	    else
              CheckStatusBar.setValue(0);
	    
	    ExitButton.setVisible(false);
	}
	else
	{
	    TestingComLabel.setText(p.getString_My("SerialCommSelector.TestingComLabel_NoComPort"));
	    ExitButton.setVisible(true);
	    /* Not shown, but used by the state machine and the progress update */
	    CheckStatusBar = new JProgressBar(0, 100);
	}
	
	CheckStatusBar.setBounds(20, 100, 340, 30);
	// Whatever value the branch above set, the bar shows zero until the first tick computes
	// progress.
	CheckStatusBar.setValue(0);
        Checking_pos = 0;
        
        // Ticks arrive in this dialog's actionPerformed, alongside exit button clicks.
        CheckTimer = new Timer(1000, this);
        setTitle(p.getString_My("SerialCommSelector."));
        setLocationRelativeTo( parent.AppWindow);
	this.add(ExitButton);
	this.add(TestingComLabel);
        setVisible(true);
                
	addWindowListener( new WindowListener() {
		
		@Override
		public void windowOpened(WindowEvent we) {} 
		
		@Override
		public void windowIconified(WindowEvent we) {} 
		
		@Override
		public void windowDeiconified(WindowEvent we) { } 
		
		@Override
		public void windowDeactivated(WindowEvent we) {} 
		
		@Override
		public void windowClosing(WindowEvent we) {
			System.out.println("Przerwij wyszukiwanie");
			CheckTimer.stop();
			parent.SerialCommunication.UartDTR_Timer.stop();
			// A port still under test is released; a found device's port stays open.
			if(ConSm == ConnectionSM.TEST_CONNECTION || ConSm == ConnectionSM.CLOSE_PORT) parent.SerialCommunication.CloseActivePort();
		
		}
		
		@Override
		public void windowClosed(WindowEvent we) { } 
		
		@Override
		public void windowActivated(WindowEvent we) {} 
	}
	    
	);

	// The first tick, one second after start, tries ComList[0].
	ConSm = ConnectionSM.OPEN_PORT;
	CheckTimer.start();
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
       if(e.getSource() == CheckTimer )
       {
	   //Check next COM port 
	   ConSm = ConSm.newState(parent);
	   // Three ports with Checking_pos 1 give 1/3*100 = 33; a single port shows 50 at index 0 and
	   // 50 + 100/2 = 100 once past it; an empty list gives 0/0 = NaN, which the int cast turns
	   // into 0.
	   int progress = (int)((double)Checking_pos/(double)ComList.length*100);
	   if(ComList.length == 1)
	       progress = 50 + progress/2;
	   
	   CheckStatusBar.setValue(progress);
       }
       if(e.getSource() == ExitButton)
       {
	   this.setVisible(false);
       }
    } 
}
