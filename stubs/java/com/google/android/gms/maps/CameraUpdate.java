/* Stand-in for Google Maps (a renderer and Google's service): a camera move, applied to the map's current camera. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

import java.util.function.UnaryOperator;

public final class CameraUpdate {
    private final UnaryOperator<CameraPosition> move;

    CameraUpdate(UnaryOperator<CameraPosition> move) {
        this.move = move;
    }

    CameraPosition apply(CameraPosition current) {
        return move.apply(current);
    }
}
