/*
 * Server-side RMI skeleton that turns incoming remote calls into method calls on a
 * ClientAgentImpl. dispatch first settles the operation number: from a per-method hash when the
 * caller sends a negative number, or by checking the interface hash when the caller sends the
 * number directly. It then unmarshals the arguments in declared order, releases the input stream,
 * invokes the matching ClientAgentImpl method and writes any return value to a normal-result
 * stream. Exceptions thrown by the target method leave dispatch unchanged, so the RMI runtime
 * reports them to the caller.
 */
package com.syveza.ajaxswing;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

public final class ClientAgentImpl_Skel implements Skeleton {
	/**
	 * Operation descriptors indexed by operation number, in alphabetical order by method name; the
	 * order must match both the hash branches and the switch cases in dispatch, so index 9 is
	 * processHttpRequest in all three.
	 */
	private static final Operation[] operations = {
		new Operation("java.lang.String getBrowserLocale()"),
		new Operation("java.lang.String getExitPage()"),
		new Operation("com.syveza.ajaxswing.core.AjaxSwingProperties getProps()"),
		new Operation("long getSessionTimeout()"),
		new Operation("java.util.List getTempFiles()"),
		new Operation("java.util.Locale getUserLocale()"),
		new Operation("void init(com.syveza.ajaxswing.core.AgentInitData, com.syveza.ajaxswing.core.HttpRequestData)"),
		new Operation("boolean isDownloadAllowed(java.lang.String)"),
		new Operation("void ping()"),
		new Operation("com.syveza.ajaxswing.core.HttpResponseData processHttpRequest(com.syveza.ajaxswing.core.HttpRequestData)"),
		new Operation("com.syveza.ajaxswing.core.HttpResponseData renderWindows(com.syveza.ajaxswing.core.HttpRequestData)"),
		new Operation("void runApp(boolean)"),
		new Operation("void setBrowserLocale(java.lang.String)"),
		new Operation("void setExitPage(java.lang.String)"),
		new Operation("void setSessionTimeout(long)"),
		new Operation("void setUserLocale(java.util.Locale)"),
		new Operation("void shutdown()")
	};
	
	/**
	 * Compared with the hash sent by callers that address methods by number, so a caller built
	 * against a different remote interface is rejected instead of reaching the wrong method.
	 */
	private static final long interfaceHash = 2021887401680358430L;
	
