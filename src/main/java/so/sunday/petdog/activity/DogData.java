/*
 * Shows and edits one dog's profile, then sends the changes to the server. On start it posts a
 * profile request and fills the name, age, weight, breed, race and stat bars from the JSON reply.
 * The age is picked in a two-column wheel dialog and the breed comes back from a child activity;
 * both write the age and mBreedId fields that Save reads later. Save builds a JSON string and
 * posts it, and on success it fetches the profile again, caches it in shared preferences and
 * finishes. A new avatar comes from the camera or the gallery, goes through the system crop intent
 * as a 250x250 bitmap, is written to external storage and is uploaded as a multipart request. An
 * integer flag passed to onGetData picks both the request parameters and how the reply is handled.
 */
package so.sunday.petdog.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import so.sunday.petdog.R;
import so.sunday.petdog.dao.DogDataDao;
import so.sunday.petdog.date.WheelMainNoHour;
import so.sunday.petdog.fragment.TaskFragment;
import so.sunday.petdog.tools.PetDogDate;
import so.sunday.petdog.utils.JsonTools;
import so.sunday.petdog.utils.MultipartRequest;
import so.sunday.petdog.utils.NetTools;
import so.sunday.petdog.utils.NormalPostRequest;
import so.sunday.petdog.utils.PetDogData;
import so.sunday.petdog.utils.PetDogPublic;
import so.sunday.petdog.utils.PetDogSharedPreferences;
import so.sunday.petdog.view.LoadingDialog;
import so.sunday.petdog.view.LoginDialog;
import so.sunday.petdog.view.MySeekBar;
import so.sunday.petdog.wheel.ChangeAddressDialog;

/**
 * The activity is its own click listener, so one onClick switch serves the header buttons, the age
 * and breed rows, the avatar, and the three buttons inside the photo dialog.
 */
