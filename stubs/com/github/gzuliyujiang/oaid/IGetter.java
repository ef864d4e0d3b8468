package com.github.gzuliyujiang.oaid;

/** Stand-in for Android_CN_OAID's IGetter (com.github.gzuliyujiang.oaid), which no registry serves: DeviceID's answer. */
public interface IGetter {

    void onOAIDGetComplete(String result);

    void onOAIDGetError(Exception error);
}
