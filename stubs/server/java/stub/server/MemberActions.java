/*
 * Part of the server stand-in (see StubServer): family members and the Me tab's counts.
 */
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;

public final class MemberActions {

    static void register(final StubServer server) {
        final Store store = server.store;
        // the guest's demo members
        server.on("XMGetMemberListTest", request -> StubServer.ok(new JSONArray(new ArrayList<Object>(store.user(Store.GUEST).members))));
        // notices and share texts (data/me.json), the user's message count and members
        final String notices = Data.text("me.json");
        server.on("XMGetMeCount", request -> {
            Store.User user = store.user(request.num("userid"));
            if (user == null) {
                return StubServer.answer(0, "用户不存在");
            }
            JSONObject info = JSON.parseObject(notices);
            info.put("Count", store.messages.size());
            info.put("Members", new JSONArray(new ArrayList<Object>(user.members)));
            return StubServer.ok(info);
        });
        server.on("XMAddMember", request -> {
            Store.User user = store.user(request.num("userid"));
            if (user == null || request.str("membername").isEmpty()) {
                return StubServer.answer(0, "请填写成员姓名");
            }
            JSONObject member = new JSONObject();
            member.put("MemberID", store.nextId());
            member.put("IsAdmin", 0);
            user.members.add(fill(server, member, request));
            return StubServer.answer(1, "添加成功");
        });
        server.on("XMEditMember", request -> {
            JSONObject member = own(store, request);
            if (member == null || request.str("membername").isEmpty()) {
                return StubServer.answer(0, "成员不存在");
            }
            fill(server, member, request);
            return StubServer.answer(1, "修改成功");
        });
        // the user's own first member (IsAdmin 1) stays
        server.on("XMDeleteMember", request -> {
            JSONObject member = own(store, request);
            if (member == null || member.getIntValue("IsAdmin") == 1) {
                return StubServer.answer(0, "不能删除该成员");
            }
            store.user(request.num("userid")).members.remove(member);
            store.records.remove(member.getIntValue("MemberID"));
            return StubServer.answer(1, "删除成功");
        });
    }

    /** The member "memberid" of the user "userid", or null. */
    private static JSONObject own(Store store, StubServer.Request request) {
        Store.User user = store.user(request.num("userid"));
        JSONObject member = store.member(request.num("memberid"));
        return user != null && user.members.contains(member) ? member : null;
    }

    /** The form's fields as the app's MemberInfo fields; the age is counted from the birth year. */
    private static JSONObject fill(StubServer server, JSONObject member, StubServer.Request request) {
        int year = request.num("birthyear");
        member.put("MemberName", request.str("membername"));
        member.put("BirthYear", year);
        member.put("BirthMonth", request.num("birthmonth"));
        member.put("BirthDay", request.num("birthday"));
        member.put("Age", year > 0 ? Calendar.getInstance().get(Calendar.YEAR) - year : 0);
        member.put("Sex", request.num("sex"));
        member.put("Height", request.num("height"));
        member.put("Weight", request.num("weight"));
        // the uploaded key, or the face's URL when it is kept on edit: served with its thumbnail "_120"
        String face = request.str("face");
        face = face.substring(face.lastIndexOf('/') + 1).replace("_120", "");
        member.put("Face", face.isEmpty() ? "" : server.publish(face, "_120"));
        member.put("IsPregnant", request.num("ispregnant"));
        member.put("ChildBirthDay", request.str("childbirthday"));
        return member;
    }
}
