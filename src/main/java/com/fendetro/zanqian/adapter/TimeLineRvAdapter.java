/*
 * Fills the rows of a RecyclerView timeline of wish-account events from TimeLineModel items, with
 * the shared multi-item adapter base calling convert for each bound position. convert shows a date
 * header only where a row's first ten create_time characters differ from the item before it. It
 * picks an icon and text from the event type string, and for reward events it posts a later step
 * that stretches the row's connector view to the measured text height. Amounts and the reward
 * sender's nickname are colored through StringInterceptionChangeRed, which puts a span over the
 * first match of each string. The list given to the constructor goes to the base class and is also
 * kept here so a row can look back one item.
 */
package com.fendetro.zanqian.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendetro.zanqian.R;
import com.fendetro.zanqian.base.commonadapter.ViewHolderHelper;
import com.fendetro.zanqian.base.commonadapter.baserecyclerview.MultiItemRecycleViewAdapter;
import com.fendetro.zanqian.base.commonadapter.baserecyclerview.MultiItemTypeSupport;
import com.fendetro.zanqian.model.TimeLineModel;
import com.fendetro.zanqian.utils.DensityUtil;
import com.fendetro.zanqian.utils.ZQLog;

import java.util.List;

/**
 * Which layout a row gets comes from the MultiItemTypeSupport passed in. This class only fills
 * views by id, so every layout it is given must contain the ids used below.
 */
public class TimeLineRvAdapter extends MultiItemRecycleViewAdapter<TimeLineModel> {

    /**
     * Used to turn 60dp into pixels on each bind and again inside the posted measurement.
     */
    private Context context;
    /**
     * The same list reference handed to the superclass. convert reads the item at position - 1
     * from it, so it must stay in step with the positions being bound.
     */
    private List<TimeLineModel> datas;

    public TimeLineRvAdapter(Context context, List<TimeLineModel> datas, MultiItemTypeSupport<TimeLineModel> multiItemTypeSupport) {
        super(context, datas, multiItemTypeSupport);
        this.context = context;
        this.datas = datas;
    }

