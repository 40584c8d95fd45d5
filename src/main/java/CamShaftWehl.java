/**
 * Pattern table with one row per tooth: column TOOTH_ANGLE holds the angle and column TOOTH_STATE
 * holds the state.
 */
class CamShaftWehl {
	int ID;
	int ToothNumber;
	int WehlPattern[][];
	final int TOOTH_ANGLE=0;
	final int TOOTH_STATE=1;
	
	public CamShaftWehl(int W_ID, int W_ToothNum) {
		
		ID=W_ID;
		ToothNumber=W_ToothNum;
		WehlPattern=new int[W_ToothNum][2];
	}
	
	void AddToothParameter_Angle(int Pos, int in_Angle){
		
		// Out-of-range positions at or above ToothNumber are silently ignored, while negative ones
		// throw.
		if(Pos<ToothNumber)WehlPattern[Pos][TOOTH_ANGLE]=in_Angle;
	}
	
	void AddToothParameter_State(int Pos, int in_State){
		
		if(Pos<ToothNumber)WehlPattern[Pos][TOOTH_STATE]=in_State;
	}
	
	public int GetWehlPeriodAngle(int Pos){
		
		return  WehlPattern[Pos][TOOTH_ANGLE];
	}
	
	public int GetWehlPeriodState(int Pos){
		
		return  WehlPattern[Pos][TOOTH_STATE];
	}
	
	public int GetWehlPeriods(){
		
		return  ToothNumber;
	}
	
}
