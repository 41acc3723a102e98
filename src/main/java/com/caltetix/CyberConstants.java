/*
 * Collects the SDK's fixed identifiers: log tags, resolution strings, input-device and slide-mode
 * codes, terminal-type codes, and the status codes and error strings reported for queue and SDK
 * init outcomes. CYBER_SDK_VERSION and STICK_TAG_PRE are not final and can be reassigned at
 * runtime. Everything else is a compile-time constant that gets inlined into callers.
 */
package com.caltetix;

public final class CyberConstants {

    public static final String TAG = "CyberSDK";
    public static final String DATA_TAG = "CyberData";
    public static final String INFO_TAG = "CyberInfo";
    public static final String DEVICEDATA_TAG = "CyberDeviceInfo";
    public static final String CYBERSDK = "CyberSDK";
    public static final String MEDIA_TAG = "CyberMediaCodec";


    /**
     * Each resolution is written as width, the letter x, then height, so splitting on x gives the
     * two sizes, e.g. 1280 and 720.
     */
    public static final String RESOLUTION_720 = "1280x720";
    public static final String RESOLUTION_1080 = "1920x1080";
    public static final String RESOLUTION_4K = "3840x2160";


    public static final boolean USE_SYSTEM_INPUT = true; //true 使用系统输入


    public static String CYBER_SDK_VERSION = "CyberVrinit1.0";  //版本号

    public static final int VIRTUAL_KEYBOARD_ID = 769;  // 指定虚拟键盘的ID--TV模式下
    public static final int VIRTUAL_MOUSE_ID = 770;  //指定虚拟鼠标的ID--TV模式下
    public static String STICK_TAG_PRE = "JOYMAPPING";  // 默认查询虚拟手柄的前缀--TV模式下

    //以下为终端类型
    public static final int CYBER_TERMINALTYPE_TV = 0x21011001; // TV/STB   TCP
    /**
     * Terminal codes share one layout: the high byte picks the device class (0x21 TV/STB, 0x23
     * mobile, 0x25 VR) and the last digit picks the transport (1 TCP, 2 UDP H265, 3 UDP H264). For
     * example, 0x23011003 is a mobile UDP H264 terminal, which is the CyberConfig default.
     */
    public static final int CYBER_TERMINALTYPE_TV_UDP_H265 = 0x21011002; // TV/STB  UDP H265
    public static final int CYBER_TERMINALTYPE_TV_UDP_H264 = 0x21011003;   // TV/STB   UDP H264
    public static final int CYBER_TERMINALTYPE_MOBILE = 0x23011001; // Mobile   TCP
    public static final int CYBER_TERMINALTYPE_MOBILE_UDP_H265 = 0x23011002; // Mobile   UDP H265
    public static final int CYBER_TERMINALTYPE_MOBILE_UDP_H264 = 0x23011003;   // Mobile   UDP H264
    public static final int CYBER_TERMINALTYPE_VR = 0x25011001;   // VR   TCP
    public static final int CYBER_TERMINALTYPE_VR_UDP_H265 = 0x25011002;   // VR   UDP H265
    public static final int CYBER_TERMINALTYPE_VR_UDP_H264 = 0x25011003;   // VR   UDP H264

    //滑动模式
    public static final int STICK2TOUCH_MODE_NONE = 0;  // 完全禁用滑动
    public static final int STICK2TOUCH_MODE_LAYOUT = 1; // 固定滑动--隐藏左摇杆  隐藏所有键位
    public static final int STICK2TOUCH_MODE_MOUSE = 2; // 可调节滑动
    public static final int STICK2TOUCH_MODE_ALL = 3; // 布局+可调节滑动

    // 输入设备类型
    public static final int CYBER_DEVICE_TYPE_KEYBOARD = 2; // 输入设备 -键盘
    public static final int CYBER_DEVICE_TYPE_MOUSE_BY = 3;// 输入设备 -单行程鼠标
    public static final int CYBER_DEVICE_TYPE_MOUSE = 4; // 输入设备 -鼠标
    public static final int CYBER_DEVICE_TYPE_STICK = 5; // 输入设备 -手柄
    public static final int CYBER_DEVICE_TYPE_OTHER = 6; // 输入设备 -其他
    public static final int CYBER_DEVICE_TYPE_SPORTGOGO = 11; // 输入设备 -通用专有景深  ---此类型不控制，自动驱动注入数据
    public static final int CYBER_DEVICE_TYPE_SENSERTIME = 12; // 输入设备 -通用专有景深 ---此类型不控制，自动驱动注入数据
    public static final int CYBER_DEVICE_TYPE_DEF = 13; // 输入设备 -未定义

    /**
     * 0x109 lies outside the 0x200 group used by the queue and init statuses below, so it cannot
     * collide with them.
     */
    public static final int CYBER_TEXT_CODE = 0x00000109; // 端上数字键盘(拼音、全键盘)上传数据成功

    //排队页面用到的一些状态值
    public static final int CYBER_QUEUE_INIT_START = 0x00000200 | 0x00000001; //排队开始
    /**
     * Queue and init statuses set bit 0x200 and OR in a distinct low value. The low values are
     * hex, so 0x200 | 0x11 gives 0x211 (17 in the low part, not 11). Each result is unique, so
     * they can serve as switch cases.
     */
    public static final int CYBER_QUEUE_INIT_ERROR = 0x00000200 | 0x00000002; //排队连接失败
    public static final int CYBER_QUEUE_INIT_SUCCESS = 0x00000200 | 0x00000003; //排队成功

    public static final int CYBER_QUEUE_APPLY_ERROR = 0x00000200 | 0x00000005; //排队Apply失败
    public static final int CYBER_QUEUE_APPLY_SUCCESS = 0x00000200 | 0x00000006; //排队Aplly成功

    public static final int CYBER_QUEUE_QUERY_ERROR = 0x00000200 | 0x00000008;  //查询状态
    public static final int CYBER_QUEUE_QUERY_SUCCESS = 0x00000200 | 0x00000009;

    public static final int CYBER_QUEUE_CANCEL_ERROR = 0x00000200 | 0x00000011; //取消排队
    public static final int CYBER_QUEUE_CANCEL_SUCCESS = 0x00000200 | 0x00000012;

    public static final int CYBER_QUEUE_GETTERMINAL_DECODE_ERROR = 0x00000200 | 0x00000013; //获取终端类型和 是否支持解码
    public static final int NONET_COUNTDOWN_END = 0x00000200 | 0x00000014; //没网倜计时结束

    /**
     * These error codes are strings, so they must be compared with equals against text codes, not
     * against the int statuses above.
     */
    public static final String ERROR_CODE_INIT = "0x00701628";   //鉴权失败
    public static final String ERROR_CODE_APPIDNULL = "0x00701007";   //APPId没有携带
    public static final String ERROR_CODE_USERIDNULL = "0x00701008";   //用户ID没有携带

    public static final int INIT_SDK_SUCCESS =  0x00000200 | 0x00000015; //SDK INIT 成功
    public static final int INIT_SDK_FAIL =  0x00000200 | 0x00000016; //SDK INIT 失败

    public static final int UPDATE_EDGE_SUCCESS = 0x00000200 | 0x00000018; //边缘节点更改成功
    public static final int INIT_CONFIG_SUCCESS = 0x00000200 | 0x00000019; //配置初始化成功
}
