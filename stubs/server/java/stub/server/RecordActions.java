/*
 * Part of the server stand-in (see StubServer): the members' medical records (topics), their tags and hospitals,
 * and the guest's demo records (data/demo.json). A record's pictures are the keys uploaded to the Qiniu stand-in
 * (UploadManager.folder); saving a record publishes them as <base>/files/<key>, and answers them as thumbnails
 * <key>_320 (the same bytes).
 */
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class RecordActions {

    /** Records per page (pagenum from 0). */
    static final int PAGE = 10;
    /** First entry of a member's tag strip: the records unfiltered. */
    static final String ALL = "全部";

    static void register(final StubServer server) {
        final Store store = server.store;
        // the guest's demo list is not paged: it sends no pagenum
        server.on("XMGetTopicListTest", request -> list(store, request));
        server.on("AXMGetTopicList", request -> list(store, request));
        server.on("AXMGetTopicListSearch", request -> {
            List<JSONObject> found = new ArrayList<>();
            Store.User user = store.user(request.num("userid"));
            String key = request.str("key");
            for (JSONObject member : user == null ? new ArrayList<JSONObject>() : user.members) {
                for (JSONObject record : store.records(member.getIntValue("MemberID"))) {
                    String text = str(record, "Summary") + str(record, "Hospital")
                            + str(record, "TagDes") + str(record, "Name");
                    if (text.contains(key)) {
                        found.add(record);
                    }
                }
            }
            return StubServer.ok(page(found, request));
        });
        server.on("AXMGetTopicDetail", request -> {
            JSONObject record = find(store, request.num("topicid"));
            return record == null ? StubServer.answer(0, "病历不存在") : StubServer.ok(shown(record));
        });
        server.on("AXMDeleteTopic", request -> {
            JSONObject record = find(store, request.num("topicid"));
            if (record == null) {
                return StubServer.answer(0, "病历不存在");
            }
            store.records(record.getIntValue("MemberID")).remove(record);
            return StubServer.answer(1, "");
        });
        server.on("AXMAddTopic", request -> save(server, request, new JSONObject()));
        server.on("AXMEditTopic", request -> {
            JSONObject record = find(store, request.num("topicid"));
            return record == null ? StubServer.answer(0, "病历不存在") : save(server, request, record);
        });
        server.on("AXMGetTag", request -> StubServer.ok(tags(store.records(request.num("memberid")))));
        server.on("XMGetHospitalList", request -> {
            Set<String> names = new LinkedHashSet<>();
            for (JSONObject record : newestFirst(store.records(request.num("memberid")))) {
                if (!str(record, "Hospital").isEmpty()) {
                    names.add(str(record, "Hospital"));
                }
            }
            JSONArray hospitals = new JSONArray();
            for (String name : names) {
                hospitals.add(new JSONObject().fluentPut("Hospital", name));
            }
            return StubServer.ok(hospitals);
        });
    }

    /** One member's records, newest first, filtered by tag and paged; with the member's tag strip. */
    private static JSONObject list(Store store, StubServer.Request request) {
        List<JSONObject> records = store.records(request.num("memberId"));
        String tag = request.str("tag");
        List<JSONObject> shown = new ArrayList<>();
        for (JSONObject record : records) {
            if (tag.isEmpty() || tag.equals(ALL) || tag.equals(str(record, "Tag1"))
                    || tag.equals(str(record, "Tag2")) || tag.equals(str(record, "Tag3"))) {
                shown.add(record);
            }
        }
        JSONArray tags = tags(records);
        if (!tags.isEmpty()) {
            tags.add(0, new JSONObject().fluentPut("Tag", ALL));
        }
        return StubServer.ok(page(shown, request)).fluentPut("tags", tags);
    }

    private static JSONArray page(List<JSONObject> records, StubServer.Request request) {
        List<JSONObject> sorted = newestFirst(records);
        int from = request.params.containsKey("pagenum") ? request.num("pagenum") * PAGE : 0;
        int to = request.params.containsKey("pagenum") ? from + PAGE : sorted.size();
        JSONArray page = new JSONArray();
        for (JSONObject record : sorted.subList(Math.min(from, sorted.size()), Math.min(to, sorted.size()))) {
            page.add(shown(record));
        }
        return page;
    }

    /** The record as the screens show it: graded values in words (they are kept as the codes the app sends). */
    private static JSONObject shown(JSONObject record) {
        JSONObject copy = new JSONObject(new java.util.LinkedHashMap<>(record));
        copy.put("Value", IndicatorActions.words(str(record, "NameID"), str(record, "Value")));
        return copy;
    }

    private static int day(JSONObject record) {
        return IndicatorActions.day(str(record, "Time"));
    }

    private static List<JSONObject> newestFirst(List<JSONObject> records) {
        List<JSONObject> sorted = new ArrayList<>(records);
        sorted.sort((a, b) -> day(b) != day(a) ? Integer.compare(day(b), day(a))
                : Integer.compare(b.getIntValue("TopicID"), a.getIntValue("TopicID")));
        return sorted;
    }

    private static JSONArray tags(List<JSONObject> records) {
        Set<String> names = new LinkedHashSet<>();
        for (JSONObject record : newestFirst(records)) {
            for (int i = 1; i <= 3; i++) {
                if (!str(record, "Tag" + i).isEmpty()) {
                    names.add(str(record, "Tag" + i));
                }
            }
        }
        JSONArray tags = new JSONArray();
        for (String name : names) {
            tags.add(new JSONObject().fluentPut("Tag", name));
        }
        return tags;
    }

    private static String str(JSONObject record, String key) {
        String value = record.getString(key);
        return value == null ? "" : value;
    }

    private static JSONObject find(Store store, int topicId) {
        for (List<JSONObject> records : store.records.values()) {
            for (JSONObject record : records) {
                if (record.getIntValue("TopicID") == topicId) {
                    return record;
                }
            }
        }
        return null;
    }

    /** A new record, or an edit: every field is set from the form (a field not sent becomes empty). */
    private static JSONObject save(StubServer server, StubServer.Request request, JSONObject record) {
        int memberId = request.num("memberid");
        if (!record.containsKey("TopicID")) {
            record.put("TopicID", server.store.nextId());
            server.store.records(memberId).add(record);
        } else if (record.getIntValue("MemberID") != memberId) {
            server.store.records(record.getIntValue("MemberID")).remove(record);
            server.store.records(memberId).add(record);
        }
        record.put("MemberID", memberId);
        record.put("MemberName", request.str("membername"));
        record.put("Time", request.str("date"));
        String[] date = request.str("date").split("-");
        record.put("Date", date.length == 3 ? date[0] + "年" + date[1] + "月" + date[2] + "日" : request.str("date"));
        record.put("Hospital", request.str("hospital"));
        record.put("Summary", request.str("summary"));
        record.put("Title", request.str("summary"));
        StringBuilder tagDes = new StringBuilder();
        for (int i = 1; i <= 3; i++) {
            record.put("Tag" + i, request.str("tag" + i));
            tagDes.append(tagDes.length() > 0 && !request.str("tag" + i).isEmpty() ? " " : "").append(request.str("tag" + i));
        }
        record.put("TagDes", tagDes.toString());
        record.put("Name", request.str("name"));
        record.put("NameID", request.str("nameid"));
        record.put("Value", request.str("value"));
        JSONArray pics = new JSONArray();
        for (String key : request.str("key2").split(",")) {
            // a picture kept on edit comes back as its URL
            key = key.substring(key.lastIndexOf('/') + 1);
            if (!key.isEmpty()) {
                pics.add(server.publish(key, "_320"));
            }
        }
        record.put("Pics", pics);
        record.put("PicDes", pics.isEmpty() ? "" : pics.size() + "张图片");
        return StubServer.answer(1, "");
    }
}
