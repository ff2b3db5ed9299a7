/*
 * Lets the user compose an article from a title of at most 30 characters and two pictures, then
 * publishes it with two requests. An add button records which slot is being filled and opens a
 * chooser dialog with the handler. The handler starts a camera or gallery activity whose request
 * code is that slot, and onActivityResult loads the returned image into the slot's bitmap and
 * view. On completion the clipped pictures are resized and uploaded first. Only when the server
 * returns at least two image URLs is the article created from those URLs and the title.
 */
package me.thisone.app.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.thisone.app.R;
import me.thisone.app.common.Constants;
import me.thisone.app.model.networks.BitmapUploadRequest;
import me.thisone.app.model.networks.ResponseHandler;
import me.thisone.app.model.networks.UploadImgListResponse;
import me.thisone.app.ui.view.ClipZoomImageView;
import me.thisone.app.ui.view.CustomProgressDialog;
import me.thisone.app.util.DialogUtil;
import me.thisone.app.util.FileUtil;
import me.thisone.app.util.ImageUtil;
import me.thisone.app.util.IntentUtil;
import me.thisone.app.util.Jackson;
import me.thisone.app.util.StringUtil;
import me.thisone.app.util.TipsUtil;
import me.thisone.app.util.UrlUtil;
import me.thisone.app.util.ViewUtil;
import me.thisone.app.util.VolleyUtil;

public class PublishArticleActivity extends UmengStatisticActivity implements View.OnClickListener {
    private static final String TAG = PublishArticleActivity.class.getSimpleName();

    private EditText etNewTitle;
    private TextView tvTextCount;
    /**
     * Publishing requires both bitmaps to be non-null. Each one is recycled before it is replaced
     * and again in onDestroy.
     */
    private Bitmap imageOne;
    private Bitmap imageTwo;
    /**
     * Target URIs prepared before a camera or gallery request. onActivityResult falls back to them
     * when the result intent carries no data.
     */
    private Uri imageOneUri;
    private Uri imageTwoUri;
    private View btnCompleted;
    private View btnCanclePublish;
    /**
     * These values serve both as slot ids and as the request codes passed to
     * startActivityForResult.
     */
    private static final int SELECT_IMAGE_ONE = 0;
    private static final int SELECT_IMAGE_TWO = 1;

    /**
     * Set by the add buttons before the chooser opens and read by the handler to decide which
     * slot's URI and view to use.
     */
    private int selectedImage = SELECT_IMAGE_ONE;

    private ClipZoomImageView ivImgOne;
    private ClipZoomImageView ivImgTwo;

    private ImageView ivAddOne;
    private ImageView ivAddTwo;

