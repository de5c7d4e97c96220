/*
 * Binds each message row to its formatted creation date and text. A "more" icon and a click
 * handler are added only when the message carries a url, and a click opens that url with
 * ACTION_VIEW through the adapter's context. Any exception during binding is caught and printed,
 * so the row stays as far as it had been bound.
 */
package com.norbero.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norbero.R;
import com.norbero.activity.WebMainActivity;
import com.norbero.adapter.base.AbsBaseAdapter;
import com.norbero.bean.GetMessageBean;
import com.norbero.utils.Utils;

public class MyMessageAdapter extends AbsBaseAdapter<GetMessageBean.MessageBean> {



    public MyMessageAdapter(Context context) {
        super(context, R.layout.item_mymessage);
    }

    @Override
    public void onBindData(ViewHolder holder, GetMessageBean.MessageBean data, int position) {
try {
    holder.onBindTextView(R.id.tv_time, Utils.formatDate(data.getCreatedate())).
            onBindTextView(R.id.tv_msg, data.getMessage());
    final ImageView view = (ImageView) holder.getView(R.id.img_more);
    RelativeLayout rl_message = (RelativeLayout) holder.getView(R.id.rl_message);
    // The icon is hidden first so that a recycled row from a linked message does not keep showing
    // it.
    view.setVisibility(View.GONE);
    // A recycled row keeps its last listener; a message without a link opens nothing.
    rl_message.setOnClickListener(null);
    // The url is held as an Object and turned into its string form by concatenation with an empty
    // string where it is used.
    final Object url = data.getUrl();
    if (url != null) {
        view.setVisibility(View.VISIBLE);

        rl_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if (url != null) {
                    Intent intent = new Intent(context, WebMainActivity.class);
                    intent.putExtra("detailHomeURL",""+ url);
                    // Opens the link with the system's default viewer
                    Intent intentCar = new Intent();
                    intentCar.setData(Uri.parse(""+ url));
                    intentCar.setAction(Intent.ACTION_VIEW);
                    context.startActivity(intentCar);

                }


            }
        });
    }
}catch (Exception e){
    e.printStackTrace();
}
    }
}
