/*
 * utils.js: helpers shared by every page. Evaluated first into each JS engine (App.loadSysteLibaray).
 */
var window = this;

var util = {
	jsonToString : function(obj) {
		return typeof obj === 'string' ? obj : JSON.stringify(obj);
	}
};

var Utils = {
	/* Shows a script error (JavascriptEngine.writeLog passes {msg, line, src, url, action, isJsDebug, currAppId}). */
	showErrorMsg : function(error) {
		var text = error.msg + ' (' + (error.src || error.url || '') + ':' + error.line + ')';
		empBridge.log('jsError', text);
		if (error.isJsDebug == 'true') {
			empBridge.alert(text);
		}
	}
};
