// Small working replacement for the PPCS P2P library (not served), with its signatures and
// error codes, as an in-process network: PPCS_Connect pairs with the PPCS_Listen of the same
// DID, and the session carries bytes on 8 channels both ways. Reads wait for the asked size
// until the data is there, the session closes or the time-out (-1: no time-out) passes.
package com.p2p.pppp_api;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

public class PPCS_APIs {
    private static final int ERROR_NOT_INITIALIZED = -1;
    private static final int ERROR_ALREADY_INITIALIZED = -2;
    private static final int ERROR_TIME_OUT = -3;
    private static final int ERROR_INVALID_PARAMETER = -5;
    private static final int ERROR_DEVICE_NOT_ONLINE = -6;
    private static final int ERROR_INVALID_SESSION_HANDLE = -11;
    private static final int ERROR_SESSION_CLOSED_REMOTE = -12;
    private static final int ERROR_SESSION_CLOSED_CALLED = -14;
    private static final int ERROR_USER_CONNECT_BREAK = -19;
    private static final int CHANNELS = 8;
    /** How long a connect looks for a device that listens on the DID. */
    private static final long CONNECT_SEARCH_MS = 500;

    private static final Object lock = new Object();
    private static boolean initialized;
    private static int lastHandle;
    private static int connectBreaks;
    private static final Map<String, End> listening = new HashMap<>();
    private static final Map<Integer, End> ends = new HashMap<>();

    /** One side of a session: the bytes that came in on each channel, and why it closed. */
    private static class End {
        final int handle = ++lastHandle;
        final String did;
        final int port;
        final Pipe[] in = new Pipe[CHANNELS];
        End peer;
        int closedWith;

        End(String did, int udpPort) {
            this.did = did;
            this.port = udpPort != 0 ? udpPort : 32100 + handle;
            for (int i = 0; i < CHANNELS; i++) {
                in[i] = new Pipe();
            }
        }
    }

    /** A growing byte queue. */
    private static class Pipe {
        private byte[] bytes = new byte[4096];
        private int head, tail;

        int available() {
            return tail - head;
        }

        void write(byte[] data, int size) {
            if (tail + size > bytes.length) {
                byte[] grown = new byte[Math.max(bytes.length, 2 * (available() + size))];
                System.arraycopy(bytes, head, grown, 0, available());
                tail = available();
                head = 0;
                bytes = grown;
            }
            System.arraycopy(data, 0, bytes, tail, size);
            tail += size;
        }

        void read(byte[] data, int size) {
            System.arraycopy(bytes, head, data, 0, size);
            head += size;
        }
    }

    public static int PPCS_Initialize(byte[] parameter) {
        synchronized (lock) {
            if (initialized) {
                return ERROR_ALREADY_INITIALIZED;
            }
            if (parameter == null || parameter.length == 0) {
                return ERROR_INVALID_PARAMETER;
            }
            initialized = true;
            return 0;
        }
    }

    public static int PPCS_NetworkDetect(st_PPCS_NetInfo netInfo, int udpPort) {
        synchronized (lock) {
            if (!initialized) {
                return ERROR_NOT_INITIALIZED;
            }
            // These flags and the NAT type are fixed values, set without probing anything, and
            // udpPort is ignored. The library measures them on the real network.
            netInfo.bFlagInternet = 1;
            netInfo.bFlagServerHello = 1;
            netInfo.NAT_Type = 0;
            return 0;
        }
    }

    public static int PPCS_NetworkDetectByServer(st_PPCS_NetInfo netInfo, int udpPort, String serverString) {
        // The server string is only checked for being non-empty, and its content is not used. The
        // library uses it to reach the servers it lists.
        if (serverString == null || serverString.isEmpty()) {
            return ERROR_INVALID_PARAMETER;
        }
        return PPCS_NetworkDetect(netInfo, udpPort);
    }

