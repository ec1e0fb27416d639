package com.dalnera.service.uploadphoto

import org.smpp.TCPIPConnection
import org.smpp.SmppObject
import org.smpp.debug.FileDebug;

  object HOPP{
   def newConnection : TCPIPConnection= {
	   // create new TCPIPConnection
		var connection:TCPIPConnection = new TCPIPConnection(System.getProperty("hopp.host", "203.0.113.126"), Integer.parseInt(System.getProperty("hopp.port", "7080")));
		// create FileDebug object and
		// activate it through the SmppObject
		var filedebug:FileDebug = new FileDebug(System.getProperty("hopp.logdir", "/Users/example/Documents/uploadphotos"),"test.log");
		SmppObject.setDebug(filedebug);
		connection.setReceiveTimeout(5000);
		// set response timeout to inform us if something is wrong
		connection.setCommsTimeout(2000);
        connection
  }
}
