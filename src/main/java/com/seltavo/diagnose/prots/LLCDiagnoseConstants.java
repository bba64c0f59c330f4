/*
 * Shared names and fixed values for the diagnosis code: the JSON keys of the request and the
 * report, the check type strings, HTTP methods and content types, the reply kinds, and a default
 * timeout number.
 */
package com.seltavo.diagnose.prots;

public interface LLCDiagnoseConstants {
    String DESC = "desc";   // 获取网络诊断配置数据
    String LIST = "list";   // 获取检测网络诊断内容
    String MD5 = "md5";     // 获取校验码
    String UID = "uid";     // 上传uid
    String DEVICE = "device";   //上传设备
    String TIMESTAMP = "timestamp"; // 上传时间戳

    String TYPE = "type";
    /**
     * Matched exactly and in lower case by LLCDiagnoseResponse and LLCQosResultBuilder when
     * choosing a builder and the fields it writes.
     */
    String TCP = "tcp";
    String UDP = "udp";
    String HTTP = "http";
    String HTTPS = "https";

    String ADDR = "addr";

    String DNS_TIME = "dns_time";
    String DNS_RET = "dns_ret"; //域名如果解析出现问题 记录错误码
    String CONN_RET = "connect_ret";
    String CONN_TIME = "connect_time";

    String SEND = "send";
    String SEND_TYPE = "send_type";
    /**
     * METHOD has the same key text as SEND_TYPE, as do ACCEPT and RESP_TYPE, CONTENT and
     * CONTENT_TYPE, and REQUEST_DATA and SEND, so each pair reads or writes the same JSON field.
     */
    String METHOD = "send_type";
    String POST = "POST";
    String GET = "GET";

    String TIMEOUT = "timeout";

    String RESP_ERR = "resp_error";   //请求http回复的错误码
    String RESP_DATA = "resp_data";   //请求http回复的resp数据
    String RESP_TYPE = "resp_type";   //请求http回复的resp数据类型
    String RESP_TIME = "resp_time";   //请求http耗时

    /**
     * Values for resp_type; LLCQosResultBuilder starts with TXT.
     */
    String TXT = "text"; //回复的是文本
    String BIN = "binary"; //回复的是二进制

    String ACCEPT = "resp_type";
    String CONTENT = "http_content_type";
    String ACCEPT_TEXT = "text";
    String CONTENT_TYPE = "http_content_type";
    String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded"; //  表单方式的
    String REQUEST_DATA = "send";
    String TRACE_ROUTE = "trace_route";
    String HTTP_CODE = "http_code";
    String HTTP_DATA = "http_data";

    int TIMEOUT_DEFAULT_VALUE = 5000;

}
