// Part of the small stand-in for the ESP provisioning library (not served here): the network a
// board has joined, as a plain class.
package espressif;

import com.google.protobuf.ByteString;

public class WifiConstants {

    public static class WifiConnectedState {
        private final String ip4Addr;
        private final int authMode;
        private final ByteString bssid;
        private final ByteString ssid;
        private final int channel;

        public WifiConnectedState(String ip4Addr, int authMode, ByteString bssid, ByteString ssid, int channel) {
            this.ip4Addr = ip4Addr;
            this.authMode = authMode;
            this.bssid = bssid;
            this.ssid = ssid;
            this.channel = channel;
        }

        public String getIp4Addr() {
            return ip4Addr;
        }

        public int getAuthModeValue() {
            return authMode;
        }

        public ByteString getBssid() {
            return bssid;
        }

        public ByteString getSsid() {
            return ssid;
        }

        public int getChannel() {
            return channel;
        }
    }
}
