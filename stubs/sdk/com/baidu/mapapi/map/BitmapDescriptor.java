// Stand-in for the Baidu Map SDK's BitmapDescriptor: the image of a marker. The stand-in draws no map,
// so it only keeps what the image was made from (a bitmap, a drawable resource or a view).
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.view.View;

public final class BitmapDescriptor {

    final Bitmap bitmap;
    final int resourceId;
    final View view;

    BitmapDescriptor(Bitmap bitmap, int resourceId, View view) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
        this.view = view;
    }
}
