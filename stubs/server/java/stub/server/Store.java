/*
 * Part of the server stand-in (see StubServer): the data it keeps in memory while it runs.
 */
package stub.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

    /** A signed-up user; user id 1 is the guest's demo user, real ones start at 2. */
    public static class User {
        public int id;
        public String phone;
        public String pwd;
        public String secret;
        public int safe;
        /** Family members, as the app's MemberInfo fields (MemberID, MemberName, IsAdmin, ...). */
        public final List<JSONObject> members = new ArrayList<>();
    }

    public final Map<Integer, User> users = new LinkedHashMap<>();
    /** Medical records by member id, as the app's MedicalRecordInfo fields. */
    public final Map<Integer, List<JSONObject>> records = new LinkedHashMap<>();
    private int lastId = 1;

    /** Ids for users, members, records and the rest: one counter, so no two things share an id. */
    public int nextId() {
        return ++lastId;
    }

    public User user(int id) {
        return users.get(id);
    }

    public JSONObject member(int memberId) {
        for (User user : users.values()) {
            for (JSONObject member : user.members) {
                if (member.getIntValue("MemberID") == memberId) {
                    return member;
                }
            }
        }
        return null;
    }

    public List<JSONObject> records(int memberId) {
        List<JSONObject> list = records.get(memberId);
        if (list == null) {
            list = new ArrayList<>();
            records.put(memberId, list);
        }
        return list;
    }
}
