// Stand-in for jaaksi pickerview's OptionDataSet: a small working replacement written from this app's calls.
package org.jaaksi.pickerview.dataset;

import java.util.List;

/** One option of an OptionPicker level: its text, its key and the options of the next level. */
public interface OptionDataSet {
    CharSequence getCharSequence();

    String getValue();

    List<? extends OptionDataSet> getSubs();
}
