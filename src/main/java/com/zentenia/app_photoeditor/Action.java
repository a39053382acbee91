/*
 * Mutable value holder pairing an x,y position with two integer codes: a mode and a touch action.
 */
package com.zentenia.app_photoeditor;

public class Action {
    public float x;
    public float y;
    public int mode;
    public int touchAction;

    public Action(float x, float y, int mode, int touchAction) {
        this.x = x;
        this.y = y;
        this.mode = mode;
        this.touchAction = touchAction;
    }
}
