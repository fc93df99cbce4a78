/*
 * List adapter over gallery items keyed by path, holding grid sizing, per-item selection and
 * per-folder counts for a GridView. Selection is kept in two places, a flag on each item and a map
 * from key to TRUE, and every toggle updates both so that hasSelection and allSelected can read
 * the map size alone. Lookups by path scan the list in order and act on the first match. Each
 * change calls notifyDataSetChanged so the grid redraws.
 */
package com.zenmerex.fastcam.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.zenmerex.fastcam.FastLib;
import com.zenmerex.fastcam.GIFLib;
import com.zenmerex.fastcam.bitmaps.ImageWorker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class SequenceAdapter extends BaseAdapter 
{
	protected boolean selectionMode = false;
	protected FrameLayout.LayoutParams itemLayoutParams;
	protected LayoutInflater inflater = null;
	protected ImageWorker imageWorker;
	/**
	 * Zero means not yet measured; GridColumnListener sets the height and the column count
	 * together once the grid has a width.
	 */
	protected int itemHeight = 0;
	protected final Context context;
	protected ArrayList<GalleryItem> items;
	public int columnCount = 0;
	private int spareCount = 0;
	
	/**
	 * Keys are item paths, and the values are Boolean.TRUE wherever this class adds them.
	 */
	HashMap selected = new HashMap();
	
	public SequenceAdapter(Context context, ImageWorker imageWorker, ArrayList<GalleryItem> items)
	{
        this.context = context;
        this.imageWorker = imageWorker;
        this.items = items;
        this.itemLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.inflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
	}
	
	public void setItemHeight(int height)
	{
		// An equal height is ignored to avoid a needless redraw; a new height builds new layout
		// params for the cells.
		if (height != this.itemHeight)
		{
			this.itemHeight = height;
			this.itemLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.itemHeight);
			notifyDataSetChanged();
		}
	}

	public void setColumnCount(int columnCount)
	{
		this.columnCount = columnCount;
	}

	public int getColumnCount()
	{
		return this.columnCount;
	}

	public int getCount()
	{
		return this.items.size();
	}

	public Object getItem(int position)
	{
		return getPath(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public int getViewTypeCount()
	{
		return 2;
	}

	@Override
	public int getItemViewType(int position)
	{
		return 0;
	}

	@Override
	public boolean hasStableIds()
	{
		// Ids are positions, which move when items are added, removed or sorted.
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup container)
	{
		return convertView;
	}

	public String getPath(int position)
	{
		// Positions past the end give null rather than throwing.
		if (position > (this.items.size() - 1))
		{
			return null;
		}
		return this.items.get(position).getKey();
	}

	public void addToTop(GalleryItem item)
	{
		this.items.add(0, item);
		notifyDataSetChanged();
	}

	public void add(GalleryItem item)
	{
		this.items.add(item);
		notifyDataSetChanged();
	}

	public void removeSelected()
	{
		// Walks backwards so a removal doesn't shift the indexes still to visit.
		for (int i = (this.items.size() - 1); i >= 0; i--)
		{
			if (this.items.get(i).isSelected())
			{
				this.items.get(i).setSelected(false);
				// Locked sequences stay in the list
				if (!FastLib.isCaptureLock(this.items.get(i).getKey()) && !GIFLib.isLockedDir(this.items.get(i).getKey()))
				{
					this.items.remove(i);
				}
			}
		}
		// Locked items that stay in the list were also deselected above, so clearing the map keeps
		// both selection records in step.
		this.selected.clear();
		notifyDataSetChanged();
	}

	/**
	 * Returns the index of the first item whose key equals path, or -1; path must not be null.
	 */
	public int indexOfPath(String path)
	{
		for (int i = 0; i < this.items.size(); i++)
		{
			if (path.equals(this.items.get(i).getKey()))
			{
				return i;
			}
		}
		return -1;
	}

	public GalleryItem getItemAt(int position)
	{
		if ((position < 0) || (position > (this.items.size() - 1)))
		{
			return null;
		}
		return this.items.get(position);
	}

	public void incrementPathCount(String path)
	{
		for (int i = 0; i < this.items.size(); i++)
		{
			if (path.equals(this.items.get(i).getKey()))
			{
				this.items.get(i).incrementCount();
				notifyDataSetChanged();
				break;
			}
		}
	}

	public void unflagPath(String path)
	{
		for (int i = 0; i < this.items.size(); i++)
		{
			if (path.equals(this.items.get(i).getKey()))
			{
				this.items.get(i).setFlagged(false);
				notifyDataSetChanged();
				break;
			}
		}
	}

	public void setPathCount(String path, int count)
	{
		for (int i = 0; i < this.items.size(); i++)
		{
			if (path.equals(this.items.get(i).getKey()))
			{
				this.items.get(i).setCount(count);
				notifyDataSetChanged();
				break;
			}
		}
	}

	public HashMap getSelected()
	{
		return this.selected;
	}

	public HashMap getSelection()
	{
		return this.selected;
	}

	public void setSelected(HashMap selected)
	{
		this.selected = selected;
	}

	public boolean hasSelection()
	{
		return this.selected.size() > 0;
	}

	public void toggleSelection(int position)
	{
		// The position must be valid, or the list throws IndexOutOfBoundsException.
		if (this.items.get(position).isSelected())
		{
			this.selected.remove(this.items.get(position).getKey());
			this.items.get(position).setSelected(false);
		}
		else
		{
			this.selected.put(this.items.get(position).getKey(), Boolean.TRUE);
			this.items.get(position).setSelected(true);
		}
		notifyDataSetChanged();
	}

	public void toggleSelectAll()
	{
		if (allSelected())
		{
			deselectAllItems();
		}
		else
		{
			selectAllItems();
		}
	}

	public boolean allSelected()
	{
		// Compares counts only, so with no items and no selection this is true.
		return this.selected.size() == this.items.size();
	}

	private void selectAllItems()
	{
		for (int i = 0; i < this.items.size(); i++)
		{
			this.items.get(i).setSelected(true);
			// Putting a key that is already selected just overwrites it, so when keys are distinct
			// the map size ends equal to the item count.
			this.selected.put(this.items.get(i).getKey(), Boolean.TRUE);
		}
		notifyDataSetChanged();
	}

	private void deselectAllItems()
	{
		for (int i = 0; i < this.items.size(); i++)
		{
			this.items.get(i).setSelected(false);
			this.selected.remove(this.items.get(i).getKey());
		}
		notifyDataSetChanged();
	}

	public void sortByDate()
	{
		// Newest first, by each key's last-modified time.
		Collections.sort(this.items, new DateComparator(this));
		notifyDataSetChanged();
	}
	
}
