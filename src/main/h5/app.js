/*
 * The app's H5 pages in their plainest form: a hash router showing one section per route, a login form,
 * the global functions the native side calls (updatePage, getCategoryId, AssessView) and, per route, one
 * control for each Cordova plugin action (inputs for its arguments, a button, the reply shown as text).
 */
var state = { tab: '0', categoryId: 'null', api: null };

/* [service, action, argument names, group]; a route shows the groups it names. */
var ACTIONS = [
	['LoginPlugin', 'login', ['userNo', 'password'], 'login'],
	['ApiPlugin', 'allApi', [], 'api'],
	['ApiPlugin', 'getUrlHost', [], 'api'],
	['ApiPlugin', 'get', ['url', 'cacheKey'], 'api'],
	['ApiPlugin', 'post', ['url', 'params'], 'api'],
	['ApiPlugin', 'loadCacheModel', ['cacheKey'], 'api'],
	['ApiPlugin', 'freeDiskSpace', [], 'download'],
	['ApiPlugin', 'downLoadedDiskSpace', [], 'download'],
	['ApiPlugin', 'fileUpload', ['localPath', 'codePrefix'], 'qa'],
	['CoursePlugin', 'loadLocalCoursesModel', ['classify', 'categoryId'], 'list'],
	['CoursePlugin', 'updateServerCourseModel', ['classify', 'categoryId'], 'list'],
	['CoursePlugin', 'loadMoreServiceCourseModel', ['classify', 'categoryId', 'page'], 'list'],
	['CoursePlugin', 'courseCollectOperate', ['courseId', 'isFavorite'], 'course'],
	['CoursePlugin', 'installModel', ['courseId'], 'course'],
	['CoursePlugin', 'courseLoadState', ['courseId'], 'course'],
	['CoursePlugin', 'checkLearningState', ['courseId'], 'course'],
	['CoursePlugin', 'courseShare', ['courseId', 'title', 'subtitle', 'iconPath', 'relativeUrl', 'shareType'], 'course'],
	['CoursePlugin', 'refreshCourseListScore', ['courseId', 'score'], 'course'],
	['CoursePlugin', 'refreshSoldOut', ['courseId'], 'course'],
	['CoursePlugin', 'stopInstallModel', ['courseId'], 'download'],
	['CoursePlugin', 'restartModel', ['courseId'], 'download'],
	['CoursePlugin', 'loadingModulList', [], 'download'],
	['CoursePlugin', 'loadedModulList', [], 'download'],
	['CoursePlugin', 'removeInstallModel', ['courseIds'], 'download'],
	['CoursePlugin', 'changeDeleteButton', ['type'], 'download'],
	['CoursePlayerPlugin', 'photoPlayer', ['courseId', 'actionType'], 'course'],
	['CoursePlayerPlugin', 'pdfPlayer', ['courseId', 'actionType'], 'course'],
	['CoursePlayerPlugin', 'videoPlayer', ['courseId', 'actionType'], 'course'],
	['CoursePlayerPlugin', 'audioPlayer', ['courseId', 'actionType'], 'course'],
	['CoursePlayerPlugin', 'h5Player', ['courseId', 'actionType', 'remoteUrl'], 'course'],
	['H5CoursePlayPlugin', 'h5PlayPath', ['courseId'], 'h5'],
	['H5CoursePlayPlugin', 'h5PlayCommit', ['courseId', 'learnState'], 'h5'],
	['H5CoursePlayPlugin', 'h5PlaySInitilize', ['courseId', 'start', 'stop'], 'h5'],
	['H5CoursePlayPlugin', 'h5Finish', ['courseId'], 'h5'],
	['NotificationPlugin', 'addCourseStudyRemind', ['courseId'], 'course'],
	['PhotoBrowserPlugin', 'photoBrowser', ['paths', 'currentPath'], 'qa'],
	['CameraPlugin', 'openCamera', [], 'qa'],
	['CameraPlugin', 'openAlbum', ['max'], 'qa'],
	['PopupViewPlugin', 'alertView', ['title', 'message', 'buttons'], 'popup'],
	['PopupViewPlugin', 'svProgressHUDShow', [], 'popup'],
	['PopupViewPlugin', 'svProgressHUDDismiss', [], 'popup'],
	['PopupViewPlugin', 'svProgressHUDResult', ['result', 'text', 'seconds'], 'popup'],
	['PopupViewPlugin', 'iConsoleMessage', ['log', 'level'], 'popup'],
	['ProfilePlugin', 'localAppVersion', [], 'user'],
	['ProfilePlugin', 'checkAppVersion', [], 'user'],
	['ProfilePlugin', 'getWifiSetting', [], 'user'],
	['ProfilePlugin', 'setWifiSetting', ['wifi'], 'user'],
	['ProfilePlugin', 'userTotalScore', ['credit', 'exp'], 'user'],
	['SearchPlugin', 'querySearchKeyHistory', [], 'search'],
	['SearchPlugin', 'addSearchKey', ['keyword'], 'search'],
	['SearchPlugin', 'clearSearchKeyHistory', [], 'search'],
	['SearchPlugin', 'loadSearchCourseList', ['currPageNum', 'pageSize', 'keyword'], 'search'],
	['SearchPlugin', 'randomHotCourse', [], 'search'],
	['StatisticsPlugin', 'logEvent', ['eventId', 'label'], 'user'],
	['WebViewPlugin', 'updatePage', ['targetPage', 'pageAction'], 'nav'],
	['WebViewPlugin', 'openWebViewController', ['url', 'openType'], 'nav'],
	['WebViewPlugin', 'webDocPlayer', ['url'], 'nav'],
	['WebViewPlugin', 'webAudioPlayer', ['url'], 'nav'],
	['WebViewPlugin', 'webVideoPlayer', ['url'], 'nav']
];

