/*
 * The browser client of AjaxSwing: sends the user's mouse and keyboard actions as
 * "action" (/eventType/componentId/params) and "mods", one request at a time, and
 * applies the answers: a JSON partial update, or a full page.
 */
var ajaxSwing = {
  url: null,
  updateInterval: 0,
  pollTimer: null,
  queue: [],
  busy: false,
  activeWindowId: null,
  values: {},
  down: null,
  dragged: false,
  topZ: 10
};

/* Starts the client: called by the full page with the URL to post to. */
function ajaxSwingStart(url, updateInterval) {
  ajaxSwing.url = url;
  ajaxSwing.updateInterval = updateInterval;
  $(function () {
    sendResize();
    schedulePoll();
  });
}

function getMods(event) {
  var mods = '';
  if (event.shiftKey) { mods += 's'; }
  if (event.ctrlKey) { mods += 'c'; }
  if (event.altKey) { mods += 'a'; }
  return mods;
}

/* The point of the event relative to the element of that id. */
function getPoint(id, event) {
  var offset = $(document.getElementById(id)).offset() || { left: 0, top: 0 };
  return Math.round(event.pageX - offset.left) + '_' + Math.round(event.pageY - offset.top);
}

function submitAction(action, mods) {
  ajaxSwing.queue.push({ action: action, mods: mods || '' });
  sendNext();
}

function sendNext() {
  if (ajaxSwing.busy || ajaxSwing.queue.length === 0) {
    return;
  }
  ajaxSwing.busy = true;
  var data = ajaxSwing.queue.shift();
  var isForm = (typeof FormData !== 'undefined') && (data instanceof FormData);
  $.ajax({
    url: ajaxSwing.url,
    type: 'POST',
    data: data,
    processData: !isForm,
    contentType: isForm ? false : 'application/x-www-form-urlencoded; charset=UTF-8',
    dataType: 'text',
    success: applyAnswer,
    error: function (xhr) {
      if (window.console) { console.log('AjaxSwing request failed: ' + xhr.status + ' ' + xhr.responseText); }
    },
    complete: function () {
      ajaxSwing.busy = false;
      schedulePoll();
      sendNext();
    }
  });
}

/* A partial update changes the page; a full page replaces the document. */
function applyAnswer(text) {
  if (text.charAt(0) !== '{') {
    document.open();
    document.write(text);
    document.close();
    return;
  }
  var answer = JSON.parse(text);
  var states = answer.actionableComponentStates || [];
  for (var i = 0; i < states.length; i++) {
    var state = states[i];
    var element = $(document.getElementById(state.componentId));
    if (state.action === 1) {
      element.remove();
    } else if (state.action === 2) {
      element.remove();
      var parent = state.parentId ? $(document.getElementById(state.parentId)) : $();
      (parent.length ? parent : $(document.body)).append(state.html);
    } else if (state.action === 3) {
      if (element.length) {
        element.replaceWith(state.html);
      } else if (state.parentId) {
        $(document.getElementById(state.parentId)).append(state.html);
      }
    }
  }
  if (answer.updateInterval !== undefined) {
    ajaxSwing.updateInterval = answer.updateInterval;
  }
  if (answer.script) {
    $.globalEval(answer.script);
  }
  if (answer.activeWindowId) {
    ajaxSwing.activeWindowId = answer.activeWindowId;
    $(document.getElementById(answer.activeWindowId)).css('z-index', ++ajaxSwing.topZ);
  }
  if (answer.focusedComponentId) {
    var input = document.getElementById(answer.focusedComponentId + 'Input');
    if (input && document.activeElement !== input) {
      input.focus();
    }
  }
  if (answer.redirectURL) {
    window.location = answer.redirectURL;
  }
}

function schedulePoll() {
  if (ajaxSwing.pollTimer) {
    clearTimeout(ajaxSwing.pollTimer);
    ajaxSwing.pollTimer = null;
  }
  if (ajaxSwing.updateInterval > 0) {
    ajaxSwing.pollTimer = setTimeout(function () {
      if (!ajaxSwing.busy && ajaxSwing.queue.length === 0) {
        submitAction('', '');
      } else {
        schedulePoll();
      }
    }, ajaxSwing.updateInterval);
  }
}

function getWindowId() {
  if (ajaxSwing.activeWindowId && document.getElementById(ajaxSwing.activeWindowId)) {
    return ajaxSwing.activeWindowId;
  }
  var roots = $('.ajaxswingv4');
  return roots.length ? roots.last().attr('id') : null;
}

function sendResize() {
  var id = getWindowId();
  if (id) {
    submitAction('/resize/' + id + '/' + $(window).width() + '_' + $(window).height(), '');
  }
}

/* Sends an input's text when it differs from the last one the agent sent. */
function submitInputChange(input) {
  if (!input || !input.name || input.getAttribute('noupdate') === 'true') {
    return;
  }
  if (ajaxSwing.values[input.name] !== input.value) {
    ajaxSwing.values[input.name] = input.value;
    submitAction('/type/' + input.name + '/' + input.value, '');
  }
}

