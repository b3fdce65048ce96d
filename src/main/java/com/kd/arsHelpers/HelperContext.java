/*
 * Wraps one server login so callers can build it from credentials or from an existing
 * ARServerUser, switch to an impersonated user, and ask group and admin questions about the
 * current user. The constructors and setContext fill the cached user, password and server fields
 * that getContextCopy later reads to build fresh sessions. Impersonation rewrites those cached
 * fields and clears the per-user group cache, so group checks made afterwards use the impersonated
 * credentials. Two lazy caches exist: myGroups, rebuilt after each context or impersonation
 * change, and allGroups, filled once and kept for the object's lifetime.
 */
package com.kd.arsHelpers;

import com.remedy.arsys.api.ARException;
import com.remedy.arsys.api.ARServerUser;
import com.remedy.arsys.api.AccessNameID;
import com.remedy.arsys.api.GroupInfo;
import com.remedy.arsys.api.NameID;
import com.remedy.arsys.api.Util;
import com.remedy.arsys.api.VerifyUserCriteria;

import java.util.Hashtable;

public class HelperContext 
{
	
	/**
	 * Port numbers kept so every copied or verification session can be pointed at the same ports;
	 * zero in both means the library's default lookup is left alone.
	 */
	private int tcp = 0;
	private int rpc = 0;
	private String userName = null;
	private String password = null;
	private String serverName = null;
	private String impersonatedUser = null;
	/**
	 * Holds the login name given at construction and keeps it after impersonation replaces
	 * userName.
	 */
	private String adminUser = null;
	
	private static String defaultLocale = "EN";

	private ARServerUser context = null;
	private GroupInfo[] myGroups = null;
	/**
	 * Group id string (decimal group id) to GroupInfo for every group on the server, filled once
	 * by getAllGroups.
	 */
	private Hashtable allGroups = null;
	
	/**
	 * The port is set on the session first, and the explicit TCP/RPC override is applied only when
	 * either value is positive, so tcp=0, rpc=0 leaves server port discovery untouched.
	 */
	public HelperContext(String userName, String password, String serverName, int tcp, int rpc, Integer clientType) 
	throws ARException
	{
		ARServerUser user = new ARServerUser(userName, password, defaultLocale, serverName);
		
		if (clientType != null) {
			user.setClientType(clientType.intValue());
		}
		
		this.tcp = tcp;
		this.rpc = rpc;
		adminUser = userName;
		user.setPort(tcp);
		if (tcp > 0 || rpc > 0)
		{
			Util.ARSetServerPort(user, new NameID(user.getServer()), tcp, rpc);
		}
		setContext(user);
	}
	
	public HelperContext(String userName, String password, String serverName, int tcp, int rpc) 
	throws ARException
	{
		this(userName, password, serverName, tcp, rpc, null);
	}
	
	/**
	 * Uses the session's own port as the TCP port and 0 as the RPC port.
	 */
	public HelperContext(ARServerUser context) throws ARException
	{
		this(context, context.getPort(), 0);
	}

	/**
	 * Only user, password, server and client type are carried over; the new session is built with
	 * the "EN" locale rather than the source session's locale or authentication.
	 */
	public HelperContext(ARServerUser context, int tcp, int rpc) throws ARException
	{
		this(context.getUser().getValue(), context.getPassword().getValue(), context.getServer(), tcp, rpc, Integer.valueOf(context.getClientType()));
	}
	
	public ARServerUser getContext()
	{
		return context;
	}
	
	/**
	 * Builds a separate session from the cached name and password, which after impersonation with
	 * a password are the impersonated user's, and copies authentication, locale, time zone, ports
	 * and client type from the live context.
	 */
	public ARServerUser getContextCopy() throws ARException
	{
		ARServerUser contextCopy = new ARServerUser(getUserName(), getPassword(), "", getServerName());
		
		contextCopy.setAuthentication(context.getAuthentication());
		contextCopy.setLocale(context.getLocale());
		contextCopy.setTimeZone(context.getTimeZone());
		contextCopy.setPort(tcp);
		contextCopy.setClientType(context.getClientType());
		if (tcp > 0 || rpc > 0)
		{
			Util.ARSetServerPort(contextCopy, new NameID(getServerName()), tcp, rpc);
		}			
		
		return contextCopy;
	}
	
	public void login() throws ARException{
		context.login();
	}
	
	public void login(String ip) throws ARException{
		context.login();
	}
	
	/**
	 * Errors from the server during logout are swallowed so callers can always call this during
	 * cleanup.
	 */
	public void logout()
	{
		try
		{
			context.logout();
		}
		catch (Exception ignored)
		{}
	}
	
	
	public String getUserName() {
		return userName;
	}
	
	public String getPassword() {
		return password;
	}
	
	public String getServerName() {
		return serverName;
	}
	
	public int getRpcPort() {
		return rpc;
	}

	public int getTcpPort() {
		return tcp;
	}
	
