// Part of the small stand-in for the ESP provisioning library (not served here): the board's
// answer to a status request, as a plain class.
package espressif;

public class WifiConfig {

    public static class RespGetStatus {
        private final WifiConstants.WifiConnectedState connected;

        public RespGetStatus(WifiConstants.WifiConnectedState connected) {
            this.connected = connected;
        }

        public WifiConstants.WifiConnectedState getConnected() {
            return connected;
        }
    }
}
