// $.mathJax.typeset(elements): typesets the TeX in the given elements with MathJax 3,
// loading tex-svg.js from this script's folder on first use.
(function ($) {
    var me = document.currentScript || $('script[src$="jquery.mathjax.js"]')[0];
    var src = me.src.replace(/[^\/]*$/, '') + 'tex-svg.js';
    var loading;

    function load() {
        if (!loading) {
            loading = new Promise(function (resolve, reject) {
                window.MathJax = {
                    tex: {inlineMath: [['$', '$'], ['\\(', '\\)']]},
                    startup: {
                        typeset: false,
                        ready: function () {
                            MathJax.startup.defaultReady();
                            MathJax.startup.promise.then(resolve);
                        }
                    }
                };
                var s = document.createElement('script');
                s.src = src;
                s.onerror = reject;
                document.head.appendChild(s);
            });
        }
        return loading;
    }

    $.mathJax = {
        typeset: function (elements) {
            return load().then(function () {
                return MathJax.typesetPromise($(elements).toArray());
            });
        }
    };
})(jQuery);
