/*
 * Produces either the whole HTML page or a JSON list of only the components that changed since the
 * previous render. Renderers bracket each component's output with startInterval and endInterval,
 * and a stack of states tracks nesting so each component's markup is cut into intervals around its
 * children's. On endInterval the component's hash is stored and compared with the previous
 * render's map to mark it added or updated. getActionableComponentStates adds deletions and keeps
 * only the topmost change of each subtree. beforeRender picks the response kind, afterRender saves
 * hashes for the next render, and toString serializes.
 */
package com.syveza.ajaxswing.rendering.html.positioned;

import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.core.NameUtils;
import com.syveza.ajaxswing.rendering.html.HTMLPage;
import com.syveza.ajaxswing.v4.utils.ComponentUtils;
import com.syveza.core.TraceMgr;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.SwingHelper;
import javax.swing.SwingUtilities;

import org.codehaus.jackson.map.ObjectMapper;

public class AjaxPage extends HTMLPage {

	public AjaxPage() throws Exception {
		super();
	}

	/**
	 * Hashes from the last completed render, keyed by component id. reset leaves this map alone,
	 * so it survives into the next render's comparison.
	 */
	protected HashMap<String, ComponentHash> previousComponentHashes = new HashMap<String, ComponentHash>();
	/**
	 * Hashes recorded during the current render; afterRender turns them into the previous hashes.
	 */
	protected HashMap<String, ComponentHash> componentHashes = new HashMap<String, ComponentHash>();
	/**
	 * Added or updated states of the current render, with their HTML already cut, keyed by
	 * component id.
	 */
	protected HashMap<String, AjaxComponentState> componentStates = new HashMap<String, AjaxComponentState>();
	/**
	 * Explicit dirty flags that override the hash comparison in shouldUpdateComponent; they are
	 * cleared after each render.
	 */
	protected HashMap<Component, Boolean> componentDirtyStates = new HashMap<Component, Boolean>();
	/**
	 * Components whose output is still being written, with the innermost on top.
	 */
	protected Stack<AjaxComponentState> componentStatesStack = new Stack<AjaxComponentState>();
	/**
	 * Decides in toString between JSON partial update and full HTML; it is set in beforeRender and
	 * by setRedirectURL.
	 */
	protected boolean partialUpdateAvailable;
	protected ObjectMapper jsonSerializer = new ObjectMapper();    
	
	/** response object that is serialized to JSON for partial updates */
	protected AjaxResponse ajaxResponse;
	
	public HashMap<String, ComponentHash> getPreviousComponentHashes() {
		return previousComponentHashes;
	}

	public void setPreviousComponentHashes(HashMap<String, ComponentHash> previousComponentHashes) {
		this.previousComponentHashes = previousComponentHashes;
	}
	

	public void setAjaxResponse(AjaxResponse ajaxResponse) {
		this.ajaxResponse = ajaxResponse;
	}	

	/**
	 * Called before a component writes its markup. It closes the parent's current interval at the
	 * present output length, so the child's markup falls outside it. It then pushes a new state
	 * with an interval starting here.
	 */
	public void startInterval(Object component) {
		
		if (!componentStatesStack.isEmpty()) {
			AjaxComponentState parentState = componentStatesStack.peek();
			PageInterval lastInterval = parentState.getLastInterval();
			// The parent interval may not have output yet, so it takes the body before its end is
			// read.
			if (lastInterval.output == null) {
				lastInterval.output = getBody();
			}
			lastInterval.end= lastInterval.output.length(); 
		}
		
		AjaxComponentState ajaxState = new AjaxComponentState(component, this);
		ajaxState.startInterval(this);
		componentStatesStack.push(ajaxState);
		ComponentHash oldHash = getPreviousComponentHashes().get(ajaxState.getState().getComponentId());
		// Each state remembers the allowance in effect when it started. A component with no
		// previous hash is sent whole as an add, so partial update is switched off for its
		// descendants until endInterval restores it.
		ajaxState.partialUpdateAllowed = isPartialUpdateAllowed();	
		if (oldHash == null)  {
			setPartialUpdateAllowed(false);
	  }
	}

