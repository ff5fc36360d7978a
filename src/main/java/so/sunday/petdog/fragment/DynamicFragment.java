/*
 * Shows a bar of three radio tabs that switch between three child fragments in one container, with
 * an underline cursor that slides under the chosen tab. onCreateView binds the views and installs
 * the radio listener. lazyLoad then sizes the cursor and checks the first tab, which drives the
 * listener. The listener hides each child it holds, shows or creates the chosen one, and animates
 * the cursor from the old tab's offset to the new one. mCurrIndex and mBmpW carry state between
 * these steps.
 */
package so.sunday.petdog.fragment;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import so.sunday.petdog.R;
import so.sunday.petdog.activity.DynamicDialog;

public class DynamicFragment extends BaseFragment implements View.OnClickListener{
    private ImageView mRelease;
    /**
     * Child pages are each created on first selection and then kept and hidden rather than
     * removed, so switching tabs keeps their state; each is null until created or found by tag.
     */
    private Fragment mNeighborhood,mHot,mAppointment;
    private FragmentManager manager;
    private RelativeLayout mLayout;
    private RadioGroup radioGroup;
    private RadioButton mNeighborhoodGb,mHotGb,mAppointmentGb;
    private ImageView mCursor;
    // 下面横线(ImageView)的宽度，切换选项时横线随之移动。
    private int mBmpW;
    /**
     * Tab under the cursor, 0 to 2 for radio1 to radio3; the listener reads it as the animation's
     * start position and then overwrites it.
     */
    private int mCurrIndex = 0;
    /**
     * Set only once the views are bound, so lazyLoad never reaches radioGroup or mCursor while
     * they are still null.
     */
    private boolean isPrepared;
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        manager = getChildFragmentManager();
        if (savedInstanceState != null) {
            // With a null name and the inclusive flag, every entry on the child back stack is
            // popped at once.
            manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // Children restored after re-creation are taken up again by their tags, so they are
        // hidden and shown like new ones instead of being added a second time.
        mNeighborhood = manager.findFragmentByTag("radio1");
        mHot = manager.findFragmentByTag("radio2");
        mAppointment = manager.findFragmentByTag("radio3");
        super.onCreateView(inflater,container,savedInstanceState);
        View view=inflater.inflate(R.layout.fragment_dynamic,container,false);
        mRelease=(ImageView)view.findViewById(R.id.release);
        mRelease.setOnClickListener(this);
        mLayout=(RelativeLayout)view.findViewById(R.id.title);
        mCursor=(ImageView)view.findViewById(R.id.cursor);
        radioGroup=(RadioGroup)view.findViewById(R.id.radiogroup);
        mNeighborhoodGb=(RadioButton)view.findViewById(R.id.radio1);
        mHotGb=(RadioButton)view.findViewById(R.id.radio2);
        mAppointmentGb=(RadioButton)view.findViewById(R.id.radio3);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // mBmpW stays 0 until InitImageView runs, so a change before then gives zero
                // offsets and the cursor does not move; on a 1080-pixel-wide screen, one is 360
                // and two is 720.
                int one = mBmpW; // 页卡1 -> 页卡2 偏移量
                int two = one*2; // 页卡1 -> 页卡3 偏移量
                Animation animation = null;
                FragmentTransaction ft = manager.beginTransaction();
                // Each child already held is hidden first, so only the one shown or added below
                // stays visible.
                if (mNeighborhood != null)
                    ft.hide(mNeighborhood);
                if (mHot != null)
                    ft.hide(mHot);
                if (mAppointment != null)
                    ft.hide(mAppointment);
                switch (checkedId)
                {
                    case R.id.radio1:
                        if (mNeighborhood != null)
                            ft.show(mNeighborhood);
                        else {
                            mNeighborhood = Fragment.instantiate(getActivity(),
                                    NeighborhoodFragment.class.getName(), null);
                            // This tag must match the lookup in onCreateView, or a restored child
                            // would not be found and a second one would be added.
                            ft.add(R.id.fragmentcontent, mNeighborhood, "radio1");
                        }
                        switch (mCurrIndex) {
                            case 0:// 当前页面，从page0跳转到 page0
                                animation = new TranslateAnimation(0, 0, 0, 0);
                                break;
                            case 1:// 当前页面，从page1跳转到 page0
                                // Offsets are cursor positions in pixels: coming from page1 with
                                // 360-pixel tabs, the cursor slides from 360 back to 0.
                                animation = new TranslateAnimation(one, 0, 0, 0);
                                break;
                            case 2:// 当前页面，从page2跳转到 page0
                                animation = new TranslateAnimation(two, 0, 0, 0);
                                break;
                        }
                        mCurrIndex = 0;
                        if (mNeighborhood.isAdded())
                        {
                        }
                        break;

                    case R.id.radio2:
                        if (mHot != null)
                            ft.show(mHot);
                        else {
                            mHot = Fragment.instantiate(getActivity(),
                                    HotFragment.class.getName(), null);
                            ft.add(R.id.fragmentcontent, mHot, "radio2");
                        }
                        switch (mCurrIndex) {
                            case 0:// 当前页面，从page0跳转到 page1
                                animation = new TranslateAnimation(0, one, 0, 0);
                                break;
                            case 1:// 当前页面，从page1跳转到 page1
                                animation = new TranslateAnimation(one, one, 0, 0);
                                break;
                            case 2:// 当前页面，从page2跳转到 page1
                                animation = new TranslateAnimation(two, one, 0, 0);
                                break;
                        }
                        mCurrIndex = 1;
                        if (mHot.isAdded())
                        {
                        }
                        break;
                    case R.id.radio3:
                        if (mAppointment != null)
                            ft.show(mAppointment);
                        else {
                            mAppointment = Fragment.instantiate(getActivity(),
                                    AboutSlipFragment.class.getName(), null);
                            ft.add(R.id.fragmentcontent, mAppointment, "radio3");
                        }
                        switch (mCurrIndex) {
                            case 0:// 当前页面，从page0跳转到 page2
                                animation = new TranslateAnimation(0, two, 0, 0);
                                break;
                            case 1:// 当前页面，从page1跳转到 page2
                                animation = new TranslateAnimation(one, two, 0, 0);
                                break;
                            case 2:// 当前页面，从page2跳转到 page2
                                animation = new TranslateAnimation(two, two, 0, 0);
                                break;
                        }
                        mCurrIndex = 2;
                        if (mAppointment.isAdded())
                        {
                        }
                        break;
                }
                // animation stays null only when checkedId is none of the three ids, as after a
                // cleared check; then the children are only hidden.
                if (animation != null) {
                    animation.setFillAfter(true); // 动画终止时停留在最后一帧，不然会回滚
                    animation.setDuration(300); // 动画持续时间0.3秒
                    mCursor.startAnimation(animation); // 是用ImageView来显示动画的
                }
                // Commits even if the host state was already saved, so a late tab change still
                // switches pages, though this transaction may then be lost on restore.
                ft.commitAllowingStateLoss();
            }
        });
        isPrepared=true;
        lazyLoad();
        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    /**
     * Sets the cursor to a third of the screen width and 3 pixels high, and shifts its image by
     * checkedId tab widths. For example, a width of 1080 gives mBmpW 360, and checkedId 2 would
     * place it at 720. The listener's offsets depend on mBmpW.
     */
    private void InitImageView(int checkedId) {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 分辨率宽度
        mBmpW = screenW / 3;// 获取图片宽度
        ViewGroup.LayoutParams lp = mCursor.getLayoutParams();
        lp.width = mBmpW;
        lp.height = 3;
        mCursor.setLayoutParams(lp);
        Matrix matrix = new Matrix();
        matrix.postTranslate(mBmpW * checkedId, 0);
        mCursor.setImageMatrix(matrix);// 设置动画初始位置
    }

    @Override
    public void onClick(View v) {
        // Only mRelease registers this listener, so any click opens the DynamicDialog activity.
        startActivity(new Intent(getActivity(),DynamicDialog.class));
    }

    @Override
    protected void lazyLoad() {
        // Runs only after onCreateView has bound the views and while isVisible holds. Checking
        // radio1 fires the listener only if radio1 was not already checked, and that shows the
        // first page.
        if (isPrepared&&isVisible) {
            InitImageView(0);
            radioGroup.check(R.id.radio1);
        }
    }
}
