/*
 * Shows the home page, where feature buttons open their screens and ID-photo size tiles open a
 * detail screen for one preset size. initView reads the category the same way as the history page:
 * first the argument, then the shared-preference value. It then makes this fragment the click
 * listener for the three feature buttons, the "more" link and eight size tiles. onClick opens the
 * three feature screens directly and sends the ID-photo maker through a login check. For each size
 * tile it sends an id, a name and a millimetre size to ImageDetailActivity, guarded against double
 * taps. The status bar colour is set again when the view is created, resumed or shown again.
 */
package com.ls2022.oldphotos.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ls2022.oldphotos.R;
import com.ls2022.oldphotos.activity.LoginMainActivity;
import com.ls2022.oldphotos.activity.makephoto.ImageDetailActivity;
import com.ls2022.oldphotos.activity.makephoto.MakePhotoActivity;
import com.ls2022.oldphotos.activity.middle.CartoonPhotoMiddleActivity;
import com.ls2022.oldphotos.activity.middle.ImageColorRecoverMiddleActivity;
import com.ls2022.oldphotos.activity.middle.OldPhotoColorRecoverMiddleActivity;
import com.ls2022.oldphotos.util.PreventDoubleClickUtil;
import com.ls2022.oldphotos.util.SharedPreferencesSettings;
import com.ls2022.oldphotos.util.StatusBarCompat;

public class HomeFragment extends BaseAsyncLazyFragment implements View.OnClickListener {

    int i = 0;
    private TextView tv_zjz_more;
    private SharedPreferencesSettings sps;
    /**
     * Held as plain View because only click listeners are attached to them.
     */
    private View bt_cartoon, bt_photo_2, bt_photo_3;
    /**
     * Eight size tiles; each one maps to its own id, name and size in onClick.
     */
    private LinearLayout ll_zjz_1,ll_zjz_2,ll_zjz_3,ll_zjz_4,ll_zjz_big_1,ll_zjz_big_2,ll_zjz_small_1,ll_zjz_small_2;

    /**
     * Filled in by initView from the argument and then from the "category" preference.
     */
    private String categoryStr = "";

    /**
     * Saves the category under "category" in the arguments bundle, which initView later reads
     * back.
     */
    public static HomeFragment newInstance(String category) {
        HomeFragment fragment = new HomeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_home;
    }

