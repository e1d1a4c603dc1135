package com.renreren.weifuture.data;

/**
 * One key point of a pose: its position as the model gives it, and its score.
 */
public class Point {
    public float x;
    public float y;
    public float score;

    public Point(float x, float y, float score) {
        this.x = x;
        this.y = y;
        this.score = score;
    }
}
