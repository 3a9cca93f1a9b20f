// Stand-in for jaaksi pickerview's OptionPicker: a small working replacement written from this app's calls.
package org.jaaksi.pickerview.picker;

import android.content.Context;

import org.jaaksi.pickerview.dataset.OptionDataSet;
import org.jaaksi.pickerview.widget.PickerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Linked wheels: each level lists the subs of the option selected on the level before. */
public class OptionPicker extends BasePicker {
    public interface OnOptionSelectListener {
        /** An empty level gives position -1 and a null option. */
        void onOptionSelect(OptionPicker picker, int[] selectedPosition, OptionDataSet[] selectedOptions);
    }

    private final PickerView[] wheels;
    private final List<List<? extends OptionDataSet>> levels = new ArrayList<>();
    private final OnOptionSelectListener listener;
    private List<? extends OptionDataSet> data = Collections.emptyList();

    private OptionPicker(Context context, int hierarchy, OnOptionSelectListener listener) {
        super(context);
        this.listener = listener;
        wheels = new PickerView[hierarchy];
        for (int i = 0; i < hierarchy; i++) {
            final int next = i + 1;
            wheels[i] = addPicker();
            wheels[i].setOnValueChangedListener((p, oldVal, newVal) -> fill(next, null));
            levels.add(Collections.emptyList());
        }
    }

    /** Shows the options; values (getValue of each level's option) choose the first selection. */
    public void setDataWithValues(List<? extends OptionDataSet> options, String... values) {
        data = options == null ? Collections.emptyList() : options;
        fill(0, values);
    }

    /** Refills the wheels from level on, selecting the matching value or the first row. */
    private void fill(int level, String[] values) {
        for (int i = level; i < wheels.length; i++) {
            List<? extends OptionDataSet> list = i == 0 ? data : subsOf(selected(i - 1));
            levels.set(i, list);
            String[] labels = new String[list.size()];
            int sel = 0;
            for (int j = 0; j < labels.length; j++) {
                OptionDataSet o = list.get(j);
                labels[j] = String.valueOf(o.getCharSequence());
                if (values != null && i < values.length && values[i] != null && values[i].equals(o.getValue())) sel = j;
            }
            wheels[i].setItems(labels, sel);
        }
    }

    private static List<? extends OptionDataSet> subsOf(OptionDataSet o) {
        return o == null || o.getSubs() == null ? Collections.emptyList() : o.getSubs();
    }

    private OptionDataSet selected(int level) {
        List<? extends OptionDataSet> list = levels.get(level);
        return list.isEmpty() ? null : list.get(wheels[level].getValue());
    }

    @Override
    protected void onConfirm() {
        int[] positions = new int[wheels.length];
        OptionDataSet[] options = new OptionDataSet[wheels.length];
        for (int i = 0; i < wheels.length; i++) {
            options[i] = selected(i);
            positions[i] = options[i] == null ? -1 : wheels[i].getValue();
        }
        listener.onOptionSelect(this, positions, options);
    }

    public static class Builder {
        private final Context context;
        private final int hierarchy;
        private final OnOptionSelectListener listener;

        /** hierarchy: the number of linked levels (wheels). */
        public Builder(Context context, int hierarchy, OnOptionSelectListener listener) {
            this.context = context;
            this.hierarchy = hierarchy;
            this.listener = listener;
        }

        public OptionPicker create() {
            return new OptionPicker(context, hierarchy, listener);
        }
    }
}
