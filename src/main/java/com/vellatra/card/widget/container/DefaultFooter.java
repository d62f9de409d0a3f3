/*
 * Same look and default text as DefaultHeader; SpringView replaces the text in setFooter.
 */
package com.vellatra.card.widget.container;

import android.content.Context;

/** SpringView 的默认底部：与头部一样的文字视图，文字由 SpringView 按状态设置 */
public class DefaultFooter extends DefaultHeader {

    public DefaultFooter(Context context) {
        super(context);
    }
}
