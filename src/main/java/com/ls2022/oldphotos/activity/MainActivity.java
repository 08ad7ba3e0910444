/*
 * Hosts four tab pages in one container. All four fragments are created and added once in
 * onCreate. Each tab click then calls showFragment to show one page and hide the rest, so
 * switching tabs keeps each page's state instead of recreating it. Hidden pages are capped at
 * STARTED, and only the shown one may reach RESUMED.
 */
package com.ls2022.oldphotos.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.ls2022.oldphotos.R;
import com.ls2022.oldphotos.ZZApplication;
import com.ls2022.oldphotos.fragment.FirstFragment;
import com.ls2022.oldphotos.fragment.History2Fragment;
import com.ls2022.oldphotos.fragment.HistoryFragment;
import com.ls2022.oldphotos.fragment.HomeFragment;

/**
 * 主界面：四个tab，点击tab显示对应的Fragment，隐藏其它的
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private Fragment[] fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ZZApplication.getInstance().addActivity(this);

        // The array order fixes the tab indices used by onClick: 0 first, 1 home, 2 history, 3
        // history2.
        fragments = new Fragment[]{FirstFragment.newInstance(""), HomeFragment.newInstance(""),
                HistoryFragment.newInstance(""), History2Fragment.newInstance("")};
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : fragments) {
            transaction.add(R.id.fl_content, fragment);
        }
        // showFragment commits its own transaction after this one, so the adds are applied first
        // and all four fragments exist before any is shown or hidden.
        transaction.commit();
        showFragment(0);

        findViewById(R.id.tv_tab_first).setOnClickListener(this);
        findViewById(R.id.tv_tab_home).setOnClickListener(this);
        findViewById(R.id.tv_tab_history).setOnClickListener(this);
        findViewById(R.id.tv_tab_history2).setOnClickListener(this);
    }

    /**
     * 显示第index个Fragment，隐藏其它的。
     * Only the shown one is resumed, so its onResume/onHiddenChanged sets the status bar last; the
     * visible hint makes BaseAsyncLazyFragment run its initData.
     */
    private void showFragment(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == index) {
                transaction.show(fragments[i]).setMaxLifecycle(fragments[i], Lifecycle.State.RESUMED);
            } else {
                transaction.hide(fragments[i]).setMaxLifecycle(fragments[i], Lifecycle.State.STARTED);
            }
            // The hint is set on every fragment each time, so exactly one has it true after any
            // switch.
            fragments[i].setUserVisibleHint(i == index);
        }
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tab_first:
                showFragment(0);
                break;
            case R.id.tv_tab_home:
                showFragment(1);
                break;
            case R.id.tv_tab_history:
                showFragment(2);
                break;
            case R.id.tv_tab_history2:
                showFragment(3);
                break;
        }
    }
}
