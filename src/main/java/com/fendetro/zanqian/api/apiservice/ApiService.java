package com.fendetro.zanqian.api.apiservice;

import com.fendetro.zanqian.api.SdkHttpResult;
import com.fendetro.zanqian.model.BankCardModel;
import com.fendetro.zanqian.model.BankModel;
import com.fendetro.zanqian.model.CommentModel;
import com.fendetro.zanqian.model.MsgModel;
import com.fendetro.zanqian.model.RedPackage;
import com.fendetro.zanqian.model.SquareActModel;
import com.fendetro.zanqian.model.SquareModel;
import com.fendetro.zanqian.model.TimeLineModel;
import com.fendetro.zanqian.model.UserModel;

import java.util.List;
import java.util.SortedMap;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * API service
 */
public interface ApiService {

    String apiBaseUrl = "http://api.app.example/";

    String serverUrl = "http://api.app.example";

    /********************************************用户模块**********************************start*/

    /**
     * 用户注册
     *
     * @param paramMap 参数
     * @param sign     签名
     * @return 注册结果
     */
    @POST("user/register")
    Call<SdkHttpResult<UserModel>> userRegiste(@QueryMap SortedMap<String, String> paramMap, @Query("sign") String sign);

    /**
     * 账号登录
     *
     * @param paramMap 参数
     * @param sign     签名
     * @return 登录结果
     */
    @POST("user/login")
    Call<SdkHttpResult<UserModel>> userLogin(@QueryMap SortedMap<String, String> paramMap, @Query("sign") String sign);

    /**
     * 获取验证码
     *
     * @param paramMap 参数
     * @param sign     签名
     * @return 获取结果
     */
    @POST("user/sendcode")
    Call<SdkHttpResult<String>> getCode(@QueryMap SortedMap<String, String> paramMap, @Query("sign") String sign);

    /**
     * 验证验证码
     *
     * @param paramMap 参数
     * @param sign     签名
     * @return 验证结果
     */
    @POST("user/verifycode")
    Call<SdkHttpResult<String>> verifycode(@QueryMap SortedMap<String, String> paramMap, @Query("sign") String sign);

    /**
     * 修改密码
     *
     * @param paramMap 参数
     * @param sign     签名
     * @return 修改结果
     */
    @POST("user/updatepwd")
    Call<SdkHttpResult<String>> updatePwd(@QueryMap SortedMap<String, String> paramMap, @Query("sign") String sign);

    /**
     * 修改用户信息
     *
     * @param paramMap 参数
     * @param sign     签名
     * @return 修改结果
     */
    @POST("user/updateUserinfo")
    Call<SdkHttpResult<String>> updateUserInfo(@QueryMap SortedMap<String, String> paramMap, @Query("sign") String sign);

    /**
     * 获取用户信息
     *
     * @param paramMap 参数
     * @param sign     签名
     * @return 获取结果
     */
    @POST("user/loadUserInfo")
    Call<SdkHttpResult<UserModel>> getUserInfo(@QueryMap SortedMap<String, String> paramMap, @Query("sign") String sign);

    /**
     * 更新密码
     *
     * @param paramMap 参数
     * @param sign     签名
     * @return 更新密码结果
     */
    @POST("user/updateUserPwd")
    Call<SdkHttpResult<String>> updateUserPwd(@QueryMap SortedMap<String, String> paramMap, @Query("sign") String sign);

    /********************************************用户模块**********************************end*/

    /********************************************心愿模块**********************************start*/

    /**
     * 创建心愿
     *
     * @param paramMap 参数
     * @param sign     签名
     * @return 创建结果
     */
    @POST("wish/save")
    Call<SdkHttpResult<String>> createWish(@QueryMap SortedMap<String, String> paramMap, @Query("sign") String sign);

    /**
     * 终止心愿
     *
     * @param paramMap 参数
     * @param sign     签名
     * @return 终止结果
     */
    @POST("wish/stop")
    Call<String> stopWish(@QueryMap SortedMap<String, String> paramMap, @Query("sign") String sign);

    /**
     * 点赞
     *
     * @param paramMap 参数
     * @param sign     签名
     * @return 点赞结果
     */
    @POST("support/add")
    Call<SdkHttpResult<String>> zanWish(@QueryMap SortedMap<String, String> paramMap, @Query("sign") String sign);

    /**
     * 取消点赞
     *
     * @param paramMap 参数
     * @param sign     签名
     * @return 取消点赞结果
     */
    @POST("support/cancel")
    Call<SdkHttpResult<String>> unZanWish(@QueryMap SortedMap<String, String> paramMap, @Query("sign") String sign);

    /**
     * 心愿关注
     *
     * @param paramMap 参数
     * @param sign     签名
     * @return 关注结果
     */
    @POST("follow/add")
    Call<SdkHttpResult<String>> followWish(@QueryMap SortedMap<String, String> paramMap, @Query("sign") String sign);

