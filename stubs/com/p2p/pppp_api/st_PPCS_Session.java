// Part of the small working replacement for the PPCS P2P library (not served): what PPCS_Check
// tells of an open session. bMode: 0 P2P, 1 relay, 2 TCP.
package com.p2p.pppp_api;

public class st_PPCS_Session {
    public String DID;
    public String RemoteIP;
    public int RemotePort;
    public byte bMode;
}
