package com.dalnera.service.uploadphoto
import org.smpp.Connection
import org.smpp.pdu.Request
import org.smpp.Receiver
import org.smpp.Transmitter

class PhotoSession(newconnection: Connection) {
  val connection: Connection = newconnection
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
      case _ =>

    }

  }

  // reuses the transmitter/receiver created by send
  def nextsend(request: Request) = {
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
      case _ =>

    }
  }
  def sendData(data: Array[Byte]) = {

    val request: HOPPUploadDataRequest = new HOPPUploadDataRequest
    request.userid = "abc_user";
    request.dataid = 0;
    request.datanumber = 1;
    request.datalen = 10;
    request.datacontent = new Array[Byte](10)
    System.out.println("Bind request " + request.debugString)
    nextsend(request)
  }

}