    /**
     * 取消关注
     *
     * @param paramMap 参数
     * @param sign     签名
     * @return 取消关注结果
     */
    @POST("follow/cancel")
    Call<SdkHttpResult<String>> unFollowWish(@QueryMap SortedMap<String, String> paramMap, @Query("sign") String sign);

    /**
     * 获取活动列表
     *
     * @param paramMap 参数
     * @param sign     签名
     * @return 获取结果
     */
    @POST("activity/list")
    Call<SdkHttpResult<List<SquareActModel>>> getSquareActList(@QueryMap SortedMap<String, String> paramMap, @Query("sign") String sign);

    /**
     * 获取当前广场列表
     *
     * @param paramMap 参数
     * @param sign     签名
     * @return 获取结果
     */
    @POST("wish/squareList")
    Call<SdkHttpResult<List<SquareModel>>> getMySquareList(@QueryMap SortedMap<String, String> paramMap, @Query("sign") String sign);

    /**
     * 获取用户下的心愿列表
     *
     * @param paramMap 参数
     * @param sign     签名
     * @return 获取结果
     */
    @POST("wish/userHomeWishList")
    Call<SdkHttpResult<List<SquareModel>>> getUserWishList(@QueryMap SortedMap<String, String> paramMap, @Query("sign") String sign);

    /**
     * 心愿提现
     *
     * @param paramMap 参数
     * @param sign     签名
     * @return 提现结果
     */
    @POST("wish/doWithdraw")
    Call<SdkHttpResult<String>> doWithdraw(@QueryMap SortedMap<String, String> paramMap, @Query("sign") String sign);

    /**
     * 心愿存入
     *
     * @param paramMap 参数
     * @param sign     签名
     * @return 存入结果
     */
    @POST("wish/doDeposit")
    Call<SdkHttpResult<String>> doDeposit(@QueryMap SortedMap<String, String> paramMap, @Query("sign") String sign);

    /**
     * 获取心愿详情
     *
     * @param paramMap 参数
     * @param sign     签名
     * @return 获取结果
     */
    @POST("wish/getWishById")
    Call<SdkHttpResult<SquareModel>> getWishById(@QueryMap SortedMap<String, String> paramMap, @Query("sign") String sign);

    /**
     * 获取点赞用户列表
     *
     * @param paramMap 参数
     * @param sign     签名
     * @return 获取结果
     */
    @POST("support/userList")
    Call<SdkHttpResult<List<UserModel>>> supUserList(@QueryMap SortedMap<String, String> paramMap, @Query("sign") String sign);

    /********************************************心愿模块**********************************end*/

    /**
     * 获取终止心愿列表
     *
     * @param paramMap 参数
     * @param sign     签名
     * @return 获取结果
     */
    @POST("wish/myStopWishList")
    Call<SdkHttpResult<List<SquareModel>>> getStopWishList(@QueryMap SortedMap<String, String> paramMap, @Query("sign") String sign);

    /**
     * 获取我关注的人列表
     *
     * @param paramMap 参数
     * @param sign     签名
     * @return 获取结果
     */
    @POST("follow/userFollowList")
    Call<SdkHttpResult<List<UserModel>>> getFollowList(@QueryMap SortedMap<String, String> paramMap, @Query("sign") String sign);

    /**
     * 获取关注我的人列表
     *
     * @param paramMap 参数
     * @param sign     签名
     * @return 获取结果
     */
    @POST("follow/myFollowList")
    Call<SdkHttpResult<List<UserModel>>> getFansList(@QueryMap SortedMap<String, String> paramMap, @Query("sign") String sign);

    /********************************************红包模块**********************************start*/

    /**
     * 上传文件
     *
     * @param paramMap ；请求参数
     * @param sign     ；签名
     * @param file     ；文件
     * @return 上传结果
     */
    @Multipart
    @POST("common/upload")
    Call<SdkHttpResult<String>> upLoad(@PartMap SortedMap<String, String> paramMap,
                                       @Part("sign") String sign,
                                       @Part MultipartBody.Part file);

    /**
     * 上传多文件
     *
     * @param paramMap ；请求参数
     * @param sign     ；签名
     * @param files    ；文件列表
     * @return 上传结果
     */
    @Multipart
    @POST("common/uploadFiles")
    Call<SdkHttpResult<String>> upLoadFiles(@PartMap SortedMap<String, String> paramMap,
                                            @Part("sign") String sign,
                                            @Part List<MultipartBody.Part> files);

    /**
     * 上传头像、背景图接口
     *
     * @param paramMap ；请求参数
     * @param sign     ；签名
     * @param files    ；文件列表
     * @return 上传结果
     */
    @Multipart
    @POST("common/uploadHeadFiles")
    Call<SdkHttpResult<String>> upLoadBSFiles(@PartMap SortedMap<String, String> paramMap,
                                              @Part("sign") String sign,
                                              @Part List<MultipartBody.Part> files);

