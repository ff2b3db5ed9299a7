/*
 * Binds an ArticleInfo to a two-option voting card: title, an optional "n/total" counter, the vote
 * total, both option images, and the author's avatar and nickname. When the article has no choice
 * yet (-1), the two option images get listeners that record a vote, send it to the server, animate
 * the percentage rings and post the card's position to a Handler. Otherwise the card is drawn in
 * its voted state with fixed percentages. The optionAlphaMask view holds the rings and check
 * marks, so showPercents and showSelected look up those ids inside the mask they are given.
 */
package me.thisone.app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import me.thisone.app.R;
import me.thisone.app.common.Constants;
import me.thisone.app.model.ArticleInfo;
import me.thisone.app.model.UserInfo;
import me.thisone.app.ui.activity.OtherUserArticleListActivity;
import me.thisone.app.ui.view.CircleProgressBar;
import me.thisone.app.ui.view.ColorfulRingProgressView;

public class ArticleViewUtil {
    public final static String TAG = ArticleViewUtil.class.getSimpleName();

    /**
     * Makes the mask visible and wraps each ring and text pair in a CircleProgressBar. With
     * needAnimate the values go through AnimatorUtil; otherwise they are set at once. Every lookup
     * is inside mask, so mask must contain both rings and both text views.
     */
    public static void showPercents(final View mask, final ArticleInfo article, boolean needAnimate) {
        mask.setVisibility(View.VISIBLE);

        ColorfulRingProgressView pvLeft = (ColorfulRingProgressView) mask.findViewById(R.id.pvOptionOnePercent);
        TextView tvLeft = (TextView) mask.findViewById(R.id.tvOptionOnePercent);
        CircleProgressBar circleProgressBarOne = new CircleProgressBar(pvLeft , tvLeft);

        ColorfulRingProgressView pvRight = (ColorfulRingProgressView) mask.findViewById(R.id.pvOptionTwoPercent);
        TextView tvRight = (TextView) mask.findViewById(R.id.tvOptionTwoPercent);
        CircleProgressBar circleProgressBarTwo = new CircleProgressBar(pvRight , tvRight);

        if (needAnimate) {
            AnimatorUtil.progressBarAnimate(circleProgressBarOne, article.getPercentOne());
            AnimatorUtil.progressBarAnimate(circleProgressBarTwo, article.getPercentTwo());
        } else {
            circleProgressBarOne.setProgress(article.getPercentOne());
            circleProgressBarTwo.setProgress(article.getPercentTwo());
        }
    }

    /**
     * Any choice other than 0, including the unvoted -1, shows the second check mark. This method
     * only turns a check on and never hides the other one.
     */
    public static void showSelected(View mask, ArticleInfo article) {
        if (article.getChoice() == 0) {
            mask.findViewById(R.id.ivOneSelected).setVisibility(View.VISIBLE);
        } else {
            mask.findViewById(R.id.ivTwoSelected).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The returned listener opens OtherUserArticleListActivity with the user serialized under
     * "INTENT_KEY_USER"; context must be able to start an activity.
     */
    public static View.OnClickListener getAvatarListener(final Context context, final UserInfo avatarUser) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OtherUserArticleListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("INTENT_KEY_USER", avatarUser);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        };
    }

    /**
     * Short form that skips the position text: it passes totalCount 0 and needPosition false.
     */
    public static void setArticleViewData(Context context, View articleView, ArticleInfo article, int position, Handler vpHandler){
        setArticleViewData(context, articleView, article, position, 0, vpHandler, false);
    }

