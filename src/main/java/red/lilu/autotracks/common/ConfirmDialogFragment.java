package red.lilu.autotracks.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.b.j;

public class ConfirmDialogFragment extends j {
    public interface ConfirmListener {
        public void onPositiveClick(j dialog);
        public void onNegativeClick(j dialog);
    }

    ConfirmListener listener;

    // 当Activity包含这个Dialog时,必须实现ConfirmListener接口!
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // 通过强制转型获得在Activity中的实例
            listener = (ConfirmListener) activity;
        } catch (ClassCastException e) {
            // 如果Activity没有实现ConfirmListener接口,则抛出异常
            throw new ClassCastException(activity.toString()
                    + " must implement NoticeDialogListener");
        }
    }

    @Override
    public Dialog a(Bundle savedInstanceState) {
        Bundle bundle = getArguments();

        android.support.v7.a.c.a builder = new android.support.v7.a.c.a(getActivity());
        builder.b(bundle.getString("message"))
                .a(bundle.getString("positiveName"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPositiveClick(ConfirmDialogFragment.this);
                    }
                })
                .b(bundle.getString("negativeName"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        listener.onNegativeClick(ConfirmDialogFragment.this);
                    }
                });
        return builder.b();
    }
}
