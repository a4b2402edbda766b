package cn.selnorex.pedometer.activity;

/**
 * Triggers the login button as if tapped, running its click listener.
 */
class LoginActivity$1 implements Runnable
{
    final LoginActivity activity;

    LoginActivity$1(LoginActivity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        activity.btn_login.performClick();
    }
}
