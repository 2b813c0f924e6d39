// Stand-in for Facebook's share SDK (a sign-in/social service): share reports each photo's size and caption.
package com.facebook.share;

import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

public class ShareApi {
    private final SharePhotoContent content;

    public ShareApi(SharePhotoContent content) {
        this.content = content;
    }

    public void share(Object callback) {
        for (SharePhoto photo : content.getPhotos()) {
            System.out.println("Shared photo " + (photo.getBitmap() == null ? "none"
                    : photo.getBitmap().getWidth() + "x" + photo.getBitmap().getHeight())
                    + ", caption: " + photo.getCaption());
        }
    }
}
