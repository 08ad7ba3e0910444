/*
 * Client for the app's backend: each public method names one endpoint and lists its form fields.
 * The private post builds a UTF-8 form that always starts with the stored tokenid and userPhone,
 * POSTs it to BASE_URL + "api/" + method and returns the reply text. Every call blocks on the
 * network, so it has to run off the main thread, for example inside CallbackAsyncTask.run(). Any
 * transport failure or non-2xx status comes back as HttpException.
 */
package com.ls2022.oldphotos.util.network;

import android.content.Context;
import android.text.TextUtils;

import com.ls2022.oldphotos.util.SharedPreferencesSettings;
import com.ls2022.oldphotos.util.network.http.HttpException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * 后台接口: 每个方法 POST 表单到 BASE_URL + "api/" + 方法名, 返回应答文本
 */
public class SealHttpAction {

    /**
     * Ends with a slash because post appends "api/" to it directly.
     */
    public static final String BASE_URL = "https://api.example:8099/";

    /**
     * Read on every call, so a tokenid or userPhone saved after construction is picked up by the
     * next request.
     */
    private SharedPreferencesSettings sps;

    public SealHttpAction(Context context) {
        this.sps = new SharedPreferencesSettings(context);
    }

    /** 阿里云增强图片色彩 */
    public String aliEnhanceImageColor(String imageUrl, String outputFormat, String mode) throws HttpException {
        return post("aliEnhanceImageColor", "imageUrl", imageUrl, "outputFormat", outputFormat, "mode", mode);
    }

    /** 阿里云黑白图片上色 */
    public String aliColorizeImage(String imageUrl) throws HttpException {
        return post("aliColorizeImage", "imageUrl", imageUrl);
    }

    /** 火山引擎图片处理, param may be null (then not sent) */
    public String volcenginePicture(String imageBase64, String type, String param) throws HttpException {
        return post("volcenginePicture", "imageBase64", imageBase64, "type", type, "param", param);
    }

    /** 火山引擎人像特效 */
    public String volcenginePotraitEffect(String imageBase64, String type) throws HttpException {
        return post("volcenginePotraitEffect", "imageBase64", imageBase64, "type", type);
    }

    /** 火山引擎人像抠图 */
    public String volcengineHumanSegment(String imageBase64, String refine, String returnForegroundImage) throws HttpException {
        return post("volcengineHumanSegment", "imageBase64", imageBase64, "refine", refine,
                "returnForegroundImage", returnForegroundImage);
    }

    /** 火山引擎动态照片 */
    public String volcengineImageAnimation(String imageBase64, String type) throws HttpException {
        return post("volcengineImageAnimation", "imageBase64", imageBase64, "type", type);
    }

    /** 腾讯文生图, styles joined with "," */
    public String tencentAiTextToImage(String prompt, List<String> styles, String resultConfig) throws HttpException {
        // TextUtils.join needs a non-null list; for example, [a, b] becomes "a,b", and an empty
        // list sends an empty value.
        return post("tencentAiTextToImage", "prompt", prompt, "styles", TextUtils.join(",", styles),
                "resultConfig", resultConfig);
    }

    /** 腾讯图生图, styles joined with "," */
    public String tencentAiImageToImage(String imageUrl, String strength, String prompt, List<String> styles,
                                        String resultConfig) throws HttpException {
        return post("tencentAiImageToImage", "imageUrl", imageUrl, "strength", strength, "prompt", prompt,
                "styles", TextUtils.join(",", styles), "resultConfig", resultConfig);
    }

    /** 证件照制作 */
    public String photoMake(String photoType, String imageBase64, String specId, String colorId) throws HttpException {
        return post("photoMake", "photoType", photoType, "imageBase64", imageBase64, "specId", specId,
                "colorId", colorId);
    }

    /** 意见反馈 */
    public String submitOpinionFeedback(String content) throws HttpException {
        return post("submitOpinionFeedback", "content", content);
    }

    /** 登录 */
    public String login(String phone) throws HttpException {
        return post("login", "phone", phone);
    }

    /** VIP套餐列表 */
    public String getVipSpecs() throws HttpException {
        // Sends only tokenid and userPhone.
        return post("getVipSpecs");
    }

    /** VIP支付 */
    public String vipPay(String specsName) throws HttpException {
        return post("vipPay", "specsName", specsName);
    }

    /**
     * POSTs the name/value pairs plus tokenid and userPhone as a UTF-8 form; a null value is left
     * out. Returns the reply body.
     */
    private String post(String method, String... nameValues) throws HttpException {
        StringBuilder form = new StringBuilder();
        try {
            // Missing preferences are sent as empty values rather than left out, giving
            // "tokenid=&userPhone=" before they are stored.
            form.append("tokenid=").append(URLEncoder.encode(sps.getPreferenceValue("tokenid", ""), "UTF-8"));
            form.append("&userPhone=").append(URLEncoder.encode(sps.getPreferenceValue("userPhone", ""), "UTF-8"));
            // nameValues must alternate name and value and have an even length; an odd count makes
            // nameValues[i + 1] throw. Names are appended unencoded, so they must already be
            // form-safe.
            for (int i = 0; i < nameValues.length; i += 2) {
                if (nameValues[i + 1] != null) {
                    // Values are URL-encoded, e.g. "a b&c" becomes "a+b%26c".
                    form.append('&').append(nameValues[i]).append('=')
                            .append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
                }
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(BASE_URL + "api/" + method).openConnection();
            try {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                // The body is written in full before getResponseCode sends the request and waits
                // for the status.
                out.write(form.toString().getBytes("UTF-8"));
                out.close();
                int code = conn.getResponseCode();
                // Statuses outside 200..299 throw before any body is read, with the endpoint name
                // and the code, e.g. "login: HTTP 500".
                if (code < 200 || code > 299) {
                    throw new HttpException(method + ": HTTP " + code);
                }
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    body.write(buffer, 0, len);
                }
                in.close();
                // Decoded as UTF-8 whatever charset the server declares.
                return body.toString("UTF-8");
            } finally {
                // Runs on both return and throw, so the connection is always released.
                conn.disconnect();
            }
        } catch (IOException e) {
            // Encoding, connect and read failures are rethrown as HttpException with the endpoint
            // name and the original cause attached.
            throw new HttpException(method + ": " + e.getMessage(), e);
        }
    }
}
