/*
 * Wraps an Android MediaCodec H.264 ("video/avc") decoder that draws each decoded frame straight
 * onto a caller-supplied Surface, plus two standalone YUV-to-RGB converters. Callers construct it,
 * call open() to create, configure and start the codec, feed frames through mediaDecoder, then
 * call close(); open and close are synchronized, mediaDecoder is not. Each mediaDecoder call
 * queues one input buffer and dequeues at most one output buffer, neither call waiting. Both
 * converters read a semi-planar layout: a full Y plane followed by interleaved chroma pairs at
 * half width and half height.
 */
package com.zenvevan.ffcamlib;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class IViewVideoDecoder {
    int frameCnt ;
	private static final String TAG = "(>_<)";
    private static final String CODEC_NAME = "video/avc";
    private MediaCodec mediaCodec = null;
    private int mBitrate;
    int mWidth;
    int mHeight;
    private int mFps = 30;
    boolean mFirst;
    Surface mSurface;
    private boolean mHasRecvFirstIFrame = false;
    private int mDecodedFrame =  0;
    private long mStartTime = 0;
    private long mLastPredictionTime = 0;
    private long mLastPts = 0;
    private boolean mHasStopped = true; 
    private ByteBuffer[] inputBuffers;
    private ByteBuffer[] outputBuffers;
    private static String last_time = null;
    private MediaFormat mMediaFormat = null;
    private boolean DecodeOpen = false;
    public class YUVData{
    	public byte[] dataY;	//WxH
    	public byte[] dataU;	//W/2xH/2
    	public byte[] dataV;	//W/2xH/2
    	public byte[] dataUV;
    }
    public YUVData mYUVData = null;

    public IViewVideoDecoder(int width, int height, int bitrate, Surface surface) {
    	mWidth = width;
    	mHeight = height;  
    	mSurface = surface;             	
		mFirst = false;
		// The argument is scaled by 1000, so 512 becomes 512000 for KEY_BIT_RATE.
		mBitrate = bitrate*1000;
    }

    public synchronized int open() {
        try {
            // Reopening stops and releases the running codec before creating a new one.
            if (mediaCodec != null) {
            	Log.e(TAG, "open:--------media codec has been opened!-------");
                mediaCodec.stop();
                mediaCodec.release();
            	mediaCodec = null;
            }

            mediaCodec = MediaCodec.createDecoderByType(CODEC_NAME);
            mMediaFormat = MediaFormat.createVideoFormat(CODEC_NAME, mWidth, mHeight);
            mMediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, mBitrate);
            // Each queued frame must fit in this many bytes, e.g. 921600 for 1280x720.
            mMediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, mWidth*mHeight);
            
            // Without a surface the codec is created but never configured or started, and open
            // still returns 0.
            if(mSurface != null)
            {
                mediaCodec.configure(mMediaFormat, mSurface, null, 0);
                mediaCodec.start();
                mYUVData = new YUVData();
                // These cached arrays are indexed by the buffer indices that dequeueInputBuffer
                // and dequeueOutputBuffer return.
                inputBuffers = mediaCodec.getInputBuffers();
                outputBuffers = mediaCodec.getOutputBuffers();
                DecodeOpen = true;
            }
			
        } catch (Exception e) {
        	Log.e(TAG, "open:--------media decoder open failed!-------");
            // Releasing and clearing the codec makes mediaDecoder return -1 after a failed open.
            if (mediaCodec != null) mediaCodec.release();
            mediaCodec = null;
            e.printStackTrace();
            return -1;
        }
    	Log.e(TAG, "open:-----------successs!----------");
        return 0;
    }

    public synchronized void close() {
        try {
            if (mediaCodec != null) {
            	DecodeOpen = false;
                mediaCodec.stop();
                mediaCodec.release();
                mediaCodec = null;
                mYUVData = null;
            }         
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    mHasStopped = true;
	    Log.d(TAG, "close:-----------close----------");
    }

    /**
     * Returns -1 only when the codec is not open or the frame is null; otherwise 0, whatever
     * outputFrame reports.
     */
    public int mediaDecoder( byte[] frameI420,int frameSize, long pts,byte[] mConfigbyte) {    	
        int err = 0;
        if(mediaCodec != null && frameI420 != null)
        {          
        	inputFrame(frameI420, 0, frameI420.length,0);
        	outputFrame();         
        } else {
        	err = -1;
        }
        return err;
    }

    private void inputFrame(byte[] buf, int offet, int dataLength,
            int flag) {   	
        try{
        	// A timeout of 0 means no wait: if no input buffer is free, the frame is dropped.
        	int inputBufferIndex  =  mediaCodec.dequeueInputBuffer(0);
        	if (inputBufferIndex  >=  0) {
        		ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
        		((Buffer) inputBuffer).clear();
        		inputBuffer.put(buf, offet, dataLength);       	
        		// The presentation time is the wall-clock milliseconds at queueing, not the
        		// caller's pts.
        		mediaCodec.queueInputBuffer(inputBufferIndex, 0, dataLength, System.currentTimeMillis(), 0);
        	}
        } catch (IllegalStateException e) 
        {         	
        	e.printStackTrace();
        }
    }
    
    private int outputFrame() {    	
        int err = -1;
        if(mediaCodec != null)
        {          
        	try{
        		int ret = 0;
        		MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();     		   		
        		// Polls without waiting, so output may lag input by several calls.
        		int outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo,0);
        		switch (outputBufferIndex) {
                    // A format change refreshes the output buffer array; nothing is rendered on
                    // this call.
                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    	outputBuffers = mediaCodec.getOutputBuffers();
                        break;
                    case MediaCodec.INFO_TRY_AGAIN_LATER:
                        ret = -1;
                        break;
                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    	outputBuffers = mediaCodec.getOutputBuffers();
                    	break;
                    default:
                    	// Any non-negative index is a decoded frame; releasing it with render true
                    	// draws it on the configured surface.
                    	mediaCodec.releaseOutputBuffer(outputBufferIndex, true /* render to surface */); 
                        break;
                }
        		// 0 after a render or buffer/format change, -1 when nothing was ready; stays -1 if
        		// the codec throws.
        		err = ret;
        	}catch(IllegalStateException e){
        		
        	}
        }
        return err;
    }
    
    /*
     * 解码
     * 输入：data（原始YUV数据），w（宽），h（高）
     * 输出：rgb565（YUV转换为RGB图像每个像素点int值数组）
     */
    public static void decodeYUV420SPrgb565(int[] rgb565, byte[] data, int w, int h) {

    	final int frameSize = w * h;  
    	  
    	  for(int j = 0, yp = 0; j < h; j++) {       
    		  // Chroma rows are half height, so rows 0 and 1 both start at frameSize; for w=4, h=2
    		  // that is offset 8.
    		  int uvp = frameSize + (j >> 1) * w;
    		  int u = 0;     
    		  int v = 0;
    		//一行行扫描
    		  for(int i = 0; i < w; i++, yp++) {          
    			  int y = (0xff & ((int) data[yp])) - 16;          
    			  if(y < 0) y = 0;
    			  //偶数位时解码u、v，相邻两个像素共用一组u、v
    			  if((i & 1) == 0) {      
    				  // V is read before U, and each pair is shared by two neighbouring pixels.
    				  v = (0xff & data[uvp++]) - 128;            
    				  u = (0xff & data[uvp++]) - 128;          
    				  }  
    			  // Fixed-point BT.601 with coefficients scaled by 1024, e.g. 1.164*1024 ≈ 1192.
    			  int y1192 = 1192 * y;          
    			  int r = (y1192 + 1634 * v);          
    			  int g = (y1192 - 833 * v - 400 * u);          
    			  int b = (y1192 + 2066 * u);  
    			  // Clamping to 262143 (18 bits) keeps each channel within 0..255 once its low 10
    			  // bits are dropped.
    			  if(r < 0) r = 0; else if(r > 262143) r = 262143;          
    			  if(g < 0) g = 0; else if(g > 262143) g = 262143;          
    			  if(b < 0) b = 0; else if(b > 262143) b = 262143;  
    			  // r<<6, g>>2 and b>>10 move each channel's top 8 bits into bits 16–23, 8–15 and
    			  // 0–7, giving an opaque 0xAARRGGBB value.
    			  rgb565[yp] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);          
    		  }
    	  }
    }
    /*
     * 解码
     * 输入：data（原始YUV数据），w（宽），h（高）
     * 输出：Bitmap（YUV转换后的ARGB_8888图像）
     */
    public Bitmap decodeYUV420ToBitmap(byte[] data, int w, int h) {
        // Y、U、V 3个分量分别约占1个字节，因此单帧数据大小为 1.5*h*w
        int frameSize = w * h;
        // data must hold at least w*h*3/2 bytes, or the chroma reads run past its end.
        int[] rgba = new int[frameSize];
        for (int i = 0; i < h; i++) { 
            for (int j = 0; j < w; j++) {
                // Y分量量化
                int y = (data[i * w + j] & 0xFF);
                // U,V分量位置对齐
                int u = (data[((i >> 1) * w + frameSize + (j & ~1) + 0)] & 0xFF);
                // (j & ~1) rounds the column down to even, so U sits at the even offset and V
                // follows it: the opposite order to decodeYUV420SPrgb565.
                int v = (data[((i >> 1) * w + frameSize + (j & ~1) + 1)] & 0xFF);
                // YUV分量转换为RGB
                if (y < 16) y = 16;
                // Floating-point form of the same conversion; y was raised to 16 so the luma term
                // is never negative.
                int r = Math.round(1.164f * (y - 16) + 1.596f * (v - 128));
                int g = Math.round(1.164f * (y - 16) - 0.813f * (v - 128) - 0.391f * (u - 128));
                int b = Math.round(1.164f * (y - 16) + 2.018f * (u - 128));
                // RGB值校验
                if (r < 0) r = 0;
                else if (r > 255) r = 255;
                if (g < 0) g = 0;
                else if (g > 255) g = 255;
                if (b < 0) b = 0;
                else if (b > 255) b = 255;
                // Packs blue into bits 16–23 and red into the low byte.
                rgba[i * w + j] = 0xff000000 + (b << 16) + (g << 8) + r;  
            }
        }
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Stride w means rgba is read row by row with no padding.
        bmp.setPixels(rgba, 0 , w, 0, 0, w, h);
        return bmp;
    }

}
