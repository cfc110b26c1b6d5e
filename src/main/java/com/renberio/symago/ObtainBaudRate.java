package com.renberio.symago;

import android.os.Handler;

import com.thinker.camlib.CamLib;

/**
 * Checks the camera board's serial baud rate once connected. The flight board talks to the
 * camera at SERIAL_BAUD: when the camera already uses it, message 9 (open serial, play video) goes
 * to the handler; otherwise the camera is set to it and message 11 (baud reset) tells the screen
 * to stop sending until the board has been restarted.
 */
public class ObtainBaudRate {

	public static final int SERIAL_BAUD = 115200;

	public static void BaudRate(Handler handler) {
		if (CamLib.getSerialBaud() == SERIAL_BAUD) {
			handler.sendEmptyMessage(9);
		} else {
			CamLib.setSerialBaud(SERIAL_BAUD);
			handler.sendEmptyMessage(11);
		}
	}
}
