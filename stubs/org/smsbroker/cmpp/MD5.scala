// Stand-in for the CMPP library's MD5 (org.smsbroker.cmpp.MD5), which no registry serves.
// It has only the members that the HOPP classes call, and hands the digest to java.security.MessageDigest.
package org.smsbroker.cmpp

import java.security.MessageDigest

class MD5 {
  var digest: MessageDigest = null

  def Init(): Unit = {
    digest = MessageDigest.getInstance("MD5")
  }

  def Update(input: Array[Byte], offset: Int, length: Int): Unit = {
    digest.update(input, offset, length)
  }

  def Final(): Array[Byte] = digest.digest()
}
