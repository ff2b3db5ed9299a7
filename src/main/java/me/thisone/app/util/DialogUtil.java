/*
 * Builds and shows CustomDialog popups for the avatar source, birth date, gender, report reason,
 * share target and app update. Most items run an action and then dismiss their dialog, and
 * wrapGenderOnClickListener provides that wrapping for the gender and share dialogs. Results reach
 * the caller through a Handler message (avatar), a supplied listener (date, gender, share), or
 * direct calls to VolleyUtil and UpdateAppService (report, update).
 */
package me.thisone.app.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import java.util.Calendar;

import me.thisone.app.R;
import me.thisone.app.servcie.UpdateAppService;
import me.thisone.app.ui.view.CustomDialog;

public class DialogUtil {

    public final static String TAG = DialogUtil.class.getSimpleName();

    /**
     * The caller's handler receives what=1 for the gallery and what=0 for the camera; the message
     * is posted before the dialog closes.
     */
    public static void uploadAvatarDialog(final Activity activity, final Handler handler) {
        View view = LayoutInflater.from(activity).inflate(R.layout.pick_pic_list, null, false);
        View gallary = view.findViewById(R.id.gallary);
        View camera = view.findViewById(R.id.camera);

        final CustomDialog customDialog = new CustomDialog.Builder(activity).setContentView(view).create();
        gallary.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                handler.sendEmptyMessage(1);
                customDialog.dismiss();
            }
        });

        camera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                handler.sendEmptyMessage(0);
                customDialog.dismiss();
            }
        });
        customDialog.show();
    }
    /**
     * initDate is parsed with the birthday format, and a string that cannot be parsed opens the
     * picker on today. The listener receives a zero-based month.
     */
    public static void datePickDialog(Context context, String initDate, DatePickerDialog.OnDateSetListener dateSetListener) {
        Calendar calendar = DateUtil.parseDateStrToCalendar(initDate);

        int initYear = calendar.get(Calendar.YEAR);
        int initMonth = calendar.get(Calendar.MONTH);
        int initDay = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, dateSetListener, initYear, initMonth, initDay);

        datePickerDialog.show();
    }


    /**
     * Each supplied listener runs before the dialog is dismissed, through
     * wrapGenderOnClickListener.
     */
    public static void genderPickDialog(Context context, View.OnClickListener clickMale, View.OnClickListener clickFemale) {
        View view = LayoutInflater.from(context).inflate(R.layout.gender_list, null, false);
        View male = view.findViewById(R.id.male);
        View female = view.findViewById(R.id.female);

        final CustomDialog customDialog = new CustomDialog.Builder(context).setContentView(view).create();
        male.setOnClickListener(wrapGenderOnClickListener(customDialog, clickMale));
        female.setOnClickListener(wrapGenderOnClickListener(customDialog, clickFemale));

        customDialog.show();
    }

    /**
     * The three rows send report types 1, 2 and 3 for articleId, with null as the last argument,
     * and then close the dialog.
     */
    public static void reportDialog(final Context context, final String articleId) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_report, null, false);
        View typeOne = view.findViewById(R.id.reportTypeOne);
        View typeTwo = view.findViewById(R.id.reportTypeTwo);
        View typeThree = view.findViewById(R.id.reportTypeThree);

        final CustomDialog customDialog = new CustomDialog.Builder(context).setContentView(view).create();

        typeOne.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                VolleyUtil.sendArticleReport(context, articleId, 1, null);
                customDialog.dismiss();
            }});
        typeTwo.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                VolleyUtil.sendArticleReport(context, articleId, 2, null);
                customDialog.dismiss();
            }});
        typeThree.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                VolleyUtil.sendArticleReport(context, articleId, 3, null);
                customDialog.dismiss();
            }});

        customDialog.show();
    }



    /**
     * Runs the wrapped listener first and dismisses afterwards. listener must be non-null, since
     * it is called without a check.
     */
    public static View.OnClickListener wrapGenderOnClickListener(final Dialog dialog, final View.OnClickListener listener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        };
    }

    /**
     * The share statistic is recorded when the dialog opens, before any target is picked. All six
     * items, including report, share one listener, which must tell them apart by the clicked view.
     * With a null listener the items do nothing when tapped.
     */
    public static void shareDialog(final Context activity, final View.OnClickListener onClickListener, String sharePage) {
        StatisticUtil.statisticSocialShare(activity, sharePage);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_share_pick, null);

        final CustomDialog customDialog = new CustomDialog.Builder(activity)
                                            .setTitle(activity.getString(R.string.thisone_share_to))
                                            .setContentView(contentView)
                                            .create();

        if (onClickListener != null) {
            View.OnClickListener listener = wrapGenderOnClickListener(customDialog, onClickListener);
            contentView.findViewById(R.id.weibo).setOnClickListener(listener);
            contentView.findViewById(R.id.qqzone).setOnClickListener(listener);
            contentView.findViewById(R.id.qqFriend).setOnClickListener(listener);
            contentView.findViewById(R.id.weixinCircle).setOnClickListener(listener);
            contentView.findViewById(R.id.weixinFriend).setOnClickListener(listener);
            contentView.findViewById(R.id.report).setOnClickListener(listener);
        }

        customDialog.show();
    }

    /**
     * Confirm starts the update service with url and closes the dialog only when isMust is false.
     * The negative button dismisses it in every case.
     */
    public static void updateDialog(final Activity activity, final String url, final boolean isMust) {
        CustomDialog dialog = new CustomDialog.Builder(activity)
                                .setMessage(R.string.thisone_has_update)
                                .setPositiveButton(activity.getString(R.string.thisone_confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        UpdateAppService.startUpdateAppService(activity, url);
                                        if(!isMust) {
                                            dialogInterface.dismiss();
                                        }
                                    }
                                })
                                .setNegativeButton(activity.getString(R.string.thisone_say_other_day), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                })
                                .create();

        dialog.show();
    }

}
