/**
 * Holds one update message's ID, counter and payload; toString joins them with labels.
 */
class UPDATE_MSG {
 
    Integer MsgID;
    Integer MsgCnt;
    String payload;
    
    @Override
    public String toString() {
        String Msg = new String("ID="+MsgID.toString()+"CNT="+MsgCnt.toString()+"PAY="+payload);
        return(Msg);
    }
}
