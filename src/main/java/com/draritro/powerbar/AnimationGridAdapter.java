/*
 * Backs a grid of 48dp square images, one per drawable id, and reuses the cell views the grid
 * hands back.
 */
package com.draritro.powerbar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * One image cell per drawable id, in the order given, so a grid position indexes the ids.
 */
public class AnimationGridAdapter extends BaseAdapter {
    private final Context context;
    private final int[] imageIds;

    public AnimationGridAdapter(Context context, int[] imageIds) {
        this.context = context;
        this.imageIds = imageIds;
    }

    @Override
    public int getCount() {
        return imageIds.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the drawable id boxed as an Integer, while the item id is just the position.
        return imageIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused cell already has its size and scale type, so only its image is set again below.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            // 48dp in pixels: at a density of 2 each cell is 96 by 96 pixels.
            int size = (int) (48 * context.getResources().getDisplayMetrics().density);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        imageView.setImageResource(imageIds[position]);
        return imageView;
    }
}