	/**
	 * Must pair with the matching startInterval. It pops the innermost state, closes its interval
	 * and reopens the parent's interval at the current length, so the parent's remaining markup is
	 * captured after the child's. Unless the state is ignored, it records the new hash and decides
	 * an action.
	 */
	public void endInterval(Object component) {
		AjaxComponentState ajaxState = componentStatesStack.pop();
		ajaxState.endInterval(this);
		AjaxComponentState parentState = null;
		if (!componentStatesStack.isEmpty()) {
			parentState = componentStatesStack.peek();
			parentState.startInterval(this);
		}
		if (!ajaxState.ignoreThisState()) {
			ComponentHash oldHash = getPreviousComponentHashes().get(ajaxState.getState().getComponentId());
			ajaxState.computeHash(this);
			// A render with no window gets window hash 0. The window hash lets later steps tell
			// which entries belong to blocked windows.
			Integer windowHash= getRenderContext().getWindow()!= null? getRenderContext().getWindow().hashCode():0;
			ComponentHash componentHash = new ComponentHash(ajaxState.getState().getParentId(), ajaxState.getHash(), windowHash);
			getComponentHashes().put(ajaxState.getState().getComponentId(), componentHash);
			// Uses the allowance saved when this component started, which is false under a newly
			// added ancestor. It also requires at least one non-empty interval.
			boolean partialUpdateAllowed = ajaxState.partialUpdateAllowed
					&& ajaxState.getPageIntervals().size() > 0;
			// the following lines cater for cases where only event handlers changed 
			//(e.g. changing onChange="setData('5')"  to  onChange="setData('2')"  
			// Such cases won't generate enough difference in the code to identify changes, but it can be considered 
			// valid state change and by default include into actionable state changes)
			if (!partialUpdateAllowed) {
			  // The outputs are compared by reference, so this tests whether the two last
			  // intervals point at different builder objects.
			  if (parentState != null && parentState.hasIntervals() && ajaxState.hasIntervals() && parentState.getLastInterval().output != ajaxState.getLastInterval().output) {
				  partialUpdateAllowed = true;
			  }
			}
			if (partialUpdateAllowed) {
				determineAjaxAction(component, ajaxState, oldHash);
			}
		}
		// Restored even for ignored states, so each start and end pair leaves the allowance as it
		// found it.
		setPartialUpdateAllowed(ajaxState.partialUpdateAllowed);
	}

	/**
	 * With no previous hash the component is added (action 2) and always reported. With a previous
	 * hash it is updated (action 3) when shouldUpdateComponent agrees, but it is stored only while
	 * partial update is allowed at this point. Unchanged components get no action and nothing is
	 * stored.
	 */
	protected void determineAjaxAction(Object component, AjaxComponentState ajaxState, ComponentHash oldHash) {
		AjaxComponentState actionableState = null;
		if (oldHash != null) {
			if (shouldUpdateComponent(ajaxState.getHash(), oldHash.hash, component))  {
				// update
				ajaxState.getState().setAction(3);
				if (isPartialUpdateAllowed()) {
				  actionableState = ajaxState;
				}
			}
		} else {
			// add
			ajaxState.getState().setAction(2);
			actionableState = ajaxState;
		}
		if (actionableState != null) {
			setComponentHtml(actionableState);
			getComponentStates().put(ajaxState.getState().getComponentId(), actionableState);
		}
		if (TraceMgr.getCutoffLevel() > 9) {
			TraceMgr.trace(this, "Component state for " + ajaxState.getState().getComponentId() + " is " + ComponentState.getActionDescription(ajaxState.getState().getAction()), 10);
		}
	}

