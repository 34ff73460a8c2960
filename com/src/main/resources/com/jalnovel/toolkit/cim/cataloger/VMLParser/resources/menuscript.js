// Context browser of the CIM catalog (nav.html): opens and closes the rows of the tree.
// A row's depth is the width of its leading dot.gif spacer (1 at the top, then 15 a level).

function depth(row) {
    var img = row.getElementsByTagName("img")[0];
    return img ? parseInt(img.getAttribute("width"), 10) : 0;
}

// Shows the top level only.
function init() {
    var rows = document.getElementById("toctable").rows;
    var top = rows.length > 0 ? depth(rows[0]) : 0;
    for (var i = 0; i < rows.length; i++) {
        rows[i].style.display = depth(rows[i]) > top ? "none" : "";
    }
}

// A click on a row opens its children, or closes everything below it when they are open.
function toggle(event) {
    var row = event.target || event.srcElement;
    while (row && row.tagName != "TR") row = row.parentNode;
    if (!row) return;
    var rows = document.getElementById("toctable").rows;
    var i = row.rowIndex;
    var d = depth(row);
    if (i + 1 >= rows.length || depth(rows[i + 1]) <= d) return;
    var child = depth(rows[i + 1]);
    var open = rows[i + 1].style.display == "none";
    for (var j = i + 1; j < rows.length && depth(rows[j]) > d; j++) {
        if (!open) rows[j].style.display = "none";
        else if (depth(rows[j]) == child) rows[j].style.display = "";
    }
}
