/*
 * Command-line client that opens a PhotoSession and sends, in order, a check request, an
 * upload-info request, the photo file's bytes and an upload-proc request, each tagged with args(0)
 * as userid.
 */
package com.dalnera.service.uploadphoto

object App {
  def concat(x : Array[String]) = x.foldLeft("")((a,b) => a + b)

  def main(args: Array[String]) {
    println( "Hello World!" )
    println("concat arguments = " + concat(args))
    // With fewer than two arguments main returns here, before any connection is made.
    if (args.length < 2) {
      println("usage: App <userid> <photo file>")
      return
    }
    val session = new PhotoSession(HOPP.newConnection)
    session.open
    val check = new HOPPCheckRequest
    check.userid = args(0)
    session.send(check)
    val info = new HOPPUploadInfoRequest
    info.userid = args(0)
    session.nextsend(info)
    session.sendData(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(args(1))))
    val proc = new HOPPUploadProcRequest
    proc.userid = args(0)
    session.nextsend(proc)
  }

}
