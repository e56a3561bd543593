package com.pelrerel.vr.ui;

class IntroActivity$1$2 implements Runnable {
    IntroActivity$1 callback;

    @Override
    public void run()
    {
        // Goes through the static helper because closeScreen is private to IntroActivity.
        IntroActivity.finishIntroActivity(callback.this$0);
    }

}
