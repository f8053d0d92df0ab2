// Stand-in for SmartRefreshLayout 1.x's RefreshLayout interface: not the library; written from this app's calls.
// The 1.x interface is the served 2.x kernel's interface under its old name, so a 1.x listener can be handed
// the layout and call any 2.x member on it.
package com.scwang.smartrefresh.layout.api

interface RefreshLayout : com.scwang.smart.refresh.layout.api.RefreshLayout
