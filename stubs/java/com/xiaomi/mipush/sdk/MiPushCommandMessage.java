package com.xiaomi.mipush.sdk;

import android.content.Intent;

import java.util.Arrays;
import java.util.List;

/** Stand-in for the Xiaomi MiPush SDK's command result: command name, arguments, result code. */
public class MiPushCommandMessage {

    private final String command;
    private final List<String> commandArguments;
    private final long resultCode;

    MiPushCommandMessage(Intent intent) {
        command = intent.getStringExtra("command");
        String[] arguments = intent.getStringArrayExtra("arguments");
        commandArguments = arguments == null ? null : Arrays.asList(arguments);
        resultCode = intent.getLongExtra("result_code", -1L);
    }

    public String getCommand() {
        return command;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    public long getResultCode() {
        return resultCode;
    }
}