	/**
	 * Replacing the session refreshes the cached credentials and drops myGroups, but allGroups and
	 * any recorded impersonated user are kept.
	 */
	public void setContext(ARServerUser context)
	{
		this.context = context;
		userName =  context.getUser().getValue();
		password = context.getPassword().getValue();
		serverName = context.getServer();
		myGroups = null;
	}
	
	/**
	 * Only a non-null, non-empty name counts; a whitespace-only name still counts as
	 * impersonating.
	 */
	public boolean isImpersonating() {
		return (getImpersonatedUser() != null && getImpersonatedUser().length() > 0) ? true : false;
	}
	
	/**
	 * Checks the target credentials on a throwaway session with the same ports before touching
	 * this object, so a verification failure leaves the current state unchanged.
	 */
	public void setImpersonatedUser(String userName, String password, String authString) throws ARException
	{
		ARServerUser ctx = new ARServerUser(userName, password, "", getServerName());
		
		ctx.setAuthentication(authString);
		ctx.setPort(getTcpPort());
		Util.ARSetServerPort(ctx, new NameID(getServerName()), getTcpPort(), getRpcPort());			

		// Will throw an exception if the user/password are invalid
		verifyUser(ctx, new VerifyUserCriteria());
		
		ctx = null;
		
		setImpersonatedUser(userName, password);
	}
	/**
	 * A null password keeps the previously cached password, which getContextCopy and getMyGroups
	 * then send with the new user name.
	 */
	public void setImpersonatedUser(String userName, String password) throws ARException
	{
		setImpersonatedUser(userName);
		if (password != null)
		{
			this.password = password;
		}
	}
	
	/**
	 * The name is recorded and groups are reset even when it is null or blank, but userName is
	 * replaced only for a non-blank name, so clearing impersonation leaves userName at its
	 * previous value.
	 */
	public void setImpersonatedUser(String userName) throws ARException
	{
		Util.ARSetImpersonatedUser(context, userName);
		
		impersonatedUser = userName;
		myGroups = null;
		
		if (userName != null && userName.trim().length() > 0)
		{
			this.userName = userName;
		}
	}
	/**
	 * Makes up to 20 attempts; a failure whose first status has message number 304 waits half a
	 * second and retries, any other error is rethrown at once, and the 20th failure is thrown
	 * whatever its number, so the longest wait is 19 pauses, about 9.5 seconds.
	 */
	public void verifyUser(ARServerUser ctx, VerifyUserCriteria criteria) throws ARException
	{
		int maxTries = 20;
		for (int tries=0; tries<maxTries; ++tries)
		{
			try
			{
				ctx.verifyUser(criteria);
				
				break;
			}
			catch (ARException are)
			{
				
				if (tries == maxTries-1)
				{
					throw are;
				}
				else
				{
					// Only message 304 is retried; any other error is rethrown
					if (are.getLastStatus().length > 0 && are.getLastStatus()[0].getMessageNum() == 304)
					{
						try
						{
							Thread.sleep(500); // 1/2 sec
						}
						catch (Exception ignored)
						{}
					}
					else
					{
						throw are;
					}
				}
			}
		}
	}
	
	public String getImpersonatedUser()
	{
		return impersonatedUser;
	}
	
	private void setAdminUser(String userName)
	{
		adminUser = userName;
	}
	
	public String getAdminUser()
	{
		return adminUser;
	}
	
	/**
	 * Returns true on the first match; membership in a group named "Administrator" (any case)
	 * matches every request, other names must match exactly, and a null request array returns
	 * false.
	 */
	public boolean userIsMemberOfGroup(String[] groupName) throws ARException
	{
		boolean retValue = false;
		GroupInfo[] groups = getMyGroups();
		
		if (groupName == null)
		{
			return false;
		}
		
		// With no group list the user is treated as being only in group "Public".
		if (groups == null)
		{
			for (int i = 0; i < groupName.length; i++)
			{
				if (groupName[i].equalsIgnoreCase("Public"))
				{
					retValue = true;
					break;
				}
			}
		}
		else
		{
			for (int groupIndex = 0; groupIndex < groups.length; groupIndex++)
			{
				AccessNameID[] groupNames = groups[groupIndex].getGroupName();
				for (int nameIndex = 0; nameIndex < groupNames.length; nameIndex++)
				{
					if (groupNames[nameIndex].getValue().equalsIgnoreCase("Administrator"))
					{
						retValue = true;
						break;
					}
					else
					{
						for (int i = 0; i < groupName.length; i++)
						{
							if (groupName[i].equals(groupNames[nameIndex].getValue()))
							{
								retValue = true;
								break;
							}
						}
					}
				}
				if (retValue)
				{
					break;
				}
			}
		}
		
		return retValue;
	}
	
	public boolean userIsMemberOfGroup(String groupName) throws ARException
	{
		String[] parm = {groupName};
		
		return userIsMemberOfGroup(parm);		
	}
	
