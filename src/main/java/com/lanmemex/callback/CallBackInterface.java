/*
 * What PbocCardReader needs from the card reader that holds the bank card: power the card on,
 * exchange one APDU, power it off. Each returns 0 on success.
 */
package com.lanmemex.callback;

public interface CallBackInterface {
	int Apdu_PowerOn(byte[] responseData, byte[] atrData);

	int Apdu_Command(int slot, int length, byte[] command, byte[] response, int[] responseLength);

	int Apdu_PowerOff();
}
