// Stand-in for SmartRefreshLayout 1.x names (1.x is not served here): the served 3.0.0-alpha
// refresh-header-classics ClassicsHeader under its 1.x name.
package com.scwang.smartrefresh.layout.header

typealias ClassicsHeader = com.scwang.smart.refresh.header.ClassicsHeader
