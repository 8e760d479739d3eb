/*
 * Formats and parses dates with SimpleDateFormat and obtains a network-corrected current time.
 * getNtpTime tries a fixed sequence of NTP hosts through one SntpClient until a request succeeds.
 * It then advances the server time by the monotonic time elapsed since the reply, or falls back to
 * the device clock when every host fails. parse and format share the lazily created
 * mSimpleDateFormat, while the other formatters build a new SimpleDateFormat on each call.
 */
package com.nordaren.utils;

import android.annotation.SuppressLint;
import android.text.format.Time;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

@SuppressLint({ "SimpleDateFormat" })
public class TimeUtil {
	public static final String DATE_FORMAT_DEF = "yyyy/MM/dd HH:mm:ss";
	public static final String DATE_FORMAT_DEF_MS = "yyyy/MM/dd HH:mm:ss,SSS";
	// Created with DATE_FORMAT_DEF by whichever of parse or format runs first; both only create it
	// when null, so assigning another formatter here changes the pattern both use.
	public static SimpleDateFormat mSimpleDateFormat;
	
	public static String NTP_GOV = "time.nist.gov";   
	public static String NTP_POOL = "pool.ntp.org.cn"; 
	public static String NTP_POOL_JP = "jp.pool.ntp.org";
	public static String NTP_CN = "cn.ntp.org.cn";
	public static String NTP_US = "us.ntp.org.cn";
	public static String NTP_SG = "sgp.ntp.org.cn";
	public static String NTP_KR = "kr.ntp.org.cn";
	public static String NTP_DE = "de.ntp.org.cn";
	
	
	// Reads text in the default time zone; "2015/08/04 16:26:28" parses, while "2015-08-04" throws
	// ParseException, which is printed and turned into a null return.
	public static Date parse (String date) {
		if (mSimpleDateFormat == null) {
			mSimpleDateFormat = new SimpleDateFormat(DATE_FORMAT_DEF);
		}
		
		Date result = null;
		try {
			result = mSimpleDateFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return result;
	}

	public static long getNtpTime() {
		SntpClient sntpClient = new SntpClient(); 
		// Up to eight hosts are tried in order, each with a 5000 ms receive timeout (name lookup
		// is not covered by it), so a full failure blocks the caller for tens of seconds.
		boolean success = sntpClient.requestTime(NTP_GOV, 5000);
		if (!success) {
			success = sntpClient.requestTime(NTP_POOL_JP, 5000);
		}
		
		if (!success) {
			success = sntpClient.requestTime(NTP_CN, 5000);
		}
		
		if (!success) {
			success = sntpClient.requestTime(NTP_US, 5000);
		}
		
		if (!success) {
			success = sntpClient.requestTime(NTP_SG, 5000);
		}
		
		if (!success) {
			success = sntpClient.requestTime(NTP_KR, 5000);
		}
		
		if (!success) {
			success = sntpClient.requestTime(NTP_DE, 5000);
		}
		
		if (!success) {
			success = sntpClient.requestTime(NTP_POOL, 5000);
		}
		
		
		
		long curTime = 0;
		if (success) {
			// Extrapolates from the reply: if the server time was T at monotonic reference 1000 ms
			// and nanoTime now reads 1250 ms, the result is T + 250, unaffected by wall-clock
			// changes since the request.
			curTime = sntpClient.getNtpTime() + System.nanoTime()/1000000
			- sntpClient.getNtpTimeReference();   
		} else {
			curTime = System.currentTimeMillis();
		}
		
		return curTime;
	}	

	// Runs a complete NTP lookup on every call, so it blocks like getNtpTime, then prints the
	// instant in GMT.
	public static String ntpGMTFormat(String format)
	{
		SimpleDateFormat sdf = new SimpleDateFormat(format);
	     Date ntpTime = new Date(TimeUtil.getNtpTime());
	     sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
	     return sdf.format(ntpTime);
	}
	public static String curGMTFormat(String format)
	{
		SimpleDateFormat sdf = new SimpleDateFormat(format);
	     Date now = new Date();
	     sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
	     return sdf.format(now);
	}
	// Epoch milliseconds do not depend on the zone, so the GMT calendar returns the same value as
	// System.currentTimeMillis().
	public static long curGMTFormat()
	{
		TimeZone zone = TimeZone.getTimeZone("GMT");
	    GregorianCalendar calendar = new GregorianCalendar(zone);
	    calendar.setTime(new Date());
	    return calendar.getTimeInMillis();
	}
	
	public static String curFormatToMs () {
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_DEF_MS);
		return format.format(new Date());
	}
	
