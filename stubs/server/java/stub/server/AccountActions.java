/*
 * Part of the server stand-in (see StubServer): sign in. Login, SMS codes, register, reset password, bind mobile,
 * WeChat login and the upload settings handed out after sign-in. Passwords are kept as the app sends them (hashed).
 * There is no SMS gateway: the code sent to a phone is kept here and printed.
 */
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class AccountActions {

    private static final Map<StubServer, AccountActions> byServer = new WeakHashMap<>();

    /** The last SMS code sent to each phone, until it is used. */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    /** Upload tokens handed out, by user id. */
    public final Map<Integer, String> upTokens = new ConcurrentHashMap<>();
    private final Map<String, Integer> wechatUsers = new HashMap<>();
    private final Random random = new Random();

    /** This part's state on a server (tests read the SMS codes here). */
    public static synchronized AccountActions of(StubServer server) {
        return byServer.get(server);
    }

    static void register(final StubServer server) {
        final AccountActions account = new AccountActions();
        synchronized (AccountActions.class) {
            byServer.put(server, account);
        }
        final Store store = server.store;
        final JSONObject upload = JSON.parseObject(Data.text("upload.json"));

        server.on("XMVailUser", request -> {
            Store.User user = store.userByPhone(request.str("phone"));
            if (user == null) {
                return StubServer.answer(0, "该手机号尚未注册");
            }
            if (!request.str("pwd").equals(user.pwd)) {
                return StubServer.answer(0, "密码错误");
            }
            return StubServer.ok(store.userInfo(user));
        });

        server.on("XMSetMobileCode", request -> {
            String phone = request.str("phone");
            if (phone.isEmpty()) {
                return StubServer.answer(0, "请输入手机号码");
            }
            String code = String.format("%06d", account.random.nextInt(1000000));
            account.codes.put(phone, code);
            System.out.println("SMS code for " + phone + ": " + code);
            return StubServer.answer(1, "验证码已发送");
        });

        server.on("XMRegister", request -> {
            String phone = request.str("phone");
            if (store.userByPhone(phone) != null) {
                return StubServer.answer(-1, "该手机号已注册");
            }
            JSONObject refused = account.checkCode(request);
            if (refused != null) {
                return refused;
            }
            return StubServer.ok(store.userInfo(store.addUser(phone, request.str("pwd"))));
        });

        server.on("XMUserPwdGet", request -> {
            Store.User user = store.userByPhone(request.str("phone"));
            if (user == null) {
                return StubServer.answer(0, "该手机号尚未注册");
            }
            JSONObject refused = account.checkCode(request);
            if (refused != null) {
                return refused;
            }
            user.pwd = request.str("pwd");
            return StubServer.answer(1, "密码已重置");
        });

        server.on("XMBindMobile", request -> {
            Store.User user = store.user(request.num("userid"));
            if (user == null || user.id == Store.GUEST) {
                return StubServer.answer(0, "用户不存在");
            }
            Store.User owner = store.userByPhone(request.str("phone"));
            if (owner != null && owner != user) {
                return StubServer.answer(-1, "该手机号已注册");
            }
            JSONObject refused = account.checkCode(request);
            if (refused != null) {
                return refused;
            }
            user.phone = request.str("phone");
            user.pwd = request.str("pwd");
            user.safe = 0;
            return StubServer.answer(1, "绑定成功");
        });

        // a WeChat user signs up on the first login, with no phone bound yet (Safe 1); ActionId 1 then, else 2
        server.on("XMRegisterWX", request -> {
            String openId = request.str("openid");
            if (openId.isEmpty()) {
                return StubServer.answer(0, "微信授权失败");
            }
            Integer id = account.wechatUsers.get(openId);
            Store.User user = id == null ? null : store.user(id);
            boolean created = user == null;
            if (created) {
                user = store.addUser(null, null);
                user.safe = 1;
                if (!request.str("nickname").isEmpty()) {
                    user.members.get(0).put("MemberName", request.str("nickname"));
                }
                account.wechatUsers.put(openId, user.id);
            }
            JSONObject info = store.userInfo(user);
            info.put("ActionId", created ? 1 : 2);
            return StubServer.ok(info);
        });

        // after sign-in: picture size and quality for uploads, and a fresh upload token for the user
        server.on("XMGetUpdateState", request -> {
            Store.User user = store.user(request.num("userid"));
            if (user == null) {
                return StubServer.answer(0, "用户不存在");
            }
            String token = "up-" + user.id + "-" + UUID.randomUUID();
            account.upTokens.put(user.id, token);
            JSONObject state = new JSONObject();
            state.put("PicSize", upload.getIntValue("PicSize"));
            state.put("PicPress", upload.getIntValue("PicPress"));
            state.put("UpToken", token);
            return StubServer.ok(state);
        });
    }

    /** Null when the request carries the code last sent to its phone (which is then used up), else the refusal. */
    private JSONObject checkCode(StubServer.Request request) {
        String sent = codes.get(request.str("phone"));
        if (sent == null) {
            return StubServer.answer(0, "请先获取验证码");
        }
        if (!sent.equals(request.str("code"))) {
            return StubServer.answer(0, "验证码错误");
        }
        codes.remove(request.str("phone"));
        return null;
    }
}
