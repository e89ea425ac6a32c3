// Stand-in for QMUI arch (com.qmuiteam.qmui.arch): only the members this app calls.
package com.qmuiteam.qmui.arch;

public class QMUIFragmentActivity extends QMUIActivity {
}
