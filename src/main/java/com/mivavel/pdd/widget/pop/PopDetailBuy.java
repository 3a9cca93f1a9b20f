/*
 * Setup has two stages: the base constructor calls findViews and initView, then setData fills the
 * sheet from a GoodsDetail and the detail response's extend JSON. The spec, number and listener
 * live in fields that buy reads. The spec comes from the goods' first spec or from ViewGoodsSpec's
 * callback, and the balance row shows only for a positive balance.
 */
package com.mivavel.pdd.widget.pop;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mivavel.pdd.R;
import com.mivavel.pdd.pojos.AccountVO;
import com.mivavel.pdd.pojos.GoodsDetail;
import com.mivavel.pdd.pojos.GoodsSpec;
import com.mivavel.pdd.pojos.UserInfoVO;
import com.mivavel.pdd.widget.ViewGoodsSpec;

/**
 * Buy sheet of the goods detail: spec (when the goods needs a choice), number and whether the member's
 * balance pays part of it; buy hands gid, spec id, number and deduct ("1" or "0") to the listener.
 */
public class PopDetailBuy extends BasePopWindow {
    /**
     * These fields have no initializers because findViews sets them while the base constructor
     * runs; an initializer would run later and overwrite them.
     */
    private ImageView ivCover;
    private TextView tvName, tvPrice, tvNumber;
    private ViewGoodsSpec viewSpec;
    private CheckBox cbDeduct;
    private GoodsDetail detail;
    private GoodsSpec spec;
    /**
     * At least 1, changed only through setNumber.
     */
    private int number;
    private OnPopBuyClickListener listener;

    public PopDetailBuy(Context context) {
        super(context);
    }

    @Override
    public int getLayout() {
        return R.layout.pop_detail_buy;
    }

    @Override
    public void initView() {
        number = 1;
    }

    @Override
    public void findViews(View v) {
        ivCover = v.findViewById(R.id.iv_cover);
        tvName = v.findViewById(R.id.tv_name);
        tvPrice = v.findViewById(R.id.tv_price);
        tvNumber = v.findViewById(R.id.tv_number);
        viewSpec = v.findViewById(R.id.view_spec);
        cbDeduct = v.findViewById(R.id.cb_deduct);
        v.findViewById(R.id.tv_minus).setOnClickListener(v1 -> setNumber(number - 1));
        v.findViewById(R.id.tv_plus).setOnClickListener(v1 -> setNumber(number + 1));
        v.findViewById(R.id.btn_buy).setOnClickListener(v1 -> buy());
    }

    private void setNumber(int n) {
        // Clamps at 1, so minus on 1 keeps 1 and rewrites the label.
        number = Math.max(1, n);
        tvNumber.setText(String.valueOf(number));
    }

    /**
     * json is the detail response's extend; its member's account balance offers the deduction.
     */
    public PopDetailBuy setData(GoodsDetail detail, JsonElement json) {
        this.detail = detail;
        Glide.with(getContext()).load(detail.getCover()).into(ivCover);
        tvName.setText(detail.getGoodsname());
        tvPrice.setText("￥" + detail.getMinpretium());
        // Each setData starts the number again at 1.
        setNumber(1);
        // Only spec types 2 and 3 are chosen (as ViewGoodsSpec matches them); otherwise the goods'
        // first spec, if any, is bought.
        if (!needsSpec()) {
            viewSpec.setVisibility(View.GONE);
            spec = detail.getSpec() == null || detail.getSpec().isEmpty() ? null : detail.getSpec().get(0);
        } else {
            viewSpec.setData(detail);
            // Each choice replaces spec and shows its price; a null choice clears spec but keeps
            // the last price text, so buy asks for a spec again.
            viewSpec.setCallback(s -> {
                spec = s;
                if (s != null) tvPrice.setText("￥" + s.getPretium());
            });
        }
        String balance = null;
        if (json != null && json.isJsonObject()) {
            // The member object is parsed into UserInfoVO; a missing member or account leaves
            // balance null and the row hidden.
            UserInfoVO member = new Gson().fromJson(json.getAsJsonObject().get("member"), UserInfoVO.class);
            AccountVO account = member == null ? null : member.getAccount();
            balance = account == null ? null : account.getBalance();
        }
        // A balance of 0 or below hides the deduction row; a balance that is not a number throws
        // NumberFormatException here.
        if (!TextUtils.isEmpty(balance) && Double.parseDouble(balance) > 0) {
            cbDeduct.setText("使用余额抵扣（余额￥" + balance + "）");
        } else {
            cbDeduct.setVisibility(View.GONE);
        }
        return this;
    }

    private boolean needsSpec() {
        return detail.getSpectype() == 2 || detail.getSpectype() == 3;
    }

    private void buy() {
        // Only goods that need a choice are stopped without a spec; others can buy with spec null,
        // sent as an empty specid.
        if (spec == null && needsSpec()) {
            Toast.makeText(getContext(), "请选择规格", Toast.LENGTH_SHORT).show();
            return;
        }
        dismiss();
        if (listener != null) {
            // All four values go as strings: gid 12, spec 5, number 2 and the box checked give
            // "12", "5", "2", "1".
            listener.buy(String.valueOf(detail.getId()), spec == null ? "" : String.valueOf(spec.getId()),
                    String.valueOf(number), cbDeduct.isChecked() ? "1" : "0");
        }
    }

    public PopDetailBuy setListener(OnPopBuyClickListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnPopBuyClickListener {
        void buy(String gid, String specid, String number, String deduct);
    }
}
