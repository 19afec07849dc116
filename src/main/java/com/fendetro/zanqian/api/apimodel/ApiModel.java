/*
 * Builds signed requests for the app's HTTP API through one shared instance. Every public endpoint
 * method follows the same order: signPram first adds a timestamp and version to the caller's
 * sorted parameter map and derives an MD5 signature from it. The same map and that signature then
 * go to the matching ApiService method, and the resulting Retrofit Call is returned without being
 * run. The static and private helpers turn local file paths into multipart parts for the upload
 * endpoints. Callers own each returned Call and must execute or enqueue it, reading the body as
 * the type declared inside that method.
 */
package com.fendetro.zanqian.api.apimodel;

import com.fendetro.zanqian.api.RetrofitWrapper;
import com.fendetro.zanqian.api.SdkHttpResult;
import com.fendetro.zanqian.api.apiservice.ApiService;
import com.fendetro.zanqian.model.BankCardModel;
import com.fendetro.zanqian.model.BankModel;
import com.fendetro.zanqian.model.CommentModel;
import com.fendetro.zanqian.model.MsgModel;
import com.fendetro.zanqian.model.RedPackage;
import com.fendetro.zanqian.model.SquareActModel;
import com.fendetro.zanqian.model.SquareModel;
import com.fendetro.zanqian.model.TimeLineModel;
import com.fendetro.zanqian.model.UserModel;
import com.fendetro.zanqian.utils.MD5;
import com.fendetro.zanqian.utils.ZQLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

public class ApiModel {
    /**
     * Created on the first getInstance call and then reused, so all callers share one apiService.
     */
    private static ApiModel apiModel;
    /**
     * Built once per ApiModel from RetrofitWrapper's instance for the API base address; Retrofit's
     * create supplies an implementation whose methods each return a Call.
     */
    private ApiService apiService = RetrofitWrapper.getInstance("http://api.app.example/").create(ApiService.class);

    private ApiModel() {
    }

    public static ApiModel getInstance() {
        // Created lazily on first use; every later call returns the same object.
        if (apiModel == null) {
            apiModel = new ApiModel();
        }
        return apiModel;
    }

