/*
 * Orders treasures by their boxed distance values and returns only -1, 0 or 1.
 */
package com.rennofen.incitee.client.treasures.comparator;

import com.rennofen.tastyclient.test.model.Treasure;

import java.util.Comparator;

/**
 * Orders treasures by ascending distance. Treasures without a distance come last, equal among themselves.
 */
public class TreasureDistanceComparator implements Comparator<Treasure> {

    @Override
    public int compare(Treasure lhs, Treasure rhs) {
        int result = 0;
        // When both distances are present, 3 vs 5 gives -1, 5 vs 3 gives 1, and equal values keep
        // 0.
        if (lhs.getDistance() != null && rhs.getDistance() != null) {
            if (lhs.getDistance() < rhs.getDistance()) {
                result = -1;
            } else if (!lhs.getDistance().equals(rhs.getDistance())) {
                result = 1;
            }
        } else if (lhs.getDistance() != null || rhs.getDistance() != null) {
            // When exactly one is null, a null left side gives 1 and a null right side gives -1;
            // two nulls fall through to 0.
            result = lhs.getDistance() == null ? 1 : -1;
        }
        return result;
    }

}
