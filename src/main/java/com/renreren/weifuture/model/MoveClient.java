package com.renreren.weifuture.model;

import com.renreren.weifuture.data.Point;

/**
 * Turns the pose model's output into key points.
 */
public class MoveClient {

    /**
     * Reads pointCount rows of valuesPerPoint floats, each row starting with (y, x, score), as the
     * pose model writes them. modelVariant and the flag take no part in the decoding.
     */
    public Point[] pointProcess(float[] output, int valuesPerPoint, int pointCount, int modelVariant, boolean flag) {
        Point[] points = new Point[pointCount];
        for (int i = 0; i < pointCount; i++) {
            int row = i * valuesPerPoint;
            points[i] = new Point(output[row + 1], output[row], output[row + 2]);
        }
        return points;
    }
}
