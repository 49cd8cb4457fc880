package com.privetro.jy_p2pplayer.model;

/**
 * The camera to reach: its DID, the P2P init string, and how the tester runs.
 */
public class DIDModel {
    public String did;
    public String initString;
    public int mode;
    public int threadNum;
    public int sizeOption;
    public int direction;

    public DIDModel(String did, String initString) {
        this.did = did;
        this.initString = initString;
    }

    @Override
    public String toString() {
        return "DIDModel{did=" + did + ", initString=" + initString + ", mode=" + mode
                + ", threadNum=" + threadNum + ", sizeOption=" + sizeOption + ", direction=" + direction + "}";
    }
}
