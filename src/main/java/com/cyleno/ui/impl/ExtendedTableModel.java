package com.cyleno.ui.impl;

import javax.swing.table.AbstractTableModel;

/**
 * Table model that also tells whether the user may resize a column.
 */
public abstract class ExtendedTableModel extends AbstractTableModel {

    /**
     * Uses the same column indices as getColumnCount and getColumnName of this model.
     */
    public abstract boolean isColumnResizable(int column);
}
