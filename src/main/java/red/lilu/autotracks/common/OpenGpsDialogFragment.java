package red.lilu.autotracks.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class OpenGpsDialogFragment extends DialogFragment {
    public interface OpenGpsListener {
        public void onPositiveClick(DialogFragment dialog);

        public void onNegativeClick(DialogFragment dialog);
    }

    OpenGpsListener listener;

    // 当Activity包含这个Dialog时,必须实现OpenGpsListener接口!
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // 通过强制转型获得在Activity中的实例
            listener = (OpenGpsListener) activity;
        } catch (ClassCastException e) {
            // 如果Activity没有实现OpenGpsListener接口,则抛出异常
            throw new ClassCastException(activity.toString()
                    + " must implement OpenGpsDialogListener");
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        android.support.v7.a.c.a builder = new android.support.v7.a.c.a(getActivity());
        builder.a("GPS没有打开！")
                .b("获得准确轨迹需要使用GPS！")
                .a("前去打开", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        listener.onPositiveClick(OpenGpsDialogFragment.this);
                    }
                })
                .b("算了", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        listener.onNegativeClick(OpenGpsDialogFragment.this);
                    }
                });
        android.support.v7.a.c dialog = builder.b();
        return dialog;
    }
}
