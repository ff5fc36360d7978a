/*
 * Shows the discover tab: a fixed three-row menu under an image carousel of notices fetched from
 * the server. The row icons, titles and messages come from three parallel collections that share
 * positions with the onItemClick cases. The carousel loads lazily. setViews marks the view
 * prepared and calls lazyLoad, which fetches SystemNotice/lists only while the fragment is visible
 * and no notices are stored yet. getAd then turns the reply into DiscoverDao items and slides. The
 * loading dialog opened in lazyLoad is closed on the reply and error paths of that request, and
 * carousel rotation follows onStart and onPause.
 */
package so.sunday.petdog.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import so.sunday.petdog.R;
import so.sunday.petdog.activity.CharmTop;
import so.sunday.petdog.activity.FindBusinesses;
import so.sunday.petdog.activity.LaunchSlip;
import so.sunday.petdog.dao.DiscoverDao;
import so.sunday.petdog.utils.ImageCycleView;
import so.sunday.petdog.utils.JsonTools;
import so.sunday.petdog.utils.NetTools;
import so.sunday.petdog.utils.NormalPostRequest;
import so.sunday.petdog.utils.PetDogData;
import so.sunday.petdog.utils.PetDogPublic;
import so.sunday.petdog.view.LoadingDialog;
import so.sunday.petdog.view.LoginDialog;

