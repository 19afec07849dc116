package com.fendetro.zanqian.listener.pickerlistener;

import android.view.View;

/**
 * 自定义布局
 *
 * */

public interface CustomListener {

    /**
     * You can add listener to any view. such as btn , tv ..
     * 你可以添加监听器给任何view,比如 btn，tv等...
     *
     * */
    void customLayout(View v);

}
