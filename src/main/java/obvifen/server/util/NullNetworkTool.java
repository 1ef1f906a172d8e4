/*
 * Fallback that NetworkTool returns when no other implementation can be loaded. It reports no
 * UPnP, returns the requested port unchanged as the mapped port, reports every deletion as failed,
 * and takes the local address from eth0 or else from the local host.
 */
package obvifen.server.util;

import obvifen.common.BUserInterface;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class NullNetworkTool extends NetworkTool
{
	public boolean isSupportUPNP()
	{
		return false;
	}

	public String getLocalHostIP()
	{
		try
		{
			NetworkInterface ni=NetworkInterface.getByName("eth0");
			// eth0 が無い環境ではローカルホストのアドレスを使う
			Enumeration<InetAddress> enu=ni!=null ? ni.getInetAddresses() : null;
			String localHostIP;
			if(enu!=null&&enu.hasMoreElements())
			{
				localHostIP=ni.getInetAddresses().nextElement().getHostAddress();
			}
			else
			{
				localHostIP=InetAddress.getLocalHost().getHostAddress();
			}
			return localHostIP;
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		// Any IOException, such as an unknown local host, is printed and yields null.
		return null;
	}

	public int addPortMapping(int portNum,BUserInterface user)
	{
		return portNum;
	}

	public boolean deletePortMapping(int portNum,BUserInterface user)
	{
		return false;
	}
}
