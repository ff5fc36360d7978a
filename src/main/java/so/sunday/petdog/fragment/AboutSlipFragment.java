/*
 * Shows a pull-to-refresh list of dog-walking slips for the user's city and lets the user sign up
 * for other people's slips. Once a location is known, either taken from MapFragment or obtained
 * through GetLocation, onGetData posts the city and user id, and getData parses the reply into
 * AboutSlipDao rows held in mDatas, which MyAdapter renders. Pulling down resets to page 1 and
 * reloads, while reaching the last row asks for the next page with the saved timestamp. Each row's
 * grid of applicant avatars is a MyAdapter2, which the join reply updates in place, and the static
 * updateData handler lets other code push a newly created slip onto the top.
 */
package so.sunday.petdog.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import so.sunday.petdog.R;
import so.sunday.petdog.activity.HisDynamic;
import so.sunday.petdog.dao.AboutSlipApplysDao;
import so.sunday.petdog.dao.AboutSlipDao;
import so.sunday.petdog.dao.WaterfallFileDao;
import so.sunday.petdog.tools.GetLocation;
import so.sunday.petdog.tools.PetDogDate;
import so.sunday.petdog.utils.JsonTools;
import so.sunday.petdog.utils.NetTools;
import so.sunday.petdog.utils.NormalPostRequest;
import so.sunday.petdog.utils.PetDogData;
import so.sunday.petdog.utils.PetDogPublic;
import so.sunday.petdog.utils.PetDogSharedPreferences;
import so.sunday.petdog.view.LoadingDialog;
import so.sunday.petdog.view.LoginDialog;

/**
 * about walking slip.
 */
public class AboutSlipFragment extends Fragment {

