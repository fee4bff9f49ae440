// Stand-in for the search SDK's SearchError (not served): which command failed, an error code (an HTTP status, 0 unreachable, 1 unreadable reply) and a message.
package com.yahoo.mobile.client.share.search;

public final class SearchError {

    private final int commandType;
    private final int errorCode;
    private final String message;

    public SearchError(int commandType, int errorCode, String message) {
        this.commandType = commandType;
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getCommandType() {
        return commandType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
