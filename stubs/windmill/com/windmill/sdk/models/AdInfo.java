// Stand-in for the WindMill SDK ad info handed to show/click/close callbacks: placement, eCPM and network.
package com.windmill.sdk.models;

public class AdInfo {

    private final String placementId;
    private final String eCPM;
    private final String networkName;

    public AdInfo(String placementId, String eCPM, String networkName) {
        this.placementId = placementId;
        this.eCPM = eCPM;
        this.networkName = networkName;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String geteCPM() {
        return eCPM;
    }

    public String getNetworkName() {
        return networkName;
    }
}
