package ZenraNex;

import android.os.Build;

import java.net.URLEncoder;

public class Interface {
	
	private native int GetLastError();
	private native int [ ] GetStatistics();
	private native int StartProxy();
	private native void StopProxy();
	private native void Disconnect();
	private native int GetBitrateIndex();
	private native void SetBitrateIndex(int index);
	private native void Pause();
	
	public synchronized void ZIXI_StopProxy()
	{
		StopProxy();
	}
	
	/**
	 * Native codes 0 to 4 map to StartResult constants in order; any other code, such as 7, keeps
	 * the default GeneralError.
	 */
	public synchronized StartResult ZIXI_StartProxy()
	{
		StartResult retval = StartResult.GeneralError;
		
		switch(StartProxy())
		{
		case 0:
			retval = StartResult.StartOk;
			break;
		case 1:
			retval = StartResult.AlreadyStarted;
			break;
		case 2:
			retval = StartResult.InitFailed;
			break;
		case 3:
			retval  = StartResult.ResourceLoadFailed;
			break;
		case 4:
			retval = StartResult.HttpServerFailed;
			break;
		}
		
		return retval;
	}
	
	public synchronized void ZIXI_Disconnect()
	{
		Disconnect();
	}
	
	/**
	 * Reads the native array at fixed indices and skips 3, 14, 22 and 23. The array must hold at
	 * least 26 entries, or an ArrayIndexOutOfBoundsException is thrown.
	 */
	public ProxyStatistics ZIXI_GetInfo()
	{
		ProxyStatistics result = new ProxyStatistics(this);
		int[] t = GetStatistics();
		
		// copy from t to figures
		result.stat0 = t[0];
		result.stat1 = t[1];
		result.stat2 = t[2];
		result.stat4 = t[4];
		result.stat5 = t[5];
		result.stat6 = t[6];
		
		result.stat7 = t[7];
		result.stat8 = t[8];
		result.stat9 = t[9];
		result.stat10 = t[10];
		result.qosPacketRate = t[11];
		
		result.stat12 = t[12];
		result.stat13 = t[13];
		result.stat15 = t[15];
		result.latency = t[16];
		result.stat17 = t[17];
		
		result.stat18 = t[18];
		result.stat19 = t[19];
		result.stat20 = t[20];
		result.stat21 = t[21];
		
		result.stat24 = t[24];
		result.stat25 = t[25];
		
		return result;
	}
	
	public void ZIXI_Pause()
	{
		Pause();
	}
	
	public void ZIXI_SetBitrateIndex(int ind)
	{
		SetBitrateIndex(ind);
	}
	
	public int ZIXI_GetBitrateIndex()
	{
		return GetBitrateIndex();
	}
	
	/**
	 * Codes 0 to 15 map one to one, in order, to ProxyError constants; any other value, negatives
	 * included, gives Unknown.
	 */
	public ProxyError ZIXI_GetError()
	{
		ProxyError retVal = ProxyError.NoError;
		
		switch(GetLastError())
		{
		case 0:
			retVal = ProxyError.NoError;
			break;
		case 1:
			retVal = ProxyError.Timeout;
			break;
		case 2:
			retVal = ProxyError.Flood;
			break;
		case 3:
			retVal = ProxyError.ServerError;
			break;
		case 4:
			retVal = ProxyError.ServerErrorFull;
			break;
		case 5:
			retVal = ProxyError.ServerErrorPort;
			break;
		case 6:
			retVal = ProxyError.ServerErrorVersion;
			break;
		case 7:
			retVal = ProxyError.ServerLicense;
			break;
		case 8:
			retVal = ProxyError.AuthorizationFailed;
			break;
		case 9:
			retVal = ProxyError.EndOfFile;
			break;
		case 10:
			retVal = ProxyError.AlreadyConnected;
			break;
		case 11:
			retVal = ProxyError.Resolving;
			break;
		case 12:
			retVal = ProxyError.Cache;
			break;
		case 13:
			retVal = ProxyError.Network;
			break;
		case 14:
			retVal = ProxyError.NotFound;
			break;
		case 15:
			retVal = ProxyError.Encryption;
			break;
		default:
			retVal = ProxyError.Unknown;
		}
		
		return retVal;
	}
	
