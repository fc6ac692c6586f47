/*
 * Checks three things. The device id survives a second initDeviceId and is stored in the openudid
 * preferences. OpenUDID_service's binder answers a transaction with that id. Glide's manifest
 * parser finds GlideConfiguration.
 */
package com.calretor.medical;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.module.ManifestParser;
import com.calretor.medical.openudid.DeviceIdHelper;
import com.calretor.medical.openudid.OpenUDID_service;
import com.calretor.medical.openudid.UdidManager;
import com.calretor.medical.util.GlideConfiguration;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartupServicesTest extends AppTestCase {

    @Test
    public void deviceIdIsKeptAndTheIdServiceAnswersBoundClientsWithIt() throws Exception {
        DeviceIdHelper.initDeviceId(app);
        String id = DeviceIdHelper.getDeviceId();
        assertNotNull(id);
        // A second init must keep the first id, as UdidManager and the stored preference both
        // show.
        DeviceIdHelper.initDeviceId(app);
        assertEquals(id, UdidManager.getUdid());
        assertEquals(id, app.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE).getString("openudid", null));

        IBinder binder = Robolectric.buildService(OpenUDID_service.class).create().get()
                .onBind(new Intent("org.OpenUDID.GETUDID"));
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInt(42);
        // Each parcel is rewound between writing and reading, since a Parcel reads from its
        // current position.
        data.setDataPosition(0);
        binder.transact(1, data, reply, 0);
        reply.setDataPosition(0);
        // The reply is expected to echo the sent 42 first, then the id.
        assertEquals(42, reply.readInt());
        assertEquals(id, reply.readString());
    }

    @Test
    public void glideReadsTheAppsModuleFromTheManifest() {
        boolean found = false;
        for (GlideModule module : new ManifestParser(app).parse()) {
            // |= keeps found true once any parsed module is a GlideConfiguration.
            found |= module instanceof GlideConfiguration;
        }
        assertTrue(found);
    }
}
