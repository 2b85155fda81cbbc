package selroria.fts;

import com.other.AttachmentFileHelper;
import com.other.ContextManager;

/**
 * File storage of the test spec's attachments: the issue attachments' helper with the
 * TestCaseManager's names ("tsA<n>.tsa", counters TsAttCount, ...).
 */
public class TestSpecAttachmentFileHelper extends AttachmentFileHelper
{
    private TestSpecAttachmentFileHelper(TestCaseManager tcm)
    {
        super(ContextManager.getBugManager(tcm.mContextId), tcm);
    }

    public static TestSpecAttachmentFileHelper getInstance(TestCaseManager tcm)
    {
        return new TestSpecAttachmentFileHelper(tcm);
    }
}
