/*
 * Shows the user's pet-care tasks: a five-group expandable list (feeding, daily quiz, photo post,
 * novice, random), a daily sign-in button with a streak counter, and pop-up dialogs for feeding
 * and for a two-question quiz. Every server call goes through onGetData, which posts to an
 * endpoint chosen by an integer flag; the response listener switches on that same flag to update
 * fields and views. lazyLoad, run from onStart once a user id exists, fetches sign-in status (3),
 * the task list (4) and quiz status (7), and the static update handler repeats those three calls.
 * getData fills the task lists that MyAdapter reads by group position. The answer1/answer2 flags
 * are shared between the quiz dialog built in getAQData and the AQClick handler.
 */
package so.sunday.petdog.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import so.sunday.petdog.R;
import so.sunday.petdog.activity.PostDynamic;
import so.sunday.petdog.dao.TaskAQDao;
import so.sunday.petdog.dao.TaskDao;
import so.sunday.petdog.dao.TaskFeedDao;
import so.sunday.petdog.dao.TaskFeedItemDao;
import so.sunday.petdog.tools.PetDogDate;
import so.sunday.petdog.utils.JsonTools;
import so.sunday.petdog.utils.NetTools;
import so.sunday.petdog.utils.NormalPostRequest;
import so.sunday.petdog.utils.PetDogData;
import so.sunday.petdog.utils.PetDogPublic;
import so.sunday.petdog.view.DialogAnswer;
import so.sunday.petdog.view.LoadingDialog;
import so.sunday.petdog.view.LoginDialog;
import so.sunday.petdog.view.WrapContentHeightViewPager;

