// Stands in for the Getui command receipt (com.igexin.sdk.message.GTCmdMessage); the stand-in sends none.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
