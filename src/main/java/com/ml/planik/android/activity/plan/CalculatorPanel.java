/*
 * Hosts the calculator keypad in a panel and links it to the plan. show2 opens the panel for one
 * indexed value. The keypad's confirmed number is written back through the ChoiceController, which
 * returns the value actually applied. If the plan could trigger an action when the panel opened,
 * hiding the visible panel triggers it.
 */
package com.ml.planik.android.activity.plan;

import android.app.Activity;
import android.view.View;

import app.tools.PlanController;

import app.collision.Project;

import annotation.AppSettings;

public class CalculatorPanel implements CalculatorKeypad.CalculatorListener {
    private final View panelView;
    private final CalculatorKeypad keypad;

    private final PlanController plan;
    private final SelectionPanel.ChoiceController planListener;
    /**
     * Index given to show2. It is used both to read and to write the value through planListener.
     */
    private int selectedIndex;
    /**
     * Taken from plan.canTriggerAction when the panel opens, and checked again when it is hidden.
     */
    private boolean dirty;

    public CalculatorPanel(final Activity activity, final PlanController plan, final SelectionPanel.ChoiceController callback) {
        panelView = activity.findViewById(R.id.calculatorPanel);
        keypad = new CalculatorKeypad(activity, panelView, this, true);
        this.plan = plan;
        this.planListener = callback;

        panelView.setVisibility(View.GONE);
    }

    @Override
    public void cancel() {
        // When selectOwner returns false, the panel is hidden at once without animation.
        if (!planListener.selectOwner()) {
            hide(false);
        }
    }

    /**
     * Returns whether the panel was visible. With animate true the panel is not hidden here;
     * selectOwner is called instead.
     */
    public boolean hide(final boolean animate) {
        boolean returnValue = (panelView.getVisibility() == View.VISIBLE);

        if (returnValue && dirty) {
            plan.triggerAction();
        }
        if (animate) {
            planListener.selectOwner();
        } else {
            panelView.setVisibility(View.GONE);
        }
        return returnValue;
    }

    public void show2(final int key, final Project.LayoutMode mode, final boolean allowZero, final boolean allowNegative) {
        if (planListener == null) {
            throw new IllegalStateException();
        }
        selectedIndex = key;
        keypad.open(mode, false, allowZero, allowNegative);
        panelView.setVisibility(View.VISIBLE);
        dirty = plan.canTriggerAction();
    }

    @Override
    public double adjustValue(final double value) {
        return this.planListener.setValue(selectedIndex, value, true);
    }

    @Override
    public double getCurrentValue(boolean isDot) {
        return this.planListener.valueAt(selectedIndex);
    }

    @Override
    public void onUnitChanged(final Project.LayoutMode newUnit, final boolean isNewDefault) {
        this.plan.setUnitSystem(newUnit);
    }

    @Override
    public void onBluetooth() {
        this.plan.confirmExit(true);
    }

    public boolean applyValue(final double use) {
        boolean returnValue = (panelView.getVisibility() == View.VISIBLE);
        if (returnValue) {
            // The value is submitted through the keypad's OK path only when AppSettings.animated
            // is set. Otherwise it is only displayed.
            keypad.setValue(use, AppSettings.animated);
        }
        return returnValue;
    }
}
