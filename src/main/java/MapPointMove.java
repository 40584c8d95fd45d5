/**
 * Moves a map point: single and fast vertical steps, jumps to either end, and bounded horizontal
 * shifts.
 */
interface MapPointMove{
	void Increment_Y_Pos(boolean NegMp);
	void Decrement_Y_Pos(boolean NegMp);
	void Fast_UP();
	void Fast_Down();
	void Home_Down();
	void End_UP();
	void MoveLeft(double Min_x);
	void MoveRight(double Max_x);
}
