/*
 * Lays out image cards (SecretCardImageView) and makes each card's tap open ImagesActivity at that
 * card's position. setImages keeps both lists in fields, cuts them into rows of one to three with
 * subList, and builds each row with createRow and createCard, stacking the rows vertically. The
 * click listeners read the images and originalImages fields when tapped, not when built, so a
 * later setImages call changes what earlier cards open. addImageCard and addImagePair instead
 * switch the box to horizontal and add cards straight to it, each with its own click data.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.secret;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.belvinia.mifengapp.mifeng.models.entities.Image;
import com.belvinia.mifengapp.mifeng.ui.activities.ImagesActivity;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageBox extends LinearLayout {
    protected static final Logger logger = LoggerFactory.getLogger(ImageBox.class);

    private Context context;
    private int style;
    private ArrayList<Image> images;
    private ArrayList<Image> originalImages;

    public ImageBox(Context context, int style) {
        super(context);
        this.context = context;
        this.style = style;
        this.setOrientation(LinearLayout.VERTICAL);
    }

    public ImageBox(Context context) {
        super(context);
        this.context = context;
        this.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Builds one centered row, horizontal by LinearLayout's default; the card count comes from
     * originalImages, so secureImages must be at least as long. index is the row's offset in the
     * full list, so a row starting at 4 with three cards gives them positions 4, 5 and 6.
     */
    private LinearLayout createRow(ArrayList<Image> secureImages, ArrayList<Image> originalImages, int index) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setGravity(Gravity.CENTER);

        int count = originalImages.size();

        for (int i = 0; i < count; i++) {
            linearLayout.addView(createCard(secureImages.get(i), originalImages.get(i), index + i, count));
        }

        return linearLayout;
    }

    /**
     * Copies count elements starting at index into a new list; throws IndexOutOfBoundsException if
     * the list has fewer than index + count elements.
     */
    private ArrayList<Image> subList(ArrayList<Image> images, int index, int count) {
        ArrayList<Image> arrayList = new ArrayList<>();

        for (int i = index; i < index + count; i++) {
            arrayList.add(images.get(i));
        }
        return arrayList;
    }

    /**
     * lineSize tells the card how many share its row; position is its index in the full lists
     * passed to ImagesActivity.
     */
    private View createCard(Image secureImage, Image original, final int position, final int lineSize) {
        SecretCardImageView imageView = new SecretCardImageView(context,style);
        imageView.setLineSize(lineSize);
        imageView.setImages(secureImage, original);

        imageView.imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagesActivity.launchWithImages(context, images, originalImages, position);
            }
        });

        return imageView;
    }

    /**
     * originalImages must be at least as long as secureImages; an empty secureImages adds no rows,
     * and new rows are added after any views already in the box.
     */
    public void setImages(ArrayList<Image> secureImages, ArrayList<Image> originalImages, int size) {
        images = secureImages;
        this.originalImages = originalImages;
        int total = secureImages.size();
        int index = 0;

        while (total > 0) {
            // Rows take two images until the remainder divides by three, then three; a lone image
            // gets a row of one. For example,
            // 7 images give rows of 2, 2, 3; 5 give 2, 3; 4 give 2, 2.
            int localSize = total == 1 ? 1 : (total % 3 != 0 ? 2 : 3);
            // Passing index keeps card positions counting across rows instead of restarting at
            // zero in each row.
            LinearLayout linearLayout = createRow(subList(secureImages, index, localSize), subList(originalImages, index,
                    localSize), index);
            total = total - localSize;
            index = index + localSize;

            addView(linearLayout);
        }
    }

    /**
     * 添加单个图片
     */
    public void addImageCard(final Image secureImage, final Image original, boolean singeMode){
        // Single mode lays the box out horizontally; the tap opens the viewer by the two images'
        // URLs and the original's id rather than by list and position.
        setOrientation(LinearLayout.HORIZONTAL);
        SecretCardImageView imageView = new SecretCardImageView(context,style);
        imageView.setSingeMode(singeMode);
        imageView.setImages(secureImage, original);
        imageView.imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagesActivity.launchWithUrls(context,secureImage.getUrl(),original.getUrl(),original.getId());
            }
        });
        setGravity(Gravity.CENTER);
        addView(imageView);
    }

    /**
     * 添加一对图片
     */
    public void addImagePair(final Image origImage1, final Image origImage2) {
        // Nothing is added unless both images are present.
        if (origImage1 != null && origImage2 != null) {
            setGravity(Gravity.CENTER);
            setOrientation(LinearLayout.HORIZONTAL);
            final ArrayList<Image> pair = new ArrayList<>();
            pair.add(origImage1);
            pair.add(origImage2);
            for (int i = 0; i < 2; i++) {
                if (pair.get(i) == null) {
                    continue;
                }
                SecretCardImageView imageView = new SecretCardImageView(context, style);
                // Each card is sized as one of two in a row.
                imageView.setLineSize(2);
                // The same image serves as both the secure and the original image, and pair is
                // passed as both lists on tap, with index choosing which one opens first.
                imageView.setImages(pair.get(i), pair.get(i));
                final int index = i;
                imageView.imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImagesActivity.launchWithImages(context, pair, pair, index);
                    }
                });
                addView(imageView);
            }
        }
    }
}
