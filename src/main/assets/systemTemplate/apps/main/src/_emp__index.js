/* Entry page of the app "main": shows the app's name. */
var title = Emp.page.add(Emp.widget('NativeLabel', {
	modelId : 'title',
	value : '$M.values.appName',
	'class' : 'title'
}));

Emp.on('1onLoad', function(params) {
	var app = JSON.parse(empBridge.getCurrentAppConfig());
	title.fire('setText', app.appName);
});

Emp.page.render();
