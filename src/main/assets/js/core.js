/*
 * core.js: the Emp object every page script runs against.
 * Java answers a page through EventManager.callBack, which evaluates Emp.callback('<id>', args):
 * the handler that the page registered for that id (Emp.on) is called with the args.
 */
var Emp = {
	ViewSize : { FillParent : -1, WrapContent : -2 },
	handlers : {},
	SlidePageId : [],
	formKeyValue : [],

	/* Registers fn for an event id: '1onLoad', '1onBack', '<modelId>onClick', ... */
	on : function(id, fn) {
		Emp.handlers[id] = fn;
	},

	callback : function(id, args) {
		var fn = Emp.handlers[id];
		if (typeof fn !== 'function') {
			return;
		}
		return fn.apply(Emp.page, args instanceof Array ? args : [args]);
	},

	extend : function(base, members) {
		var sub = function(params) {
			this.init(params || {});
		};
		var proto = function() {};
		proto.prototype = base.prototype;
		sub.prototype = new proto();
		for (var name in members) {
			sub.prototype[name] = members[name];
		}
		sub.superclass = base.prototype;
		return sub;
	}
};

Emp.Component = function(params) {
	this.init(params || {});
};
Emp.Component.prototype = {
	init : function(params) {
		this.modelId = params.modelId || ('c' + (Emp.Component.seq++));
		this.content = {};
		for (var name in params) {
			if (name != 'modelId') {
				this.content[name] = params[name];
			}
		}
		this.children = [];
	},
	add : function(child) {
		this.children.push(child);
		return child;
	},
	toJSON : function() {
		var nodes = [];
		for (var i = 0; i < this.children.length; i++) {
			nodes.push(this.children[i].toJSON());
		}
		return { modelId : this.modelId, content : this.content, children : nodes };
	},
	fire : function(method, value) {
		return empBridge.fireModelMethod(this.modelId, JSON.stringify({ method : method, value : value }));
	}
};
Emp.Component.seq = 1;

/* A page: the root panel of the widget tree that render() hands to empBridge.createPage. */
Emp.Page = Emp.extend(Emp.Component, {
	init : function(params) {
		params.layout = params.layout || 'VBox';
		Emp.Component.prototype.init.call(this, params);
		this.content.constructionInfo = { type : 'baseui', model : 'NativePanel' };
		this.isRender = false;
		this.isInclude = false;
	},
	setRender : function() {
		this.isRender = true;
	},
	render : function() {
		this.isRender = true;
		empBridge.createPage(JSON.stringify(this.toJSON()));
	},
	goTo : function(url, params, isInTab, isDestroySelf) {
		empBridge.goTo(JSON.stringify({ url : url, params : params || {}, isDestroySelf : !!isDestroySelf }));
	},
	goBack : function(url, params) {
		empBridge.goBack(JSON.stringify({ url : url || undefined, params : params || {} }));
	}
});

Emp.page = new Emp.Page({ tag : 'page' });

Emp.includeFile = function(filePath) {
	empBridge.includeFile(filePath);
};

var $M = Emp;
