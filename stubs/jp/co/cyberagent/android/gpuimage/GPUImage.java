// Stand-in for GPUImage's offscreen renderer (the gpuimage AAR's GPUImage needs an OpenGL ES 2.0
// device and EGL, which the JVM host has not): no GL is run; getBitmapWithFilterApplied returns a
// copy of the bitmap unchanged. The filter classes stay the AAR's and the project's own.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GPUImage {
    private GPUImageFilter filter;

    public GPUImage(Context context) {
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
}