    /**
     * 轮训红包领取情况
     *
     * @param paramMap ；请求参数
     * @param sign     ；签名
     * @return 请求结果
     */
    @POST("red/checkExistNotPassRed")
    Call<String> checkRedPass(@QueryMap SortedMap<String, String> paramMap, @Query("sign") String sign);

    /**
     * 获取红包信息
     *
     * @param paramMap ；请求参数
     * @param sign     ；签名
     * @return 请求结果
     */
    @POST("wish/inforMation")
    Call<String> getRedInfo(@QueryMap SortedMap<String, String> paramMap, @Query("sign") String sign);

    /**
     * 获取时间线
     *
     * @param paramMap ；请求参数
     * @param sign     ；签名
     * @return 请求结果
     */
    @POST("wish/timeLine")
    Call<SdkHttpResult<List<TimeLineModel>>> getTimeLine(@QueryMap SortedMap<String, String> paramMap, @Query("sign") String sign);

    /**
     * 添加奖励
     *
     * @param paramMap ；请求参数
     * @param sign     ；签名
     * @return 请求结果
     */
    @POST("reward/add")
    Call<SdkHttpResult<String>> addReward(@QueryMap SortedMap<String, String> paramMap, @Query("sign") String sign);

    /**
     * 获取银行信息列表
     *
     * @param paramMap ；请求参数
     * @param sign     ；签名
     * @return 请求结果
     */
    @POST("bankcard/bind")
    Call<SdkHttpResult<List<BankModel>>> getBankInfoList(@QueryMap SortedMap<String, String> paramMap, @Query("sign") String sign);

    /********************************************红包模块**********************************end*/

    /********************************************其他模块**********************************start*/

    /**
     * 获取系统消息
     *
     * @param paramMap ；请求参数
     * @param sign     ；签名
     * @return 请求结果
     */
    @POST("notify/loadMsgInfo")
    Call<SdkHttpResult<List<MsgModel>>> getMsg(@QueryMap SortedMap<String, String> paramMap, @Query("sign") String sign);

    /**
     * 获取通知
     *
     * @param paramMap ；请求参数
     * @param sign     ；签名
     * @return 请求结果
     */
    @POST("notify/loadNotifyInfo")
    Call<SdkHttpResult<List<MsgModel>>> getNotify(@QueryMap SortedMap<String, String> paramMap, @Query("sign") String sign);

    /********************************************其他模块**********************************end*/

    /********************************************提现模块**********************************start*/

    /**
     * 获取可用红包
     *
     * @param paramMap ；请求参数
     * @param sign     ；签名
     * @return 请求结果
     */
    @POST("red/getCanUseRed")
    Call<SdkHttpResult<RedPackage>> getCanUsedRed(@QueryMap SortedMap<String, String> paramMap, @Query("sign") String sign);

    /********************************************提现模块**********************************end*/

    /********************************************评论模块**********************************start*/

    /**
     * 获取红包列表
     *
     * @param paramMap ；请求参数
     * @param sign     ；签名
     * @return 请求结果
     */
    @POST("red/my")
    Call<SdkHttpResult<List<RedPackage>>> getRedPacList(@QueryMap SortedMap<String, String> paramMap, @Query("sign") String sign);

    /**
     * 获取微信预支付ID
     *
     * @param paramMap ；请求参数
     * @param sign     ；签名
     * @return 请求结果
     */
    @POST("pay/getWxPrepayId")
    Call<String> getWxPrePayId(@QueryMap SortedMap<String, String> paramMap, @Query("sign") String sign);

    /**
     * 登出账号
     *
     * @param paramMap ；请求参数
     * @param sign     ；签名
     * @return 请求结果
     */
    @POST("user/loginOut")
    Call<SdkHttpResult<String>> logOut(@QueryMap SortedMap<String, String> paramMap, @Query("sign") String sign);

    /**
     * 获取心愿评论列表
     *
     * @param paramMap ；请求参数
     * @param sign     ；签名
     * @return 请求结果
     */
    @POST("comment/list")
    Call<SdkHttpResult<List<CommentModel>>> getWishCommentList(@QueryMap SortedMap<String, String> paramMap, @Query("sign") String sign);

    /**
     * 回复
     *
     * @param paramMap ；请求参数
     * @param sign     ；签名
     * @return 请求结果
     */
    @POST("comment/reply")
    Call<SdkHttpResult<String>> commentReply(@QueryMap SortedMap<String, String> paramMap, @Query("sign") String sign);

    /**
     * 获取银行卡列表
     *
     * @param paramMap ；请求参数
     * @param sign     ；签名
     * @return 请求结果
     */
    @POST("bankcard/loadcard")
    Call<SdkHttpResult<List<BankCardModel>>> getBankCardList(@QueryMap SortedMap<String, String> paramMap, @Query("sign") String sign);

    /********************************************评论模块**********************************end*/

}
