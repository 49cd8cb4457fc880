/*
 * Connects to a P2P device through the PPCS API, asks it to open a video stream, and hands each
 * received H.264 frame to a JYH264DecodePlay decoder bound to a surface. startTester does all
 * network work on its own thread. It initializes the SDK and picks a server-assisted or direct
 * connect from the init result. It retries the connect up to three times, writes one command
 * packet and, if the reply matches, loops reading a stream header, a video-info block and the
 * frame body from channel 1. stopTester clears the shared isTesterRun and isReadWriteData flags
 * and breaks or force-closes the session, which ends those loops. The nested struct classes define
 * the byte layouts that JavaStruct packs and unpacks.
 */
package com.privetro.jy_p2pplayer;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.blankj.utilcode.util.ThreadUtils;
import com.privetro.jy_p2pplayer.model.DIDModel;
import com.privetro.jy_p2pplayer.model.SessionModel;
import com.privetro.jy_p2pplayer.util.LogUtil;
import com.privetro.jy_p2pplayer.util.P2PUtil;
import com.p2p.P2PSDK;
import com.p2p.pppp_api.PPCS_APIs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;

import struct.JavaStruct;
import struct.StructClass;
import struct.StructException;
import struct.StructField;

public class ReadWriteTester extends BaseTester {
    static String TAG="JY";
    private JYH264DecodePlay codecUtil;
    private JYH264DecodeThread mediaCodecThread;
    /**
     * Capacity of YUVQueue; once it holds 10 buffers, offer returns false and put blocks.
     */
    private static int yuvqueuesize = 10;
    /** An H.264 frame is never larger than a raw 1080p YUV 4:2:0 picture. */
    private static final int MAX_FRAME_SIZE = 1920 * 1080 * 3 / 2;
    /**
     * Static, so every instance shares one queue; the decode task started by the Surface
     * constructor and runDecode both drain it with poll.
     */
    public static ArrayBlockingQueue<byte[]> YUVQueue = new ArrayBlockingQueue<>(yuvqueuesize);
    public int startCode = 0;

    /**
     * Stays null when the two-argument constructor is used; startTester checks for that before
     * preparing or feeding the decoder.
     */
    public JYH264DecodePlay jyh264DecodePlay;

