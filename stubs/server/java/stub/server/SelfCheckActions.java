/*
 * Part of the server stand-in (see StubServer): the symptom self-check and the sickness library, from the
 * self-check base in data/selfcheck.json (symptom classes, questions and answers, sicknesses with their articles).
 */
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class SelfCheckActions {

    static void register(final StubServer server) {
        final JSONObject base = JSON.parseObject(Data.text("selfcheck.json"));
        final JSONObject notice = base.getJSONObject("Notice");
        server.files.put(notice.getString("Url"), notice.getString("Page").getBytes(StandardCharsets.UTF_8));
        for (Object s : base.getJSONArray("Sicknesses")) {
            JSONObject article = ((JSONObject) s).getJSONObject("Article");
            server.files.put(page((JSONObject) s), article.getString("Content").getBytes(StandardCharsets.UTF_8));
        }

        for (Object c : base.getJSONArray("Classes")) {
            String pic = ((JSONObject) c).getString("Pic");
            server.files.put(pic, Data.bytes(pic));
        }

        server.on("AXMGetItem", request -> {
            JSONObject result = new JSONObject();
            result.put("Title", notice.getString("Title"));
            result.put("Url", server.baseUrl() + "files/" + notice.getString("Url"));
            return StubServer.ok(result);
        });

        // the symptom classes for a member: the class picture and its symptoms
        server.on("AXMGetSymptom", request -> {
            JSONObject result = header(server, request, base.getString("SymptomDes"));
            JSONArray contents = new JSONArray();
            for (Object c : base.getJSONArray("Classes")) {
                JSONObject content = new JSONObject();
                content.put("Pic", server.baseUrl() + "files/" + ((JSONObject) c).getString("Pic"));
                JSONArray symptoms = new JSONArray();
                for (Object s : ((JSONObject) c).getJSONArray("Symptoms")) {
                    JSONObject symptom = new JSONObject();
                    symptom.put("SymptomID", ((JSONObject) s).get("SymptomID"));
                    symptom.put("Symptom", ((JSONObject) s).get("Symptom"));
                    symptoms.add(symptom);
                }
                content.put("Symptoms", symptoms);
                contents.add(content);
            }
            result.put("Contents", contents);
            return StubServer.ok(result);
        });

        // a symptom's questions, each with its answers, none checked
        server.on("AXMGetSymptomItem", request -> {
            JSONObject result = header(server, request, base.getString("ItemDes"));
            result.put("Care", base.getString("Care"));
            JSONArray contents = new JSONArray();
            for (JSONObject question : questions(base, request.num("symptomid"))) {
                JSONObject content = new JSONObject();
                content.put("Question", question.getString("Question"));
                JSONArray answers = new JSONArray();
                for (Object a : question.getJSONArray("Answers")) {
                    JSONObject answer = new JSONObject((JSONObject) a);
                    answer.put("IsChecked", 0);
                    answers.add(answer);
                }
                content.put("Answers", answers);
                contents.add(content);
            }
            result.put("Contents", contents);
            return StubServer.ok(result);
        });

        // the sicknesses the checked answers point to, most pointed first; for each, the symptom's questions with
        // the answers that point to it, IsChecked 1 for those that were chosen
        server.on("AXMGetSickness", request -> {
            JSONObject result = header(server, request, base.getString("SicknessDes"));
            result.put("Care", base.getString("Care"));
            Set<Integer> checked = new HashSet<>();
            for (String id : request.str("itemids").split(",")) {
                if (id.trim().matches("\\d+")) {
                    checked.add(Integer.parseInt(id.trim()));
                }
            }
            List<JSONObject> found = new ArrayList<>();
            for (Object s : base.getJSONArray("Sicknesses")) {
                List<Integer> items = ((JSONObject) s).getJSONArray("Items").toJavaList(Integer.class);
                JSONArray contents = new JSONArray();
                int hits = 0;
                for (JSONObject question : questions(base, request.num("symptomid"))) {
                    for (Object a : question.getJSONArray("Answers")) {
                        int itemId = ((JSONObject) a).getIntValue("ItemID");
                        if (items.contains(itemId)) {
                            JSONObject content = new JSONObject();
                            content.put("Question", question.getString("Question"));
                            content.put("Answer", ((JSONObject) a).getString("Answer"));
                            content.put("IsChecked", checked.contains(itemId) ? 1 : 0);
                            hits += checked.contains(itemId) ? 1 : 0;
                            contents.add(content);
                        }
                    }
                }
                if (hits > 0) {
                    JSONObject sickness = new JSONObject();
                    sickness.put("SicknessID", ((JSONObject) s).get("SicknessID"));
                    sickness.put("Sickness", ((JSONObject) s).get("Sickness"));
                    sickness.put("Contents", contents);
                    sickness.put("Hits", hits);
                    found.add(sickness);
                }
            }
            found.sort(Comparator.comparingInt(s -> -s.getIntValue("Hits")));
            result.put("Sicknesses", new JSONArray(new ArrayList<Object>(found)));
            return StubServer.ok(result);
        });

        // a sickness's article: its HTML, title and what a share carries
        server.on("AXMGetSicknessExplore", request -> {
            for (Object s : base.getJSONArray("Sicknesses")) {
                if (((JSONObject) s).getIntValue("SicknessID") == request.num("sicknessid")) {
                    JSONObject article = ((JSONObject) s).getJSONObject("Article");
                    JSONObject result = new JSONObject();
                    result.put("Title", article.getString("Title"));
                    result.put("Content", article.getString("Content"));
                    result.put("ShareDes", article.getString("ShareDes"));
                    result.put("ShareUrl", server.baseUrl() + "files/" + page((JSONObject) s));
                    result.put("SharePic", "");
                    return StubServer.ok(result);
                }
            }
            return StubServer.answer(0, "没有这个疾病");
        });

        // the sickness library: every sickness, ordered by class
        server.on("AXMGetSicknessItem", request -> {
            List<JSONObject> list = new ArrayList<>();
            for (Object s : base.getJSONArray("Sicknesses")) {
                JSONObject sickness = new JSONObject();
                for (String key : Arrays.asList("SicknessID", "Sickness", "ClassID", "ClassName", "Spy")) {
                    sickness.put(key, ((JSONObject) s).get(key));
                }
                list.add(sickness);
            }
            list.sort(Comparator.comparingInt(s -> s.getIntValue("ClassID")));
            return StubServer.ok(new JSONArray(new ArrayList<Object>(list)));
        });
    }

    /** The member's face and name over a screen, with the screen's description. */
    private static JSONObject header(StubServer server, StubServer.Request request, String des) {
        JSONObject member = server.store.member(request.num("memberid"));
        JSONObject result = new JSONObject();
        result.put("Face", member == null ? "" : member.getString("Face"));
        result.put("MemberName", member == null ? "" : member.getString("MemberName"));
        result.put("Des", des);
        return result;
    }

    private static List<JSONObject> questions(JSONObject base, int symptomId) {
        List<JSONObject> list = new ArrayList<>();
        for (Object c : base.getJSONArray("Classes")) {
            for (Object s : ((JSONObject) c).getJSONArray("Symptoms")) {
                if (((JSONObject) s).getIntValue("SymptomID") == symptomId) {
                    for (Object q : ((JSONObject) s).getJSONArray("Questions")) {
                        list.add((JSONObject) q);
                    }
                }
            }
        }
        return list;
    }

    private static String page(JSONObject sickness) {
        return "sickness-" + sickness.getIntValue("SicknessID") + ".html";
    }
}
