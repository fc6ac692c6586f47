package com.calretor.medical.service;

import com.igexin.sdk.PushService;

/**
 * 个推的推送服务（在独立进程中运行，见清单）
 */
public class GetuiPushService extends PushService {
}
