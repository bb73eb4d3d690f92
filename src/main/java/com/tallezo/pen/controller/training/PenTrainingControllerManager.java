/*
 * Holds one process-wide training controller in a static field. It is null until set, and passing
 * null clears it, so the training commands fall back or print their warning.
 */
package com.tallezo.pen.controller.training;

public class PenTrainingControllerManager
{
    private static PenTrainingController controller = null;

    private PenTrainingControllerManager()
    {}

    public static void setActiveController(PenTrainingController newController) {
        controller = newController;
    }

    public static PenTrainingController getActiveController() {
        return controller;
    }
}