    public ReadWriteTester(Context context, Handler handle) {
        super(context, handle);
    }
    /**
     * Builds the decoder for the given surface with a file path under external storage, then
     * starts a pool task that decodes buffers from YUVQueue.
     */
    public ReadWriteTester(Context context,  Handler handle,Surface surface) {
        super(context, handle);
        String PATH = Environment.getExternalStorageDirectory()+ "/tem1280_720.h264";
        Log.d(TAG, "ReadWriteTester: "+PATH);
        Log.d(TAG, "ReadWriteTester: JY"+surface);
        jyh264DecodePlay = new JYH264DecodePlay(PATH, surface);
        ThreadUtils.getIoPool().execute(new Runnable() {
            @Override
            public void run() {
                // any failure ends the decode loop
                try {
                    while (true){
                        // The loop has no sleep or blocking take, so while the queue is empty it
                        // keeps spinning on a pool thread; poll can still return null if another
                        // consumer took the item after the size check, hence the null test.
                        if(YUVQueue.size()>0)
                        {
                            Log.d(TAG, "run: jy quece size "+YUVQueue.size());
                            byte[] buf = YUVQueue.poll();
                            if (buf == null) {
                                continue;
                            }
                            jyh264DecodePlay.decodePlay(buf);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Same decoder setup as the Surface constructor, taking the surface from the holder; the pool
     * task here only logs the queue size once and does not decode.
     */
    public  ReadWriteTester(Context context,  Handler handle,SurfaceHolder surface) {
        super(context, handle);
        String PATH = Environment.getExternalStorageDirectory()+ "/tem1280_720.h264";
        Log.d(TAG, "ReadWriteTester: "+PATH);
        Log.d(TAG, "ReadWriteTester: JY"+surface);
        jyh264DecodePlay = new JYH264DecodePlay(PATH,surface.getSurface());

        ThreadUtils.getIoPool().execute(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "JY "+YUVQueue.size());
            }
        });
    }

    /**
     * Decodes one queued buffer, then installs a JYH264Done callback whose getDoneState calls
     * runDecode again, so each completion pulls the next buffer. The callback is assigned after
     * decodePlay returns, and when the queue is empty the chain stops with nothing here to restart
     * it.
     */
    public void runDecode(){
        Log.d(TAG, "run: jy quece size "+YUVQueue.size());
        if(YUVQueue.size()>0)
        {

            byte[] buf = YUVQueue.poll();
            if (buf == null) {
                return;
            }
            jyh264DecodePlay.decodePlay(buf);
            jyh264DecodePlay.jyh264Done = new JYH264Done() {
                @Override
                public void getDoneState(int codeState) {
                    Log.d(TAG, "getDoneState: " + codeState);
                    runDecode();
                }
            };


        }

    }
    @Override
    public boolean checkDID(DIDModel didModel) {
        if(didModel.threadNum > 8 || didModel.threadNum < 0){
            this.showInfo("ThreadNum 必须是 1~8 的数值！");
            return false;
        }
        return super.checkDID(didModel);
    }

    @Override
    public void startTester(final DIDModel didModel) {
        LogUtil.d("startTester...");

        // All connect and read work runs on a new thread, so startTester returns at once; progress
        // reaches the UI through updateLog and mHandle.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("didModel:" + didModel.toString());
                // These flags are read by the loops below and cleared by stopTester, so a stop
                // issued during init or connect ends the retries.
                isTesterRun = true;
                mP2PSDK.mIsReadWriteTesterRun = true;
                // The resend byte depends on AVAILABLE_TCP_RELAY; it is passed unchanged to the
                // connect call and shown in the log line.
                byte nResendTimes = (byte)(P2PSDK.AVAILABLE_TCP_RELAY? 0x7A : 0x7E);
                mP2PSDK.updateDIDModel(didModel);

                int ret = mP2PSDK.initializeP2P(didModel.initString);
                boolean bConnectByServer = true;
                // Only -2 and 0 count as success: -2 selects PPCS_ConnectByServer with the init
                // string, 0 selects plain PPCS_Connect. Any other result is logged, both flags are
                // reset and message 2 is sent to the handler before the thread returns.
                if(ret == -2){
                    bConnectByServer = true;
                }else if(ret == 0){
                    bConnectByServer = false;
                }else{
                    updateLog(mP2PSDK.mLastResultString);
                    isTesterRun = false;
                    mP2PSDK.mIsReadWriteTesterRun = false;
                    mHandle.sendEmptyMessage(2);
                    return;
                }

                updateLog(mP2PSDK.mLastResultString);
                LogUtil.d("start p2p network...");
                // Network detection gets the init string only in the by-server case, null
                // otherwise.
                mP2PSDK.networkDetect(bConnectByServer ? didModel.initString : null);

                updateLog(mP2PSDK.mLastResultString);
                LogUtil.d(mP2PSDK.mLastResultString);

                // Logs the call about to be made; for a direct connect with nResendTimes 0x7E the
                // text is PPCS_Connect(<did>, 0x7E, 0)... because both trailing %s are empty.
                String tempString = String.format("PPCS_Connect%s(%s, 0x%02X, 0%s%s)...\n",
                        bConnectByServer ? "ByServer" : "", didModel.did, nResendTimes,
                        bConnectByServer ? ", " : "", bConnectByServer ? didModel.initString : "");
                updateLog(tempString);
                LogUtil.d(tempString);

                SessionModel sessionInfo = null;
                // Up to three attempts; a negative mSession is an error code that is logged with
                // its message, followed by a 300 ms pause. On success the session is checked and
                // logged and the loop ends, so sessionInfo stays null only if every attempt failed
                // or the tester was stopped.
                for(int i = 0; i < 3; i++){
                  if(!isTesterRun){
                      break;
                  }
                    long startTime = System.currentTimeMillis();
                    if(bConnectByServer){
                        mSession = PPCS_APIs.PPCS_ConnectByServer(didModel.did, nResendTimes, 0, didModel.initString);
                    }else{
                        mSession = PPCS_APIs.PPCS_Connect(didModel.did, nResendTimes, 0 );
                    }
                    long endTime = System.currentTimeMillis();

                    if(mSession < 0){
                        tempString = String.format("%02d-Connect failed Time=%.2f sec ret=%d[%s]\n", i, (endTime - startTime)/1000.0, mSession, P2PSDK.getP2PErrorMessage(mSession));
                        updateLog(String.format("[%s] %s", P2PUtil.getTimeString(), tempString));
                        LogUtil.d(tempString);
                        P2PUtil.mSleep(300);
                    }else{
                        tempString = String.format("Connect Success!! %.3f sec, Session=%d.\n", (endTime - startTime)/1000.0, mSession);
                        updateLog(String.format("[%s] %s", P2PUtil.getTimeString(), tempString));
                        LogUtil.d(tempString);
                        sessionInfo = mP2PSDK.checkSession(mSession);
                        updateLog(sessionInfo.toString());

                        LogUtil.d(sessionInfo.toString());
                        break;
                    }
                }


                // A tester built without a surface has no decoder, and only connects.
                if (jyh264DecodePlay != null) {
                    // Runs whether or not a session was obtained.
                    jyh264DecodePlay.newDecode();
                }

              // The body runs at most once, and only with a session while the tester is running;
              // it acts as a guarded block that break can leave.
              for(int i = 0; i < 1 && sessionInfo != null && isTesterRun; i++){
                    isReadWriteData = true;

                    try {
                        // This request names the main stream, but only its packed length is used
                        // below; the bytes actually written come from videoCmdSend.
                        NET_VIDEO_CONTROL sendVideoCmd = new NET_VIDEO_CONTROL();
                        sendVideoCmd.stream_type= P2PUtil.intToByteArray(_NET_STREAM_TYPE.BZ_MAIN_STREAM.ordinal());
                        sendVideoCmd.stream_control = P2PUtil.intToByteArray(_NET_STREAM_CONTROL_TYPE.STREAM_CONTROL_OPEN.ordinal());

                        NET_CMD_RCVE_HEAD cmdHead = new NET_CMD_RCVE_HEAD();
                        cmdHead.startcode = P2PUtil.intToByteArray( 0x4A485354);
                        cmdHead.cmdtype = P2PUtil.intToByteArray( 5);
                        // datalen is the packed size of NET_VIDEO_CONTROL, the payload that
                        // follows a command head.
                        cmdHead.datalen = P2PUtil.intToByteArray(JavaStruct.pack(sendVideoCmd).length);

                        // sendHead itself is never written; its packed length sets how many bytes
                        // PPCS_Write sends and the size of the reply buffer.
                        NET_CMD_SEND_HEAD sendHead = new NET_CMD_SEND_HEAD();
                        sendHead.req_head =  cmdHead;
                        sendHead.sendlen = P2PUtil.intToByteArray(JavaStruct.pack(sendVideoCmd).length);
                        sendHead.ret = P2PUtil.intToByteArray(0);

                        // The packet written: the same start code and command type 5 as cmdHead,
                        // then stream type and control, here the sub stream (ordinal 1) and open
                        // (ordinal 1).
                        NET_CMD_RCVE_VIDEO_HEAD videoCmdSend = new NET_CMD_RCVE_VIDEO_HEAD();
                        videoCmdSend.startcode = P2PUtil.intToByteArray(0x4A485354);
                        videoCmdSend.cmdtype = P2PUtil.intToByteArray( 5);
                        videoCmdSend.datalen = P2PUtil.intToByteArray(JavaStruct.pack(sendVideoCmd).length);
                        videoCmdSend.stream_type= P2PUtil.intToByteArray(_NET_STREAM_TYPE.BZ_SUB_STREAM.ordinal());
                        videoCmdSend.stream_control = P2PUtil.intToByteArray(_NET_STREAM_CONTROL_TYPE.STREAM_CONTROL_OPEN.ordinal());
                        byte[]   videoCmdBytes = JavaStruct.pack( videoCmdSend);
                        // Writes on channel 0 with a length taken from sendHead; the reply is read
                        // only when the returned count equals the packed size of videoCmdSend.
                        int sendLength=PPCS_APIs.PPCS_Write(sessionInfo.session,(byte)0,videoCmdBytes,JavaStruct.pack( sendHead).length);
                        if( sendLength== JavaStruct.pack( videoCmdSend).length )
                        {
                           // The reply buffer holds one packed NET_CMD_SEND_HEAD; readlen[0]
                           // carries that size in to PPCS_Read, and -1 is passed as its timeout.
                           byte[] readdata = new byte[JavaStruct.pack( sendHead).length ];
                            int[] readlen = new int[JavaStruct.pack( sendHead).length];
                            readlen[0] = JavaStruct.pack( sendHead).length;
                            int readRet = PPCS_APIs.PPCS_Read(sessionInfo.session, (byte) 0, readdata, readlen,-1);
                            // Every field gets an array before unpack fills it from readdata.
                            NET_CMD_SEND_HEAD reply = new NET_CMD_SEND_HEAD();
                            NET_CMD_RCVE_HEAD replyHead = new NET_CMD_RCVE_HEAD();
                            replyHead.startcode=P2PUtil.intToByteArray(0);
                            replyHead.cmdtype=P2PUtil.intToByteArray(0);
                            replyHead.datalen=P2PUtil.intToByteArray(0);
                            reply.req_head=replyHead;
                            reply.ret=P2PUtil.intToByteArray(0);
                            reply.sendlen=P2PUtil.intToByteArray(0);

                            JavaStruct.unpack(reply, readdata);
                            // Only the first byte of ret is compared with the first byte of the
                            // echoed datalen; a match starts the stream loop.
                            if(reply.ret[0]==reply.req_head.datalen[0])
                            {
                               // Each frame takes three reads on channel 1: a
                               // NET_VIDEO_STEAM_HEAD, a tagVIDEO_INFO block, then framesize bytes
                               // of frame data. Any negative read leaves the loop, and stopTester
                               // ends it by clearing isReadWriteData.
                               while(isReadWriteData){
                                 NET_VIDEO_STEAM_HEAD streamHead = new NET_VIDEO_STEAM_HEAD();
                                   streamHead.type = P2PUtil.intToByteArray(0);
                                   streamHead.framesize= P2PUtil.intToByteArray(0);

                                  // The packed size of a fresh header sets both the buffer and the
                                  // requested length, so exactly one header is asked for.
                                  int[] streamHeadLen = new int[JavaStruct.pack(streamHead).length ];
                                  streamHeadLen[0]= JavaStruct.pack(streamHead).length;
                                  byte[] streamHeadBuf=new byte[JavaStruct.pack(streamHead).length];
                                  readRet = PPCS_APIs.PPCS_Read(sessionInfo.session, (byte) 1, streamHeadBuf, streamHeadLen,-1);
                                  // A failed read means the session is closed or broken.
                                  if (readRet < 0) {
                                      break;
                                  }



                                   JavaStruct.unpack(streamHead, streamHeadBuf);

                                       // The video-info block is read so the next read starts at
                                       // the frame data; its fields are not used afterwards here.
                                       tagVIDEO_INFO vinfo = new tagVIDEO_INFO();
                                       byte[] vinfoBuf = new byte[JavaStruct.pack(vinfo).length ];
                                       int[] vinfoLen= new int[JavaStruct.pack(vinfo).length];
                                       vinfoLen[0]= JavaStruct.pack(vinfo).length;
                                       readRet = PPCS_APIs.PPCS_Read(sessionInfo.session, (byte) 1, vinfoBuf, vinfoLen,-1);
                                       if (readRet < 0) {
                                           break;
                                       }
                                       JavaStruct.unpack(vinfo, vinfoBuf);

                                       // frame size is little-endian
                                       int framesize=((streamHead.framesize[0] & 0xff))  | ((streamHead.framesize[1] & 0xff) << 8) | ((streamHead.framesize[2] & 0xff) << 16) | ((streamHead.framesize[3] & 0xff) << 24);
                                       // Bounds the allocation: bytes 00 10 0E 00 give 0x000E1000
                                       // = 921600, under the 3110400 cap. A last byte of 0x80 or
                                       // more makes framesize negative and stops the loop.
                                       if (framesize < 0 || framesize > MAX_FRAME_SIZE) {
                                           break;
                                       }
                                       byte[] results = new byte[framesize];
                                       // The read asks for exactly framesize bytes, so the next
                                       // header starts right after this frame.
                                       int[] frameLen = new int[]{framesize};
                                       readRet = PPCS_APIs.PPCS_Read(sessionInfo.session, (byte) 1, results,frameLen,-1);
                                       if (readRet < 0) {
                                           break;
                                       }

                                       try {

                                           if (jyh264DecodePlay != null) {
                                               // Frames go to the decoder through putData, not
                                               // through YUVQueue.
                                               jyh264DecodePlay.putData(results);
                                           }
                                           // Pauses 33 ms after each frame, pacing reads at about
                                           // 30 frames per second.
                                           Thread.sleep(33);



                                       } catch (InterruptedException e) {
                                           e.printStackTrace();
                                       }


                               }
                            }



                        }



                    } catch (StructException e) {
                        e.printStackTrace();
                    }


                }

            }
        }).start();
    }




    /**
     * Combines up to four bytes big-endian, unlike the little-endian framesize above: {0x01, 0x02}
     * gives 0x0102 = 258. An empty array gives 0, null or more than four bytes throws
     * RuntimeException, and four bytes with a first byte of 0x80 or more give a negative result.
     */
    public static int byteToInt(byte[] b)
    {
        if(b == null || b.length > 4) {
            throw new RuntimeException("byte数组不能为null且长度不能超过4");
        }
        int r = 0;
        int len = b.length;
        for(int i = 0; i < len; i++) {
            r |= (b[i] & 0xFF) << (8 * (len - 1 - i));
        }
        return r;
    }



    @Override
    public void stopTester() {
        LogUtil.d("stopTester...");
        isTesterRun = false;
        PPCS_APIs.PPCS_Connect_Break();
        if(isReadWriteData){
            isReadWriteData = false;
            PPCS_APIs.PPCS_ForceClose(mSession);
        }
    }

    /**
     * Receives a file on channel 1 into 2.7z in the external cache dir, replacing any old copy. It
     * appends chunks of up to 256 KiB until a read fails with anything other than -3, then logs
     * the size, time and speed.
     */
    private void fileTransferTest(SessionModel sessionInfo){
        updateLog(String.format("[%s] FileTransferTest start..\n", P2PUtil.getTimeString()));
        FileOutputStream fs = null;
        File file = null;
        try{
            File externalCacheDir = mContext.getExternalCacheDir();
            file = new File(externalCacheDir, "2.7z");
            if (file.exists()) {
                if (file.delete()){
                    LogUtil.d(file+"delete!");
                }
            }

            byte[] channelStatus = new byte[1];
            channelStatus[0] = 1;
            // startCheckBuffer is given the session and a one-byte channel status set to 1 before
            // the read loop starts.
            startCheckBuffer(sessionInfo.session, channelStatus);
            if (file.createNewFile()) {
                fs = new FileOutputStream(file, true);
                long startTime = System.currentTimeMillis();
                int byteRead = 0;
                final int maxSize = 256 * 1024;
                while(true){
                    byte[] buf = new byte[maxSize];
                    int[] actualSize = {maxSize};
                    int ret = PPCS_APIs.PPCS_Read(sessionInfo.session, (byte)0x01, buf, actualSize, 0xFFFFFFFF);
                    // Bytes count only when ret is neither -5 nor -11 and some arrived, so a -3
                    // read that still returned data is written to the file.
                    if(ret != -5 && ret != -11 && actualSize[0] > 0){
                        byteRead += actualSize[0];
                        fs.write(buf, 0, actualSize[0]);
                    }
                    // -3 keeps the loop going; any other negative ends it, with -13 and -12
                    // reported as close timeout and remote close.
                    if(ret < 0 && ret != -3){
                        if(ret == -13){
                            updateLog("\nSession Close TimeOut!!\n");
                        }else if(ret == -12){
                            LogUtil.e("\nSession Remote Close!!\n");
                        }else{
                            updateLog(String.format("\nPPCS_Read failed(%d) [%s]\n", ret,P2PSDK.getP2PErrorMessage(ret)));
                        }

                        long endTime = System.currentTimeMillis();
                        long totalTime = endTime - startTime;
                        // Bytes per millisecond, printed as KByte/sec: 5242880 bytes in 2000 ms
                        // gives 2621.44, above 1024, so the log shows 2.56 MByte/sec. A totalTime
                        // of 0 gives Infinity, or NaN when nothing was read.
                        double speed = (1.0 * byteRead) / totalTime;// Byte per ms
                        updateLog(String.format("\n[%s] File Transfer done!! RemoteAddr=%s:%d, Mode=%s ReadSize=%d Byte(%.2f MByte), Time:%.3f sec", P2PUtil.getTimeString(), sessionInfo.remote_ip, sessionInfo.remote_port, sessionInfo.mode, byteRead, byteRead/1048576.0, totalTime/1000.0));
                        if(speed > 1024.0){
                            updateLog(String.format("(%.2f MByte/sec)\n", speed / 1024.0));
                        }else{
                            updateLog(String.format("(%.2f KByte/sec)\n", speed));
                        }
                        break;
                    }

                    // Prints a progress dot whenever the running total is an exact multiple of 1
                    // MiB, including 0, except on a -3 read that returned nothing.
                    if(!(ret == -3 && actualSize[0] == 0) && byteRead % (1024 * 1024) == 0){
                        updateLog(". ");
                    }
                }
            }
        }catch (IOException e){
            e.printStackTrace();
        }finally {
            if(fs != null)
                try {
                    fs.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
        }

        LogUtil.d("fileTransferTest exit ...");
    }

    /**
     * Receives 1024-byte packets on channel 1 with PPCS_PktRecv until a receive fails. It checks
     * each packet's size and that its first byte follows the 0..99 sequence of the one before, and
     * it is skipped when the session reports no packet support.
     */
    private void pktTransferTest(SessionModel sessionInfo){
        if(sessionInfo.supportPkt == false){
            updateLog("TCP Relay and LAN TCP connection mode does not support PPCS_PktSend()/PPCS_PktRecv()!!\n");
            return ;
        }
        updateLog(String.format("[%s] pktTransferTest start ...\n", P2PUtil.getTimeString()));
        int maxSize = 1024;
        int startValue = 0;
        int loopCount = 0;
        while(true){
            byte[] pktBuf = new byte[maxSize];
            int[] pktSize = {maxSize};
            int ret = PPCS_APIs.PPCS_PktRecv(sessionInfo.session, (byte)0x01, pktBuf, pktSize, 0xFFFFFFFF);
            if(ret < 0){
                if(ret == -13){
                    LogUtil.d("Session Close TimeOut!!");
                }else if(ret == -12){
                    LogUtil.d("Session Remote Close!!");
                }else{
                    LogUtil.d(String.format("PPCS_PktRecv failed ret=%d[%s]", ret, P2PSDK.getP2PErrorMessage(ret)));
                }
                break;
            }
            if(pktSize[0] != 1024){
                updateLog(String.format("Packet size error!! PktSize=%d, should be 1024\n", pktSize[0]));
            }
            if(startValue != pktBuf[0]){
                updateLog(String.format("Packet lost detect!! value=%d(should be: %d)\n", pktBuf[0],startValue));
            }
            // The next expected value wraps: after 99 comes (100 & 0xFF) % 100 = 0, and a byte of
            // -1 also gives 0.
            startValue = ((pktBuf[0] + 1) & 0xFF)%100;//0~99
            // Logs on every 100th packet, so loopCount 99 reports 100 packets.
            if(loopCount % 100 == 99){
                updateLog(String.format("----->Recv %d packets. (1 packets=%d byte)\n", loopCount + 1, maxSize));
            }
            loopCount++;
        }
        updateLog(String.format("[%s] PktTransferTest done!\n", P2PUtil.getTimeString()));
    }


    @StructClass
    enum _NET_STREAM_TYPE {
        @StructField(order = 0) BZ_MAIN_STREAM,
        @StructField(order = 1) BZ_SUB_STREAM,
        @StructField(order = 2) BZ_UNKNOWN
    }

    /**
     * CLOSE is ordinal 0 and OPEN ordinal 1; the tester sends only OPEN.
     */
    enum _NET_STREAM_CONTROL_TYPE {
        STREAM_CONTROL_CLOSE, STREAM_CONTROL_OPEN
    }

    @StructClass
    public class NET_CMD_RCVE_HEAD {
        @StructField(order = 0)
        public byte[] startcode;
        @StructField(order = 1)
        public byte[] cmdtype;
        @StructField(order = 2)
        public byte[] datalen;
    }

    @StructClass
    public class NET_CMD_RCVE_VIDEO_HEAD {
        @StructField(order = 0)
        public byte[] startcode;
        @StructField(order = 1)
        public byte[] cmdtype;
        @StructField(order = 2)
        public byte[] datalen;
        @StructField(order = 3)
        public byte[] stream_type;
        @StructField(order = 4)
        public byte[] stream_control;
    }
    @StructClass
    public class NET_CMD_SEND_HEAD {
        @StructField(order = 0)
        public NET_CMD_RCVE_HEAD req_head;
        @StructField(order = 1)
        public byte[] ret;
        @StructField(order = 2)
        public byte[] sendlen;

    }
    @StructClass
    public class NET_VIDEO_CONTROL {
        @StructField(order = 0)
        public byte[] stream_type;
        @StructField(order = 1)
        public byte[] stream_control;
    }


    @StructClass
    public class NET_VIDEO_STEAM_HEAD {
        @StructField(order = 0)
        public byte[] type;
        @StructField(order = 1)
        public byte[] framesize = new byte[4];

    }

    @StructClass
    public class NET_UTC_TIME_ZONE {
        @StructField(order = 0)
        public byte[] time_value ;
        @StructField(order = 1)
        public byte[] time_zone ;
        @StructField(order = 2)
        public byte[] daylight_saving ;
    }

    @StructClass
    public class NET_GET_DEVICE_INFO {
        @StructField(order = 0)
        public byte[] dev_id = new byte[32];

        @StructField(order = 1)
        public byte[] dev_version = new byte[32];

        @StructField(order = 2)
        public byte[] cSerialNumber = new byte[64];

        @StructField(order = 3)
        public byte[] ifPhyAddress = new byte[6];

        @StructField(order = 4)
        public byte[] cModel  = new byte[32];

        @StructField(order = 5)
        int voiceType;

    }


    @StructClass
    public class tagVIDEO_INFO {
        @StructField(order = 0)
        public byte[] m_FrameType =P2PUtil.intToByte(0);
        @StructField(order = 1)
        public byte[] m_AVType =P2PUtil.intToByte(0);
        @StructField(order = 2)
        public byte[] m_EncoderType  =P2PUtil.intToByte(0);
        @StructField(order = 3)
        public byte[] m_FrameRate  =P2PUtil.intToByte(0);
        @StructField(order = 4)
        public byte[] m_VideoWidth =P2PUtil.intToByteShort(0);
        @StructField(order = 5)
        public byte[] m_VideoHeight  =P2PUtil.intToByteShort(0);
        @StructField(order = 6)
        public  byte[] m_FrameID=P2PUtil.intToByteArray(0) ;
        @StructField(order = 7)
        public  byte[] m_FrameSize=P2PUtil.intToByteArray(0);
        @StructField(order = 8)
        public byte[] m_TimeStamp=P2PUtil.intToByteArray(0) ;
        @StructField(order = 9)
        public byte[] m_ErrorCode =P2PUtil.intToByteShort(0);
        @StructField(order = 10)
        public  byte[] m_ExtLength =P2PUtil.intToByteShort(0);
    }
}
