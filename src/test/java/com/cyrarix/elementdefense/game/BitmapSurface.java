/*
 * Wraps the real holder for callbacks and the surface, but draws every frame into one fixed bitmap
 * and snapshots it when the frame is posted. nextFrame blocks the test thread on this object's
 * monitor until the frame counter moves. unlockCanvasAndPost bumps the counter and wakes all
 * waiters.
 */
package com.cyrarix.elementdefense.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * Test helper: the host's surface for the render thread. Robolectric's own surface gives no canvas,
 * so this one lends a canvas on a bitmap and keeps a copy of each posted frame.
 */
class BitmapSurface implements SurfaceHolder {
   /**
    * Used only to forward callbacks and getSurface.
    */
   private final SurfaceHolder holder;
   private final Bitmap drawing;
   private Bitmap posted;
   /**
    * Number of posted frames. nextFrame watches this count, not the bitmap contents.
    */
   private int frames;

   BitmapSurface(SurfaceHolder holder, int width, int height) {
      this.holder = holder;
      this.drawing = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
   }

   /** A copy of the next frame the render thread posts. */
   synchronized Bitmap nextFrame() throws InterruptedException {
      // Only frames posted after this call count, and the wait ends after 10 s even if none
      // arrives.
      int seen = frames;
      long end = System.currentTimeMillis() + 10000;
      while (frames == seen && System.currentTimeMillis() < end) {
         wait(100);
      }
      // After a timeout this returns the last earlier frame. If no frame was ever posted, posted
      // is null and copy throws NullPointerException.
      return posted.copy(Bitmap.Config.ARGB_8888, true);
   }

   @Override
   public Canvas lockCanvas() {
      // Every frame draws on the same bitmap, so anything not redrawn stays from the previous
      // frame. The dirty rectangle is ignored.
      return new Canvas(drawing);
   }

   @Override
   public Canvas lockCanvas(Rect dirty) {
      return lockCanvas();
   }

   @Override
   public synchronized void unlockCanvasAndPost(Canvas canvas) {
      // The copy keeps the posted frame apart from later drawing into the shared bitmap.
      posted = drawing.copy(Bitmap.Config.ARGB_8888, false);
      frames++;
      notifyAll();
   }

   @Override
   public void addCallback(Callback callback) {
      holder.addCallback(callback);
   }

   @Override
   public void removeCallback(Callback callback) {
      holder.removeCallback(callback);
   }

   @Override
   public boolean isCreating() {
      // Always false, so callers never see a surface that is still being created.
      return false;
   }

   /**
    * Type, size, format and keep-screen-on requests are dropped, and the bitmap size stays fixed
    * from construction.
    */
   @Override
   public void setType(int type) {
   }

   @Override
   public void setFixedSize(int width, int height) {
   }

   @Override
   public void setSizeFromLayout() {
   }

   @Override
   public void setFormat(int format) {
   }

   @Override
   public void setKeepScreenOn(boolean screenOn) {
   }

   @Override
   public Rect getSurfaceFrame() {
      // Reports the bitmap's size, not that of the wrapped holder's surface.
      return new Rect(0, 0, drawing.getWidth(), drawing.getHeight());
   }

   @Override
   public Surface getSurface() {
      return holder.getSurface();
   }
}
