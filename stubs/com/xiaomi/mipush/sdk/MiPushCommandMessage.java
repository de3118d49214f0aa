package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.List;

/**
 * Stand-in for the Xiaomi push SDK's MiPushCommandMessage (com.xiaomi.mipush.sdk), which is not
 * served here. The answer to a command such as MiPushClient.COMMAND_REGISTER, handed to the app's
 * PushMessageReceiver as the extra PushMessageReceiver.KEY_COMMAND. Only the members the app
 * calls, and the setters MiPushClient fills it with.
 */
public class MiPushCommandMessage implements Serializable {

    private String command;
    /**
     * For COMMAND_REGISTER: the registration id.
     */
    private List<String> commandArguments;
    /**
     * 0 means success.
     */
    private long resultCode;

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    public void setCommandArguments(List<String> commandArguments) {
        this.commandArguments = commandArguments;
    }

    public long getResultCode() {
        return resultCode;
    }

    public void setResultCode(long resultCode) {
        this.resultCode = resultCode;
    }

    @Override
    public String toString() {
        return "command=" + command + ", resultCode=" + resultCode + ", arguments=" + commandArguments;
    }
}
