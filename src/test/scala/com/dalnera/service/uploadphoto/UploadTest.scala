package com.dalnera.service.uploadphoto

import java.io.{ByteArrayOutputStream, File, PrintStream}
import java.nio.file.Files
import org.junit.Assert._
import org.junit.Test

object UploadTest {
  // the HOPP server stand-in on a free port, and the program's hopp.* settings pointed at it
  val folder = Files.createTempDirectory("hopp").toFile
  /**
   * Port 0 lets the system choose the port. The tests read the chosen port back through
   * getLocalPort.
   */
  val server = hopp.HOPPServer.start(0, new File(folder, "uploads"))
  System.setProperty("hopp.host", "127.0.0.1")
  System.setProperty("hopp.port", server.getLocalPort.toString)
  System.setProperty("hopp.logdir", folder.getPath + "/")

  // what run prints to Console.out and System.out
  def output(run: => Unit): String = {
    val bytes = new ByteArrayOutputStream
    val stream = new PrintStream(bytes, true)
    val systemOut = System.out
    // Both outputs are redirected. System.setOut catches code that writes to System.out.
    // Console.withOut catches Scala println, because Console.out keeps its own stream and does not
    // follow System.setOut. The finally block puts System.out back even if run throws.
    System.setOut(stream)
    try Console.withOut(stream)(run) finally System.setOut(systemOut)
    bytes.toString
  }
}

class UploadTest {
  import UploadTest._

  @Test def appUploadsThePhoto(): Unit = {
    val photo = new File(folder, "photo.jpg")
    // With i * 7 alone, the bytes would repeat every 256 bytes. Adding i / 256 shifts each block
    // by one, so pieces stored out of order give different content. For example, i=0 gives 0 and
    // i=256 gives 1793, which becomes the byte 1.
    val data = Array.tabulate[Byte](5000)(i => (i * 7 + i / 256).toByte)
    Files.write(photo.toPath, data)
    val out = output(App.main(Array("alice", photo.getPath)))
    assertTrue(out, out.contains("pdu Action_Code=0"))
    assertTrue(out, out.contains("pdu dataid=0"))
    assertTrue(out, out.contains("pdu retid=0"))
    // The server answers a finished upload with "wrote <path>". Here .get fails the test if no
    // such line was printed.
    val stored = "pdu retdesc=wrote (.+)".r.findFirstMatchIn(out).get.group(1).trim
    assertArrayEquals(data, Files.readAllBytes(new File(stored).toPath))
  }

  @Test def appWithoutArgumentsPrintsUsage(): Unit = {
    val out = output(App.main(Array()))
    assertTrue(out, out.contains("usage: App <userid> <photo file>"))
    // Without arguments, App must stop before it prints any expResponse line.
    assertFalse(out, out.contains("expResponse"))
  }

  @Test def checkResponseTellsWhetherTheUserPassed(): Unit = {
    val session = new PhotoSession(HOPP.newConnection)
    session.open
    val check = new HOPPCheckRequest
    check.userid = "alice"
    assertTrue(output(session.send(check)).contains("pdu Action_Code=0"))
    val anonymous = new HOPPCheckRequest
    // The second request has no userid. The server counts a request as valid only with a non-empty
    // userid, so it answers Action_Code=1.
    assertTrue(output(session.nextsend(anonymous)).contains("pdu Action_Code=1"))
  }

  @Test def procResponseTellsOfAMissingPiece(): Unit = {
    val session = new PhotoSession(HOPP.newConnection)
    session.open
    val info = new HOPPUploadInfoRequest
    info.userid = "alice"
    info.datatotal = 2
    val proc = new HOPPUploadProcRequest
    proc.userid = "alice"
    // This is the connection's first upload, so it gets dataid 0 with two pieces. Only one piece
    // is sent before proc, so the server finds piece 2 empty.
    val out = output { session.send(info); session.sendData(Array[Byte](1, 2, 3)); session.nextsend(proc) }
    assertTrue(out, out.contains("pdu retid=1"))
    assertTrue(out, out.contains("pdu retdesc=piece 2 of upload 0 is missing"))
  }

  // each request reads back the body that its getBody writes
  @Test def requestsReadTheBodiesTheyWrite(): Unit = {
    def reread[R <: org.smpp.pdu.Request](written: R, read: R): R = { read.setBody(written.getBody); read }
    val check = new HOPPCheckRequest
    check.userid = "alice"; check.TimeStamp = 1
    val checkRead = reread(check, new HOPPCheckRequest)
    assertEquals(("alice", 1), (checkRead.userid, checkRead.TimeStamp))
    // ISO-8859-1 maps each char to a single byte, so the 16 digest bytes compare exactly.
    assertArrayEquals(check.getMD5, checkRead.AuthenticatorSource.getBytes("ISO-8859-1"))
    val info = new HOPPUploadInfoRequest
    info.userid = "alice"; info.deviceid = "d"; info.version = 2; info.mdn = "m"; info.imei = "i"
    info.imsi = "s"; info.phoneinfo = "p"; info.datatype = 3; info.datatotal = 4
    val i = reread(info, new HOPPUploadInfoRequest)
    assertEquals(("alice", "d", 2, "m", "i", "s", "p", 3, 4), (i.userid, i.deviceid, i.version, i.mdn, i.imei, i.imsi, i.phoneinfo, i.datatype, i.datatotal))
    val data = new HOPPUploadDataRequest
    data.userid = "alice"; data.dataid = 5; data.datanumber = 6; data.datalen = 3; data.datacontent = Array[Byte](1, 2, 3)
    val d = reread(data, new HOPPUploadDataRequest)
    assertEquals(("alice", 5, 6, 3), (d.userid, d.dataid, d.datanumber, d.datalen))
    assertArrayEquals(data.datacontent, d.datacontent)
    val proc = new HOPPUploadProcRequest
    proc.userid = "alice"; proc.dataid = 7
    assertEquals(7, reread(proc, new HOPPUploadProcRequest).dataid)
  }

  @Test def authenticatorCoversAUseridOfAnyLetters(): Unit = {
    val check = new HOPPCheckRequest
    check.userid = "zo\u00eb"
    // The digest is taken over userid + "$$" + sNow in the platform charset, as the server
    // computes it. The userid has a non-ASCII letter, so the comparison covers every byte of its
    // encoding.
    val whole = java.security.MessageDigest.getInstance("MD5").digest(("zo\u00eb$$" + check.sNow).getBytes)
    assertArrayEquals(whole, check.getMD5)
  }
}
