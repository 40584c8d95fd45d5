/*
 * Fixed-size rectangle carrying a pressure and a multiplier. The MapPointMove steps keep the
 * multiplier between 0 and 200 and move pressure by 50 within given bounds.
 */
import java.awt.Rectangle;

class MAP_point extends Rectangle implements MapPointMove{

	double Pressure;
	double Multiply;
	static final int Wid = PointSize.Wid;
	static final int Hei = PointSize.Hei;


	public MAP_point(double PressureIn,double MultiplyIn){
		super(0, 0, Wid, Hei);
		// The cast binds before the division, so pressure is cut down to tens: 137.9 becomes 130.
		Pressure =  (int)PressureIn /10*10;
		Multiply = MultiplyIn;

	}
	
	public double GetPressure(){
		return Pressure;
	}
	public double GetMultiply(){
		return Multiply;
	}
	public double GetCenterX(){
		return x+Wid/2;
	}
	public double GetCenterY(){
		return y+Hei/2;
	}

	@Override
	public void Increment_Y_Pos(boolean NegMp) {
		
		if(Multiply>0){
			Multiply--;		
		}
	}

	@Override
	public void Decrement_Y_Pos(boolean NegMp) {
		
		if(Multiply<200){
			Multiply++;	
		}
	}

	@Override
	public void MoveLeft(double Min_x) {
		
		// A step is taken only if the result stays above Min_x: from Min_x+60 it moves to
		// Min_x+10, but from Min_x+50 it stays.
		if(this.Pressure>Min_x+50){
			this.Pressure-=50;
		}
		
	}

	@Override
	public void MoveRight(double Max_x) {
		
		if(this.Pressure<Max_x-50){
			this.Pressure+=50;
		}

	}

	@Override
	public void Fast_UP() {
		
		if(Multiply>10){
			Multiply-=10;	
		}else{
			Multiply = 0;
		}
		
	}

	@Override
	public void Fast_Down() {
		
		if(Multiply< 200-10){
			Multiply+=10;	
		}else{
			Multiply = 200;
		}
		
	}

	@Override
	public void Home_Down() {
		Multiply = 200;
		
	}

	@Override
	public void End_UP() {
		Multiply = 0;
		
	}

}
