package com.other;

/**
 * Decides whom an issue made by a mail rule is assigned to. A rule names its handler class in
 * AssignType; this class is the plain handler: the rule's first assignee, or "" when it has none.
 */
public class AssignTypeHandler
{
	public String AssignTo(MailRule rule)
	{
		return rule.mAssignedTo.size() > 0 ? ((String)rule.mAssignedTo.elementAt(0)).trim() : "";
	}
}
