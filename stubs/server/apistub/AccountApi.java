// Stand-in for the cinema API server: accounts. SMS codes and captcha images (made here, their codes written
// to stdout), register, password and SMS login, sessions, password and mobile changes, user info and feedback.
package apistub;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static apistub.Store.*;

class AccountApi {

    private final Store store;

    AccountApi(Store store) {
        this.store = store;
    }

    private static CinemaApiServer.ApiError error(String message) {
        return new CinemaApiServer.ApiError(500, message);
    }

    private JsonObject userByMobile(String mobile) {
        return byId(store.users, "mobile", mobile);
    }

    /** 发送短信验证码；type：1 注册，2 找回密码，3 验证码登录，4 验证原手机号，5 绑定新手机号 */
    Object sendMessage(CinemaApiServer.Req req) {
        String type = req.get("type");
        String mobile = req.get("mobile");
        if (!mobile.matches("1\\d{10}")) {
            throw error("请输入正确的手机号");
        }
        JsonObject owner = userByMobile(mobile);
        switch (type) {
            case "1":
                if (owner != null) {
                    throw error("该手机号已注册，请直接登录");
                }
                break;
            case "2":
            case "3":
                if (owner == null) {
                    throw error("该手机号尚未注册");
                }
                if (type.equals("3") && !req.get("code").equals(store.captchas.get(mobile))) {
                    throw error("图形验证码错误");
                }
                break;
            case "4":
                if (!mobile.equals(s(req.user(), "mobile"))) {
                    throw error("手机号与当前账号绑定的手机号不一致");
                }
                break;
            case "5":
                req.user();
                if (owner != null) {
                    throw error("该手机号已被其他账号使用");
                }
                break;
            default:
                throw error("验证码类型错误");
        }
        store.sendSms(mobile, type);
        return obj("mobile", maskMobile(mobile));
    }