// ------------------------------------------------------------ called by the HTML

function submitMouseMenu(id, event) {
  submitAction('/context/' + id + '/' + getPoint(id, event), getMods(event));
  return false;
}

function submitMouseEvent(id, event, prefix) {
  var delta = event.wheelDelta ? -event.wheelDelta / 120 : (event.deltaY || event.detail || 0) / 3;
  var amount = delta > 0 ? Math.max(1, Math.round(delta)) : Math.min(-1, Math.round(delta));
  submitAction(prefix.replace(/^\/wheel\//, '/mousewheel/') + id + '/' + getPoint(id, event), getMods(event) + '~' + amount);
  return false;
}

function onInputFocus(event, input) {
  return true;
}

function onInputMouseClick(event, input) {
  event.stopPropagation();
  submitInputChange(input);
  submitAction('/caret/' + input.name + '/' + (input.selectionStart || 0), '');
  return true;
}

function onInputSetValue(id, value) {
  var input = document.getElementById(id + 'Input');
  // What the user typed since the last value known stays; the next action sends it
  if (input && input === document.activeElement && input.value !== ajaxSwing.values[id]) {
    return;
  }
  ajaxSwing.values[id] = value;
  if (input) {
    input.value = value;
  }
}

function v4Submit(action) {
  submitAction(action, '');
  return false;
}

function onUploadClicked(chooserId) {
  var file = document.getElementById('upload.file');
  var data = new FormData();
  data.append('action', '/upload/' + chooserId);
  data.append('mods', '');
  if (file && file.files && file.files.length > 0) {
    data.append('upload.file', file.files[0]);
  }
  ajaxSwing.queue.push(data);
  sendNext();
  return false;
}

function cancelBubbleEvent(event) {
  event.stopPropagation();
  return true;
}

function onAjaxSwingScroll(element, id) {
  clearTimeout(element.ajaxSwingScrollTimer);
  element.ajaxSwingScrollTimer = setTimeout(function () {
    submitAction('/scroll/' + id + '/' + element.scrollLeft + '_' + element.scrollTop, '');
  }, 200);
}

// ------------------------------------------------------------ mouse and keys

function isFormElement(target) {
  return $(target).closest('input, textarea, select').length > 0;
}

$(document).on('mousedown', '.ajaxswingv4', function (event) {
  if (event.which !== 1 || isFormElement(event.target)) {
    return;
  }
  ajaxSwing.down = { id: this.id, point: getPoint(this.id, event), x: event.pageX, y: event.pageY };
  ajaxSwing.dragged = false;
  $(this).css('z-index', ++ajaxSwing.topZ);
  if (document.activeElement && document.activeElement.className === 'htmlInput') {
    submitInputChange(document.activeElement);
  }
  event.preventDefault();
});

$(document).on('mouseup', function (event) {
  var down = ajaxSwing.down;
  ajaxSwing.down = null;
  if (!down || event.which !== 1) {
    return;
  }
  if (Math.abs(event.pageX - down.x) > 3 || Math.abs(event.pageY - down.y) > 3) {
    ajaxSwing.dragged = true;
    submitAction('/dragXY/' + down.id + '/' + down.point + '_' + getPoint(down.id, event), getMods(event));
  }
});

$(document).on('click', '.ajaxswingv4', function (event) {
  if (ajaxSwing.dragged || isFormElement(event.target) || event.detail > 1) {
    return;
  }
  submitAction('/click/' + this.id + '/' + getPoint(this.id, event), getMods(event));
});

$(document).on('dblclick', '.ajaxswingv4', function (event) {
  if (!isFormElement(event.target)) {
    submitAction('/click2/' + this.id + '/' + getPoint(this.id, event), getMods(event));
  }
});

$(document).on('change', '.htmlInput', function () {
  submitInputChange(this);
});

/* Java key codes of the keys sent: Enter, Escape, Tab, arrows, Delete, Backspace, F1-F12 */
var ajaxSwingKeys = { 13: 10, 27: 27, 9: 9, 37: 37, 38: 38, 39: 39, 40: 40, 46: 127, 8: 8 };

$(document).on('keydown', function (event) {
  var code = ajaxSwingKeys[event.which];
  if (event.which >= 112 && event.which <= 123) {
    code = event.which;
  }
  if (code === undefined) {
    return;
  }
  var input = document.activeElement;
  var inInput = input && (input.className === 'htmlInput');
  // Left to the input: editing keys, and Enter in a text area, whose lines go with its text
  if (inInput && (code === 8 || code === 127 || code === 37 || code === 39 || (code === 10 && input.tagName === 'TEXTAREA'))) {
    return;
  }
  var id = inInput ? input.name : getWindowId();
  if (!id) {
    return;
  }
  if (inInput) {
    submitInputChange(input);
  }
  submitAction('/keydown/' + id + '/' + getMods(event) + '_' + code, getMods(event));
  event.preventDefault();
});

$(window).on('resize', function () {
  clearTimeout(ajaxSwing.resizeTimer);
  ajaxSwing.resizeTimer = setTimeout(sendResize, 300);
});
