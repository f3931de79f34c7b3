package com.limelight.binding.input.panel;

/**
 * Receives the keyboard and mouse input produced by the input panel.
 */
public interface InputPanelSink {
    void sendKey(int vk, boolean down);

    void sendMouseButton(int button, boolean down);

    void sendMouseMove(int dx, int dy);

    /**
     * InputPanel passes the trackpad's axis value here unchanged.
     */
    void sendScroll(int clicks, int horizontal);
}
