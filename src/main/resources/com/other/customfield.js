// Custom field rows (CustomUserField plug-ins): rows <prefix>Row<i> with cells <prefix>Row<i>Cell<c>,
// hidden inputs #<prefix>RowCount (rows shown) and #<prefix>RowMax.
function customEl(id) { return document.getElementById(id); }

function clearCustomRow(prefix, cols, row) {
  for (var c = 1; c <= cols; c++) {
    var e = customEl(prefix + "Row" + row + "Cell" + c);
    if (e == null) continue;
    if (e.tagName == "SELECT") e.selectedIndex = 0; else if (e.type == "checkbox") e.checked = false; else e.value = "";
  }
}

function addCustomRow(prefix) {
  var count = customEl(prefix + "RowCount"), max = customEl(prefix + "RowMax");
  var n = parseInt(count.value) + 1;
  if (n > parseInt(max.value)) return;
  var row = customEl(prefix + "Row" + n);
  if (row == null) return;
  row.style.display = "";
  count.value = n;
}

function bill139AddCustomRow(prefix) { addCustomRow(prefix); }

// Clears an action's cells (an action without data is not kept) and hides it.
function bill139ClearCustomRow(prefix, cols, row, name) {
  if (!confirm(name + ": remove action " + row + "?")) return;
  for (var c = 2; c <= cols; c++) {
    var e = customEl(prefix + "Row" + row + "Cell" + c);
    if (e != null) e.value = "";
  }
  customEl(prefix + "Row" + row).style.display = "none";
}

function toggleBill139InnerSection(id) {
  var inner = customEl(id + "_INNER"), img = customEl(id + "_toggle");
  var open = inner.style.display == "none";
  inner.style.display = open ? "" : "none";
  img.src = img.src.replace(open ? "plus_black" : "minus_black", open ? "minus_black" : "plus_black");
}

function resizeTA(event, ta) {
  var lines = ta.value.split("\n").length + 1;
  ta.rows = Math.max(5, Math.min(lines, 30));
}

function initTA(id) { var ta = customEl(id); if (ta != null) resizeTA(null, ta); }

function expColTA(event, id) { var ta = customEl(id); ta.rows = ta.rows > 5 ? 5 : 20; }

// The date of a field ("form.input") asked for in the format shown.
function cal_show(event, path, format) {
  var input = document.getElementsByName(path.substring(path.indexOf(".") + 1))[0];
  if (input == null) return;
  var v = prompt("Date (" + format + ")", input.value.replace(/\u00a0/g, "").trim());
  if (v != null) input.value = v;
}

function checkDate(event, input) { input.value = input.value.replace(/\u00a0/g, " ").trim(); return true; }