    /**
     * Returns the request signature and, as a side effect, writes timestamp (current epoch
     * milliseconds) and v=v2 into params. Because each endpoint method passes that same map on,
     * both fields are sent with the request and are covered by the sign. Iteration follows the
     * SortedMap's key order, so the signed string does not depend on the order in which the caller
     * inserted keys.
     */
    private String signPram(SortedMap<String, String> params) {
        // Calling again with the same map replaces the earlier timestamp, so a map reused for a
        // second request carries a fresh value and a new sign.
        params.put("timestamp", "" + System.currentTimeMillis());
        params.put("v", "v2");
        StringBuffer sb = new StringBuffer();
        Set es = params.entrySet();
        Iterator it = es.iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String k = (String) entry.getKey();
            Object v = entry.getValue();
            // Entries with null or empty values are left out of the string, as are keys named sign
            // or key, so a map that already holds a sign does not feed it back into its own
            // digest.
            if (!(null == v || "".equals(v)
                    || "sign".equals(k) || "key".equals(k))) {
                // With natural String ordering, params {pwd=abc, phone=138} yield
                // phone=138&pwd=abc&timestamp=<millis>&v=v2& here, keys sorted and a trailing
                // ampersand that the secret then follows.
                sb.append(k + "=" + v + "&");
            }
        }
        // The log is written before the secret is appended, so the logged text holds only the
        // parameter pairs.
        ZQLog.i("sb--" + sb);
        sb.append("secret=YOUR_APP_SECRET");
        // The whole string, secret included, is digested and upper-cased, which makes the result
        // independent of the letter case MD5.getMessageDigest returns.
        return MD5.getMessageDigest(new String(sb).getBytes()).toUpperCase();
    }

    /**
     * Wraps one file as the multipart part named aFile, using the file's own name as the upload
     * filename. OkHttp reads the file when the request body is written, not here, so a missing
     * path fails only when the call runs.
     */
    private MultipartBody.Part getFileBody(String filename) {
        File file = new File(filename);
        RequestBody requestFile = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        return MultipartBody.Part.createFormData("aFile", file.getName(), requestFile);
    }

    /**
     * Builds one part per path in list order, using each file's name as both the form field name
     * and the filename, so two paths ending in the same name give two parts with the same field
     * name; an empty list gives an empty list.
     */
    public static List<MultipartBody.Part> getFileBody(ArrayList<String> filePaths) {
        List<MultipartBody.Part> parts = new ArrayList<>(filePaths.size());
        for (String filePath : filePaths) {
            File file = new File(filePath);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
            MultipartBody.Part part = MultipartBody.Part.createFormData(file.getName(), file.getName(), requestBody);
            parts.add(part);
        }
        return parts;
    }


    /**
     * The field name depends only on position: for [big.jpg, small.jpg, extra.jpg] the parts are
     * named headHD, headSmall and headSmall, so the high-resolution image must come first.
     */
    public static List<MultipartBody.Part> getBSFileBody(ArrayList<String> filePaths) {
        List<MultipartBody.Part> parts = new ArrayList<>(filePaths.size());
        for (int i = 0; i < filePaths.size(); i++) {
            File file = new File(filePaths.get(i));
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
            MultipartBody.Part part = MultipartBody.Part.createFormData(i == 0 ? "headHD" : "headSmall", file.getName(), requestBody);
            parts.add(part);
        }
        return parts;
    }


    /****
     * 登录接口
     *
     * @param params
     * @return
     */
    public Call doLogin(SortedMap<String, String> params) {
        // Every endpoint method signs first and then passes the now-modified params map with the
        // sign, so the timestamp and version added by signPram travel with the request; the Call
        // is returned unexecuted.
        String sign = signPram(params);
        // The local variable fixes the response type as SdkHttpResult<UserModel>, but the method
        // returns a raw Call, so callers must cast the body to match.
        Call<SdkHttpResult<UserModel>> call = apiService.userLogin(params, sign);
        return call;
    }

    /****
     * 注册接口
     *
     * @param params
     * @return
     */
    public Call doRegiste(SortedMap<String, String> params) {
        String sign = signPram(params);
        Call<SdkHttpResult<UserModel>> call = apiService.userRegiste(params, sign);
        return call;
    }

    public Call getCode(SortedMap<String, String> params) {
        String sign = signPram(params);
        Call<SdkHttpResult<String>> call = apiService.getCode(params, sign);
        return call;
    }

    public Call verifycode(SortedMap<String, String> params) {
        String sign = signPram(params);
        Call<SdkHttpResult<String>> call = apiService.verifycode(params, sign);
        return call;
    }

    /****
     * 获取广场列表 我关注的列表
     *
     * @param params
     * @return
     */
    public Call getSquareList(SortedMap<String, String> params) {
        String sign = signPram(params);
        // Delegates to getMySquareList on the service, whose name differs from this wrapper's.
        Call<SdkHttpResult<List<SquareModel>>> call = apiService.getMySquareList(params, sign);
        return call;
    }

    /****
     * 关注心愿
     *
     * @param params
     * @return
     */
    public Call followWish(SortedMap<String, String> params) {
        String sign = signPram(params);
        Call<SdkHttpResult<String>> call = apiService.followWish(params, sign);
        return call;
    }

    /****
     * 取消关注
     *
     * @param params
     * @return
     */
    public Call unFollowWish(SortedMap<String, String> params) {
        String sign = signPram(params);
        Call<SdkHttpResult<String>> call = apiService.unFollowWish(params, sign);
        return call;
    }

    /****
     * 赞心愿
     *
     * @param params
     * @return
     */
    public Call zanWish(SortedMap<String, String> params) {
        String sign = signPram(params);
        Call<SdkHttpResult<String>> call = apiService.zanWish(params, sign);
        return call;
    }

    /****
     * 取消赞
     *
     * @param params
     * @return
     */
    public Call unZanWish(SortedMap<String, String> params) {
        String sign = signPram(params);
        Call<SdkHttpResult<String>> call = apiService.unZanWish(params, sign);
        return call;
    }

    /****
     * 评论列表
     *
     * @param params
     * @return
     */
    public Call getWishCommentList(SortedMap<String, String> params) {
        String sign = signPram(params);
        Call<SdkHttpResult<List<CommentModel>>> call = apiService.getWishCommentList(params, sign);
        return call;
    }

    /****
     * 回复评论
     *
     * @param params
     * @return
     */
    public Call commentReply(SortedMap<String, String> params) {
        String sign = signPram(params);
        Call<SdkHttpResult<String>> call = apiService.commentReply(params, sign);
        return call;
    }


    public Call updatePwd(SortedMap<String, String> params) {
        String sign = signPram(params);
        Call<SdkHttpResult<String>> call = apiService.updatePwd(params, sign);
        return call;
    }

    public Call updateUserInfo(SortedMap<String, String> params) {
        String sign = signPram(params);
        Call<SdkHttpResult<String>> call = apiService.updateUserInfo(params, sign);
        return call;
    }

    /****
     * 单文件上传
     *
     * @param params
     * @return
     */
    public Call upLoad(SortedMap<String, String> params, String fileName) {
        String sign = signPram(params);
        // The file part is built after signing and is not part of the signed string; only the text
        // parameters are signed.
        Call<SdkHttpResult<String>> call = apiService.upLoad(params, sign, getFileBody(fileName));
        return call;
    }

    public Call getUserWishList(SortedMap<String, String> params) {
        String sign = signPram(params);
        Call<SdkHttpResult<List<SquareModel>>> call = apiService.getUserWishList(params, sign);
        return call;
    }

    public Call getUserInfo(SortedMap<String, String> params) {
        String sign = signPram(params);
        Call<SdkHttpResult<UserModel>> call = apiService.getUserInfo(params, sign);
        return call;
    }

    /****
     * 微信预支付id
     *
     * @return
     */
    public Call getWxPrepayId(SortedMap<String, String> params) {
        String sign = signPram(params);
        // Unlike most wrappers, the body here is a plain String rather than an SdkHttpResult;
        // stopWish, getRedInfo and checkRedPass read their bodies the same way.
        Call<String> call = apiService.getWxPrePayId(params, sign);
        return call;
    }

    /****
     * 赞钱
     *
     * @param params
     * @return
     */
    public Call addReward(SortedMap<String, String> params) {
        String sign = signPram(params);
        Call<SdkHttpResult<String>> call = apiService.addReward(params, sign);
        return call;
    }

    /****
     * 赞钱列表
     *
     * @param params
     * @return
     */
    public Call supUserList(SortedMap<String, String> params) {
        String sign = signPram(params);
        Call<SdkHttpResult<List<UserModel>>> call = apiService.supUserList(params, sign);
        return call;
    }

    /****
     * 创建心愿
     *
     * @param params
     * @return
     */
    public Call createWish(SortedMap<String, String> params) {
        String sign = signPram(params);
        Call<SdkHttpResult<String>> call = apiService.createWish(params, sign);
        return call;
    }

    /****
     * 文件上传
     *
     * @param params
     * @param fileNames
     * @return
     */
    public Call upLoadFiles(SortedMap<String, String> params, ArrayList<String> fileNames) {
        String sign = signPram(params);
        // Parts come from the static list overload, so, as in upLoad, the files stay outside the
        // signature.
        Call<SdkHttpResult<String>> call = apiService.upLoadFiles(params, sign, getFileBody(fileNames));
        return call;
    }

    /****
     * 上传大头照小头像
     *
     * @param params
     * @param fileNames
     * @return
     */
    public Call upLoadBSFiles(SortedMap<String, String> params, ArrayList<String> fileNames) {
        String sign = signPram(params);
        // The order of fileNames decides which image is sent as headHD.
        Call<SdkHttpResult<String>> call = apiService.upLoadBSFiles(params, sign, getBSFileBody(fileNames));
        return call;
    }


    public Call logOut(SortedMap<String, String> params) {
        String sign = signPram(params);
        Call<SdkHttpResult<String>> call = apiService.logOut(params, sign);
        return call;
    }

    public Call updateUserPwd(SortedMap<String, String> params) {
        String sign = signPram(params);
        Call<SdkHttpResult<String>> call = apiService.updateUserPwd(params, sign);
        return call;
    }

    public Call getNotify(SortedMap<String, String> params) {
        String sign = signPram(params);
        Call<SdkHttpResult<List<MsgModel>>> call = apiService.getNotify(params, sign);
        return call;
    }

    public Call getMsg(SortedMap<String, String> params) {
        String sign = signPram(params);
        Call<SdkHttpResult<List<MsgModel>>> call = apiService.getMsg(params, sign);
        return call;
    }

    public Call getFollowList(SortedMap<String, String> params) {
        String sign = signPram(params);
        Call<SdkHttpResult<List<UserModel>>> call = apiService.getFollowList(params, sign);
        return call;
    }

    public Call getFansList(SortedMap<String, String> params) {
        String sign = signPram(params);
        Call<SdkHttpResult<List<UserModel>>> call = apiService.getFansList(params, sign);
        return call;
    }

    public Call getBankCardList(SortedMap<String, String> params) {
        String sign = signPram(params);
        Call<SdkHttpResult<List<BankCardModel>>> call = apiService.getBankCardList(params, sign);
        return call;
    }

    public Call getBankInfoList(SortedMap<String, String> params) {
        String sign = signPram(params);
        Call<SdkHttpResult<List<BankModel>>> call = apiService.getBankInfoList(params, sign);
        return call;
    }

    public Call getStopWishList(SortedMap<String, String> params) {
        String sign = signPram(params);
        Call<SdkHttpResult<List<SquareModel>>> call = apiService.getStopWishList(params, sign);
        return call;
    }

    public Call stopWish(SortedMap<String, String> params) {
        String sign = signPram(params);
        // Read as a raw String, so callers get the body without the SdkHttpResult wrapper.
        Call<String> call = apiService.stopWish(params, sign);
        return call;
    }

    public Call getTimeLine(SortedMap<String, String> params) {
        String sign = signPram(params);
        Call<SdkHttpResult<List<TimeLineModel>>> call = apiService.getTimeLine(params, sign);
        return call;
    }

    public Call doDeposit(SortedMap<String, String> params) {
        String sign = signPram(params);
        Call<SdkHttpResult<String>> call = apiService.doDeposit(params, sign);
        return call;
    }

    public Call doWithDraw(SortedMap<String, String> params) {
        String sign = signPram(params);
        // Calls doWithdraw, spelled differently from this wrapper.
        Call<SdkHttpResult<String>> call = apiService.doWithdraw(params, sign);
        return call;
    }

    public Call getRedInfo(SortedMap<String, String> params) {
        String sign = signPram(params);
        Call<String> call = apiService.getRedInfo(params, sign);
        return call;
    }

    public Call getWishById(SortedMap<String, String> params) {
        String sign = signPram(params);
        Call<SdkHttpResult<SquareModel>> call = apiService.getWishById(params, sign);
        return call;
    }

    public Call getSquareActList(SortedMap<String, String> params) {
        String sign = signPram(params);
        Call<SdkHttpResult<List<SquareActModel>>> call = apiService.getSquareActList(params, sign);
        return call;
    }

    public Call getRedList(SortedMap<String, String> params) {
        String sign = signPram(params);
        // Maps to getRedPacList on the service.
        Call<SdkHttpResult<List<RedPackage>>> call = apiService.getRedPacList(params, sign);
        return call;
    }

    public Call getCanUseRed(SortedMap<String, String> params) {
        String sign = signPram(params);
        // Yields a single RedPackage wrapped in SdkHttpResult, unlike the list from getRedList.
        Call<SdkHttpResult<RedPackage>> call = apiService.getCanUsedRed(params, sign);
        return call;
    }

    public Call checkRedPass(SortedMap<String, String> params) {
        String sign = signPram(params);
        // Another plain-String response, as with getWxPrepayId.
        Call<String> call = apiService.checkRedPass(params, sign);
        return call;
    }
}
