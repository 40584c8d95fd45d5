/**
 * The comments give each constant's ordinal, so reordering them changes the numbering.
 */
enum ConnecionState {
	
	DevNotConnected,		 //0
	DevConApplication,		 //1
	DevConBootloader		 //2
	
}
