// Part of the small stand-in for the ESP provisioning library (not served here).
// A Wi-Fi network that a board sees; the getters are what the JS list shows.
package com.espressif.provisioning;

public class WiFiAccessPoint {
    private final String wifiName;
    private final int rssi;
    private final int security;

    public WiFiAccessPoint(String wifiName, int rssi, int security) {
        this.wifiName = wifiName;
        this.rssi = rssi;
        this.security = security;
    }

    public String getWifiName() {
        return wifiName;
    }

    public int getRssi() {
        return rssi;
    }

    public int getSecurity() {
        return security;
    }
}
