/*
 * A map point that is a Rectangle of PointSize dimensions holding a Percent kept on multiples of
 * 10 and a Multiply kept between 0 and 200; the MapPointMove actions step these values.
 * Increment_Y_Pos lowers Multiply and Decrement_Y_Pos raises it, and NegMp is ignored.
 */
import java.awt.Rectangle;

class TPS_point extends Rectangle implements MapPointMove {
    
    double Percent;
    double Multiply;
    final static int Wid = PointSize.Wid, Hei=PointSize.Hei;
    
    public TPS_point (double PercentIn, double MultiplyIn) {
        super(0, 0, TPS_point.Wid, TPS_point.Hei);
        // The cast applies to PercentIn before the division, so 47.9 becomes 47, then 4*10 = 40.
        Percent = ((int)PercentIn/ 10)*10;
        Multiply = MultiplyIn;
    }
    
    public double GetPercent() {
        return(Percent);
    }
    
    public double GetMultiply() {
        return(Multiply);
    }
    
    public double GetCenterX() {
        // Wid/2 is integer division, so an odd width puts the centre on the lower pixel.
        return(x+(Wid/2));
    }
    
    public double GetCenterY() {
        return(y+(Hei/2));
    }
    
    @Override
    public void Increment_Y_Pos(boolean NegMp) {
        if(Multiply > 0)
            Multiply--;
    }
    
    @Override
    public void Decrement_Y_Pos(boolean NegMp) {
        if(Multiply < 200.0)
        {
            Multiply++;
        }
    }
    
    @Override
    public void MoveLeft(double Min_x) {
        // Keeps Percent strictly above Min_x: with Min_x 0, a point at 10 does not move.
        if(Percent > Min_x + 10) {
            Percent-=10;
        }
    }
    
    @Override
    public void MoveRight(double Max_x) {
        if(Percent < Max_x - 10) {
            Percent+=10;
        }
    }
    
    @Override
    public void Fast_UP() {
        
        
        // Clamps to 0 instead of going negative.
        if(Multiply > 10)
            Multiply -= 10;
        else
            Multiply = 0;
    }
    
    @Override
    public void Fast_Down() {
        if(Multiply < (200-10))
            Multiply+=10;
        else
            Multiply = 200.0;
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
