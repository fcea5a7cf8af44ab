package com.ti.eps.sda;

/**
 * Identifies the client application that asks the SDA layer for activation or a licence. x and y
 * are the screen position for the client's dialogs; null leaves the default placement.
 */
public class SDAClientIdentifier {

    private final String appId;
    private final String appName;
    private final String appVersion;
    private final int productId;
    private final Integer x;
    private final Integer y;

    public SDAClientIdentifier(String appId, String appName, String appVersion, int productId,
                    Integer x, Integer y) {
        this.appId = appId;
        this.appName = appName;
        this.appVersion = appVersion;
        this.productId = productId;
        this.x = x;
        this.y = y;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public int getProductId() {
        return productId;
    }

    public Integer getX() {
        return x;
    }

    public Integer getY() {
        return y;
    }
}
