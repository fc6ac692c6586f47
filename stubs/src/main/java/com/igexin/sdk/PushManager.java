// Stands in for the Getui push SDK's entry (com.igexin.sdk.PushManager). No push server is rebuilt: it makes
// a client id for the registered receiving service, and deliverPayload hands it a push. The service is made
// once per registration, given the application context, and called on the main thread.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.igexin.sdk.message.GTTransmitMessage;

import java.util.UUID;

public class PushManager {
    private static final PushManager instance = new PushManager();

    private final String clientId = UUID.randomUUID().toString().replace("-", "");
    private Context context;
    private Class<? extends GTIntentService> serviceClass;
    private GTIntentService service;

    public static PushManager getInstance() {
        return instance;
    }

    /** Starts the app's push service. */
    public void initialize(Context context, Class<? extends Service> pushService) {
        context.startService(new Intent(context, pushService));
    }

    /** Registers the receiving service and hands it the client id. */
    public void registerPushIntentService(Context context, Class<? extends GTIntentService> receiver) {
        this.context = context.getApplicationContext();
        serviceClass = receiver;
        service = null;
        new Handler(Looper.getMainLooper()).post(() -> service().onReceiveClientId(this.context, clientId));
    }

    /** A pass-through push with this payload arrives at the registered service (none registered: dropped). */
    public void deliverPayload(final byte[] payload) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (serviceClass != null) {
                service().onReceiveMessageData(context, new GTTransmitMessage(payload));
            }
        });
    }

    private GTIntentService service() {
        if (service == null) {
            try {
                service = serviceClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
            service.attach(context);
        }
        return service;
    }
}
