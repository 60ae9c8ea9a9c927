package com.valdelix.baselibrary.listeners;

/**
 * Receives parsed device data as a code plus its bytes (data may be null). Base codes: 2013 device
 * disconnected, 2014 device connected, 2015 Wi-Fi link opened, 2016 Wi-Fi link closed, 2018-2024 TF
 * card, 2029 communication success, 2030 lost, 2031 restored.
 */
public interface AnalysisListener {
    void data(int code, byte[] data);
}
