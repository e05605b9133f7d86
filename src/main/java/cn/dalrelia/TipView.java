/*
 * Custom view that draws a speech-bubble tip holding a short text. onMeasure asks for bubbleSize
 * wide and twice that high unless the parent fixes either size. onDraw builds a rounded rectangle
 * inside that area, stretches a position-specific nine-patch image over its bounds, then draws the
 * text centered. The position string steers both the image and the geometry.
 */
package cn.dalrelia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

/**
 * 气泡tip
 */
public final class TipView extends View
{
    private Path bubblePath = new Path();
    private String text = "";
    private Context context = null;
    private int bubbleSize = 0;
    private int padding = 0;
    /**
     * Expected to be "left", "right" or "bottom"; any other value gives the default tip, and null
     * makes onDraw throw on the first equals call.
     */
    private String position;

    public TipView(Context context,String text,int bubbleSize,int padding, String position, int[] relativeCoord)
    {
        super(context);

        this.text = text;
        this.context = context;
        this.bubbleSize = bubbleSize;
        this.padding = padding;
        this.position = position;

    }


    @Override
    protected final void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        String nppath = "tip.9.png";
        // Defaults describe a box bubbleSize wide and twice as high, e.g. bubbleSize 60 gives
        // 0..60 by 0..120.
        int top = 0;
        int right = bubbleSize;
        int bottom = bubbleSize << 1;
        if (position.equals("left")) {
            nppath = "lefttip.9.png";
        } else if (position.equals("right")) {
            nppath = "righttip.9.png";
        } else if (position.equals("bottom")) {
            // A bottom tip starts lower, e.g. bubbleSize 60 gives top 40, leaving room above the
            // bubble.
            top = (int) (bubbleSize / 1.5);
        }
        // onDraw runs repeatedly, so start from an empty path each time
        bubblePath.reset();
        // Left and right tips are inset 8 px on the matching side, left from the left edge, right
        // from the right edge.
        if(position.equals("left"))
        {
            bubblePath.addRoundRect(new RectF(8, top, right, bottom), 10,10,Path.Direction.CW);
        }else if(position.equals("right")){
            bubblePath.addRoundRect(new RectF(0, top, bubbleSize-8, bottom), 10,10,Path.Direction.CW);
        }else{
            bubblePath.addRoundRect(new RectF(0, top, right, bottom), 10,10,Path.Direction.CW);
            
        }
        RectF rectF = new RectF();
        // The path's bounds become the rectangle the nine-patch image is stretched over.
        bubblePath.computeBounds(rectF, true);
        
        
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        // Alpha 0 keeps this fill invisible; the visible bubble comes from the nine-patch drawn
        // next.
        paint.setAlpha(0);
        paint.setAntiAlias(true);
        
        canvas.drawPath(bubblePath, paint);//外层
      
        
        Bitmap bmp = ResourceLoader.getInstance(context).loadBitmap(nppath);//气泡内层图片
        
        // The stretch regions come from the chunk carried by the loaded bitmap itself.
        NinePatch patch = new NinePatch(bmp, bmp.getNinePatchChunk(), null);
        patch.draw(canvas, rectF);
        
        // 数字键
        paint.setTextSize((bubbleSize << 1) / 3);
        paint.setColor(Color.BLACK);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int baseline = this.padding + (fm.bottom - fm.top) - fm.top;    //文 字的的位置
        
        paint.setTextAlign(Paint.Align.CENTER);
        // Text is centered at bubbleSize/2 with its baseline at two thirds of bubbleSize, or four
        // thirds for a bottom tip, e.g. 40 versus 80 for bubbleSize 60.
        if(position.equals("bottom"))
        {
            canvas.drawText(text, bubbleSize / 2, (bubbleSize << 2) / 3, paint);
        }else{
            canvas.drawText(text, bubbleSize / 2, (bubbleSize << 1) / 3, paint);
        }
        
        
        // 文字
        paint.setColor(Color.BLACK);
        
        float ts = ResourceLoader.getInstance(context).parseSize("11sp");
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before the int cast rounds to nearest, e.g. 21.6 becomes 22 rather than 21.
        float fontSize = ts * scale + 0.5F;
        paint.setTextSize((int) (fontSize));
        
        // 文字
        if (position.equals("bottom"))
        {
            canvas.drawText("", bubbleSize / 2, bubbleSize * 9 / 5, paint);
        }
        else if (position.equals("left"))
        {
            canvas.drawText("", bubbleSize / 4, bubbleSize * 7 / 4, paint);
        }
        else if (position.equals("right"))
        {
            canvas.drawText("", bubbleSize * 9 / 12, bubbleSize * 7 / 4, paint);
        }
        else
        {
            canvas.drawText("", bubbleSize / 2, bubbleSize * 7 / 4, paint);
        }
        
        
        
        invalidate();
    }
    
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
      int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
      int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
      int width;

      // With EXACTLY the parent's size is used as given.
      if(widthMode==View.MeasureSpec.EXACTLY){
    	  width=widthSize;
      }else{
    	  // Without EXACTLY the preferred width is bubbleSize; UNSPECIFIED keeps it uncapped.
    	  width = this.bubbleSize;
          // With AT_MOST the preferred size is capped by the parent's limit.
          if (widthMode == View.MeasureSpec.AT_MOST)
          {
        	  
              width=Math.min(width,widthSize);}
    	  
      }
      int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
      int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
      int height;
      if(heightMode == View.MeasureSpec.EXACTLY){
    	  
    	  height = heightSize;
      }else{
    	  // Preferred height is twice bubbleSize, capped under AT_MOST, e.g. bubbleSize 60 with a
    	  // 100 limit gives 100.
    	  height = this.bubbleSize << 1;
    	  if (heightMode == View.MeasureSpec.AT_MOST){
    	  
    	  height = Math.min(height,heightSize);
    	  }
    	  
      }
      setMeasuredDimension(width, height);
    }
}
