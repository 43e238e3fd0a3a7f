package com.bravotec.paplib.model;

/**
 * The picture length that relative sizes are measured against (see Model.getPictureScaling).
 * The names with a 2 stand for half of that length.
 */
public enum PictureReferential {
    HEIGHT, WIDTH, MAX_WIDTH_HEIGHT, MIN_WIDTH_HEIGHT, DIAGONAL, HEIGHT2, WIDTH2
}
