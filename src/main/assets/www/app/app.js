// Shows one text on the screen.
var content = tabris.create('tabris.ContentView');
var text = tabris.create('tabris.TextView', {text: 'Hello from JavaScript', bounds: [16, 16, 320, 48]});
tabris.nativeBridge.set(content, {children: [text]});
console.log('app.js started');
