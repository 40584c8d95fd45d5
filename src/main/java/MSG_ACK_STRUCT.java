/**
 * Plain holder of three int fields, ACK, MsgCnt and MsgId, with no behavior.
 */
class MSG_ACK_STRUCT{
	int ACK;
	int MsgCnt;
	int MsgId;
}
