/*
 * Sells membership plans in one list. onCreate fills the list with a header and a footer, then
 * request 91 fetches the plans, which onSuccess inserts between them. Tapping a plan makes it the
 * only selected one and remembers it in selectedSpecs. The pay button requires a selection and
 * sends request 92 with that plan's name.
 */
package com.ls2022.oldphotos.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ls2022.oldphotos.R;
import com.ls2022.oldphotos.ZZApplication;
import com.ls2022.oldphotos.adapter.multitype.MultiTypeAdapter;
import com.ls2022.oldphotos.util.StatusBarCompat;
import com.ls2022.oldphotos.util.entity.VipFootEntity;
import com.ls2022.oldphotos.util.entity.VipFootViewBinder;
import com.ls2022.oldphotos.util.entity.VipHeadEntity;
import com.ls2022.oldphotos.util.entity.VipHeadViewBinder;
import com.ls2022.oldphotos.util.entity.VipSpecViewBinder;
import com.ls2022.oldphotos.util.entity.VipSpecsEntity;
import com.ls2022.oldphotos.util.network.http.HttpException;
import com.ls2022.oldphotos.widgets.DialogMaker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 开通会员：头部用户信息、后台返回的套餐（单选）、底部协议；支付结果只显示后台返回的信息
 */
public class VipPayActivity extends BaseActivity implements View.OnClickListener {

    protected MultiTypeAdapter adapter;
    /**
     * The list the adapter renders; it starts with the header entity and ends with the footer
     * entity, and plans are inserted between them.
     */
    List<Object> items = new ArrayList<>();
    /**
     * The plan currently marked selected, or null before any tap; the click listener keeps its
     * isSelected flag the only true one.
     */
    private VipSpecsEntity selectedSpecs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_pay);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));

        findViewById(R.id.rl_left_back).setOnClickListener(this);
        findViewById(R.id.iv_left).setOnClickListener(this);
        findViewById(R.id.btn_pay).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_base_title)).setText("开通会员");

        adapter = new MultiTypeAdapter();
        adapter.register(VipHeadEntity.class, new VipHeadViewBinder());
        VipSpecViewBinder specViewBinder = new VipSpecViewBinder();
        // 点击套餐：只选中该套餐
        specViewBinder.setItemClickListener(keyword -> {
            // Clearing the previous plan first keeps at most one isSelected true;
            // notifyDataSetChanged redraws all rows, because two rows change at once.
            if (selectedSpecs != null) {
                selectedSpecs.isSelected = false;
            }
            keyword.isSelected = true;
            selectedSpecs = keyword;
            adapter.notifyDataSetChanged();
        });
        adapter.register(VipSpecsEntity.class, specViewBinder);
        adapter.register(VipFootEntity.class, new VipFootViewBinder());
        items.add(new VipHeadEntity());
        items.add(new VipFootEntity());
        adapter.setItems(items);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        DialogMaker.showProgressDialog(this, getString(R.string.text_loading), false);
        // Plans load as soon as the page opens; until they arrive, the list holds only the header
        // and footer, and pay shows the choose-a-plan toast.
        request(91);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
            case R.id.rl_left_back:
                finish();
                break;
            case R.id.btn_pay:
                if (selectedSpecs == null) {
                    Toast.makeText(this, "请选择会员套餐", Toast.LENGTH_SHORT).show();
                } else {
                    DialogMaker.showProgressDialog(this, getString(R.string.text_loading), false);
                    request(92);
                }
                break;
        }
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case 91://会员套餐
                return action.getVipSpecs();
            case 92://支付
                // selectedSpecs is non-null here because onClick sends 92 only after checking it.
                return action.vipPay(selectedSpecs.getSpecsName());
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        DialogMaker.dismissProgressDialog();
        if (result == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject((String) result);
            // Every reply other than a successful plan list falls to the toast branch with the
            // server's message, including a failed 91 and any 92 reply.
            if (requestCode == 91 && jsonObject.getInt("code") == 200) {
                JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                // Each plan is inserted at size - 1, just before the footer. With only the header
                // and footer, the first plan goes to index 1 and pushes the footer to 2. The next
                // plan then goes to index 2, so the server's order is kept.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject specs = jsonArray.getJSONObject(i);
                    // 套餐放在头部和底部之间
                    items.add(items.size() - 1, new VipSpecsEntity(specs.getString("specsName"), specs.getInt("specsMoney"), specs.getInt("specsDay")));
                }
                adapter.notifyDataSetChanged();
            } else {
                // 支付只显示后台返回的信息，不改变会员状态
                Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // A parse error leaves the list as it is, which may hold only the plans added before
            // the failing entry.
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int requestCode, int errorCode, Object msg) {
        DialogMaker.dismissProgressDialog();
    }
}
