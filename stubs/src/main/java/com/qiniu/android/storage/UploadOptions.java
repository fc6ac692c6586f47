// Stands in for the Qiniu upload options (com.qiniu.android.storage.UploadOptions); the callers pass null,
// so it has no members.
package com.qiniu.android.storage;

public class UploadOptions {
}
