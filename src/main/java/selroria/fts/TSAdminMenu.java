/*
 * Sends callers whose test spec type is not "ADMIN" to the error page with a no-permission
 * message; admins pass through unchanged.
 */
package selroria.fts;

import com.other.Action;
import com.other.Request;

public class TSAdminMenu implements Action{
    public TSAdminMenu() {
    }
    public void process(Request req) {
    	
    	if(!"ADMIN".equals(TestCaseManager.getTestSpecType(req))){

    		req.mCurrent.put("page", "com.other.error");
    		req.mCurrent.put("errorMessage","<SUB sErrorNoPermission>");
    		return;
    	}
    }
}
