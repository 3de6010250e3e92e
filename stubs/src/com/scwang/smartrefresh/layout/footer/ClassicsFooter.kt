// Stand-in for SmartRefreshLayout 1.x names (1.x is not served here): the served 3.0.0-alpha
// refresh-footer-classics ClassicsFooter under its 1.x name.
package com.scwang.smartrefresh.layout.footer

typealias ClassicsFooter = com.scwang.smart.refresh.footer.ClassicsFooter
