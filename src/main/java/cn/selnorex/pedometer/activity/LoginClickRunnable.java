/*
 * Posted by LoginActivity when the fields were filled for it. performClick runs login exactly as a
 * tap would, empty-field check included.
 */
package cn.selnorex.pedometer.activity;

/**
 * Triggers the login button as if tapped, running its click listener.
 */
class LoginClickRunnable implements Runnable
{
    final LoginActivity activity;

    LoginClickRunnable(LoginActivity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        activity.btn_login.performClick();
    }
}
