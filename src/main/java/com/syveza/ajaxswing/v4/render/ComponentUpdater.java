package com.syveza.ajaxswing.v4.render;

import com.syveza.ajaxswing.core.ActionData;
import com.syveza.ajaxswing.core.HttpRequestData;

/**
 * Applies a browser action to a component.
 */
public interface ComponentUpdater {

    public boolean updateComponent(ActionData ad, HttpRequestData reqData) throws Exception;
}