	/**
	 * An explicit dirty flag wins over the hash test. With hashes 5 and 5 and the component marked
	 * dirty, the result is true; with hashes 5 and 7 but dirty set to false, it is false. Without
	 * a flag, any difference means update.
	 */
	protected boolean shouldUpdateComponent(int newHash, int oldHash, Object component) {
		boolean shouldUpdateComponent = newHash != oldHash;
		Boolean dirtyState = getComponentDirtyStates().get(component);
		return dirtyState != null ? dirtyState : shouldUpdateComponent;
	}

	/**
	 * Cuts one substring of the last interval's builder, from the first interval's start to the
	 * last interval's end. The HTML therefore also spans any child markup between the intervals,
	 * and the first start must be valid in that same builder.
	 */
	protected void setComponentHtml(AjaxComponentState actionableState) {
		int start = actionableState.getFirstInterval().start;
		int end = actionableState.getLastInterval().end;
		StringBuilder output = actionableState.getLastInterval().output;
		actionableState.getState().setHtml(output.substring(start, end));
	}

	/**
	 * Builds the client's change list, with deletions first and then the sorted added and updated
	 * states. A previous id missing from this render's hashes counts as deleted. A component with
	 * an already reported ancestor, or a deletion whose recorded ancestor is deleted or reported,
	 * is dropped because the ancestor's action covers it.
	 */
	public ComponentState[] getActionableComponentStates() {
		Map<String,ComponentState> deletedStates = new LinkedHashMap<String, ComponentState>(); 
		TraceMgr.trace(this, "Previous components size = " + getPreviousComponentHashes().size(), 9);
		Iterator<String> i=getPreviousComponentHashes().keySet().iterator();
		while (i.hasNext()) {
			String key= i.next();
			ComponentHash previousValue = getPreviousComponentHashes().get(key);
			// Components of a blocked window are absent from this render's hashes but must not be
			// reported as deleted.
			if (getRenderContext().wasWindowBlocked(previousValue.windowHash)) {
				continue;
			}
			ComponentHash value = getComponentHashes().get(key);
			if (value == null) {
				// component no longer rendered: report it as deleted
				ComponentState state = new ComponentState(key);
				state.setAction(1);
				deletedStates.put(key, state);
			}
		}
		
		// Keeps windows unconditionally and other Components only when no ancestor in the AWT
		// parent chain has its own state. States for objects of any other type are left out.
		List<AjaxComponentState> actionableAjaxStates = new ArrayList<AjaxComponentState>();
		for (AjaxComponentState ajaxState : getComponentStates().values()) {
			if (ajaxState.component instanceof Window) {
				// windows always top level
				actionableAjaxStates.add(ajaxState);
			} else if (ajaxState.component instanceof Component) {
				Component comp = (Component)ajaxState.component;
				if (!parentStateChanged(comp, getComponentStates() )) {
					actionableAjaxStates.add(ajaxState);
				}
			}
		}

		List<ComponentState> actionableStates = new ArrayList<ComponentState>(actionableAjaxStates.size());
		for (ComponentState state: deletedStates.values()) {
			if (!deletedParentStateChanged(state.getComponentId(), deletedStates)) {
				actionableStates.add(state);
			}
		}
		appendActionableAjaxStates(actionableStates, actionableAjaxStates);

		TraceMgr.trace(this, "Actionable components size = " + actionableStates.size(), 5);
		ComponentState[] array = new ComponentState[actionableStates.size()];
		actionableStates.toArray(array);
		return array;
	}
	
	
	
	/** 
	 * Sorts the added and updated states and appends them to the actionable states.
	 * @param actionableStates the list to append to
	 * @param actionableAjaxStates the added and updated states
	 */
	protected void appendActionableAjaxStates(List<ComponentState> actionableStates, List<AjaxComponentState> actionableAjaxStates) {
		// sort properly
		Collections.sort(actionableAjaxStates, new AjaxComponentStateComparator());
		for (int i = 0; i < actionableAjaxStates.size(); i++) {
			AjaxComponentState ajaxState = actionableAjaxStates.get(i);	
			actionableStates.add(ajaxState.getState());
		}
	}