    /**
     * Does nothing when article is null. The article's user and both selections are dereferenced
     * directly, so they must be non-null.
     */
    public static void setArticleViewData(Context context, View articleView, ArticleInfo article, int position,
                                          int totalCount, Handler vpHandler, boolean needPosition){
        if (article != null) {
            View.OnClickListener avatarListener = getAvatarListener(context, article.getUser());

            //Set title(text)
            TextView tvTopic = (TextView)articleView.findViewById(R.id.tvTopic);
            tvTopic.setText(article.getTitle());

            if (needPosition) {
                //Set position(text)
                TextView tvTopicNum = (TextView)articleView.findViewById(R.id.tvTopicNum);
                // position is zero-based, so position 2 with totalCount 10 displays "3/10".
                tvTopicNum.setText(String.format("%d/%d", position + 1 , totalCount));
            }

            //Set total vote(text)
            TextView tvFavorNum = (TextView)articleView.findViewById(R.id.tvFavorNum);
            tvFavorNum.setText(String.format("%d人投票", article.getTotalVote()));

            //set option image(fresco)
            SimpleDraweeView ivOptionOne = (SimpleDraweeView)articleView.findViewById(R.id.ivOptionOne);
            SimpleDraweeView ivOptionTwo = (SimpleDraweeView)articleView.findViewById(R.id.ivOptionTwo);
            ivOptionOne.setImageURI(Uri.parse(article.getSelectionOne().getImageUrl()));
            ivOptionTwo.setImageURI(Uri.parse(article.getSelectionTwo().getImageUrl()));

            //Set avatar(fresco)
            SimpleDraweeView ivPortrait = (SimpleDraweeView)articleView.findViewById(R.id.ivPotrait);
            ivPortrait.setImageURI(Uri.parse(article.getUser().getAvatarUrl()));

            //Set User name(text)
            TextView tvUserName = (TextView)articleView.findViewById(R.id.tvUser);
            tvUserName.setText(article.getUser().getNickname());

            if (avatarListener != null){
                tvUserName.setOnClickListener(avatarListener);
                ivPortrait.setOnClickListener(avatarListener);
            }

            //option select
            final ImageView checkOne = (ImageView)articleView.findViewById(R.id.ivOneSelected);
            final ImageView checkTwo = (ImageView)articleView.findViewById(R.id.ivTwoSelected);
            final LinearLayout mask = (LinearLayout) articleView.findViewById(R.id.optionAlphaMask);

            //Vote
            if (article.getChoice() == -1) { //not vote yet

                mask.setVisibility(View.INVISIBLE);

                // "LEFT" and "RIGHT" are the statistic labels, and 0 and 1 are the choice values
                // stored on the article.
                ivOptionOne.setOnClickListener(checkListener(context, mask, checkOne, article, tvFavorNum, position, vpHandler, ivOptionOne, ivOptionTwo, "LEFT", 0));
                ivOptionTwo.setOnClickListener(checkListener(context, mask, checkTwo, article, tvFavorNum, position, vpHandler, ivOptionOne, ivOptionTwo, "RIGHT", 1));

            } else { //voted

                mask.setVisibility(View.VISIBLE);

                //select left or right
                if(article.getChoice() == 0) {
                    checkOne.setVisibility(View.VISIBLE);
                } else if(article.getChoice() == 1) {
                    checkTwo.setVisibility(View.VISIBLE);
                }

                showPercents(mask, article, false);

                // Clearing the listeners means a voted card cannot take another vote through
                // listeners set earlier on the same views.
                ivOptionOne.setOnClickListener(null);
                ivOptionTwo.setOnClickListener(null);
            }
        }
    }

    /**
     * The returned listener performs one vote in order: log the statistic, reveal the mask and the
     * check, update the article, send the request, animate the percentages, post the position,
     * then remove both option listeners so the card takes only one vote.
     */
    private static View.OnClickListener checkListener(final Context context, final LinearLayout mask, final ImageView checkImage, final ArticleInfo article, final TextView tvFavorNum, final int position, final Handler vpHandler, final View ivOptionOne, final View ivOptionTwo, final String statisticValue, final int choice){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticUtil.statisticArticleCheck(context, statisticValue);

                mask.setVisibility(View.VISIBLE);
                checkImage.setVisibility(View.VISIBLE);

                // addChoice runs before getTotalVote is read, so the text shows the article's
                // totals as they stand after this vote.
                article.setChoice(choice);
                article.addChoice(choice);
                tvFavorNum.setText(String.format("%d人投票", article.getTotalVote()));

                // The request sends the tapped option's selection id.
                VolleyUtil.sendVoteRequst(Constants.TOKEN_ID, article.getId(), (choice == 0 ? article.getSelectionOne() : article.getSelectionTwo()).getId());

                // Percentages are read only after the article has been updated, so the animated
                // rings reflect this vote.
                showPercents(mask, article, true);

                // The handler receives this card's position after a delay, which leaves time for
                // the ring animation to play.
                sendPositionMsg(vpHandler, position);

                ivOptionOne.setOnClickListener(null);
                ivOptionTwo.setOnClickListener(null);
            }
        };
    }

    /**
     * The message carries the boxed Integer position in obj and is delivered after 800 ms; a null
     * handler means nothing is sent.
     */
    public static void sendPositionMsg(Handler vpHandler, int position) {
        if(vpHandler != null) {
            Message msg =  Message.obtain();
            msg.obj = position;
            vpHandler.sendMessageDelayed(msg, 800);
        }
    }

    /**
     * Returns true only when both lists are non-empty and their first ids differ. For example, an
     * old list starting with id "a" and a new list starting with "b" gives true, while a null or
     * empty list gives false. The new list's first id must be non-null because equals is called on
     * it.
     */
    public static boolean hasNewArticle(List<ArticleInfo> newArticleList, List<ArticleInfo> oldArticleList) {
        if(newArticleList != null && !newArticleList.isEmpty() && oldArticleList != null && !oldArticleList.isEmpty()) {
            return !(newArticleList.get(0).getId().equals(oldArticleList.get(0).getId()));
        }
        return false;
    }
}
