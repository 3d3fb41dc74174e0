// The plainest JS app that lets the native runtime start. It defines the global tabris object the
// runtime calls (_start, _notify), hands events to the listeners kept per id, and then runs
// app.js, or in a worker the worker's script.
var tabris = (function() {
  var listeners = {};
  var count = 0;
  ['debug', 'log', 'info', 'warn', 'error'].forEach(function(level) {
    console[level] = function() {
      console.print(level, Array.prototype.join.call(arguments, ' '));
    };
  });
  var tabris = {
    _start: function(nativeBridge) {
      tabris.nativeBridge = nativeBridge;
      if (typeof workerScriptPath === 'string') {
        // A worker's messages come and go through its tabris.Tabris object.
        tabris.self = tabris.create('tabris.Tabris');
      }
      nativeBridge.loadAndExecute(typeof workerScriptPath === 'string' ? workerScriptPath : 'app.js');
    },
    _notify: function(id, event, args) {
      var listener = listeners[id] && listeners[id][event];
      return listener ? listener(args) : undefined;
    },
    create: function(type, properties) {
      var id = '$' + (++count);
      tabris.nativeBridge.create(id, type, properties || {});
      return id;
    },
    on: function(id, event, listener) {
      (listeners[id] = listeners[id] || {})[event] = listener;
      tabris.nativeBridge.listen(id, event, true);
    }
  };
  return tabris;
})();
