package com.elredex.webapp.alipay;

/**
 * 支付宝支付结果：resultStatus={..};result={..};memo={..}，值里可能含有{}和;
 */
public class PayResult {
    private static final String[] KEYS = {"resultStatus=", "result=", "memo="};
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        int i = 0;
        while (i < rawResult.length()) {
            // 下一个";key="之前都属于当前字段
            int next = rawResult.length();
            for (String k : KEYS) {
                int p = rawResult.indexOf(";" + k, i + 1);
                if (p >= 0 && p < next) {
                    next = p;
                }
            }
            String field = rawResult.substring(i, next);
            if (field.startsWith("resultStatus=")) {
                resultStatus = getValue(field);
            } else if (field.startsWith("result=")) {
                result = getValue(field);
            } else if (field.startsWith("memo=")) {
                memo = getValue(field);
            }
            i = next + 1;
        }
    }

    // 取最外层{}之间的内容
    private static String getValue(String field) {
        String value = field.substring(field.indexOf('=') + 1);
        int start = value.indexOf('{');
        int end = value.lastIndexOf('}');
        return (start >= 0 && end > start) ? value.substring(start + 1, end) : value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
