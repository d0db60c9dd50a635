/*
 * Asks the user to turn on GPS, with fixed title, message and button labels, and reports the
 * choice to the host Activity through OpenGpsListener. It extends the framework
 * android.app.DialogFragment, not the support one, so it must be shown with the framework
 * FragmentManager.
 */
package red.lilu.autotracks.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

public class OpenGpsDialogFragment extends DialogFragment {
    public interface OpenGpsListener {
        public void onPositiveClick(DialogFragment dialog);

        public void onNegativeClick(DialogFragment dialog);
    }

    /**
     * Assigned only in onAttach; the click handlers depend on it being set.
     */
    OpenGpsListener listener;

    // 当Activity包含这个Dialog时,必须实现OpenGpsListener接口!
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement OpenGpsListener fails here with a message naming it.
        try {
            // 通过强制转型获得在Activity中的实例
            listener = (OpenGpsListener) activity;
        } catch (ClassCastException e) {
            // 如果Activity没有实现OpenGpsListener接口,则抛出异常
            throw new ClassCastException(activity.toString()
                    + " must implement OpenGpsListener");
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("GPS没有打开！")
                .setMessage("获得准确轨迹需要使用GPS！")
                .setPositiveButton("前去打开", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The fragment itself is passed, so the host can dismiss it or tell it
                        // apart from other dialogs.
                        listener.onPositiveClick(OpenGpsDialogFragment.this);
                    }
                })
                .setNegativeButton("算了", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        listener.onNegativeClick(OpenGpsDialogFragment.this);
                    }
                });
        return builder.create();
    }
}
