/*
 * Builds a confirmation dialog that shows a price summary and reports clicks on its two buttons.
 * Builder collects a context, a cancel listener, a confirm listener and five display strings.
 * create() then inflates the layout, fills it and returns a new dialog. Content and both listeners
 * should be set before create() is called and before a button is pressed.
 */
package com.dorbelia.tma.goodsfd.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorbelia.tma.goodsfd.R;

public class MultiWayTipsDialog extends Dialog {
    public MultiWayTipsDialog(@NonNull Context context) {
        super(context);
    }

    public MultiWayTipsDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Each setter returns the same Builder so calls can be chained. Nothing is read from the
     * fields until create().
     */
    public static class Builder {

        private Context mContext;

        public Context getmContext() {
            return mContext;
        }

        public void setmContext(Context mContext) {
            this.mContext = mContext;
        }

        private View layout;

        private OnClickListener mCancelOnClickListener;





        private OnClickListener mConfirmOnClickListener;


        /**
         * Set together only by setContent. If it is never called, the two price views show the
         * text "null" followed by their unit.
         */
        String totalPrice, goodsPrice, placeOfLoading, destination, goodsInfo;

        public Builder(Context context) {
            mContext = context;
        }


        public Builder setCancelOnClickListener(OnClickListener listener) {
            mCancelOnClickListener = listener;
            return this;
        }


        public Builder setConfirmOnClickListener(OnClickListener listener) {
            mConfirmOnClickListener = listener;
            return this;
        }

        public Builder setContent(String totalPrice, String goodsPrice, String placeOfLoading, String destination, String goodsInfo) {
            this.totalPrice = totalPrice;
            this.goodsPrice = goodsPrice;
            this.placeOfLoading = placeOfLoading;
            this.destination = destination;
            this.goodsInfo = goodsInfo;
            return this;
        }


        /**
         * Every call inflates a fresh layout into the layout field and returns a new dialog, so
         * one Builder can produce several independent dialogs.
         */
        public MultiWayTipsDialog create() {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // instantiate the dialog with the custom Theme
            final MultiWayTipsDialog dialog = new MultiWayTipsDialog(mContext, R.style.Dialog);
            layout = inflater.inflate(R.layout.dialog_multi_way_tips, null);

            TextView tv_total_price = (TextView) layout.findViewById(R.id.tv_total_price);
            TextView tv_goods_price = (TextView) layout.findViewById(R.id.tv_goods_price);
            TextView tv_place_of_loading = (TextView) layout.findViewById(R.id.tv_place_of_loading);
            TextView tv_destination = (TextView) layout.findViewById(R.id.tv_destination);
            TextView tv_goods_info = (TextView) layout.findViewById(R.id.tv_goods_info);


            Button btn_cancel = (Button) layout.findViewById(R.id.btn_cancel);
            Button btn_confirm = (Button) layout.findViewById(R.id.btn_confirm);

            // Units are appended to the raw strings, e.g. totalPrice "1200" shows as "1200元" and
            // goodsPrice "80" shows as "80元/吨".
            tv_total_price.setText(totalPrice+"元");
            tv_goods_price.setText(goodsPrice+"元/吨");
            tv_place_of_loading.setText(placeOfLoading);
            tv_destination.setText(destination);
            tv_goods_info.setText(goodsInfo);
            dialog.setContentView(layout);
            // Only taps outside the dialog are ignored. The back key can still cancel it.
            dialog.setCanceledOnTouchOutside(false);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Both buttons pass BUTTON_POSITIVE, so a caller tells them apart only by
                    // which listener runs. Neither button dismisses the dialog, so the listener
                    // must call dismiss itself.
                    mCancelOnClickListener.onClick(dialog,
                            DialogInterface.BUTTON_POSITIVE);
                }});
            btn_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mConfirmOnClickListener.onClick(dialog,
                            DialogInterface.BUTTON_POSITIVE);
                }
            });
            return dialog;
        }
    }
}
