package com.rennofen.incitee.client.treasures.operation;

import android.content.Context;
import android.util.Log;

import com.rennofen.incitee.client.operation.AbstractOperation;
import com.rennofen.incitee.client.operation.Operation;
import com.rennofen.incitee.client.operation.OperationException;
import com.rennofen.incitee.client.treasures.operation.model.UploadInput;
import com.rennofen.incitee.client.treasures.service.TreasureService;
import com.rennofen.incitee.client.treasures.service.TreasureServiceImpl;
import com.rennofen.incitee.client.treasures.service.TreasureUploadService;
import com.rennofen.incitee.client.treasures.service.TreasureUploadServiceImpl;
import com.rennofen.tastyclient.test.model.Treasure;

/**
 * Replaces a treasure: uploads the new image if one was given, then, once an icon address is
 * known, deletes the treasure and uploads it again with that address. Returns false on any failure.
 */
public class TreasureModifyOp extends AbstractOperation<UploadInput,Boolean> implements Operation<UploadInput,Boolean> {

    public TreasureModifyOp(Context context) {
        super(context);
    }

    @Override
    public Boolean execute() throws OperationException {

        Boolean output = Boolean.valueOf(false);

        Log.e("TreasureModifyOp.execute","init");

        // Every exception, including ServiceException from either service, is logged and turned
        // into a false result, so OperationException is never thrown here.
        try {
            // Null input or a null treasure returns false without any service call.
            if (input != null && input.getTreasure() != null) {

                TreasureUploadService treasureUploadService = new TreasureUploadServiceImpl(context);
                TreasureService treasureService = new TreasureServiceImpl(context);

                //FIRST: UPLOAD TREASURE IMAGE IF CHANGED AND RETRIEVE ITS FINAL ADDRESS
                String addressImage = input.getTreasure().getIconURL();
                // A null image keeps the current icon URL, so an unchanged image is not uploaded
                // again.
                if(input.getTreasureImage() != null) {
                    addressImage = treasureUploadService.uploadImage(input.getTreasure().getId(), input.getTreasureImage());
                }
                //SECOND: DELETE TREASURE, THIRD: UPLOAD THE TREASURE WITH STRING ADDRESS
                if(addressImage != null) {
                    // Reached only when an address exists; otherwise output stays false and the
                    // treasure is not deleted.
                    treasureService.delete(input.getTreasure());
                    input.getTreasure().setIconURL(addressImage);
                    input.getTreasure().setState(Treasure.TreasureState.SAVED.value());
                    output = treasureUploadService.uploadTreasure(input.getTreasure());
                }
            }
        } catch (Exception e) {
            Log.e("TreasureModifyOp.execute","Error " + e.getMessage());
        }

        Log.e("TreasureModifyOp.execute","end");

        return output;
    }
}