public class DiscoverFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private ListView mListView;
    private DiscoverAdapter mAdapter;
    private ArrayList<String> mListTitle = new ArrayList<String>();
    private ArrayList<String> mListMessage = new ArrayList<String>();
    /**
     * Row icons in display order. Index i must line up with mListTitle, mListMessage and case i in
     * onItemClick.
     */
    private int[] mPic = {
        R.drawable.find_business_1_ic,
        R.drawable.find_initiatedogwalking_2_ic,
        R.drawable.find_charmrankings_3_ic};
    private ImageCycleView mPager;
    /**
     * Set once setViews has found the carousel, so lazyLoad never reaches mPager before it exists.
     */
    private boolean isPrepared;
    /**
     * A new Handler replaces this on each onCreateView; its handleMessage only calls the default.
     */
    public static Handler handler;
    /**
     * Parsed notices. An empty list tells lazyLoad a fetch is still needed.
     */
    ArrayList<DiscoverDao> discoverDaos = new ArrayList<DiscoverDao>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(R.layout.fragment_discover, container, false);
        // These entries are appended on every onCreateView call, and the adapter reads only
        // positions 0 to 2.
        mListTitle.add("推荐商家");
        mListTitle.add("发起约遛");
        mListTitle.add("魅力排行榜");
        mListMessage.add("天天优惠,惊喜不断");
        mListMessage.add("一个人遛狗很无聊?快来约狗友");
        mListMessage.add("这是你展现魅力的舞台");
        mListView = (ListView)view.findViewById(R.id.list);
        mAdapter = new DiscoverAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        setViews(view);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
        return view;
    }

    private void setViews(View view) {
        mPager = (ImageCycleView) view.findViewById(R.id.view_pager);
        // A view recreated on this instance gets the slides already loaded, which lazyLoad won't fetch again.
        if (loadImage != null) {
            mPager.loadData(list, loadImage);
        }
        isPrepared = true;
        lazyLoad();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
       // Position 0 opens the shops. Position 1 needs a logged-in user (empty UID opens the login
       // dialog), and position 2 opens the ranking.
       switch (position) {
            case 0:
                startActivity(new Intent(getActivity(), FindBusinesses.class));
                break;
            case 1:
                if (PetDogData.UID.length() == 0){
                    LoginDialog.createProgressDialog(getActivity());
                } else {
                    startActivity(new Intent(getActivity(), LaunchSlip.class));
                }
                break;
            case 2:
                Intent intent = new Intent(getActivity(), CharmTop.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /** 适配器 */
    class DiscoverAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Fixed at three rows, one per icon in mPic.
            return 3;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A newly inflated row keeps its child views in a DiscoverCache tag, so a recycled row
            // skips the findViewById lookups.
            if (convertView == null) {
                DiscoverCache cache = null;
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.item_discover_fragment, null);
                cache = new DiscoverCache();
                cache.mTitleTv = (TextView) convertView.findViewById(R.id.title);
                cache.mMessageTv = (TextView) convertView.findViewById(R.id.message);
                cache.mImageView = (ImageView) convertView.findViewById(R.id.image);
                convertView.setTag(cache);
            }
            DiscoverCache cache = (DiscoverCache)convertView.getTag();
            cache.mImageView.setImageResource(mPic[position]);
            cache.mTitleTv.setText(mListTitle.get(position));
            cache.mMessageTv.setText(mListMessage.get(position));
            return convertView;
        }
    }

    private static class DiscoverCache {
        public ImageView mImageView;
        public TextView mTitleTv;
        public TextView mMessageTv;
    }

    /**
     * Only flag 0 builds a URL, via NetTools.getUnUserSignature with the path in params[0]; the
     * form map is sent empty.
     */
    private void onGetData(final int flag, final String... params) {
        String url = "";
        Map<String, String> map = new HashMap<String, String>();
        switch (flag) {
            case 0:
                url = NetTools.getUnUserSignature(params[0]);
                break;
            default:
                break;
        }
        RequestQueue requestQueue = NetTools.getRequestQueue(getActivity());
        Request<JSONObject> request = new NormalPostRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("petdog_debug", "response -> " + response.toString());
                        String result = "";
                        String list = null;
                        switch (flag) {
                            case 0:
                                try {
                                    result = response.getString("Result");
                                    list = response.getString("list");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // The carousel is filled only when Result ends in 1; otherwise the
                                // loading dialog started by lazyLoad is removed here.
                                if (result.endsWith("1")) {
                                    getAd(list);
                                } else {
                                    LoadingDialog.removeLoddingDialog();
                                }

                                break;
                            case 1:
                                try {
                                    result = response.getString("Result");
                                    list = response.getString("list");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                result.endsWith("1");
                                break;
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("petdog_debug",
                                error.getMessage() + "      //");
                        if (getActivity() == null){
                            Log.e("petdog_debug", "kgkgkjggjkjjjjjjjjjjjjjjjjjjjjjjjjjjjjjj");
                        }
                        if (error.getMessage() != null
                                && error.getMessage().length() > 0) {
                            PetDogPublic.showToast(getActivity(),
                                    "网络连接失败!");
                        }
                        // The dialog is closed on every error, whether or not a toast was shown.
                        LoadingDialog.removeLoddingDialog();
                    }
                }, map);
        requestQueue.add(request);
    }

    /**
     * Slides given to mPager. They are kept alongside loadImage so setViews can hand them to a
     * recreated carousel.
     */
    List<ImageCycleView.ImageInfo> list = new ArrayList<ImageCycleView.ImageInfo>();
    /** Makes each slide's view; kept so that a recreated view can be given the same slides. */
    private ImageCycleView.LoadImageCallBack loadImage;

    /**
     * Parses the notice list into discoverDaos, builds one slide per notice and hands them to the
     * carousel.
     */
    private void getAd(String data) {
        JSONArray jsonArray;
        // Skips null, an empty string, the literal text "null" and an empty JSON array.
        if (data != null && !data.equals("") && !data.equals("null")
                && !data.equals("[]")) {
            jsonArray = JsonTools.getJSONArray(data);

            // A field missing from an item is logged, and the item is still added with the fields
            // read before it.
            for (int i = 0; i < jsonArray.length(); i++) {
                DiscoverDao discoverDao = new DiscoverDao();
                try {
                    discoverDao.setId(jsonArray.getJSONObject(i).getString("id"));
                    discoverDao.setTitle(jsonArray.getJSONObject(i).getString("title"));
                    discoverDao.setDescription(jsonArray.getJSONObject(i).getString("description"));
                    discoverDao.setThumb(jsonArray.getJSONObject(i).getString("thumb"));
                } catch (Exception e) {
                     Log.e("petdog_debug", e.getMessage()+"          //");
                }
                discoverDaos.add(discoverDao);
            }
            // Each slide's image URL is APP_URL followed by the notice thumb, with the notice
            // title as its caption.
            if (discoverDaos.size() != 0) {
                for (int i = 0; i < discoverDaos.size(); i++) {
                    list.add(new ImageCycleView.ImageInfo(PetDogData.APP_URL+discoverDaos.get(i).getThumb(),
                            discoverDaos.get(i).getTitle(), ""));
                }
            // loadImage is assigned as it is passed, so setViews can reuse the same callback
            // later; each call makes a new BitmapUtils and ImageView.
            mPager.loadData(list, loadImage = new ImageCycleView.LoadImageCallBack() {
                @Override
                public ImageView loadAndDisplay(ImageCycleView.ImageInfo imageInfo) {
                BitmapUtils bitmapUtils = new BitmapUtils(
                        getActivity());
                ImageView imageView = new ImageView(getActivity());
                bitmapUtils.display(imageView, imageInfo.image.toString());
                return imageView;
                }
            });
            }

        }

        // Runs whether or not anything was parsed, closing the dialog opened in lazyLoad.
        LoadingDialog.removeLoddingDialog();
    };

    @Override
    protected void lazyLoad() {
        // Both the prepared view and visibility are required, because lazyLoad is reached from
        // setViews as well as from the visibility hook.
        if (!isPrepared || !isVisible) {
            return;
        }
        // Fetches only while no notices are stored, so returning to the tab after a load that
        // stored notices does not fetch again.
        if(discoverDaos.size() == 0){
            LoadingDialog.createProgressDialog(getActivity());
            onGetData(0, PetDogData.INTERFACE_URL + "SystemNotice/lists");
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops slide rotation while paused; onStart turns it back on.
        mPager.setAutoCycle(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        mPager.setAutoCycle(true);
    }
}
