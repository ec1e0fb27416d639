/*
 * Request with command id 7, sent after the uploaded data. It carries the common userid,
 * authenticator and timestamp header plus one Int dataid. getBody and setBody share that order,
 * and createResponse pairs it with HOPPUploadProcResponse.
 */
package com.dalnera.service.uploadphoto

import org.smpp.pdu._
import org.smpp.util._
import org.smsbroker.cmpp._

import java.util.Date;
import java.text.SimpleDateFormat;

class HOPPUploadProcRequest extends Request(7){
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
    // App never sets dataid, so the request it sends carries 0.
    var dataid: Int = 0
    
    override def setBody(buffer :ByteBuffer):Unit={
    	userid=buffer.removeCString()
    	AuthenticatorSource=new String(buffer.removeBytes(16).getBuffer, "ISO-8859-1")
    	TimeStamp=buffer.removeInt()
    	dataid = buffer.removeInt()
     }
    
     override def getBody():ByteBuffer = {
	
    		val buffer : ByteBuffer = new ByteBuffer()
    		buffer.appendCString(userid)
    		// The digest depends on userid, so it is computed here at encode time, after App has
    		// set userid.
    		var md5value = getMD5()
    		buffer.appendBytes(md5value)
    		buffer.appendInt(TimeStamp)
    		buffer.appendInt(dataid)
    		return buffer
    }
    
    def  createResponse():HOPPUploadProcResponse= {
    		return new HOPPUploadProcResponse();
    }
}
