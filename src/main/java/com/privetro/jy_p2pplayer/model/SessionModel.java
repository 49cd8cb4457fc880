package com.privetro.jy_p2pplayer.model;

/**
 * An open P2P session: its handle, the remote end and the connection mode (P2P, RLY or TCP).
 */
public class SessionModel {
    public int session;
    public String remote_ip;
    public int remote_port;
    public String mode;
    public boolean supportPkt;

    @Override
    public String toString() {
        return String.format("Session=%d, RemoteAddr=%s:%d, Mode=%s\n", session, remote_ip, remote_port, mode);
    }
}
