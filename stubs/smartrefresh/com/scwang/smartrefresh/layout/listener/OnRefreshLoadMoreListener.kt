// Stand-in for SmartRefreshLayout 1.x's OnRefreshLoadMoreListener: not the library; written from this app's calls.
package com.scwang.smartrefresh.layout.listener

interface OnRefreshLoadMoreListener : OnRefreshListener, OnLoadMoreListener