    /** Waits up to timeOutSec for a connect to the DID; returns the device's session handle. */
    public static int PPCS_Listen(String did, int timeOutSec, int udpPort, byte enableInternet, String apiLicense) {
        synchronized (lock) {
            if (!initialized) {
                return ERROR_NOT_INITIALIZED;
            }
            if (did == null || did.isEmpty() || listening.containsKey(did)) {
                return ERROR_INVALID_PARAMETER;
            }
            End end = new End(did, udpPort);
            listening.put(did, end);
            long deadline = System.currentTimeMillis() + timeOutSec * 1000L;
            while (end.peer == null) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    listening.remove(did);
                    return ERROR_TIME_OUT;
                }
                waitOnLock(left);
            }
            return end.handle;
        }
    }

    public static int PPCS_Connect(String did, byte enableLanSearch, int udpPort) {
        synchronized (lock) {
            if (!initialized) {
                return ERROR_NOT_INITIALIZED;
            }
            if (did == null || did.isEmpty()) {
                return ERROR_INVALID_PARAMETER;
            }
            int breaks = connectBreaks;
            long deadline = System.currentTimeMillis() + CONNECT_SEARCH_MS;
            while (!listening.containsKey(did)) {
                long left = deadline - System.currentTimeMillis();
                if (connectBreaks != breaks) {
                    return ERROR_USER_CONNECT_BREAK;
                }
                if (left <= 0) {
                    return ERROR_DEVICE_NOT_ONLINE;
                }
                waitOnLock(left);
            }
            End device = listening.remove(did);
            End mine = new End(did, udpPort);
            mine.peer = device;
            device.peer = mine;
            ends.put(mine.handle, mine);
            ends.put(device.handle, device);
            lock.notifyAll();
            return mine.handle;
        }
    }

    public static int PPCS_ConnectByServer(String did, byte enableLanSearch, int udpPort, String serverString) {
        // As with network detection, the server string is only checked for being non-empty. Which
        // servers it names plays no part in finding the listening device.
        if (serverString == null || serverString.isEmpty()) {
            return ERROR_INVALID_PARAMETER;
        }
        return PPCS_Connect(did, enableLanSearch, udpPort);
    }

    /** Makes every connect under way give up. */
    public static int PPCS_Connect_Break() {
        synchronized (lock) {
            connectBreaks++;
            lock.notifyAll();
            return 0;
        }
    }

    public static int PPCS_Check(int sessionHandle, st_PPCS_Session sessionInfo) {
        synchronized (lock) {
            End end = ends.get(sessionHandle);
            if (end == null) {
                return ERROR_INVALID_SESSION_HANDLE;
            }
            sessionInfo.DID = end.did;
            // The remote address is the loopback address and the mode is fixed, whatever the
            // session. The library reports the peer's actual address and connection mode.
            sessionInfo.RemoteIP = InetAddress.getLoopbackAddress().getHostAddress();
            sessionInfo.RemotePort = end.peer.port;
            sessionInfo.bMode = 0;
            return end.closedWith;
        }
    }

    /** Closes the session at once: the handle is gone, the other side reads what is left. */
    public static int PPCS_ForceClose(int sessionHandle) {
        synchronized (lock) {
            End end = ends.remove(sessionHandle);
            if (end == null) {
                return ERROR_INVALID_SESSION_HANDLE;
            }
            end.closedWith = ERROR_SESSION_CLOSED_CALLED;
            if (end.peer.closedWith == 0) {
                end.peer.closedWith = ERROR_SESSION_CLOSED_REMOTE;
            }
            lock.notifyAll();
            return 0;
        }
    }

    /** @return the number of bytes written, or an error code. */
    public static int PPCS_Write(int sessionHandle, byte channel, byte[] dataBuf, int dataSizeToWrite) {
        synchronized (lock) {
            End end = ends.get(sessionHandle);
            if (end == null) {
                return ERROR_INVALID_SESSION_HANDLE;
            }
            if (channel < 0 || channel >= CHANNELS || dataSizeToWrite < 0 || dataSizeToWrite > dataBuf.length) {
                return ERROR_INVALID_PARAMETER;
            }
            if (end.closedWith != 0) {
                return end.closedWith;
            }
            end.peer.in[channel].write(dataBuf, dataSizeToWrite);
            lock.notifyAll();
            return dataSizeToWrite;
        }
    }

    /** Reads dataSize[0] bytes; dataSize[0] becomes the number read. */
    public static int PPCS_Read(int sessionHandle, byte channel, byte[] dataBuf, int[] dataSize, int timeOutMs) {
        return read(sessionHandle, channel, dataBuf, dataSize, timeOutMs, dataSize[0]);
    }

    /** Reads what has come in, up to pktSize[0] bytes, as one packet. */
    public static int PPCS_PktRecv(int sessionHandle, byte channel, byte[] pktBuf, int[] pktSize, int timeOutMs) {
        return read(sessionHandle, channel, pktBuf, pktSize, timeOutMs, Math.min(1, pktSize[0]));
    }

    private static int read(int sessionHandle, byte channel, byte[] dataBuf, int[] dataSize, int timeOutMs, int needed) {
        synchronized (lock) {
            End end = ends.get(sessionHandle);
            int wanted = dataSize[0];
            dataSize[0] = 0;
            if (end == null) {
                return ERROR_INVALID_SESSION_HANDLE;
            }
            if (channel < 0 || channel >= CHANNELS || wanted < 0 || wanted > dataBuf.length) {
                return ERROR_INVALID_PARAMETER;
            }
            Pipe pipe = end.in[channel];
            long deadline = System.currentTimeMillis() + timeOutMs;
            int result = 0;
            while (pipe.available() < needed) {
                long left = deadline - System.currentTimeMillis();
                if (end.closedWith != 0) {
                    result = end.closedWith;
                    break;
                }
                if (timeOutMs >= 0 && left <= 0) {
                    result = ERROR_TIME_OUT;
                    break;
                }
                waitOnLock(timeOutMs >= 0 ? left : 0);
            }
            if (end.closedWith == ERROR_SESSION_CLOSED_CALLED) {
                return ERROR_SESSION_CLOSED_CALLED;
            }
            dataSize[0] = Math.min(wanted, pipe.available());
            pipe.read(dataBuf, dataSize[0]);
            return result;
        }
    }

    /** writeSize[0]: bytes sent and not yet read by the other side; readSize[0]: bytes waiting here. */
    public static int PPCS_Check_Buffer(int sessionHandle, byte channel, int[] writeSize, int[] readSize) {
        synchronized (lock) {
            End end = ends.get(sessionHandle);
            if (end == null) {
                return ERROR_INVALID_SESSION_HANDLE;
            }
            if (channel < 0 || channel >= CHANNELS) {
                return ERROR_INVALID_PARAMETER;
            }
            if (end.closedWith != 0) {
                return end.closedWith;
            }
            writeSize[0] = end.peer.in[channel].available();
            readSize[0] = end.in[channel].available();
            return 0;
        }
    }

    private static void waitOnLock(long ms) {
        try {
            lock.wait(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
