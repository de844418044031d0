/*
 * Backs a pager with one ImageView per path in a list the adapter owns. instantiateItem builds a
 * new ImageView, has Glide load into it, and adds it to the container; destroyItem removes it
 * again. setPathList and remove change the list and call notifyDataSetChanged, and getItemPosition
 * makes every shown page rebuild afterwards.
 */
package com.torsavik;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import com.tools.lgUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per path: the picture itself, or for a video its ".pic" thumbnail.
 */
public class PhotoAdapter extends PagerAdapter {
    public interface ItemListener {
    }

    public Context context;
    public ItemListener itemListener = null;
    public final List<String> pathList = new ArrayList<>();

    public PhotoAdapter(Context context) {
        this.context = context;
    }

    /**
     * The paths are copied, so pages can be removed later. A non-null listener replaces
     * itemListener.
     */
    public void setPathList(List<String> paths, ItemListener listener) {
        pathList.clear();
        if (paths != null) {
            pathList.addAll(paths);
        }
        if (listener != null) {
            itemListener = listener;
        }
        notifyDataSetChanged();
    }

    public int indexOf(String path) {
        return pathList.indexOf(path);
    }

    public String getPath(int position) {
        // An out-of-range position gives null rather than an exception.
        return (position >= 0 && position < pathList.size()) ? pathList.get(position) : null;
    }

    public void remove(int position) {
        if (position >= 0 && position < pathList.size()) {
            pathList.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * This is the adapter's own list, so changes made through it are not followed by
     * notifyDataSetChanged.
     */
    public List<String> getPathList() {
        return pathList;
    }

    @Override
    public int getCount() {
        return pathList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is the ImageView itself.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Uses get directly, so position must be within the list.
        String path = pathList.get(position);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Glide.with(context)
                .load(lgUtil.hasExtension(path, "mov", "mp4", "avi") ? path + ".pic" : path)
                .into(imageView);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Pages are rebuilt after a removal, so none keeps a path that moved.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
