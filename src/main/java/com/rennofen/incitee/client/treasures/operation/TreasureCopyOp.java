/*
 * Uploads the input treasure. If an image is attached, it is uploaded first under the treasure's
 * id and its returned location becomes the icon URL. Otherwise the treasure's existing icon URL is
 * kept. The treasure is marked SAVED and uploaded only when an icon location exists. Unlike the
 * other operations, exceptions are logged and swallowed, so a failure simply returns false.
 */
package com.rennofen.incitee.client.treasures.operation;

import android.content.Context;
import android.util.Log;

import com.rennofen.incitee.client.operation.AbstractOperation;
import com.rennofen.incitee.client.operation.Operation;
import com.rennofen.incitee.client.operation.OperationException;
import com.rennofen.incitee.client.treasures.operation.model.UploadInput;
import com.rennofen.incitee.client.treasures.service.TreasureUploadService;
import com.rennofen.incitee.client.treasures.service.TreasureUploadServiceImpl;
import com.rennofen.tastyclient.test.model.Treasure;

public class TreasureCopyOp extends AbstractOperation<UploadInput, Boolean> implements Operation<UploadInput, Boolean> {
    public TreasureCopyOp(Context context) {
        super(context);
    }

    @Override
    public Boolean execute() throws OperationException {
        Boolean output = false;
        // The init and end messages are logged at error level, not debug.
        Log.e("TreasureCopyOp.execute", "init");
        try {
            if (this.input != null && this.input.getTreasure()!=null) {
                TreasureUploadService treasureService = new TreasureUploadServiceImpl(context);
                // Upload image file
                String imageLocation = this.input.getTreasure().getIconURL();
                // Without an attached image, the current icon URL is reused as is.
                if (this.input.getTreasureImage() != null) {
                    imageLocation = treasureService.uploadImage(this.input.getTreasure().getId(),
                            this.input.getTreasureImage());
                }

                // If there is no image and no existing icon URL, or if the image upload returns
                // null, nothing is uploaded and false is returned.
                if (imageLocation != null) {
                    // The input's treasure is changed before the upload, so the caller sees the
                    // new icon URL and SAVED state even if uploadTreasure fails.
                    this.input.getTreasure().setIconURL(imageLocation);
                    this.input.getTreasure().setState(Treasure.TreasureState.SAVED.value());
                    output = treasureService.uploadTreasure(this.input.getTreasure());
                }
            }
        } catch (Exception e) {
            // The error is not rethrown, so callers cannot tell an exception apart from a plain
            // false.
            Log.e("TreasureCopyOp.execute", "Error " + e.getMessage());
        }

        Log.e("TreasureCopyOp.execute", "end");

        return output;
    }
}
