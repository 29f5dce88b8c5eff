/*
 * class.js: widget nodes for a page's tree, one per native model name that ModelFactory creates.
 * Emp.widget('NativeLabel', {modelId:'title', text:'...'}) gives a node to add to Emp.page or a panel.
 */
Emp.widget = function(model, params) {
	var w = new Emp.Component(params || {});
	w.content.constructionInfo = { type : 'baseui', model : model };
	return w;
};
