/*
 * Creates a SwipeBackLayout in onCreate and attaches it in onPostCreate, after the subclass's
 * onCreate has set its content view, so the layout wraps finished content. Subclasses reach the
 * layout through swipeHolder, for example to turn off the gesture.
 */
package com.mobile.swipe;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Activity whose content can be swiped away from the left edge to finish it.
 */
public class SwipeBackActivity extends AppCompatActivity {
    public SwipeHolder swipeHolder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeHolder = new SwipeHolder();
        swipeHolder.swipeLayout = new SwipeBackLayout(this);
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        swipeHolder.swipeLayout.attachToActivity(this);
    }

    public static class SwipeHolder {
        public SwipeBackLayout swipeLayout;
    }
}
