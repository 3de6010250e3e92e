// Stand-in for SmartRefreshLayout 1.x names (1.x is not served here): the served 3.0.0-alpha
// kernel's refresh and load-more listeners under their 1.x names.
package com.scwang.smartrefresh.layout.listener

typealias OnRefreshListener = com.scwang.smart.refresh.layout.listener.OnRefreshListener
typealias OnLoadMoreListener = com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
