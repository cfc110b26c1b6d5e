package com.zenvevan.myinterface;

/**
 * Callbacks for incoming video and audio frames; each one passes a byte array together with its
 * length.
 */
public interface OnVideoDataRecv {
	/**
	 * video data receiver callback.
	 * @param nType    frame type
	 * @param width     frame width
	 * @param height      frame height
	 * @param data		data array
	 * @param nLen        data's length
	 */
	void dataRecv(int nType, int width, int height, byte[] data, int nLen);

	/**
	 * audio data receiver callback.
	 * @param data		data array
	 * @param frametype     frame type
	 * @param nLen           data's length
	 * @param timestemp         timestamp
	 */
	void audioData(byte[] data, int frametype, int nLen, int timestemp);
	}