/* title, groups of actions shown, optional apiList key read with ApiPlugin.get on entry, optional render */
var ROUTES = {
	'': ['登录', ['login']],
	'/course': ['课程', ['list'], null, renderCourses],
	'/course/details': ['课程详情', ['course', 'h5'], 'courseDetailApi'],
	'/course/search': ['搜索', ['search'], null, renderSearch],
	'/information': ['资讯', ['nav', 'popup']],
	'/information/main': ['消息公告', ['nav']],
	'/information/investigation': ['问卷调查', ['nav']],
	'/qa': ['问答', ['qa']],
	'/qa/issue': ['提问', ['qa', 'api'], null],
	'/download': ['下载', ['download'], null, renderDownloads],
	'/download/delete': ['删除下载', ['download'], null, renderDownloads],
	'/user/credit': ['学分', ['user']],
	'/user/integral': ['积分', ['user']],
	'/user/ranking': ['排行榜', ['user']],
	'/user/general': ['通用设置', ['user'], null],
	'/user/feedback': ['用户反馈', ['user', 'api']]
};

/* Links the native web view client turns into native screens (ElnTelleniaWebViewClient). */
var LINKS = [['返回', 'pop/#'], ['课程', 'course_main/#'], ['下载', 'download/#'], ['问答', 'qa/#'],
	['学习提醒', 'study_remind/#'], ['消息公告', 'message_notice/#'], ['排行榜', 'ranking/#'],
	['问卷', 'investigation/#'], ['参观报名', 'visit/#'], ['搜索', 'cube-page/#/course/search']];

function el(tag, text, parent) {
	var e = document.createElement(tag);
	if (text != null) e.textContent = text;
	if (parent) parent.appendChild(e);
	return e;
}

function parse(m) {
	if (typeof m === 'string') {
		try { return JSON.parse(m); } catch (e) { return m; }
	}
	return m;
}

function text(v) {
	return typeof v === 'string' ? v : JSON.stringify(v, null, 1);
}

function call(service, action, args, done) {
	cordova.exec(function (m) { done(parse(m), true); }, function (m) { done(parse(m), false); },
		service, action, args);
}

