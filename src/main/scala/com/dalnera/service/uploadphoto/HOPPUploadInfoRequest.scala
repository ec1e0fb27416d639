/*
 * Request with command id 5 that describes an upload before its data is sent. After the common
 * userid, authenticator and timestamp header it carries device and phone strings, a version and
 * two Ints for data type and total. getBody writes this layout and setBody reads it back, so the
 * two must keep the same order. createResponse pairs it with HOPPUploadInfoResponse.
 */
package com.dalnera.service.uploadphoto

import org.smpp.pdu._
import org.smpp.util._
import org.smsbroker.cmpp._

import java.util.Date;
import java.text.SimpleDateFormat;

class HOPPUploadInfoRequest extends Request(5){
	var userid:String=""
	var AuthenticatorSource:String=""
	var sNow:String = ""
    var TimeStamp:Int= {
      val now:Date = new Date();
      val dateformat:SimpleDateFormat = new SimpleDateFormat("MMddHHmmss");
      sNow=dateformat.format(now)
      Integer.parseInt(sNow)
    }
    def getMD5():Array[Byte]={
      val md5inputbytes = (userid+"$$"+sNow).getBytes()
      val md5 = new MD5()
      md5.Init()
      md5.Update(md5inputbytes, 0, md5inputbytes.length)
      md5.Final()
    }
     var phoneinfo:String="" 
    var datatype: Int = 0
    // App sets only userid, so these defaults and the empty strings around them are what it sends.
    var datatotal: Int = 1
    var deviceid:String=""
    var version:Int=1
    var mdn:String=""
    var imei:String=""
    var imsi:String=""
    
    override def setBody(buffer :ByteBuffer):Unit={
    	userid=buffer.removeCString()
    	AuthenticatorSource=new String(buffer.removeBytes(16).getBuffer, "ISO-8859-1")
    	TimeStamp=buffer.removeInt()
    	deviceid=buffer.removeCString()
    	version=buffer.removeInt()
    	mdn=buffer.removeCString()
    	imei=buffer.removeCString()
    	imsi=buffer.removeCString()
    	phoneinfo=buffer.removeCString()
    	datatype=buffer.removeInt()
    	datatotal=buffer.removeInt()
     }
    
     override def getBody():ByteBuffer = {
	
    		val buffer : ByteBuffer = new ByteBuffer()
    		// This order is the wire layout: each string ends at its terminator and the Ints sit
    		// between them. Moving one field shifts every later read in setBody on the receiving
    		// side.
    		buffer.appendCString(userid)
    		var md5value = getMD5()
    		buffer.appendBytes(md5value)
    		buffer.appendInt(TimeStamp)
    		buffer.appendCString(deviceid)
    		buffer.appendInt(version)
    		buffer.appendCString(mdn)
    		buffer.appendCString(imei)
    		buffer.appendCString(imsi)
    		buffer.appendCString(phoneinfo)
    		buffer.appendInt(datatype)
    		buffer.appendInt(datatotal)
		println("buffer="+buffer);
		println("buffer="+buffer.getHexDump());
    		return buffer
    }
    
    def  createResponse():HOPPUploadInfoResponse= {
    		return new HOPPUploadInfoResponse();
    }
}
