/*
 * Holds constant settings for an in-app payment SDK: an app id, an app name, an app private key, a
 * platform public key, and the id of the single ware.
 */
package fensalix.sleep.applications;

public class IAppPaySDKConfig {
    /**
     * 应用ID
     */
    public static final String APP_ID="YOUR_APP_ID";
    /**
     * 应用名字
     */
    public static final String APP_NAME="SleepTown";
    /**
     * 应用私钥
     */
    public static final String APPV_KEY="YOUR_APP_PRIVATE_KEY";
    /**
     * 平台公钥
     */
    public static final String PLATP_KEY="MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCQWUesvDswrJgWUtYdof8ZG86aMev94rydyHdvADXEPy/l2mDSUEuDavkwobbofoCRMv06qn2f7f09xeEbXfUeAUsIf/+X7VyQVOi2LgRH8jWOQW570IVk/+/0nb/uRvRAR+Y/6zM5JKQLvUVEoSAjgYYVzlhUj9hjAgfEk9TOKQIDAQAB";

    public static final int WARES_ID_1 = 1;//商品ID
}
