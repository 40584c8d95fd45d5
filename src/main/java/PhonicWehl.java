/**
 * Holds a tooth pattern of TotalPeriods positions, of which ActiveTooth each get a row storing a
 * period and a duty. LostTooth is the difference between the two counts. The setters silently
 * ignore positions at or above ActiveTooth, and a negative position throws.
 */
class PhonicWehl
{
    int TotalPeriods;
    int ActiveTooth;
    int LostTooth;
    int [][]WehlPattern;
    final int TOOTH_PERIOD=0;
    final int TOOTH_DUTY=1;
    
    public PhonicWehl(int TotPer, int ActvToot)
    {
        TotalPeriods = TotPer;
        ActiveTooth = ActvToot;
        LostTooth = TotalPeriods - ActiveTooth;
        WehlPattern = new int[ActiveTooth][2];
    }
    
    void AddToothParameter_Period(int Pos,int Period)
    {
        if (Pos<ActiveTooth) 
        {
            WehlPattern[Pos][TOOTH_PERIOD]=Period;            
        }
    }
    
    void AddToothParameter_Duty(int Pos,int Duty)
    {
        if (Pos<ActiveTooth)
        {
            WehlPattern[Pos][TOOTH_DUTY]=Duty;            
        }
    }    
}
