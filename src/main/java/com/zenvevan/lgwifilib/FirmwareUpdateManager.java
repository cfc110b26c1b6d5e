/*
 * Talks to a board over a TCP socket on port 9999 to read its version data and start a firmware
 * upgrade. The constructor starts a background SocketThread. It connects, reads replies, checks
 * each reply's length field and forwards successful ones by their command byte to mhandler.
 * mhandler parses the payloads on the looper of the thread that built the manager and reports them
 * through GetBordId, GetUserId and SocketConnect. A UserID reply whose board id is not 2 triggers
 * a start frame built by requestFirmwareType around a getUpData packet.
 */
package com.zenvevan.lgwifilib;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 固件升级
 */
public class FirmwareUpdateManager {

    private static final String TAG = "FirmwareUpdateManager";
    private Context context;
    /**
     * Defaults to the board.host system property, but the constructor always replaces it with its
     * ip argument.
     */
    private String ip = System.getProperty("board.host", "192.168.199.1");
    private ProgressDialog progressDialog1;
    private ProgressDialog progressDialog2;


    /**
     * Codes passed to SocketConnect.onConnectSstae; Connected is also a mhandler message code, so
     * it must stay distinct from 2, UserID, FirmwareVersions and ERROR.
     */
    public static final int DisConnect = -1;
    public static final int Connected = 1;

    /**
     * FirmwareVersions and UserID equal the command byte (index 8) of replies that
     * SocketThread.run dispatches, and are reused as the matching mhandler message codes.
     */
    public static final int FirmwareVersions = 5;
    public static final int UserID = 3;
    public static final int StartFirmwareUpdate = 6;//开始升级
    /**
     * Passed to getUpData as a negative packet number, which yields a type 0 packet with no file
     * data and -5 in its packet-number field.
     */
    public static final int FirmwareType = -5;


    /**
     * updataUserId and GJId hold the 32-bit little-endian ids from the last reply parsed by
     * parseupdatas; cpuId, wifiType and seneorType are set there too and are logged beside a
     * version reply by parseFirmwareDatas.
     */
    private int updataUserId = 0;
    private int GJId = 0;
    private int cPackge = 0;
    private int totalPackge;
    private int cpuId;
    private int wifiType;
    private int seneorType;
    private int firmwareVersion;

    private SocketThread socketThread;
    private SocketConnect socketConnectlistener;
    private ExecutorService mThreadPool;
    /**
     * Payload size of one full upgrade data packet: 4096 bytes.
     */
    private int dataLen = 0x1000;
    private byte[] fileBuff;
    private String updatePath;
    private static final int ERROR = -2;
    private static final int NULL_FILE = -1;
    /**
     * Read position in fileBuff for the next chunk; it starts at 20, so the file's first 20 bytes
     * are skipped, and getFileDatas advances it, so chunks must be requested in the order 1, 2, 3
     * and so on.
     */
    private int index = 20;
    private String bkid = "";
    private String bdid = "";


    /**
     * Connects at once, so the socket thread runs before the caller can register listeners;
     * mhandler already exists here because field initialisers run before this body.
     */
    public FirmwareUpdateManager(Context context, String ip) {
        this.context = context;
        this.ip = ip;
        mThreadPool = Executors.newCachedThreadPool();
        startSocket();
    }

    private void startSocket() {
        if (socketThread == null) {
            socketThread = new SocketThread(mhandler);
            socketThread.start();
        }
    }

    /**
     * Sends the firmware-version request; replies arrive later through mhandler.
     */
    public void startUpDate() {
        request(FirmwareVersions);
    }

    /**
     * Ends this manager's connection for good: socketThread keeps the closed thread, and
     * startSocket only creates one when it is null.
     */
    public void closeUpDate(){
        if(socketThread!=null){
            socketThread.close();
        }
    }

