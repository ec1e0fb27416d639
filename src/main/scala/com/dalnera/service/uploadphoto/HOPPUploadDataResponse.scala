/*
 * Decodes the reply to a data chunk (command id 134) by reading userid, a 16-byte authenticator it
 * drops, the timestamp, a one-byte retid and a C-string retdesc.
 */
package com.dalnera.service.uploadphoto

import org.smpp.pdu._
import org.smpp.util._
import org.smsbroker.cmpp._

import java.util.Date;
import java.text.SimpleDateFormat;

class HOPPUploadDataResponse extends Response(134){
	var userid:String=""
	var AuthenticatorSource:String=""
	var sNow:String = ""
    var TimeStamp:Int= {
      val now:Date = new Date();
      val dateformat:SimpleDateFormat = new SimpleDateFormat("MMddHHmmss");
      sNow=dateformat.format(now)
      Integer.parseInt(sNow)
    }
     var Action_Code:String=""
    def getMD5():Array[Byte]={
      val md5inputbytes = (userid+"$$"+sNow).getBytes()
      val md5 = new MD5()
      md5.Init()
      md5.Update(md5inputbytes, 0, md5inputbytes.length)
      md5.Final()
    }
    
    var retid:Int=1
    var retdesc:String=""
    
    override def setBody(buffer :ByteBuffer):Unit={
    	userid=buffer.removeCString()
    	buffer.removeBytes(16);
    	TimeStamp=buffer.removeInt()
    	// The byte is widened with its sign, so a received 0xFF becomes -1; until a reply is
    	// decoded retid stays 1.
    	retid=buffer.removeByte().toInt
    	retdesc=buffer.removeCString()
    }
}
