import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Status bar line acting as a watchdog. The state must be refreshed through SetConnectionState
 * more often than every 2 s, or it falls back to DevNotConnected.
 */
public class ConnectionIndicator extends JPanel implements ActionListener{	

	
	int w;						//Szerokoœæ komponentu
	int h;						//Wysokoœæ komponentu
	Dimension CompDim;			//Wymiary komponentu
	String PortName;
	Timer ConTim;
	app parent;
	Font ArialBoldFont;
	ConnecionState ConnState=ConnecionState.DevNotConnected;
	ConnecionState LastConnState=ConnecionState.DevNotConnected;
	ConnecionState RepaintConnState=ConnecionState.DevNotConnected;
	ConnecionState ConnState_out=ConnecionState.DevNotConnected;
	
 public ConnectionIndicator(app p){ 
	
	// The panel is not laid out yet, so both values read 0. Both come from getWidth.
	w=this.getWidth();
	h=this.getWidth();
	CompDim=new Dimension(400,22);
	this.setPreferredSize(CompDim);
	PortName=new String("-");
	System.out.println("Create componet Width="+w+" Height="+h);
	// Fires every 2000 ms on the Swing event thread and drives actionPerformed.
	ConTim =new Timer(2000,this);
	ConTim.start();
	ArialBoldFont=new Font("SansSerif",Font.PLAIN, 19);
	parent=p;
	
 }
 public void SetOpenPortName(String pName){
	 
	 PortName=pName;
	 this.repaint();
 }
	
	@Override
	public Dimension getPreferredSize(){
		
		return CompDim;
		
	}
	//**************************************************************************************************
	protected void paintComponent(Graphics gr) {
		super.paintComponent(gr);
		Graphics2D g2 = (Graphics2D) gr;	// Obiekt klasy graficznej u¿ywany do
	
		w=this.getWidth();
		h=this.getHeight();
		g2.setColor(Color.LIGHT_GRAY);
		
		g2.setFont(ArialBoldFont);
		g2.fillRect(0, 0, w, h);
	
		g2.setColor(Color.DARK_GRAY);
	
		
		// Uses the state latched by the timer, not the raw ConnState. The parent callbacks run on
		// every repaint, not only when the state changes.
		switch(RepaintConnState){
		case DevConApplication:
			g2.drawString(PortName+": "+parent.getString_My("ConnectionIndicator.Connected")+" : "+parent.getString_My("ConnectionIndicator.Application"), 30, 17);
			g2.setColor(Color.GREEN);
			parent.Connected_CB();
			break;
			
		case DevConBootloader:
			g2.drawString(PortName+": "+parent.getString_My("ConnectionIndicator.Connected")+" : "+parent.getString_My("ConnectionIndicator.Bootloader") ,30, 17);
			g2.setColor(Color.ORANGE);
			break;
			
		case DevNotConnected:
			g2.drawString(PortName+": "+parent.getString_My("ConnectionIndicator.NotConnected"), 30, 17);
			g2.setColor(Color.RED);
			parent.Disconnected_CB();
			break;
		}

		g2.fillRect(5, 2, 15, 15);		
		System.out.println("Create componet Width="+w+" Height="+h+"X="+this.getX()+" Y="+this.getY());
		
	}
	//*************************************************************************************
	public void SetConnectionState(ConnecionState inState){
		
		ConnState=inState;
	}
	public boolean IsConnected(){
		

		// Both connected states, application and bootloader, count as connected.
		if(ConnState_out==ConnecionState.DevNotConnected)return false;
		else if(ConnState_out==ConnecionState.DevConApplication) return true;
		else return true;
		

	}
	
	public void UpdateLang() {

		this.repaint();
		
		
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		
		if(e.getSource()==ConTim){
				// Publishes the last 2-second sample for IsConnected.
				ConnState_out=ConnState;
				if(LastConnState.equals(ConnState)!=true){

				// The initial message is sent only on a change into the application state, not on
				// every tick.
				if(ConnState==ConnecionState.DevConApplication) {
					parent.SerialCommunication.SendInitialMessage(); 
				}

					RepaintConnState=ConnState;
					LastConnState=ConnState;	
					this.repaint();		
					
				}//-------------------------------------------------------------------------------------------------------
				// Resets the sample, so a state that is not reasserted within the next period is
				// read as disconnected.
				ConnState=ConnecionState.DevNotConnected;
			}//---------------------------------------------------------------------------------------------------------
		}//---------------------------------------------------------------------------------------------
	}
