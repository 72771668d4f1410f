/*
 * Checked exception carrying only a message string; it adds no fields.
 */
package com.app.utils;

/**
 * 接口请求失败：ApiRequestThread 抛出并捕获，带上请求地址和返回内容后记录。
 */
public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }
}
