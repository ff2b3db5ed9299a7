/*
 * Builds the rows of a user's profile editor once, from one UserInfo, and shows them in a
 * RecyclerView. The constructor inflates seven row views in a fixed order (avatar, nickname,
 * gender, birthday, email, intro, logout) into viewList, and each bind just moves the prebuilt
 * view for that position into a holder's container. The nickname, email and intro rows start an
 * Activity for a result, while the avatar, gender and birthday rows open dialogs. Gender and
 * birthday send an edit request and update both the UserInfo and the row text only on success. The
 * logout row clears the stored token and opens the login screen.
 */
package me.thisone.app.adapter;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.thisone.app.R;
import me.thisone.app.common.Constants;
import me.thisone.app.model.Gender;
import me.thisone.app.model.UserInfo;
import me.thisone.app.model.networks.ResponseHandler;
import me.thisone.app.ui.activity.EditEmailActivity;
import me.thisone.app.ui.activity.EditIntroAcitivty;
import me.thisone.app.ui.activity.EditNickNameActivity;
import me.thisone.app.ui.activity.LoginActivity;
import me.thisone.app.util.DateUtil;
import me.thisone.app.util.DialogUtil;
import me.thisone.app.util.SharedPreferencesUtil;
import me.thisone.app.util.TipsUtil;
import me.thisone.app.util.UmSocailUtil;
import me.thisone.app.util.VolleyUtil;

public class ProfileRecyclerViewAdapter extends RecyclerView.Adapter<ProfileRecyclerViewAdapter.SimpleViewHolder> {
    /**
     * Held as an Activity, not a plain Context, because rows call startActivityForResult on it.
     */
    private Activity context;
    private LayoutInflater layoutInflater;
    /**
     * Prebuilt row views indexed by adapter position; binding reuses these instances instead of
     * creating new ones.
     */
    private List<View> viewList;
    /**
     * Passed to the avatar upload dialog, and read from the field only when the avatar row is
     * clicked.
     */
    private Handler handler;

