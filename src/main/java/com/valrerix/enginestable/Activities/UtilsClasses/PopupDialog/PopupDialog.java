/*
 * Wraps one SweetAlertDialog that is built on first use and reconfigured per request as an error,
 * warning, plain message, progress or success dialog before being shown. Each public show method
 * builds the dialog if there is none, calls the matching change method, then shows it. A button
 * press or cancel handled by the listeners these methods attach first calls dimiss. That marks the
 * dialog dismissed so the next change method builds a fresh one, then reports the outcome to a
 * per-call listener if one was given, else to the field listener.
 */
package com.valrerix.enginestable.Activities.UtilsClasses.PopupDialog;

import android.content.Context;
import android.content.DialogInterface;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class PopupDialog {

    /**
     * Single dialog reused across calls; null until the first show call, after destroy, or when
     * construction fails.
     */
    private SweetAlertDialog sweetAlertDialog;

    public Context context;
    /**
     * Receives outcomes when a show call passes no listener of its own; error and success dialogs
     * report only to this one.
     */
    private Listener listener;

    /**
     * The dialog is not built here; the first show call builds it from this context.
     */
    public PopupDialog(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setListener(Listener listener){
        this.listener = listener;
    }

    /**
     * Both branches configure and show; the first only builds the dialog beforehand.
     */
    public void showError(String tittle, String message, String okText) {
        if (sweetAlertDialog == null) {
            createDialog();
            changeToError(tittle, message, okText);
            show();
        } else {
            changeToError(tittle, message, okText);
            show();
        }
    }

    /**
     * Passes an empty cancel text, so no cancel button is configured and outcomes go to the field
     * listener.
     */
    public void showAlert(String tittle, String message, String okText){
        if (sweetAlertDialog == null) {
            createDialog();
            changeToAlert(tittle, message, okText, "");
            show();
        } else {
            changeToAlert(tittle, message, okText,"");
            show();
        }
    }

    public void showAlert(String tittle, String message, String okText, String cancelText) {
        if (sweetAlertDialog == null) {
            createDialog();
            changeToAlert(tittle, message, okText, cancelText);
            show();
        } else {
            changeToAlert(tittle, message, okText, cancelText);
            show();
        }
    }

    /**
     * The given listener, if not null, receives this dialog's outcomes instead of the field
     * listener.
     */
    public void showAlert(String tittle, String message, String okText, String cancelText, Listener listener) {
        if (sweetAlertDialog == null) {
            createDialog();
            changeToAlert(tittle, message, okText, cancelText, listener);
            show();
        } else {
            changeToAlert(tittle, message, okText, cancelText, listener);
            show();
        }
    }

    public void showMessage(String tittle, String message, String okText, String cancelText,Listener listener) {
        if (sweetAlertDialog == null) {
            createDialog();
            changeToMessage(tittle, message, okText, cancelText, listener);
            show();
        } else {
            changeToMessage(tittle, message, okText, cancelText, listener);
            show();
        }
    }

    /**
     * Delegates with no per-call listener, so outcomes go to the field listener.
     */
    public void showMessage(String tittle, String message, String okText, String cancelText) {
        showMessage(tittle, message, okText, cancelText, null);
    }

    /**
     * The dialog cannot be closed by an outside touch and gets no click listeners from this call;
     * close it with dimiss.
     */
    public void showProgress(String tittle, String message){
        if (sweetAlertDialog == null) {
            createDialog();
            changeToProgress(tittle, message);
            show();
        } else {
            changeToProgress(tittle, message);
            show();
        }
    }

    public void showSuccess(String tittle, String message, String okText){
        if (sweetAlertDialog == null) {
            createDialog();

            changeToSuccess(tittle,message,okText);

            show();
        } else {
            changeToSuccess(tittle,message,okText);
            show();
        }
    }

    /**
     * Does nothing if the dialog could not be built; a failing show is printed, not thrown.
     */
    private void show() {
        if (sweetAlertDialog != null) {
            try {
                sweetAlertDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void changeToProgress(String tittle, String message) {

        // After dimiss the old instance is replaced by a new one before reconfiguring, the same
        // step every change method takes.
        if (dimissed) {
            createDialog();
            dimissed = false;
        }

        if (sweetAlertDialog != null) {
            try {
                sweetAlertDialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
                sweetAlertDialog.setTitle(tittle);
                sweetAlertDialog.setContentText(message);
                // This method replaces none of the click or cancel listeners, so any set by an
                // earlier change on the same instance stay attached.
                sweetAlertDialog.setConfirmText("");
                sweetAlertDialog.setCanceledOnTouchOutside(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void changeToError(String tittle, String message, String okText) {

        // Cria o dialog
        try {
            if (dimissed) {
                createDialog();
                dimissed = false;
            }
        }catch (Exception e){e.printStackTrace();}

        if (sweetAlertDialog != null) {

            try {
                sweetAlertDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                sweetAlertDialog.setTitle(tittle);
                sweetAlertDialog.setContentText(message);
                sweetAlertDialog.setConfirmText(okText);
                // Touching outside cancels the dialog, which runs the OnCancelListener set below.
                sweetAlertDialog.setCanceledOnTouchOutside(true);
            }catch (Exception e){e.printStackTrace();}

            // Listener
            sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog dialog) {
                    // dimiss runs first, so if the listener opens another dialog the flag is
                    // already set and a new instance is built instead of reconfiguring the one
                    // animating out.
                    dimiss();
                    listenerOn();
                }
            });

            sweetAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dimiss();
                    listenerOn();
                }
            });
        }
    }

    private void changeToMessage(String tittle, String message, String okText, String cancelText) {
        changeToMessage(tittle, message, okText, cancelText,null);
    }

    /**
     * A non-null dialogListener takes every outcome. Otherwise confirm goes to the field
     * listener's onOk, and both the cancel button and a cancel such as an outside touch go to its
     * onCancel.
     */
    private void changeToMessage(String tittle, String message, String okText, String cancelText, Listener dialogListener) {
        // Cria o dialog
        if (dimissed) {
            createDialog();
            dimissed = false;
        }


        if (sweetAlertDialog != null) {

            try {
                sweetAlertDialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                sweetAlertDialog.setTitle(tittle);
                sweetAlertDialog.setContentText(message);
                sweetAlertDialog.setConfirmText(okText);
                sweetAlertDialog.setCancelText(cancelText);
                sweetAlertDialog.setCanceledOnTouchOutside(true);
            }catch (Exception e){e.printStackTrace();}

            // Listener
            sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog dialog) {
                    dimiss();

                    if (dialogListener != null)
                        dialogListener.onOk();
                    else
                        listenerOn();
                }
            });

            sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog dialog) {
                    dimiss();

                    if (dialogListener != null)
                        dialogListener.onCancel();
                    else
                        listenerCancel();
                }
            });


            // Listener
            sweetAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dimiss();
                    if (dialogListener != null)
                        dialogListener.onCancel();
                    else
                        listenerCancel();

                }
            });
        }
    }

    /**
     * cancelText must not be null, since isEmpty is called outside any try block. An empty string,
     * as the three-argument showAlert passes, skips setting the cancel text and cancel click
     * listener.
     */
    private void changeToAlert(String tittle, String message, String okText, String cancelText, Listener dialogListener) {

        if (dimissed) {
            createDialog();
            dimissed = false;
        }


        if (sweetAlertDialog != null) {
            try {
                sweetAlertDialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
                sweetAlertDialog.setTitle(tittle);
                sweetAlertDialog.setContentText(message);
                sweetAlertDialog.setConfirmText(okText);
                sweetAlertDialog.setCanceledOnTouchOutside(true);
            }catch (Exception e){e.printStackTrace();}


            // Listener
            sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog dialog) {
                    dimiss();
                    if (dialogListener != null)
                        dialogListener.onOk();
                    else
                        listenerOn();
                }
            });

            // Listener
            if (!cancelText.isEmpty()){

                sweetAlertDialog.setCancelText(cancelText);

                sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog dialog) {
                        dimiss();
                        if (dialogListener != null)
                            dialogListener.onCancel();
                        else
                            listenerCancel();
                    }
                });

            }


            // Listener
            sweetAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dimiss();
                    if (dialogListener != null)
                        dialogListener.onCancel();
                    else
                        listenerCancel();
                }
            });
        }
    }

    private void changeToAlert(String tittle, String message, String okText, String cancelText) {
        changeToAlert(tittle,message,okText,cancelText,null);
    }

    /**
     * Like error dialogs, success dialogs report confirm and cancel alike as onOk to the field
     * listener.
     */
    private void changeToSuccess(String tittle, String message, String okText) {

        if (dimissed) {
            createDialog();
            dimissed = false;
        }

        if (sweetAlertDialog != null) {
            try {
                sweetAlertDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                sweetAlertDialog.setTitle(tittle);
                sweetAlertDialog.setContentText(message);
                sweetAlertDialog.setConfirmText(okText);
                sweetAlertDialog.setCanceledOnTouchOutside(true);
            }catch (Exception e){e.printStackTrace();}


            // Listener
            sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog dialog) {
                    dimiss();
                    listenerOn();
                }
            });

            sweetAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dimiss();
                    listenerOn();
                }
            });
        }

    }

    /**
     * The initial type is replaced by the change method each caller runs next; a failure leaves
     * the previous instance, or null, in place.
     */
    private void createDialog() {
        try {
            sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
        }catch (Exception e){e.printStackTrace();}

    }

    private void listenerOn() {
        if (listener != null)
            listener.onOk();
    }
    private void listenerCancel() {
        if (listener != null)
            listener.onCancel();
    }

    /**
     * Set by dimiss and cleared by the next change method once it builds a replacement; false
     * until the first dismissal.
     */
    private boolean dimissed;

    /**
     * Setting the flag before dismissing means the next show rebuilds the dialog even if
     * dismissWithAnimation throws. Called directly, it notifies no listener.
     */
    public void dimiss() {
        try {
            dimissed = true;
            if (sweetAlertDialog != null)
                sweetAlertDialog.dismissWithAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the context, field listener and dialog reference without dismissing the dialog.
     */
    public void destroy(){
        context = null;
        listener = null;
        sweetAlertDialog = null;
    }
}
