/*
 * Turns Swing painting into HTML markup for an HTMLPage, one positioned div per component.
 * Painting code brackets each component with an AjaxSwingComponentHint: a Component value starts
 * the element in beginRender, and a null value closes it in endRender. beginRender decides the
 * div's id, classes, position, size and overflow, and may hand the component to a custom
 * ComponentRenderer and switch output off. drawString replaces the painted text of editable text
 * components with a real HTML input or textarea. The current component, the table-like ancestor
 * and the text-clip flag are copied into graphics made by create, so nested painting keeps this
 * state, and intervals on an AjaxPage are opened and closed in matching pairs.
 */
package com.syveza.ajaxswing.v4;

import com.syveza.ajaxswing.core.AjaxSwingAppendHtmlHint;
import com.syveza.ajaxswing.core.AjaxSwingComponentHint;
import com.syveza.ajaxswing.core.AjaxSwingCssClassHint;
import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.core.NameUtils;
import com.syveza.ajaxswing.gui.AjaxSwingUIManager;
import com.syveza.ajaxswing.laf.ui.FrameIcon;
import com.syveza.ajaxswing.rendering.html.HTMLPage;
import com.syveza.ajaxswing.rendering.html.positioned.AjaxPage;
import com.syveza.ajaxswing.support.validation.AjaxSwingDocumentValidator;
import com.syveza.ajaxswing.v4.render.ComponentRenderer;
import com.syveza.ajaxswing.v4.render.ComponentUpdater;
import com.syveza.ajaxswing.v4.render.DefaultComponentProcessor;
import com.syveza.ajaxswing.v4.utils.ComponentUtils;
import com.syveza.ajaxswing.v4.utils.ReflectionUtils;
import com.syveza.core.TraceMgr;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.plaf.basic.BasicPasswordFieldUI;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.metal.MetalComboBoxButton;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang.StringEscapeUtils;

import sun.swing.FilePane;

public class ComponentGraphics extends RenderingGraphics
{
	/**
	 * Set when output was switched off because the component was already written by a custom
	 * renderer or by its scroll pane; endRender checks it to switch output back on.
	 */
	boolean componentRendered = false;
	/**
	 * Component most recently passed to beginRender; drawString, drawLine, the validators and
	 * endRender all act on it rather than on a parameter.
	 */
	private Component comp;
	/**
	 * Last string value of an AjaxSwingCssClassHint; a null hint value clears it.
	 */
	private String cssClassHint = null;
	private AjaxSwingV4Handler handler;
	/**
	 * True while a "thumb" div opened by a class hint is still open, so the closing null hint
	 * writes exactly one matching </div>.
	 */
	private boolean inCssClass = false;
	/**
	 * Guards the casts of page to AjaxPage in beginRender and endRender; it starts true only for
	 * an AjaxPage and can be switched off by setIntervalsEnabled or cloneFrom.
	 */
	private boolean intervalsEnabled = true;

	private final HTMLPage page;
	/**
	 * Outermost table, tree, list, table header, combo button or component flagged with the
	 * "tableObject" property that is currently being rendered. While it is set, nested components
	 * open no intervals and text inputs carry their values inline instead of through
	 * onInputSetValue script.
	 */
	private Object tableObject = null;

	/**
	 * When true, beginRender writes no id and no interval is opened or closed for the rendered
	 * component.
	 */
	private boolean v4root = false;

	/**
	 * Selects the drawString branch that widens the clip of small labels; set for wide combo
	 * buttons and sliders.
	 */
	private boolean ignoreClipOnText = false;
	
	public ComponentGraphics(HTMLPage page, AjaxSwingV4Handler handler)
	{
		super(page);
		this.page = page;
		
		intervalsEnabled = (page instanceof AjaxPage);
		// Starts with no clip, so the first component draws unclipped until a clip is set.
		clip = null;
		this.handler = handler;
	}
	

    /**
     * Builds a graphics on the same page and handler, then cloneFrom copies the inherited state
     * plus the current component, text flag and table-like ancestor, so children painted on the
     * copy still know what they are inside.
     */
    public Graphics create()
    {
      try {
        ComponentGraphics g = new ComponentGraphics(page, handler);
        g.cloneFrom(this);
        return g;
      } catch (Exception e) {
        throw new RuntimeException("Failed to create graphics", e);
      }
    }
    
    /**
     * A zero-length line such as drawLine(5, 5, 5, 5) on a titled pane writes nothing; all other
     * lines go to the base class.
     */
    public void drawLine(int x1, int y1, int x2, int y2)
    {
    	if (x1 == x2 && y1 == y2 && comp != null && ComponentUtils.isTitledPane(comp))
    		return; // skip single-point lines on titled panes
    	super.drawLine(x1, y1, x2, y2);
    }
    
    /**
     * Returns the vertical bar's width in width and the horizontal bar's height in height, taken
     * only from visible direct-child scroll bars owned by a pane or viewport. For example a
     * visible 17px vertical bar with a hidden horizontal bar gives (17, 0); zero means no bar on
     * that side.
     */
    private Dimension getScrollBarsSize(JComponent scrollComp)
    {
    	Dimension scrollSize = new Dimension();
		for (int i = 0; i < scrollComp.getComponentCount(); i++)
		{
			if (scrollComp.getComponent(i) instanceof JScrollBar)
			{
				JScrollBar bar = (JScrollBar)scrollComp.getComponent(i);
				if (bar.isVisible() && !isStandAloneScrollBar(bar))
				{
					if (bar.getOrientation() == JScrollBar.VERTICAL)
						scrollSize.width = bar.getBounds().width;
					if (bar.getOrientation() == JScrollBar.HORIZONTAL)
						scrollSize.height = bar.getBounds().height;
				}
			}
		}
		return scrollSize;
    }
    
