package com.cloud.queue.callback;

/**
 * 排队结果回调，由接入的应用实现
 */
public interface CyberQueueCallBack {

    /**
     * @param event     事件码，如 518 申请排队、521 查询、530 取消
     * @param resultMsg 服务端返回或本地错误的json
     */
    void queueResult(int event, String resultMsg);
}
