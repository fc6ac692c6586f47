/*
 * Part of the server stand-in (see StubServer): the data it keeps in memory while it runs.
 */
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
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

    /** user id 1: the guest's demo user, from data/demo.json (its members, and its records by member). */
    public static final int GUEST = 1;

    public final Map<Integer, User> users = new LinkedHashMap<>();
    /** Medical records by member id, as the app's MedicalRecordInfo fields. */
    public final Map<Integer, List<JSONObject>> records = new LinkedHashMap<>();
    /** The message board, newest first, as the app's MsgBoardInfo fields (MessageActions; Me counts them). */
    public final List<JSONObject> messages = new ArrayList<>();
    private int lastId = 100;

    public Store() {
        JSONObject demo = JSON.parseObject(Data.text("demo.json"));
        User guest = new User();
        guest.id = GUEST;
        for (Object member : demo.getJSONArray("Members")) {
            guest.members.add((JSONObject) member);
        }
        users.put(GUEST, guest);
        JSONObject demoRecords = demo.getJSONObject("Records");
        if (demoRecords != null) {
            for (String memberId : demoRecords.keySet()) {
                for (Object record : demoRecords.getJSONArray(memberId)) {
                    records(Integer.parseInt(memberId)).add((JSONObject) record);
                }
            }
        }
    }

    /** A new user with a fresh secret and its first family member (IsAdmin 1). */
    public User addUser(String phone, String pwd) {
        User user = new User();
        user.id = nextId();
        user.phone = phone;
        user.pwd = pwd;
        user.secret = Long.toHexString(Double.doubleToLongBits(Math.random()));
        users.put(user.id, user);
        JSONObject member = new JSONObject();
        member.put("MemberID", nextId());
        member.put("IsAdmin", 1);
        member.put("MemberName", phone == null || phone.length() < 4 ? "我" : "我(" + phone.substring(phone.length() - 4) + ")");
        user.members.add(member);
        return user;
    }

    public User userByPhone(String phone) {
        for (User user : users.values()) {
            if (phone != null && phone.equals(user.phone)) {
                return user;
            }
        }
        return null;
    }

    /** The app's UserInfo: {UserID, Phone, Safe, UserSecret, ActionId, Members}. */
    public JSONObject userInfo(User user) {
        JSONObject info = new JSONObject();
        info.put("UserID", user.id);
        info.put("Phone", user.phone);
        info.put("Safe", user.safe);
        info.put("UserSecret", user.secret);
        info.put("ActionId", 2);
        info.put("Members", new JSONArray(new java.util.ArrayList<Object>(user.members)));
        return info;
    }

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