    /**
     * Expects a non-null type and a create_time of at least 16 characters, because it is cut at
     * 0-10, 2-10 and 11-16; a shorter string throws StringIndexOutOfBoundsException. A type that
     * matches none of the checks below leaves the icon and description as the recycled row last
     * showed them.
     */
    @Override
    public void convert(ViewHolderHelper helper, TimeLineModel timeLineModel, int position) {
        // This row's own connector: the measurement posted below for a reward row stretches this one.
        final View view = helper.getView(R.id.view_rv_wishacc);
        // A recycled row may still carry a connector stretched for an earlier reward message, so
        // each bind starts it again at the layout's 60dp.
        view.getLayoutParams().height = DensityUtil.dip2px(context, 60.0F);
        // Position 0 always shows the header. For example, if items 3 and 4 share their first ten
        // characters, row 4 hides its header and shows up under row 3's.
        if (position != 0 && timeLineModel.getCreate_time().substring(0, 10).equals(datas.get(position - 1).getCreate_time().substring(0, 10))) {
            helper.getView(R.id.rl_rv_wishacc_data).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.rl_rv_wishacc_data).setVisibility(View.VISIBLE);
            // The header drops the first two of those ten characters and shows the remaining
            // eight.
            helper.setText(R.id.tv_rv_wishacc_date, timeLineModel.getCreate_time().substring(2, 10));
        }
        // wish_start sets its icon and text here because neither parity branch below matches it,
        // and hiding the connector leaves that row with no line. Every other type shows the
        // connector.
        if (timeLineModel.getType().equals("wish_start")) {
            helper.setImageResource(R.id.iv_rv_wishacc_icon, R.drawable.wishacc_success);
            helper.setText(R.id.tv_rv_wishacc_desc, "心愿创建");
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
        // Even and odd positions run the same type checks with the same icons. They differ only in
        // the tag of the height log line and in the wording for redeem state 2.
        if (position % 2 == 0) {
            if (timeLineModel.getType().equals("deposit")) {
                helper.setImageResource(R.id.iv_rv_wishacc_icon, R.drawable.wishacc_deposit);
                // For money 5 this gives "5元", and it is passed as the highlight so only the
                // amount is colored.
                String depositMoney = timeLineModel.getMoney() + "元";
                String desc = "存入" + depositMoney;
                StringInterceptionChangeRed((TextView) helper.getView(R.id.tv_rv_wishacc_desc), desc, depositMoney, "");
            } else if (timeLineModel.getType().equals("red")) {
                helper.setImageResource(R.id.iv_rv_wishacc_icon, R.drawable.wishacc_red);
                String depositMoney = timeLineModel.getMoney() + "元";
                String desc = "使用" + depositMoney + "红包";
                StringInterceptionChangeRed((TextView) helper.getView(R.id.tv_rv_wishacc_desc), desc, depositMoney, "");
            } else if (timeLineModel.getType().equals("reward")) {
                final TextView textView = (TextView) helper.getView(R.id.tv_rv_wishacc_desc);
                helper.setImageResource(R.id.iv_rv_wishacc_icon, R.drawable.wishacc_reward);
                String depositMoney = timeLineModel.getMoney() + "元";
                String strMeg;
                // TextUtils.isEmpty treats null and "" alike, so either one gets the fixed
                // fallback message and the second line is never blank.
                if (TextUtils.isEmpty(timeLineModel.getNote())) {
                    strMeg = "\n留言：只是选择了默默打赏";
                } else {
                    strMeg = "\n留言：" + timeLineModel.getNote();
                }
                // With nickname A and money 5 this reads A为你的心愿鼓励了5元 followed by the note line.
                // The amount is colored in normal style and the nickname in bold.
                String desc = timeLineModel.getNickname() + "为你的心愿鼓励了" + depositMoney + strMeg;
                StringInterceptionChangeRed(textView, desc, depositMoney, timeLineModel.getNickname());
                // Posted so the height is read later from the main thread's queue, after the new
                // text has had a chance to be laid out. Read right here, it could still reflect
                // the text the recycled row held before.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        int textHight = textView.getHeight();

                        ZQLog.i("11textHight===>>" + textHight);
                        // If the message text is taller than 60dp, converted to pixels for this
                        // screen density, the connector view is stretched to the text height. This
                        // code only raises the height that the bind above set back to 60dp.
                        if (textHight > DensityUtil.dip2px(context, 60.0F)) {

                            // The cast assumes the connector's parent is a RelativeLayout.
                            // setLayoutParams is called so the new height requests a fresh layout.
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                            params.height = textHight;
                            view.setLayoutParams(params);
                        }
                    }
                });
            } else if (timeLineModel.getType().equals("withdraw")) {
                helper.setImageResource(R.id.iv_rv_wishacc_icon, R.drawable.wishacc_redeem);
                String depositMoney = timeLineModel.getMoney() + "元";
                String desc = "提现了" + depositMoney;
                StringInterceptionChangeRed((TextView) helper.getView(R.id.tv_rv_wishacc_desc), desc, depositMoney, "");
            } else if (timeLineModel.getType().equals("redeem")) {
                String depositMoney = timeLineModel.getMoney() + "元";
                String desc;
                // State 1 and any other unlisted state show only the amount, without an icon, so a
                // recycled row keeps nothing of what it showed before.
                switch (timeLineModel.getState()) {
                    case 0:
                        helper.setImageResource(R.id.iv_rv_wishacc_icon, R.drawable.wishacc_waitsure);
                        desc = depositMoney + "待确定赎回";
                        StringInterceptionChangeRed((TextView) helper.getView(R.id.tv_rv_wishacc_desc), desc, depositMoney, "");
                        break;
                    case 2:
                        helper.setImageResource(R.id.iv_rv_wishacc_icon, R.drawable.wishacc_redeeming);
                        desc = depositMoney + "赎回中";
                        StringInterceptionChangeRed((TextView) helper.getView(R.id.tv_rv_wishacc_desc), desc, depositMoney, "");
                        break;
                    case 3:
                        helper.setImageResource(R.id.iv_rv_wishacc_icon, R.drawable.wishacc_redeem);
                        desc = depositMoney + "赎回成功";
                        StringInterceptionChangeRed((TextView) helper.getView(R.id.tv_rv_wishacc_desc), desc, depositMoney, "");
                        break;
                    case 4:
                        helper.setImageResource(R.id.iv_rv_wishacc_icon, R.drawable.wishacc_stop);
                        desc = depositMoney + "赎回失败";
                        StringInterceptionChangeRed((TextView) helper.getView(R.id.tv_rv_wishacc_desc), desc, depositMoney, "");
                        break;
                    default:
                        helper.setImageResource(R.id.iv_rv_wishacc_icon, 0);
                        // With no status text the whole string is the amount, so the span covers
                        // all of it.
                        StringInterceptionChangeRed((TextView) helper.getView(R.id.tv_rv_wishacc_desc), depositMoney, depositMoney, "");
                        break;
                }
            } else if (timeLineModel.getType().equals("wish_stop")) {
                // The wish_stop text is set plainly with no span, which replaces any colored text
                // the recycled row held.
                helper.setImageResource(R.id.iv_rv_wishacc_icon, R.drawable.wishacc_stop);
                helper.setText(R.id.tv_rv_wishacc_desc, "心愿终止");
            }
            // The time shown is the five characters from index 11 through 15 of create_time.
            helper.setText(R.id.tv_rv_wishacc_time, timeLineModel.getCreate_time().substring(11, 16));
        } else {
            // Mirrors the even branch type by type. Any change to one branch has to be made in
            // both to keep alternating rows consistent.
            if (timeLineModel.getType().equals("deposit")) {
                helper.setImageResource(R.id.iv_rv_wishacc_icon, R.drawable.wishacc_deposit);
                String depositMoney = timeLineModel.getMoney() + "元";
                String desc = "存入" + depositMoney;
                StringInterceptionChangeRed((TextView) helper.getView(R.id.tv_rv_wishacc_desc), desc, depositMoney, "");
            } else if (timeLineModel.getType().equals("red")) {
                helper.setImageResource(R.id.iv_rv_wishacc_icon, R.drawable.wishacc_red);
                String depositMoney = timeLineModel.getMoney() + "元";
                String desc = "使用" + depositMoney + "红包";
                StringInterceptionChangeRed((TextView) helper.getView(R.id.tv_rv_wishacc_desc), desc, depositMoney, "");
            } else if (timeLineModel.getType().equals("reward")) {
                final TextView textView = (TextView) helper.getView(R.id.tv_rv_wishacc_desc);
                helper.setImageResource(R.id.iv_rv_wishacc_icon, R.drawable.wishacc_reward);
                String depositMoney = timeLineModel.getMoney() + "元";
                String strMeg;
                if (TextUtils.isEmpty(timeLineModel.getNote())) {
                    strMeg = "\n留言：只是选择了默默打赏";
                } else {
                    strMeg = "\n留言：" + timeLineModel.getNote();
                }
                String desc = timeLineModel.getNickname() + "为你的心愿鼓励了" + depositMoney + strMeg;
                StringInterceptionChangeRed(textView, desc, depositMoney, timeLineModel.getNickname());
                // The same deferred stretch as the even branch. The 60dp limit is converted to
                // pixels again when the runnable runs.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        int textHight = textView.getHeight();
                        ZQLog.i("22textHight===>>" + textHight);
                        if (textHight > DensityUtil.dip2px(context, 60.0F)) {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                            params.height = textHight;
                            view.setLayoutParams(params);
                        }
                    }
                });
            } else if (timeLineModel.getType().equals("withdraw")) {
                helper.setImageResource(R.id.iv_rv_wishacc_icon, R.drawable.wishacc_redeem);
                String depositMoney = timeLineModel.getMoney() + "元";
                String desc = "提现了" + depositMoney;
                StringInterceptionChangeRed((TextView) helper.getView(R.id.tv_rv_wishacc_desc), desc, depositMoney, "");
            } else if (timeLineModel.getType().equals("redeem")) {
                String depositMoney = timeLineModel.getMoney() + "元";
                String desc;
                switch (timeLineModel.getState()) {
                    case 0:
                        helper.setImageResource(R.id.iv_rv_wishacc_icon, R.drawable.wishacc_waitsure);
                        desc = depositMoney + "待确定赎回";
                        StringInterceptionChangeRed((TextView) helper.getView(R.id.tv_rv_wishacc_desc), desc, depositMoney, "");
                        break;
                    case 2:
                        helper.setImageResource(R.id.iv_rv_wishacc_icon, R.drawable.wishacc_redeeming);
                        // State 2 reads 正在赎回 here, where the even branch shows 赎回中. The other
                        // states match.
                        desc = depositMoney + "正在赎回";
                        StringInterceptionChangeRed((TextView) helper.getView(R.id.tv_rv_wishacc_desc), desc, depositMoney, "");
                        break;
                    case 3:
                        helper.setImageResource(R.id.iv_rv_wishacc_icon, R.drawable.wishacc_redeem);
                        desc = depositMoney + "赎回成功";
                        StringInterceptionChangeRed((TextView) helper.getView(R.id.tv_rv_wishacc_desc), desc, depositMoney, "");
                        break;
                    case 4:
                        helper.setImageResource(R.id.iv_rv_wishacc_icon, R.drawable.wishacc_stop);
                        desc = depositMoney + "赎回失败";
                        StringInterceptionChangeRed((TextView) helper.getView(R.id.tv_rv_wishacc_desc), desc, depositMoney, "");
                        break;
                    default:
                        helper.setImageResource(R.id.iv_rv_wishacc_icon, 0);
                        StringInterceptionChangeRed((TextView) helper.getView(R.id.tv_rv_wishacc_desc), depositMoney, depositMoney, "");
                        break;
                }
            } else if (timeLineModel.getType().equals("wish_stop")) {
                helper.setImageResource(R.id.iv_rv_wishacc_icon, R.drawable.wishacc_stop);
                helper.setText(R.id.tv_rv_wishacc_desc, "心愿终止");
            }
            // The time is cut from create_time exactly as in the even branch.
            helper.setText(R.id.tv_rv_wishacc_time, timeLineModel.getCreate_time().substring(11, 16));
        }
    }

    /**
     * Applies up to two colored spans to text and sets the result on numtext. Each highlight marks
     * only its first occurrence found by indexOf. A non-empty highlight that does not occur gives
     * -1, and setSpan then throws. When both highlights are empty, the TextView is not updated at
     * all.
     */
    private void StringInterceptionChangeRed(TextView numtext, String text, String highlight, String secondHighlight) {
        // Size 0 in the spans below leaves the text size unchanged, because TextAppearanceSpan
        // applies only a positive size. Only color and style change.
        ColorStateList colorStateList = ColorStateList.valueOf(Color.parseColor("#4ADAE1"));
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(text);
        if (!TextUtils.isEmpty(highlight)) {
            int bstart = text.indexOf(highlight);
            int bend = bstart + highlight.length();
            spanBuilder.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL, 0, colorStateList, null), bstart, bend, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            // Setting the text after each span lets either highlight alone update the view. With
            // both highlights, the second call sets the same builder again, now carrying both
            // spans.
            numtext.setText(spanBuilder);
        }
        if (!TextUtils.isEmpty(secondHighlight)) {
            int bstart = text.indexOf(secondHighlight);
            int bend = bstart + secondHighlight.length();
            // The nickname gets the same color as the amount, but in bold, to set it apart.
            spanBuilder.setSpan(new TextAppearanceSpan(null, Typeface.BOLD, 0, colorStateList, null), bstart, bend, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            numtext.setText(spanBuilder);
        }
    }
}
