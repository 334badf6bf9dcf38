// Stand-in for the WindMill SDK init config: only carries the privacy controller.
package com.windmill.sdk;

public class WMAdConfig {

    private final WMCustomController customController;

    private WMAdConfig(WMCustomController customController) {
        this.customController = customController;
    }

    public WMCustomController getCustomController() {
        return customController;
    }

    public static class Builder {

        private WMCustomController customController;

        public Builder customController(WMCustomController customController) {
            this.customController = customController;
            return this;
        }

        public WMAdConfig build() {
            return new WMAdConfig(customController);
        }
    }
}
