package com.valnerel.module;

import android.content.Context;

/**
 * 远程主体调用接口
 * 用于应用更新、下载、安装等接口
 *
 * @param <T> 开始操作的参数类型
 * @param <E> 当前操作的返回值类型
 */
public interface IAppRemoter<T, E> {

    /**
     * Parameter key names shared by callers and implementations.
     */
    String PARAM_SILENT_INSTALL = "silentInstall"; // 是否需要静默安装
    String PARAM_URL = "url"; // 远程URL
    String PARAM_PATH = "path"; // 本地安装路径
    String PARAM_PACKAGE_NAME = "packageName"; // 安装包名称

    /**
     * 当前操作是否需要使用上下文
     *
     * @return boolean 是否需要上下文
     */
    boolean needContext();

    /**
     * 设置 Context
     *
     * @param c
     */
    void setContext(Context c);

    /**
     * 获取当前的处理的参数
     *
     * @return 处理参数
     */
    String[] getRequiredParams();

    /**
     * 是否允许远程更新
     *
     * @param enable 是否允许
     */
    void enableRemoteUpdate(boolean enable);

    /**
     * 开始操作
     *
     * @param data 包含操作的参数
     */
    void startAction(T data);

    /**
     * 停止操作
     *
     * @param data 包含操作的参数
     */
    void stopAction(T data);

    /**
     * 获取远程的初始数据
     *
     * @return 远程初始数据
     */
    Object getInitialData();

    /**
     * 获取操作执行后的最终结果
     *
     * @return 最终处理结果
     */
    Object getResultData();

    /**
     * 设置远程调用回调
     *
     * @param data 远程调用回调
     */
    void setRemoteCallbacks(Callbacks<E> data);

    /**
     * 远程调用监听接口
     *
     * @param <D> 响应的数据类型
     */
    interface Callbacks<D> {
        /**
         * Only onBegin carries the request id; the other callbacks get only the state.
         */
        void onBegin(D state, int id);

        void onEnd(D state);

        void onPause(D state);

        void onUpdate(D state);

        void onException(D state);
    }
}