    @Override
    public void drawString(String str, int x, int y) 
    {
		// Editable text components are drawn as a browser input instead of painted text; every
		// other string falls through to the plain branch below.
		if (shouldRenderInput(comp))
		{
			// The text UI may call drawString several times per paint, so the client property
			// (reset to FALSE by beginRender) makes sure the input is written only once per render
			// pass.
			if (Boolean.TRUE.equals(((JTextComponent)comp).getClientProperty("ajaxswing.textComponentInputRendered")))
				return; // skip
			((JTextComponent)comp).putClientProperty("ajaxswing.textComponentInputRendered", Boolean.TRUE);
			// Insets the input inside the component: a 100x20 field gives left 2, width 95 and
			// height 17.
			Rectangle bounds = new Rectangle();
			bounds.x = 2;
			bounds.y = 0;
			bounds.width = comp.getWidth() - 5;
			bounds.height = comp.getHeight() - 3;
			// Inside a viewport the size comes from the scroll pane and viewport instead: a
			// 200px-wide pane and an 80px-high viewport give width 192 and height 74.
			if (comp.getParent() instanceof JViewport)
			{
				bounds.width = comp.getParent().getParent().getWidth() - 5 - 3;
				bounds.height = comp.getParent().getHeight() - 6;
			}
			if (comp instanceof JTextArea || comp instanceof JEditorPane)
			{
				append("<textarea ");
				append("cols=\"20\" rows=\"5\"");
				if (comp instanceof JTextArea)
				{
					if (! ((JTextArea)comp).getLineWrap())
						append(" wrap='off'");
				}
			}
			else
			{
				append("<input ");
				// Checking the UI as well catches password-style fields whose class is not
				// JPasswordField.
				if (comp instanceof JPasswordField || ((JTextComponent)comp).getUI() instanceof BasicPasswordFieldUI)
				{
					append(" type=\"password\" ");
					try {
						// A single masking character is repeated to the field's text length, so
						// "*" over the text "abc" becomes "***"; any failure leaves str as it was.
						if (str.length() == 1)
							for (int i = 1; i < ((JTextComponent)comp).getText().length(); i++)
								str += str.charAt(0);
					}catch(Exception ex) {}
				}
				else
                {
					append(" type=\"text\" ");
                }
			}
			append("id=\"");
			append(page.getComponentName(comp));
			append("Input\" ");
			append("name=\"");
			append(page.getComponentName(comp));
			append("\" ");
			// The property defaults to true; only an explicit false adds noupdate.
			if (! page.getClientAgent().getProps().getBooleanProperty("agent.emulateKeyChange", true))
				append("noupdate=\"true\" ");

			append("onfocus=\"return onInputFocus(event, this);\" ");
			append("onclick='return onInputMouseClick(event, this);' ");
			
			append("class=\"htmlInput\" style=\"background-color:transparent;border-width:0px;");
			append("position:absolute;left:");
			// Text areas are placed from their own bounds plus one pixel (or the inset when inside
			// a viewport), while other inputs use the current translation plus the inset.
			if (comp instanceof JTextArea || comp instanceof JEditorPane)
			{
				if (comp.getParent() instanceof JViewport)
					append(1 + bounds.x);
				else
					append(1 + comp.getBounds().x);
			}
			else
				append(getTranslateX() + bounds.x);
			append("px;top:");
			if (comp instanceof JTextArea || comp instanceof JEditorPane)
			{
				if (comp.getParent() instanceof JViewport)
					append(1 + bounds.y);
				else
					append(1 + comp.getBounds().y);
			}
			else
				append(getTranslateY() + bounds.y);
			append("px;width:");
			append(bounds.width);
			
			Dimension sizes = new Dimension();
			// Height is written for text areas and for inputs whose inset height is strictly
			// between 6 and 14; a 20px field (inset 17) gets no height, a 16px field (inset 13)
			// gets height 13.
			if (comp instanceof JTextArea || comp instanceof JEditorPane || bounds.height > 6 && bounds.height < 14)
			{ // allow JTextArea to adjust to text input
				// For an editable area in a scroll pane the horizontal bar's height is added, so a
				// 74px area with a 17px horizontal bar gets height 91.
				if (isEditableAreaInScrollPane(comp))
					sizes = getScrollBarsSize((JComponent)comp.getParent().getParent());
				append("px;height:");
				append(bounds.height + sizes.height);
			}
			append("px;");
			if (! (comp instanceof JTextArea) && ! (comp instanceof JEditorPane))
				append("white-space:nowrap;");
			// The editor pane's overflow follows which of the pane's bars are visible, the same
			// mapping beginRender uses for scroll panes.
			if (comp instanceof JEditorPane)
			{
				if (sizes.width > 0 && sizes.height > 0)
					append("overflow:scroll;");
				else if (sizes.width > 0)
				{
					append("overflow-x:hidden;");
					append("overflow-y:scroll;");
				}
				else if (sizes.height > 0)
				{					
					append("overflow-x:scroll;");
					append("overflow-y:hidden;");
				}
			}
			append("text-align:left;");
			appendFontStyle(getFont());
			append(";color:#");
			appendHexColor(getColor());
			append("\"");
			
			// Marks inputs rendered inside a table-like ancestor.
			if (tableObject != null)
				append(" isTableCellEditor=\"true\" ");
			
			String disableLiveSubmit = page.getClientAgent().getComponentProperty(comp, "disableLiveSubmit");
			if ("true".equals(disableLiveSubmit))
			{
				append(" disableLiveSubmit=\"true\" ");
			}


			// The submitted value is filled in only inside a table-like ancestor; elsewhere it
			// stays empty and the value arrives by script.
			append(" submittedValue=\"");
			if (tableObject != null) {
				append(StringEscapeUtils.escapeHtml(str));
			}

			append("\" ");
			// Validation attributes go inside the still-open tag, before the value and the closing
			// bracket.
			appendValidationAttributes(this.page, (JTextComponent) comp);
			appendDocumentValidator(this.page, (JTextComponent) comp);
			
			// jsText starts as the drawn string, is replaced by the document text for password
			// UIs, then by getPassword for JPasswordField; the last assignment that applies wins.
			String jsText = StringEscapeUtils.escapeJavaScript(str);
			// if we are a PasswordFieldUI, we need to get the original text (not masked stars)
			if (((JTextComponent)comp).getUI() instanceof BasicPasswordFieldUI)
			{
				try {
					Document doc = ((JTextComponent)comp).getDocument();
					if (doc != null)
						jsText = StringEscapeUtils.escapeJavaScript(doc.getText(doc.getStartPosition().getOffset(), doc.getLength()));
				}catch(Exception ex) {
					TraceMgr.trace("Failed to get real text", ex);
				}
			}
			if (comp instanceof JPasswordField)
				jsText = StringEscapeUtils.escapeJavaScript( new String( ((JPasswordField)comp).getPassword()) );

			// Inputs close themselves with a value attribute; text areas get the component's full
			// text as content, and jsText is recomputed from it so the script receives all of it
			// rather than the drawn line.
			if (! (comp instanceof JTextArea) && !(comp instanceof JEditorPane))
			{
				append(" value=\"");
				if (tableObject != null) {
					append(StringEscapeUtils.escapeHtml(StringEscapeUtils.unescapeJavaScript(jsText)));
				}
				append("\" />");
			}
			else
			{
				append(">");
				String rawString = new String(((JTextComponent)comp).getText());
				jsText = StringEscapeUtils.escapeJavaScript(rawString);
				if (tableObject != null) {
					append(StringEscapeUtils.escapeHtml(rawString));
				}
				append("</textarea>");
			}
			// Outside a table-like ancestor the value is sent by script instead of markup; inside
			// one it is already inline and no script is added.
			if (tableObject == null)
			{
				page.getClientAgent().appendJavaScript("onInputSetValue('" + page.getComponentName(comp) + "', '" + jsText + "');");
			}
			// Registers the component so the handler can send later changes of it.
			handler.registerUpdatable(comp);
		}
		else
		{
			if (ignoreClipOnText)
			{ // temporarily widen the clip of small labels
				Rectangle oldClip = clip;
				// Labels under 15px in either dimension get their clip widened to 1000x1000 while
				// the text is drawn, so the text is not cut off; a width of 1000 afterwards marks
				// that the clip has to be restored.
				if (clip != null && (comp instanceof JLabel))
					if (comp.getWidth() < 15 || comp.getHeight() < 15)
					{
						oldClip = (Rectangle)clip.clone();
						clip.width = 1000;
						clip.height = 1000;
					}
				super.drawString(str, x, y);
				if (clip != null && clip.width == 1000)
				{
					clip.width = oldClip.width;
					clip.height = oldClip.height;
				}
			}
			else
			{
				// An empty HTML document string on a text area or editor pane is drawn as nothing.
				if ((comp instanceof JTextArea || comp instanceof JEditorPane) && "<html></html>".equals(str))
					str = "";
				int oldClipLeft = 0;
				// For a parentless label whose clip starts a little left of the origin, between
				// -14 and -1, the clip is moved to x 0 for this string and put back afterwards;
				// for example -8 becomes 0, then -8 again.
				if ((comp instanceof JLabel))
				{
					if (comp.getParent() == null)
						if (clip != null && clip.x < 0 && clip.x > -15)
						{
							oldClipLeft = clip.x;
							clip.x = 0;
						}
				}
				super.drawString(str, x, y);
				if (oldClipLeft != 0)
					clip.x = oldClipLeft;
			}
		}
    }

