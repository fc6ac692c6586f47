/*
 * Part of the server stand-in (see StubServer): the message board (its first messages and the staff accounts
 * that may delete are in data/board.json) and the users' feedback, advice and appointment requests.
 */
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class MessageActions {

    static void register(final StubServer server) {
        final Store store = server.store;
        JSONObject board = JSON.parseObject(Data.text("board.json"));
        final int pageSize = board.getIntValue("PageSize");
        final List<String> staff = board.getJSONArray("Staff").toJavaList(String.class);
        for (Object message : board.getJSONArray("Messages")) {
            ((JSONObject) message).put("RecID", store.nextId());
            store.messages.add((JSONObject) message);
        }
        // what users sent from the advice screen: feedback and cancellation requests, advice and appointments
        final List<JSONObject> userAdvices = new ArrayList<>();
        final List<JSONObject> advices = new ArrayList<>();

        // newest first, a page at a time; ext 1 lets the user delete, ext1 is the number of messages
        server.on("XMGetMessageList", request -> {
            int from = request.num("pagenum") * pageSize;
            if (from < 0 || from >= store.messages.size()) {
                return StubServer.answer(0, from == 0 ? "还没有留言" : "没有更多留言了");
            }
            JSONObject json = StubServer.ok(new JSONArray(new ArrayList<Object>(
                    store.messages.subList(from, Math.min(from + pageSize, store.messages.size())))));
            json.put("ext", isStaff(store, staff, request) ? 1 : 0);
            json.put("ext1", store.messages.size());
            return json;
        });
        server.on("XMAddMessage", request -> {
            if (request.str("content").trim().isEmpty()) {
                return StubServer.answer(-1, "请输入留言内容");
            }
            Store.User user = store.user(request.num("userid"));
            JSONObject message = new JSONObject();
            message.put("RecID", store.nextId());
            message.put("ClientID", request.num("userid"));
            message.put("ClientName", user == null || user.phone == null ? "游客" : user.phone);
            message.put("Content", request.str("content"));
            message.put("PostTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            store.messages.add(0, message);
            return StubServer.ok(message);
        });
        server.on("XMDelMessageAdmin", request -> {
            if (!isStaff(store, staff, request)) {
                return StubServer.answer(-1, "没有删除留言的权限");
            }
            for (JSONObject message : store.messages) {
                if (message.getIntValue("RecID") == request.num("recid")) {
                    store.messages.remove(message);
                    return StubServer.answer(1, "已删除");
                }
            }
            return StubServer.answer(-1, "留言不存在");
        });

        server.on("XMAddUserAdvice", request -> keep(userAdvices, request, "感谢您的反馈，我们会认真处理"));
        server.on("XMAddAdvice", request -> keep(advices, request, "已收到，我们会尽快与您联系"));
    }

    private static boolean isStaff(Store store, List<String> staff, StubServer.Request request) {
        Store.User user = store.user(request.num("userid"));
        return user != null && staff.contains(user.phone);
    }

    private static JSONObject keep(List<JSONObject> list, StubServer.Request request, String thanks) {
        if (request.str("content").trim().isEmpty()) {
            return StubServer.answer(-1, "请填写内容");
        }
        JSONObject advice = new JSONObject();
        advice.put("UserID", request.num("userid"));
        advice.put("Content", request.str("content"));
        advice.put("Phone", request.str("phone"));
        list.add(advice);
        return StubServer.answer(1, thanks);
    }
}
