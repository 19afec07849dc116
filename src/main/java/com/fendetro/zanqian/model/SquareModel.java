/*
 * Serializable record for one wish item: money amounts are BigDecimal, flags and counters are int,
 * and most members are plain getters and setters. Two accessors derive values from the image list
 * instead of returning a field. getBanner_img prefers the first listed image URL over the single
 * banner_img field. getBannerSize reports how many banner images there are, falling back to one.
 * So whenever the list is non-empty, callers reading the banner see the list's data, whatever
 * setBanner_img stored.
 */
package com.fendetro.zanqian.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class SquareModel implements Serializable {
    /**
     * Optional image list; when it is null or empty, the banner getters fall back to banner_img
     * and a count of 1.
     */
    private List<SquareImageModel> wish_img_info;
    /**
     * Monetary amounts are BigDecimal so decimal values stay exact instead of picking up binary
     * floating-point rounding; each stays null until set.
     */
    private BigDecimal budget;
    private String desc;
    private BigDecimal deposit_money;
    private int state;
    private BigDecimal red_money;
    private BigDecimal per_money;
    private BigDecimal total_income;
    private int id;
    private int wish_user_id;
    private int deposit_cycle;
    private String name;
    /**
     * Flag-like fields such as this are plain ints and read 0 when never set.
     */
    private int is_first_enter_account;
    private String banner_img;
    private String headimgurl;
    private String estimated_finish_duration;
    private int support_num;
    private BigDecimal reward_money;
    private long top_date;
    private String nickname;
    /**
     * Typed as Object, so whatever value is assigned is kept and returned as is; callers must
     * check its runtime type before using it.
     */
    private Object stop_time;
    private String banner_square_img;
    private int reward_num;
    private int is_enter_account_after_finish;
    /**
     * Object for the same reason as stop_time; toString prints it through its own toString, or as
     * null.
     */
    private Object last_norify_success_time;
    private BigDecimal fundprofit_money;
    private BigDecimal progress;
    private int task_state;

    /**
     * Accessors for create_time, which is declared just below them.
     */
    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    /**
     * Kept as a String, so no date parsing happens in this class.
     */
    private String create_time;
    private int comment_num;
    private int issupport;
    private int exact_date;
    private int isfollow;
    private int is_recommend;
    private int isreward;

    public BigDecimal getBudget() {
        return budget;
    }

    public void setBudget(BigDecimal budget) {
        this.budget = budget;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public BigDecimal getDeposit_money() {
        return deposit_money;
    }

    public void setDeposit_money(BigDecimal deposit_money) {
        this.deposit_money = deposit_money;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }


    public BigDecimal getRed_money() {
        return red_money;
    }

    public void setRed_money(BigDecimal red_money) {
        this.red_money = red_money;
    }

    public BigDecimal getPer_money() {
        return per_money;
    }

    public void setPer_money(BigDecimal per_money) {
        this.per_money = per_money;
    }

    public BigDecimal getTotal_income() {
        return total_income;
    }

    public void setTotal_income(BigDecimal total_income) {
        this.total_income = total_income;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getWish_user_id() {
        return wish_user_id;
    }

    public void setWish_user_id(int wish_user_id) {
        this.wish_user_id = wish_user_id;
    }

    public int getDeposit_cycle() {
        return deposit_cycle;
    }

    public void setDeposit_cycle(int deposit_cycle) {
        this.deposit_cycle = deposit_cycle;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIs_first_enter_account() {
        return is_first_enter_account;
    }

    public void setIs_first_enter_account(int is_first_enter_account) {
        this.is_first_enter_account = is_first_enter_account;
    }

    /**
     * Example: with wish_img_info holding URLs A and B and banner_img set to C, this returns A;
     * with the list null or empty it returns C, which may itself be null. Only the first entry is
     * read here; the rest are reached through getWish_img_info.
     */
    public String getBanner_img() {
        if (wish_img_info != null && wish_img_info.size() > 0) {
            return wish_img_info.get(0).getUrl();
        } else {
            return banner_img;
        }

    }

    /**
     * Follows the same rule as getBanner_img: two list entries give 2, while a null or empty list
     * gives 1 whether or not banner_img is set.
     */
    public int getBannerSize() {
        if (wish_img_info != null && wish_img_info.size() > 0) {
            return wish_img_info.size();
        } else {
            return 1;
        }
    }

    /**
     * Stores only the fallback field, which getBanner_img ignores while wish_img_info is
     * non-empty.
     */
    public void setBanner_img(String banner_img) {
        this.banner_img = banner_img;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public String getEstimated_finish_duration() {
        return estimated_finish_duration;
    }

    public void setEstimated_finish_duration(String estimated_finish_duration) {
        this.estimated_finish_duration = estimated_finish_duration;
    }

    public int getSupport_num() {
        return support_num;
    }

    public void setSupport_num(int support_num) {
        this.support_num = support_num;
    }

    public BigDecimal getReward_money() {
        return reward_money;
    }

    public void setReward_money(BigDecimal reward_money) {
        this.reward_money = reward_money;
    }

    public long getTop_date() {
        return top_date;
    }

    public void setTop_date(long top_date) {
        this.top_date = top_date;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public Object getStop_time() {
        return stop_time;
    }

    public void setStop_time(Object stop_time) {
        this.stop_time = stop_time;
    }

    public String getBanner_square_img() {
        return banner_square_img;
    }

    public void setBanner_square_img(String banner_square_img) {
        this.banner_square_img = banner_square_img;
    }

    public int getReward_num() {
        return reward_num;
    }

    public void setReward_num(int reward_num) {
        this.reward_num = reward_num;
    }

    public int getIs_enter_account_after_finish() {
        return is_enter_account_after_finish;
    }

    public void setIs_enter_account_after_finish(int is_enter_account_after_finish) {
        this.is_enter_account_after_finish = is_enter_account_after_finish;
    }

    public Object getLast_norify_success_time() {
        return last_norify_success_time;
    }

    public void setLast_norify_success_time(Object last_norify_success_time) {
        this.last_norify_success_time = last_norify_success_time;
    }

    public BigDecimal getFundprofit_money() {
        return fundprofit_money;
    }

    public void setFundprofit_money(BigDecimal fundprofit_money) {
        this.fundprofit_money = fundprofit_money;
    }

    public BigDecimal getProgress() {
        return progress;
    }

    public void setProgress(BigDecimal progress) {
        this.progress = progress;
    }

    public int getTask_state() {
        return task_state;
    }

    public void setTask_state(int task_state) {
        this.task_state = task_state;
    }

    public int getComment_num() {
        return comment_num;
    }

    public void setComment_num(int comment_num) {
        this.comment_num = comment_num;
    }

    public int getIs_recommend() {
        return is_recommend;
    }

    public void setIs_recommend(int is_recommend) {
        this.is_recommend = is_recommend;
    }

    public int getExact_date() {
        return exact_date;
    }

    public void setExact_date(int exact_date) {
        this.exact_date = exact_date;
    }

    public int getIsfollow() {
        return isfollow;
    }

    /**
     * Writes the isfollow field, which toString labels isFollow.
     */
    public void setIsfollow(int isFollow) {
        this.isfollow = isFollow;
    }

    public int getIssupport() {
        return issupport;
    }

    public void setIssupport(int issupport) {
        this.issupport = issupport;
    }

    public int getIsreward() {
        return isreward;
    }

    public void setIsreward(int isreward) {
        this.isreward = isreward;
    }

    /**
     * Reads fields directly, so banner_img here is the stored field, not the list-derived value
     * from getBanner_img; wish_img_info, total_income, progress and isreward are not printed.
     */
    @Override
    public String toString() {
        return "SquareModel{" +
                "budget=" + budget +
                ", desc='" + desc + '\'' +
                ", deposit_money=" + deposit_money +
                ", state=" + state +
                ", red_money=" + red_money +
                ", per_money=" + per_money +
                ", id=" + id +
                ", wish_user_id=" + wish_user_id +
                ", deposit_cycle=" + deposit_cycle +
                ", name='" + name + '\'' +
                ", is_first_enter_account=" + is_first_enter_account +
                ", banner_img='" + banner_img + '\'' +
                ", headimgurl='" + headimgurl + '\'' +
                ", estimated_finish_duration='" + estimated_finish_duration + '\'' +
                ", support_num=" + support_num +
                ", reward_money=" + reward_money +
                ", top_date=" + top_date +
                ", nickname='" + nickname + '\'' +
                ", stop_time=" + stop_time +
                ", banner_square_img='" + banner_square_img + '\'' +
                ", reward_num=" + reward_num +
                ", is_enter_account_after_finish=" + is_enter_account_after_finish +
                ", last_norify_success_time=" + last_norify_success_time +
                ", fundprofit_money=" + fundprofit_money +
                ", task_state=" + task_state +
                ", create_time='" + create_time + '\'' +
                ", comment_num=" + comment_num +
                ", is_recommend=" + is_recommend +
                ", exact_date=" + exact_date +
                ", isFollow=" + isfollow +
                ", issupport=" + issupport +
                '}';
    }

    /**
     * Returns the stored list reference itself, so changes the caller makes to it change what the
     * banner getters return.
     */
    public List<SquareImageModel> getWish_img_info() {
        return wish_img_info;
    }

    /**
     * Stores the given reference; passing null or an empty list makes the banner getters fall back
     * to banner_img.
     */
    public void setWish_img_info(List<SquareImageModel> wish_img_info) {
        this.wish_img_info = wish_img_info;
    }
}
