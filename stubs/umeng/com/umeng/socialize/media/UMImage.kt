// Stand-in for Umeng share's UMImage: not the library; written from this app's calls. Keeps the image URL.
package com.umeng.socialize.media

import android.content.Context

class UMImage(context: Context?, val imageUrl: String?)
