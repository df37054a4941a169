/* The browser client of AjaxSwing. */
var ajaxSwing = { url: null, updateInterval: 0 };

function ajaxSwingStart(url, updateInterval) {
  ajaxSwing.url = url;
  ajaxSwing.updateInterval = updateInterval;
}

function submitMouseMenu(id, event) { return false; }
function submitMouseEvent(id, event, prefix) { return true; }
function onInputFocus(event, input) { return true; }
function onInputMouseClick(event, input) { return true; }
function onInputSetValue(id, value) {
  var input = document.getElementById(id + 'Input');
  if (input) { input.value = value; }
}
function v4Submit(action) { return false; }
function onUploadClicked(chooserId) { return false; }
function cancelBubbleEvent(event) { event.stopPropagation(); return true; }
function onAjaxSwingScroll(element, id) { }
