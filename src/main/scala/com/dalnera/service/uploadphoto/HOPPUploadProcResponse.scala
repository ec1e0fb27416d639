/*
 * Decodes the HOPP reply with command id 135 into userid, a result code and a description, and
 * digests userid plus a construction-time stamp with MD5. The stamp is fixed when the object is
 * built; setBody later replaces TimeStamp, while sNow and getMD5 keep the construction time.
 */
package com.dalnera.service.uploadphoto

import org.smpp.pdu.Response
import org.smpp.util.ByteBuffer
import org.smsbroker.cmpp.MD5
import java.util.Date
import java.text.SimpleDateFormat

class HOPPUploadProcResponse extends Response(135) {
  var userid = "";
  var AuthenticatorSource = "";
  var sNow = "";
  {
    val now: Date = new Date()
    val dateformat: SimpleDateFormat = new SimpleDateFormat("MMddHHmmss")
    sNow = dateformat.format(now)
  }
  /**
   * The MMddHHmmss text always fits in an Int: its largest value, 1231235959, is below 2147483647.
   */
  var TimeStamp = (Integer.parseInt(sNow))
  var Action_Code = "";

  def getMD5(): Array[Byte] = {
    // digest input is userid + "$$" + timestamp string
    var md5inputbytes = (userid + "$$" + sNow).getBytes()

    var md5 = new MD5()
    md5.Init()
    md5.Update(md5inputbytes, 0, md5inputbytes.length)

    md5.Final()
  }

  var retid = 1;
  var retdesc = "";

  override def setBody(buffer: ByteBuffer) {
    userid = buffer.removeCString()
    // skip the 16-byte authenticator
    buffer.removeBytes(16)
    TimeStamp = buffer.removeInt()
    retid = buffer.removeByte()
    retdesc = buffer.removeCString()
  }

}