function route() {
	var h = location.hash.replace(/^#/, '');
	var i = h.indexOf('?');
	var path = (i < 0 ? h : h.substring(0, i)).replace(/\/$/, '');
	if (path && path.charAt(0) !== '/') path = '/' + path;
	var query = {};
	(i < 0 ? '' : h.substring(i + 1)).split('&').forEach(function (p) {
		var kv = p.split('=');
		if (kv[0]) query[kv[0]] = decodeURIComponent(kv[1] || '');
	});
	return { path: path, query: query };
}

function defaults(name, q) {
	var now = String(Date.now());
	var user = state.api && state.api.userInfo ? state.api.userInfo : {};
	var d = {
		classify: state.tab, categoryId: state.categoryId, page: '2', courseId: q.courseId || '',
		isFavorite: '1', actionType: '1', learnState: '2', start: now, stop: now, shareType: q.type || '3',
		type: q.type || '', currPageNum: '1', pageSize: '20', max: '9', wifi: '1', level: 'info', buttons: '2',
		result: '1', seconds: '2', targetPage: 'course_list', pageAction: 'refreshPage', openType: '0', cacheKey: '',
		params: '[["userId","' + (user.userId || '') + '"]]'
	};
	return d[name] != null ? d[name] : '';
}

/* One row per action: an input per argument, a button, and the reply as text. */
function actionRow(a, q, parent) {
	var row = el('div', null, parent);
	el('b', a[0] + '.' + a[1] + ' ', row);
	var inputs = a[2].map(function (name) {
		var input = el('input', null, row);
		input.placeholder = name;
		input.value = defaults(name, q);
		if (name === 'password') input.type = 'password';
		return input;
	});
	var out;
	el('button', a[1], row).onclick = function () {
		var args = inputs.map(function (input) {
			var v = input.value;
			return /^[\[{]/.test(v) ? parse(v) : v;
		});
		out.textContent = '…';
		call(a[0], a[1], args, function (m, ok) {
			out.textContent = (ok ? '' : '失败: ') + text(m);
		});
	};
	out = el('pre', null, row);
}

function withApi(done) {
	if (state.api) return done(state.api);
	call('ApiPlugin', 'allApi', [], function (m, ok) {
		if (ok && m && m.apiList) state.api = m;
		done(state.api);
	});
}

/* Reads the route's list endpoint through ApiPlugin.get and shows the reply. */
function showApi(key, q, parent) {
	var out = el('pre', '…', parent);
	withApi(function (api) {
		if (!api || !api.apiList[key]) { out.textContent = '无接口 ' + key; return; }
		var url = api.apiList[key] + (api.apiList[key].indexOf('?') < 0 ? '?' : '&') +
			'userId=' + encodeURIComponent(api.userInfo.userId || '') +
			(q.courseId ? '&courseId=' + encodeURIComponent(q.courseId) : '');
		var cacheKey = key === 'courseDetailApi' ? 'course_details_' + q.courseId : key;
		call('ApiPlugin', 'get', [url, cacheKey], function (m) { out.textContent = text(m); });
	});
}

function courseList(m, parent) {
	var ro = m && m.returnObject;
	var list = (ro && (ro.courses || ro)) || [];
	parent.textContent = '';
	if (!list.forEach || !list.length) { el('p', m && m.message ? text(m.message) : '暂无课程', parent); return; }
	list.forEach(function (c) {
		var p = el('p', null, parent);
		var a = el('a', c.title || c.courseId, p);
		a.href = 'course_details/#/course/details?courseId=' + c.courseId;
		el('span', ' [' + ['未学习', '学习中', '已学完'][c.learningState || 0] + '] ' + (c.status != null ? '下载状态 ' + c.status : ''), p);
	});
}

function renderCourses(q, parent) {
	if (q.tab) state.tab = q.tab;
	var tabs = el('p', null, parent);
	['全部', '未学习', '已学习', '收藏'].forEach(function (name, i) {
		var b = el('button', name + (String(i) === state.tab ? ' *' : ''), tabs);
		b.onclick = function () { state.tab = String(i); render(); };
	});
	el('p', '分类: ' + state.categoryId, parent);
	var box = el('div', '…', parent);
	call('CoursePlugin', 'loadLocalCoursesModel', [state.tab, state.categoryId], function (m) {
		courseList(m, box);
		call('CoursePlugin', 'updateServerCourseModel', [state.tab, state.categoryId], function (m2, ok) {
			if (ok) courseList(m2, box);
		});
	});
}

function renderSearch(q, parent) {
	var input = el('input', null, parent);
	input.placeholder = 'keyword';
	var box = el('div', null, parent);
	el('button', '搜索', parent).onclick = function () {
		call('SearchPlugin', 'addSearchKey', [input.value], function () {});
		call('SearchPlugin', 'loadSearchCourseList', ['1', '20', input.value], function (m) { courseList(m, box); });
	};
}

function renderDownloads(q, parent) {
	['loadingModulList', 'loadedModulList'].forEach(function (action) {
		el('h3', action === 'loadingModulList' ? '下载中' : '已下载', parent);
		var out = el('pre', '…', parent);
		call('CoursePlugin', action, [], function (m) { out.textContent = text(m); });
	});
}

function render() {
	var r = route();
	var def = ROUTES[r.path] || ROUTES['/information'];
	var view = document.getElementById('view');
	view.textContent = '';
	el('h2', def[0], view);
	if (r.path) {
		var nav = el('p', null, view);
		LINKS.forEach(function (l) {
			var a = el('a', l[0], nav);
			a.href = l[1];
			nav.appendChild(document.createTextNode(' '));
		});
	}
	if (def[3]) def[3](r.query, view);
	if (def[2]) showApi(def[2], r.query, view);
	if (r.path === '/course/details') el('div', null, view).id = 'assess';
	ACTIONS.forEach(function (a) {
		if (def[1].indexOf(a[3]) >= 0) actionRow(a, r.query, view);
	});
}

/* Native side → page: updatePage('course_list'|'download'|'course_details'|…, action, data). */
var RERENDER = ['refreshPage', 'refreshStudied', 'updateFavorite', 'updateCategory', 'jumping', 'ok',
	'refreshBottombtn', 'updateScore ', 'refreshImage'];

function updatePage(page, action, data) {
	document.getElementById('events').textContent =
		'updatePage ' + page + ' ' + action + ' ' + (data === undefined ? '' : text(data));
	if (action === 'bandleNetworkTip') {
		document.getElementById('nettip').hidden = data === true || data === 'true';
		return;
	}
	if (action === 'updateCategory') state.categoryId = data == null ? 'null' : String(data);
	if (action === 'jumping') state.tab = String(data);
	if (RERENDER.indexOf(action) >= 0) render();
}

/* Answers the study tab's category question through its JS interface "control". */
function getCategoryId() {
	if (window.control) control.onSumResult(state.categoryId);
	return state.categoryId;
}

/* Shown after a finished course: an evaluation form sent with ApiPlugin.post. */
function AssessView() {
	var box = document.getElementById('assess') || el('div', null, document.getElementById('view'));
	box.textContent = '';
	el('h3', '我要评价', box);
	actionRow(['ApiPlugin', 'post', ['url', 'params'], 'api'], {}, box);
}

window.addEventListener('hashchange', render);
document.addEventListener('DOMContentLoaded', render);
