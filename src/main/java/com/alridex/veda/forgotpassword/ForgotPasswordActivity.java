/*
 * Passes the forgot password title to PlainScreenActivity and adds nothing else.
 */
package com.alridex.veda.forgotpassword;

import com.alridex.shree_bajrabarahi_secondary_school.R;
import com.alridex.veda.helper.PlainScreenActivity;

public class ForgotPasswordActivity extends PlainScreenActivity {
    public ForgotPasswordActivity() {
        super(R.string.forgot_password);
    }
}
