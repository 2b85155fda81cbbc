package com.other;

/**
 * One of a user's two e-mail settings (UserProfile.es1, es2): the addresses mail goes to,
 * separated by MailManager.ADDRESSTOKE.
 */
public class EmailSetting
{
    public String recipient = "";
}
