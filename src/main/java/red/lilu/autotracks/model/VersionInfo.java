package red.lilu.autotracks.model;

/**
 * 服务器版本信息，由Gson从版本检查的JSON读出
 */
public class VersionInfo {
    private int versionCode;
    private String versionName;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }
}
