/*
 * Lets the signed-in user change the avatar and the text fields of their profile, shown as a list
 * of rows built by ProfileRecyclerViewAdapter. The adapter posts to the handler to start a camera
 * or gallery pick. onActivityResult then chains that pick into a crop, and the cropped image into
 * an upload, after which the avatar view shows the cropped file. Results that carry a new email,
 * nickname or intro update both the user object and the matching row text.
 */
package me.thisone.app.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.marshalchen.ultimaterecyclerview.ui.DividerItemDecoration;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import me.thisone.app.R;
import me.thisone.app.adapter.ProfileRecyclerViewAdapter;
import me.thisone.app.common.Constants;
import me.thisone.app.model.UserInfo;
import me.thisone.app.model.networks.BitmapUploadRequest;
import me.thisone.app.model.networks.ResponseHandler;
import me.thisone.app.model.networks.UploadAvatarResponse;
import me.thisone.app.util.FileUtil;
import me.thisone.app.util.IntentUtil;
import me.thisone.app.util.Jackson;
import me.thisone.app.util.SharedPreferencesUtil;
import me.thisone.app.util.TipsUtil;
import me.thisone.app.util.UrlUtil;
import me.thisone.app.util.ViewUtil;
import me.thisone.app.util.VolleyUtil;

public class EditProfileActivity extends ToolbarActivity {
    public static final String TAG = EditProfileActivity.class.getSimpleName();

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private RecyclerView profileList;
    private ProfileRecyclerViewAdapter viewAdapter;
    private UserInfo user;
    private Uri imageUri;
    private Uri outputUri;
    /**
     * Receives pick requests from the adapter: what 0 opens the camera with request code 100, and
     * any other value opens the gallery with code 200. A fresh target URI is made for every
     * message and kept in imageUri, so onActivityResult can fall back to it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            imageUri = Uri.parse(FileUtil.getRandomPicUri());
            if (msg.what == 0) {
                Log.d(TAG, "CAMERA");
                startActivityForResult(IntentUtil.getCameraIntent(imageUri), 100);
            } else {
                Log.d(TAG, "GALLARY");
                startActivityForResult(IntentUtil.getGallaryIntent(imageUri), 200);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        // initIntent must run before initData because the adapter is built around user. initView
        // must also run before initData because it looks up the list the adapter is attached to.
        initIntent();
        initView();
        initToolbar();
        initData();
    }

    private void initIntent() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The user is taken from Constants.myUserInfo first, then from the INTENT_KEY_USER extra,
        // then from SharedPreferencesUtil, stopping at the first non-null value.
        if (Constants.myUserInfo != null) {
            user = Constants.myUserInfo;
        } else {
            user = bundle != null ? (UserInfo) bundle.get("INTENT_KEY_USER") : null;
            if (user == null) {
                user = SharedPreferencesUtil.getUserInfo(Constants.myUserInfo);
            }
        }
    }

    private void initView() {
        ViewUtil.hideStatusView(findViewById(R.id.statusPlaceStub), this);
        profileList = (RecyclerView) findViewById(R.id.proflileList);
        profileList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL_LIST));
    }

    private void initData() {
        viewAdapter = new ProfileRecyclerViewAdapter(this, user, handler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        profileList.setLayoutManager(layoutManager);
        profileList.setAdapter(viewAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, String.format("onActivityResult resultCode: [%d], requestCode: [%d]", resultCode, requestCode));
        // Any result other than RESULT_OK, including a cancelled camera, gallery or crop screen,
        // is ignored and leaves the profile as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100 || requestCode == 200) {
                Uri uri = null;
                if (data != null) {
                    uri = data.getData();
                }
                // When the result intent has no data URI, the picture is read from the URI that
                // was handed to the camera or gallery intent.
                if (uri == null) {
                    uri = imageUri;
                }
                // The crop writes to its own new random file, so the picked image is not
                // overwritten; outputUri is kept as the fallback for request 300.
                outputUri = Uri.parse(FileUtil.getRandomPicUri());
                Intent intent = IntentUtil.getCropIntent(uri, outputUri);
                startActivityForResult(intent, 300);
            } else if (requestCode == 300) {
                Uri uri = null;
                if (data != null) {
                    uri = data.getData();
                }
                if (uri == null) {
                    uri = outputUri;
                }
                if (uri != null) {
                    Log.d(TAG, "URI: " + uri.toString());
                    // The cropped image is decoded at a target size of 100 by 100 and uploaded
                    // only after loading completes, so a failed load sends nothing.
                    imageLoader.loadImage(uri.toString(), new ImageSize(100, 100), Constants.photoOption, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            sendUploadAvatarRequest(loadedImage, imageUri);
                        }
                    });
                }
            } else if (requestCode == 400) {
                // Codes 400, 500 and 600 each carry one edited text under their own key; user is
                // updated in memory and the visible row text is replaced.
                if (data != null && data.getExtras() != null) {
                    String email = data.getExtras().getString("INTENT_KEY_EMAIL");
                    if (user != null) {
                        user.setEmail(email);
                    }
                    setItemText(R.id.idProfileItemEmail, email);
                }
            } else if (requestCode == 500) {
                if (data != null && data.getExtras() != null) {
                    String nickName = data.getExtras().getString("INTENT_KEY_NICKNAME");
                    if (user != null) {
                        user.setNickname(nickName);
                    }
                    setItemText(R.id.idProfileItemNickName, nickName);
                }
            } else if (requestCode == 600) {
                if (data != null && data.getExtras() != null) {
                    String intro = data.getExtras().getString("INTENT_KEY_INTRO");
                    if (user != null) {
                        user.setProfile(intro);
                    }
                    setItemText(R.id.idProfileItemIntro, intro);
                }
            }
        }

    }

    /**
     * Finds the row layout by id and sets the text of its tvProfileText child; a null string
     * leaves the old text shown.
     */
    private void setItemText(int itemId, String s) {
        LinearLayout item = (LinearLayout) findViewById(itemId);
        TextView tvProfileText = (TextView) item.findViewById(R.id.tvProfileText);
        if (tvProfileText != null && s != null) {
            tvProfileText.setText(s);
        }
    }

    /**
     * Sends the bitmap as a one-element list to the avatar upload URL through the application
     * request queue. imageUri is the string of the local cropped image, and that local image, not
     * a server copy, is what gets displayed on success.
     */
    public void sendUploadAvatarRequest(Bitmap bitmap, final String imageUri) {
        List<Bitmap> bitmaps = new ArrayList<>();
        bitmaps.add(bitmap);
        BitmapUploadRequest request = VolleyUtil.generateBitmapUploadRequest(UrlUtil.getUploadAvatarUrl(), bitmaps, new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    UploadAvatarResponse uploadAvatarResponse = Jackson.fromJsonString(response, UploadAvatarResponse.class);
                    // The avatar view changes only when the result code is 200 and a result object
                    // is present; other codes and parse failures are only logged, with no tip to
                    // the user.
                    if (200 == uploadAvatarResponse.getResultInfo().getResultCode()) {
                        if (uploadAvatarResponse.getResult() != null) {
                            ImageView imageView = (ImageView) findViewById(R.id.ivAvatar);
                            imageLoader.displayImage(imageUri, imageView, Constants.avatarImageOptions);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "respone parse failed.", e);
                }
            }

            @Override
            public void onError(VolleyError ve) {
                TipsUtil.showTips(EditProfileActivity.this, "上传图片失败");
            }
        });
        MissCaoApplication.getRequestQueue().add(request);
    }

    @Override
    protected String getToolbarTitle() {
        return "编辑资料";
    }


}
