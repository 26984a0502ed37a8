// HelpActivity passes the anchor of the link through Android.getAnchor().
function scrollToAnchor() {
    var anchor = null;
    if (window.Android && Android.getAnchor) {
        anchor = Android.getAnchor();
    }
    if (!anchor && location.hash) {
        anchor = location.hash.substring(1);
    }
    if (anchor) {
        var el = document.getElementById(anchor);
        if (el) {
            el.scrollIntoView();
        }
    }
}
window.onload = scrollToAnchor;
