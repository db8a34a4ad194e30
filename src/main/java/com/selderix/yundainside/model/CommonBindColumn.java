/*
 * Holds one text per column and copies them, in order, into the cells of a TitlesListView row
 * holder. getAtIndex returns null for any index outside the array.
 */
package com.selderix.yundainside.model;

import com.selderix.yundainside.view.TitlesListView;

import java.io.Serializable;

/**
 * 默认绑定字段
 */
public class CommonBindColumn implements TitlesListView.BindColumn, Serializable {

    private static final long serialVersionUID = 1L;
    private String[] attrs;

    public CommonBindColumn(String... attrs) {
        // The varargs array is kept by reference, so an array passed in explicitly stays shared
        // with the caller.
        this.attrs = attrs;
    }

    public String getAtIndex(int index) {
        if (attrs != null && index >= 0 && index < attrs.length) {
            return attrs[index];
        }
        return null;
    }

    public int getCount() {
        if (attrs == null) {
            // -1 marks a null array, which keeps it apart from an empty one (0).
            return -1;
        }
        return attrs.length;
    }


    @Override
    public void mapping(final TitlesListView.ViewHolder viewHolder) {
        if (attrs != null) {
            // viewHolder.colsPerRow needs at least attrs.length entries, since column i gets
            // attrs[i].
            for (int i = 0; i < attrs.length; i++) {
                viewHolder.colsPerRow.get(i).setText(attrs[i]);
            }
        }
    }
}
