/*
 * Storage contract for MailRule objects, each deleted by its long rule id.
 */
package com.other;

public interface IMailRuleStorageHelper
{
    public void init();
    public void storeMailRule(MailRule rule);
    public void delete(long ruleId);
}