    public void setIntervalsEnabled(boolean b)
    {
    	intervalsEnabled = b;
    }
    
    /**
     * Rendering hints drive the markup: a component hint starts or ends a component, an append
     * hint writes raw HTML, and a class hint opens or closes class-specific markup; every hint is
     * also passed to the base class.
     */
    @Override
    public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue)
    {
    	if (hintKey instanceof AjaxSwingComponentHint)
    	{
    		if (hintValue instanceof Component)
    			beginRender((Component)hintValue);
    		if (hintValue == null)
    			endRender();
    	}
    	if (hintKey instanceof AjaxSwingAppendHtmlHint)
    	{
    		if (hintValue instanceof String)
    			append((String)hintValue);
    	}
    	if (hintKey instanceof AjaxSwingCssClassHint)
    	{
    		if (hintValue instanceof String)
    		{
    			cssClassHint = (String)hintValue;
    			
    			// Forces the input for a text component whose input has not been written yet in
    			// this pass (flag FALSE from beginRender), such as an empty field whose UI draws
    			// no text; the empty string is drawn at the font's baseline.
    			if ("border".equals(cssClassHint))
    			{
    				if (shouldRenderInput(comp))
    					if (Boolean.FALSE.equals(((JTextComponent) comp).getClientProperty("ajaxswing.textComponentInputRendered")))
    					{
	        				FontMetrics metrics = getFontMetrics(getFont());
	        				drawString("", 2, 2 + metrics.getAscent());
    					}
    			}

    			// A "thumb" class hint opens a div that the next null class hint closes.
    			if ("thumb".equals(cssClassHint))
    			{
    				inCssClass = true;
    				append("<div class=\"thumb\">");
    			}
    		}
    		if (hintValue == null)
    		{
    			if (inCssClass)
    			{
    				inCssClass = false;
    				append("</div>");
    			}
    			cssClassHint = null;
    		}
    	}
    	super.setRenderingHint(hintKey, hintValue);
    }

    public void setV4Root(boolean b)
    {
    	v4root = b;
    }
    
    /**
     * Reads the current component's document, not the field argument. When it is an
     * AjaxSwingDocumentValidator, each non-null key and value becomes a "key":"value" pair with
     * the value HTML-escaped, pairs are joined by commas, and the whole string is escaped again
     * inside a single-quoted documentValidator attribute. For example {max=5} gives
     * documentValidator='{&quot;max&quot;:&quot;5&quot;}'; an empty map writes nothing.
     */
    @SuppressWarnings("unchecked")
	protected void appendDocumentValidator(HTMLPage page, JTextComponent field)
    {
    	
    	Document doc = ((JTextComponent)comp).getDocument();
    	
    	TraceMgr.trace("appendDocumentValidator -- document = " + doc);
    	if (doc instanceof AjaxSwingDocumentValidator)
    	{	// get the validator params to send to client
    		
       		Map<String, Object> validationParams = ((AjaxSwingDocumentValidator) doc).getParams();
    	
			StringBuilder sb = new StringBuilder();
        	for (String key : validationParams.keySet())
        	{
        		if (key == null || validationParams.get(key) == null) 
        			continue;
        		if (sb.length() != 0)
        			sb.append(",");
        		sb.append("\"").append(key).append("\"")
        			.append(":").append("\"").append(StringEscapeUtils.escapeHtml(validationParams.get(key).toString())).append("\"");
        	}
        	if (sb.length() != 0)
        	{
        		append(" documentValidator='{");
        		append(StringEscapeUtils.escapeHtml(sb.toString()));
        		append("}'");
        	}
    	}

	}

	// present validation constraints to client
    protected void appendValidationAttributes(HTMLPage page, JTextComponent field)
    {
    	if (AjaxSwingUIManager.isCustomClass(field.getClass().getName()))
    	{
    		Object _maximumNumberOfCharacters = ReflectionUtils.getField(field, "_maximumNumberOfCharacters");
        	// The maximum length is taken from _maximumNumberOfCharacters, then maxLength, then
        	// the maxLength field of a validator object, in that order.
        	if (_maximumNumberOfCharacters == null) _maximumNumberOfCharacters = ReflectionUtils.getField(field, "maxLength");
        	Object _allowedExcludedCharacters = ReflectionUtils.getField(field, "_allowedExcludedCharacters");
        	_allowedExcludedCharacters = _allowedExcludedCharacters == null ? "" : _allowedExcludedCharacters.toString();


			Object validator = ReflectionUtils.getField(field, "validator");
			if (validator != null)
			{
				if (_maximumNumberOfCharacters == null)
				{
					_maximumNumberOfCharacters = ReflectionUtils.getField(validator, "maxLength");
				}
			}

        	// An empty or missing maximum length writes no maxlength attribute.
        	if (_maximumNumberOfCharacters != null && _maximumNumberOfCharacters.toString().length() > 0)
        	{
        		append(" maxlength='");
        		append(_maximumNumberOfCharacters.toString());
        		append("' ");
        	}
        	
        	// space fix
        	if (_allowedExcludedCharacters.toString().contains(" "))
        	{
        		append(" onkeydown=\"");
        		append("if(event.keyCode == 32) return false;");
        		append(" return true;\"");
        	}
        	
        	// other chars
        	if (_allowedExcludedCharacters.toString().length() > 0)
        	{
        		append(" onkeypress=\"var char = event.charCode || event.keyCode;if('");
        		appendText(_allowedExcludedCharacters.toString());
        		append("'.indexOf(String.fromCharCode(char)) ");
        		append( "!=" );
       			append( "-1) return false;");
        		append(" return true;\"");
        	}
    	}
    }

    
    /**
     * Besides the base state, copies the current component, the text flag and the table-like
     * ancestor; intervals can only be switched off by copying, never back on.
     */
    @Override
    protected void cloneFrom(HtmlGraphics g)
    {
      super.cloneFrom(g);
      if (g instanceof ComponentGraphics)
      {
    	ComponentGraphics graphics = (ComponentGraphics)g;
    	if (!graphics.intervalsEnabled)
    		intervalsEnabled = false;
    	comp = graphics.comp;
    	ignoreClipOnText = graphics.ignoreClipOnText;
    	tableObject = graphics.tableObject;
      }
    }

    /**
     * Writes a title attribute only while the shared ToolTipManager is enabled and the text is
     * non-empty; a failure while reading the tooltip is traced and treated as no tooltip.
     */
    private void appendTooltip(JComponent jcomp)
	{
		String tooltip = "";
   		try{
   			if (ToolTipManager.sharedInstance().isEnabled())
   				tooltip = jcomp.getToolTipText();
   		}catch(Exception ex) {
   			TraceMgr.trace("WARN: Unable to get tooltip text", ex);
   		}
   		if (tooltip != null && tooltip.length() > 0)
   		{
   			append("title=\"");
   			appendText(tooltip);
   			append("\" ");
   		}
		
	}

    
	/**
	 * Opens the component's div and decides how it is positioned, sized and scrolled. The open tag
	 * is closed by the ">" at the end, or earlier by the scroll-bar and custom-renderer branches,
	 * which then write no further attributes.
	 */
	private void beginRender(Component comp)
    {
    	this.comp = comp;
    	
    	// An interval is opened only for non-root components with a parent that are not inside a
    	// table-like ancestor. endRender applies the same test after clearing tableObject when it
    	// equals the component, so a table-like component itself still gets a matching start and
    	// end.
    	if (intervalsEnabled && !isV4Root(comp) && tableObject == null)
    	  if (comp.getParent() != null)
    		((AjaxPage)page).startInterval(comp);
    	// Clip and translation are captured before translateNoClip below moves the origin.
    	Rectangle clipRect = getClipBounds();
    	Point translate = getTranslate();
    	
    	append("<div class=\"");
    	append(ComponentUtils.getCssClasses(comp));
    	append("\" ");
    	if (!isV4Root(comp))
    	{
	    	append("id=\"");
	    	append(page.getComponentName(comp));
	    	append("\" ");
    	}
    	
    	// Windows carry their translation and size as attributes, and frames also carry their
    	// HTML-escaped title.
    	if (ComponentUtils.isWindow(comp))
    	{
    		Rectangle bounds = comp.getBounds();
    		if (bounds == null) bounds = new Rectangle();
        	append(" left=\"");
        	append(translate.x);
        	append("\" top=\"");
        	append(translate.y);
        	append("\" width=\"");
        	append(bounds.width);
        	append("\" height=\"");
        	append(bounds.height);
        	append("\" ");
        	
        	if (comp instanceof Frame)
        	{
        		Frame window = (Frame)comp;
            	append(" windowtitle=\"");
            	append(StringEscapeUtils.escapeHtml(page.getPageRenderer().getWindowTitle(window)));
            	append("\" ");
        	}
    	}

    	// For a pane's main viewport with headers, the onscroll script copies the viewport's
    	// scroll offsets to the column header's scrollLeft and the row header's scrollTop, so
    	// headers follow the content.
    	if (comp instanceof JViewport && comp.getParent() instanceof JScrollPane)
        {
        	JScrollPane pane = (JScrollPane)comp.getParent();
        	if (pane.getViewport() == comp)
        	{
        		// associate scroll between pane and headers
        		if (pane.getColumnHeader() != null || pane.getRowHeader() != null)
        			append(" onscroll=\"");
        		if (pane.getColumnHeader() != null)
        		{
        			append("$('#");
        			append(NameUtils.getComponentName(pane.getColumnHeader()));
        			append("').scrollLeft($(this).scrollLeft());");
        		}
        		if (pane.getRowHeader() != null)
        		{
        			append("$('#");
        			append(NameUtils.getComponentName(pane.getRowHeader()));
        			append("').scrollTop($(this).scrollTop());");
        		}
        		if (pane.getColumnHeader() != null || pane.getRowHeader() != null)
        			append("\"");
        	}
        }

    	if (comp instanceof JInternalFrame)
    	{
	    	JInternalFrame frame = (JInternalFrame)comp;

	    	Icon frameIcon = frame.getFrameIcon();
    		// The frame icon is wrapped in a FrameIcon once, unless it already is one or its
    		// string contains the empty icon's path; the frame is then registered as updatable.
    		if (frameIcon != null && !(frameIcon instanceof FrameIcon))
    			if (!frameIcon.toString().contains("syveza/ajaxswing/laf/icons/empty.gif"))
	    			frame.setFrameIcon( new FrameIcon(frameIcon));
    		
	    	handler.registerUpdatable(frame);
    	}
    	
    	if (comp instanceof MetalComboBoxButton)
    	{
    		// Combo buttons wider than 25px use the widened-clip text branch and, when no
    		// table-like ancestor is set, become one themselves so their text inputs carry values
    		// inline; endRender clears this because tableObject equals the component.
    		if (comp.getWidth() > 25)
    			ignoreClipOnText = true;
    		
    			if (tableObject == null)
    				tableObject = comp; // will be autocleared at end
    	}
    	if (comp instanceof JSlider)
    	{
    		ignoreClipOnText = true;
    	}
    	if (comp instanceof JTextComponent)
    	{
    		// collapse the selection to its end point
    		try {
	    		int selEnd = ((JTextComponent)comp).getSelectionEnd();
	        	((JTextComponent)comp).setSelectionStart(selEnd);
    		}catch(Exception ex) {}
    	}
    	if (comp instanceof JComponent)
    	{
    		JComponent jcomp = (JComponent)comp;
    		appendTooltip(jcomp);
    		// paint decides whether the div gets an absolute position and size; scroll panes,
    		// panels and cell renderers get one by default.
    		boolean paint = (comp instanceof JScrollPane) 
    			|| (comp instanceof JPanel)
    			|| (comp instanceof TableCellRenderer);
    		int scrollVerticalWidth = 0;
    		int scrollHorizontalHeight = 0;
    		boolean includesScrollSize = true;
    		
    		// scrollComp is the component whose scroll bars are measured: the component itself by
    		// default, nothing for a JScrollPane (its viewport carries the scrolling), and the
    		// parent pane for a pane's main viewport. In that last case includesScrollSize is
    		// false because the viewport's bounds leave out the bars, so their sizes are added to
    		// the div below.
    		JComponent scrollComp = jcomp;
    		if (jcomp instanceof JScrollPane)
    		{
    			scrollComp = null;
    			// Simple scroll mode makes the viewport repaint its whole view on each scroll
    			// instead of copying pixels, so every scroll is painted again through this
    			// graphics.
    			fixJViewport(((JScrollPane)jcomp).getViewport());
    			fixJViewport(((JScrollPane)jcomp).getColumnHeader());
    			fixJViewport(((JScrollPane)jcomp).getRowHeader());
    		}
    		if (jcomp instanceof JViewport)
    			fixJViewport((JViewport)jcomp);
    		if (jcomp instanceof JViewport)
    			if (jcomp.getParent() instanceof JScrollPane)
    			{
    				if (((JScrollPane)jcomp.getParent()).getViewport() == jcomp)
    				{
    					scrollComp = (JComponent)jcomp.getParent();
    					includesScrollSize = false;
    				}
    					
    			}
    		// A viewport that shows an editable area drawn as a textarea gets no emulated
    		// scrolling; the textarea scrolls by itself.
    		if (jcomp instanceof JViewport)
    			if (((JViewport)jcomp).getView() instanceof JTextArea || ((JViewport)jcomp).getView() instanceof JEditorPane)
    				if (shouldRenderInput(((JViewport)jcomp).getView()))
    					scrollComp = null; // this is JTextArea / JEditorPane and we are rendering text components -- dont scroll
    		
    		// Only client-side scrolling measures the bars; any visible bar forces the positioned
    		// div.
    		if (scrollComp != null)
    			if (isClientSideScrolling(scrollComp)) // if not, it should be rendered as basic JComponent
    			{
    				Dimension scrollDim = getScrollBarsSize(scrollComp);
    				scrollVerticalWidth = scrollDim.width;
    				scrollHorizontalHeight = scrollDim.height;
    				if (scrollVerticalWidth > 0 || scrollHorizontalHeight > 0) 
    				{
    					paint = true;
    				}
    			}
    		
    		boolean isNonEditArea = (comp instanceof JTextArea || comp instanceof JEditorPane)
    				&& !shouldRenderInput(comp);
    		// Scroll bars are painted unless they belong to a pane around an editable area, whose
    		// textarea shows its own bars.
    		if (comp instanceof JScrollBar)
    			// editable areas also use this scrollbar
    			if (!isEditableAreaInScrollPane(comp))
    				paint = true;
    		
    		if (isNonEditArea)
    			paint = true;
    		
    		// A viewport scrolled on the server is painted as a clipped div.
    		if (comp instanceof JViewport && !isClientSideScrolling(comp))
    			paint = true;
    		
    		// Headers of a client-scrolled pane are left unclipped so their whole content is
    		// written and the onscroll script can bring any part into view.
    		if (comp instanceof JViewport && comp.getParent() instanceof JScrollPane)
    			if (isClientSideScrolling(comp.getParent()))
    			{
    				JScrollPane pane = (JScrollPane)comp.getParent();
    				if (pane.getColumnHeader() == comp || pane.getRowHeader() == comp)
    				{
	    				paint = true;
	    				setClip(null); // the row and column headers are allowed to scroll into view to reflect the content
    				}
    			}
    		
    		if (paint)
    		{
				// When the clip is missing or at least 10000px in a direction, these types use
				// their own size; a panel with bounds (10, 20, 300, 200) and no clip gets clipRect
				// (10, 20, 300, 200).
				if (((comp instanceof JScrollPane) 
						|| (comp instanceof JPanel)
						|| (comp instanceof TableCellRenderer)
						|| isNonEditArea)
						&& (clipRect == null || clipRect.width >= 10000 || clipRect.height >= 10000))
    			{
    				if (clipRect == null) clipRect = comp.getBounds();
    				else
    				{
    					clipRect.width = comp.getBounds().width;
    					clipRect.height = comp.getBounds().height;
    				}
    			}
		    	// A clip that is still 10000px or larger leaves the div without a style.
		    	if (clipRect != null && clipRect.width < 10000 && clipRect.height < 10000)
		    	{
		    		if (!includesScrollSize)
		    		{
		    			// A 200x100 viewport with a 17px vertical bar becomes 217 wide so the
		    			// browser's bar fits inside the div.
		    			clipRect.width += scrollVerticalWidth;
		    			clipRect.height += scrollHorizontalHeight;
		    		}
		    		// we will emulate scrolling pane...
		    		append("style=\"position:absolute;");
		    		append("top:");
		    		append(translate.y);
		    		append("px;left:");
		    		append(translate.x);
		    		append("px;");
		    		append("width:");
		    		// Width and height are the clip's right and bottom edges; for the panel above
		    		// that is 310 by 220.
		    		append(clipRect.x + clipRect.width); // allow viewport to set size
		    		append("px;height:");
		    		append(clipRect.y + clipRect.height); // allow viewport to set size
		    		append("px;");
		    		// Overflow follows the visible bars, and when the div scrolls the clip is
		    		// removed so the whole content is written for the browser to scroll.
		    		if (scrollVerticalWidth > 0 && scrollHorizontalHeight > 0)
		    		{
		    			append("overflow:scroll;");
		    			setClip(null); // will be rendered
		    		}
		    		else if (scrollVerticalWidth > 0)
		    		{
		    			append("overflow-x:hidden;");
		    			append("overflow-y:scroll;");
		      			setClip(null); // will be rendered

		    		}
		    		else if (scrollHorizontalHeight > 0)
		    		{
		    			append("overflow-x:scroll;");
		    			append("overflow-y:hidden;");
		      			setClip(null); // will be rendered

		    		}
		    		else
		    		{
		    			append("overflow:hidden;");
		    		}
		    		// Moves the origin back to the div's corner, so children are placed relative
		    		// to this absolutely positioned div.
		    		translateNoClip(-translate.x, -translate.y);
		    		append("\" ");
		    		// Scroll events go to the server only when both bars are visible and the
		    		// pane's agent.scrollDynamicEvents property is "true".
		    		if (scrollVerticalWidth > 0 && scrollHorizontalHeight > 0
		    				&& "true".equals(page.getClientAgent().getComponentProperty(scrollComp, "agent.scrollDynamicEvents")))
		    		{
		    			// notify the client of scroll events
		    			append(" onScroll=\"onAjaxSwingScroll(this, '" + NameUtils.getComponentName(scrollComp) + "');\" ");
		    		}
		    		// The server-side scroll position is saved in a client property and the bars
		    		// are set to 0 so content is painted from the origin; the script scrolls the
		    		// browser div back, and endRender restores the bars. A vertical value of 120
		    		// is saved, set to 0, sent as scrollTop(120), then put back.
		    		if (scrollVerticalWidth > 0 || scrollHorizontalHeight > 0)
		    			if (scrollComp instanceof JScrollPane)
		    			{
		    				JScrollPane pane = (JScrollPane)scrollComp;
		    				// we need to set scrolling to 0,0 on such cases
		    				if (pane.getHorizontalScrollBar() != null)
		    				{
		    					int scrollLeft = pane.getHorizontalScrollBar().getValue();
		    					pane.putClientProperty("ajaxswing.scrollLeft", scrollLeft);
		    					pane.getHorizontalScrollBar().setValue(0);
		    					// and to pass the scroll value to agent
		    					page.getClientAgent().appendJavaScript("$('#" + NameUtils.getComponentName(comp) + "').scrollLeft(" + scrollLeft + ");");
		    				}
		    				if (pane.getVerticalScrollBar() != null)
		    				{
		    					int scrollTop =pane.getVerticalScrollBar().getValue();
		    					pane.putClientProperty("ajaxswing.scrollTop", scrollTop);
		    					pane.getVerticalScrollBar().setValue(0);
		    					// and to pass the scroll value to agent
		    					page.getClientAgent().appendJavaScript("$('#" + NameUtils.getComponentName(comp) + "').scrollTop(" + scrollTop + ");");
		    				}
		    				handler.registerUpdatable(scrollComp); // when it changes we want to scroll again!
		    			}
		    	}
    		}
    	}
    	// Bars of a client-scrolled pane are drawn by the browser, so output is switched off and
    	// only ">" is written straight to the page body to close the open tag; componentRendered
    	// lets endRender switch output back on.
    	if (comp instanceof JScrollBar && isOutputEnabled())
    		if (isClientSideScrolling(comp.getParent()))
    			{
		    		JScrollBar scrollBar = (JScrollBar)comp;
		    		if (!isStandAloneScrollBar(scrollBar))
		    		{
		    			setOutputEnabled(false); // don't write as they are already written on JScrollPane
		    			componentRendered = true;
		    			page.getBody().append(">");
		    		}
    			}
    	// Renderer and updater are looked up by the component's class; a file chooser with
    	// server-side browsing uses the ones for JComponent instead.
    	ComponentRenderer renderer = page.getPageRenderer().getComponentRenderer(comp);
    	ClientAgent agent = page.getClientAgent();
    	ComponentUpdater updater = agent.getWindowUpdater().getComponentUpdater(comp.getClass());
    	if (comp instanceof JFileChooser)
    		if (AjaxSwingUIManager.isServerSideBrowsingEnabled(page.getClientAgent(), (Container)comp))
    		{
    			renderer = page.getPageRenderer().getComponentRenderer(JComponent.class);
    	    	updater = agent.getWindowUpdater().getComponentUpdater(JComponent.class);
    		}
    	// Components with a non-default updater are registered so their changes can be sent later.
    	if (updater != null)
    	  if (!(updater instanceof DefaultComponentProcessor))
    	  {
    		handler.registerUpdatable(comp);
    	  }
    	    // A custom renderer closes the tag with a position style, writes the content itself
    	    // and switches output off until endRender, so the Swing painting of the component and
    	    // its children is not written; a failure is traced, and the method returns either way.
    	    if (renderer != null && !(renderer instanceof DefaultComponentProcessor))
    	    {
    				try{
    					append(" style=\"position:absolute;left:");
    					append(translate.x);
    		    		append("px;top:");
    		    		append(translate.y);
    		    		append("px;\">");
    		    		renderer.renderComponent(this, comp);
    		    		setOutputEnabled(false); // renderer did the work for us!
    		    		componentRendered = true;
    				}catch(Exception ex) {
    					TraceMgr.trace("WARN: Failed to render component with " + renderer, ex);
    				}
    				return;
    	    }
    	    // Resets the per-pass flag so drawString writes this text component's input once in
    	    // this pass.
    	    if (shouldRenderInput(comp))
    	    { // reset render hint
    			((JTextComponent)comp).putClientProperty("ajaxswing.textComponentInputRendered", Boolean.FALSE);
    	    }
		append(">");
		// A table-like component becomes tableObject only when none is set, so the outermost one
		// stays in effect until its own endRender.
		if (tableObject == null)
			if ((comp instanceof JTableHeader) || (comp instanceof JTable) || (comp instanceof JTree) || (comp instanceof JList))
				tableObject = comp;
		Object tableObjectProp = agent.getComponentProperty(comp, "tableObject");
		if ("true".equals(tableObjectProp))
			if (tableObject == null)
				tableObject = comp;
    }
    
    /**
     * Closes the element opened by beginRender for the current component and undoes the state
     * beginRender set up.
     */
    private void endRender()
    {
    	// Switches output back on if this component's content was suppressed.
    	if (componentRendered)
    		setOutputEnabled(true);
    	
    	if (tableObject == comp)
    		tableObject = null;
    	
    	// A split-pane divider with exactly two children gets an extra 10x25 div at the current
    	// translation before its div closes.
    	if (comp instanceof BasicSplitPaneDivider)
    	{
    		BasicSplitPaneDivider divider = (BasicSplitPaneDivider)comp;
    		if (divider.getComponentCount() == 2)
    		{
    			Point translate = getTranslate();
    			append("<div style=\"position:absolute;top:");
    			append(translate.y);
    			append("px;left:");
    			append(translate.x);
    			append("px;width:10px;height:25px;cursor:default;\"></div>");
    		}
    	}

    	append("</div>");
    	
    	// Restores the scroll positions saved in beginRender, but only on bars that are still 0,
    	// so a value changed meanwhile is kept; the property is then replaced by an empty string,
    	// which is not an Integer and so is not restored again.
    	if (comp instanceof JScrollPane)
    		if (isClientSideScrolling(comp))
			{
	    		JScrollPane pane = (JScrollPane)comp;
				if (pane.getHorizontalScrollBar() != null)
				{
					Object scrollLeft = pane.getClientProperty("ajaxswing.scrollLeft");
					if (scrollLeft instanceof Integer)
					{ // if it was updated by JS, we should not override it
						if (pane.getHorizontalScrollBar().getValue() == 0)
							pane.getHorizontalScrollBar().setValue((Integer)scrollLeft);
					}
					pane.putClientProperty("ajaxswing.scrollLeft", "");
				}
				if (pane.getVerticalScrollBar() != null)
				{
					Object scrollTop = pane.getClientProperty("ajaxswing.scrollTop");
					if (scrollTop instanceof Integer)
					{ // if it was updated by JS, we should not override it
						if (pane.getVerticalScrollBar().getValue() == 0)
							pane.getVerticalScrollBar().setValue((Integer)scrollTop);
					}
					pane.putClientProperty("ajaxswing.scrollTop", "");
				}
			}
    	
    	ClientAgent agent = page.getClientAgent();
		// The "alwaysDirty" property marks the component dirty after every render.
		Object alwaysDirty = agent.getComponentProperty(comp, "alwaysDirty");
		if ("true".equals(alwaysDirty))
		{
			agent.getHTMLPage().setComponentDirty(comp, true);
		}
    	
    	// Closes the interval under the same test that opened it in beginRender.
    	if (intervalsEnabled && !isV4Root(comp) && tableObject == null)
    	  if (comp.getParent() != null)
    	  {
    		((AjaxPage)page).endInterval(comp);
    	  }
    }

	/**
	 * Sets simple scroll mode on the viewport; null viewports, such as absent headers, are
	 * skipped.
	 */
	private void fixJViewport(JViewport jcomp)
	{
		if (jcomp != null)
		{
			jcomp.setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
		}
	}

	/**
	 * Normalises a scroll bar to its pane, a pane to its viewport and a viewport to its view, then
	 * returns true only for an editable, enabled text area or editor pane sitting in a viewport
	 * inside a scroll pane.
	 */
	private boolean isEditableAreaInScrollPane(Component comp)
	{
		if (comp instanceof JScrollBar)
			comp = comp.getParent();
		if (comp instanceof JScrollPane)
			comp = ((JScrollPane)comp).getViewport();
		if (comp instanceof JViewport)
			comp = ((JViewport)comp).getView();
		if ((comp instanceof JTextArea || comp instanceof JEditorPane) 
				&& (comp.getParent() instanceof JViewport)
				&& (comp.getParent().getParent() instanceof JScrollPane))
		{
			JTextComponent area = (JTextComponent)comp;
			if (area.isEditable() && area.isEnabled())
				return true;
		}
		return false;
	}
	
	
	/**
	 * Tests in order: an editable area is client-scrolled; custom-class change listeners on the
	 * viewport or adjustment listeners on either bar keep scrolling on the server; a view taller
	 * or wider than 2200px is server-scrolled before any property is read. Then an
	 * "isClientSideScrolling" property on the viewport, overridden by a non-empty one on the
	 * pane's parent, decides. Anything else, including non-viewport components, defaults to
	 * client-side. A 800x3000 view returns false whatever the property says.
	 */
	private boolean isClientSideScrolling(Component comp)
	{
		// an editable text area in a scroll pane is always scrolled on the client
		if (isEditableAreaInScrollPane(comp))
			return true;
		if (comp instanceof JScrollPane)
			comp = ((JScrollPane)comp).getViewport();
		if (comp instanceof JViewport)
		{
			JViewport view = (JViewport)comp;
			Dimension size = view.getViewSize();
			if (AjaxSwingUIManager.hasCustomClasses(view.getChangeListeners()))
				return false;
			if (view.getParent() instanceof JScrollPane)
			{
				JScrollBar bar = ((JScrollPane)view.getParent()).getHorizontalScrollBar();
				if (bar != null)
					if (AjaxSwingUIManager.hasCustomClasses(bar.getAdjustmentListeners()))
						return false;
				bar = ((JScrollPane)view.getParent()).getVerticalScrollBar();
				if (bar != null)
					if (AjaxSwingUIManager.hasCustomClasses(bar.getAdjustmentListeners()))
						return false;
			}
			if (size.height > 2200) // something ridiculous
				return false;
			if (size.width > 2200)
				return false; 
			
			// check if property was set for component
			String prop = page.getClientAgent().getComponentProperty(view, "isClientSideScrolling");
			if (view.getParent() instanceof JScrollPane)
			{
				Container deepParent = view.getParent().getParent();
				if (deepParent != null)
				{
					String deepProp = page.getClientAgent().getComponentProperty(deepParent, "isClientSideScrolling");
					if (deepProp != null && deepProp.length() > 0)
						prop = deepProp;
				}
			}
			if ("false".equals(prop)) return false;
			if ("true".equals(prop)) return true;
		}
		return true;
	}

	
	/**
	 * A scroll bar counts as stand-alone when its parent is neither a scroll pane nor a viewport.
	 */
	private boolean isStandAloneScrollBar(JScrollBar bar)
	{
		return !(bar.getParent() instanceof JScrollPane) 
    			&& !(bar.getParent() instanceof JViewport);
	}

	/**
	 * The argument is ignored; the result is the flag set by setV4Root.
	 */
	private boolean isV4Root(Component comp)
	{
		return v4root;
	}
	
	/**
	 * True for an enabled, editable text component that has a parent. Without a FilePane ancestor
	 * it also needs no JList ancestor; with a FilePane ancestor the list test is skipped.
	 */
	private boolean shouldRenderInput(Component comp) {
		boolean ret = (comp instanceof JTextComponent)
			&& ((JTextComponent)comp).isEnabled()
			&& (((JTextComponent)comp).isEditable());
		// outside a file pane, not inside lists
		if (ret)
			if (SwingUtilities.getAncestorOfClass(FilePane.class, comp) == null)
				ret = SwingUtilities.getAncestorOfClass(JList.class, comp) == null;
		// not on orphan components
		if (ret)
			if (comp.getParent() == null)
				ret = false;
		return ret;
	}
}
