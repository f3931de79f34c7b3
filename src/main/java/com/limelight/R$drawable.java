package com.limelight;

/**
 * Drawable资源ID类
 * 作用：引用项目中的图片资源，如按钮、图标、背景等。
 * 这些资源包括用于手柄按键、虚拟键盘等UI组件的图片。
 */
public abstract class R$drawable {

    // 播放按钮图标
    public static int ic_play = 2131230881;
    // 通道图标
    public static int ic_channel = 2131230873;
    // 设置图标
    public static int ic_settings = 2131230882;
    // 无应用图片
    public static int no_app_image = 2131230885;
    // 锁图标
    public static int ic_lock = 2131230879;
    // 电脑图标
    public static int ic_computer = 2131230874;
    // 电脑离线图标
    public static int ic_pc_offline = 2131230880;
    // 键盘设置图标
    public static int ic_keyboard_setting = 2131230877;

    // A按钮按下视觉反馈
    public static int facebutton_a_press = 2131230837;
    // A按钮
    public static int facebutton_a = 2131230836;
    // B按钮按下视觉反馈
    public static int facebutton_b_press = 2131230839;
    // B按钮
    public static int facebutton_b = 2131230838;
    // X按钮
    public static int facebutton_x = 2131230857;
    // X按钮按下反馈
    public static int facebutton_x_press = 2131230858;
    // Y按钮
    public static int facebutton_y = 2131230859;
    // Y按钮按下反馈
    public static int facebutton_y_press = 2131230860;

    // 左肩按钮（LB）
    public static int facebutton_l = 2131230843;
    // 左肩按钮按下反馈
    public static int facebutton_l_press = 2131230846;

    // 右肩按钮（RB）
    public static int facebutton_r = 2131230851;
    // 右肩按钮按下反馈
    public static int facebutton_r_press = 2131230854;

    // ZR按钮
    public static int facebutton_zr = 2131230863;
    /**
     * Pressed image for ZR, kept as its own id next to facebutton_zr.
     */
    public static int facebutton_zr_press = 2131230864;
    // ZL按钮
    public static int facebutton_zl = 2131230861;
    /**
     * Pressed image for ZL, mirroring the ZR pair above.
     */
    public static int facebutton_zl_press = 2131230862;

    // 右摇杆按钮
    public static int facebutton_r3 = 2131230852;
    /**
     * Pressed image for R3. The stick buttons follow the same normal/_press naming as the face
     * buttons.
     */
    public static int facebutton_r3_press = 2131230853;
    // 左摇杆按钮
    public static int facebutton_l3 = 2131230844;
    /**
     * Pressed image for L3.
     */
    public static int facebutton_l3_press = 2131230845;

    // D-pad方向键
    public static int facebutton_dpad_up = 2131230841;
    /**
     * Diagonal image, a separate id from facebutton_dpad_up.
     */
    public static int facebutton_dpad_up_right = 2131230842;
    /**
     * Plain D-pad image. The D-pad entries have no _press variant.
     */
    public static int facebutton_dpad = 2131230840;

    // +按钮
    public static int facebutton_plus = 2131230849;
    /**
     * Pressed image for the plus button.
     */
    public static int facebutton_plus_press = 2131230850;

    // -按钮
    public static int facebutton_minus = 2131230847;
    /**
     * Pressed image for the minus button.
     */
    public static int facebutton_minus_press = 2131230848;

    // 触摸板按钮
    public static int facebutton_touchpad = 2131230855;
    /**
     * Pressed image for the touchpad button.
     */
    public static int facebutton_touchpad_press = 2131230856;

    // 按键弹出背景
    public static int key_popup_background = 2131230883;

    //自定义虚拟键盘按键btn
    public static int bg_ax_keyboard_button = 2131230826;
    /**
     * Confirm-key variant of the keyboard button background, a separate id from
     * bg_ax_keyboard_button.
     */
    public static int bg_ax_keyboard_button_confirm = 2131230827;
}
