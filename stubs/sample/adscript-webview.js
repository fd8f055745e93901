// Sample ad page script served by the stand-in ad server's CDN (stubs/adserver).
(function () {
    window.five__adscript_loaded = true;
})();
