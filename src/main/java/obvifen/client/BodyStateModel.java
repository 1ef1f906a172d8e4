/*
 * Table model with two columns, Name as String and Score as Integer, and one row for each element
 * of the current BodyState array.
 */
package obvifen.client;

import obvifen.common.BodyState;

import javax.swing.table.AbstractTableModel;

/**
 * ServerInfoPanelのプレイヤー表: BodyStateごとの名前とスコア. ServerInfoTableModelと同じく
 * リスナーには通知しないので, 表示の更新は呼び出し側が行う.
 */
public class BodyStateModel extends AbstractTableModel {
    /**
     * Starts empty so getRowCount is 0 before the first set.
     */
    private BodyState[] bodyStates = new BodyState[0];

    /**
     * Replaces the contents without any event.
     */
    public void setBodyStates(BodyState[] bodyStates) {
        // The array is kept by reference and must not be null, since getRowCount reads its length.
        this.bodyStates = bodyStates;
    }

    public Class<?> getColumnClass(int columnIndex) {
        switch(columnIndex) {
        case 0:
            return String.class;
        case 1:
            return Integer.class;
        default:
            return null;
        }
    }

    public int getColumnCount() {
        return 2;
    }

    public String getColumnName(int columnIndex) {
        switch(columnIndex) {
        case 0:
            return "Name";
        case 1:
            return "Score";
        default:
            return null;
        }
    }

    public int getRowCount() {
        return bodyStates.length;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        // A row outside the array yields null rather than throwing.
        if (rowIndex < 0 || bodyStates.length <= rowIndex) return null;
        switch(columnIndex) {
        case 0:
            return bodyStates[rowIndex].getName();
        case 1:
            // Matches the Integer class declared for column 1.
            return bodyStates[rowIndex].getScore();
        default:
            return null;
        }
    }
}
