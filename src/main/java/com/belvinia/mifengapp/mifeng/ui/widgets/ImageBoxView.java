/*
 * Shows a grid of picked images, up to maxSize, with an "add" placeholder cell kept as the last
 * entry whenever there is room. The images list is handed to ImageBoxAdapter at construction, and
 * every public mutation edits that list and then calls refresh to notify the adapter. addImage,
 * setImages, updateImage and removeImage each report the real image count, with the placeholder
 * excluded through getImgs, to the size listener. A long press on a real image starts a manual
 * drag through the ItemTouchHelper, and onMove reorders the list in step with the adapter.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.ImageBoxBean;
import com.belvinia.mifengapp.mifeng.models.entities.Image;
import com.belvinia.mifengapp.mifeng.ui.FullyGridLayoutManager;
import com.belvinia.mifengapp.mifeng.ui.apdaters.ImageBoxAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片包裹控件
 */


public class ImageBoxView extends FrameLayout {
  private int swipeFlags;
  private int dragFlags;
  /**
   * Holds the real images plus, at most, the single addPlaceholder instance, which the methods
   * below keep at the end of the list.
   */
  public List<ImageBoxBean> images = new ArrayList<>();
  private ImageBoxAdapter adapter;
  /**
   * One shared bean with path "noImage" and no bitmap; it is removed and re-added by reference, so
   * it never appears twice.
   */
  private ImageBoxBean addPlaceholder;
  private RecyclerView recyclerView;
  private ItemTouchHelper touchHelper;
  private OnImageClickListener imageClickListener;
  private OnSizeChangeListener sizeChangeListener;
  //编辑图片界面，最大可容纳9张图片设定
  private int maxSize = 9;
  private OnImageRemovedListener imageRemovedListener;

  public void setMaxSize(int maxSize) {
    this.maxSize = maxSize;
  }

  public ImageBoxView(Context context) {
    this(context, null);
  }

  public ImageBoxView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ImageBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  public ImageBoxAdapter getImageBoxAdapter() {
    return adapter;
  }

  private void initView(Context context) {
    LayoutInflater.from(context).inflate(R.layout.image_box_view, this);
    recyclerView = (RecyclerView) findViewById(R.id.imageListView);

    adapter = new ImageBoxAdapter(images);
    adapter.setListener(new ImageBoxAdapter.ImageActionListener() {
      @Override public void onCloseClick(String path) {
        removeImage(path);
      }

      @Override public void onImageClick(String path, ImageBoxBean imageBoxBean) {
        if (imageClickListener != null) imageClickListener.onImageClick(path, imageBoxBean);
      }

      @Override public void onImageLongClick(RecyclerView.ViewHolder holder, String path) {
        // Drag is started only here, because isLongPressDragEnabled returns false; the placeholder
        // cell is never picked up.
        if (!path.equals("noImage")) touchHelper.startDrag(holder);
      }
    });
    addPlaceholder = new ImageBoxBean("noImage", null);
    recyclerView.setLayoutManager(new FullyGridLayoutManager(getContext(), 3));

    GridSpacingItemDecoration gridSpacingItemDecoration = new GridSpacingItemDecoration(6);
    recyclerView.addItemDecoration(gridSpacingItemDecoration);

    recyclerView.setAdapter(adapter);
    touchHelper =
        new ItemTouchHelper(new ItemTouchHelper.Callback() {

          @Override public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

            // Grid managers get left/right dragging and any other manager up/down; swiping is
            // disabled either way, so onSwiped has nothing to do.
            if (ImageBoxView.this.recyclerView.getLayoutManager() instanceof GridLayoutManager) {
              dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
              swipeFlags = 0;
              return makeMovementFlags(dragFlags, swipeFlags);
            } else {

              dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
              swipeFlags = 0;
              return makeMovementFlags(dragFlags, swipeFlags);
            }
          }

          @Override
          public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            int fromPosition = viewHolder.getAdapterPosition();//得到拖动ViewHolder的position
            int toPosition = target.getAdapterPosition();//得到目标ViewHolder的position
            // Dropping onto the placeholder reports the move as handled without touching the list,
            // so the add cell stays last.
            if (images.get(toPosition).getPath().equals("noImage")) return true;//最后add按钮不能移动
            // Adjacent swaps shift every item in between by one place. Moving from 0 to 2 swaps
            // (0,1) then (1,2), so the dragged item ends at index 2 and the others move left.
            if (fromPosition < toPosition) {
              for (int i = fromPosition; i < toPosition; i++) {
                java.util.Collections.swap(images, i, i + 1);
              }
            } else {
              for (int i = fromPosition; i > toPosition; i--) {
                java.util.Collections.swap(images, i, i - 1);
              }
            }
            adapter.notifyItemMoved(fromPosition, toPosition);
            return true;
          }

          @Override public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
          }

