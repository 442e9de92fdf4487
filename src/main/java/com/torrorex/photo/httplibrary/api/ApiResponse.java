package com.torrorex.photo.httplibrary.api;

/**
 * 接口返回抽象类
 */
public abstract class ApiResponse {
    /**
     * 请求结果id
     */
    public int resultFlag;

    /**
     * 错误码
     */
    public int resultCode;

    /**
     * 错误信息
     */
    public String resultMessage;
}
