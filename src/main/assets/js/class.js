/*
 * class.js: widget nodes for a page's tree, one per native model name that ModelFactory creates.
 * Emp.widget('NativeLabel', {modelId:'title', text:'...'}) gives a node to add to Emp.page or a panel.
 */
Emp.widget = function(model, params) {
	var w = new Emp.Component(params || {});
	// ModelFactory reads these construction keys from constructionInfo, not from content
	w.content.constructionInfo = { type : 'baseui', model : model, widgetType : w.content.widgetType,
		dialogType : w.content.dialogType, barType : w.content.barType };
	return w;
};