    /**
     * Shared singleton loader; showImage uses it for both the row avatars and the applicant tiles.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Backing list for MyAdapter; every position passed around (the click handlers, the join
     * reply's params[3]) indexes into it, and a LinkedList lets addItemTop prepend without
     * shifting the rest.
     */
    private LinkedList<AboutSlipDao> mDatas = new LinkedList<AboutSlipDao>();
    /**
     * Locating helper, non-null only while a fix is awaited; the callbacks stop it and clear it
     * after the first fix with a nonzero latitude.
     */
    private GetLocation getLocation;
    private PullToRefreshListView mListView;
    private MyAdapter mAdapter;
    private ListView actualListView;
    /**
     * Page counter for load-more: it is incremented before each next-page request, decremented
     * when that request fails, and reset to 1 by a pull-down reload.
     */
    private int currentPage = 1;
    /**
     * Location whose city is sent as the area of every list request; null until a fix is known.
     */
    private AMapLocation mAMapLocation;
    /**
     * Static so that code outside this fragment can post a new slip; it is replaced on every
     * onCreateView, so messages reach the latest view.
     */
    public static Handler updateData;
    /**
     * create_time of the first row of the latest first-page reply, sent as timestamp with each
     * next-page request.
     */
    private String mTimestamp;
    /**
     * Built in onCreateView and used by showImage; the loading, empty and failed images all fall
     * back to the same default portrait.
     */
    private DisplayImageOptions options;

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_about_slip, container, false);
        // The progress dialog stays up until a location is known; the location branches below
        // remove it.
        LoadingDialog.createProgressDialog(getActivity());
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.find_business_headportrait_default_4_bg)
                .showImageForEmptyUri(R.drawable.find_business_headportrait_default_4_bg)
                .showImageOnFail(R.drawable.find_business_headportrait_default_4_bg).cacheInMemory(true)
                .cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        // Initialises the shared loader with default settings before any row asks for an image.
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));

        mListView = (PullToRefreshListView) view.findViewById(R.id.list);

        // Pull-down stamps the refresh label with the current time, then calls AddItemToContainer
        // with type 1, which resets the page to 1 and reloads whatever value currentPage was
        // raised to.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                AddItemToContainer(++currentPage, 1);
            }
        });
        // Scrolling to the last row asks for the next page; onGetData's error listener rolls the
        // counter back if that request fails.
        mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                AddItemToContainer(++currentPage, 2);
            }
        });
        actualListView = mListView.getRefreshableView();
        mAdapter = new MyAdapter();
        mListView.setAdapter(mAdapter);

        // A location that MapFragment already found is reused; otherwise a GetLocation fix is
        // awaited. Either way, with no UID (an empty string) the login dialog is shown instead and
        // no list is loaded.
        if (MapFragment.mAmapLocation != null) {
            mAMapLocation = MapFragment.mAmapLocation;
            LoadingDialog.removeLoddingDialog();
            if (PetDogData.UID.length() == 0) {
                LoginDialog.createProgressDialog(getActivity());
            } else {
                onGetData(0, null, null, null, PetDogData.INTERFACE_URL + "Stroll/lists",
                        mAMapLocation.getCity(), PetDogData.UID);
            }
        } else {
            getLocation = new GetLocation(getActivity());
            getLocation.setCallback(new GetLocation.ICallback() {
                @Override
                public void func(AMapLocation aMapLocation) {
                    // Fixes with a latitude of exactly 0 are ignored and the callback waits for
                    // the next one; the first real fix stops locating, so the list is requested
                    // once.
                    if (aMapLocation.getLatitude() != 0) {
                        mAMapLocation = aMapLocation;
                        getLocation.stopLocation();
                        getLocation = null;
                        LoadingDialog.removeLoddingDialog();
                        if (PetDogData.UID.length() == 0) {
                            LoginDialog.createProgressDialog(getActivity());
                        } else {
                            onGetData(0, null, null, null, PetDogData.INTERFACE_URL + "Stroll/lists",
                                    aMapLocation.getCity(), PetDogData.UID);
                        }
                    }
                }
            });
        }
        // msg.obj must be an ArrayList<String> with at least four entries: 0 content, 1 area, 2
        // time (used for both create and collection time), 3 address. Nickname, avatar and breed
        // come from the saved user data, so the new slip is shown as the current user's own, with
        // zero applicants and marked as applied.
        updateData = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ArrayList<String> list = (ArrayList<String>) msg.obj;
                ArrayList<AboutSlipDao> datas = new ArrayList<AboutSlipDao>();
                AboutSlipDao aboutSlipDao = new AboutSlipDao();

                aboutSlipDao.setContent(list.get(0));
                aboutSlipDao.setArea(list.get(1));
                aboutSlipDao.setNickname(PetDogSharedPreferences.getUidDarta(getActivity(), "nickname"));
                aboutSlipDao.setaddress(list.get(3));
                aboutSlipDao.setAvatar(PetDogSharedPreferences.getUidDarta(getActivity(), "avatar"));
                aboutSlipDao.setBreed(PetDogSharedPreferences.getUidDarta(getActivity(), "breed"));
                aboutSlipDao.setApply_num("0");
                aboutSlipDao.setCreate_time(list.get(2));
                aboutSlipDao.setUser_id(PetDogData.UID);
                aboutSlipDao.setIs_apply("1");
                aboutSlipDao.setApplys(new ArrayList<AboutSlipApplysDao>());
                aboutSlipDao.setCollection_time(list.get(2));
                datas.add(aboutSlipDao);
                // addItemTop also ends any pending refresh and notifies the adapter, so nothing
                // else is needed here.
                mAdapter.addItemTop(datas);
            }
        };

        return view;
    }

    /**
     * volley.
     *
     * @param flag      0 first page, 1 next page, 2 join in
     * @param gridView  only for join in item
     * @param adapter2  only for join in item
     * @param image     only for join in item
     * @param parameter parameter
     */
    private void onGetData(final int flag, final GridView gridView, final MyAdapter2 adapter2, final ImageView image,
                           String... parameter) {

        String url = "";
        final String[] params = parameter;
        Map<String, String> map = new HashMap<String, String>();

        // The URL and form fields depend on flag. Flags 0 and 1 use the unsigned URL and need
        // parameter[0..2] = URL, area, user id; flag 1 also needs [3] page and [4] timestamp. Flag
        // 2 uses the user-signed URL and needs [0] URL, [1] uid, [2] slip id and [3] the row
        // position, which only the reply reads.
        switch (flag) {
            case 0:
                url = NetTools.getUnUserSignature(parameter[0]);
                map.put("area", parameter[1]);
                map.put("user_id", parameter[2]);
                break;
            case 1:
                url = NetTools.getUnUserSignature(parameter[0]);
                map.put("area", parameter[1]);
                map.put("user_id", parameter[2]);
                map.put("nowPage", parameter[3]);
                map.put("timestamp", parameter[4]);
                break;
            case 2:
                url = NetTools.getUserSignature(parameter[0], getActivity());
                map.put("uid", parameter[1]);
                map.put("stroll_id", parameter[2]);
                // The timestamp is getTimeNow() divided by 1000, sent as a decimal string.
                map.put("timestamp", (PetDogDate.getTimeNow() / 1000L) + "");
                map.put("auth_sign", parameter[2]);
                Log.e("walker_log", parameter[0] + "  " + parameter[1] + "  " + parameter[2]);
                break;

        }

        // Every request goes through the app's one queue.
        RequestQueue requestQueue = NetTools.getRequestQueue(getActivity());
        // NormalPostRequest sends map as the POST fields; the listeners run later, when the reply
        // arrives, so flag, params and the view arguments are captured as finals.
        Request<JSONObject> request = new NormalPostRequest(url,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("walker_log", "response -> " + response.toString());
                        String result = "";
                        String list = null;

                        switch (flag) {
                            //first into
                            case 0:
                                // When Result or list is missing, the JSONException is only
                                // printed and result stays "", which fails the endsWith("1") test
                                // below.
                                try {
                                    result = response.getString("Result");
                                    list = response.getString("list");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // A Result ending in "1" means success. On any other result the
                                // list stays unchanged, and the loading dialog and the refresh end.
                                if (result.endsWith("1")) {
                                    getData(list, true);
                                    LoadingDialog.removeLoddingDialog();
                                } else {
                                    LoadingDialog.removeLoddingDialog();
                                    mListView.onRefreshComplete();
                                }

                                break;
                            //to next page
                            case 1:
                                try {
                                    result = response.getString("Result");
                                    list = response.getString("list");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Next-page reply: only a success reaches getData(list, false),
                                // which appends rows or shows the no-more toast; any other Result
                                // changes nothing.
                                if (result.endsWith("1")) {
                                    getData(list, false);
                                }

                                break;
                            //join in to somethings
                            case 2:
                                try {
                                    result = response.getString("Result");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Join succeeded, so the row at params[3] is updated locally
                                // instead of reloading. Example: apply_num "2" becomes "3",
                                // is_apply becomes "1" and the user's avatar is appended to
                                // applys, so a grid of 2 avatars plus a tile showing 2 becomes 3
                                // avatars plus a tile showing 3. apply_num must be a decimal
                                // integer string, or parseInt throws.
                                if (result.endsWith("1")) {

                                    int position = Integer.parseInt(params[3]);
                                    AboutSlipDao aboutSlipDao = mDatas.get(position);
                                    int num = Integer.parseInt(aboutSlipDao.getApply_num());
                                    num += 1;
                                    aboutSlipDao.setApply_num(num + "");
                                    aboutSlipDao.setIs_apply("1");

                                    ArrayList<AboutSlipApplysDao> al = aboutSlipDao.getApplys();
                                    if (al == null) {
                                        al = new ArrayList<AboutSlipApplysDao>();
                                    }
                                    gridView.setVisibility(View.VISIBLE);
                                    AboutSlipApplysDao aboutSlipApplysDao = new AboutSlipApplysDao();
                                    aboutSlipApplysDao.setAvatar(PetDogSharedPreferences
                                            .getUidDarta(getActivity(), "avatar"));
                                    aboutSlipApplysDao.setUser_id(PetDogData.UID);
                                    al.add(aboutSlipApplysDao);

                                    aboutSlipDao.setApplys(al);

                                    // set stores the same object back; the applys list inside it
                                    // is what adapter2 shows from now on.
                                    mDatas.set(position, aboutSlipDao);

                                    // setCount points this row's grid adapter at the grown list
                                    // and redraws it, so the new avatar appears without rebuilding
                                    // the whole list.
                                    adapter2.setCount(al);

                                    Log.e("walker_log", mDatas.get(position).getApplys().size()
                                            + "       /???" + mDatas.get(position).getIs_apply()
                                            + "  " + mDatas.get(position).getApply_num());
                                    // Switches the join button to the pressed image that getView
                                    // uses for applied rows, so the button matches the data before
                                    // the next rebind.
                                    image.setImageResource(R.drawable.square_initiatedogwalking_signup_22_btn_down);
                                    PetDogPublic.showToast(getActivity(), "报名成功!");
                                } else if (result.endsWith("4") && flag == 2) {
                                    PetDogPublic.showToast(getActivity(), "您已经参加此遛狗活动,无需再次报名!");
                                }
                                break;
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any network or parse error ends both the loading dialog and
                        // pull-to-refresh; the failure toast shows only when Volley gives a
                        // non-empty message.
                        Log.e("walker_log", error.getMessage() + "      //");
                        if (error.getMessage() != null && error.getMessage().length() > 0)
                            PetDogPublic.showToast(getActivity(), "网络连接失败!");
                        LoadingDialog.removeLoddingDialog();
                        mListView.onRefreshComplete();
                        // A failed page is asked for again by the next load-more.
                        if (flag == 1) {
                            currentPage--;
                        }
                    }
                }, map);

        requestQueue.add(request);
    }

    /**
     * Parses one page of JSON array text into AboutSlipDao rows and puts them at the top (first
     * page) or at the bottom (later pages). The text null, "", "null" or "[]" counts as empty and
     * only gives a toast.
     */
    private void getData(String data, boolean isFirst) {
        if (data == null || data.equals("") || data.equals("null") || data.equals("[]")) {
            if (!isFirst) {
                PetDogPublic.showToast(getActivity(), "没有更多!");
            } else {
                mListView.onRefreshComplete();
                PetDogPublic.showToast(getActivity(), "没有更新到新的动态!");
                mListView.onRefreshComplete();
            }
        } else {
            JSONArray jsonArray = JsonTools.getJSONArray(data);
            ArrayList<AboutSlipDao> aboutSlipDaos = new ArrayList<AboutSlipDao>();

            // Fields are read in order; if a key is missing, the catch below logs it and the row
            // is still added with the fields read so far.
            for (int i = 0; i < jsonArray.length(); i++) {
                AboutSlipDao aboutSlipDao = new AboutSlipDao();
                try {
                    aboutSlipDao.setId(jsonArray.getJSONObject(i).getString("id"));
                    aboutSlipDao.setUser_id(jsonArray.getJSONObject(i).getString("user_id"));
                    aboutSlipDao.setContent(jsonArray.getJSONObject(i).getString("content"));
                    aboutSlipDao.setCollection_time(jsonArray.getJSONObject(i).getString("collection_time"));
                    aboutSlipDao.setaddress(jsonArray.getJSONObject(i).getString("address"));

                    // Only the first row of a first-page reply sets mTimestamp, which later pages
                    // are then requested against.
                    if (isFirst && i == 0) {
                        mTimestamp = jsonArray.getJSONObject(i).getString("create_time");
                    }
                    aboutSlipDao.setCreate_time(jsonArray.getJSONObject(i).getString("create_time"));
                    aboutSlipDao.setNickname(jsonArray.getJSONObject(i).getString("nickname"));
                    aboutSlipDao.setAvatar(jsonArray.getJSONObject(i).getString("avatar"));
                    aboutSlipDao.setBreed(jsonArray.getJSONObject(i).getString("breed"));
                    aboutSlipDao.setArea(jsonArray.getJSONObject(i).getString("area"));
                    aboutSlipDao.setApply_num(jsonArray.getJSONObject(i).getString("apply_num"));
                    aboutSlipDao.setIs_apply(jsonArray.getJSONObject(i).getString("is_apply"));
                    String applys = jsonArray.getJSONObject(i).getString("applys");

                    // A missing or empty applicants list leaves applys unset (null); getView then
                    // gives the grid an empty list instead.
                    if (applys.equals("") || applys.equals("null") ||
                            applys == null || applys.equals("[]")) {

                    } else {
                        WaterfallFileDao waterfallFileDao = new WaterfallFileDao();
                        JSONArray array = JsonTools.getJSONArray(applys);
                        ArrayList<AboutSlipApplysDao> aboutSlipApplysDaos = new
                                ArrayList<AboutSlipApplysDao>();
                        // An applicant whose user_id or avatar cannot be read is still added,
                        // holding whatever fields were read.
                        for (int j = 0; j < array.length(); j++) {
                            AboutSlipApplysDao aboutSlipApplysDao = new AboutSlipApplysDao();
                            try {
                                aboutSlipApplysDao.setUser_id(array.getJSONObject(j).getString("user_id"));
                                aboutSlipApplysDao.setAvatar(array.getJSONObject(j).getString("avatar"));
                            } catch (Exception e) {
                                Log.e("walker_log", e.getMessage() + "          //");
                            }
                            aboutSlipApplysDaos.add(aboutSlipApplysDao);
                        }
                        aboutSlipDao.setApplys(aboutSlipApplysDaos);
                    }
                } catch (Exception e) {
                    Log.e("walker_log", e.getMessage() + "          //");
                }
                aboutSlipDaos.add(aboutSlipDao);
            }
            // Prepending the first-page rows keeps their server order at the head of mDatas; later
            // pages go to the end.
            if (aboutSlipDaos.size() != 0)
                if (isFirst) {
                    mAdapter.addItemTop(aboutSlipDaos);
                } else {
                    mAdapter.addItemLast(aboutSlipDaos);
                }
        }
    }

    /**
     * show image.
     */
    private void showImage(final ImageView imageView, String url) {

        // Loads url into imageView with the shared options; the listeners do nothing, so
        // placeholders and caching come only from options.
        imageLoader.displayImage(url, imageView, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, final int total) {
            }
        });
    }

    /**
     * load the next page (type 2) or reload from the first page, locating first if needed.
     */
    private void AddItemToContainer(int pageindex, final int type) {
        // The location is looked for in this order: this fragment's own fix, then MapFragment's,
        // then a fresh GetLocation request; all three paths send the same request once a city is
        // known.
        if (mAMapLocation == null) {
            if (MapFragment.mAmapLocation != null) {
                mAMapLocation = MapFragment.mAmapLocation;
                // type 2 sends currentPage, already incremented by the caller, together with
                // mTimestamp; any other type reloads page 1.
                if (type == 2) {
                    onGetData(1, null, null, null, PetDogData.INTERFACE_URL + "Stroll/lists",
                            mAMapLocation.getCity(), PetDogData.UID, currentPage + "", mTimestamp);
                } else {
                    // Clearing before the request lets the first-page reply rebuild the list from
                    // scratch with addItemTop. The adapter is told at once, so the list shows it
                    // empty until that reply arrives.
                    mDatas.clear();
                    mAdapter.notifyDataSetChanged();
                    currentPage = 1;
                    onGetData(0, null, null, null, PetDogData.INTERFACE_URL + "Stroll/lists",
                            mAMapLocation.getCity(), PetDogData.UID);
                }
            } else {

                // An existing locating helper is reused and given this request's callback rather
                // than starting a second one.
                if (getLocation == null) {
                    getLocation = new GetLocation(getActivity());
                }

                getLocation.setCallback(new GetLocation.ICallback() {
                    @Override
                    public void func(AMapLocation aMapLocation) {
                        // Same zero-latitude filter as in onCreateView; the fix is then kept in
                        // mAMapLocation, so later calls skip locating.
                        if (aMapLocation.getLatitude() != 0) {
                            mAMapLocation = aMapLocation;
                            getLocation.stopLocation();
                            getLocation = null;
                            LoadingDialog.removeLoddingDialog();

                            if (type == 2) {
                                onGetData(1, null, null, null, PetDogData.INTERFACE_URL + "Stroll/lists",
                                        mAMapLocation.getCity(), PetDogData.UID, currentPage + "", mTimestamp);
                            } else {
                                mDatas.clear();
                                mAdapter.notifyDataSetChanged();
                                currentPage = 1;
                                onGetData(0, null, null, null, PetDogData.INTERFACE_URL + "Stroll/lists",
                                        mAMapLocation.getCity(), PetDogData.UID);
                            }

                        }
                    }
                });
            }
        } else {
            if (type == 2) {
                onGetData(1, null, null, null, PetDogData.INTERFACE_URL + "Stroll/lists",
                        mAMapLocation.getCity(), PetDogData.UID, currentPage + "", mTimestamp);
            } else {
                mDatas.clear();
                mAdapter.notifyDataSetChanged();
                currentPage = 1;
                onGetData(0, null, null, null, PetDogData.INTERFACE_URL + "Stroll/lists",
                        mAMapLocation.getCity(), PetDogData.UID);
            }
        }
    }

    /**
     * Row adapter over mDatas; getItem returns null and getItemId 0, and rows are read straight
     * from mDatas by position.
     */
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * add more to bottom.
         */
        public void addItemLast(List<AboutSlipDao> datas) {
            // Appends in the given order and redraws; getData only calls this with at least one
            // row.
            mDatas.addAll(datas);
            mAdapter.notifyDataSetChanged();
        }

        /**
         * add more to top.
         *
         * @param datas datas
         */
        public void addItemTop(ArrayList<AboutSlipDao> datas) {
            // Walks backwards so that each addFirst keeps the batch order: for [A, B, C], C then B
            // then A is prepended, leaving A, B, C at the front.
            for (int i = datas.size() - 1; i > -1; i--) {
                mDatas.addFirst(datas.get(i));
            }
            // Ends the pull-to-refresh animation, because both a first-page reply and a pushed
            // slip arrive here.
            mListView.onRefreshComplete();
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a row once and caches its views in an ItemViewCache tag; recycled rows skip
            // this and are only rebound below.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_about_slip, null);
                ItemViewCache viewCache = new ItemViewCache();
                viewCache.mGallery = (GridView) convertView.findViewById(R.id.gallery);
                viewCache.join = (ImageView) convertView.findViewById(R.id.button);
                viewCache.headView = (ImageView) convertView.findViewById(R.id.image);
                viewCache.address = (TextView) convertView.findViewById(R.id.address);
                viewCache.name = (TextView) convertView.findViewById(R.id.name);
                viewCache.variety = (TextView) convertView.findViewById(R.id.variety);
                viewCache.message = (TextView) convertView.findViewById(R.id.message);
                viewCache.address_full = (TextView) convertView.findViewById(R.id.address_full);
                viewCache.time = (TextView) convertView.findViewById(R.id.time);
                convertView.setTag(viewCache);
            }

            final ItemViewCache cache = (ItemViewCache) convertView.getTag();
            // A fully transparent selector hides the grid's touch highlight.
            cache.mGallery.setSelector(new ColorDrawable(0));
            cache.address.setText(mDatas.get(position).getArea());
            cache.variety.setText(mDatas.get(position).getBreed());
            cache.message.setText(mDatas.get(position).getContent());
            cache.name.setText(mDatas.get(position).getNickname());
            cache.address_full.setText(mDatas.get(position).getaddress());
            // collection_time is formatted by PetDogDate.timeStamp2Date as month-day hour:minute.
            cache.time.
                    setText(PetDogDate.
                            timeStamp2Date(mDatas.get(position).getCollection_time(), "MM-dd HH:mm"));
            // Avatar paths from the server are appended to APP_URL to form the image URL.
            showImage(cache.headView, PetDogData.APP_URL + mDatas.get(position).getAvatar());
            // Each bind builds a new grid adapter for this row's applicants; a null list becomes
            // an empty one, so the grid still shows its count tile, reading 0.
            final MyAdapter2 adapter2;
            if (mDatas.get(position).getApplys() == null) {
                adapter2 = new MyAdapter2(new ArrayList<AboutSlipApplysDao>());
                cache.mGallery.setAdapter(adapter2);

            } else {
                adapter2 = new MyAdapter2(mDatas.get(position).getApplys());
                cache.mGallery.setAdapter(adapter2);
            }


            // Rows whose is_apply ends in "1" show the pressed join image; it is set again on
            // every bind because views are recycled.
            if (mDatas.get(position).getIs_apply().endsWith("1")) {
                cache.join.setImageResource(R.drawable.square_initiatedogwalking_signup_22_btn_down);
            } else {
                cache.join.setImageResource(R.drawable.square_initiatedogwalking_signup_22_btn_up);
            }

            Log.e("walker_log", mDatas.get(position).getUser_id() +
                    "          " + PetDogData.UID);
            // The join button is hidden on the user's own slips; with no one logged in (UID "")
            // every slip shows it.
            if (mDatas.get(position).getUser_id().equals(PetDogData.UID)) {
                cache.join.setVisibility(View.GONE);
            } else {
                cache.join.setVisibility(View.VISIBLE);
            }

            // position and adapter2 are captured on each bind, so the listener acts on the row
            // this view currently shows.
            cache.join.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Already-applied rows get a toast, and the request is sent in both cases; the
                    // reply's Result then decides what else happens.
                    if (mDatas.get(position).getIs_apply().endsWith("1")) {
                        PetDogPublic.showToast(getActivity(), "您已经参加此遛狗活动,无需再次报名!");
                    }
                    // Passes the row's grid, its adapter and the join button so the reply can
                    // update them in place; position goes last so the reply can find the row in
                    // mDatas.
                    onGetData(2, cache.mGallery, adapter2, cache.join,
                            PetDogData.INTERFACE_URL + "Stroll/apply",
                            PetDogData.UID, mDatas.get(position).getId(), position + "");
                }
            });

            cache.headView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the avatar opens HisDynamic with the slip author's user id as the
                    // "id" extra.
                    Intent intent = new Intent(getActivity(), HisDynamic.class);
                    intent.putExtra("id", mDatas.get(position).getUser_id());
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /**
     * View holder shared by both adapters: row views use every field except image, and grid tiles
     * use only image.
     */
    private static class ItemViewCache {
        public ImageView headView;
        public ImageView join;
        public ImageView image;
        public GridView mGallery;
        public TextView variety;
        public TextView message;
        public TextView address;
        public TextView name;
        public TextView address_full;
        public TextView time;
    }

    /**
     * Grid adapter for one slip's applicants: up to six avatars followed by one tile that shows
     * the total count.
     */
    class MyAdapter2 extends BaseAdapter {

        private ArrayList<AboutSlipApplysDao> data;

        public MyAdapter2(ArrayList<AboutSlipApplysDao> data) {
            super();
            this.data = data;
        }

        @Override
        public int getCount() {
            // One tile per applicant up to six, plus the count tile: 3 applicants give 4 tiles, 6
            // give 7, and 10 are capped at 7.
            return data.size() > 6 ? 7 : data.size() + 1;
        }

        /**
         * Called by the join reply with the row's grown list; it swaps the list and redraws the
         * grid.
         */
        private void setCount(ArrayList<AboutSlipApplysDao> data) {
            this.data = data;
            this.notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_gallery, null);
                ItemViewCache viewCache = new ItemViewCache();
                viewCache.image = (ImageView) convertView.findViewById(R.id.image);
                convertView.setTag(viewCache);
            }
            ItemViewCache cache = (ItemViewCache) convertView.getTag();
            Bitmap bmp;
            // With six or more applicants, positions 0 to 5 show avatars and position 6 shows the
            // count; for exactly six, that count tile is the seventh tile getCount allows.
            if (data.size() > 5) {
                if (position == 6) {
                    // The grey drawable is copied into a mutable ARGB_8888 bitmap because a Canvas
                    // can only draw on a mutable one; a new bitmap is made on each bind.
                    bmp = BitmapFactory.decodeResource(getResources(),
                            R.drawable.grey).copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvasTemp = new Canvas(bmp);
                    canvasTemp.drawColor(0);

                    Paint p = new Paint();
                    p.setColor(R.color.text_color);
                    p.setTextSize(30);
                    p.setTextAlign(Paint.Align.CENTER);
                    p.setAntiAlias(true);

                    // Align.CENTER centres the text on half the width; ascent is negative, so the
                    // baseline sits below the middle by half its size, e.g. height 100 and ascent
                    // -28 give y = (100 + 28) / 2 - 2 = 62.
                    float x = (bmp.getWidth() / 2);
                    Paint.FontMetrics fontMetrics = p.getFontMetrics();
                    float y = (bmp.getHeight() - fontMetrics.ascent) / 2 - 2;
                    canvasTemp.drawText(String.valueOf(data.size() + ""), x, y, p);
                    cache.image.setImageBitmap(bmp);
                } else {
                    showImage(cache.image, PetDogData.APP_URL + data.get(position).getAvatar());
                }
            } else if (data.size() == position) {
                bmp = BitmapFactory.decodeResource(getResources(),
                        R.drawable.grey).copy(Bitmap.Config.ARGB_8888, true);
                Canvas canvasTemp = new Canvas(bmp);
                canvasTemp.drawColor(0);

                Paint p = new Paint();
                p.setColor(R.color.text_color);
                p.setTextSize(30);
                p.setTextAlign(Paint.Align.CENTER);
                p.setAntiAlias(true);

                float x = (bmp.getWidth() / 2);
                Paint.FontMetrics fontMetrics = p.getFontMetrics();
                float y = (bmp.getHeight() - fontMetrics.ascent) / 2 - 2;
                canvasTemp.drawText(String.valueOf(data.size() + ""), x, y, p);
                cache.image.setImageBitmap(bmp);
            } else {
                // The remaining positions are avatars, indexed directly into data.
                showImage(cache.image, PetDogData.APP_URL + data.get(position).getAvatar());
            }
            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return super.getDropDownView(position, convertView, parent);
        }
    }
}
