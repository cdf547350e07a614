/*
 * Callback contract that hands a finished SweetAlertDialog to its implementer.
 */
package com.valrerix.enginestable.Activities.Home.Fragments.Projects;

import cn.pedant.SweetAlert.SweetAlertDialog;

public interface FragmentToGeneric {
    void  onFinished(SweetAlertDialog sweetAlertDialog);
}