    @Override
    protected void initView() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            categoryStr = bundle.getString("category");
        }

        sps = new SharedPreferencesSettings(getActivity());
        // The argument is only the default; a stored "category" preference overrides it.
        categoryStr = sps.getPreferenceValue("category", categoryStr);

        bt_cartoon = findView(R.id.bt_cartoon);
        bt_cartoon.setOnClickListener(this);

        // The field is named bt_photo_2, but it is bound to the bt_photo_color id, and onClick
        // matches it by that id.
        bt_photo_2 = findView(R.id.bt_photo_color);
        bt_photo_3 = findView(R.id.bt_photo_3);
        bt_photo_2.setOnClickListener(this);
        bt_photo_3.setOnClickListener(this);

        tv_zjz_more  = findView(R.id.tv_zjz_more);
        tv_zjz_more.setOnClickListener(this);
        ll_zjz_1 = findView(R.id.ll_zjz_1);
        ll_zjz_2 = findView(R.id.ll_zjz_2);
        ll_zjz_3 = findView(R.id.ll_zjz_3);
        ll_zjz_4 = findView(R.id.ll_zjz_4);
        ll_zjz_big_1 = findView(R.id.ll_zjz_big_1);
        ll_zjz_big_2 = findView(R.id.ll_zjz_big_2);
        ll_zjz_small_1 = findView(R.id.ll_zjz_small_1);
        ll_zjz_small_2 = findView(R.id.ll_zjz_small_2);
        ll_zjz_1.setOnClickListener(this);
        ll_zjz_2.setOnClickListener(this);
        ll_zjz_3.setOnClickListener(this);
        ll_zjz_4.setOnClickListener(this);
        ll_zjz_big_1.setOnClickListener(this);
        ll_zjz_big_2.setOnClickListener(this);
        ll_zjz_small_1.setOnClickListener(this);
        ll_zjz_small_2.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setStatusBar();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setStatusBar();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reapplied here so the colour comes back after another screen has changed it.
        setStatusBar();

    }

    private void setStatusBar() {
        // Needs an attached activity, because getActivity() is dereferenced right away.
        StatusBarCompat.setStatusBarColor(getActivity(), getActivity().getResources().getColor(R.color.de_title_bg));
    }


    @Override
    public void onClick(View view) {
        // The login state is read on every click, but only the ID-photo maker case uses it.
        String tokenid = sps.getPreferenceValue("tokenid", "");
        String phone = sps.getPreferenceValue("userPhone", "");

        ll_zjz_1.setOnClickListener(this);
        ll_zjz_2.setOnClickListener(this);
        ll_zjz_3.setOnClickListener(this);
        ll_zjz_4.setOnClickListener(this);
        ll_zjz_big_1.setOnClickListener(this);
        ll_zjz_big_2.setOnClickListener(this);
        ll_zjz_small_1.setOnClickListener(this);
        ll_zjz_small_2.setOnClickListener(this);

        switch (view.getId()) {
            // These three buttons open their screens without a login check, unlike the ID-photo
            // maker below.
            case R.id.bt_cartoon://漫画
                startActivity(new Intent(getActivity(), CartoonPhotoMiddleActivity.class));
                break;
            case R.id.bt_photo_color:
                startActivity(new Intent(getActivity(), ImageColorRecoverMiddleActivity.class));
                break;
            case R.id.bt_photo_3:
                startActivity(new Intent(getActivity(), OldPhotoColorRecoverMiddleActivity.class));
                break;
            // The "more" link and bt_zjz_make fall through to the same branch: without both a
            // token and a phone they open the login screen, otherwise the maker screen.
            case R.id.tv_zjz_more:
            case R.id.bt_zjz_make:
                if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(phone)) {
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), MakePhotoActivity.class));
                }
                break;

            case R.id.ll_zjz_1://一寸
                // The detail screen opens only when PreventDoubleClickUtil.noDoubleClick() returns
                // true; a tap it rejects does nothing.
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    Intent intent = new Intent(getActivity(), ImageDetailActivity.class);
                    // The id, display name and millimetre size are sent together as strings; for
                    // example, this tile sends "1", 一寸 and "25mmx35mm".
                    intent.putExtra("id", "1");
                    intent.putExtra("name","一寸");
                    intent.putExtra("size","25mmx35mm");
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.ll_zjz_2://二寸
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    Intent intent = new Intent(getActivity(), ImageDetailActivity.class);
                    // The ids do not follow tile order: this second tile sends "4", the third
                    // sends "19" and the small one-inch tile sends "2", so any change here must
                    // keep each tile's id, name and size together.
                    intent.putExtra("id", "4");
                    intent.putExtra("name","二寸");
                    intent.putExtra("size","35mmx49mm");
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.ll_zjz_3://三寸
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    Intent intent = new Intent(getActivity(), ImageDetailActivity.class);
                    // The three-inch size "54mmx84mm" is sent as a single string, exactly as the
                    // detail screen will receive it.
                    intent.putExtra("id", "19");
                    intent.putExtra("name","三寸");
                    intent.putExtra("size","54mmx84mm");
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.ll_zjz_4://四寸
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    Intent intent = new Intent(getActivity(), ImageDetailActivity.class);
                    intent.putExtra("id", "20");
                    intent.putExtra("name","四寸");
                    intent.putExtra("size","76mmx102mm");
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.ll_zjz_big_1://大一寸
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    Intent intent = new Intent(getActivity(), ImageDetailActivity.class);
                    // The large one-inch tile sends "3" and "33mmx48mm", which differ from the
                    // plain one-inch values.
                    intent.putExtra("id", "3");
                    intent.putExtra("name","大一寸");
                    intent.putExtra("size","33mmx48mm");
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.ll_zjz_big_2://大二寸
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    Intent intent = new Intent(getActivity(), ImageDetailActivity.class);
                    intent.putExtra("id", "6");
                    intent.putExtra("name","大二寸");
                    intent.putExtra("size","35mmx53mm");
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.ll_zjz_small_1://小一寸
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    Intent intent = new Intent(getActivity(), ImageDetailActivity.class);
                    // The small one-inch tile sends "2" and "22mmx32mm"; its size and id must
                    // change together.
                    intent.putExtra("id", "2");
                    intent.putExtra("name","小一寸");
                    intent.putExtra("size","22mmx32mm");
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.ll_zjz_small_2://小二寸
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    Intent intent = new Intent(getActivity(), ImageDetailActivity.class);
                    // The small two-inch tile sends "5" and "35mmx45mm", while the large two-inch
                    // tile above sends "6" and "35mmx53mm".
                    intent.putExtra("id", "5");
                    intent.putExtra("name","小二寸");
                    intent.putExtra("size","35mmx45mm");
                    getActivity().startActivity(intent);
                }
                break;
        }
    }
}
