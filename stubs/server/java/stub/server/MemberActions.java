/*
 * Part of the server stand-in (see StubServer): family members.
 */
package stub.server;

import com.alibaba.fastjson.JSONArray;

public final class MemberActions {

    static void register(final StubServer server) {
        // the guest's demo members
        server.on("XMGetMemberListTest", request -> StubServer.ok(new JSONArray(new java.util.ArrayList<Object>(server.store.user(Store.GUEST).members))));
    }
}
