// Stand-in for the Facebook SDK's exception, handed to a dialog's listener when it fails.
package com.facebook;

public class FacebookException extends RuntimeException
{
}