	// Seconds precision only, with dash separators, in the default zone.
	public static String formatToMs1(long time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(new Date(time));
	}
	
	public static String formatTime (Time time) {
		// Passing false lets Time use its own isDst field when converting to milliseconds.
		return formatToMs(time.toMillis(false));
	}
	
	public static String formatToMs(long time) {
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_DEF_MS);
		return format.format(new Date(time));
	}
	
	/**
	 * Format time，eg: 2015/08/04 16:26:28
	 * @param time 秒
	 */
	public static String format (long time) {
		if (mSimpleDateFormat == null) {
			mSimpleDateFormat = new SimpleDateFormat(DATE_FORMAT_DEF);
		}
		
		Calendar cal = Calendar.getInstance();
		int tz = cal.get(Calendar.ZONE_OFFSET);
		int dstOffset = cal.get(Calendar.DST_OFFSET);
		long offset = tz + dstOffset;
		
		// The input is in seconds; subtracting the current zone and DST offset makes the
		// default-zone formatter print the UTC wall time, e.g. time 0 at UTC+8 gives -28,800,000
		// ms, printed as 1970/01/01 00:00:00. Offsets are read for now, not for the given instant.
		long dateValue = time * 1000 - offset;
		Date result = new Date(dateValue);
		
		return mSimpleDateFormat.format(result);
	}
	
	public static String int2String (int time) {
		Calendar cal = Calendar.getInstance();
		int tz = cal.get(Calendar.ZONE_OFFSET);
		int dstOffset = cal.get(Calendar.DST_OFFSET);
		long offset = tz + dstOffset;
		// Multiplying by 1000L widens before the product, so large int seconds do not overflow.
		long date = time * 1000L;
		date = date - offset;
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");	    
		return sdf.format(new Date(date));
	}

	// Holds the results of the last successful requestTime; the getters return zero before any
	// success and keep earlier values after a failure.
	static class SntpClient {   
	    private static final int NTP_PORT = 123;   
	    private static final int NTP_PACKET_SIZE = 48;   
	    private static final int NTP_MODE_CLIENT = 3;   
	    private static final int NTP_VERSION = 3;   
	       
	    /**
	     * 70 years of 365 days plus 17 leap days, 2,208,988,800 seconds, shifts between the NTP
	     * 1900 epoch and the Java 1970 epoch.
	     */
	    private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;   
	      
	    /**
	     * Byte positions of 8-byte timestamps (32-bit seconds, then 32-bit fraction) in the
	     * 48-byte packet.
	     */
	    private static final int TRANSMIT_TIME_OFFSET = 40;   
	    private static final int RECEIVE_TIME_OFFSET = 32;   
	    private static final int ORIGINATE_TIME_OFFSET = 24;   
	      
	    private long mNtpTime;   
	    private long mNtpTimeReference;   
	    private long mRoundTripTime;   
	       
	    /**  
	     * Sends an SNTP request to the given host and processes the response.  
	     *  
	     * @param ntpHost     host name of the server.  
	     * @param timeout     network timeout in milliseconds.  
	     */    
	    public boolean requestTime(String ntpHost, int timeout) {   
	    	boolean result = false;   
	        try {   
	            DatagramSocket socket = new DatagramSocket();   
	            socket.setSoTimeout(timeout);   
	            InetAddress address = InetAddress.getByName(ntpHost);   
	            byte[] buffer = new byte[NTP_PACKET_SIZE];   
	            DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, NTP_PORT);   
	               
	            // Mode 3 fills the low three bits and version 3 goes into bits 3 to 5: 3 | 24 =
	            // 27.
	            buffer[0] = NTP_MODE_CLIENT | (NTP_VERSION << 3);   
	          
	            // Wall time stamps the packet, while monotonic milliseconds measure the exchange.
	            long requestTicks = System.currentTimeMillis();   
	            long requestTime = System.nanoTime()/1000000;   
	          
	            writeTimeStamp(buffer, TRANSMIT_TIME_OFFSET, requestTicks);   
	          
	            socket.send(request);   
	            // The reply overwrites the request in the same buffer, so the reads below see only
	            // server data.
	            DatagramPacket response = new DatagramPacket(buffer, buffer.length);   
	            socket.receive(response);   
	           
	            long responseTime = System.nanoTime()/1000000;   
	            // Wall time at the response is derived from monotonic elapsed time, so a clock
	            // jump during the exchange cannot skew it.
	            long responseTicks = requestTicks + (responseTime - requestTime);            
	            socket.close();   
	               
	            long originateTime = readTimeStamp(buffer, ORIGINATE_TIME_OFFSET);   
	            long receiveTime = readTimeStamp(buffer, RECEIVE_TIME_OFFSET);   
	            long transmitTime = readTimeStamp(buffer, TRANSMIT_TIME_OFFSET);   
	            // Round trip minus server processing. The offset is ((receive - originate) +
	            // (transmit - responseTicks)) / 2; e.g. 1000, 1600, 1610, 1110 gives (600 + 500) /
	            // 2 = 550 and mNtpTime 1660.
	            long delayTime = (responseTime - requestTime) - (transmitTime - receiveTime);   
	            long clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTicks)) / 2;   
	            mNtpTime = responseTicks + clockOffset;   
	            // Anchors mNtpTime to the monotonic clock so callers can extrapolate from it.
	            mNtpTimeReference = responseTime;   
	            mRoundTripTime = delayTime;   
	              
	            result = true;   
	        }   
	        catch (Exception e) {   
	        	result = false;   
	            e.printStackTrace();   
	        }   
	          
	        return result;   
	    }   
	
	
	   
	    public long getNtpTime() {   
	        return mNtpTime;   
	    }   
	    public long getNtpTimeReference() {   
	        return mNtpTimeReference;   
	    }   
	    public long getRoundTripTime() {   
	        return mRoundTripTime;   
	    }   
	   
	    private long read32(byte[] buffer, int offset) {   
	        int b0 = buffer[offset];   
	        int b1 = buffer[offset+1];   
	        int b2 = buffer[offset+2];   
	        int b3 = buffer[offset+3];   
	         
	        // Java bytes are signed, so each is mapped to 0..255, e.g. byte -1 (0xFF) becomes 0x7F
	        // + 0x80 = 255, and the big-endian result is an unsigned 32-bit value in a long.
	        if ((b0 & 0x80) == 0x80) b0 = (b0 & 0x7F) + 0x80;   
	        if ((b1 & 0x80) == 0x80) b1 = (b1 & 0x7F) + 0x80;   
	        if ((b2 & 0x80) == 0x80) b2 = (b2 & 0x7F) + 0x80;   
	        if ((b3 & 0x80) == 0x80) b3 = (b3 & 0x7F) + 0x80;   
	           
	        return ((long)b0 << 24) + ((long)b1 << 16) + ((long)b2 << 8) + (long)b3;   
	    }   
	       
	    // converts an NTP timestamp into Java milliseconds since 1970   
	    private long readTimeStamp(byte[] buffer, int offset) {   
	        long seconds = read32(buffer, offset);   
	        long fraction = read32(buffer, offset+4);   
	        // The fraction counts units of 2^-32 seconds; scaling by 1000 / 2^32 yields
	        // milliseconds, e.g. 0x80000000 gives 500.
	        return ((seconds - OFFSET_1900_TO_1970) * 1000) + ((fraction * 1000L) / 0x100000000L);   
	    }   
	       
	    private void writeTimeStamp(byte[] buffer, int offset, long time) {   
	        // Splits epoch milliseconds into whole seconds and leftover milliseconds before moving
	        // the seconds to the 1900 epoch.
	        long seconds = time/1000;   
	        long milliseconds = time - seconds*1000;   
	        seconds += OFFSET_1900_TO_1970;   
	           
	        // write seconds in big endian format   
	        buffer[offset++] = (byte)(seconds >> 24);   
	        buffer[offset++] = (byte)(seconds >> 16);   
	        buffer[offset++] = (byte)(seconds >> 8);   
	        buffer[offset++] = (byte)(seconds >> 0);   
	           
	        // Converts leftover milliseconds to 2^-32-second units, e.g. 500 becomes
	        // 2,147,483,648.
	        long fraction = milliseconds*0x100000000L/1000;   
	           
	        // write fraction in big endian format   
	        buffer[offset++] = (byte)(fraction >> 24);   
	        buffer[offset++] = (byte)(fraction >> 16);   
	        buffer[offset++] = (byte)(fraction >> 8);   
	        // low order bits should be random data   
	        buffer[offset++] = (byte)(Math.random() * 255.0);   
	          
	    }   
	}  
}
