enum ENUM_MoveTurnState {
     Move_turn_on,
     Move_turn_off,
     Move_turn_auto;

     /**
      * The numbers follow Settings.MoveSelect {OFF, ON, AUTO}, as the device's MOV does. Any other
      * value returns null, so callers must check for it.
      */
     public static ENUM_MoveTurnState fromInt(int x) {
		        switch (x) {
		            case 0:
		                return Move_turn_off;
		            case 1:
		                return Move_turn_on;
		            case 2:
		                return Move_turn_auto;
		            default:
		                return null;        }
		           }
 }
