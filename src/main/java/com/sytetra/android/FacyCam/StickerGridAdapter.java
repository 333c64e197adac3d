/*
 * Adapts a list of sticker names to grid cells, loading each cell's image from a path built from a
 * prefix, the position and the name. Cells reuse inflated views through a ViewHolder kept in the
 * view's tag. The adapter tracks one selected position and the view that currently shows it, so
 * setSelectedView can clear the old tint before applying the new one, and getView reapplies the
 * tint as views are recycled. An optional overlay bitmap is painted over the first cell's image.
 */
package com.sytetra.android.FacyCam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytetra.android.FacyCam.libapi.ResMgr;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StickerGridAdapter extends BaseAdapter
{
    /**
     * Cached child views of one grid cell, stored as the cell's tag so a recycled view can skip
     * the findViewById lookups.
     */
    private static class ViewHolder
    {
        public ImageView image;
        public TextView label;
        public ImageView background;
    }

    private Context context;

    /**
     * Item names; getView casts each entry to String, and the list size is the cell count.
     */
    private List names = new ArrayList();
    private int selectedIndex;

    private String pathPrefix = "";
    private Bitmap overlayBitmap = null;

    private LayoutInflater inflater;

    /**
     * 0 is fully transparent, so unselected cells show no tint.
     */
    private int defaultColor = 0;
    private int pressedColor = 0xc8f66382;
    private int selectedColor = 0xa0404040;
    private int focusColor = 0xff848483;
    private int accentColor = 0xff4c8efc;

    private View selectedView = null;

    public void setPathPrefix(String pathPrefix){this.pathPrefix = pathPrefix;}
    public void setOverlayBitmap(Bitmap bmp){overlayBitmap=bmp;}

    /**
     * Both the previous view and the new one must carry a ViewHolder tag set by getView. If a cast
     * or lookup fails, the exception is caught and any change made before it is kept.
     */
    public void setSelectedView(int selIndex, View v)
    {
        try
        {
            if (selectedView != null)
            {
                ViewHolder holder = (ViewHolder)selectedView.getTag();
                holder.background.setBackgroundColor(defaultColor);
            }

            selectedIndex = selIndex;
            selectedView = v;
            ViewHolder holder = (ViewHolder)selectedView.getTag();
            holder.background.setBackgroundColor(selectedColor);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public StickerGridAdapter(Context context, List items, int selIndex)
    {
        this.context = context;
        this.names = items;
        this.selectedIndex = selIndex;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount()
    {
        return names.size();
    }

    @Override
    public Object getItem(int i)
    {
        return null;
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;

        // A null convertView means no recycled cell is available, so a new one is inflated and its
        // holder is built once.
        if(convertView == null)
        {
            convertView = inflater.inflate(LayoutIds.gridItem, parent, false);

            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(StringIds.gridItemImage);
            holder.label = (TextView) convertView.findViewById(StringIds.gridItemName);
            holder.background = (ImageView) convertView.findViewById(StringIds.gridItemFrame);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        String itemName = (String) names.get(position);
        // The position index is zero-padded to two digits. For example, position 3 and name "cat"
        // give "prefix/03-cat.png".
        String path = String.format(Locale.US, "%s/%02d-%s.png", pathPrefix, position, itemName);
        Bitmap bitmap = ResMgr.getBitmapPath(path, 1);
        // The overlay goes only onto position 0. The Canvas draws straight into the loaded bitmap,
        // which must therefore be mutable.
        if (overlayBitmap != null && position==0)
        {
            Canvas c = new Canvas(bitmap) ;
            Paint paint = new Paint() ;
            paint.setFilterBitmap(true) ;
            paint.setAntiAlias(true) ;
            // The top-left square of the overlay is stretched over the whole cell image; a 300×200
            // overlay uses its (0,0)-(200,200) region.
            int squareSize = Math.min(overlayBitmap.getWidth(), overlayBitmap.getHeight()) ;
            Rect rcSrc = new Rect(0, 0, squareSize, squareSize);
            Rect rcDst = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            c.drawBitmap(overlayBitmap, rcSrc, rcDst, paint);
        }
        holder.image.setImageBitmap(bitmap);
        holder.label.setText(itemName);

        // Every bound view has its tint set, because a recycled view may still carry the selected
        // color from another position.
        if (selectedIndex == position)
        {
            holder.background.setBackgroundColor(selectedColor);

            // The view now bound for the selected position is remembered, so a later selection
            // change clears its tint and not that of a view recycled for another cell.
            selectedView = convertView;
        }
        else
            holder.background.setBackgroundColor(defaultColor);

        return convertView;
    }
}
