// Stand-in for the HOPP server, which can't be had here. It answers the four HOPP requests
// (check, upload info, upload data, upload proc) in OpenSMPP's framing and writes each
// finished upload to a new file in its folder. Start: HOPPServer <port> <folder>.
package hopp

import java.io.{DataInputStream, DataOutputStream, File, IOException}
import java.net.{InetAddress, ServerSocket, Socket}
import java.nio.file.Files
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.{Arrays, Date}
import scala.collection.mutable.ArrayBuffer
import org.smpp.util.ByteBuffer

/**
 * Accepts connections on a loopback socket, giving each one a daemon thread that runs handle,
 * which reads frames with a 16-byte header (length, command id, a skipped word, sequence), checks
 * the MD5 authenticator built from user id, "$$" and a ten-digit timestamp, and answers commands
 * 1, 5, 6 and 7. On each connection, 5 reserves a dataid for datatotal pieces, 6 stores one piece,
 * and 7 writes the pieces in order to a new file once none is missing. Replies echo the sequence,
 * with 0x80 or'ed into the command id.
 */
object HOPPServer {
  def main(args: Array[String]): Unit = {
    val folder = new File(args(1))
    val server = open(args(0).toInt, folder)
    println("HOPP server on port " + server.getLocalPort + ", folder " + folder)
    serve(server, folder)
  }

  // for a test: serves on a background thread; port 0 takes a free port, which getLocalPort tells
  def start(port: Int, folder: File): ServerSocket = {
    val server = open(port, folder)
    daemon(() => serve(server, folder))
    server
  }

  def open(port: Int, folder: File): ServerSocket = {
    folder.mkdirs()
    new ServerSocket(port, 50, InetAddress.getLoopbackAddress)
  }

  def serve(server: ServerSocket, folder: File): Unit =
    while (true) {
      val socket = server.accept()
      daemon(() => handle(socket, folder))
    }

  def daemon(run: () => Unit): Unit = {
    val thread = new Thread(() => run())
    thread.setDaemon(true)
    thread.start()
  }

  def md5(text: String): Array[Byte] = MessageDigest.getInstance("MD5").digest(text.getBytes())

  // serves one connection until the client closes it; its uploads are numbered from 0
  def handle(socket: Socket, folder: File): Unit = {
    val in = new DataInputStream(socket.getInputStream)
    val out = new DataOutputStream(socket.getOutputStream)
    val uploads = ArrayBuffer[Array[Array[Byte]]]()
    try {
      while (true) {
        val length = in.readInt()
        val commandId = in.readInt()
        in.readInt()
        val sequence = in.readInt()
        val body = new Array[Byte](length - 16)
        in.readFully(body)
        val request = new ByteBuffer(body)
        val userid = request.removeCString()
        val authenticator = request.removeBytes(16).getBuffer
        val timeStamp = request.removeInt()
        val valid = userid.nonEmpty && Arrays.equals(authenticator, md5(userid + "$$" + f"$timeStamp%010d"))

        val now = new SimpleDateFormat("MMddHHmmss").format(new Date())
        val response = new ByteBuffer()
        response.appendCString(userid)
        response.appendBytes(md5(userid + "$$" + now))
        response.appendInt(now.toInt)
        def result(retid: Int, retdesc: String): String = {
          response.appendByte(retid.toByte)
          response.appendCString(retdesc)
          "retid=" + retid + " " + retdesc
        }

        val line = commandId match {
          case 1 =>
            val actionCode = if (valid) "0" else "1"
            response.appendCString(actionCode)
            "check: Action_Code=" + actionCode
          case 5 =>
            request.removeCString(); request.removeInt() // deviceid, version
            (1 to 4).foreach(_ => request.removeCString()) // mdn, imei, imsi, phoneinfo
            request.removeInt() // datatype
            val datatotal = request.removeInt()
            val dataid = if (valid && datatotal > 0) { uploads += new Array[Array[Byte]](datatotal); uploads.length - 1 } else -1
            response.appendInt(dataid)
            "upload info: " + datatotal + " pieces, dataid=" + dataid
          case 6 =>
            val dataid = request.removeInt()
            val datanumber = request.removeInt()
            val datalen = request.removeInt()
            val content = Option(request.getBuffer).getOrElse(Array[Byte]())
            "upload data: " + (
              if (!valid) result(1, "refused authenticator")
              else if (!uploads.indices.contains(dataid)) result(1, "unknown dataid " + dataid)
              else if (datalen != content.length) result(1, "datalen " + datalen + " but " + content.length + " bytes came")
              else if (datanumber < 1 || datanumber > uploads(dataid).length)
                result(1, "piece " + datanumber + " is out of range 1.." + uploads(dataid).length)
              else {
                uploads(dataid)(datanumber - 1) = content
                result(0, "stored piece " + datanumber + " of " + uploads(dataid).length + " of upload " + dataid + ", " + datalen + " bytes")
              })
          case 7 =>
            val dataid = request.removeInt()
            "upload proc: " + (
              if (!valid) result(1, "refused authenticator")
              else if (!uploads.indices.contains(dataid)) result(1, "unknown dataid " + dataid)
              else uploads(dataid).indexOf(null) match {
                case -1 =>
                  val file = File.createTempFile("upload-", ".dat", folder)
                  Files.write(file.toPath, uploads(dataid).flatten)
                  result(0, "wrote " + file.getPath)
                case missing => result(1, "piece " + (missing + 1) + " of upload " + dataid + " is missing")
              })
        }
        println("HOPP server: " + userid + ": " + line)

        out.writeInt(16 + response.length())
        out.writeInt(commandId | 0x80)
        out.writeInt(0)
        out.writeInt(sequence)
        out.write(response.getBuffer)
        out.flush()
      }
    } catch {
      case _: IOException =>
    } finally socket.close()
  }
}
