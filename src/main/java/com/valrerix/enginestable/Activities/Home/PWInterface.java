/*
 * Callbacks for home-screen project pages: creation done, refresh, open editor, new-project
 * dialog, and deletion by position.
 */
package com.valrerix.enginestable.Activities.Home;

import cn.pedant.SweetAlert.SweetAlertDialog;

public interface PWInterface {

    void OnCreationFinish(SweetAlertDialog sweetAlertDialog);

    void refreshList();

    void openEditor();

    void newProjectDialog();

    void onDeleted(int position);
}
