/*
 * A centred grey 14sp label sized for SpringView's header position.
 */
package com.vellatra.card.widget.container;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/** SpringView 的默认头部：居中灰色文字，文字由 SpringView 按状态设置 */
public class DefaultHeader extends TextView {

    public DefaultHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(0xff999999);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // 60dp is SpringView's minimum pull, so the release threshold equals this height.
        setHeight((int) (60 * getResources().getDisplayMetrics().density + 0.5f));
        setText("下拉刷新");
    }
}
