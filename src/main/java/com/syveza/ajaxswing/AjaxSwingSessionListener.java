package com.syveza.ajaxswing;

import com.syveza.ajaxswing.core.ClientAgentRemote;

/**
 * Developers can implement this interface to be notified when toolkit
 * objects are created or destroyed.
 */
public interface AjaxSwingSessionListener {

    abstract public void beforeCreate();

    abstract public void afterCreate(int clientId, ClientAgentRemote clientAgent);

    abstract public void beforeDestroy(int clientId, ClientAgentRemote clientAgent);

    abstract public void afterDestroy(int clientId, ClientAgentRemote clientAgent);

}
