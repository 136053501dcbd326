// Stand-in for the bank-card quick-pay service that the com.mirolio.sxpay plug-in talks to:
// plain HTTP on 127.0.0.1:8382 (R.string.payurl), AES/CBC-encrypted JSON envelopes
// {"commonId","data"} with the key and IV of stubs/sxpay-keys.properties.
// Card kind by the first digit of the card number: 4 or 5 = credit card (cardKind 2),
// 6 = debit card (cardKind 1), others unsupported. Pays only transactions a test let pay (allowPay).
package com.dormeza.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class QuickPayServer {
    static final String PATH = "/wscommon/ESB/DBF/COMMONFRONT/common";
    private static HttpServer server;
    private static final Map<String, Map<String, String>> transactions = new ConcurrentHashMap<>();
    private static final Random random = new Random();
    private static volatile boolean bareNext;

    public static synchronized void start() {
        if (server != null) return;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8382), 0);
            server.createContext(PATH, QuickPayServer::handle);
            server.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** StubServers stops it when another Robolectric sandbox starts the servers anew */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void addTransaction(String transNo, String subject, String body, String totalFee) {
        Map<String, String> t = new ConcurrentHashMap<>();
        t.put("subject", subject);
        t.put("body", body);
        t.put("total_fee", totalFee);
        transactions.put(transNo, t);
    }

    /** the SMS code sent last for this transaction (null before any send) */
    public static String lastCode(String transNo) {
        return transactions.containsKey(transNo) ? transactions.get(transNo).get("code") : null;
    }

    /** a test's own call: lets this transaction pay */
    public static void allowPay(String transNo) {
        transactions.get(transNo).put("allowed", "1");
    }

    /** a test's own call: the next reply says success but carries none of its service's fields */
    public static void answerNextBare() {
        bareNext = true;
    }

    private static void handle(HttpExchange ex) throws java.io.IOException {
        String reply;
        try (InputStream in = ex.getRequestBody()) {
            JSONObject envelope = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            JSONObject req = new JSONObject(crypt(Cipher.DECRYPT_MODE, envelope.getString("data")));
            String baseName = req.keys().next();
            JSONObject msg = req.getJSONObject(baseName);
            JSONObject rsp = bareNext ? ok() : answer(baseName, msg.getJSONObject(""));
            bareNext = false;
            JSONObject head = new JSONObject().put("servicename", msg.getJSONObject("msghead").getString("servicename"))
                    .put("trandatetime", msg.getJSONObject("msghead").getString("trandatetime"));
            String tag = baseName.replace("ReqMsg", "RspMsg");
            String plain = new JSONObject().put(tag, new JSONObject().put("msghead", head).put("msgrsp", rsp)).toString();
            reply = new JSONObject().put("commonId", envelope.getString("commonId"))
                    .put("data", crypt(Cipher.ENCRYPT_MODE, plain)).toString();
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(400, -1);
            ex.close();
            return;
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static JSONObject answer(String baseName, JSONObject body) throws Exception {
        if (baseName.equals("cabinQryReqMsg")) {
            String kind = cardKind(body.getString("cardNo"));
            if (kind == null) return fail("0003", "暂不支持该银行卡");
            return ok().put("bankName", "示例银行").put("cardKind", kind)
                    .put("memo", kind.equals("2") ? "示例银行信用卡" : "示例银行储蓄卡");
        }
        Map<String, String> t = transactions.get(body.optString(baseName.equals("memberBindReqMsg") ? "plateTransNo" : "platTransNo"));
        if (t == null) return fail("0002", "交易不存在");
        switch (baseName) {
            case "memberBindReqMsg":
                return ok().put("subject", t.get("subject")).put("body", t.get("body")).put("total_fee", t.get("total_fee"));
            case "quickPaySendCodeReqMsg":
                String kind = cardKind(body.getString("debitCardNo"));
                if (kind == null) return fail("0003", "暂不支持该银行卡");
                boolean resend = body.optString("seqToken").equals(t.get("seqToken"));// null before the first send
                if (kind.equals("2") && !resend && (body.optString("cvn").length() != 3 || body.optString("validDate").length() != 5))
                    return fail("0004", "请输入正确的有效期和CVV2");
                if (!body.getString("phone").matches("1\\d{10}")) return fail("0005", "手机号格式错误");
                t.put("code", String.format("%06d", random.nextInt(1000000)));
                t.put("seqToken", Long.toHexString(random.nextLong()));
                t.put("seqid", String.valueOf(System.nanoTime()));
                return ok().put("seqToken", t.get("seqToken")).put("seqid", t.get("seqid"));
            case "checkPayCodeReqMsg":
                if (t.get("code") == null || !t.get("code").equals(body.optString("msgCode"))
                        || !t.get("seqToken").equals(body.optString("seqToken")))
                    return fail("0001", "验证码错误");
                if (!"1".equals(t.get("allowed"))) return fail("0006", "支付失败，银行卡余额不足");
                t.remove("code");
                return ok().put("retshow", "支付成功");
            default:
                return fail("9999", "不支持的服务");
        }
    }

    private static String cardKind(String cardNo) {
        if (!cardNo.matches("\\d{16,19}")) return null;
        char c = cardNo.charAt(0);
        return c == '4' || c == '5' ? "2" : c == '6' ? "1" : null;
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("retcode", "0000").put("retshow", "成功");
    }

    private static JSONObject fail(String code, String show) throws Exception {
        return new JSONObject().put("retcode", code).put("retshow", show);
    }

    private static String crypt(int mode, String text) throws Exception {
        Properties keys = new Properties();
        try (InputStream in = new FileInputStream("stubs/sxpay-keys.properties")) {
            keys.load(in);
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keys.getProperty("secretKey").getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(keys.getProperty("iv").getBytes(StandardCharsets.UTF_8)));
        if (mode == Cipher.ENCRYPT_MODE)
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }
}
