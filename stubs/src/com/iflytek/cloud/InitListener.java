// Stand-in for the iFlytek speech SDK (not served by any registry here): told the outcome of
// creating a synthesizer (ErrorCode.SUCCESS = 0).
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
