/*
 * Sends HOPP requests over an OpenSMPP connection and prints the fields of the reply it gets back.
 * The companion object adds the four HOPP response types to PDUFactory's list. It runs when first
 * touched, which happens when a PhotoSession is constructed, since the class reads its pduList.
 * Calls must go open, then send, which creates the transmitter and receiver, then nextsend or
 * sendData, which reuse them.
 */
package com.dalnera.service.uploadphoto
import org.smpp.Connection
import org.smpp.pdu.Request
import org.smpp.Receiver
import org.smpp.Transmitter
import org.smpp.pdu.PDU
import org.smpp.pdu.PDUFactory

// OpenSMPP's PDUFactory knows only SMPP's own PDUs: add the HOPP responses to its private list, once
object PhotoSession {
  /**
   * pduList is a static field, hence setAccessible and get(null); both throw if the field is
   * absent or inaccessible.
   */
  val field = classOf[PDUFactory].getDeclaredField("pduList")
  field.setAccessible(true)
  val pduList = field.get(null).asInstanceOf[java.util.Vector[PDU]]
  pduList.add(new HOPPCheckResponse)
  pduList.add(new HOPPUploadInfoResponse)
  pduList.add(new HOPPUploadDataResponse)
  pduList.add(new HOPPUploadProcResponse)
}

class PhotoSession(newconnection: Connection) {
  val connection: Connection = newconnection
  val pduList = PhotoSession.pduList
  var transmitter: Transmitter = null
  var receiver: Receiver = null

  def open = {

    connection.open()
  }

  // creates a fresh transmitter/receiver pair, then sends and waits for the response
  def send(request: Request) = {
    transmitter = new Transmitter(connection)
    receiver = new Receiver(transmitter, connection)
    transmitter.send(request)
    val expResponse = request.getResponse
    println("expResponse=" + expResponse)

    // A null pdu matches no typed case and falls through to the default case, as do unknown PDU
    // types.
    var pdu = receiver.receive(expResponse)

    System.out.println("receive pdu=" + pdu)

    pdu match {
      case checkres: HOPPCheckResponse => {
        System.out.println("pdu Action_Code=" + checkres.Action_Code)

      }
      case uploadres: HOPPUploadInfoResponse => { System.out.println("pdu dataid=" + uploadres.dataid) }
      case datares: HOPPUploadDataResponse => {
        {
          System.out.println("pdu retid=" + datares.retid);
          System.out.println("pdu retdesc=" + datares.retdesc)
        }

      }
      case procres: HOPPUploadProcResponse => {
        System.out.println("pdu retid=" + procres.retid);
        System.out.println("pdu retdesc=" + procres.retdesc)
      }
      case _ =>

    }

  }

  // reuses the transmitter/receiver created by send
  def nextsend(request: Request) = {
    // Throws NullPointerException unless send has run first, because transmitter and receiver
    // start as null.
    transmitter.send(request)
    val expResponse = request.getResponse
    println("expResponse=" + expResponse)

    var pdu = receiver.receive(expResponse)

    System.out.println("receive pdu=" + pdu)

    pdu match {
      case checkres: HOPPCheckResponse => {
        System.out.println("pdu Action_Code=" + checkres.Action_Code)

      }
      case uploadres: HOPPUploadInfoResponse => { System.out.println("pdu dataid=" + uploadres.dataid) }
      case datares: HOPPUploadDataResponse => {
        {
          System.out.println("pdu retid=" + datares.retid);
          System.out.println("pdu retdesc=" + datares.retdesc)
        }

      }
      case procres: HOPPUploadProcResponse => {
        System.out.println("pdu retid=" + procres.retid);
        System.out.println("pdu retdesc=" + procres.retdesc)
      }
      case _ =>

    }
  }
  /**
   * Sends the whole array as one chunk, with dataid 0 and datanumber 1, for a fixed userid, on the
   * pair that send created.
   */
  def sendData(data: Array[Byte]) = {

    val request: HOPPUploadDataRequest = new HOPPUploadDataRequest
    request.userid = "abc_user";
    request.dataid = 0;
    request.datanumber = 1;
    request.datalen = data.length;
    request.datacontent = data
    System.out.println("Bind request " + request.debugString)
    nextsend(request)
  }

}
