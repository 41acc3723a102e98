/*
 * Holds the SDK's process-wide settings as mutable static fields: connection and ping timings,
 * feature and decoder switches, service endpoint addresses, stream parameters agreed with the
 * cloud side, and runtime status flags. Nothing here enforces an order of calls, so each value
 * stays at its default until other code assigns it. The fields are plain statics, neither final
 * nor volatile, so Java gives no visibility guarantee that a write on one thread is seen by
 * readers on another.
 */
package com.caltetix;

import android.app.Application;

import com.cloud.cyber.utils.CyberLogUtil;
import com.cloud.queue.bean.CyberEdgeBean;

import java.util.List;

public class CyberConfig {

    public static int RECEIVE_TIMEOUT = 45;   //接收超过多长时间关闭连接----秒
    public static boolean IS_FIRST_SUPPORT_DECODER = true;  //端侧是否首次支持解码
    public static boolean DEBUG_MODE = false;  //调试模式
    public static boolean SHOW_DRAWFRAME = false;  //显示解码时间
    public static boolean AUTO_ZONE = true; //自动选择区域值

    public static int LOG_LEVEL = CyberLogUtil.NONE;
    public static float SCREEN_DPI = 1.0f;
    public static int PING_INTERVAL = 120000;  //120秒ping一次
    public static int Default_Level = -1;
    public static boolean UPLOAD_PINGVALUE = false;  //排队后开启上传ping值
    /**
     * Declared long although every terminal type in CyberConstants is an int, so those constants
     * widen on assignment and comparisons against them still match.
     */
    public static long NOW_TERMINAL_TYPE = CyberConstants.CYBER_TERMINALTYPE_MOBILE_UDP_H264; //终端类型
    public static Application cyberApplication;
    public static boolean IS_ALLOW_SURFACE_RENDER_HALF = false;  //是否启用surface 渲染降帧

    /**
     * All endpoint addresses start as empty strings, and nothing in this class fills them.
     */
    public static String GDS_URL = "";  //GDS接口地址
    public static String SDK_INIT_BASE_URL = "";  //sdk init接口地址
    public static String QUEUE_BASE_URL = "";  //排队接口地址
    public static String LOGSERVICE_URL = "";  //日志上传地址
    public static String SMAGENT_BASE_URL = "";  //控制协议通道初始化接口地址
    public static String H5_VIRTUAL_URL = "";

    /**
     * VideoType starts at -1, outside any non-negative format code, while Resolution, BitRate and
     * FrameRate start empty or zero.
     */
    public static int VideoType = -1; //端云协商的视频格式
    public static String Resolution = ""; //端云协商的分辨率
    public static int BitRate = 0; //端云协商的码率
    public static int FrameRate = 0; //端云协商的帧率

    public static String STICK2TOUCH_VIEWPATH = "";  //虚拟手柄布局文件的路径
    public static boolean VIRTUAL_MOUSE_ABLE = true;  //是否启用用虚拟鼠标
    public static int STREAM_TIMEOUT = 0;  // 带调节 流的超时时间配置
    public static String NET_TYPE = "";  // 本地传入的网络类型
    public static boolean SUPPORT_H265 = false;  //端侧是否支持H265
    public static boolean IS_LOW_ENCODER = false;  //是否使用低端码率调节策略
    public static boolean IS_HISIDEOCDER = false;
    public static boolean IS_GKDEOCDER = false;
    public static boolean IS_MSTARDECODER = false;
    public static boolean IS_AMLOGICDECODER = false;
    public static String DEVICE_ID = "";  //设备ID
    public static boolean IS_ABLE_UPDELAY = true;
    public static boolean IS_ABLE_UPSTATIS = true;
    public static boolean IS_ABLE_UPRUNNING = true;
    public static boolean USE_OPENGL_RENDER = false; //是否是用opengl SurfaceView
    public static boolean IS_VERTICAL_STREAM = false;  //是否是竖屏流
    /**
     * Stays null until assigned, so readers must check for null before iterating.
     */
    public static List<CyberEdgeBean.DataBean.EdgeListBean> EdgeList;  //边缘节点列表
    public static String CYBER_UID = "";  //用户登录信息UID
    public static String TENANTID = "caltetix";  //租户ID
    public static int DELAY_UPLOAD_COUNT = 60;  //对外开放的上报页面状态信息的接口调用次数
    public static boolean isBuildKeyMap = false;  //默认false    返回是否生成映射建
    public static boolean IS_OPEN_SAVETS = false;  //默认false    是否开启保存TS流功能
    public static int BUFFER_DELAY = 0;
    public static float FRAME_INTERVAL = 0;
    public static int DECODER_DELAY = 0;
    public static int RENDER_DELAY = 0;
    public static boolean SDK_INIT_SUCCESS = false;
    public static boolean CONFIG_INIT_SUCCESS = false;
    public static int DECODER_FRAME = 0;
    public static int GETDATE_TIME = 0;
    public static boolean ISRUNTV = false;  //端测手机用户是否是TV模式
    public static boolean AUTO_DIS_VBSTICK = true;  //端测手机手动显隐摇杆

}
