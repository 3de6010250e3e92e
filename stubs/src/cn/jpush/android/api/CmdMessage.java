// Stand-in for the JPush SDK (not served by any registry here): the result of a command, as handed
// to JPushMessageReceiver.onCommandResult (MyReceiver only logs it).
package cn.jpush.android.api;

public class CmdMessage {
    public int cmd;
    public int errorCode;
    public String msg = "";

    @Override
    public String toString() {
        return "CmdMessage{cmd=" + cmd + ", errorCode=" + errorCode + ", msg='" + msg + "'}";
    }
}
