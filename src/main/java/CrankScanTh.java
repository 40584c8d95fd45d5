/**
 * Singleton worker thread that ticks every 100 ms to show the elapsed time of a crank scan until
 * Abort or ScanEnd clears WorkingFlag.
 */
public class CrankScanTh extends Thread{
	
	app parent;
	private static CrankScanTh Instance=null;
	static volatile boolean WorkingFlag=false;
	CrnkScanDialogProgress Dial;
	int ScnTimer;
	
	private CrankScanTh(app p){
		
		parent=p;
		ScnTimer=0;
		WorkingFlag=true;
		Dial=new CrnkScanDialogProgress(parent);
		System.out.println("Scn scan start.");
		// The thread starts from the constructor, so the first GetInstance call begins the scan.
		this.start();//uruchomienie w¹tka
	}

	public static CrankScanTh GetInstance(app p){
		
		if(Instance==null){
			
			Instance=new CrankScanTh(p);
		}
		return Instance;
	}
	
	
	public void run() 
	{
		synchronized(this)
		{
			while(WorkingFlag==true)
			{		
			try {wait(100);} catch (InterruptedException e) {e.printStackTrace();}	
	
		Dial.UpdatetLabel(ScnTimer++);
	}
		}
		System.out.println("Scan thred end.->Out");
		// Clearing Instance lets the next GetInstance start a fresh scan thread and dialog.
		Instance=null;
		Dial.dispose();
	}
	
	public static void Abort(){
		
		WorkingFlag=false;

	}
	
	public static void ScanEnd(){
		
		WorkingFlag=false;

	}

}
