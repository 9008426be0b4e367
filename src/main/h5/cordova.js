// Stands in for the cordova.js of Apache Cordova Android 3.x (not served in the 3.x form).
// cordova.exec(success, fail, service, action, args) calls the native bridge _cordovaNative.exec;
// the native side answers with cordova.callbackFromNative(callbackId, isSuccess, status, message, keepCallback).
(function () {
    var callbacks = {};
    var nextId = 1;
    window.cordova = {
        exec: function (success, fail, service, action, args) {
            var callbackId = service + nextId++;
            callbacks[callbackId] = { success: success, fail: fail };
            _cordovaNative.exec(service, action, callbackId, JSON.stringify(args || []));
        },
        callbackFromNative: function (callbackId, isSuccess, status, message, keepCallback) {
            var callback = callbacks[callbackId];
            if (!callback) {
                return;
            }
            if (!keepCallback) {
                delete callbacks[callbackId];
            }
            var fn = isSuccess ? callback.success : callback.fail;
            if (typeof fn === 'function') {
                fn(message);
            }
        }
    };
})();
