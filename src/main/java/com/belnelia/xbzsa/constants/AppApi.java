package com.belnelia.xbzsa.constants;

/**
 * The app's hosts. The domain config reply (MainActivity.loadConfigDomain) sets HOST, AHOST and
 * Cookie_domain; until then, and when the config can't be used, these values stay.
 */
public class AppApi {
    public static String CONFIG_URL = "https://config.example/xpt/domain/%s/config";
    public static String HOST = "https://api.example";
    public static String AHOST = "https://www.example";
    public static String Cookie_domain = "example";
}
