/*
 * Shows up to two attribute rows of a goods item as tappable tag groups and reports the spec that
 * fits the current choice. setData fills the row labels and TagFlowLayouts from the first two
 * GoodsAttr entries. Each row's chosen value is kept in its label's view tag. A tap updates that
 * tag and passes both tags to match, which scans the GoodsDetail spec list according to its spec
 * type. The result, which may be null, goes to the callback set through setCallback; taps are only
 * reported once a callback is registered.
 */
package com.mivavel.pdd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivavel.pdd.R;
import com.mivavel.pdd.pojos.AttrValue;
import com.mivavel.pdd.pojos.GoodsAttr;
import com.mivavel.pdd.pojos.GoodsDetail;
import com.mivavel.pdd.pojos.GoodsSpec;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;

public class ViewGoodsSpec extends LinearLayout {
    private TagFlowLayout fl1;
    private TagFlowLayout fl2;
    private TextView specName1;
    private TextView specName2;

    public ViewGoodsSpec(Context context) {
        this(context,null);
    }

    public ViewGoodsSpec(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ViewGoodsSpec(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_spec,this);
        specName1 = findViewById(R.id.tv_spec_name_1);
        specName2 = findViewById(R.id.tv_spec_name_2);
        fl1 = findViewById(R.id.fl_spec_1);
        fl2 = findViewById(R.id.fl_spec_2);
    }

    public void setData(GoodsDetail goodsDetail) {
        // A null or empty attribute list leaves the view untouched, including whether the second
        // row is visible.
        if (goodsDetail.getAttr() == null || goodsDetail.getAttr().size() == 0) {
            return;
        }

        GoodsAttr attr1 = goodsDetail.getAttr().get(0);
        if (attr1 != null) {
            specName1.setText(attr1.getLebel());
            // Each row's tag holds its chosen value, the attribute key until a tag is tapped. Both
            // click handlers read these tags when building the match.
            specName1.setTag(attr1.getKey());

            // Builds one TextView per AttrValue from view_attr_value; inflating with attachToRoot
            // false lets the flow layout add the view itself.
            fl1.setAdapter(new TagAdapter<AttrValue>(attr1.getValues()) {
                @Override
                public View getView(FlowLayout parent, int position, AttrValue attrValue) {
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    TextView view = (TextView) inflater.inflate(R.layout.view_attr_value, fl1, false);
                    view.setText(attrValue.getName());
                    return view;
                }
            });
            // The position indexes attr1's values list, the same list the adapter was built on, so
            // the tapped tag and the stored name stay in step.
            fl1.setOnTagClickListener((view, position, parent) -> {
                specName1.setTag(attr1.getValues().get(position).getName());
                if (callback != null) {
                    callback.callback(match(goodsDetail, specName1.getTag().toString(),
                            specName2.getTag() == null ? "" : specName2.getTag().toString()));
                }
                return true;
            });
        }

        // Goods with a single attribute have no second entry
        GoodsAttr attr2 = goodsDetail.getAttr().size() > 1 ? goodsDetail.getAttr().get(1) : null;
        if (attr2 != null) {
            specName2.setText(attr2.getLebel());
            specName2.setTag(attr2.getKey());

            fl2.setAdapter(new TagAdapter<AttrValue>(attr2.getValues()) {
                @Override
                public View getView(FlowLayout parent, int position, AttrValue attrValue) {
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    TextView view = (TextView) inflater.inflate(R.layout.view_attr_value, fl2, false);
                    view.setText(attrValue.getName());
                    return view;
                }
            });
            // The tapped name replaces the key in the second row's tag; the first row's tag is
            // read as it stands.
            fl2.setOnTagClickListener((view, position, parent) -> {
                specName2.setTag(attr2.getValues().get(position).getName());
                if (callback != null) {
                    callback.callback(match(goodsDetail, specName1.getTag().toString(),
                            specName2.getTag() == null ? "" : specName2.getTag().toString()));
                }
                return true;
            });
        } else {
            // With no second attribute, both its label and its flow layout are hidden, so only row
            // one can be chosen.
            specName2.setVisibility(GONE);
            fl2.setVisibility(GONE);
        }
    }

    /**
     * Type 2 compares only the first name and type 3 compares both, and the first spec in list
     * order wins; any other type, or no hit, gives null. Until a row is tapped its tag is still
     * the attribute key, so that key is compared against the spec names. For example, under type 3
     * the tags "red" and "L" return the first spec whose names are "red" and "L".
     */
    private GoodsSpec match(GoodsDetail goodsDetail, String specTag1, String specTag2) {
        List<GoodsSpec> specs = goodsDetail.getSpec();

        if (goodsDetail.getSpectype() == 2) {
            for (GoodsSpec spec : specs) {
                if (specTag1.equals(spec.getAttrname1())) {
                    return spec;
                }
            }
        }

        if (goodsDetail.getSpectype() == 3) {
            for (GoodsSpec spec : specs) {
                if (specTag1.equals(spec.getAttrname1()) && specTag2.equals(spec.getAttrname2())) {
                    return spec;
                }
            }
        }

        return null;
    }

    /**
     * The callback stays null until setCallback is called, and while it is null taps update the
     * tags without reporting anything.
     */
    private OnSpecSelectCallback callback;
    public void setCallback(OnSpecSelectCallback callback) {
        this.callback = callback;
    }

    public interface OnSpecSelectCallback {
        void callback(GoodsSpec spec);
    }
}
