/*
 * Holds one process-wide ConfirmDialogController that SDK code fetches through getInstance after
 * an app has registered a concrete subclass with setInstance. getInstance throws SDKException
 * until then. Subclasses show either a one-button dialog that reports through SimpleCallback, or a
 * two-button dialog that reports confirm or cancel through ChoiceCallback.
 */
package com.ralnevan.android;

import com.ralnevan.android.lang.SDKException;

/**
 * A controller for a generic confirmation dialog.
 */
public abstract class ConfirmDialogController {
  private static ConfirmDialogController instance = null;

  /**
   * @throws SDKException if no instance has been set yet
   */
  public static ConfirmDialogController getInstance() throws SDKException {
    if (instance == null) {
      throw new SDKException("ConfirmDialogController is not initialized yet.");
    }
    return instance;
  }

  /**
   * Adopt a ConfirmDialogController instance as the singleton shared instance.
   *
   * @param controller A ConfirmDialogController instance for this class to delegate to.
   */
  public static void setInstance(ConfirmDialogController controller) {
    // Replaces any earlier controller; passing null makes getInstance throw again.
    instance = controller;
  }
  
  public interface SimpleCallback {
    public void onConfirm();
  }
  
  public interface ChoiceCallback {
    public void onConfirm();
    public void onCancel();
  }

  public abstract void showConfirm(String title, String message,
                                   String buttonTitle, SimpleCallback callback);

  public abstract void showChoiceDialog(String title, String message, String primary,
                                        String secondary, ChoiceCallback callback);
};
