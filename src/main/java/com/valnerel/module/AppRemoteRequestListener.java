package com.valnerel.module;

/**
 * 远程请求监听器
 *
 * @param <R> 请求参数的类型
 */
public interface AppRemoteRequestListener<R> {

    /**
     * 获取当前请求的ID.
     */
    int getRequestId();

    /**
     * 设置当前请求的ID.
     */
    void setRequestId(int id);

    /**
     * 请求开始
     *
     * @param data 包含请求的详细信息
     * @param id   请求的ID
     */
    void onStart(R data, int id);

    /**
     * 请求数据更新.
     */
    void onUpdate(R data);

    /**
     * 请求结束
     */
    void onEnd(R data);

    /**
     * 请求暂停
     */
    void onPause(R data);

    /**
     * 请求异常
     */
    void onException(R data);

    /**
     * 请求的基本信息.
     */
    public static class RemoteReqInfo {
        /**
         * Plain mutable holder; unset fields keep Java defaults (0, null).
         */
        public int id; // 请求者的ID
        public String title; // 请求的标题
        public Object info; // 请求的数据对象
    }

    /**
     * 请求的结果
     */
    public static class RemoteRspInfo {
        public int id;
        public String title;
        public String content;
        public float progress; // 进度
        public int total; // 总数量
        public boolean keepResult; // 是否保存当前数据
        public Object result; // 返回的数据
    }
}
