// Checks or clears every "check<id>" box of the result form.
function checkAll(on) { var e = document.entry_form.elements; for (var i = 0; i < e.length; i++) if (e[i].name.indexOf("check") == 0) e[i].checked = on; return false; }
function SelectAll() { return checkAll(true); }
function ClearAll() { return checkAll(false); }