	/**
	 * Walks the AWT parent chain upward and returns true as soon as any ancestor's name is a key
	 * of the given states. A component with no parent yields false.
	 */
	protected boolean parentStateChanged(Component component, Map<String, AjaxComponentState> componentStates) {
		while (component.getParent() != null) {
			component = component.getParent();
			String parentId = NameUtils.getComponentName(component);
			if (componentStates.containsKey(parentId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Uses the parent ids saved in the previous render, because deleted components are no longer
	 * in the component tree. The walk returns false at a root (null parent id) or when a parent id
	 * has no previous hash.
	 */
	protected boolean deletedParentStateChanged(String id, Map<String, ComponentState> deletedStates) {

		ComponentHash hash = getPreviousComponentHashes().get(id);
		while (hash != null) {
			if (hash.parentId == null) {
				return false;
			} else if (deletedStates.containsKey(hash.parentId)) {
				return true;
			} else if (getComponentStates().containsKey(hash.parentId)) {
				// an ancestor is itself reported as added or updated
				return true;
			}
			hash = getPreviousComponentHashes().get(hash.parentId);
		}
		return false;
	}	
	
	
	/**
	 * Example: a render with an empty previous hash map gets the full page even when partial
	 * update is allowed.
	 */
	@Override
	public void beforeRender() {
		super.beforeRender();
		// check if we can use partial update or not, because any intervals for output data will corrupt full output if this is no allowed
		if (isPartialUpdateAllowed()) {
			partialUpdateAvailable = getPreviousComponentHashes().size() != 0;
		} else {
			partialUpdateAvailable = false;
		}
	}

	/**
	 * The clone matters because reset clears componentHashes in place, which would otherwise also
	 * empty the saved previous map. Dirty flags are cleared so they affect only one render.
	 */
	@Override
	public void afterRender() {
		super.afterRender();
		// if there are blocked windows, keep the hashes of their components for the next comparison
		if (getRenderContext().blockedWindows.size() > 0) {
			// keep only hashes whose window hash is among the blocked windows
			HashMap<String, ComponentHash> map = new HashMap<String, ComponentHash>();
			for (String key : getPreviousComponentHashes().keySet()) {
				ComponentHash hash = getPreviousComponentHashes().get(key);
				if (getRenderContext().blockedWindows.containsKey(hash.windowHash)) {
					map.put(key, hash);
				}
			}
			// Current hashes are put last, so they replace any kept entry with the same id.
			map.putAll(getComponentHashes());
			// this will add hashes for all new components as well. 
			setPreviousComponentHashes(map);
		} else {
			// save the hash map as previous so that it can be compared for the next render.
			setPreviousComponentHashes((HashMap<String, ComponentHash>) getComponentHashes().clone());
		}
		getComponentDirtyStates().clear();
		if (TraceMgr.getCutoffLevel() >= 5) {
			TraceMgr.trace(this, "Saved hashes for future comparison size = " + getPreviousComponentHashes().size());
		}
	}

	public HashMap<String, ComponentHash> getComponentHashes() {
		return componentHashes;
	}

	public void setComponentHashes(HashMap<String, ComponentHash> componentHashes) {
		this.componentHashes = componentHashes;
	}

	public HashMap<String, AjaxComponentState> getComponentStates() {
		return componentStates;
	}

	public AjaxComponentState peekComponentState() {
		return componentStatesStack.peek();
	}	
	
	public void setComponentStates(HashMap<String, AjaxComponentState> componentStates) {
		this.componentStates = componentStates;
	}

	// ------------------------------------------------------------
	@Override
	public String toString() {
		// For a partial update, the response object is filled and serialized to JSON with the
		// Jackson mapper, and any failure is rethrown unchecked. Otherwise the body is returned as
		// full HTML, with pending script appended inside a script element. Both branches clear the
		// agent's appended script.
		if (partialUpdateAvailable) {
			try {
				TraceMgr.trace(this, "Returning partial update", 6);
				ajaxResponse.setActionableComponentStates(getActionableComponentStates());

				ajaxResponse.setClientHeigth(getClientAgent().getInitData().clientHeight);
				ajaxResponse.setClientWidth(getClientAgent().getInitData().clientWidth);
				ajaxResponse.setUpdateInterval(getClientAgent().getUpdateBrowserInterval());
				
				ajaxResponse.setRedirectURL(getRedirectURL());
				
				// Add any script added during request processing:
				ClientAgent agent = ClientAgent.getCurrentInstance();
				if (agent.getAppendJavaScript() != null ) {
				   
					ajaxResponse.setScript(ajaxResponse.getScript() + agent.getAppendJavaScript());
					agent.clearAppendJavaScript();
				}
				
		
				// Pass back the active window id:
				this.responseProcessActiveWindow(ajaxResponse);
				// Runs after the redirect was set above, so a pending download replaces that
				// redirect URL.
				responseProcessDownload(ajaxResponse);

				String jsonResponse = jsonSerializer.writeValueAsString(ajaxResponse);

				return jsonResponse;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		} else {
			TraceMgr.trace(this, "Returning full HTML page", 6);
			// add any script added during request processing:
			ClientAgent agent = ClientAgent.getCurrentInstance();
			if (agent.getAppendJavaScript() != null) {
				this.getBody().append("<script type=\"text/javascript\">");
				this.getBody().append(agent.getAppendJavaScript());
				this.getBody().append("</script>");
				
				agent.clearAppendJavaScript();
			}				
			return super.toString();
		}
	}

	/**
	 * Obtain and pass any active window (and focused component), if one exists, back to the client:
	 * 
	 * @param ajaxResponse the ajax response
	 */
	protected void responseProcessActiveWindow(AjaxResponse ajaxResponse) {

		final Container activeWindow = ComponentUtils.getActiveWindow();

		if (activeWindow != null) {
			ajaxResponse.setActiveWindowId(NameUtils.getComponentName(activeWindow));

			if (TraceMgr.getCutoffLevel() >= 9) {
				TraceMgr.trace(this, "Active window id = " + NameUtils.getComponentName(activeWindow));
			}
		}

		// only use a focused component if it's a descendant of the activeWindow:
		Component focusedComponent = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		// Visibility is checked too, so a hidden focus owner is not sent even when it lies inside
		// the active window.
		if ((focusedComponent != null ) &&  SwingUtilities.isDescendingFrom(focusedComponent, activeWindow)   && focusedComponent.isVisible()) {
			ajaxResponse.setFocusedComponentId (NameUtils.getComponentName(focusedComponent) );
			if (TraceMgr.getCutoffLevel() >= 9) {
				TraceMgr.trace(this, "Focused component id = " + NameUtils.getComponentName(focusedComponent));
			}
		}

	}	
	
	
	/**
	 * Returns the file name without its path and extension.
	 */
	private String getFileTitle(String name) {
		// Example: "report.final.pdf" gives "report.final" and "notes" gives "notes". A backslash
		// is searched for only when the name has no forward slash.
		int iLastSlash = name.lastIndexOf('/');
		if (iLastSlash < 0) {
			iLastSlash = name.lastIndexOf('\\');
		}
		int iLastDot = name.lastIndexOf('.');
		if (iLastDot < 0) {
			iLastDot = name.length();
		}
		return name.substring(iLastSlash + 1, iLastDot);
	}

	/**
	 * Turns a pending download name into a redirect the client follows to fetch the file.
	 * Directories are first packed by zipDirectoryForDownload; if that yields nothing, the pending
	 * name is cleared and no redirect is set. After a redirect is set, the name is registered with
	 * allowDownload and the pending name is cleared.
	 */
	protected void responseProcessDownload(AjaxResponse ajaxResponse) {
		String downloadFileName = getClientAgent().getResponseData().getDownloadFileName();
		if (downloadFileName != null) {
			// zipping directories for client download
			File downloadFile = new File(downloadFileName);
			if (downloadFile.isDirectory()) {
				String zippedContentFileName= zipDirectoryForDownload(downloadFile);
				
        if (zippedContentFileName == null) {
        	 TraceMgr.trace("Directory download unsuccessful - no content", 2);
        	 getClientAgent().getResponseData().setDownloadFileName(null);
        	 return;
        } else {
        	downloadFileName = zippedContentFileName;
        	getClientAgent().getResponseData().setDownloadFileName(downloadFileName);
        }			
      }
			
			// Cuts the name after the separator that precedes the client id directory, or else
			// after the last separator. With client id abc, "/tmp/dl/abc/report.pdf" becomes
			// "abc/report.pdf", and "/tmp/dl/report.pdf" becomes "report.pdf".
			int lastSeparator = downloadFileName.lastIndexOf(File.separator);
			// prefer the separator preceding the client id directory, if present
			int clientId = downloadFileName.lastIndexOf(File.separator + getClientAgent().getClientId() + File.separator);
			lastSeparator = clientId == -1 ? lastSeparator : clientId;
			if (lastSeparator != -1) {
				downloadFileName = downloadFileName.substring(lastSeparator + 1);
			}
			String redirectURL;
			try {
				// URLEncoder turns spaces into plus signs, so they are rewritten as %20. If the
				// encoding throws, the raw name is used.
				redirectURL = getSubmitURL() + "?downloadFileName="+ URLEncoder.encode(downloadFileName, "UTF-8").replaceAll("\\+", "%20");
			} catch (UnsupportedEncodingException ex) {
				redirectURL = getSubmitURL() + "?downloadFileName="+downloadFileName;
				TraceMgr.trace("Failed to encode url", ex);
			}
			if (TraceMgr.getCutoffLevel() >= 5) {
				TraceMgr.trace(this, "Redirecting for file download to " + redirectURL, 5);
			}
			ajaxResponse.setRedirectURL(redirectURL);
			// allow an attachment download for this file
			getClientAgent().allowDownload(downloadFileName);
			getClientAgent().getResponseData().setDownloadFileName(null);
		}
	}
	
	/**
	 * Returns the path to offer for download, or null when the directory is empty or any step
	 * throws. A single file is moved next to the directory and offered directly, while several
	 * files are zipped into one archive in the parent directory. The listed files and then the
	 * directory are deleted afterwards.
	 */
	private String  zipDirectoryForDownload(File downloadFile) {
		//we zip the content of downloadFileName folder and store as a zip file for download
		String fileToDownload = null;
    try {   
    	File[] content = downloadFile.listFiles();         	
    	
    	if (content.length == 1) {
    		// if just one file inside, there is no reason to zip, and we should prompt download for it directly
    		File outFile = new File(downloadFile.getParentFile(), content[0].getName());
    		fileToDownload = outFile.getPath();
    		content[0].renameTo(outFile);
    	} else if (content.length > 1) {
    		// If all files share one title, that title is used; otherwise the directory name is. A
    		// directory "out" holding data.csv and data.xml gives out_data.zip, and one holding
    		// a.txt and b.txt gives out_out.zip.
    		String zipName= getFileTitle(content[0].getName());
    		boolean sameTitle = true;
    		for(int i=1;i< content.length; i++) {
    			if (!zipName.equals(getFileTitle(content[i].getName()))) {
    				sameTitle = false;
    				break;
    			}
    		}
    		if (!sameTitle) {
    			zipName = downloadFile.getName();
    		}
    		
    		fileToDownload = new File(downloadFile.getParentFile(), downloadFile.getName()+"_"+zipName+".zip").getPath();
	      int BUFFER = 65536;
	      OutputStream os = new FileOutputStream(fileToDownload);
	      ZipOutputStream zo = new ZipOutputStream(new BufferedOutputStream(os));              
	      byte data[] = new byte[BUFFER];
	      // The inner finally closes each input file and the outer one closes the zip stream,
	      // which also closes the file stream beneath it, even when copying fails.
	      try {
	      for (File file : content) {
	      	ZipEntry zipEntry = new ZipEntry(file.getName());
	      	BufferedInputStream origin = null;
          try {
          	zo.putNextEntry(zipEntry);
          	FileInputStream fi = new FileInputStream( file);
          	origin = new BufferedInputStream(fi, BUFFER);
          
          	int count;
          	while((count = origin.read(data, 0, BUFFER))!= -1) {
          		zo.write(data, 0, count);}
          } finally {
          	if (origin!=null) {
          		try {
          			origin.close();
          		} catch(IOException e) {}
          	}
          }
          zo.closeEntry();
	      }
	      } finally {
	      zo.close();
	      }
    	}
    	
    	for (File file : content) {
      	 file.delete();
      }
       downloadFile.delete(); // only succeeds when the directory is empty
    } catch (Exception e) {
    	TraceMgr.trace("Zipping to download failed", e );  
    	fileToDownload = null;
    }
		
		return fileToDownload;
	}

	/**
	 * Clears all per-render state, turns partial update back on and starts a new response.
	 * previousComponentHashes is kept, so the next render still compares against the last saved
	 * one.
	 */
	@Override
	public void reset(boolean complete) {
		super.reset(complete);
		componentHashes.clear();
		componentStates.clear();
		componentStatesStack.clear();
		componentDirtyStates.clear();
		setPartialUpdateAllowed(true);
		setAjaxResponse(new AjaxResponse());
	}

	@Override
	public void setClientAgent(ClientAgent agent) {
		super.setClientAgent(agent);
		
	}

	public ObjectMapper getJsonSerializer() {
		return jsonSerializer;
	}

	public void setJsonSerializer(ObjectMapper jsonSerializer) {
		this.jsonSerializer = jsonSerializer;
	}

	public HashMap<Component, Boolean> getComponentDirtyStates() {
		return componentDirtyStates;
	}

	public void setComponentDirtyStates(HashMap<Component, Boolean> componentDirtyStates) {
		this.componentDirtyStates = componentDirtyStates;
	}
	
	/**
	 * A true flag is stored only for components SwingHelper finds visible up their hierarchy,
	 * while false is always stored. A clean flag can therefore suppress an update even for a
	 * hidden component.
	 */
	@Override
	public void setComponentDirty(Component component, boolean dirty) {
		if (TraceMgr.getCutoffLevel() > 5) {
			TraceMgr.trace(this, "Setting component "+NameUtils.getComponentName(component)+" dirty = "+ dirty, 6);
		}
		if (dirty) {
			// change to dirty state for zombie components is forbidden
			if (SwingHelper.isRecursivelyVisible(component)) {
				getComponentDirtyStates().put(component, dirty);
			}
		} else {
			getComponentDirtyStates().put(component, dirty);
		}
	}

	public boolean isComponentDirty(Component component) {
		// A missing entry and an explicit false both count as not dirty.
		return Boolean.TRUE.equals(getComponentDirtyStates().get(component));
		
	}

	// a redirect makes a partial update available when partial updates are allowed
	@Override
	public void setRedirectURL(String url) {
		super.setRedirectURL(url);
		// When called after beforeRender, this overrides its result even if no previous hashes
		// exist.
		if (isPartialUpdateAllowed()) {
			partialUpdateAvailable = true;
		}
	}
}
