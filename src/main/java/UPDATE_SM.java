/**
 * States of an update sequence; the constants carry no behaviour of their own.
 */
enum UPDATE_SM
  {
      IDDLE, GO_TO_BOLO, ERASE_FLASH, WRITE_LINE, WRITE_LINE_REPEAT,
      VERYFI, END_SUCCES, END_FAIL, WAIT_ACK, WAIT_NO_ACK
  }
