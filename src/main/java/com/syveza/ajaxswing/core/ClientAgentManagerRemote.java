package com.syveza.ajaxswing.core;

import java.rmi.Remote;

/**
 * Remote interface of the agent manager.
 */
public interface ClientAgentManagerRemote extends Remote {
}
