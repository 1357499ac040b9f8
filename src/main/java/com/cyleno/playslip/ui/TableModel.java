/*
 * Read-only table model with one row per playslip configuration, showing the name in column 0 and
 * the country in column 1. getConfig maps a row index back to its configuration.
 */
package com.cyleno.playslip.ui;

import com.cyleno.playslip.PlayslipConfig;
import com.cyleno.ui.impl.ExtendedTableModel;

import java.util.ArrayList;
import java.util.List;

import org.openide.util.NbBundle;

class TableModel extends ExtendedTableModel {

    private final ArrayList<PlayslipConfig> playslips;

    public boolean isColumnResizable(int col) {
        return true;
    }

    public TableModel(List<PlayslipConfig> playslips) {
        // Copies the list so later changes to the caller's list do not change the rows shown.
        this.playslips = new ArrayList<PlayslipConfig>(playslips);
    }

    /**
     * @return number of playslips
     */
    @Override
    public int getRowCount() {
        return playslips.size();
    }

    /**
     * @return number of columns
     */
    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        PlayslipConfig config = playslips.get(rowIndex);
        // Every column other than 1 falls through to the name, so only columns 0 and 1 give
        // distinct values.
        if (columnIndex == 1) {
            return config.getCountry();
        } else {
            return config.getName();
        }
    }

    @Override
    public String getColumnName(int column) {
        if (column == 0) {
            return NbBundle.getMessage(TableModel.class, "Col_PLAYSLIP");
        } else if (column == 1) {
            return NbBundle.getMessage(TableModel.class, "Col_COUNTRY");
        }
        return super.getColumnName(column);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    PlayslipConfig getConfig(int row) {
        // Out-of-range rows, such as -1 when nothing is selected, return null instead of throwing.
        if (row >= 0 && row < playslips.size()) {
            return playslips.get(row);
        } else {
            return null;
        }
    }
}
