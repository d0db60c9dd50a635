/*
 * Shows a two-button confirmation dialog whose message and button labels come from the fragment
 * arguments under "message", "positiveName" and "negativeName". onAttach binds the host Activity
 * as the ConfirmListener. Each button passes the fragment itself to the listener, so a host
 * showing several dialogs can tell them apart. Arguments must be set before the dialog is created,
 * because onCreateDialog reads getArguments() with no null check.
 */
package red.lilu.autotracks.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

public class ConfirmDialogFragment extends DialogFragment {
    public interface ConfirmListener {
        public void onPositiveClick(DialogFragment dialog);
        public void onNegativeClick(DialogFragment dialog);
    }

    /**
     * Set only in onAttach, so it is null until the fragment is attached.
     */
    ConfirmListener listener;

    // 当Activity包含这个Dialog时,必须实现ConfirmListener接口!
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast failure is rethrown with the host's name, so a host that lacks the interface
        // fails at attach time rather than on a button click.
        try {
            // 通过强制转型获得在Activity中的实例
            listener = (ConfirmListener) activity;
        } catch (ClassCastException e) {
            // 如果Activity没有实现ConfirmListener接口,则抛出异常
            throw new ClassCastException(activity.toString()
                    + " must implement ConfirmListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // If no arguments were set this Bundle is null, and the first getString throws a
        // NullPointerException.
        Bundle bundle = getArguments();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(bundle.getString("message"))
                .setPositiveButton(bundle.getString("positiveName"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPositiveClick(ConfirmDialogFragment.this);
                    }
                })
                .setNegativeButton(bundle.getString("negativeName"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        listener.onNegativeClick(ConfirmDialogFragment.this);
                    }
                });
        return builder.create();
    }
}
