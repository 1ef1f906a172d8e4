/*
 * Asks a game server for its status and shows it in a read-only, line-wrapped text dialog titled
 * host:port. startCheck connects on a new thread and reads the server's protocol version. If
 * DataManager supports it, the dialog sends a request and lists the stage's messages, the player
 * count and each player's name and score; otherwise it prints both versions. Any failure appends a
 * network error line. getBstageState returns the last state read, null until a query succeeds.
 */
package obvifen.client;

import obvifen.common.BUserInterface;
import obvifen.common.BodyState;
import obvifen.common.DataManager;
import obvifen.common.serverinfo.BStageState;
import obvifen.common.serverinfo.SmallServerInfo;
import obvifen.common.util.CompressedInputStream;
import obvifen.common.util.CompressedOutputStream;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * 
 * サーバの情報を問い合わせ、表示するためのJdialog
 * 
 */
public class ObvifenServerInfo extends JDialog {

	private SmallServerInfo sli;
	private JTextArea textArea;

	private BUserInterface userinterface;

	private BStageState bstageState;

	public ObvifenServerInfo(BUserInterface userinterface, SmallServerInfo sli){
		this.userinterface = userinterface;
		this.sli = sli;
		setTitle(sli.getHostName()+":"+sli.getPort());
		setSize(300, 300);
		textArea = new JTextArea();
		textArea.setLineWrap(true);
		// Horizontal scrolling is off because the text area wraps lines.
		JScrollPane textPane = new JScrollPane(textArea,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		textArea.setEditable(false);
		getContentPane().add(textPane);
	}
	
	public BStageState getBstageState() {
		return bstageState;
	}

	/**
	 * Returns at once; each call opens its own connection on its own thread.
	 */
	public void startCheck(){
		
		(new Thread(){
			@Override
			public void run(){
				Socket socket = null;
				try{
					socket = new Socket(sli.getHostName(), sli.getPort());
					// A 5000 ms read timeout makes a silent server fail the read and land in the
					// catch instead of blocking the thread forever.
					socket.setSoTimeout(5000);
					
					DataInputStream in = new DataInputStream(new CompressedInputStream(socket.getInputStream()));
					DataOutputStream out = new DataOutputStream(new CompressedOutputStream(socket.getOutputStream()));
					// 接続成功, 通信を始めるにはプロトコルバージョンを確認すること.
					String protocol = in.readUTF();
					textArea.append(userinterface.translate("protocol_version")+" : "+protocol+"\n");

					DataManager dataManager = DataManager.getAvailableDataManager(protocol);
					if(dataManager!=null){
						out.writeByte(1);
						// The flush pushes the request byte through the compressed stream before
						// the blocking read of the stage state.
						out.flush();
						
						bstageState = DataManager.inputBStageState(in);
						BodyState[] bs = bstageState.getBodyStates();
						
						textArea.append(userinterface.translate("login_message",new String[]{bstageState.getLoginMessage()})+"\n");
						textArea.append(userinterface.translate("note_message",new String[]{bstageState.getNoteMessage()})+"\n");
						// Shown as current over maximum, e.g. "3/8".
						textArea.append(userinterface.translate("clients_num",new String[]{bs.length+"/"+bstageState.getMaxClients()})+"\n");
						textArea.append(userinterface.translate("name")+" : "+userinterface.translate("score")+"\n");
						for(int i = 0;i<bs.length;i++){
							textArea.append(bs[i].getName()+" : "+bs[i].getScore()+"\n");
						}
					}else{
						textArea.append(userinterface.translate("different_protocol_version",new String[]{DataManager.getCurrentProtocolVersion(),protocol})+"\n");
					}

					in.close();
					out.close();
					socket.close();
				}catch(Exception e){
					textArea.append(userinterface.translate("network_error")+"\n");
					e.printStackTrace();
					try {
						// Closes the socket if the failure came after it connected.
						if(socket!=null && socket.isConnected())socket.close();
					} catch (IOException e1) {
					}
				}	
			}
		}).start();
	}
}