    /** 七段数码的笔画 a~g（位 0~6） */
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    /** 图形验证码（短信验证码登录时先输入）：每次请求换一个 4 位数字并写入日志，返回 PNG 图片 */
    byte[] captcha(String mobile) {
        String code = store.digits(4);
        store.captchas.put(mobile, code);
        System.out.println("Captcha for " + mobile + ": " + code);
        BufferedImage image = new BufferedImage(88, 34, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 88, 34);
        g.setColor(Color.DARK_GRAY);
        for (int i = 0; i < code.length(); i++) {
            int x = 8 + i * 20;
            int[][] strokes = {{x + 2, 4, 10, 2}, {x + 12, 6, 2, 10}, {x + 12, 18, 2, 10}, {x + 2, 28, 10, 2},
                    {x, 18, 2, 10}, {x, 6, 2, 10}, {x + 2, 16, 10, 2}};
            for (int k = 0; k < 7; k++) {
                if ((SEGMENTS[code.charAt(i) - '0'] >> k & 1) != 0) {
                    g.fillRect(strokes[k][0], strokes[k][1], strokes[k][2], strokes[k][3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    Object register(CinemaApiServer.Req req) {
        String mobile = req.get("mobile");
        String password = req.require("password", "请输入密码");
        if (userByMobile(mobile) != null) {
            throw error("该手机号已注册，请直接登录");
        }
        if (!store.checkSms(mobile, "1", req.get("code"))) {
            throw error("验证码错误或已过期");
        }
        JsonObject user = obj("user_id", store.newId("user"), "mobile", mobile, "password", passwordHash(password),
                "nickname", "用户" + mobile.substring(mobile.length() - 4), "points", 0, "growth_value", 0,
                "gender", "", "birthday", "", "city", "", "address", "", "head_img", "", "t3d_id", "");
        store.users.add(user);
        Store.Session session = store.newSession(s(user, "user_id"));
        return obj("session_id", session.id, "user_id", s(user, "user_id"));
    }

    /** 密码登录（user_password 为密码的 MD5）或短信验证码登录（user_code） */
    Object login(CinemaApiServer.Req req) {
        String mobile = req.get("user_name");
        JsonObject user = userByMobile(mobile);
        if (req.has("user_password")) {
            if (user == null || !s(user, "password").equals(passwordHash(req.get("user_password")))) {
                throw error("手机号或密码错误");
            }
        } else if (req.has("user_code")) {
            if (user == null) {
                throw error("该手机号尚未注册");
            }
            if (!store.checkSms(mobile, "3", req.get("user_code"))) {
                throw error("验证码错误或已过期");
            }
        } else {
            throw error("请输入密码");
        }
        return loginData(user);
    }

    private JsonObject loginData(JsonObject user) {
        Store.Session session = store.newSession(s(user, "user_id"));
        return obj("session_id", session.id, "user_id", s(user, "user_id"),
                "have_new_coupon", MemberApi.newestNewCoupon(store, s(user, "user_id")));
    }

    /** 第三方账号登录：只认已绑定到用户的第三方 id */
    Object thirdPartyLogin(CinemaApiServer.Req req) {
        String t3dId = req.require("t3d_id", "第三方账号信息缺失");
        JsonObject user = byId(store.users, "t3d_id", t3dId);
        if (user == null) {
            throw error("该第三方账号尚未绑定手机号，请使用手机号登录");
        }
        return loginData(user);
    }

    Object logout(CinemaApiServer.Req req) {
        if (req.session != null) {
            store.sessions.remove(req.session.id);
        }
        store.sessions.remove(req.get("sid"));
        return new JsonObject();
    }

    Object forgetPassword(CinemaApiServer.Req req) {
        String mobile = req.get("mobile");
        String password = req.require("password", "请输入新密码");
        JsonObject user = userByMobile(mobile);
        if (user == null) {
            throw error("该手机号尚未注册");
        }
        if (!store.checkSms(mobile, "2", req.get("code"))) {
            throw error("验证码错误或已过期");
        }
        user.addProperty("password", passwordHash(password));
        return new JsonObject();
    }

    /** 修改密码后换发会话，旧会话失效 */
    Object changePassword(CinemaApiServer.Req req) {
        JsonObject user = req.user();
        if (!s(user, "password").equals(passwordHash(req.get("old_pswd")))) {
            throw error("原密码错误");
        }
        user.addProperty("password", passwordHash(req.require("new_pswd", "请输入新密码")));
        store.sessions.values().removeIf(x -> x.userId.equals(req.userId()));
        return obj("session_id", store.newSession(req.userId()).id);
    }

    /** 更换手机号：type 2 验证原手机号，type 3 绑定新手机号 */
    Object setPhone(CinemaApiServer.Req req) {
        JsonObject user = req.user();
        String mobile = req.get("mobile");
        if (req.get("type").equals("2")) {
            if (!mobile.equals(s(user, "mobile")) || !store.checkSms(mobile, "4", req.get("code"))) {
                throw error("验证码错误或已过期");
            }
            req.session.oldMobileChecked = true;
            return new JsonObject();
        } else if (req.get("type").equals("3")) {
            if (!req.session.oldMobileChecked) {
                throw error("请先验证原手机号");
            }
            if (userByMobile(mobile) != null) {
                throw error("该手机号已被其他账号使用");
            }
            if (!store.checkSms(mobile, "5", req.get("code"))) {
                throw error("验证码错误或已过期");
            }
            user.addProperty("mobile", mobile);
            req.session.oldMobileChecked = false;
            return obj("mobile", mobile);
        }
        throw error("参数错误");
    }

    Object userInfo(CinemaApiServer.Req req) {
        return obj("user_data", userData(store, req.user()));
    }

    /** 我的页面信息 */
    static JsonObject userData(Store store, JsonObject user) {
        String userId = s(user, "user_id");
        List<JsonObject> cards = MemberApi.userCards(store, userId);
        BigDecimal balance = BigDecimal.ZERO;
        for (JsonObject card : cards) {
            if (s(card, "can_recharge").equals("1")) {
                balance = balance.add(dec(s(card, "balance")));
            }
        }
        int unpaid = 0;
        for (Store.Order o : store.orders.values()) {
            if (userId.equals(o.userId) && o.status.equals("3") && (o.kind.equals("ticket") || o.kind.equals("goods"))) {
                unpaid++;
            }
        }
        int growth = toInt(s(user, "growth_value"), 0);
        JsonObject level = null;
        JsonObject next = null;
        for (JsonObject l : store.memberLevels) {
            if (growth >= toInt(s(l, "growthValueStart"), 0)) {
                level = l;
            } else if (next == null) {
                next = l;
            }
        }
        return obj("user_id", userId, "mobile", s(user, "mobile"), "nickname", s(user, "nickname"),
                "head_img", s(user, "head_img"), "points", s(user, "points"), "growth_value", String.valueOf(growth),
                "card_num", String.valueOf(cards.size()), "blance", money(balance),
                "coupon_num", String.valueOf(MemberApi.unusedCoupons(store, userId).size()),
                "address", s(user, "address"), "city", s(user, "city"), "gender", s(user, "gender"),
                "birthday", s(user, "birthday"), "no_comment_order", "0", "no_pay_order", String.valueOf(unpaid),
                "member_level_name", s(level, "memberLevelName"), "next_member_level_name", s(next, "memberLevelName"),
                "next_growth_value", next == null ? "0" : String.valueOf(toInt(s(next, "growthValueStart"), 0) - growth),
                "member_levels", store.memberLevels, "member_center_h5_url", s(store.app, "member_center_h5_url"),
                "user_type", cards.isEmpty() ? "0" : "1");
    }

    /** type 1 头像，type 2 昵称（app 提交的是 URL 编码后的昵称，原样保存，读取方再解码） */
    Object updateUserInfo(CinemaApiServer.Req req) {
        JsonObject user = req.user();
        String content = req.require("content", "内容不能为空");
        if (req.get("type").equals("1")) {
            user.addProperty("head_img", content);
        } else if (req.get("type").equals("2")) {
            user.addProperty("nickname", content);
        } else {
            throw error("参数错误");
        }
        return obj("head_img", s(user, "head_img"), "nickname", s(user, "nickname"));
    }

    Object uploadRegistration(CinemaApiServer.Req req) {
        req.user().addProperty("registration_id", req.get("registration_id"));
        return new JsonObject();
    }

    Object addSuggestion(CinemaApiServer.Req req) {
        JsonObject item = obj("id", store.newId("fb"), "user_id", req.user == null ? "" : req.userId(),
                "contact", req.get("contact"), "content", req.require("content", "请输入反馈内容"),
                "phone_model", req.get("phone_model"), "phone_system", req.get("phone_system"),
                "app_version", req.get("app_version"), "create_time", dateTime(now()), "reply", "");
        store.feedback.add(item);
        return obj("id", s(item, "id"));
    }

    /** 当前用户的反馈（含以其手机号为联系方式提交的），新的在前 */
    Object suggestions(CinemaApiServer.Req req) {
        List<JsonObject> list = new ArrayList<>();
        String mobile = s(req.user(), "mobile");
        for (JsonObject item : store.feedback) {
            if (s(item, "user_id").equals(req.userId()) || s(item, "contact").equals(mobile)) {
                list.add(0, item);
            }
        }
        return list;
    }
}
