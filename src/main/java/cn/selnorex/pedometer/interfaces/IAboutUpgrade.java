package cn.selnorex.pedometer.interfaces;

public interface IAboutUpgrade {
    /**
     * return the new version
     */
    void theNewVersion(String version,String filePath);

    /**
     * to set a message hint
     */
    void messageCode(int msgCode);

    /**
     * Reports upgrade progress as current out of all.
     */
    void curUpgradeProgress(int all, int current);

}
