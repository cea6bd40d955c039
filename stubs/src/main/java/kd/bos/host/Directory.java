// Part of the platform stand-in: an outside directory server (WeCom "wxqyh", DingTalk "dingding",
// WeLink "welink") held in memory and filled from its input section: the app's credentials
// ("appkey", "appsecret"), "down" (its directory interface does not answer), "scope" (the
// departments the app may see, with all below them; the root departments when absent),
// "departments" (id, parent, name) and "users" (userid, name, mobile, email, orgEmail, dept: the
// ids of the departments the user is in). A user row with "count": n stands for n users whose texts
// are formatted with 1..n (e.g. "mobile": "1370000%04d"). Every request is recorded (Host.RECORDS).
package kd.bos.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public final class Directory {
    private final String name;
    private final JSONObject section;
    private final Map<String, String> parents = new LinkedHashMap<>();
    private final List<Map<String, String>> users = new ArrayList<>();

    public Directory(String name) {
        this.name = name;
        this.section = Host.section(name);
        for (Object dept : array("departments")) {
            parents.put(((JSONObject) dept).getString("id"), ((JSONObject) dept).getString("parent"));
        }
        for (Object item : array("users")) {
            JSONObject row = (JSONObject) item;
            for (int i = 1; i <= row.getIntValue("count") || i == 1; i++) {
                Map<String, String> user = new LinkedHashMap<>();
                for (String key : row.keySet()) {
                    user.put(key, String.format(row.getString(key), i));
                }
                user.put("dept", String.join(",", row.getJSONArray("dept").toJavaList(String.class)));
                user.remove("count");
                users.add(user);
            }
        }
    }

    private JSONArray array(String key) {
        JSONArray value = section.getJSONArray(key);
        return value == null ? new JSONArray() : value;
    }

    /** The token handed out for these credentials: only the configured app gets one. */
    public String token(String key, String secret) {
        boolean configured = key != null && !key.isBlank() && key.equals(section.getString("appkey"))
                && secret != null && !secret.isBlank() && secret.equals(section.getString("appsecret"));
        return configured ? name + "-token-" + key : null;
    }

    public String token() {
        return token(section.getString("appkey"), section.getString("appsecret"));
    }

    /** Records a request and tells whether the server answers it (a valid token, not down). */
    public boolean answers(String token, String request) {
        synchronized (Host.class) {
            Host.RECORDS.add(name + ": " + request);
        }
        return token != null && token.equals(token()) && !section.getBooleanValue("down");
    }

    /** A list of texts of the section (e.g. scopeUsers), empty when absent. */
    public List<String> strings(String key) {
        return array(key).toJavaList(String.class);
    }

    /** The departments the app is authorised for: the scope, else the root departments. */
    public List<String> scope() {
        return section.containsKey("scope") ? strings("scope") : children(null);
    }

    /** The departments the app may see: those of the scope and all below them. */
    public List<String> visible() {
        List<String> ids = new ArrayList<>();
        for (String id : scope()) {
            ids.add(id);
            ids.addAll(below(id));
        }
        return ids;
    }

    /** The departments right below one (below none: the root departments, whose parent is unknown). */
    public List<String> children(String parent) {
        List<String> ids = new ArrayList<>();
        parents.forEach((id, of) -> {
            if (parent == null ? !parents.containsKey(of) : parent.equals(of)) {
                ids.add(id);
            }
        });
        return ids;
    }

    /** Every department below one, each followed by those below it. */
    public List<String> below(String parent) {
        List<String> ids = new ArrayList<>();
        for (String id : children(parent)) {
            ids.add(id);
            ids.addAll(below(id));
        }
        return ids;
    }

    /** The users in these departments, each once, in input order. */
    public List<Map<String, String>> users(Collection<String> depts) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> user : users) {
            if (!Collections.disjoint(depts, Arrays.asList(user.get("dept").split(",")))) {
                found.add(user);
            }
        }
        return found;
    }

    public List<Map<String, String>> usersById(Collection<String> userIds) {
        List<Map<String, String>> found = new ArrayList<>(users);
        found.removeIf(user -> !userIds.contains(user.get("userid")));
        return found;
    }

    /** The part of a list from offset, at most size long. */
    public static <T> List<T> page(List<T> list, long offset, long size) {
        return new ArrayList<>(list.subList((int) Math.min(offset, list.size()), (int) Math.min(offset + size, list.size())));
    }
}
