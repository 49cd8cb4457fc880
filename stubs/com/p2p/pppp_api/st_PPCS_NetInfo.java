// Part of the small working replacement for the PPCS P2P library (not served): what
// PPCS_NetworkDetect finds out about this host's network.
package com.p2p.pppp_api;

public class st_PPCS_NetInfo {
    public byte bFlagInternet;
    public byte bFlagServerHello;
    public byte NAT_Type;
}
