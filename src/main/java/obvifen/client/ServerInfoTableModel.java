/*
 * Table model over an ordered list of ServerInfo entries, with one row per entry and five
 * read-only text columns: label, address, protocol, player count and a rag value. getServerInfo
 * reads rows by index and returns null outside the list, and the other row accessors build on it.
 * add, remove and setServerInfos change the list without notifying the registered listeners, so
 * the caller must refresh the view.
 */
package obvifen.client;

import obvifen.common.DataManager;
import obvifen.common.serverinfo.BStageState;
import obvifen.common.serverinfo.ServerInfo;
import obvifen.common.serverinfo.SmallBStageState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class ServerInfoTableModel implements TableModel {
    private ArrayList<ServerInfo> list;
    private HashSet<TableModelListener> tableModelListeners;
    
    public ServerInfoTableModel() {
        list = new ArrayList<ServerInfo>();
        tableModelListeners = new HashSet<TableModelListener>();
    }
    
    public void setServerInfos(Collection<ServerInfo> sis) {
        list.clear();
        list.addAll(sis);
    }
    
    /**
     * Returns a copy, so callers can change it without affecting the rows.
     */
    public Collection<ServerInfo> getServerInfos() {
        return (new ArrayList<ServerInfo>(list));
    }
    
    public void add(ServerInfo sie) {
        list.add(sie);
    }
    public void add(int index, ServerInfo sie) {
        list.add(index, sie);
    }

    /**
     * ArrayList.remove(Object) drops the first element equal to the argument and does nothing if
     * there is none.
     */
    public void remove(ServerInfo sie) {
        list.remove(sie);
    }

    /**
     * Index -1, which a table gives when nothing is selected, and stale indexes yield null instead
     * of throwing.
     */
    public ServerInfo getServerInfo(int i) {
        if (i < 0 || list.size() <= i) {
            return null;
        }
        
        return list.get(i);
    }
    
    public ServerInfo[] toArray() {
        ServerInfo[] sies = new ServerInfo[list.size()];
        System.arraycopy(list.toArray(), 0, sies, 0, sies.length);
        return sies;
    }

    public int size() {
        return list.size();
    }

    public BStageState getBStageState(int i) {
        ServerInfo si = getServerInfo(i);
        if (si != null) {
            return si.getBStageState();
        } else {
            return null;
        }
    }

    public void addTableModelListener(TableModelListener l) {
        tableModelListeners.add(l);
    }
    
    public Class<String> getColumnClass(int columnIndex) {
        switch(columnIndex) {
        case 0:
            return String.class;
        case 1:
            return String.class;
        case 2:
            return String.class;
        case 3:
            return String.class;
        case 4:
            return String.class;
        default:
            return null;
        }
    }
    
    public int getColumnCount() {
        return 5;
    }
    
    public String getColumnName(int columnIndex) {
        switch(columnIndex) {
        case 0:
            return "Label";
        case 1:
            return "Server address";
        case 2:
            return "Protocol";
        case 3:
            return "Players";
        case 4:
            return "Rag";
        default:
            return null;
        }
    }

    public int getRowCount() {
        return list.size();
    }
    
    public Object getValueAt(int rowIndex, int columnIndex) {
        ServerInfo sie = getServerInfo(rowIndex);
        if (sie == null) return null;
        switch(columnIndex) {
        case 0:
            return sie.getLabel();
        case 1:
            // Host and port are joined with a colon; for example host name h and port 5 give h:5.
            return sie.getHostName() + ":" + sie.getPort();
        case 2:
            SmallBStageState sbss = sie.getSmallBStageState();
            if (sbss == null) {
                return "---";
            } else {
                return sbss.getProtocol();
            }
        case 3: {
            BStageState bss = sie.getBStageState();
            // The player count shows only when the cached state's protocol equals the client's
            // current one; for example 3 body states with a maximum of 8 give 3/8.
            if (bss != null && DataManager.getCurrentProtocolVersion().equals(bss.getProtocol())) {
                return bss.getBodyStates().length + "/" + bss.getMaxClients();
            } else {
                return "---";
            }
        }
        case 4: {
            BStageState bss = sie.getBStageState();
            // -1 is treated as no value and shown as ---, the same as a missing state.
            if (bss != null && bss.getRag() != -1) {
                return String.valueOf(bss.getRag());
            } else {
                return "---";
            }
        }
        default:
            break;
        }
        // Reached only for column indexes past 4.
        return null;
    }
    
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }
    
    public void removeTableModelListener(TableModelListener l) {
        tableModelListeners.remove(l);
    }
    
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    }
}