	/**
	 * Same rules by numeric id as strings: an own group id of "1" matches everything, otherwise
	 * ids must be equal; with no group list only a requested "0" matches.
	 */
	public boolean userIsMemberOfGroupById(String[] groupIds) throws ARException
	{
		boolean retValue = false;
		GroupInfo[] groups = getMyGroups();
		
		if (groupIds == null)
		{
			return false;
		}
		
		if (groups == null)
		{
			for (int i = 0; i < groupIds.length; i++)
			{
				if (groupIds[i].equals("0"))
				{
					retValue = true;
					break;
				}
			}
		}
		else
		{
			for (int groupIndex = 0; groupIndex < groups.length; groupIndex++)
			{
				String groupId = groups[groupIndex].getGroupID().toString();
				if (groupId.equals("1")) // Administrator
				{
					retValue = true;
					break;
				}
				else
				{
					for (int i = 0; i < groupIds.length; i++)
					{
						if (groupIds[i].equals(groupId))
						{
							retValue = true;
							break;
						}
					}
				}
			}
		}
		
		return retValue;
	}
	
	public boolean userIsMemberOfGroupById(String groupIds) throws ARException
	{
		
		String[] parm = {groupIds};

		return userIsMemberOfGroupById(parm);
		
	}
	
	/**
	 * Splits a semicolon-separated id list, such as "3;99", and delegates; null gives "".
	 */
	public String translateToGroupNames(String groupIds) throws ARException
	{
		if (groupIds == null){
			return "";
		}
		return translateToGroupNames(groupIds.split(";"));
	}
	
	/**
	 * Each known id contributes all its names and each unknown id is echoed back, every piece
	 * followed by a comma that is trimmed at the end; with id 3 named "Sales" and 99 unknown, the
	 * result is "Sales,99".
	 */
	public String translateToGroupNames(String[] groupIds) throws ARException
	{
		
		if (groupIds == null){
			return "";
		}
		
		StringBuffer groupNames = new StringBuffer("");
		Hashtable groups = getAllGroups();
		for (int i = 0; i < groupIds.length; i++) {

			GroupInfo gi = (GroupInfo)groups.get(groupIds[i]);
             if (gi != null){
            	 AccessNameID[] names = gi.getGroupName();
                 for (int n=0;n < names.length ;n++ ){
                	 groupNames.append(names[n].getValue()); 
                     groupNames.append(",");
                 }
             }else{
            	 groupNames.append(groupIds[i]); 
                 groupNames.append(",");
             }
		}
		
		if (groupNames.length() == 0){
			return "";
		}
		
		return groupNames.substring(0,groupNames.length()-1);
	
	}
	
	/**
	 * Fetches the current user's groups through a separate session so the live context is
	 * untouched; impersonation is cleared on that copy before the lookup. Any failure leaves
	 * myGroups null, which the membership checks read as "no group list", and the lookup is
	 * retried on the next call.
	 */
	private GroupInfo[] getMyGroups() throws ARException
	{
		if (myGroups == null) {
			try
			{
				ARServerUser user = getContextCopy();
				if (impersonatedUser != null)
				{
					try
					{
						Util.ARSetImpersonatedUser(user, null);
					}
					catch (ARException are)
					{}
				}
				myGroups = Util.ARGetListGroup(user, new AccessNameID(getUserName()), new AccessNameID(getPassword()));
			}
			catch (Exception e)
			{
				myGroups = null;
			}
		}
		return myGroups;		
	}
	
	/**
	 * Loaded with the live context and no name or password filters, then keyed by Long.toString of
	 * each group id so the string ids passed to translateToGroupNames can be looked up directly.
	 */
	private Hashtable getAllGroups() throws ARException
	{
		if (allGroups == null) {
			GroupInfo[] gi = Util.ARGetListGroup(context, null, null);
			allGroups = new Hashtable();
			
			for (int i=0;i<gi.length;i++){
				
				allGroups.put(Long.toString(gi[i].getGroupID().getValue()),gi[i]);
			}
		}
		return allGroups;		
	}
	
	/**
	 * When impersonating, the check runs on a copied session built from the impersonated
	 * credentials; any ARException makes the answer false.
	 */
	public boolean isAdminUser()
	{
		boolean isAdminUser = false;
		VerifyUserCriteria vuc = new VerifyUserCriteria();
		vuc.setPropertiesToRetrieve(VerifyUserCriteria.ADMIN_FLAG);
		try
		{
			ARServerUser thisContext = null;
			
			if (impersonatedUser != null) // User is impersonated...
			{
				thisContext = getContextCopy();
			}
			else
			{
				thisContext = context;
			}
			
			thisContext.verifyUser(vuc);
			isAdminUser = thisContext.getAdminFlag();
		}
		catch (ARException are)
		{}
		
		return isAdminUser;
	}
	
	private int tzOffset;

	public void setTimezoneOffset(int tzOffset) {
		this.tzOffset = tzOffset;
	}
	public int getTimezoneOffset() {
		return tzOffset;
	}
	
	/**
	 * Returns 0 when no session has been set.
	 */
	public int getClientType()
	{	
		int clientType = 0;
		
		if(getContext() != null)
		{
			clientType = getContext().getClientType(); 
		}
		
		return clientType;
	}

	public void setClientType(int clientType)
	{
		if(getContext() != null)
		{
			getContext().setClientType(clientType);
		}
	}


}
