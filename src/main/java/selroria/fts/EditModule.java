package selroria.fts;

import com.other.AttachmentDescriptor;
import com.other.ModifyBug;
import com.other.Request;

import java.util.Vector;

/**
 * The members of the module edit page that the detail pages use (the edit page itself is not
 * part of this program).
 */
public class EditModule
{
    /** The project's part of its detail page: its attachments, as for modules and test cases. */
    public static void appendProjectModules(Request req, Project proj, boolean display)
    {
        getAttachmentsHtml(req, proj, display);
    }

    /** mCurrent "attachments": the list of the object's attachments ("" when it has none). */
    public static void getAttachmentsHtml(Request req, TestSpecObject obj, boolean display)
    {
        Vector atts = TestCaseManager.getInstance(req).getAttachments(obj.getId());
        if (atts == null || atts.isEmpty())
        {
            req.mCurrent.put("attachments", "");
            return;
        }
        StringBuffer sb = new StringBuffer("<table class=info border=0 cellspacing=0 width=100%>");
        for (int i = 0; i < atts.size(); i++)
        {
            AttachmentDescriptor att = (AttachmentDescriptor)atts.elementAt(i);
            sb.append("<tr class=menurow1><td>" + ModifyBug.escapeHTML(att.mName, req, false) + "</td><td>"
                + ModifyBug.escapeHTML(String.valueOf(att.mDescription), req, false) + "</td><td>" + att.mSize + "</td></tr>");
        }
        req.mCurrent.put("attachments", sb.append("</table>").toString());
    }
}
