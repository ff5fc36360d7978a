/*
 * Lets a user redeem an award with collected fragments by posting the chosen quantity and a
 * shipping address to the exchange endpoint. onCreateView reads ids, name, thumb and fragment
 * counts from the arguments. setViews then derives mSum, the most items those fragments can pay
 * for. The plus and minus buttons and the typed quantity all keep mCount between 1 and mSum,
 * redrawing the button images and the price text. The confirm button checks five address fields
 * and works out how many universal fragments are needed, then onGetData sends the request; on
 * success it opens ExchangeSuccess and closes the hosting activity.
 */
package so.sunday.petdog.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import so.sunday.petdog.R;
import so.sunday.petdog.activity.DebrisExchangeActivity;
import so.sunday.petdog.activity.ExchangeSuccess;
import so.sunday.petdog.utils.NetTools;
import so.sunday.petdog.utils.NormalPostRequest;
import so.sunday.petdog.utils.PetDogData;
import so.sunday.petdog.utils.PetDogPublic;
import so.sunday.petdog.view.LoginDialog;

/**
 * 兑换碎片
 */
public class DebrisExchange extends Fragment implements View.OnClickListener {

    private RelativeLayout mBackButton;// 返回按钮
    private TextView mBackTitle;
    private TextView mBackConfirm;
    /**
     * Quantity to redeem. It starts at 1 to match the "1" written into mNum, and the click
     * handlers keep it within 1 to mSum.
     */
    private int mCount = 1;
    /**
     * Most items the owned plus universal fragments can pay for; set once in setViews and used as
     * the upper bound everywhere else.
     */
    private int mSum;
    private TextView mPrice;
    private ImageView mAdd;
    private ImageView mLess;
    private EditText mNum;
    private TextView mOk;
    private String award_id;
    private String name;
    private String id;
    private String thumb;
    /**
     * Fragments of this award the user owns. need_num is what one item costs, and universal_num is
     * the pool that covers any shortfall on confirm.
     */
    private int num;
    private int need_num;
    private EditText mName;
    private EditText mPhoneNum;
    private EditText mPostCode;
    private EditText maddress;
    private EditText maddress2;
    private int universal_num;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.activity_debris_exchange,
                container, false);
        // Every key below is expected in the arguments; Bundle.getString gives null for a missing
        // key and getInt gives 0.
        Bundle bundle = getArguments();
        id = bundle.getString("id");
        award_id = bundle.getString("award_id");
        name = bundle.getString("name");
        thumb = bundle.getString("thumb");
        num = bundle.getInt("num");
        need_num = bundle.getInt("need_num");
        universal_num = bundle.getInt("universal_num");
        setViews(view);
        return view;
    }

    private void setViews(View view) {
        mPrice = (TextView) view.findViewById(R.id.money);
        mName = (EditText) view.findViewById(R.id.name);
        mPhoneNum = (EditText) view.findViewById(R.id.phone_num);
        mPostCode = (EditText) view.findViewById(R.id.post_code);
        maddress = (EditText) view.findViewById(R.id.address);
        maddress2 = (EditText) view.findViewById(R.id.address2);
        mNum = (EditText) view.findViewById(R.id.num);
        mNum.setText("1");
        mAdd = (ImageView) view.findViewById(R.id.add);
        mLess = (ImageView) view.findViewById(R.id.less);
        mOk = (TextView) view.findViewById(R.id.ok);
        mAdd.setOnClickListener(this);
        mLess.setOnClickListener(this);
        mOk.setOnClickListener(this);
        // Only afterTextChanged does work: it reparses the typed quantity, clamps it to 1..mSum
        // and redraws the button images.
        mNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A parse failure, such as an empty field while the user clears it, is swallowed,
                // so mCount keeps its last value.
                try {
                    mCount = Integer.parseInt(mNum.getText().toString().trim());
                    // Setting the text here runs this watcher again with the clamped value, which
                    // sets mCount to mSum before the price line runs. Example: mSum 2 and typed 5,
                    // the nested call sets mCount to 2, so the price shows 4元.
                    if (mCount > mSum) {
                        mNum.setText(mSum + "");
                        mPrice.setText((mSum * mCount) + "元");
                        mAdd.setBackgroundResource(R.drawable.find_business_goodsdetails_amount_add_18_btn_up);
                    } else {
                        mAdd.setBackgroundResource(R.drawable.find_business_goodsdetails_amount_add_19_btn_down);
                    }

                    if (mCount == 1) {
                        mLess.setBackgroundResource(R.drawable.find_business_goodsdetails_amount_less_17_btn_up);
                    } else {
                        mLess.setBackgroundResource(R.drawable.find_business_goodsdetails_amount_less_16_btn_down);
                    }

                    // Zero is pushed back up to 1; this setText also re-enters the watcher, which
                    // then parses "1".
                    if (mCount == 0) {
                        mCount = 1;
                        mPrice.setText(mSum + "元");
                        mNum.setText("1");
                        mLess.setBackgroundResource(R.drawable.find_business_goodsdetails_amount_less_17_btn_up);
                    }
                } catch (Exception e) {
                }

            }
        });
        // Integer division drops leftover fragments. Example: num 7, universal_num 3, need_num 5
        // gives 10 / 5 = 2.
        mSum = (num+universal_num) / need_num;
        // With only one item affordable, mCount already equals mSum, so the plus image starts in
        // the state it takes at the cap.
        if(mSum == 1){
            mAdd.setImageResource(R.drawable.i_mybackpack_rewarditems_itemsfragment_plus_6_ic_up);
        }
        // The price text is mSum times mCount followed by 元, the same formula every handler below
        // repeats.
        mPrice.setText((mSum * mCount) + "元");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add:

                // At the cap the field is rewritten with mSum and the cursor moved to its end
                // before the shortage toast; mCount is not raised.
                if (mCount >= mSum) {
                    mNum.setText(mSum + "");
                    mPrice.setText((mSum * mCount) + "元");
                    mNum.setSelection(mNum.getText().length());
                    Toast.makeText(
                            getActivity(), "碎片不足!", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                mCount++;
                mPrice.setText((mSum * mCount) + "元");
                mLess.setImageResource(
                        R.drawable.i_mybackpack_rewarditems_itemsfragment_minus_5_ic_down);
                // Reaching mSum switches the plus image to the same state setViews uses when mSum
                // is 1.
                if (mCount == mSum){
                    mAdd.setImageResource(
                            R.drawable.i_mybackpack_rewarditems_itemsfragment_plus_6_ic_up);
                }
                mNum.setText(mCount + "");
                mNum.setSelection(mNum.getText().length());
                break;
            case R.id.less:
                // The quantity never drops below 1; once it reaches 1 the minus image switches to
                // its up state.
                if (mCount == 1) {
                    Toast.makeText(getActivity(), "兑换数量不能小于1!",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                mCount--;
                if(mCount == 1){
                    mLess.setImageResource(
                            R.drawable.i_mybackpack_rewarditems_itemsfragment_minus_4_ic_up);
                }
                mAdd.setImageResource(
                        R.drawable.i_mybackpack_rewarditems_itemsfragment_plus_7_ic_down);
                mNum.setText(mCount + "");
                mNum.setSelection(mNum.getText().length());
                mPrice.setText((mSum * mCount) + "元");

                break;
            case R.id.ok:
                // This local name is the consignee. The response listener's name refers to the
                // field holding the award name from the arguments.
                String name = mName.getText().toString().trim();
                String phone = mPhoneNum.getText().toString().trim();
                String code = mPostCode.getText().toString().trim();
                String address = maddress.getText().toString().trim();
                String address2 = maddress2.getText().toString().trim();
                // The first empty field stops the submit with its own toast, so at most one
                // message appears per click.
                if(name.length() < 1){
                    PetDogPublic.showToast(getActivity(), "收货人姓名不能为空!");
                    return;
                }
                if(phone.length() < 1){
                    PetDogPublic.showToast(getActivity(), "电话号码不能为空!");
                    return;
                }
                if(code.length() < 1){
                    PetDogPublic.showToast(getActivity(), "邮政编码不能为空!");
                    return;
                }
                if(address.length() < 1){
                    PetDogPublic.showToast(getActivity(), "收货地址不能为空!");
                    return;
                }
                if(address2.length() < 1){
                    PetDogPublic.showToast(getActivity(), "详细收货地址不能为空!");
                    return;
                }
                // Own fragments suffice: no universal fragments are used
                if(num/need_num >= mCount){
                    // The params order must match the indexes onGetData reads: path, uid,
                    // award_id, number, exchange_way "1", universal count, consignee, phone,
                    // postcode, then both address parts joined with no separator.
                    onGetData(0, PetDogData.INTERFACE_URL + "Debris/exchange",
                            PetDogData.UID, award_id, mCount + "", "1", "0",
                            name, phone, code, address+address2);
                }else{
                    // The shortfall is made up from universal fragments and sent as
                    // use_undebris_num. Example: num 7, need_num 5, mCount 2. Since 7 / 5 is 1,
                    // below 2, less_need = 10 - 7 = 3.
                    int less_need = mCount*need_num-num;
                    Log.e("petdog_debug", "ssss"+mCount+"    "+less_need);
                    onGetData(0, PetDogData.INTERFACE_URL + "Debris/exchange",
                            PetDogData.UID, award_id, mCount + "", "1", less_need + "",
                            name, phone, code, address+address2);
                }
            default:
                break;
        }
    }

    /**
     * flag picks how params become the URL and form map. Only flag 0 is handled; any other flag
     * leaves url empty and the map empty.
     */
    private void onGetData(final int flag, final String... params) {
        String url = "";
        Map<String, String> map = new HashMap<String, String>();
        switch (flag) {
            case 0:
                // NetTools.getUserSignature turns the endpoint in params[0] into the request URL,
                // and params[1] onward fill the form fields.
                url = NetTools.getUserSignature(params[0], getActivity());
                map.put("uid", params[1]);
                map.put("award_id", params[2]);
                map.put("number", params[3]);
                map.put("exchange_way", params[4]);
                map.put("use_undebris_num", params[5]);
                map.put("consignee", params[6]);
                map.put("phone", params[7]);
                map.put("postcode", params[8]);
                map.put("address", params[9]);

                break;
        }
        // The listeners below run later on the response, after onClick has already returned.
        RequestQueue requestQueue = NetTools.getRequestQueue(getActivity());
        Request<JSONObject> request = new NormalPostRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("petdog_debug", "response -> " + response.toString());
                        String result = "";
                        switch (flag) {
                            case 0:
                                try {
                                    // If Result is missing, result stays empty, so neither branch
                                    // below runs and nothing is shown.
                                    result = response.getString("Result");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Only the end of Result is compared: a value ending in 1 is
                                // treated as success, and one ending in -2 opens the login dialog.
                                if (result.endsWith("1")) {
                                    PetDogPublic.showToast(getActivity(),
                                            "兑换成功!");
                                    Intent intent = new Intent(getActivity(), ExchangeSuccess.class);
                                    intent.putExtra("name", name);
                                    intent.putExtra("phone", params[7]);
                                    // Reports the universal fragments left. Example: universal_num
                                    // 3 and params[5] "3" give 0. When own fragments sufficed,
                                    // params[5] is "0" and all 3 remain.
                                    intent.putExtra("use_undebris_num", universal_num-Integer.parseInt(params[5]));
                                    startActivity(intent);
                                    // The hosting activity is closed through its static instance
                                    // after ExchangeSuccess has been started.
                                    DebrisExchangeActivity.instance.finish();
                                } else if (result.endsWith("-2")) {
                                    LoginDialog
                                            .createProgressDialog(getActivity());
                                }
                                break;
                            default:
                                break;
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("petdog_debug",
                                error.getMessage() + "      //");
                        // Only errors with a non-empty message get the network-failure toast; the
                        // rest are just logged.
                        if (error.getMessage() != null
                                && error.getMessage().length() > 0) {
                            PetDogPublic.showToast(getActivity(),
                                    "网络连接失败!");
                        }
                    }
                }, map);
        requestQueue.add(request);
    }

}