          @Override public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
          }

          @Override public void clearView(RecyclerView recyclerView,
              RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // Resets the dragged cell's background to transparent once the drag ends.
            viewHolder.itemView.setBackgroundColor(0);
          }

          @Override public boolean isLongPressDragEnabled() {
            return false;
          }
        });
    touchHelper.attachToRecyclerView(recyclerView);

    addPlaceholder();

    refresh();
  }

  private void refresh() {
    adapter.notifyDataSetChanged();
  }

  public void addImage(String url, Bitmap bitmap) {
    // Removing the placeholder first means size counts only real images. With maxSize 9 and 8
    // images, the new one makes 9 and no placeholder is re-added; with 9 already, nothing is
    // added, but the listener still fires.
    images.remove(addPlaceholder);
    if (images.size() < maxSize) {
      ImageBoxBean imageBoxBean = new ImageBoxBean(url, bitmap);
      imageBoxBean.setGif(com.xinlan.imageeditlibrary.editimage.utils.ImageFileUtils.isGif(new File(url)));
      images.add(imageBoxBean);
      if (images.size() < maxSize) {
        addPlaceholder();
      }
    }
    if (sizeChangeListener != null) {
      sizeChangeListener.onSizeChanged(getImgs().size());
    }

    refresh();
  }

  public void updateImage(ImageBoxBean imageBoxBean) {
    // The bean must already be in images, matched by equals, because indexOf returns -1 otherwise
    // and get(-1) throws.
    int i = images.indexOf(imageBoxBean);
    images.get(i).setBitmap(imageBoxBean.getBitmap());
    images.get(i).setPath(imageBoxBean.getPath());
    if (sizeChangeListener != null) {
      sizeChangeListener.onSizeChanged(getImgs().size());
    }

    refresh();
  }

  public void setImages(ArrayList<Image> imageList) {
    // New entries are appended to the existing ones rather than replacing them; the placeholder
    // goes back at the end only while the total stays below maxSize.
    images.remove(addPlaceholder);
    for (Image image : imageList) {
      images.add(new ImageBoxBean(image.getUrl()));
    }
    if (images.size() < maxSize) {
      images.add(addPlaceholder);
    }
    if (sizeChangeListener != null) {
      sizeChangeListener.onSizeChanged(getImgs().size());
    }

    refresh();
  }

  private void addPlaceholder() {
    images.add(addPlaceholder);
  }

  public void removeImage(String url) {
    ImageBoxBean imageBoxBean = null;
    // Only the first entry whose path matches is removed; an unknown url leaves the list
    // unchanged, but both listeners are still called.
    for (ImageBoxBean box : images) {
      if (box.getPath().equals(url)) {
        imageBoxBean = box;
        break;
      }
    }
    if (imageBoxBean != null) {
      images.remove(imageBoxBean);
    }
    if (images.size() < maxSize) {
      // Removing and re-adding moves the placeholder to the end. When 9 full images drop to 8,
      // this puts the placeholder back, giving 9 entries.
      images.remove(addPlaceholder);
      addPlaceholder();
    }
    if (sizeChangeListener != null) {
      sizeChangeListener.onSizeChanged(getImgs().size());
    }
    if (imageRemovedListener != null) {
      imageRemovedListener.onImageRemoved(url);
    }
    refresh();
  }

  public void setImageEvent(OnImageClickListener imageClickListener) {
    this.imageClickListener = imageClickListener;
  }

  public void setOnSizeChangeEvent(OnSizeChangeListener sizeChangeEvent) {
    this.sizeChangeListener = sizeChangeEvent;
  }

  public ImageBoxView setOnImageRemovedListener(
      OnImageRemovedListener imageRemovedListener) {
    this.imageRemovedListener = imageRemovedListener;
    return this;
  }

  public ArrayList<String> getImgs() {
    ArrayList<String> imgs = new ArrayList<>();
    for (ImageBoxBean imageBoxBean : images) {
      // Skips the placeholder, so the returned paths and every reported size count only real
      // images.
      if (!imageBoxBean.equals(addPlaceholder)) {
        imgs.add(imageBoxBean.getPath());
      }
    }
    return imgs;
  }

  public boolean hasImages() {
    ArrayList<String> imgs = getImgs();
    return imgs != null && imgs.size() > 0;
  }

  public interface OnImageClickListener {
    void onImageClick(String url, ImageBoxBean imageBoxBean);
  }

  public interface OnSizeChangeListener {
    void onSizeChanged(int imageCount);
  }

  public interface OnImageRemovedListener {
    void onImageRemoved(String imageUrl);
  }

  /**
   * The spanCount passed in is stored, but the offsets below read the span count from the
   * GridLayoutManager instead.
   */
  public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    int horizontalSpacing = 6;
    int verticalSpacing = 20;

    public GridSpacingItemDecoration(int spanCount) {
      this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
        RecyclerView.State state) {


      // The parent must use a GridLayoutManager, or this cast throws.
      GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();

      int count = layoutManager.getItemCount();
      // column is the number of items left over in the last, partly filled row; 0 means that row
      // is full. For example, with count 7 and getSpanCount() 3, column is 1 and only occupyPosition 6 gets
      // bottom spacing. With count 6, column is 0, so occupyPosition 3–5 get it.
      int column = count % layoutManager.getSpanCount();
      int occupyPosition = parent.getChildAdapterPosition(view);
      if (layoutManager.getOrientation() == LinearLayout.VERTICAL) {
        if (column == 0
            && occupyPosition > count - layoutManager.getSpanCount() - 1) {
          outRect.bottom = verticalSpacing;
        } else if (column != 0 && occupyPosition > count - column - 1) {
          outRect.bottom = verticalSpacing;
        }


        // The last column gets right spacing in addition to the left spacing every cell gets; with
        // 3 spans, position 2 qualifies because (2+1)%3 is 0.
        if ((occupyPosition + 1) % layoutManager.getSpanCount() == 0) {
          outRect.right = horizontalSpacing;
        }
        outRect.top = verticalSpacing;
        outRect.left = horizontalSpacing;
      } else {
        // For horizontal grids the same tests apply with the axes swapped: the last group gets
        // right spacing and the end of each span gets bottom spacing.
        if (column == 0
            && occupyPosition > count - layoutManager.getSpanCount() - 1) {
          outRect.right = horizontalSpacing;
        } else if (column != 0 && occupyPosition > count - column - 1) {
          outRect.right = horizontalSpacing;
        }


        if ((occupyPosition + 1) % layoutManager.getSpanCount() == 0) {
          outRect.bottom = verticalSpacing;
        }
        outRect.top = verticalSpacing;
        outRect.left = horizontalSpacing;
      }
    }
  }
}
