/*
 * Part of the server stand-in (see StubServer): the indicator library (data/indicators.json), each member's
 * recently used indicators, and the statistics of the indicator values saved in a member's records.
 */
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class IndicatorActions {

    static final JSONArray LIBRARY = JSON.parseArray(Data.text("indicators.json"));

    static void register(final StubServer server) {
        server.on("XMGetIndex", request -> StubServer.ok(LIBRARY));
        // up to 8 recently used ones, with NameHistory (the name the member used), then the library
        server.on("AXMGetIndex", request -> {
            JSONArray result = new JSONArray();
            Set<Object> ids = new LinkedHashSet<>();
            List<JSONObject> values = values(server.store, memberIds(server.store, request));
            Collections.reverse(values);
            for (JSONObject used : names(values)) {
                JSONObject entry = find(used.getIntValue("NameID"), used.getString("Name"));
                if (entry != null && result.size() < 8 && ids.add(entry.get("NameID"))) {
                    entry = (JSONObject) entry.clone();
                    entry.put("NameHistory", used.getString("Name"));
                    result.add(entry);
                }
            }
            result.addAll(LIBRARY);
            return StubServer.ok(result);
        });
        // the names the member has values for, newest first
        server.on("XMGetIndexList", request -> {
            List<JSONObject> values = values(server.store, memberIds(server.store, request));
            Collections.reverse(values);
            return StubServer.ok(names(values));
        });
        StubServer.Action stat = request -> stat(server.store, request);
        server.on("AXMGetIndexStat", stat);
        server.on("AXMGetIndexStatTest", stat);
        server.on("AXMGetIndexExplore", request -> explore(server, request));
    }

    /** The member asked for; with none, all members of the user. */
    private static List<Integer> memberIds(Store store, StubServer.Request request) {
        List<Integer> ids = new ArrayList<>();
        Store.User user = store.user(request.num("userid"));
        if (request.num("memberid") > 0) {
            ids.add(request.num("memberid"));
        } else if (user != null) {
            for (JSONObject member : user.members) {
                ids.add(member.getIntValue("MemberID"));
            }
        }
        return ids;
    }

    /** One {Name, NameID, Value, Time, Hospital, TopicID} per indicator value in the members' records, oldest first. */
    static List<JSONObject> values(Store store, List<Integer> memberIds) {
        List<JSONObject> values = new ArrayList<>();
        for (int memberId : memberIds) {
            for (JSONObject record : store.records(memberId)) {
                String[] names = split(record.getString("Name"));
                String[] ids = split(record.getString("NameID"));
                String[] texts = split(record.getString("Value"));
                for (int i = 0; i < names.length; i++) {
                    if (names[i].isEmpty()) {
                        continue;
                    }
                    JSONObject value = new JSONObject();
                    value.put("Name", names[i]);
                    value.put("NameID", i < ids.length && ids[i].matches("\\d+") ? Integer.parseInt(ids[i]) : 0);
                    value.put("Value", i < texts.length ? texts[i] : "");
                    value.put("Time", record.getString("Time"));
                    value.put("Hospital", record.getString("Hospital"));
                    value.put("TopicID", record.getIntValue("TopicID"));
                    values.add(value);
                }
            }
        }
        values.sort((a, b) -> Integer.compare(day(a.getString("Time")), day(b.getString("Time"))));
        return values;
    }

    private static String[] split(String list) {
        return list == null ? new String[0] : list.split(",", -1);
    }

    /** "2026-3-5" as 20260305; "2026-3" as 20260300. */
    static int day(String time) {
        int day = 0;
        String[] parts = time == null ? new String[0] : time.trim().split("-");
        for (int i = 0; i < 3; i++) {
            day = day * 100 + (i < parts.length && parts[i].matches("\\d+") ? Integer.parseInt(parts[i]) : 0);
        }
        return day;
    }

    /** The distinct {Name, NameID} of the values, in their order. */
    private static List<JSONObject> names(List<JSONObject> values) {
        List<JSONObject> names = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        for (JSONObject value : values) {
            if (seen.add(value.getString("Name"))) {
                JSONObject name = new JSONObject();
                name.put("Name", value.getString("Name"));
                name.put("NameID", value.getIntValue("NameID"));
                names.add(name);
            }
        }
        return names;
    }

    private static JSONObject find(int nameId, String name) {
        for (Object o : LIBRARY) {
            JSONObject entry = (JSONObject) o;
            if (entry.getIntValue("NameID") == nameId || entry.getString("Name").equals(name)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * IndicatorStatInfo of one member: the names it has values for, the chosen one (name, else nameid, else the
     * first), its values filtered by months (timestart/timeend "y-M") and hospital, the hospitals, the normal range.
     */
    private static JSONObject stat(Store store, StubServer.Request request) {
        List<JSONObject> values = values(store, Collections.singletonList(request.num("memberid")));
        List<JSONObject> names = names(values);
        JSONObject chosen = names.isEmpty() ? null : names.get(0);
        for (JSONObject name : names) {
            if (request.str("name").isEmpty() ? name.getIntValue("NameID") == request.num("nameid")
                    : name.getString("Name").equals(request.str("name"))) {
                chosen = name;
                break;
            }
        }
        JSONObject stat = new JSONObject();
        stat.put("Names", names);
        JSONArray shown = new JSONArray();
        stat.put("Values", shown);
        Set<String> hospitals = new LinkedHashSet<>();
        if (chosen == null) {
            stat.put("NameAdmin", "");
            stat.put("Hospitals", hospitals);
            return StubServer.ok(stat);
        }
        String name = chosen.getString("Name");
        JSONObject entry = find(chosen.getIntValue("NameID"), name);
        int type = entry == null ? 1 : entry.getIntValue("Type");
        String up = entry == null ? null : entry.getString("ValueUp");
        String down = entry == null ? null : entry.getString("ValueDown");
        stat.put("NameAdmin", name);
        stat.put("Des", entry == null ? "" : entry.getString("Des"));
        stat.put("Unit", entry == null ? "" : entry.getString("Unit"));
        stat.put("ValueUp", up);
        stat.put("ValueDown", down);
        int from = day(request.str("timestart"));
        int to = request.str("timeend").isEmpty() ? Integer.MAX_VALUE : day(request.str("timeend")) + 99;
        for (JSONObject value : values) {
            if (!name.equals(value.getString("Name"))) {
                continue;
            }
            String hospital = value.getString("Hospital");
            if (hospital != null && !hospital.isEmpty()) {
                hospitals.add(hospital);
            }
            int day = day(value.getString("Time"));
            if (day < from || day > to || (!request.str("hospital").isEmpty() && !request.str("hospital").equals(hospital))) {
                continue;
            }
            String text = value.getString("Value");
            String number = text.split("/")[0];
            JSONObject point = new JSONObject();
            point.put("Date", value.getString("Time").replace('-', '/'));
            point.put("Value", number);
            point.put("ValueName", label(type, text));
            point.put("ValueTip", tip(number, up, down));
            point.put("TopicID", value.getIntValue("TopicID"));
            shown.add(point);
        }
        stat.put("Hospitals", hospitals);
        return StubServer.ok(stat);
    }

    /** A record's comma list of values, the grades of types 2 and 4 in words, as the record screens show them. */
    static String words(String nameIds, String values) {
        String[] ids = split(nameIds);
        String[] texts = split(values);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < texts.length; i++) {
            JSONObject entry = i < ids.length && ids[i].matches("\\d+") ? find(Integer.parseInt(ids[i]), null) : null;
            shown.append(i > 0 ? "," : "").append(label(entry == null ? 0 : entry.getIntValue("Type"), texts[i]));
        }
        return shown.toString();
    }

    /** Grades of types 2 and 4 as the app sends them (0 negative, 1-4 positive with that many +) in words. */
    private static String label(int type, String value) {
        if ((type == 2 || type == 4) && value.matches("[0-4]")) {
            int grade = Integer.parseInt(value);
            return grade == 0 ? (type == 2 ? "阴性" : "阴性(-)") : "阳性" + (type == 2 ? "" : "++++".substring(4 - grade));
        }
        return value;
    }

    private static String tip(String value, String up, String down) {
        try {
            float v = Float.parseFloat(value);
            if (up != null && !up.isEmpty() && v > Float.parseFloat(up)) {
                return "偏高";
            }
            if (down != null && !down.isEmpty() && v < Float.parseFloat(down)) {
                return "偏低";
            }
        } catch (NumberFormatException e) {
            // not a number: no tip
        }
        return "";
    }

    /** WebInfo: the indicator's page (with the member's values), also served at ShareUrl. */
    private static JSONObject explore(StubServer server, StubServer.Request request) {
        JSONObject entry = find(request.num("nameid"), null);
        if (entry == null) {
            return StubServer.answer(0, "没有这个指标");
        }
        String name = entry.getString("Name");
        StringBuilder html = new StringBuilder("<html><body><h3>").append(name).append(' ').append(entry.getString("EName"))
                .append("</h3><p>").append(entry.getString("Des")).append("</p><p>正常范围：")
                .append(entry.getString("ValueDown") == null ? "" : entry.getString("ValueDown")).append(" - ")
                .append(entry.getString("ValueUp") == null ? "" : entry.getString("ValueUp")).append(' ')
                .append(entry.getString("Unit")).append("</p><table>");
        for (JSONObject value : values(server.store, Collections.singletonList(request.num("memberid")))) {
            if (name.equals(value.getString("Name")) || entry.getIntValue("NameID") == value.getIntValue("NameID")) {
                html.append("<tr><td>").append(value.getString("Time")).append("</td><td>")
                        .append(label(entry.getIntValue("Type"), value.getString("Value"))).append("</td></tr>");
            }
        }
        html.append("</table></body></html>");
        String file = "explore" + entry.getIntValue("NameID") + "-" + request.num("memberid") + ".html";
        server.files.put(file, html.toString().getBytes(StandardCharsets.UTF_8));
        JSONObject page = new JSONObject();
        page.put("Content", html.toString());
        page.put("Title", name + "变化探索");
        page.put("ShareDes", name + "：" + entry.getString("Des"));
        page.put("ShareUrl", server.baseUrl() + "files/" + file);
        page.put("SharePic", "");
        return StubServer.ok(page);
    }
}