public class TaskFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Five fixed groups; the group click listener set in onCreateView expands and collapses them,
	 * while a tap on a group's title text runs that group's action.
	 */
	private ExpandableListView mListView;// 玩法
	/**
	 * Group titles in the order every position check in this class assumes: 0 feeding, 1 quiz, 2
	 * photo post, 3 novice, 4 random.
	 */
	List<String> parent = null;
	Map<String, List<String>> map = null;
	private MyAdapter mAdapter;
	/**
	 * Index of the one expanded group, or -1 when all groups are collapsed; closeExpandList keeps
	 * this in step with the list.
	 */
	private int mExpandFlag = -1;
	/**
	 * Sign-in streak shown in mDate as the number followed by "天"; set from the server count (flag
	 * 3) and raised by one locally after a successful sign-in (flag 2).
	 */
	private int mDateNum;
	/**
	 * Public and static, so it can be set from outside the fragment to make lazyLoad fetch again
	 * even when tasks are already loaded; lazyLoad clears it when the reload starts.
	 */
	public static boolean isNewCount;
	private ImageView mRegistration;
	private TextView mDate;
	/**
	 * Feed dialog widgets; getFeedData re-binds all of them to a freshly inflated layout each time
	 * the dialog opens.
	 */
	private RelativeLayout mRPoint1, mRPoint2, mRPoint3, mRPoint4;
	private TextView mAQQuestion, mFeedAge, mFeedWeight, mFeedAmount, mText1,
			mText2, mText3, mText4;
	private ImageView mPoint1, mPoint2, mPoint3, mPoint4;
	private View mLine;
	// 喂食
	private Dialog mFeedDialog, mAQDialog;
	/**
	 * Quiz dialog widgets: names without a trailing 2 belong to the first pager page (question 0),
	 * names ending in 2 to the second page (question 1).
	 */
	private TextView mAQTitle, mAQQuestion2, mAQAnswer1, mAQAnswer2,
			mAQAnswer3, mAQAnswer4, mAQTitle2, mAQAnswer12, mAQAnswer22,
			mAQAnswer32, mAQAnswer42, mAQOk, mAQOk2;
	private WrapContentHeightViewPager mAQViewPage;
	/**
	 * Set by the second page's confirm handler to record whether each question's chosen options
	 * matched the expected answer.
	 */
	private boolean mQuestion1, mQuestion2;

	/**
	 * Labels for the three child rows of every group; the child position is the index, so
	 * getChildrenCount must stay at 3 to match this length.
	 */
	private String[] mTaskList = new String[] { "任务目标:", "任务奖励:", "任务描述:" };
	/**
	 * Filled by initData with the feed texts, the quiz texts and an empty array, in group order.
	 */
	ArrayList<String[]> mListSum = new ArrayList<String[]>();
	private String[] mFeedList = { "定时定量完成喂食任务", "经验值 魅力值 物品碎片",
			"按照推荐喂食量喂食狗狗" };
	private String[] mAnswerList = { "答对两道知识问答题目", "经验值 魅力值 物品碎片",
			"每天任意时间狗狗知识小问答" };

	/**
	 * The two quiz questions parsed from Topic/get; index 0 drives the first page and index 1 the
	 * second.
	 */
	private ArrayList<TaskAQDao> mTaskAQs = new ArrayList<TaskAQDao>();
	/**
	 * Daily tasks in server array order; the adapter reads the entry at the group's own position
	 * for groups 0 to 2.
	 */
	private ArrayList<TaskDao> mTaskData = new ArrayList<TaskDao>();
	/**
	 * At most one entry each, taken from the first element of the "guide" and "random" arrays;
	 * group 3 and group 4 read them.
	 */
	private ArrayList<TaskDao> mTaskGuide = new ArrayList<TaskDao>();
	private ArrayList<TaskDao> mTaskRandom = new ArrayList<TaskDao>();

	/**
	 * Greys out the quiz group; set when Topic/get reports the quiz already done or after a
	 * successful submit, and reset by lazyLoad before it reloads.
	 */
	private boolean isGrey = false;
	private boolean isPress = false;
	private DecimalFormat df = new DecimalFormat("#.##");

	/**
	 * Set only in onStart and only when a user id exists; lazyLoad returns at once until then.
	 */
	private boolean isPrepared;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// setViews must come first so mListView exists before the click listener is attached, and
		// initData must fill the group titles before the adapter is set at the end.
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_task, container, false);
		setViews(view);
		initData();
		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View view,
					int groupPosition, long id) {
				// 点击
				if (PetDogData.UID.length() == 0) {
					LoginDialog.createProgressDialog(getActivity());
				} else {
					// Returning true below consumes the click, so the list's own expand toggle
					// does not run and closeExpandList alone decides what is expanded.
					closeExpandList(groupPosition);
				}
				return true;
			}
		});

		// Static, so it points at the handler of the most recently created instance; any message
		// triggers the same three refresh requests as lazyLoad.
		update = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Skipped while no tasks are loaded; the first load is left to lazyLoad.
				if (mTaskData.size() != 0) {
					// This loading dialog is removed in getData after Task/lists answers, or in
					// the error listener.
					LoadingDialog.createProgressDialog(getActivity());
					onGetData(3, PetDogData.INTERFACE_URL + "Signin/status",
							PetDogData.UID);
					onGetData(4, PetDogData.INTERFACE_URL + "Task/lists",
							PetDogData.UID);
					onGetData(7, PetDogData.INTERFACE_URL + "Topic/get",
							PetDogData.UID);
				}
			}
		};

		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);
		return view;
	}

	public void onStart() {
		super.onStart();
		// Without a user id nothing is fetched here; the sign-in button then opens the login
		// dialog.
		if (PetDogData.UID.length() != 0) {
			isPrepared = true;
			lazyLoad();
		}
	}

	private void initData() {
		// The adapter reports exactly five groups, so this list must keep five titles in this
		// order.
		parent = new ArrayList<String>();
		parent.add("喂食任务");
		parent.add("每日答题");
		parent.add("晒图任务");
		parent.add("新手任务");
		parent.add("随机任务");
		mListSum.add(mFeedList);
		mListSum.add(mAnswerList);
		mListSum.add(new String[0]);
	}

	private void setViews(View view) {
		mListView = (ExpandableListView) view.findViewById(R.id.list);
		mRegistration = (ImageView) view.findViewById(R.id.registration);
		mDate = (TextView) view.findViewById(R.id.date);
		// The sign-in button is handled by this fragment's own onClick.
		mRegistration.setOnClickListener(this);
		// Passing null removes the default expand arrow; getGroupView swaps its own arrow image
		// instead.
		mListView.setGroupIndicator(null);// 去掉前面的箭头
	}

	/**
	 * Accordion behaviour with one open group at most. Trace: with nothing open, tapping 0 expands
	 * it and sets the flag to 0; tapping 2 collapses 0, expands 2 and sets the flag to 2; tapping
	 * 2 again collapses it and sets the flag back to -1.
	 */
	private void closeExpandList(int groupPosition) {
		if (mExpandFlag == -1) {
			mListView.expandGroup(groupPosition);
			// Scrolls the newly expanded group to the top of the list.
			mListView.setSelectedGroup(groupPosition);
			mExpandFlag = groupPosition;
		} else if (mExpandFlag == groupPosition) {
			mListView.collapseGroup(mExpandFlag);
			mExpandFlag = -1;
		} else {
			mListView.collapseGroup(mExpandFlag);
			mListView.expandGroup(groupPosition);
			mListView.setSelectedGroup(groupPosition);
			mExpandFlag = groupPosition;
		}
	}

	private void showDialog(int position) {
		// Ignores the tap while either dialog is on screen, so repeated taps do not queue more
		// requests or open a second dialog.
		if ((mAQDialog == null || !mAQDialog.isShowing())
				&& (mFeedDialog == null || !mFeedDialog.isShowing())) {
			// 1 is passed for the feeding group and opens the feed dialog via Feed/status (flag
			// 5); any other value opens the quiz via Topic/get with flag 0.
			if (position == 1) {
				onGetData(5, PetDogData.INTERFACE_URL + "Feed/status",
						PetDogData.UID);
			} else {
				onGetData(0, PetDogData.INTERFACE_URL + "Topic/get",
						PetDogData.UID);
			}
		}
	}

	// params[0] is the request url, params[1] the uid, params[2] an extra value
	private void onGetData(final int flag, final String... params) {
		// The URL is signed by NetTools.getUserSignature and the map carries the POST form fields;
		// both are chosen by the flag.
		String mUlr = "";
		Map<String, String> map = new HashMap<String, String>();
		// Flags: 0 Topic/get to open the quiz, 1 Topic/post with the correct-answer count, 2
		// Signin/go, 3 Signin/status, 4 Task/lists, 5 Feed/status, 6 Feed/go with a feed point, 7
		// Topic/get only to grey the quiz group. A flag outside 0 to 7 leaves the URL and the form
		// empty.
		switch (flag) {
		case 0:
			mUlr = NetTools.getUserSignature(params[0], getActivity());
			map.put("uid", params[1]);
			break;
		case 1:
			mUlr = NetTools.getUserSignature(params[0], getActivity());
			map.put("uid", params[1]);
			// Number of correctly answered questions, from 0 to 2, built as a string by the second
			// page's confirm handler.
			map.put("count", params[2]);
			break;
		case 2:
			mUlr = NetTools.getUserSignature(params[0], getActivity());
			map.put("uid", params[1]);
			break;
		case 3:
			mUlr = NetTools.getUserSignature(params[0], getActivity());
			map.put("uid", params[1]);
			break;
		case 4:
			mUlr = NetTools.getUserSignature(params[0], getActivity());
			map.put("uid", params[1]);
			break;
		case 5:
			mUlr = NetTools.getUserSignature(params[0], getActivity());
			map.put("uid", params[1]);
			break;
		case 6:
			mUlr = NetTools.getUserSignature(params[0], getActivity());
			map.put("uid", params[1]);
			// Index of the tapped feed point, "0" to "3", from onFeedClick.
			map.put("dot", params[2]);
			break;
		case 7:
			mUlr = NetTools.getUserSignature(params[0], getActivity());
			map.put("uid", params[1]);
			break;
		}

		RequestQueue mQueue = NetTools.getRequestQueue(getActivity());

		// flag and params are final so the listener below knows which call it is answering and can
		// reuse params[2].
		Request<JSONObject> mRequest = new NormalPostRequest(mUlr,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						Log.d("taskdebug", "response -> " + response.toString());
						// Result codes are matched by their final characters with endsWith; across
						// the branches a code ending in "-2" opens the login dialog.
						String mResult = null;
						String mData = null;
						switch (flag) {
						case 0:
							try {
								mResult = response.getString("Result");
								mData = response.getString("list");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// A code ending in "1" builds and shows the quiz dialog from the
							// question list; one ending in "4" means today's quiz is already over.
							if (mResult.endsWith("1")) {
								getAQData(mData);
							} else if (mResult.endsWith("4")) {
								PetDogPublic.showToast(getActivity(),
										"今天的答题任务已经结束!");
							} else if (mResult.endsWith("-2")) {
								LoginDialog.createProgressDialog(getActivity());
							}
							break;
						case 1:
							JSONArray mJsonArray = new JSONArray();
							// The reward array is joined one entry per line; for example rewards
							// ["a","b"] give "a\nb\n". DialogAnswer then gets params[2], the
							// correct-answer count, with that text.
							String body = "";
							try {
								mResult = response.getString("Result");
								Log.e("taskdebug", response.getString("reward"));
								mJsonArray = response.getJSONArray("reward");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							String[] mList = new String[mJsonArray.length()];
							if (!mJsonArray.equals("")
									&& !mJsonArray.equals("null")
									&& mJsonArray != null
									&& !mJsonArray.equals("[]")) {
								for (int i = 0; i < mJsonArray.length(); i++) {
									try {
										body += mJsonArray.getString(i) + "\n";
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
							if (mResult.endsWith("1")) {
								PetDogPublic.showToast(getActivity(), "提交成功!");
								// A successful submit greys the quiz group at once without waiting
								// for a reload.
								isGrey = true;
								Log.e("taskdebug", body + "         //");
								mAdapter.notifyDataSetChanged();
								DialogAnswer mChangeAddressDialog = new DialogAnswer(
										getActivity(), params[2], body,
										R.drawable.answer_bc);
								mChangeAddressDialog.show();
							} else if (mResult.endsWith("-2")) {
								LoginDialog.createProgressDialog(getActivity());
							}
							break;
						case 2:
							try {
								mResult = response.getString("Result");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// On success the streak is raised locally instead of being fetched
							// again from Signin/status.
							if (mResult.endsWith("1")) {
								PetDogPublic.showToast(getActivity(), "签到成功!");
								mRegistration
										.setImageResource(R.drawable.task_sign_2_btn_down);
								mDateNum++;
								mDate.setText(mDateNum + "天");
							} else if (mResult.endsWith("4")) {
								// Code "4" means already signed in today; if the streak still
								// reads "0天", status was never loaded, so it is requested now.
								if (mDate.getText().toString().trim()
										.equals("0天")) {
									onGetData(
											3,
											PetDogData.INTERFACE_URL
													+ "Signin/status",
											PetDogData.UID);
								}
								PetDogPublic.showToast(getActivity(), "今日已签到!");
							} else if (mResult.endsWith("-2")) {
								LoginDialog.createProgressDialog(getActivity());
							}
							break;
						case 3:
							String mIsSign = "";
							String mCount = "";
							try {
								mResult = response.getString("Result");
								mIsSign = response.getString("is_signin");
								mCount = response.getString("count");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (mResult.endsWith("1")) {
								// is_signin ending in "1" shows the pressed button image;
								// otherwise the idle image.
								if (mIsSign.endsWith("1")) {
									mRegistration
											.setImageResource(R.drawable.task_sign_2_btn_down);
								} else {
									mRegistration.setImageResource(R.drawable.task_sign_1_btn_up);
								}
								// An empty count is treated as a streak of 0; any other value is
								// parsed as an integer.
								if (mCount.length() < 1) {
									mDateNum = 0;
								} else {
									mDateNum = Integer.parseInt(mCount);
								}
								mDate.setText(mDateNum + "天");
							} else if (mResult.endsWith("-2")) {
								LoginDialog.createProgressDialog(getActivity());
							}
							break;
						case 4:
							try {
								mResult = response.getString("Result");
								mData = response.getString("list");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (mResult.endsWith("1")) {
								// The "list" string holds the daily, guide and random task groups
								// parsed by getData.
								getData(mData);
							} else if (mResult.endsWith("-2")) {
								LoginDialog.createProgressDialog(getActivity());
							}
							break;
						case 5:
							try {
								mResult = response.getString("Result");
								mData = response.getString("data");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (mResult.endsWith("1")) {
								// The "data" string holds age, weight, quantity and the feed slots
								// parsed by getFeedData.
								getFeedData(mData);
							} else if (mResult.endsWith("-2")) {
								LoginDialog.createProgressDialog(getActivity());
							}
							break;
						case 6:
							try {
								mResult = response.getString("Result");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (mResult.endsWith("1")) {
								PetDogPublic.showToast(getActivity(), "喂食成功!");
							} else if (mResult.endsWith("4")) {
								PetDogPublic.showToast(getActivity(),
										"该点已经喂过食!");
							} else if (mResult.endsWith("5")) {
								PetDogPublic
										.showToast(getActivity(), "未初始化喂食任务!");
							} else if (mResult.endsWith("6")) {
								PetDogPublic.showToast(getActivity(), "该点无需喂食!");
							} else if (mResult.endsWith("-2")) {
								LoginDialog.createProgressDialog(getActivity());
							}
							// The tapped point's image is switched to the done state after any
							// response; a value ending in anything other than 0, 1 or 2 selects
							// point 4.
							if (params[2].endsWith("0")) {
								mPoint1.setImageResource(R.drawable.task_feeding_big_12_btn_down);
							} else if (params[2].endsWith("1")) {
								mPoint2.setImageResource(R.drawable.task_feeding_big_12_btn_down);
							} else if (params[2].endsWith("2")) {
								mPoint3.setImageResource(R.drawable.task_feeding_big_12_btn_down);
							} else {
								mPoint4.setImageResource(R.drawable.task_feeding_big_12_btn_down);
							}
							break;
						case 7:
							try {
								mResult = response.getString("Result");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Only a code ending in "4" (quiz done) changes anything here, greying
							// the quiz group; this call never opens the quiz dialog.
							if (mResult.endsWith("4")) {
								isGrey = true;
								mAdapter.notifyDataSetChanged();
							} else if (mResult.endsWith("-2")) {
								LoginDialog.createProgressDialog(getActivity());
							}
							break;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Removing the loading dialog here keeps it from staying up when
						// Task/lists fails; the toast appears only when the error carries a
						// non-empty message.
						LoadingDialog.removeLoddingDialog();
						Log.e("taskdebug", error.getMessage() + "      //");
						if (error.getMessage() != null
								&& error.getMessage().length() > 0) {
							PetDogPublic.showToast(getActivity(), "网络连接失败!");
						}

					}
				}, map);
		// Requests queued back to back, as in lazyLoad, can answer in any order; each response
		// updates only its own part of the screen.
		mQueue.add(mRequest);
	}

	protected void getFeedData(String mData) {
		// Parses age, quantity, weight and the "status" array of feed slots, each with "over" and
		// "time"; a parse error is logged and the dialog still opens with whatever fields were set
		// before it.
		TaskFeedDao mTaskFeedDao = new TaskFeedDao();
		if (!mData.equals("") && !mData.equals("null") && mData != null
				&& !mData.equals("[]")) {
			JSONObject mJsonObject = JsonTools.getJsonObject(mData);
			try {
				mTaskFeedDao.setAge(mJsonObject.getString("age"));
				mTaskFeedDao.setQuantity(mJsonObject.getString("quantity"));
				mTaskFeedDao.setWeight(mJsonObject.getString("weight"));
				String mData2 = mJsonObject.getString("status");
				ArrayList<TaskFeedItemDao> list = new ArrayList<TaskFeedItemDao>();
				if (!mData2.equals("") && !mData2.equals("null")
						&& mData2 != null && !mData2.equals("[]")) {
					JSONArray mJsonArray = JsonTools.getJSONArray(mData2);
					for (int i = 0; i < mJsonArray.length(); i++) {
						TaskFeedItemDao mTaskFeedItemDao = new TaskFeedItemDao();
						mTaskFeedItemDao.setOver(mJsonArray.getJSONObject(i)
								.getString("over"));
						mTaskFeedItemDao.setTime(mJsonArray.getJSONObject(i)
								.getString("time"));
						list.add(mTaskFeedItemDao);
					}
				}
				mTaskFeedDao.setStatus(list);
			} catch (Exception e) {
				Log.e("taskdebug", e.getMessage() + "      //?");
			}
		}
		// A new layout is inflated on each call, so every feed field below is re-bound and the old
		// dialog content is dropped.
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_feeding, null);
		mLine = view.findViewById(R.id.line);
		mRPoint1 = (RelativeLayout) view.findViewById(R.id.rpoint1);
		mRPoint2 = (RelativeLayout) view.findViewById(R.id.rpoint2);
		mRPoint3 = (RelativeLayout) view.findViewById(R.id.rpoint3);
		mRPoint4 = (RelativeLayout) view.findViewById(R.id.rpoint4);
		mPoint1 = (ImageView) view.findViewById(R.id.point1);
		mPoint2 = (ImageView) view.findViewById(R.id.point2);
		mPoint3 = (ImageView) view.findViewById(R.id.point3);
		mPoint4 = (ImageView) view.findViewById(R.id.point4);
		// All four points share onFeedClick, which tells them apart by view id.
		mPoint1.setOnClickListener(onFeedClick);
		mPoint2.setOnClickListener(onFeedClick);
		mPoint3.setOnClickListener(onFeedClick);
		mPoint4.setOnClickListener(onFeedClick);
		// Every point starts out not clickable; only slots that are still open and pass the time
		// check are enabled below.
		mPoint1.setClickable(false);
		mPoint2.setClickable(false);
		mPoint3.setClickable(false);
		mPoint4.setClickable(false);
		mFeedAge = (TextView) view.findViewById(R.id.age_num);
		mFeedWeight = (TextView) view.findViewById(R.id.weight_num);
		mFeedAmount = (TextView) view.findViewById(R.id.feed_amount_num);
		mText1 = (TextView) view.findViewById(R.id.text1);
		mText2 = (TextView) view.findViewById(R.id.text2);
		mText3 = (TextView) view.findViewById(R.id.text3);
		mText4 = (TextView) view.findViewById(R.id.text4);
		mFeedAge.setText(mTaskFeedDao.getAge());
		mFeedWeight.setText(mTaskFeedDao.getWeight() + "KG");
		mFeedAmount.setText(mTaskFeedDao.getQuantity());
		// Slot i drives point i+1. "over" ending in "1" shows the done image; otherwise, when
		// PetDogDate.getFeedTime accepts the slot's time, the point gets the active image and
		// becomes clickable, and if not it gets the small waiting icon. Example: overs "1","0"
		// give point 1 done and point 2 active or waiting depending on its time.
		for (int i = 0; i < mTaskFeedDao.getStatus().size(); i++) {
			TaskFeedItemDao mFeedItemDao = mTaskFeedDao.getStatus().get(i);
			if (mFeedItemDao.getOver().endsWith("1")) {
				switch (i) {
				case 0:
					mPoint1.setImageResource(R.drawable.task_feeding_big_12_btn_down);
					break;
				case 1:
					mPoint2.setImageResource(R.drawable.task_feeding_big_12_btn_down);
					break;
				case 2:
					mPoint3.setImageResource(R.drawable.task_feeding_big_12_btn_down);
					break;
				case 3:
					mPoint4.setImageResource(R.drawable.task_feeding_big_12_btn_down);
					break;
				}
			} else {
				if (PetDogDate.getFeedTime(mFeedItemDao.getTime())) {
					switch (i) {
					case 0:
						mPoint1.setImageResource(R.drawable.task_feeding_big_10_btn_up);
						mPoint1.setClickable(true);
						break;
					case 1:
						mPoint2.setImageResource(R.drawable.task_feeding_big_10_btn_up);
						mPoint2.setClickable(true);
						break;
					case 2:
						mPoint3.setImageResource(R.drawable.task_feeding_big_10_btn_up);
						mPoint3.setClickable(true);
						break;
					case 3:
						mPoint4.setImageResource(R.drawable.task_feeding_big_10_btn_up);
						mPoint4.setClickable(true);
						break;
					}
				} else {
					switch (i) {
					case 0:
						mPoint1.setImageResource(R.drawable.task_feeding_small_11_ic);
						break;
					case 1:
						mPoint2.setImageResource(R.drawable.task_feeding_small_11_ic);
						break;
					case 2:
						mPoint3.setImageResource(R.drawable.task_feeding_small_11_ic);
						break;
					case 3:
						mPoint4.setImageResource(R.drawable.task_feeding_small_11_ic);
						break;
					}
				}
			}
		}
		// Two slots hide rows 3 and 4, three slots hide row 4, four show all; any other count
		// leaves the layout's defaults and no time labels set.
		switch (mTaskFeedDao.getStatus().size()) {
		case 2:
			mRPoint3.setVisibility(View.GONE);
			mRPoint4.setVisibility(View.GONE);
			mText1.setText(mTaskFeedDao.getStatus().get(0).getTime());
			mText2.setText(mTaskFeedDao.getStatus().get(1).getTime());
			break;
		case 3:
			mText1.setText(mTaskFeedDao.getStatus().get(0).getTime());
			mText2.setText(mTaskFeedDao.getStatus().get(1).getTime());
			mText3.setText(mTaskFeedDao.getStatus().get(2).getTime());
			mRPoint4.setVisibility(View.GONE);
			break;
		case 4:
			mText1.setText(mTaskFeedDao.getStatus().get(0).getTime());
			mText2.setText(mTaskFeedDao.getStatus().get(1).getTime());
			mText3.setText(mTaskFeedDao.getStatus().get(2).getTime());
			mText4.setText(mTaskFeedDao.getStatus().get(3).getTime());
			break;
		}
		// The dialog is created once and reused; setContentView swaps in the freshly built layout
		// on each opening.
		if (mFeedDialog == null) {
			mFeedDialog = new Dialog(getActivity(), R.style.Theme_CustomDialog2);
		}
		mFeedDialog.setContentView(view);
		mFeedDialog.show();
	}

	protected void getData(String mData) {
		// All lists are emptied first, so an empty or "[]" reply leaves every group without task
		// data instead of showing stale entries.
		mTaskData.clear();
		mTaskAQs.clear();
		mTaskGuide.clear();
		mTaskRandom.clear();
		if (mData != null && !mData.equals("") && !mData.equals("null")
				&& !mData.equals("[]")) {
			JSONObject mJsonObject = JsonTools.getJsonObject(mData);
			String mDaily = "";
			try {
				mDaily = mJsonObject.getString("daily");
			} catch (JSONException e) {
				Log.e("taskdebug", e.getMessage() + "  //1");
			}
			JSONArray mDailyArray = JsonTools.getJSONArray(mDaily);
			// Each daily entry is appended in array order; an entry missing a field is logged and
			// skipped, so later entries move up one group position.
			for (int i = 0; i < mDailyArray.length(); i++) {
				TaskDao mTaskDao = new TaskDao();
				try {
					mTaskDao.setClassify(mDailyArray.getJSONObject(i).getString("classify"));
					mTaskDao.setId(mDailyArray.getJSONObject(i).getString("id"));
					mTaskDao.setName(mDailyArray.getJSONObject(i).getString("name"));
					mTaskDao.setTitle(mDailyArray.getJSONObject(i).getString("title"));
					mTaskDao.setDescription(mDailyArray.getJSONObject(i).getString("description"));
					mTaskDao.setTarget(mDailyArray.getJSONObject(i).getString("target"));
					mTaskDao.setReward(mDailyArray.getJSONObject(i).getString("reward"));
					mTaskDao.setIs_over(mDailyArray.getJSONObject(i).getString("is_over"));
					mTaskDao.setReward_id(mDailyArray.getJSONObject(i).getString("reward_id"));
					mTaskDao.setIn_menu(mDailyArray.getJSONObject(i).getString("in_menu"));
					mTaskData.add(mTaskDao);
				} catch (JSONException e) {
					Log.e("taskdebug", e.getMessage() + "  //2");
				}
			}
			Log.e("taskdebug", mTaskData.size() + "         ??d");
			try {
				mDaily = mJsonObject.getString("guide");
				JSONArray mDailyArray2 = JsonTools.getJSONArray(mDaily);
				// Only the first element of "guide" is used; the adapter shows at most one novice
				// task.
				if (!mDaily.equals("") && !mDaily.equals("null")
						&& mDaily != null && !mDaily.equals("[]")) {
					TaskDao mTaskDao = new TaskDao();
					try {
						mTaskDao.setClassify(mDailyArray2.getJSONObject(0).getString("classify"));
						mTaskDao.setId(mDailyArray2.getJSONObject(0).getString("id"));
						mTaskDao.setName(mDailyArray2.getJSONObject(0).getString("name"));
						mTaskDao.setTitle(mDailyArray2.getJSONObject(0).getString("title"));
						mTaskDao.setDescription(mDailyArray2.getJSONObject(0).getString("description"));
						mTaskDao.setTarget(mDailyArray2.getJSONObject(0).getString("target"));
						mTaskDao.setReward(mDailyArray2.getJSONObject(0).getString("reward"));
						mTaskDao.setIs_over(mDailyArray2.getJSONObject(0).getString("is_over"));
						mTaskDao.setReward_id(mDailyArray2.getJSONObject(0).getString("reward_id"));
						mTaskDao.setIn_menu(mDailyArray2.getJSONObject(0).getString("in_menu"));
						mTaskGuide.add(mTaskDao);
					} catch (JSONException e) {
						Log.e("taskdebug", e.getMessage() + "  //3");
					}
				}
			} catch (JSONException e) {
				Log.e("taskdebug", e.getMessage() + "  //1");
			}

			try {
				mDaily = mJsonObject.getString("random");
				JSONArray mDailyArray2 = JsonTools.getJSONArray(mDaily);
				// As with "guide", only the first random task is kept.
				if (!mDaily.equals("") && !mDaily.equals("null")
						&& mDaily != null && !mDaily.equals("[]")) {
					TaskDao mTaskDao = new TaskDao();
					try {
						mTaskDao.setClassify(mDailyArray2.getJSONObject(0).getString("classify"));
						mTaskDao.setId(mDailyArray2.getJSONObject(0).getString("id"));
						mTaskDao.setName(mDailyArray2.getJSONObject(0).getString("name"));
						mTaskDao.setTitle(mDailyArray2.getJSONObject(0).getString("title"));
						mTaskDao.setDescription(mDailyArray2.getJSONObject(0).getString("description"));
						mTaskDao.setTarget(mDailyArray2.getJSONObject(0).getString("target"));
						mTaskDao.setReward(mDailyArray2.getJSONObject(0).getString("reward"));
						mTaskDao.setIs_over(mDailyArray2.getJSONObject(0).getString("is_over"));
						mTaskDao.setReward_id(mDailyArray2.getJSONObject(0).getString("reward_id"));
						mTaskDao.setIn_menu(mDailyArray2.getJSONObject(0).getString("in_menu"));
						mTaskRandom.add(mTaskDao);
					} catch (JSONException e) {
						Log.e("taskdebug", e.getMessage() + "  //4");
					}
				}
			} catch (JSONException e) {
				Log.e("taskdebug", e.getMessage() + "  //1");
			}
		}

		// Refreshes the list and ends the loading dialog started by lazyLoad or the update
		// handler.
		mAdapter.notifyDataSetChanged();
		LoadingDialog.removeLoddingDialog();
	}

	protected void getAQData(String mData) {
		// Parses each question's id, type, title, answer and options. The answer is stored
		// zero-based to match the option indexes the confirm handler builds, for example a server
		// answer of "3" is stored as "2". An entry is still added if parsing throws part way
		// through.
		mTaskAQs.clear();
		if (!mData.equals("") && !mData.equals("null") && mData != null
				&& !mData.equals("[]")) {
			JSONArray mJsonArray = JsonTools.getJSONArray(mData);
			for (int i = 0; i < mJsonArray.length(); i++) {
				TaskAQDao taskAQDao = new TaskAQDao();
				try {
					taskAQDao.setId(mJsonArray.getJSONObject(i)
							.getString("id"));
					taskAQDao.setType(mJsonArray.getJSONObject(i).getString(
							"type"));
					taskAQDao.setTitle(mJsonArray.getJSONObject(i).getString(
							"title"));
					Log.e("taskdebug", Integer.parseInt(mJsonArray
							.getJSONObject(i).getString("answer")) - 1 + "");
					taskAQDao.setAnswer(Integer.parseInt(mJsonArray
							.getJSONObject(i).getString("answer")) - 1 + "");
					String item = mJsonArray.getJSONObject(i).getString("item");
					JSONObject mJsonObject = JsonTools.getJsonObject(item);
					// Option texts are taken from the "item" object's values in its key iteration
					// order; that order becomes the option index used for answers.
					Iterator<String> mIterator = mJsonObject.keys();
					ArrayList<String> mList = new ArrayList<String>();
					while (mIterator.hasNext()) {
						mList.add(mJsonObject.getString(mIterator.next()));
					}
					taskAQDao.setItem(mList);
				} catch (Exception e) {
					Log.e("taskdebug", e.getMessage() + "        ///");
				}
				mTaskAQs.add(taskAQDao);
			}
		}
		// Selection flags are rebuilt with one false per option, so choices from a previous dialog
		// do not carry over.
		answer1.clear();
		answer2.clear();
		// Indexes 0 and 1 are read directly, so the reply must hold at least two questions, each
		// with at least two options.
		for (int i = 0; i < mTaskAQs.get(0).getItem().size(); i++) {
			answer1.add(false);
		}
		for (int i = 0; i < mTaskAQs.get(1).getItem().size(); i++) {
			answer2.add(false);
		}
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_answer, null);
		mAQViewPage = (WrapContentHeightViewPager) view
				.findViewById(R.id.viewPager);
		View view1 = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_answer_item, null);
		View view2 = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_answer_item2, null);
		// Page 0 holds question 0 and page 1 holds question 1; the first page's confirm button
		// moves the pager to page 1.
		ArrayList<View> viewList = new ArrayList<View>();
		viewList.add(view1);
		viewList.add(view2);
		mAQAnswer1 = (TextView) view1.findViewById(R.id.answer1);
		mAQAnswer2 = (TextView) view1.findViewById(R.id.answer2);
		mAQAnswer3 = (TextView) view1.findViewById(R.id.answer3);
		mAQAnswer4 = (TextView) view1.findViewById(R.id.answer4);
		mAQTitle = (TextView) view1.findViewById(R.id.title);
		mAQOk = (TextView) view1.findViewById(R.id.ok);
		mAQQuestion = (TextView) view1.findViewById(R.id.question);
		mAQQuestion.setText(mTaskAQs.get(0).getTitle());
		mAQAnswer1.setOnClickListener(AQClick);
		mAQAnswer2.setOnClickListener(AQClick);
		mAQAnswer3.setOnClickListener(AQClick);
		mAQAnswer4.setOnClickListener(AQClick);
		mAQOk.setOnClickListener(AQClick);
		mAQAnswer1.setText(mTaskAQs.get(0).getItem().get(0));
		mAQAnswer2.setText(mTaskAQs.get(0).getItem().get(1));
		// Options 3 and 4 are hidden when the question has fewer options; any other size leaves
		// the layout as inflated.
		switch (mTaskAQs.get(0).getItem().size()) {
		case 2:
			mAQAnswer3.setVisibility(View.GONE);
			mAQAnswer4.setVisibility(View.GONE);
			break;
		case 3:
			mAQAnswer3.setText(mTaskAQs.get(0).getItem().get(2));
			mAQAnswer4.setVisibility(View.GONE);
			break;
		case 4:
			mAQAnswer3.setText(mTaskAQs.get(0).getItem().get(2));
			mAQAnswer4.setText(mTaskAQs.get(0).getItem().get(3));
			break;
		}

		mAQAnswer12 = (TextView) view2.findViewById(R.id.answer12);
		mAQAnswer22 = (TextView) view2.findViewById(R.id.answer22);
		mAQAnswer32 = (TextView) view2.findViewById(R.id.answer32);
		mAQAnswer42 = (TextView) view2.findViewById(R.id.answer42);
		mAQTitle2 = (TextView) view2.findViewById(R.id.title2);
		mAQOk2 = (TextView) view2.findViewById(R.id.ok2);
		mAQQuestion2 = (TextView) view2.findViewById(R.id.question2);
		mAQQuestion2.setText(mTaskAQs.get(1).getTitle());
		mAQAnswer12.setOnClickListener(AQClick);
		mAQAnswer22.setOnClickListener(AQClick);
		mAQAnswer32.setOnClickListener(AQClick);
		mAQAnswer42.setOnClickListener(AQClick);
		mAQOk2.setOnClickListener(AQClick);
		mAQAnswer12.setText(mTaskAQs.get(1).getItem().get(0));
		mAQAnswer22.setText(mTaskAQs.get(1).getItem().get(1));
		switch (mTaskAQs.get(1).getItem().size()) {
		case 2:
			mAQAnswer32.setVisibility(View.GONE);
			mAQAnswer42.setVisibility(View.GONE);
			break;
		case 3:
			mAQAnswer32.setText(mTaskAQs.get(1).getItem().get(2));
			mAQAnswer42.setVisibility(View.GONE);
			break;
		case 4:
			mAQAnswer32.setText(mTaskAQs.get(1).getItem().get(2));
			mAQAnswer42.setText(mTaskAQs.get(1).getItem().get(3));
			break;
		}
		MYViewPagerAdapter mViewPagerAdapter = new MYViewPagerAdapter();
		mViewPagerAdapter.setViews(viewList);
		mAQViewPage.setAdapter(mViewPagerAdapter);
		if (mAQDialog == null) {
			mAQDialog = new Dialog(getActivity(), R.style.Theme_CustomDialog2);
		}
		mAQDialog.setContentView(view);
		mAQDialog.show();
		// The width is set after show, making the dialog the display width minus 40 pixels.
		WindowManager windowManager = getActivity().getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = mAQDialog.getWindow().getAttributes();
		lp.width = display.getWidth() - 40;
		mAQDialog.getWindow().setAttributes(lp);
	}

	/**
	 * One selection flag per option of question 0 (answer1) and question 1 (answer2); the list
	 * index equals the option's position on the page.
	 */
	private ArrayList<Boolean> answer1 = new ArrayList<Boolean>();
	private ArrayList<Boolean> answer2 = new ArrayList<Boolean>();

	/**
	 * Type ending in "1" means single choice: cleanChose resets the whole page, then the tapped
	 * option is marked true and grey. Any other type toggles the tapped option, grey when selected
	 * and app colour when not; tapping option 2 twice goes false, true, false.
	 */
	View.OnClickListener AQClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.answer1:
				if (mTaskAQs.get(0).getType().endsWith("1")) {
					cleanChose(0);
					answer1.set(0, true);
					mAQAnswer1.setBackgroundColor(getResources().getColor(
							R.color.grey));
				} else {
					if (answer1.get(0)) {
						mAQAnswer1.setBackgroundColor(getResources().getColor(
								R.color.app_color));
					} else {
						mAQAnswer1.setBackgroundColor(getResources().getColor(
								R.color.grey));
					}
					answer1.set(0, !answer1.get(0));
				}
				break;
			case R.id.answer2:
				if (mTaskAQs.get(0).getType().endsWith("1")) {
					cleanChose(0);
					answer1.set(1, true);
					mAQAnswer2.setBackgroundColor(getResources().getColor(
							R.color.grey));
				} else {
					if (answer1.get(1)) {
						mAQAnswer2.setBackgroundColor(getResources().getColor(
								R.color.app_color));
					} else {
						mAQAnswer2.setBackgroundColor(getResources().getColor(
								R.color.grey));
					}
					answer1.set(1, !answer1.get(1));
				}
				break;
			case R.id.answer3:
				if (mTaskAQs.get(0).getType().endsWith("1")) {
					cleanChose(0);
					answer1.set(2, true);
					mAQAnswer3.setBackgroundColor(getResources().getColor(
							R.color.grey));
				} else {
					if (answer1.get(2)) {
						mAQAnswer3.setBackgroundColor(getResources().getColor(
								R.color.app_color));
					} else {
						mAQAnswer3.setBackgroundColor(getResources().getColor(
								R.color.grey));
					}
					answer1.set(2, !answer1.get(2));
				}
				break;
			case R.id.answer4:
				if (mTaskAQs.get(0).getType().endsWith("1")) {
					cleanChose(0);
					answer1.set(3, true);
					mAQAnswer4.setBackgroundColor(getResources().getColor(
							R.color.grey));
				} else {
					if (answer1.get(3)) {
						mAQAnswer4.setBackgroundColor(getResources().getColor(
								R.color.app_color));
					} else {
						mAQAnswer4.setBackgroundColor(getResources().getColor(
								R.color.grey));
					}
					answer1.set(3, !answer1.get(3));
				}
				break;
			case R.id.answer12:
				if (mTaskAQs.get(1).getType().endsWith("1")) {
					cleanChose(1);
					answer2.set(0, true);
					mAQAnswer12.setBackgroundColor(getResources().getColor(
							R.color.grey));
				} else {
					if (answer2.get(0)) {
						mAQAnswer12.setBackgroundColor(getResources().getColor(
								R.color.app_color));
					} else {
						mAQAnswer12.setBackgroundColor(getResources().getColor(
								R.color.grey));
					}
					answer2.set(0, !answer2.get(0));
				}
				break;
			case R.id.answer22:
				if (mTaskAQs.get(1).getType().endsWith("1")) {
					cleanChose(1);
					answer2.set(1, true);
					mAQAnswer22.setBackgroundColor(getResources().getColor(
							R.color.grey));
				} else {
					if (answer2.get(1)) {
						mAQAnswer22.setBackgroundColor(getResources().getColor(
								R.color.app_color));
					} else {
						mAQAnswer22.setBackgroundColor(getResources().getColor(
								R.color.grey));
					}
					answer2.set(1, !answer2.get(1));
				}
				break;
			case R.id.answer32:
				if (mTaskAQs.get(1).getType().endsWith("1")) {
					cleanChose(1);
					answer2.set(2, true);
					mAQAnswer32.setBackgroundColor(getResources().getColor(
							R.color.grey));
				} else {
					if (answer2.get(2)) {
						mAQAnswer32.setBackgroundColor(getResources().getColor(
								R.color.app_color));
					} else {
						mAQAnswer32.setBackgroundColor(getResources().getColor(
								R.color.grey));
					}
					answer2.set(2, !answer2.get(2));
				}
				break;
			case R.id.answer42:
				if (mTaskAQs.get(1).getType().endsWith("1")) {
					cleanChose(1);
					answer2.set(3, true);
					mAQAnswer42.setBackgroundColor(getResources().getColor(
							R.color.grey));
				} else {
					if (answer2.get(3)) {
						mAQAnswer42.setBackgroundColor(getResources().getColor(
								R.color.app_color));
					} else {
						mAQAnswer42.setBackgroundColor(getResources().getColor(
								R.color.grey));
					}
					answer2.set(3, !answer2.get(3));
				}
				break;

			// The first page accepts confirmation only when at least one option of question 0 is
			// selected.
			case R.id.ok:
				boolean isOk = false;
				for (int i = 0; i < answer1.size(); i++) {
					if (answer1.get(i)) {
						isOk = true;
					}
				}
				if (!isOk) {
					PetDogPublic.showToast(getActivity(), "您没有答题!请答完题再点击确定!");
				} else {
					mAQViewPage.setCurrentItem(1);
				}
				break;
			// Selected indexes are joined with commas and the trailing comma cut off, for example
			// flags true,false,true,false give "0,2", then compared with the stored zero-based
			// answer. The count of matching questions, 0 to 2, is posted to Topic/post after the
			// dialog is closed.
			case R.id.ok2:
				String choes1 = "";
				String choes2 = "";
				for (int i = 0; i < answer1.size(); i++) {
					if (answer1.get(i)) {
						choes1 += i + ",";
					}
				}
				for (int i = 0; i < answer2.size(); i++) {
					if (answer2.get(i)) {
						choes2 += i + ",";
					}
				}
				int count = 0;
				// Both questions need at least one selection; otherwise nothing is sent and the
				// dialog stays open.
				if (choes1.length()>0&&choes2.length()>0) {
					choes1 = choes1.substring(0, choes1.length() - 1);
					choes2 = choes2.substring(0, choes2.length() - 1);
					if (choes1.equals(mTaskAQs.get(0).getAnswer())) {
						count++;
						mQuestion1 = true;
					} else {
						mQuestion1 = false;
					}
					if (choes2.equals(mTaskAQs.get(1).getAnswer())) {
						count++;
						mQuestion2 = true;
					} else {
						mQuestion2 = false;
					}
					mAQDialog.cancel();
					onGetData(1, PetDogData.INTERFACE_URL + "Topic/post",
							PetDogData.UID, count + "");
				}else {
					PetDogPublic.showToast(getActivity(), "您没有答题!请答完题再点击确定!");
				}
				break;
			}
		}
	};

	/**
	 * Resets all four option views of one page to the app colour and clears that question's flags;
	 * 0 selects the first page, any other value the second.
	 */
	private void cleanChose(int question) {
		if (question == 0) {
			mAQAnswer1.setBackgroundColor(getResources().getColor(
					R.color.app_color));
			mAQAnswer2.setBackgroundColor(getResources().getColor(
					R.color.app_color));
			mAQAnswer3.setBackgroundColor(getResources().getColor(
					R.color.app_color));
			mAQAnswer4.setBackgroundColor(getResources().getColor(
					R.color.app_color));
			for (int i = 0; i < answer1.size(); i++) {
				answer1.set(i, false);
			}
		} else {
			mAQAnswer12.setBackgroundColor(getResources().getColor(
					R.color.app_color));
			mAQAnswer22.setBackgroundColor(getResources().getColor(
					R.color.app_color));
			mAQAnswer32.setBackgroundColor(getResources().getColor(
					R.color.app_color));
			mAQAnswer42.setBackgroundColor(getResources().getColor(
					R.color.app_color));
			for (int i = 0; i < answer2.size(); i++) {
				answer2.set(i, false);
			}
		}
	}

	/**
	 * Five fixed groups with three child rows each; the rows show target, reward and description
	 * taken from the task lists, and the group rows carry the title actions.
	 */
	class MyAdapter extends BaseExpandableListAdapter {
		public Object getChild(int groupPosition, int childPosition) {
			String key = parent.get(groupPosition);
			return map.get(key).get(childPosition);
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent2) {
			ItemViewCache mHolder;
			// View holder reuse: a row is inflated and its views looked up only once, then read
			// back from the tag on later binds.
			if (convertView == null) {
				convertView = ((LayoutInflater) getActivity().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.item_task_child, null);
				mHolder = new ItemViewCache();
				mHolder.message = (TextView) convertView
						.findViewById(R.id.message);
				mHolder.title2 = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(mHolder);
			}
			mHolder = (ItemViewCache) convertView.getTag();
			mHolder.title2.setText(mTaskList[childPosition]);
			// Group 3 shows the novice task, group 4 the random task, and groups 0 to 2 the daily
			// task at the same index as the group.
			if (groupPosition == 3) {
				if (mTaskGuide.size() != 0) {
					if (childPosition == 0) {
						mHolder.message.setText(mTaskGuide.get(0).getTarget());
					} else if (childPosition == 1) {
						mHolder.message.setText(mTaskGuide.get(0).getReward());
					} else {
						mHolder.message.setText(mTaskGuide.get(0)
								.getDescription());
					}
				}
			} else if (groupPosition == 4) {
				if (mTaskRandom.size() != 0) {
					if (childPosition == 0) {
						mHolder.message
								.setText(mTaskRandom.get(0).getTarget());
					} else if (childPosition == 1) {
						mHolder.message
								.setText(mTaskRandom.get(0).getReward());
					} else {
						mHolder.message.setText(mTaskRandom.get(0)
								.getDescription());
					}
				}
			} else {
				if (mTaskData.size() > 0) {
					if (childPosition == 0) {
						mHolder.message.setText(mTaskData.get(groupPosition)
								.getTarget());
					} else if (childPosition == 1) {
						mHolder.message.setText(mTaskData.get(groupPosition)
								.getReward());
					} else {
						mHolder.message.setText(mTaskData.get(groupPosition)
								.getDescription());
					}
				}
			}
			return convertView;
		}

		public int getChildrenCount(int groupPosition) {
			// Fixed at three so childPosition stays within mTaskList.
			return 3;
		}

		public Object getGroup(int groupPosition) {
			return parent.get(groupPosition);
		}

		public int getGroupCount() {
			// Fixed at five to match the titles added in initData.
			return 5;
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent2) {
			ItemViewCache holder;
			if (convertView == null) {
				convertView = ((LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.item_task_group, null);
				holder = new ItemViewCache();
				holder.title = (TextView) convertView
						.findViewById(R.id.parent_textview);
				holder.icon = (ImageView) convertView.findViewById(R.id.image);
				holder.image = (ImageView) convertView
						.findViewById(R.id.parent_image);
				holder.rel = (RelativeLayout) convertView.findViewById(R.id.rl);
				convertView.setTag(holder);
			}
			holder = (ItemViewCache) convertView.getTag();
			// The background is set on every bind because rows are recycled; the quiz group is
			// grey once done, the novice group is grey when no novice task exists.
			if (groupPosition == 1 && isGrey) {
				holder.rel.setBackgroundResource(R.color.grey);
			} else if (groupPosition == 3 && mTaskGuide.size() == 0) {
				holder.rel.setBackgroundResource(R.color.grey);
			} else {
				holder.rel.setBackgroundResource(R.color.white);
			}
			holder.title.setText(parent.get(groupPosition));
			// The arrow image follows the expand state the list passes in.
			if (isExpanded) {
				holder.image.setImageResource(R.drawable.task_down_6_btn_up1);
			} else {
				holder.image.setImageResource(R.drawable.task_down_6_btn_up);
			}
			switch (groupPosition) {
			case 0:
				holder.icon.setImageResource(R.drawable.hh);
				break;
			case 1:
				holder.icon.setImageResource(R.drawable.task_answer);
				break;
			case 2:
				holder.icon.setImageResource(R.drawable.task_post_pic);
				break;
			case 3:
				holder.icon.setImageResource(R.drawable.task_new_player);
				break;
			case 4:
				holder.icon.setImageResource(R.drawable.task_random);
				break;
			}
			// A new listener is set on every bind so a recycled row acts for its current group;
			// groups 3 and 4 have no title action.
			holder.title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (PetDogData.UID.length() == 0) {
						LoginDialog.createProgressDialog(getActivity());
					} else {
						switch (groupPosition) {
						case 0:
							// 喂食
							showDialog(1);
							break;
						case 1:
							// 答题
							showDialog(2);
							break;
						case 2:
							// 晒图
							startActivity(new Intent(getActivity(),
									PostDynamic.class));
							break;
						}
					}
				}
			});
			return convertView;
		}

		/**
		 * Ids are the positions themselves, which stay fixed because the group and child counts
		 * never change.
		 */
		public boolean hasStableIds() {
			return true;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	/**
	 * Each tapped feed point posts Feed/go (flag 6) with its index 0 to 3; login is checked again
	 * because the dialog can stay open after the user id is cleared.
	 */
	View.OnClickListener onFeedClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (PetDogData.UID.length() == 0) {
				LoginDialog.createProgressDialog(getActivity());
			} else {
				switch (v.getId()) {
				case R.id.point1:
					onGetData(6, PetDogData.INTERFACE_URL + "Feed/go",
							PetDogData.UID, "0");
					break;
				case R.id.point2:
					onGetData(6, PetDogData.INTERFACE_URL + "Feed/go",
							PetDogData.UID, "1");
					break;
				case R.id.point3:
					onGetData(6, PetDogData.INTERFACE_URL + "Feed/go",
							PetDogData.UID, "2");
					break;
				case R.id.point4:
					onGetData(6, PetDogData.INTERFACE_URL + "Feed/go",
							PetDogData.UID, "3");
					break;
				}
			}
		}
	};

	/**
	 * Shared by group rows (title, icon, image, rel) and child rows (title2, message).
	 */
	class ItemViewCache {
		public TextView title, title2; // 名称
		public TextView message; // 描述
		public ImageView icon;
		public ImageView image;
		public RelativeLayout rel;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Posts Signin/go (flag 2) for a logged-in user; the response updates the button image and
		// the streak.
		case R.id.registration:
			if (PetDogData.UID.length() == 0) {
				LoginDialog.createProgressDialog(getActivity());
			} else {
				onGetData(2, PetDogData.INTERFACE_URL + "Signin/go",
						PetDogData.UID);
			}
			break;
		}
	}

	@Override
	protected void lazyLoad() {
		// 懒加载
		if (!isPrepared || !isVisible) {
			return;
		}
		// Logged out: the sign-in display is reset and the list invalidated.
		if (PetDogData.UID.length() == 0) {
			mRegistration.setImageResource(R.drawable.task_sign_1_btn_up);
			mDate.setText("0天");
			mAdapter.notifyDataSetInvalidated();
		} else {
			// Fetches only on first load or when isNewCount asks for a refresh; isGrey is cleared
			// first so the Topic/get reply (flag 7) can set it again.
			if (isNewCount || mTaskData.size() == 0) {
				isGrey = false;
				LoadingDialog.createProgressDialog(getActivity());
				isNewCount = false;
				onGetData(3, PetDogData.INTERFACE_URL + "Signin/status",
						PetDogData.UID);
				onGetData(4, PetDogData.INTERFACE_URL + "Task/lists",
						PetDogData.UID);
				onGetData(7, PetDogData.INTERFACE_URL + "Topic/get",
						PetDogData.UID);
			}
		}
	}

	/**
	 * Assigned in onCreateView; sending it any message refreshes sign-in status, tasks and quiz
	 * state when tasks are already loaded.
	 */
	public static Handler update;
}
