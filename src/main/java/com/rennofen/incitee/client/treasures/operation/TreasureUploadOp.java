/*
 * Uploads a new treasure with its image. The bitmap goes up first under the treasure's id, and
 * only when that yields an address is the treasure given it as icon URL, marked SAVED and sent.
 * Any exception is logged and becomes a false result instead of propagating.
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

public class TreasureUploadOp extends AbstractOperation<UploadInput,Boolean> implements Operation<UploadInput,Boolean> {

    public TreasureUploadOp(Context context) {
        super(context);
    }

    @Override
    public Boolean execute() throws OperationException {

        Boolean output = false;

        Log.e("TreasureUploadOp.execute", "init");

        try {
            // All three must be present; a missing input, treasure or image returns false with
            // nothing uploaded.
            if (input != null && input.getTreasure() != null && input.getTreasureImage() != null) {

                TreasureUploadService treasureUploadService = new TreasureUploadServiceImpl(context);

                String image = treasureUploadService.uploadImage(input.getTreasure().getId(), input.getTreasureImage());

                // A null address means no stored image, so the treasure itself is not sent.
                if(image != null) {
                    // Set before the upload so the sent treasure carries the new image address.
                    input.getTreasure().setIconURL(image);
                    input.getTreasure().setState(Treasure.TreasureState.SAVED.value());
                    output = treasureUploadService.uploadTreasure(input.getTreasure());
                }
            }
        } catch (Exception e) {
            Log.e("TreasureUploadOp.execute","Error " + e.getMessage());
        }

        Log.e("TreasureUploadOp.execute", "end");

        return output;
    }
}
