// Stand-in for SmartRefreshLayout 1.x names (1.x is not served here): the served 3.0.0-alpha
// kernel's RefreshLayout under its 1.x name.
package com.scwang.smartrefresh.layout.api

typealias RefreshLayout = com.scwang.smart.refresh.layout.api.RefreshLayout
