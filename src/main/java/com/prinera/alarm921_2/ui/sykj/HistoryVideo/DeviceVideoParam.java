package com.prinera.alarm921_2.ui.sykj.HistoryVideo;

/**
 * What the history player connects with: the camera's cloud id and its user and password.
 */
public class DeviceVideoParam
{
    /**
     * All three start as null; there is no "" default here.
     */
    public String UMID;
    public String DevUser;
    public String DevPwd;
}