	/**
	 * NoError gives an empty string. Each of the six connection failures gives "Failed to connect
	 * - " plus the constant's name, for example "Failed to connect - Network". A null argument
	 * makes the switch throw NullPointerException.
	 */
	public String ZIXI_ErrorToString(ProxyError error)
	{
		String text;
		
		switch(error)
		{
		case NoError:
			text = "";
			break;
		case Timeout:
			text = "Connection timed out";
			break;
		case Flood:
			text = "Flood Error";
			break;
		case ServerError:
		case ServerErrorFull:
		case ServerErrorPort:
			text = "Failed to connect - " + error;
			break;
		case ServerErrorVersion:
			text = "Wrong version";
			break;
		case ServerLicense:
			text = "No license";
			break;
		case AuthorizationFailed:
			text = "Authorization failed";
			break;
		case EndOfFile:
			text = "End Of File";
			break;
		case AlreadyConnected:
			text = "Already connected";
			break;
		case Resolving:
		case Cache:
		case Network:
			text = "Failed to connect - " + error;
			break;
		case NotFound:
			text = "File not found";
			break;
		case Encryption:
			text = "Wrong decryption key";
			break;
		default:
			text = "Unknown Error";
		}
		
		return text;
	}
	
	public synchronized String ZIXI_GenerateRequest(float startTime,
			int token, int Speed, String url,
			boolean prebuf, int mode, boolean convertUrl, String uid) 
	{
		String seekParam = "";
		String tokenParam = "&token=" + token;
		String speedParam = "";
		String modeParam = "&mode=" + mode;
		String prebufParam = "";
		
		// startTime is divided by 10 before it is written, so 25.0 becomes "&seek=2.5". A negative
		// startTime leaves out seek, and a Speed of zero or less leaves out speed.
		if(startTime >= 0.0) seekParam = "&seek=" + (startTime / 10);
		if(Speed > 0) speedParam = "&speed=" + Speed;
		if(prebuf) prebufParam = "&prebuf=1";
		
		// A null url throws NullPointerException here.
		if(true == url.startsWith("zixi"))
		{
			if (true == convertUrl)
			{
				int slashPos = url.indexOf("/", 7);
				String host;
				String resource;
				String port = "";
				
				host = url.substring(7, slashPos);
				resource = "/" + url.substring(slashPos + 1);
				if (true == host.contains(":"))
				{
					int sp = url.indexOf(":", 7) + 1;
					port = url.substring(sp, slashPos);
					host = url.substring(7, sp - 1);
				}
				
				host = "/HOST_" + host;
				
				// Joins the OS release, the URL-encoded model and uid with underscores. Slashes
				// are then replaced so that none of them can split the path segments built below.
				String user = Build.VERSION.RELEASE + "_" + URLEncoder.encode(Build.MODEL) + "_" + uid;
				user = user.replace("/", "_");
				user = "/USER_ANDROID_" + user;
				String speed = "/SPEED_" + Speed;
				url = "http://127.0.0.1:" + "50000" + host + "/MODE_0" + user + speed;
				
				if (port.length() > 0)
				{
					port = "/PORT_" + port;
					url += port;
				}
				
				url += "/ZiXi_params_end" + resource;
			}
			else
			{
				// The whole original URL is encoded into one url parameter. Token and mode are
				// always appended, and user is appended even when uid is null, which produces
				// "null".
				url = "http://127.0.0.1:50000/?url=" + URLEncoder.encode(url) + tokenParam + speedParam + seekParam + modeParam + prebufParam + "&user=" + uid;
			}

		}
		
		return url;
	}
}
