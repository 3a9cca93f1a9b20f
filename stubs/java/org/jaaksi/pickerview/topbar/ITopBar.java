// Stand-in for jaaksi pickerview's ITopBar: a small working replacement written from this app's calls.
package org.jaaksi.pickerview.topbar;

import android.view.View;

/**
 * The bar above a picker's wheels. BasePicker.sDefaultTopBarCreator
 * (BasePicker.IDefaultTopBarCreator: {@code ITopBar createDefaultTopBar(LinearLayout parent)}) builds one
 * per picker, so an implementing class with a constructor {@code (android.widget.LinearLayout parent)}
 * fits {@code CustomTopBar::new}. The constructor inflates its view with
 * {@code inflate(layout, parent, false)} (not attached): BasePicker adds getTopBarView() to parent
 * (the picker's vertical root), then sets click listeners on getBtnCancel() (closes the picker) and
 * getBtnConfirm() (delivers the selection, then closes).
 */
public interface ITopBar {
    View getTopBarView();

    View getBtnCancel();

    View getBtnConfirm();
}
