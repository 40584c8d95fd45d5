/*
 * Defines a map point holding an RPM and an angle, built on an 18x18 rectangle whose x and y give
 * its position. The values are rounded on creation, then changed in fixed steps by the
 * MapPointMove methods, each stopping at a bound.
 */
import java.awt.Rectangle;

class RPM_point extends Rectangle implements MapPointMove
{
    
    double RPM;
    double Angle;
    
    static final int Wid = PointSize.Wid;
    static final int Hei = PointSize.Hei;
    boolean NegMap;  
    
    public RPM_point(double RpmIn, double AngleIn)
    {	
          super(0,0,Wid, Hei);
          
          // Truncates to the hundred and rounds up only when the remainder exceeds 50, so 1260
          // becomes 1300 and 1250 stays 1200.
          RPM=((int)RpmIn / 100)*100;
          if ((((int)RpmIn % 100))>50)
          {
              RPM +=100;
          }
          
          // Same rule for the angle in tens: 37 becomes 40 and 35 stays 30.
          Angle=((int)AngleIn / 10)*10;
          if ((((int)AngleIn % 10))>5)
          {
              Angle +=10;
          }
          
          NegMap = false;
    }
        
    void SetNegMap(boolean newState)
    {
	    NegMap=newState;
    }
    
    public double GetRPM()
    {
	   return RPM;    
    }
    
    public double GetAngle()
    {
	   return Angle;    
    }
    
    public double GetCenterX()
    {
	   return x+(Wid/2);    
    }
    
    public double GetCenterY()
    {
       return y+(Hei/2);	   
    } 
    
    @Override
	public void Increment_Y_Pos(boolean NegMp) 
	{
		if(Angle<200)
        {
            Angle+=10;
        }
		
	}

	@Override
	public void Decrement_Y_Pos(boolean NegMp) 
	{
		// The lower bound is -200 when the caller passes true, otherwise 0. Increment_Y_Pos
		// ignores its flag and stops at 200.
		if(Angle>(NegMp?-200:0))
        {
            Angle-=10;
        }
		
	}

	@Override
	public void MoveLeft(double Min_x) 
	{
		if(RPM>(Min_x+50))
        {
            RPM-=50;
        }
		
	}

	@Override
	public void MoveRight(double Max_x) 
	{
		if(RPM < (Max_x - 50))
        {
            RPM +=50;
        }
		
	}

	

    @Override
    public void Fast_Down()
    {
    	if(Angle <=180)
        {
            Angle+=20;
        }
        else
        {
            Angle=200;
        }  
    }
    
    @Override
    public void Fast_UP()
    {
    	// Floors at 0 regardless of NegMap.
    	if(Angle >=20)
        {
            Angle-=20;
        }
        else
        {
            Angle=0;
        }
    }
    
    @Override
    public void Home_Down()
    {
    	Angle=200;
    }
    
    @Override
    public void End_UP()
    {
    	Angle=0;
    }
	
    
      
}
