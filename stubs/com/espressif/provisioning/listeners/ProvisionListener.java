// Part of the small stand-in for the ESP provisioning library (not served here).
package com.espressif.provisioning.listeners;

import com.espressif.provisioning.ESPConstants;

import espressif.WifiConfig;

public interface ProvisionListener {
    void createSessionFailed(Exception e);

    void wifiConfigSent();

    void wifiConfigFailed(Exception e);

    void wifiConfigApplied();

    void wifiConfigApplyFailed(Exception e);

    void provisioningFailedFromDevice(ESPConstants.ProvisionFailureReason failureReason);

    void deviceProvisioningSuccess(WifiConfig.RespGetStatus resp);

    void onProvisioningFailed(Exception e);
}