    private CustomProgressDialog progressDialog;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_article);

        initView();

        initEvent();
    }

    private void initView() {
        ViewUtil.hideStatusView(findViewById(R.id.statusPlaceStub), this);
        this.ivImgOne = (ClipZoomImageView) findViewById(R.id.ivPublishImgOne);
        this.ivImgTwo = (ClipZoomImageView) findViewById(R.id.ivPublishImgTwo);
        this.btnCompleted = this.findViewById(R.id.btnCompleted);
        this.etNewTitle = (EditText) this.findViewById(R.id.etNewTitle);
        this.btnCanclePublish = this.findViewById(R.id.cancelContainer);
        this.ivAddOne = (ImageView) this.findViewById(R.id.ivAddOne);
        this.ivAddTwo = (ImageView) this.findViewById(R.id.ivAddTwo);
        this.tvTextCount = (TextView) this.findViewById(R.id.tvTextCount);
        LinearLayout imageContainer = (LinearLayout) this.findViewById(R.id.imageContainer);
        // The picture area is 8/9 as tall as the window is wide; for a window 1080 px wide it is
        // 960 px tall.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtil.getWindowsWidth(this) * 8 / 9);
        imageContainer.setLayoutParams(layoutParams);
    }

    private void initEvent() {
        this.ivImgOne.setOnClickListener(this);
        this.ivImgTwo.setOnClickListener(this);
        this.btnCompleted.setOnClickListener(this);
        this.btnCanclePublish.setOnClickListener(this);
        ivAddOne.setOnClickListener(this);
        ivAddTwo.setOnClickListener(this);
        etNewTitle.addTextChangedListener(new TextWatcher() {    //add text length listener
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts down from the 30-character limit that the publish check also enforces. A
                // 32-character title shows -2 in the c3 colour; otherwise the c8 colour is used.
                int restWord = 30 - etNewTitle.getText().length();
                if (restWord < 0) {
                    tvTextCount.setTextColor(ContextCompat.getColor(PublishArticleActivity.this, R.color.thisone_c3));
                } else {
                    tvTextCount.setTextColor(ContextCompat.getColor(PublishArticleActivity.this, R.color.thisone_c8));
                }

                tvTextCount.setText(String.valueOf(restWord));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etNewTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {    //add ime listener
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // keyEvent is null for plain IME actions, so it is checked before reading the key
                // code. Returning true consumes Done or Enter after hiding the keyboard.
                if ((actionId == EditorInfo.IME_ACTION_DONE) || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    ViewUtil.hideInput(PublishArticleActivity.this, etNewTitle);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Handled message codes: 0 opens the camera, 1 opens the gallery, and 2 redisplays the bitmap
     * already held for the selected slot.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                Intent imageCapture;
                if (selectedImage == SELECT_IMAGE_ONE) {
                    // A new URI is stored for the slot before each request, because
                    // onActivityResult reads it back when the camera returns no data.
                    imageOneUri = Uri.parse(FileUtil.getRandomPicUri());
                    imageCapture = IntentUtil.getCameraIntent(imageOneUri);
                } else {
                    imageTwoUri = Uri.parse(FileUtil.getRandomPicUri());
                    imageCapture = IntentUtil.getCameraIntent(imageTwoUri);
                }
                // Using the slot as the request code lets onActivityResult route the image to the
                // right slot.
                startActivityForResult(imageCapture, selectedImage);
            } else if (msg.what == 1) {
                Intent imageGallery;
                if (selectedImage == SELECT_IMAGE_ONE) {
                    imageOneUri = Uri.parse(FileUtil.getRandomPicUri());
                    imageGallery = IntentUtil.getGallaryIntent(imageOneUri);
                } else {
                    imageTwoUri = Uri.parse(FileUtil.getRandomPicUri());
                    imageGallery = IntentUtil.getGallaryIntent(imageTwoUri);
                }
                startActivityForResult(imageGallery, selectedImage);
            } else if (msg.what == 2) {
                if (PublishArticleActivity.this.selectedImage == SELECT_IMAGE_ONE) {
                    ivImgOne.setImageBitmap(imageOne);
                } else {
                    ivImgTwo.setImageBitmap(imageTwo);
                }

            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivAddOne:
                selectedImage = SELECT_IMAGE_ONE;

                //choose a image
                DialogUtil.uploadAvatarDialog(PublishArticleActivity.this, handler);
                break;
            case R.id.ivAddTwo:
                selectedImage = SELECT_IMAGE_TWO;

                DialogUtil.uploadAvatarDialog(PublishArticleActivity.this, handler);
                break;
            case R.id.btnCompleted:     //send the data to server
                // Both slots must hold a loaded bitmap before the title is checked at all.
                if (imageOne != null && imageTwo != null) {
                    String newsTitle = etNewTitle.getText().toString().trim();

                    //its can be null or null string
                    if (StringUtil.isBlank(newsTitle)) {
                        TipsUtil.showTips(PublishArticleActivity.this, "题目不能为空");
                        break;
                    } else if (newsTitle.length() > 30) {
                        TipsUtil.showTips(PublishArticleActivity.this, "字数过长");
                        break;
                    }

                    List<Bitmap> bitmapList = new ArrayList<>();
                    // What is uploaded is each view's clip() result, not the originally loaded
                    // bitmaps.
                    bitmapList.add(ivImgOne.clip());
                    bitmapList.add(ivImgTwo.clip());

                    progressDialog = new CustomProgressDialog.Builder(this).setMessage("发布中...").create();
                    // The dialog cannot be cancelled by the user. Every callback path of the
                    // upload and create requests dismisses it.
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    sendUploadArticleBitmapRequest(bitmapList, newsTitle);

                } else {
                    TipsUtil.showTips(PublishArticleActivity.this, "图片不能为空");
                }
                break;
            case R.id.cancelContainer:
                this.setResult(RESULT_CANCELED);
                finish();
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, String.format("onActivityResult resultCode: [%d], requestCode: [%d]", resultCode, requestCode));

        if (resultCode == RESULT_OK) {
            final ImageView imageView;
            // Any request code other than SELECT_IMAGE_TWO is treated as the first slot.
            if (requestCode == SELECT_IMAGE_TWO) {
                imageView = ivImgTwo;
            } else {
                imageView = ivImgOne;
            }

            Uri uri = null;
            if (null != data) {
                uri = data.getData();
            }
            // With no URI in the result, the image is expected at the location prepared before the
            // request was started.
            if (uri == null) {
                //no data returned, so use the uri prepared before starting the request
                if (requestCode == SELECT_IMAGE_ONE) {
                    uri = imageOneUri;
                } else {
                    uri = imageTwoUri;
                }
            }

            if (uri != null) {
                // Loading is asynchronous and targets 720x1280, so the slot's bitmap and view are
                // only updated in the callback.
                imageLoader.loadImage(uri.toString(), new ImageSize(720, 1280), Constants.photoOption, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (requestCode == SELECT_IMAGE_ONE) {
                            // The previous bitmap for this slot is recycled before the new one
                            // takes its place, so only the latest image stays in memory.
                            if (imageOne != null && !imageOne.isRecycled()) {
                                imageOne.recycle();
                            }

                            imageOne = loadedImage;

                        } else {
                            if (imageTwo != null && !imageTwo.isRecycled()) {
                                imageTwo.recycle();
                            }

                            imageTwo = loadedImage;
                        }

                        imageView.setImageBitmap(loadedImage);

                        Log.d(TAG, String.format("AFFTER, WIDTH: [%d], HEIGHT: [%d]", loadedImage.getWidth(), loadedImage.getHeight()));
                    }
                });
            }
        }
    }

    public void sendUploadArticleBitmapRequest(final List<Bitmap> bitmaps, final String title) {
        //first resize the images, then upload them
        final List<Bitmap> resizedBitmaps = new ArrayList<>();
        for (Bitmap elem : bitmaps) {
            resizedBitmaps.add(ImageUtil.resizeBitmap(elem, 720, 1280));
        }

        // Removing the listener blocks a second submit while requests are in flight. Every
        // success, failure and parse-error path puts it back.
        this.btnCompleted.setOnClickListener(null);
        BitmapUploadRequest request = VolleyUtil.generateBitmapUploadRequest(UrlUtil.getCreateArticleUrl(Constants.TOKEN_ID), resizedBitmaps, new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                // The upload has answered, so both the clipped and the resized lists are released
                // whatever the outcome.
                ImageUtil.recycleBitmaps(resizedBitmaps);
                ImageUtil.recycleBitmaps(bitmaps);

                try {
                    UploadImgListResponse uploadImgListResponse = Jackson.fromJsonString(response, UploadImgListResponse.class);
                    // Entries 0 and 1 are read only after the result code is 200, a result exists
                    // and totalCount is at least 2. With totalCount 1 the dialog closes and the
                    // button is re-enabled, but no tip is shown.
                    if (200 == uploadImgListResponse.getResultInfo().getResultCode() && uploadImgListResponse.getResult() != null && uploadImgListResponse.getResult().getTotalCount() >= 2) {
                        //send the content request
                        Map<String, String> params = new HashMap<>();
                        params.put("token", Constants.TOKEN_ID);
                        params.put("title", title);
                        params.put("pic_one_url", uploadImgListResponse.getResult()
                                .getList().get(0).getUrl());
                        params.put("pic_two_url", uploadImgListResponse.getResult()
                                .getList().get(1).getUrl());


                        // The second request creates the article from the token, the title and the
                        // two uploaded image URLs.
                        VolleyUtil.sendStringUtf8Request(Request.Method.POST, UrlUtil.getUrl("/articles/create"), params, new ResponseHandler() {
                            @Override
                            public void onSuccess(String response) {
                                TipsUtil.showTips(PublishArticleActivity.this, "发布成功");
                                btnCompleted.setOnClickListener(PublishArticleActivity.this);

                                progressDialog.dismiss();

                                // RESULT_OK tells the launching screen that an article was
                                // actually published; cancelling returns RESULT_CANCELED instead.
                                setResult(RESULT_OK);
                                finish();
                            }

                            @Override
                            public void onError(VolleyError ve) {
                                progressDialog.dismiss();
                                TipsUtil.showTips(PublishArticleActivity.this, "发布失败");
                                btnCompleted.setOnClickListener(PublishArticleActivity.this);

                            }
                        });

                    } else {
                        progressDialog.dismiss();
                        btnCompleted.setOnClickListener(PublishArticleActivity.this);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "respone parse failed.", e);
                    progressDialog.dismiss();
                    btnCompleted.setOnClickListener(PublishArticleActivity.this);
                }

            }

            @Override
            public void onError(VolleyError ve) {
                // On upload failure the same cleanup runs as on success, and the user is shown a
                // failure tip.
                ImageUtil.recycleBitmaps(resizedBitmaps);
                ImageUtil.recycleBitmaps(bitmaps);

                progressDialog.dismiss();
                btnCompleted.setOnClickListener(PublishArticleActivity.this);

                TipsUtil.showTips(PublishArticleActivity.this, "上传图片失败");
            }
        });

        // The request only starts once it is added to the application-wide Volley queue.
        MissCaoApplication.getRequestQueue().add(request);
    }

    @Override
    protected void onDestroy() {
        // Releases whichever slot bitmaps are still held when the screen is destroyed.
        ImageUtil.recycleBitmap(imageOne);
        ImageUtil.recycleBitmap(imageTwo);

        super.onDestroy();
    }
}