	public void dispatch(Remote obj, RemoteCall theCall, int opnum, long hash)
		throws Exception
	{
		// A negative opnum means the caller named the method by its hash; each known hash selects
		// one index in 0 to 16, and an unknown hash fails with UnmarshalException before any
		// argument is read.
		if (opnum < 0) {
			if (hash == 6177083790632256490L) {
				opnum = 0;
			} else if (hash == 5896589296273412839L) {
				opnum = 1;
			} else if (hash == -2597888478871471260L) {
				opnum = 2;
			} else if (hash == 6315012600592426327L) {
				opnum = 3;
			} else if (hash == 7861324993757802488L) {
				opnum = 4;
			} else if (hash == -5186939376073929707L) {
				opnum = 5;
			} else if (hash == 7339447565663120166L) {
				opnum = 6;
			} else if (hash == -5597728023459117921L) {
				opnum = 7;
			} else if (hash == 5866401369815527589L) {
				opnum = 8;
			} else if (hash == 8728438974204197386L) {
				opnum = 9;
			} else if (hash == 7390764431661018787L) {
				opnum = 10;
			} else if (hash == 8566356081180082259L) {
				opnum = 11;
			} else if (hash == -6214669336794443672L) {
				opnum = 12;
			} else if (hash == 5893944314848569878L) {
				opnum = 13;
			} else if (hash == -7327599846405859388L) {
				opnum = 14;
			} else if (hash == -2071518911393836618L) {
				opnum = 15;
			} else if (hash == -7207851917985848402L) {
				opnum = 16;
			} else {
				throw new UnmarshalException("invalid method hash");
			}
		} else {
			// With an explicit number only the interface hash is checked; a number outside 0 to 16
			// passes here and fails at the switch default.
			if (hash != interfaceHash)
				throw new SkeletonMismatchException("interface hash mismatch");
		}
		
		// The cast requires the exported object to be a ClientAgentImpl; any other type throws
		// ClassCastException before a method runs.
		com.syveza.ajaxswing.ClientAgentImpl server = (com.syveza.ajaxswing.ClientAgentImpl) obj;
		switch (opnum) {
		// No-argument operations release the input stream at once because nothing is read from it.
		case 0:
		{
			// com.syveza.ajaxswing.ClientAgentImpl: String getBrowserLocale()
			theCall.releaseInputStream();

			String result = server.getBrowserLocale();
			
			try {
				// getResultStream(true) opens a normal-return reply; if the target method throws,
				// this point is never reached and the exception leaves dispatch instead.
				ObjectOutput out = theCall.getResultStream(true);
				out.writeObject(result);
			} catch (java.io.IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			break;
		}
			
		case 1:
		{
			// com.syveza.ajaxswing.ClientAgentImpl: String getExitPage()
			theCall.releaseInputStream();

			String result = server.getExitPage();
			
			try {
				ObjectOutput out = theCall.getResultStream(true);
				out.writeObject(result);
			} catch (java.io.IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			break;
		}
			
		case 2:
		{
			// com.syveza.ajaxswing.ClientAgentImpl: AjaxSwingProperties getProps()
			theCall.releaseInputStream();

			com.syveza.ajaxswing.core.AjaxSwingProperties result = server.getProps();
			
			try {
				ObjectOutput out = theCall.getResultStream(true);
				out.writeObject(result);
			} catch (java.io.IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			break;
		}
			
		case 3:
		{
			// com.syveza.ajaxswing.ClientAgentImpl: long getSessionTimeout()
			theCall.releaseInputStream();

			long result = server.getSessionTimeout();
			
			try {
				ObjectOutput out = theCall.getResultStream(true);
				// The long result is written as a primitive, so the caller reads it with readLong
				// rather than readObject.
				out.writeLong(result);
			} catch (java.io.IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			break;
		}
			
		case 4:
		{
			// com.syveza.ajaxswing.ClientAgentImpl: List getTempFiles()
			theCall.releaseInputStream();

			java.util.List result = server.getTempFiles();
			
			try {
				ObjectOutput out = theCall.getResultStream(true);
				out.writeObject(result);
			} catch (java.io.IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			break;
		}
			
		case 5:
		{
			// com.syveza.ajaxswing.ClientAgentImpl: Locale getUserLocale()
			theCall.releaseInputStream();

			java.util.Locale result = server.getUserLocale();
			
			try {
				ObjectOutput out = theCall.getResultStream(true);
				out.writeObject(result);
			} catch (java.io.IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			break;
		}
			
		case 6:
		{
			// com.syveza.ajaxswing.ClientAgentImpl: void init(AgentInitData, HttpRequestData)
			com.syveza.ajaxswing.core.AgentInitData $param_AgentInitData_1;
			com.syveza.ajaxswing.core.HttpRequestData $param_HttpRequestData_2;
			// Arguments are read in parameter order, AgentInitData then HttpRequestData; the
			// finally block releases the input stream whether reading succeeds or fails.
			try {
				ObjectInput in = theCall.getInputStream();
				$param_AgentInitData_1 =
					(com.syveza.ajaxswing.core.AgentInitData) in.readObject();
				$param_HttpRequestData_2 =
					(com.syveza.ajaxswing.core.HttpRequestData) in.readObject();
			} catch (java.io.IOException e) {
				// Both I/O failures and unknown classes during deserialization become
				// UnmarshalException before the server object is touched.
				throw new UnmarshalException("error unmarshalling arguments", e);
			} catch (java.lang.ClassNotFoundException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				theCall.releaseInputStream();
			}
			
			server.init($param_AgentInitData_1, $param_HttpRequestData_2);
			try {
				// A void method still opens the result stream so the caller receives an empty
				// normal reply.
				theCall.getResultStream(true);
			} catch (java.io.IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			break;
		}
			
		case 7:
		{
			// com.syveza.ajaxswing.ClientAgentImpl: boolean isDownloadAllowed(String)
			String $param_String_1;
			try {
				ObjectInput in = theCall.getInputStream();
				// The cast follows readObject, so a ClassCastException here is not among the
				// exceptions turned into UnmarshalException.
				$param_String_1 =
					(String) in.readObject();
			} catch (java.io.IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} catch (java.lang.ClassNotFoundException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				theCall.releaseInputStream();
			}
			
			boolean result = server.isDownloadAllowed($param_String_1);
			
			try {
				ObjectOutput out = theCall.getResultStream(true);
				// The boolean is written as a primitive rather than as an object.
				out.writeBoolean(result);
			} catch (java.io.IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			break;
		}
			
		case 8:
		{
			// com.syveza.ajaxswing.ClientAgentImpl: void ping()
			theCall.releaseInputStream();
			server.ping();
			
			try {
				theCall.getResultStream(true);
			} catch (java.io.IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			break;
		}
			
		case 9:
		{
			// com.syveza.ajaxswing.ClientAgentImpl: HttpResponseData processHttpRequest(HttpRequestData)
			com.syveza.ajaxswing.core.HttpRequestData $param_HttpRequestData_1;
			try {
				ObjectInput in = theCall.getInputStream();
				$param_HttpRequestData_1 =
					(com.syveza.ajaxswing.core.HttpRequestData) in.readObject();
			} catch (java.io.IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} catch (java.lang.ClassNotFoundException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				theCall.releaseInputStream();
			}
			
			// ClientAgentImpl.processHttpRequest pings the JVM process and delegates; the whole
			// response object is then serialized back to the caller.
			com.syveza.ajaxswing.core.HttpResponseData result = server.processHttpRequest($param_HttpRequestData_1);
			
			try {
				ObjectOutput out = theCall.getResultStream(true);
				out.writeObject(result);
			} catch (java.io.IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			break;
		}
			
		case 10:
		{
			// com.syveza.ajaxswing.ClientAgentImpl: HttpResponseData renderWindows(HttpRequestData)
			com.syveza.ajaxswing.core.HttpRequestData $param_HttpRequestData_1;
			try {
				ObjectInput in = theCall.getInputStream();
				$param_HttpRequestData_1 =
					(com.syveza.ajaxswing.core.HttpRequestData) in.readObject();
			} catch (java.io.IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} catch (java.lang.ClassNotFoundException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				theCall.releaseInputStream();
			}
			
			com.syveza.ajaxswing.core.HttpResponseData result = server.renderWindows($param_HttpRequestData_1);
			
			try {
				ObjectOutput out = theCall.getResultStream(true);
				out.writeObject(result);
			} catch (java.io.IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			break;
		}
			
		case 11:
		{
			// com.syveza.ajaxswing.ClientAgentImpl: void runApp(boolean)
			boolean $param_boolean_1;
			try {
				ObjectInput in = theCall.getInputStream();
				// A primitive is read directly, so only IOException can occur and there is no
				// ClassNotFoundException branch.
				$param_boolean_1 =
					in.readBoolean();
			} catch (java.io.IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				theCall.releaseInputStream();
			}
			
			server.runApp($param_boolean_1);
			try {
				theCall.getResultStream(true);
			} catch (java.io.IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			break;
		}
			
		case 12:
		{
			// com.syveza.ajaxswing.ClientAgentImpl: void setBrowserLocale(String)
			String $param_String_1;
			try {
				ObjectInput in = theCall.getInputStream();
				$param_String_1 =
					(String) in.readObject();
			} catch (java.io.IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} catch (java.lang.ClassNotFoundException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				theCall.releaseInputStream();
			}
			
			server.setBrowserLocale($param_String_1);
			try {
				theCall.getResultStream(true);
			} catch (java.io.IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			break;
		}
			
		case 13:
		{
			// com.syveza.ajaxswing.ClientAgentImpl: void setExitPage(String)
			String $param_String_1;
			try {
				ObjectInput in = theCall.getInputStream();
				$param_String_1 =
					(String) in.readObject();
			} catch (java.io.IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} catch (java.lang.ClassNotFoundException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				theCall.releaseInputStream();
			}
			
			server.setExitPage($param_String_1);
			try {
				theCall.getResultStream(true);
			} catch (java.io.IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			break;
		}
			
		case 14:
		{
			// com.syveza.ajaxswing.ClientAgentImpl: void setSessionTimeout(long)
			long $param_long_1;
			try {
				ObjectInput in = theCall.getInputStream();
				// Same primitive read as runApp; the timeout reaches the server without any range
				// check here.
				$param_long_1 =
					in.readLong();
			} catch (java.io.IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				theCall.releaseInputStream();
			}
			
			server.setSessionTimeout($param_long_1);
			try {
				theCall.getResultStream(true);
			} catch (java.io.IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			break;
		}
			
		case 15:
		{
			// com.syveza.ajaxswing.ClientAgentImpl: void setUserLocale(Locale)
			java.util.Locale $param_Locale_1;
			try {
				ObjectInput in = theCall.getInputStream();
				$param_Locale_1 =
					(java.util.Locale) in.readObject();
			} catch (java.io.IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} catch (java.lang.ClassNotFoundException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				theCall.releaseInputStream();
			}
			
			server.setUserLocale($param_Locale_1);
			try {
				theCall.getResultStream(true);
			} catch (java.io.IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			break;
		}
			
		case 16:
		{
			// com.syveza.ajaxswing.ClientAgentImpl: void shutdown()
			theCall.releaseInputStream();
			// shutdown runs before the reply is opened; a repeated remote shutdown does nothing
			// more because ClientAgentImpl guards it with its own flag.
			server.shutdown();
			
			try {
				theCall.getResultStream(true);
			} catch (java.io.IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
			break;
		}
			
		// Reached only for an explicit opnum outside 0 to 16, since the hash path always assigns
		// an index in that range.
		default:
			throw new UnmarshalException("invalid method number");
		}
	}
	
	/**
	 * Returns a copy so callers cannot reorder or replace entries in the shared descriptor array.
	 */
	public Operation[] getOperations() {
		return (Operation[]) operations.clone();
	}
}
