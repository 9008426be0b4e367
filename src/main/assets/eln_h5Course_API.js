/* Injected by ElnCourseH5PlayerActivity into an H5 course page (as a javascript: URL, so no line comments and
   no percent signs here). initAPI(courseId) starts the course (learning commit); the course then calls
   h5PlayCommit(2) when it is learned, h5PlaySInitilize(start, stop) to log a study segment, h5PlayPath(cb)
   for its local index path and h5Finish(cb) when it closes. All go to the H5CoursePlayPlugin service. */
(function () {
	if (!window.cordova) {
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
	}
	var courseId = '';
	var startTime = 0;
	function exec(action, args, success) {
		cordova.exec(success || function () {}, function () {}, 'H5CoursePlayPlugin', action, [courseId].concat(args));
	}
	window.initAPI = function (id) {
		courseId = id;
		startTime = Date.now();
		exec('h5PlayCommit', [1]);
	};
	window.h5PlayPath = function (success) {
		exec('h5PlayPath', [], success);
	};
	window.h5PlayCommit = function (state) {
		exec('h5PlayCommit', [state]);
	};
	window.h5PlaySInitilize = function (start, stop) {
		exec('h5PlaySInitilize', [start || startTime, stop || Date.now()]);
	};
	window.h5Finish = function (success) {
		exec('h5Finish', [], success);
	};
})();
