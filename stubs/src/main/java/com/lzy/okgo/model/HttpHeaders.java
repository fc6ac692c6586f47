// Stands in for OkGo's header list (com.lzy.okgo.model.HttpHeaders): header name to value.
package com.lzy.okgo.model;

import java.util.LinkedHashMap;

public class HttpHeaders extends LinkedHashMap<String, String> {
}
