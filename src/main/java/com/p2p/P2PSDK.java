/*
 * Wraps the native PPCS calls the player needs (initialization, network detection and session
 * checks) and turns their integer results into readable text. Each method makes one PPCS call and
 * writes a formatted line into mLastResultString, on failure as on success. It then returns the
 * raw code, so callers branch on the code and log the string. getP2PErrorMessage is the shared
 * lookup that gives each code its label, or "Unknown error" with the number.
 */
package com.p2p;

import com.p2p.pppp_api.PPCS_APIs;
import com.p2p.pppp_api.st_PPCS_NetInfo;
import com.p2p.pppp_api.st_PPCS_Session;
import com.privetro.jy_p2pplayer.model.DIDModel;
import com.privetro.jy_p2pplayer.model.SessionModel;

/**
 * The player's side of the P2P library: each call leaves its result as text in
 * mLastResultString for the log.
 */
public class P2PSDK {
    public static final boolean AVAILABLE_TCP_RELAY = true;
    /**
     * Indexed by st_PPCS_Session.bMode in checkSession, so mode 0 prints P2P, 1 prints RLY and 2
     * prints TCP.
     */
    private static final String[] MODES = {"P2P", "RLY", "TCP"};
    /**
     * Indexed by netInfo.NAT_Type in networkDetect, so type 0 prints Unknown and type 3 prints
     * Symmetric.
     */
    private static final String[] NAT_TYPES = {"Unknown", "IP-Restricted Cone", "Port-Restricted Cone", "Symmetric"};

    public volatile boolean mIsReadWriteTesterRun = false;
    public String mLastResultString = "";
    private DIDModel mDIDModel;

    public void updateDIDModel(DIDModel didModel) {
        mDIDModel = didModel;
    }

    /**
     * @return the result of PPCS_Initialize: 0 when newly initialized, -2 when it already was.
     */
    public int initializeP2P(String initString) {
        int ret = PPCS_APIs.PPCS_Initialize(initString.getBytes());
        mLastResultString = String.format("PPCS_Initialize(%s) ret=%d [%s]\n", initString, ret, getP2PErrorMessage(ret));
        return ret;
    }

    public int networkDetect(String serverString) {
        st_PPCS_NetInfo netInfo = new st_PPCS_NetInfo();
        // A null server string runs detection without naming a server; any other string is passed
        // to the by-server variant.
        int ret = serverString == null ? PPCS_APIs.PPCS_NetworkDetect(netInfo, 0)
                : PPCS_APIs.PPCS_NetworkDetectByServer(netInfo, 0, serverString);
        // Only a negative result counts as failure; on success each flag reads YES only when it
        // equals exactly 1.
        if (ret < 0) {
            mLastResultString = String.format("PPCS_NetworkDetect failed ret=%d [%s]\n", ret, getP2PErrorMessage(ret));
        } else {
            mLastResultString = String.format("Internet Reachable: %s, P2P Server Hello Ack: %s, Local NAT Type: %s\n",
                    netInfo.bFlagInternet == 1 ? "YES" : "NO", netInfo.bFlagServerHello == 1 ? "YES" : "NO",
                    NAT_TYPES[netInfo.NAT_Type]);
        }
        return ret;
    }

    public SessionModel checkSession(int session) {
        st_PPCS_Session sessionInfo = new st_PPCS_Session();
        SessionModel model = new SessionModel();
        model.session = session;
        // On failure the returned model keeps only the session handle: remote_ip and mode stay
        // null and remote_port stays 0.
        int ret = PPCS_APIs.PPCS_Check(session, sessionInfo);
        if (ret < 0) {
            mLastResultString = String.format("PPCS_Check(%d) failed ret=%d [%s]\n", session, ret, getP2PErrorMessage(ret));
            return model;
        }
        model.remote_ip = sessionInfo.RemoteIP;
        model.remote_port = sessionInfo.RemotePort;
        model.mode = MODES[sessionInfo.bMode];
        // Every mode except index 2 (TCP) is marked as supporting packets; for example, bMode 1
        // gives mode RLY and supportPkt true.
        model.supportPkt = sessionInfo.bMode != 2;
        mLastResultString = model.toString();
        return model;
    }

    /**
     * Every log line here uses these labels; an unlisted code such as -4 falls to the default and
     * reads "Unknown error -4".
     */
    public static String getP2PErrorMessage(int code) {
        switch (code) {
            case 0: return "Successful";
            case -1: return "Not initialized";
            case -2: return "Already initialized";
            case -3: return "Time out";
            case -5: return "Invalid parameter";
            case -6: return "Device not online";
            case -11: return "Invalid session handle";
            case -12: return "Session closed by remote";
            case -13: return "Session closed by time out";
            case -14: return "Session closed by calling";
            case -19: return "Connect broken by user";
            default: return "Unknown error " + code;
        }
    }
}