public class DogData extends Activity implements View.OnClickListener {
    /**
     * Value sent as the "birthday" field on save. It is set from the server birthday through
     * PetDogDate.getDogAgeJson, or from the two wheel selections. It is null until one of those
     * runs, and string concatenation then writes the text null.
     */
    private String age;
    private TextView mVariety, mRace, mCharm, mHealth, mEXP, mLevel, mBackTitle,
            mBackConfirm, mAge;
    private ImageView mHeadView, mHeadView2;
    private EditText mName, mWeight;
    private LinearLayout mVarietyLL, mAgeLL;
    private MySeekBar mSeekCharm, mSeekHealth, mSeekEXP;
    /**
     * Dialog id that onCreateDialog turns into a date picker.
     */
    static final int DATE_DIALOG_ID = 0;
    /**
     * Birthday in yyyy-MM-dd form, taken from the server profile or from the date picker listener.
     */
    private String mAgeString;
    private WheelMainNoHour wheelMain;
    /**
     * Avatar source dialog, built anew on each avatar tap; it is closed by its cancel button and
     * after a successful upload.
     */
    private Dialog mSelectPhoto;
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private RelativeLayout mBackButton;
    /**
     * Process-wide ImageLoader singleton; onCreate initializes it before any profile reply can
     * call showImage.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Last cropped bitmap, kept so the upload success handler can show it without loading it
     * again.
     */
    private Bitmap bitmap;
    private DisplayImageOptions options;
    /**
     * Holds the parsed profile; getData writes it and then reads it back to fill the views.
     */
    private DogDataDao mDataDao = new DogDataDao();
    /**
     * One file name serves two places: the camera output in the external storage root, and the
     * saved crop under the DYLC folder.
     */
    private static final String PHOTO_FILE_NAME = "PetDog.jpg";
    private File tempFile;
    /**
     * Request codes for startActivityForResult. The breed picker uses 1 and is recognized by its
     * result code 1, not by its request code.
     */
    private static final int PHOTO_REQUEST_GALLERY = 3;
    private static final int PHOTO_REQUEST_CAMERA = 2;
    private static final int PHOTO_REQUEST_CUT = 4;
    /**
     * Sent as breed_id on save. It starts empty and is replaced by the profile reply or by the
     * breed picker.
     */
    private String mBreedId = "";
    private int mYear, mMonth, mDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dog_data);
        // Loading dialog shown during the first profile fetch; getData or the error listener
        // removes it.
        LoadingDialog.createProgressDialog(this);
        // 使用DisplayImageOption.Builder()创建DisplayImageOptions
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.find_business_headportrait_default_4_bg) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(
                        R.drawable.find_business_headportrait_default_4_bg) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(
                        R.drawable.find_business_headportrait_default_4_bg) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
                .build();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        // Both view setups must run before the request, because its reply writes into these views.
        setBackView();
        setViews();
        // Flag 0 fetches the current user's profile and passes PetDogData.UID as user_id.
        onGetData(0, PetDogData.INTERFACE_URL + "User/profile", PetDogData.UID);
    }

    private void setViews() {
        mName = (EditText) findViewById(R.id.name);
        mHeadView = (ImageView) findViewById(R.id.head_view);
        // Moves the cursor to the end of the text; getData does the same again after setting the
        // text.
        mName.setSelection(mName.length());
        mAge = (TextView) findViewById(R.id.age);
        mAgeLL = (LinearLayout) findViewById(R.id.age_ll);
        mAgeLL.setOnClickListener(this);
        mWeight = (EditText) findViewById(R.id.weight);
        mWeight.setSelection(mWeight.length());
        mVarietyLL = (LinearLayout) findViewById(R.id.variety_ll);
        mVariety = (TextView) findViewById(R.id.variety);
        mRace = (TextView) findViewById(R.id.race);
        mCharm = (TextView) findViewById(R.id.text_charm);
        mHealth = (TextView) findViewById(R.id.text_health);
        mEXP = (TextView) findViewById(R.id.text_exp);
        mHeadView2 = (ImageView) findViewById(R.id.head_view_2);
        mLevel = (TextView) findViewById(R.id.level);
        mSeekEXP = (MySeekBar) findViewById(R.id.seekbar_exp);
        mSeekCharm = (MySeekBar) findViewById(R.id.seekbar_charm);
        mSeekHealth = (MySeekBar) findViewById(R.id.seekbar_health);
        mVarietyLL.setOnClickListener(this);
        mHeadView.setOnClickListener(this);
    }

    private void setBackView() {
        mBackButton = (RelativeLayout) findViewById(R.id.button_back);
        mBackTitle = (TextView) findViewById(R.id.button_title);
        mBackConfirm = (TextView) findViewById(R.id.button_confirm);
        // Header title and confirm-button label for this screen.
        mBackTitle.setText("狗狗资料");
        mBackConfirm.setText("保存");
        mBackButton.setOnClickListener(this);
        mBackConfirm.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_view:// 修改头像
                // The dialog's photo, gallery and cancel buttons are wired to this same onClick,
                // so their ids are handled by the cases below.
                View view = LayoutInflater.from(this).inflate(
                        R.layout.dialog_change_head, null);
                TextView photo = (TextView) view.findViewById(R.id.photo);
                TextView cancel = (TextView) view.findViewById(R.id.cancel);
                TextView gallery = (TextView) view.findViewById(R.id.gallery);
                photo.setOnClickListener(this);
                cancel.setOnClickListener(this);
                gallery.setOnClickListener(this);
                mSelectPhoto = new Dialog(this, R.style.Theme_CustomDialog2);
                mSelectPhoto.setContentView(view);
                mSelectPhoto.show();
                Display display = getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
                WindowManager.LayoutParams lp = mSelectPhoto.getWindow().getAttributes();
                // On a display 1080 pixels wide the dialog gets 940 pixels. The attributes are
                // changed after show(), once the window exists.
                lp.width = display.getWidth() - 140; // 设置对话框的宽度为屏幕宽度减140
                mSelectPhoto.getWindow().setAttributes(lp);
                break;
            case R.id.gallery:
                gallery();
                break;
            case R.id.photo:
                camera();
                break;
            case R.id.age_ll:
                ChangeAddressDialog mChangeAddressDialog = new ChangeAddressDialog(this);
                mChangeAddressDialog.show();
                mChangeAddressDialog.setAddresskListener(new ChangeAddressDialog.OnAddressCListener() {
                    @Override
                    public void onClick(String province, String city) {
                        mAge.setText(province + city);
                        // Drops the last character of the first selection and the last two of the
                        // second. For example, "12a" and "4bc" give "12,4". The first selection
                        // needs at least one character and the second at least two, or substring
                        // throws.
                        age = province.substring(0, province.length() - 1) + "," + city.substring(0, city.length() - 2);
                    }
                });
                break;
            case R.id.variety_ll:
                // The result comes back in onActivityResult, where result code 1 marks a breed
                // pick.
                startActivityForResult(new Intent(this, SelectVariety.class), 1);
                break;
            case R.id.cancel:
                // mSelectPhoto is set whenever this button can be pressed, because the button
                // lives inside that dialog.
                mSelectPhoto.cancel();
                break;
            case R.id.button_back:
                onBackPressed();
                break;
            case R.id.button_confirm:
                String name = mName.getText().toString().trim();
                String weight = mWeight.getText().toString().trim();
                // Name and weight must be non-empty after trimming. Otherwise a toast is shown and
                // nothing is sent.
                if (name.length() < 1) {
                    PetDogPublic.showToast(this, "昵称不能为空!");
                } else if (weight.length() < 1) {
                    PetDogPublic.showToast(this, "体重不能为空!");
                } else {
                    // 转义用户输入，避免破坏JSON结构
                    name = JSONObject.quote(name);
                    // quote wraps the text in double quotes and escapes it; cutting the first and
                    // last character keeps only the escaped body. For example, a"b becomes "a\"b"
                    // and then a\"b.
                    name = name.substring(1, name.length() - 1);
                    weight = JSONObject.quote(weight);
                    weight = weight.substring(1, weight.length() - 1);
                    String marks = "\"";
                    String marks1 = marks + ":" + marks;
                    String marks2 = marks + "," + marks;
                    String data = "{";
                    // With name Rex, age "3,6", weight 12 and breed 5 this gives
                    // {"nickname":"Rex","birthday":"3,6","weight":"12","breed_id":"5"}. age and
                    // mBreedId go in as held.
                    data = data + marks + "nickname" + marks1 + name + marks2 + "birthday"
                            + marks1 + age + marks2 + "weight" + marks1 + weight + marks2 +
                            "breed_id" + marks1 + mBreedId + marks + "}";
                    Log.e("petdog", "hcdjkdshfkghfdhaslhadklha  " + data);
                    // This loading dialog is removed by the flag 2 refresh on success, or by the
                    // error listener.
                    LoadingDialog.createProgressDialog(this);
                    // Flag 1 reads the user id as params[1] and the JSON string as params[2], and
                    // sends them as uid and data.
                    onGetData(1, PetDogData.INTERFACE_URL + "User/saveData", PetDogData.UID, data);
                }
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // For DATE_DIALOG_ID the picker opens on today's date; any other id returns null.
        switch (id) {
            case DATE_DIALOG_ID:
                Calendar c = Calendar.getInstance();
                return new DatePickerDialog(this, android.R.style.Theme_Holo_Light_Panel, mDateSetListener,
                        c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        }
        return null;
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            Calendar c = Calendar.getInstance();
            // Both these month values and the picker's monthOfYear are zero-based, so both date
            // strings below are built the same way before parsing.
            int mYearNow = c.get(Calendar.YEAR);
            int mMonth = c.get(Calendar.MONTH);
            int mDayNow = c.get(Calendar.DAY_OF_MONTH);

            SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd");
            Date begin = null;
            Date end = null;
            try {
                begin = dfs.parse(year + "-" + monthOfYear + "-" + dayOfMonth);
                end = dfs.parse(mYearNow + "-" + mMonth + "-" + mDayNow);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // If either parse fails, its date stays null and the views keep their old values.
            if (begin != null && end != null) {
                long between = (end.getTime() - begin.getTime()) / 1000;// 除以1000是为了转换成秒

                // Whole days between the picked date and today, with 86400 seconds per day.
                long day = between / (24 * 60 * 60);
                // A negative count, meaning a date after today, leaves the text and mAgeString
                // unchanged.
                if (day >= 0) {
                    // Years use 365-day blocks and months use 30-day blocks of what remains. For
                    // example, 800 days gives 2 years, then 70 / 30 gives 2 months.
                    mAge.setText((day / 365) + "年" + (day % 365 / 30) + "个月");
                    mAgeString = dfs.format(begin);
                }
            }
        }
    };

    // 获得子Activity传过来的数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is tested before the request code, so any child returning 1 is read as a
        // breed pick with variety, icon, race and breed_id extras.
        if (resultCode == 1) {
            mVariety.setText(data.getStringExtra("variety"));
            showImage(mHeadView2, data.getStringExtra("icon"));
            mRace.setText(data.getStringExtra("race"));
            mBreedId = data.getStringExtra("breed_id");
        } else if (requestCode == PHOTO_REQUEST_GALLERY) {
            // 从相册返回的数据
            if (data != null) {
                // 得到图片的Uri
                Uri uri = data.getData();
                // data is null when the user backs out of the gallery, and then no crop starts.
                crop(uri);
            }

        } else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK) {
            // 从相机返回的数据
            if (hasSdcard()) {
                // camera() asked the camera app to write to this same file in the external storage
                // root, so the crop reads it from here.
                tempFile = new File(Environment.getExternalStorageDirectory(),
                        PHOTO_FILE_NAME);
                crop(Uri.fromFile(tempFile));

            } else {
                Toast.makeText(DogData.this, "未找到存储卡，无法存储照片！",
                        Toast.LENGTH_SHORT).show();
            }

        } else if (requestCode == PHOTO_REQUEST_CUT) {
            // 从剪切图片返回的数据
            try {

                // return-data was set in crop(), so the cropped bitmap comes back in the "data"
                // extra. A cancelled crop gives null data, and the exception is caught and logged.
                bitmap = data
                        .getParcelableExtra("data");
                saveBitmap(bitmap);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 拍照获取图片
     */
    public void camera() {
        //激活相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断存储卡是否可以用，可用进行存储
        Log.e("petdog", "has" + hasSdcard());
        // The output file is only requested when external storage is mounted. Without it, the
        // camera return path above shows the no-storage toast.
        if (hasSdcard()) {

            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));

        }

        startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
    }

    private boolean hasSdcard() {
        // True only when the state equals MEDIA_MOUNTED; a read-only mount returns false.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 保存裁剪之后的图片数据并上传
     */
    public void saveBitmap(Bitmap bitmap) {
        // 创建保存目录
        File file = new File(Environment.getExternalStorageDirectory() + "/DYLC/");
        // mkdir creates only the last directory level, directly under the external storage root.
        if (!file.exists()) {
            file.mkdir();
        }
        //将要保存图片的路径
        File tempFile = new File(file, PHOTO_FILE_NAME);
        // The previous file is deleted so the new crop takes its place under the same name.
        if (tempFile.exists()) {
            tempFile.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(tempFile);
            // The bitmap is encoded as PNG; for PNG the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);

            out.flush();
            out.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The upload starts after the try block, so it runs whether or not the write succeeded,
        // and sends the file at this path.
        onGetData2(PetDogData.INTERFACE_URL + "User/avatar", PetDogData.UID, tempFile.getPath());

    }

    // 打开本地图库
    public void gallery() {

        Intent intent = new Intent(Intent.ACTION_PICK);

        intent.setType("image/*");

        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);

    }

    // 裁剪图片
    private void crop(Uri uri) {

        Intent intent = new Intent("com.android.camera.action.CROP");

        intent.setDataAndType(uri, "image/*");

        intent.putExtra("crop", "true");
        // A 1:1 aspect ratio and 250x250 output give a square avatar of fixed size.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        intent.putExtra("outputX", 250);

        intent.putExtra("outputY", 250);

        intent.putExtra("outputFormat", "JPEG");// 返回格式

        intent.putExtra("noFaceDetection", true); // no face detection

        // This makes the crop app return the bitmap inside the result intent; onActivityResult
        // reads it under PHOTO_REQUEST_CUT.
        intent.putExtra("return-data", true);

        startActivityForResult(intent, PHOTO_REQUEST_CUT);

    }

    /**
     * params[0] is the endpoint, which NetTools.getUserSignature turns into the request URL, and
     * params[1] is the user id. Flags 0, 2 and 3 send user_id, while flag 1 sends uid plus data.
     * Any other flag leaves url empty.
     */
    private void onGetData(final int flag, String... params) {
        String url = "";
        Map<String, String> map = new HashMap<String, String>();
        switch (flag) {
            case 0://获取资料
                url = NetTools.getUserSignature(params[0], this);
                map.put("user_id", params[1]);
                break;
            case 1://修改基本信息
                url = NetTools.getUserSignature(params[0], this);
                map.put("uid", params[1]);
                map.put("data", params[2]);
                break;
            case 2://保存后刷新资料
                url = NetTools.getUserSignature(params[0], this);
                map.put("user_id", params[1]);
                break;
            case 3://上传头像后刷新资料
                url = NetTools.getUserSignature(params[0], this);
                map.put("user_id", params[1]);
                break;
        }
        // Requests made one after another go through the app's one Volley queue, which does not keep
        // their order.
        RequestQueue requestQueue = NetTools.getRequestQueue(this);
        Request<JSONObject> request = new NormalPostRequest(
                url,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Log.d("petdog", "response -> " + jsonObject.toString() + flag);
                        // Result starts empty, so if the key is missing neither the "1" nor the
                        // "-2" branch runs.
                        String Result = "";
                        String data = null;
                        switch (flag) {
                            case 0:
                                try {
                                    Result = jsonObject.getString("Result");
                                    data = jsonObject.getString("data");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The result is tested by suffix: "1" goes to the success branch
                                // and "-2" opens the login dialog.
                                if (Result.endsWith("1")) {
                                    getData(data);
                                } else if (Result.endsWith("-2")) {
                                    LoginDialog.createProgressDialog(DogData.this);
                                }
                                break;
                            case 1:
                                try {
                                    Result = jsonObject.getString("Result");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (Result.endsWith("1")) {
                                    // After a successful save the profile is fetched again with
                                    // flag 2. The TaskFragment.update handler, if set, gets
                                    // message 0.
                                    onGetData(2, PetDogData.INTERFACE_URL + "User/profile", PetDogData.UID);
                                    if (TaskFragment.update != null) {
                                        TaskFragment.update.sendEmptyMessage(0);
                                    }
                                } else if (Result.endsWith("-2")) {
                                    LoginDialog.createProgressDialog(DogData.this);
                                }
                                break;
                            case 2:
                                try {
                                    Result = jsonObject.getString("Result");
                                    data = jsonObject.getString("data");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (Result.endsWith("1")) {
                                    // Stores the raw profile JSON in preferences, removes the save
                                    // loading dialog, shows a toast and finishes the activity.
                                    PetDogSharedPreferences.setUidData(DogData.this, data);
                                    LoadingDialog.removeLoddingDialog();
                                    PetDogPublic.showToast(DogData.this, "资料修改成功!");
                                    finish();
                                } else if (Result.endsWith("-2")) {
                                    LoginDialog.createProgressDialog(DogData.this);
                                }
                                // 继续执行下面的处理，再次读取并保存资料
                            case 3:
                                try {
                                    Result = jsonObject.getString("Result");
                                    data = jsonObject.getString("data");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (Result.endsWith("1")) {
                                    // Stores the refreshed profile, so later reads of the cached
                                    // avatar in getData see the new value.
                                    PetDogSharedPreferences.setUidData(DogData.this, data);
                                } else if (Result.endsWith("-2")) {
                                    LoginDialog.createProgressDialog(DogData.this);
                                }
                                break;
                        }
                    }

                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any network failure logs, shows a toast and removes the loading dialog,
                        // whatever the flag.
                        Log.e("petdog", error.getMessage() + "          //");
                        PetDogPublic.showToast(DogData.this, "网络连接失败!");
                        LoadingDialog.removeLoddingDialog();
                    }
                }, map);
        requestQueue.add(request);

    }

    protected void getData(String data) {
        // Missing, empty, "null" and "[]" payloads skip every update, including removing the
        // loading dialog.
        if (data != null && !data.equals("") && !data.equals("null") && !data.equals("[]")) {
            JSONObject jsonObject = JsonTools.getJsonObject(data);
            try {
                // A missing key throws and stops the rest of the assignments. The view updates
                // below still run with whatever fields were set.
                mDataDao.setId(jsonObject.getString("id"));
                mDataDao.setPhone(jsonObject.getString("phone"));
                mDataDao.setNickname(jsonObject.getString("nickname"));
                mDataDao.setAvatar(jsonObject.getString("avatar"));
                mDataDao.setBirthday(jsonObject.getString("birthday"));
                mDataDao.setWeight(jsonObject.getString("weight"));
                mDataDao.setLevel(jsonObject.getString("level"));
                mDataDao.setExp(jsonObject.getString("exp"));
                mDataDao.setNext_level_exp(jsonObject.getString("next_level_exp"));
                mBreedId = jsonObject.getString("breed_id");
                mDataDao.setBreed_id(mBreedId);
                mDataDao.setChr_level(jsonObject.getString("chr_level"));
                mDataDao.setChr(jsonObject.getString("chr"));
                mDataDao.setNext_chr_level_exp(jsonObject.getString("next_chr_level_exp"));
                mDataDao.setHealth(jsonObject.getString("health"));
                mDataDao.setBreed(jsonObject.getString("breed"));
                mDataDao.setRace(jsonObject.getString("race"));
                mDataDao.setIcon(jsonObject.getString("icon"));
            } catch (Exception e) {
                Log.e("petdog", e.getMessage() + "       //?0");
            }
            mName.setText(mDataDao.getNickname());
            // A cached avatar starting with "http:" wins over the server's avatar field, which
            // showImage resolves against APP_URL.
            if (PetDogSharedPreferences.getUidDarta(DogData.this, "avatar").startsWith("http:"))
                showImage(mHeadView, PetDogSharedPreferences.getUidDarta(DogData.this, "avatar"));
            else
                showImage(mHeadView, mDataDao.getAvatar());
            // The breed icon is shown only when it is longer than one character.
            if (mDataDao.getIcon().length() > 1)
                showImage(mHeadView2, mDataDao.getIcon());
            mName.setSelection(mName.length());
            // The display text and the value sent on save both come from the same birthday string
            // through PetDogDate.
            mAge.setText(PetDogDate.getDogAge(mDataDao.getBirthday()));
            age = PetDogDate.getDogAgeJson(mDataDao.getBirthday());
            mAgeString = mDataDao.getBirthday();
            mWeight.setText(mDataDao.getWeight());
            mWeight.setSelection(mWeight.length());
            mVariety.setText(mDataDao.getBreed());
            mRace.setText(mDataDao.getRace());
            mCharm.setText(mDataDao.getChr());
            mHealth.setText(mDataDao.getHealth());
            mEXP.setText(mDataDao.getExp());
            mLevel.setText("LV." + mDataDao.getLevel());
            // The experience and charm bars take their maximum from the next-level values, and
            // health uses a fixed 100. These fields must be integer strings for parseInt.
            mSeekEXP.setMax(Integer.parseInt(mDataDao.getNext_level_exp()));
            mSeekEXP.setProgress(Integer.parseInt(mDataDao.getExp()));
            mSeekCharm.setMax(Integer.parseInt(mDataDao.getNext_chr_level_exp()));
            mSeekCharm.setProgress(Integer.parseInt(mDataDao.getChr()));
            mSeekHealth.setMax(100);
            mSeekHealth.setProgress(Integer.parseInt(mDataDao.getHealth()));
            // The loading dialog is removed only here, after all views are filled.
            LoadingDialog.removeLoddingDialog();
        }
    }

    //显示图片
    private void showImage(ImageView is, String string) {
        String myurl;
        // URLs starting with "http:" are used as given. Any other value is appended to APP_URL, so
        // "a/b.png" becomes APP_URL + "a/b.png". The listeners do nothing; the options supply the
        // default drawable while loading, on failure and for an empty Uri.
        if (string.startsWith("http:")) {
            myurl = string;
        } else {
            myurl = PetDogData.APP_URL + string;
        }
        imageLoader.displayImage(myurl, is, options,
                new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {

                    }
                }, new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {

                    }
                });
    }

    /**
     * params[0] is the endpoint, params[1] the user id sent as uid, and params[2] the local file
     * path, sent as the multipart part "file[]".
     */
    private void onGetData2(String... params) {
        Map<String, String> map = new HashMap<String, String>();
        String url = NetTools.getUserSignature(params[0], this);
        map.put("uid", params[1]);
        Log.e("petdog", params[2]);
        RequestQueue requestQueue = NetTools.getRequestQueue(this);
        MultipartRequest multipartRequest = new MultipartRequest(url,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed upload only logs and shows a toast; the photo dialog stays
                        // open.
                        Log.e("petdog", error.getMessage() + "   //ll");
                        PetDogPublic.showToast(DogData.this, "网络连接失败!");
                    }
                },
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("petdog", "response -> " + response.toString());
                        String Result = "";
                        JSONObject jsonObject = JsonTools.getJsonObject(response);
                        try {
                            Result = jsonObject.getString("Result");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // On success the local bitmap is shown at once, the profile is fetched
                        // again with flag 3 to cache the new avatar, and the photo dialog is
                        // closed.
                        if (Result.endsWith("1")) {
                            PetDogPublic.showToast(DogData.this, "上传成功!");
                            mHeadView.setImageBitmap(bitmap);
                            onGetData(3, PetDogData.INTERFACE_URL + "User/profile", PetDogData.UID);
                            mSelectPhoto.cancel();
                        }

                    }
                }, "file[]", new File(params[2]), map);

        requestQueue.add(multipartRequest);

    }


}