    public ProfileRecyclerViewAdapter(Activity context, UserInfo user, Handler handler) {
        this.context = context;
        // Must be set before produceUserProfileViewList runs, because every row is inflated
        // through it. The handler can be assigned afterwards, since the click listeners read that
        // field only at click time.
        layoutInflater = LayoutInflater.from(context);
        viewList = produceUserProfileViewList(user);
        this.handler = handler;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the holder's view itself; the row
        // content is added later in onBindViewHolder.
        View view = layoutInflater.inflate(R.layout.profile_list_item, parent, false);
        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {
        // The same View instance is added to a container on every bind, so it first leaves the
        // holder it was bound to before, and a reused holder drops the row it held.
        View row = viewList.get(position);
        if (row.getParent() != null) {
            ((ViewGroup) row.getParent()).removeView(row);
        }
        holder.itemContainer.removeAllViews();
        holder.itemContainer.addView(row);
    }

    @Override
    public int getItemCount() {
        return viewList == null ? 0 : viewList.size();
    }

    /**
     * Each listener captures user and calls its getters at click time. So values later set on the
     * same UserInfo, for example by setGenderResult, are the ones passed to the edit screens.
     */
    private List<View> produceUserProfileViewList(final UserInfo user) {
        List<View> results = new ArrayList<>();

        View avatarItemView = layoutInflater.inflate(R.layout.profile_list_avatar_item, null, false);
        SimpleDraweeView ivAvatar = (SimpleDraweeView) avatarItemView.findViewById(R.id.ivAvatar);
        ivAvatar.setImageURI(Uri.parse(user.getAvatarUrl()));
        results.add(avatarItemView);
        avatarItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.uploadAvatarDialog(context, handler);
            }
        });

        View nicknameItemView = produceNormal(R.string.edit_profile_nickname, user.getNickname());
        nicknameItemView.setId(R.id.idProfileItemNickName);
        results.add(nicknameItemView);
        nicknameItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, EditNickNameActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("INTENT_KEY_NICKNAME", user.getNickname());
                intent.putExtras(bundle);
                // The hosting Activity receives request code 500 in onActivityResult when the
                // nickname editor returns; the email row uses 400 and the intro row 600.
                context.startActivityForResult(intent, 500);
            }
        });

        View genderItemView = produceNormal(R.string.edit_profile_gender, user.getChineseGentle());
        genderItemView.setId(R.id.idProfileItemGender);
        results.add(genderItemView);
        // Looked up here so the gender callbacks can rewrite this row's value after a successful
        // request.
        final TextView genderText = (TextView) genderItemView.findViewById(R.id.tvProfileText);
        genderItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first listener picks MALE and the second FEMALE; neither changes anything
                // until the server answers.
                DialogUtil.genderPickDialog(context, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setGenderResult(Gender.MALE, user, genderText);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setGenderResult(Gender.FEMALE, user, genderText);
                    }
                });
            }
        });

        View birthdayItemView = produceNormal(R.string.edit_profile_birthday, user.getBirthdayStr());
        birthdayItemView.setId(R.id.idProfileItemBirthday);
        final TextView birthDayText = (TextView) birthdayItemView.findViewById(R.id.tvProfileText);
        results.add(birthdayItemView);
        birthdayItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is seeded from the current birthday string. The chosen date goes to
                // setBirthdayReuslt, which saves it remotely before updating the row.
                DialogUtil.datePickDialog(context, user.getBirthdayStr(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        setBirthdayReuslt(year, monthOfYear, dayOfMonth, user, birthDayText);
                    }
                });
            }
        });

        View emailItemView = produceNormal(R.string.edit_profile_email, user.getEmail());
        emailItemView.setId(R.id.idProfileItemEmail);
        results.add(emailItemView);
        emailItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, EditEmailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("INTENT_KEY_EMAIL", user.getEmail());
                intent.putExtras(bundle);
                context.startActivityForResult(intent, 400);
            }
        });

        View introItemView = produceIntroView(user.getProfile());
        introItemView.setId(R.id.idProfileItemIntro);
        results.add(introItemView);
        introItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, EditIntroAcitivty.class);
                Bundle bundle = new Bundle();
                bundle.putString("INTENT_KEY_INTRO", user.getProfile());
                intent.putExtras(bundle);
                context.startActivityForResult(intent, 600);
            }
        });

        View loginoutItemView = LayoutInflater.from(context).inflate(R.layout.profile_list_item_loginout, null, false);
        loginoutItemView.setId(R.id.idProfileItemIntro);
        results.add(loginoutItemView);
        loginoutItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the persisted token and the in-memory Constants.TOKEN_ID are cleared, so
                // neither copy survives into the login screen that opens next.
                SharedPreferencesUtil.remove("tokenId");
                Constants.TOKEN_ID = null;
                UmSocailUtil.loginout(context);
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
            }
        });

        return results;
    }

    private View produceNormal(int keyRes, String text) {
        // Inflated with no parent, so the root's layout_ attributes from XML are not applied; the
        // view gets its real parent in onBindViewHolder.
        View view = layoutInflater.inflate(R.layout.profile_list_normal_item, null, false);
        TextView tvKey = (TextView) view.findViewById(R.id.tvKey);
        TextView tvProfileText = (TextView) view.findViewById(R.id.tvProfileText);
        tvKey.setText(keyRes);
        tvProfileText.setText(text);
        return view;
    }

    /**
     * Same as produceNormal but with the intro layout, which has no key label to fill.
     */
    private View produceIntroView(String text) {
        View view = layoutInflater.inflate(R.layout.profile_list_intro_item, null, false);
        TextView tvProfileText = (TextView) view.findViewById(R.id.tvProfileText);
        tvProfileText.setText(text);
        return view;
    }

    /**
     * Sends only the gender field, as its store string, in the edit request. The UserInfo and the
     * label change only in onSuccess, so after a failed request the old gender stays shown and a
     * tip appears.
     */
    private void setGenderResult(final Gender gender, final UserInfo userInfo, final TextView tvGender) {
        ResponseHandler handler = new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                userInfo.setGender(gender.getStoreStr());
                tvGender.setText(gender.getDisplayStr());
            }

            @Override
            public void onError(VolleyError ve) {
                TipsUtil.showTips(context, "网络不太给力");
            }
        };
        VolleyUtil.sendEditProfileRequest(null, null, gender.getStoreStr(), null, null, null, handler);
    }

    private void setBirthdayReuslt(int year, int monthOfYear, int dayOfMonth, final UserInfo userInfo, final TextView tvDate) {
        // getInstance starts at the current moment, and set(year, month, day) keeps its hour,
        // minute and second, so the saved millis carry the current clock time. DatePicker months
        // are zero-based like Calendar's, so they pass through unchanged: picking 5 March 1990
        // gives monthOfYear 2 and a Calendar on 5 March 1990.
        final Calendar calendar = Calendar.getInstance();
        calendar.set(year, monthOfYear, dayOfMonth);
        ResponseHandler handler = new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                // The null checks let a caller pass no label or no model. The calendar that is
                // shown and stored here is the same one whose millis were sent.
                if (tvDate != null) {
                    tvDate.setText(DateUtil.formateDateString(calendar));
                }
                if (userInfo != null) {
                    userInfo.setBirthday(calendar.getTimeInMillis());
                }
            }

            @Override
            public void onError(VolleyError ve) {
                TipsUtil.showTips(context, "网络不太给力");
            }
        };
        // The birthday goes as epoch milliseconds in decimal text in the fourth argument; all
        // other fields are null.
        VolleyUtil.sendEditProfileRequest(null, null, null, String.valueOf(calendar.getTimeInMillis()), null, null, handler);
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        /**
         * The LinearLayout from profile_list_item that receives the prebuilt row on each bind.
         */
        LinearLayout itemContainer;

        public SimpleViewHolder(View itemView) {
            super(itemView);
            itemContainer = (LinearLayout) itemView.findViewById(R.id.itemContainer);
        }
    }
}