    /**
     * Sends the frame from requestFirmwareVersions on a fresh thread because Send writes to the
     * socket's blocking output stream.
     */
    private void request(final int requestId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] frame = requestFirmwareVersions();
                if (socketThread != null) {
                    socketThread.Send(frame);
                }
            }
        }).start();
    }


    /**
     * 解析用户id
     *
     * @param datas
     * @return
     */
    private int parseDatas(byte[] datas) {
        // Bytes 16 to 19 pack several fields: a 10-bit packet version from byte 16 and the low 2
        // bits of byte 17, then a 10-bit value from the top 6 bits of byte 17 and the low 6 bits
        // of byte 18.
        int packver = (0xff & datas[16]) + ((0x3 & datas[17]) << 8);
        packver = 0x3ff & packver;
        int userIdWifi = ((0xfc & datas[17]) >> 2) + ((0x3f & datas[18]) << 6);
        userIdWifi = userIdWifi & 0x3ff;
        int bordId = ((0xf & datas[19]) << 4) + ((0xff & datas[18]) >> 4);
        if (mGetUserId != null) {
            // (userIdWifi & 0xff) >> 6 keeps bits 6 and 7 of userIdWifi, which are bits 0 and 1 of
            // byte 18, so the id is 0 to 3; for example datas[18] = 0x02 gives 2.
            mGetUserId.userId((userIdWifi & 0xff) >> 6);
        }

        return (0xff & userIdWifi) >> 6;
    }

    //用户id回调
    public interface GetUserId {
        /**
         * Receives the 0 to 3 id from parseDatas on the mhandler looper thread.
         */
        void userId(int userId);
    }

    public GetUserId mGetUserId;


    /**
     * 解析当前固件版本
     *
     * @param datas
     */
    private void parseFirmwareDatas(byte[] datas) {
        // Short replies are ignored, and so are replies whose status byte 16 is not 0.
        if (datas == null || datas.length < 20) {
            return;
        }
        int res = 0xff & datas[16];
        if (res == 0) {
            // The local cpuId hides the field; only cpuId (byte 17) and pix reach GetBordId, while
            // the Wi-Fi and sensor types are only logged.
            int pix = datas[18] & 0x03;
            int bkSensorType = 0xf & datas[19];
            int cpuId = 0xff & datas[17];
            int bkWifiType = (0xf0 & datas[18]) >> 4;
            if (mGetBordId != null) {
                mGetBordId.boradId(cpuId, pix);
            }
            Log.e(TAG, "parseFirmwareDatas: " + cpuId + " " + bkWifiType + " " + bkSensorType + " 本地:" + this.cpuId + " " + this.wifiType + " " + this.seneorType + " pix " + pix);
        }
    }

    /**
     * 解析固件版本号
     *
     * @param firmwareVersion
     * @return
     */
    private String parsefirmwareVersion(int firmwareVersion) {
        /**
         *bit0-4      Day
         bit5-8       Month
         bit9-14      Year
         */

        String day = (firmwareVersion & 0x1f) + "";
        // Example: 11375 is 22 << 9 plus 3 << 5 plus 15, giving "22.3.15"; the month and year
        // pieces carry the dots, so the text reads year.month.day.
        String moth = ((firmwareVersion >> 5) & 0xf) + ".";
        String year = ((firmwareVersion >> 9) & 0x3f) + ".";
        return year + moth + day;
    }


    /**
     * Formats at most the first 100 bytes, such as "[  3/3    ] HEX-> { 43 6d 64 }", adds a note
     * on how many bytes were left out and can also log it; null gives an empty string.
     */
    public String lgShowByteArray(byte[] byteArray, boolean IsHex, boolean IsPrintf)
    {
        if(byteArray == null)
            return "";

        String Strt;
        Strt = "";
        final  int ShowCount = Math.min(100, byteArray.length);
        Strt = String.format(Locale.ENGLISH,"[%3d/%-5d] %s-> { ", ShowCount, byteArray.length, IsHex ? "HEX":"DEC");
        for(int i = 0; i < ShowCount; i++) {
            // %02x on a Byte prints a negative value in its unsigned two-digit form, so -1 shows
            // as ff.
            if(IsHex)
                Strt += String.format(Locale.ENGLISH,"%02x ", byteArray[i]);
            else
                Strt += String.format(Locale.ENGLISH,"%3d ", byteArray[i]);

        }
        if(ShowCount < byteArray.length)
            Strt += " ...(还有"+(byteArray.length - ShowCount)+"个字节没显示) ";

        Strt += "}";

        if(IsPrintf)
            Log.e("lgShowByteArray",Strt);
        return Strt;

    };


    /**
     * 获取连接线板id
     *
     * @return
     */
    private byte[] requestData() {
        return new byte[]{0x43, 0x6d, 0x64, 0x00, 0x01, 0x00, 0x18, 0x00, 0x05, 0x01, 0x09, 0x00, 0x10};
    }

    /**
     * 请求固件版本
     *
     * @return
     */
    private byte[] requestFirmwareVersions() {
        // Builds a 17-byte command frame: "Cmd", 0, 1, 0, a length counting the bytes after the
        // first 9 (8 here), a zero high length byte, command byte 2, then 1, 9, five zeros and a
        // final checksum byte.
        byte[] bytes = new byte[17];
        byte[] cmdBytes = "Cmd".getBytes();
        for (int i = 0; i < cmdBytes.length; i++) {
            bytes[i] = cmdBytes[i];
        }
        bytes[3] = (byte) '\0';
        bytes[4] = (byte) '\1';
        bytes[5] = (byte) '\0';
        // Only the low length byte is written, which fits because this frame is fixed at 17 bytes.
        bytes[6] = (byte) (bytes.length - 9);
        bytes[7] = (byte) '\0';
        bytes[8] = (byte) '\2';
        bytes[9] = (byte) '\1';
        bytes[10] = (byte) '\t';
        bytes[11] = (byte) '\0';
        bytes[12] = (byte) '\0';
        bytes[13] = (byte) '\0';
        bytes[14] = (byte) '\0';
        bytes[15] = (byte) '\0';
        // The sum of the first 16 bytes is cut to its low 8 bits: 67 + 109 + 100 + 1 + 8 + 2 + 1 +
        // 9 = 297, stored as 41.
        byte checksum = (byte) (bytes[0] + bytes[1] + bytes[2] + bytes[3] + bytes[4] + bytes[5] + bytes[6] + bytes[7] + bytes[8] + bytes[9] + bytes[10] + bytes[11] + bytes[12] + bytes[13] + bytes[14] + bytes[15]);
        bytes[16] = (byte) (checksum & 0xff);
        Log.e("requestFirmwareVersions", "byte " + bytes[0] + " " + bytes[1] + " " + bytes[2] + " " + bytes[3] + " " + bytes[4] + " " + bytes[5] + " " + bytes[6] + " " + bytes[7] + " " + bytes[8] + " " + bytes[9] + " " + bytes[10] + " " + bytes[11] + " " + bytes[12] + " " + bytes[13] + " " + bytes[14] + " " + bytes[15] + " " + bytes[16]);
        return bytes;
    }


    /**
     * 请求userid
     *
     * @return
     */
    private byte[] requestUserID() {
        // Same layout as requestFirmwareVersions but with command byte 3; its sum is 298, stored
        // as 42.
        byte[] bytes = new byte[17];
        byte[] cmdBytes = "Cmd".getBytes();
        for (int i = 0; i < cmdBytes.length; i++) {
            bytes[i] = cmdBytes[i];
        }
        bytes[3] = (byte) '\0';
        bytes[4] = (byte) '\1';
        bytes[5] = (byte) '\0';
        bytes[6] = (byte) (bytes.length - 9);
        bytes[7] = (byte) '\0';
        bytes[8] = (byte) '\3';
        bytes[9] = (byte) '\1';
        bytes[10] = (byte) '\t';
        bytes[11] = (byte) '\0';
        bytes[12] = (byte) '\0';
        bytes[13] = (byte) '\0';
        bytes[14] = (byte) '\0';
        bytes[15] = (byte) '\0';
        byte checksum = (byte) (bytes[0] + bytes[1] + bytes[2] + bytes[3] + bytes[4] + bytes[5] + bytes[6] + bytes[7] + bytes[8] + bytes[9] + bytes[10] + bytes[11] + bytes[12] + bytes[13] + bytes[14] + bytes[15]);
        bytes[16] = (byte) (checksum & 0xff);
        return bytes;
    }


    /**
     * 升级前口令---》连接线板ID
     *
     * @return
     */
    private byte[] requestFirmwareType() {
        // Puts the 16-byte start packet from getUpData(FirmwareType) after the 16-byte command
        // head, giving 33 bytes with command byte 5.
        byte[] startPacket = getUpData(FirmwareType);
        byte[] bytes = new byte[17 + startPacket.length];
        byte[] cmdBytes = "Cmd".getBytes();
        for (int i = 0; i < cmdBytes.length; i++) {
            bytes[i] = cmdBytes[i];
        }
        bytes[3] = (byte) '\0';
        bytes[4] = (byte) '\1';
        bytes[5] = (byte) '\0';
        // The length is written as two little-endian bytes because the payload size varies; here
        // it is 33 - 9 = 24.
        int totalen = bytes.length - 9;
        bytes[6] = (byte) (totalen & 0xff);
        bytes[7] = (byte) (totalen >> 8 & 0xff);
        bytes[8] = (byte) '\5';
        bytes[9] = (byte) '\1';
        bytes[10] = (byte) '\t';
        bytes[11] = (byte) '\0';
        bytes[12] = (byte) '\0';
        bytes[13] = (byte) '\0';
        bytes[14] = (byte) '\0';
        bytes[15] = (byte) '\0';
        // offset is incremented before each store, so the packet fills indices 16 to 31, just
        // before the checksum slot.
        int offset = 15;
        for (int i = 0; i < startPacket.length; i++) {
            offset++;
            bytes[offset] = startPacket[i];
        }
        // Summing signed bytes into an int and masking with 0xff gives the same low 8 bits as
        // summing them unsigned.
        int sum = 0;
        for (int i = 0; i < bytes.length - 1; i++) {
            sum += bytes[i];
        }
        bytes[bytes.length - 1] = (byte) (sum & 0xff);
        return bytes;
    }


    /**
     * 获取发包协议数据
     *
     * @param packge 发送第几个包
     * @return
     */
    private byte[] getUpData(int packge) {
        // Builds a 16-byte header followed by file data: a negative number gives type 0 and 0
        // gives type 1, both without data, while a positive number gives type 2 carrying its chunk
        // from getFileDatas.
        byte[] fileData = null;
        int fileNum = 0;
        // 发包大小4096个字节
        if (packge > 0) {
            fileData = getFileDatas(packge);
            fileNum = fileData.length;
        }
        byte[] packetBuf = new byte[16 + fileNum];
        if (packge < 0) {
            // 0 开始包
            // 1 升级结束包
            // 2 升级数据包
            packetBuf[0] = 0;
        } else if (packge == 0) {
            packetBuf[0] = 1;
        } else {
            packetBuf[0] = 2;
        }
        packetBuf[1] = 0;
        packetBuf[2] = 0;

        if (fileData != null) {
            // Byte 3 is the XOR of the payload, or 0 when there is none.
            packetBuf[3] = getXor(fileData);
        } else {
            packetBuf[3] = 0;
        }
        // The total packet count is written only for packet numbers of 0 or more; for a start
        // packet bytes 4 to 7 stay 0.
        if (packge > -1) {//总包数
            packetBuf[4] = (byte) (totalPackge & 0xff);
            packetBuf[5] = (byte) (totalPackge >> 8 & 0xff);
            packetBuf[6] = (byte) (totalPackge >> 16 & 0xff);
            packetBuf[7] = (byte) (totalPackge >> 24 & 0xff);
        }

        // All multi-byte fields are little-endian; -5 is written in two's complement as FB FF FF
        // FF.
        packetBuf[8] = (byte) (packge & 0xff);
        packetBuf[9] = (byte) (packge >> 8 & 0xff);
        packetBuf[10] = (byte) (packge >> 16 & 0xff);
        packetBuf[11] = (byte) (packge >> 24 & 0xff);

        // Bytes 12 to 15 hold the payload length, 4096 for a full chunk.
        packetBuf[12] = (byte) (fileNum & 0xff);
        packetBuf[13] = (byte) (fileNum >> 8 & 0xff);
        packetBuf[14] = (byte) (fileNum >> 16 & 0xff);
        packetBuf[15] = (byte) (fileNum >> 24 & 0xff);

        //数据
        int offset = 15;
        if (fileData != null) {
            for (int i = 0; i < fileData.length; i++) {
                offset++;
                packetBuf[offset] = fileData[i];
            }
        }
        return packetBuf;
    }

    //异或
    private byte getXor(byte[] datas) {
        // XOR of every byte; for example {0x01, 0x03} gives 0x02.
        byte xor = datas[0];
        for (int i = 1; i < datas.length; i++) {
            xor ^= datas[i];
        }
        return xor;
    }


    /**
     * 获取升级文件部分字节
     *
     * @param packge
     * @return
     */
    private byte[] getFileDatas(int packge) {
        byte[] buff = null;
        if (packge == 0) {
            buff = null;
        } else {
            try {
                // True when the file length minus its 20-byte head is at least packge full chunks;
                // then a full 4096-byte chunk is copied from index.
                if (fileBuff.length - 20 - dataLen * packge > 0 || fileBuff.length - 20 - dataLen * packge == 0) {
                    buff = new byte[dataLen];
                    System.arraycopy(fileBuff, index, buff, 0, dataLen);
                    index = index + dataLen;
                } else {
                    // Final short chunk: with a 10000-byte file, 9980 bytes follow the head,
                    // packets 1 and 2 are full, and packet 3 holds 9980 - 8192 = 1788 bytes copied
                    // from index 8212; index is then set to 0.
                    buff = new byte[fileBuff.length - 20 - dataLen * (packge - 1)];
                    System.arraycopy(fileBuff, index, buff, 0, buff.length);
                    index = 0;
                }
            } catch (Exception e) {
                Log.e(TAG, "getFileDatas: 读取分包文件异常 " + index + " " + e.getMessage());
                // If the copy fails, ERROR is posted to mhandler and null is returned.
                mhandler.obtainMessage(ERROR).sendToTarget();
            }
        }
        return buff;
    }

    /**
     * Connected arrives through mhandler on its looper thread, but conn calls DisConnect directly
     * from the socket thread, so an implementation can be called on either thread.
     */
    public interface SocketConnect {
        void onConnectSstae(int code);
    }

    public void setOnSocketConnectListener(SocketConnect socketConnectlistener) {
        this.socketConnectlistener = socketConnectlistener;
    }


    /**
     * Owns the socket: it connects once, then blocks reading replies and posts them to the handler
     * given at construction.
     */
    private class SocketThread extends Thread {

        private Handler mhandler;
        private int port = 9999;
        private String TAG = "SocketThread";

        public SocketThread(Handler handlerin) {
            mhandler = handlerin;
        }

        public Socket client = null;
        OutputStream out;
        InputStream in;//网络获取流
        public boolean isRun;

        /**
         * isRun is set only when the connect succeeds within the 2000 ms timeout; on failure it
         * stays false, so run's loop never starts and the thread ends after reporting DisConnect.
         */
        private void conn() {
            try {
                Log.e(TAG, "conn: 连接中...");
                client = new Socket();
                InetSocketAddress endpoint = new InetSocketAddress(ip, port);
                client.connect(endpoint, 2000);

                if (client.isConnected()) {//如果连接成功
                    //获取网络返回的流数据
                    in = client.getInputStream();
                    //获取网络发送的流数据
                    out = client.getOutputStream();
                    Log.e(TAG, "conn: 输入输出流获取成功");
                    isRun = true;
                }
            } catch (UnknownHostException e) {
                // An unresolvable host, like I/O and other failures, is reported to the listener as
                // DisConnect.
                mhandler.obtainMessage(ERROR).sendToTarget();
                if (socketConnectlistener != null) {
                    socketConnectlistener.onConnectSstae(DisConnect);
                }
            } catch (IOException e) {
                Log.e(TAG, "conn: 连接服务器io错误");
                mhandler.obtainMessage(ERROR).sendToTarget();
                if (socketConnectlistener != null) {
                    socketConnectlistener.onConnectSstae(DisConnect);
                }
            } catch (Exception e) {
                Log.e(TAG, "conn: 连接服务器错误Exception " + e.getMessage());
                mhandler.obtainMessage(ERROR).sendToTarget();
                if (socketConnectlistener != null) {
                    socketConnectlistener.onConnectSstae(DisConnect);
                }
            }
        }

        @Override
        public void run() {
            conn();
            int readCount = 0;
            // A reply must arrive in a single read of at most 1024 bytes; only the first length +
            // 9 bytes of a read are parsed.
            byte[] buffer = new byte[1024];
            while (isRun) {
                try {
                    if (client == null) {
                        conn();
                    } else {
                        //获取连接设备状态
                        boolean connet = client.isConnected();
                        if (!connet) {
                            // Socket.isConnected stays true after a successful connect even when
                            // the peer goes away, so the end-of-stream check below is what detects
                            // a closed connection.
                            return;
                        }
                        // The readCount++ inside this log call counts the reads, and the
                        // readCount == 1 check below depends on it. Keep the increment if this log
                        // line is removed.
                        Log.e(TAG, "run: ---------" + readCount++);
                        int count = in.read(buffer);
                        // End of stream (-1): the device closed the connection, so the socket is
                        // closed and the loop ends.
                        if (count == -1) {
                            close();
                            return;
                        }
                        // The bytes of the first read are not parsed; that read only signals
                        // Connected.
                        if (readCount == 1) {
                            mhandler.obtainMessage(Connected).sendToTarget();
                        } else {
                            // Replies under 10 bytes are skipped.
                            if (count < 10) {
                                continue;
                            }
                            //返回的数据长度
                            int length = (0xff & buffer[6]) + ((0xFF & buffer[7]) << 8);
                            if (length < 1 || length + 9 > count) {
                                Log.e(TAG, "run: 数据长度无效 " + length + " " + count);
                                continue;
                            }
                            byte[] data = new byte[length + 9];//+包头的长度

                            //读取返回数据
                            for (int i = 0; i < data.length; i++) {
                                data[i] = buffer[i];
                                Log.e("11111111", "parseupdatas" + Integer.toHexString(data[i]));
                            }
                            // Only the low 2 bits of byte 9 hold the result, and any value other
                            // than 1 drops the reply.
                            int resut = data[9] & 0x3;
                            if (1 == resut) {//当前请求成功
                                Log.e("resut----", "FirmwareVersions  " + (data[8] & 0xff));
                                // Byte 8 becomes the message code; code 2 goes to parseupdatas in
                                // mhandler.
                                switch ((data[8] & 0xff)) {
                                    case 2:
                                        mhandler.obtainMessage(2, data).sendToTarget();
                                        break;
                                    case UserID:
                                        Log.e("resut333----", "FirmwareVersions  " + data.length);
                                        mhandler.obtainMessage(UserID, data).sendToTarget();
                                        break;
                                    case FirmwareVersions:
                                        mhandler.obtainMessage(FirmwareVersions, data).sendToTarget();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including the one that close() causes during a blocked read,
                    // clears isRun and ends the loop.
                    Log.e(TAG, "run: " + e.getMessage());
                    isRun = false;
                }
            }
        }


        /**
         * 向服务器发送数据（字节数组）
         *
         * @param : 字节数组数据
         * @return ：无
         */
        public void Send(byte[] bytes) {
            // Writes on the calling thread, so callers run it off the looper thread; with no
            // client it calls conn instead and this frame is not sent.
            try {
                if (client != null) {
                    out.write(bytes);//字节
                    out.flush();
                } else {
                    Log.e(TAG, "连接不存在重新连接");
                    conn();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                Log.e(TAG, "发送完毕");
            }
        }


        public void close() {
            // Closing the socket makes a read blocked in run throw, which ends the loop.
            isRun = false;
            try {
                if (client != null) {
                    in.close();
                    out.close();
                    client.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "close: " + e);
            }

        }
    }


    /**
     * 解析升级开始回应
     *
     * @param updatas
     */
    private boolean parseupdatas(byte[] updatas) {
        // Reads a reply of at least 20 bytes; its fields are little-endian except bytes 18 and 19,
        // which are read big-endian.
        boolean rett = false;
        if (updatas == null || updatas.length < 20) {
            return rett;
        }
        byte[] startBuf = new byte[]{updatas[0], updatas[1], updatas[2]};
        String prefix = new String(startBuf);
        //id
        updataUserId = (0xff & updatas[4]) + ((0xff & updatas[5]) << 8) + ((0xff & updatas[6]) << 16) + ((0xff & updatas[7]) << 24);
        GJId = (0xff & updatas[8]) + ((0xff & updatas[9]) << 8) + ((0xff & updatas[10]) << 16) + ((0xff & updatas[11]) << 24);
        int res = 0xff & updatas[12];
        cpuId = 0xff & updatas[13];
        wifiType = ((0xf0) & updatas[14]) >> 4;
        seneorType = ((0x0f) & updatas[15]);
        int version = (0xff & updatas[16]) + ((0xff & updatas[17]) << 8);
        String versionStr = parsefirmwareVersion(version);
        Log.e("FirmwareUpdateManager5", "parseupdatas: " + cpuId + " " + wifiType + " " + seneorType + " GJId " + GJId + " " + version + "  str " + versionStr);
        int end = ((0xff & updatas[18]) << 8) + (0xff & updatas[19]);
        if (mGetBordId != null) {
            mGetBordId.boradVersion(version);
            mGetBordId.hardBoradVesion(versionStr);
        }
        // True only when the reply starts with "LOG", bytes 18 and 19 are FF AA (65450) and result
        // byte 12 is 0; the version callbacks fire either way.
        if ("LOG".equals(prefix) && 65450 == end && 0 == res) {//开始
            rett = true;
        } else {
            rett = false;
        }
        return rett;
    }

    //handler
    @SuppressLint("HandlerLeak")
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // obj is null for Connected and ERROR, so only the cases that carry a reply use datas.
            byte[] datas = (byte[]) msg.obj;
            switch (msg.what) {
                case Connected:
                    if (socketConnectlistener != null) {
                        socketConnectlistener.onConnectSstae(Connected);
                    }
                    break;
                case 2:
                    for (int i = 0; i < datas.length; i++) {
                        Log.e("parseupdatas", "parseupdatas" + Integer.toHexString(datas[i]));
                    }
                    parseupdatas(datas);
                    break;
                case FirmwareVersions:
                    Log.e("FirmwareVersions", "FirmwareVersions " + datas.length);
                    parseFirmwareDatas(datas);
                    // bkid is formatted from the firmwareVersion field, not from the reply just
                    // parsed.
                    bkid = parsefirmwareVersion(firmwareVersion & 0xffff);
                    Log.e("bkid", "bkid " + bkid);
                    break;
                case UserID:
                    //获取当前连接板子id
                    if (datas == null || datas.length < 20) {
                        break;
                    }
                    // A board id other than 2 sends the requestFirmwareType frame on a new thread,
                    // keeping the socket write off this looper thread.
                    if (parseDatas(datas) != 2) {//如果当前线板不是2号
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                byte[] frame = requestFirmwareType();
                                if (socketThread != null) {
                                    socketThread.Send(frame);
                                }
                            }
                        }).start();
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Runs on the mhandler looper thread: boradId gets the cpu id and pix from a version reply,
     * and the other two get the raw and year.month.day version from a parseupdatas reply.
     */
    public interface GetBordId {
        void boradId(int wifiConfig, int wifiId);

        void boradVersion(int version);

        void hardBoradVesion(String version);
    }

    public GetBordId mGetBordId;

}
