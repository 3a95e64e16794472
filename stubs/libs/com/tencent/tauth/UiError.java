// Stand-in for the Tencent QQ Connect open SDK (com.tencent.tauth.UiError): an error code and message (field b).
package com.tencent.tauth;

public class UiError {

    public int a;
    public String b;
    public String c;

    public UiError(int code, String message, String detail) {
        this.a = code;
        this.b = message;
        this.c = detail;
    }
}
