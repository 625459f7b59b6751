package com.taldetec.ionreporter.mgc.services;

import com.taldetec.ionreporter.mgc.services.model.BatchUserFile;
import com.taldetec.ionreporter.mgc.services.model.BatchUsers;
import com.taldetec.ionreporter.mgc.services.model.NewPassword;
import com.taldetec.ionreporter.mgc.services.model.User;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Service;

/**
 * Every method requires ROLE_ORGADMIN, with two exceptions. Delete also admits ROLE_LTADMIN, and
 * the export token methods also admit the import, analyze and report roles.
 */
@Service("userService")
public interface UserService extends SecureIRService, CrudService<User> {
	
	/**
	 * Spring Data page numbers start at zero, so 0 is the first page of 10.
	 */
	public final static int PAGE_SIZE = 10;
	public final static int PAGE_NUMBER = 0;
		
	@PreAuthorize("hasAnyRole('ROLE_ORGADMIN')")
	public Page<User> findAll(Pageable request);
	
	@PreAuthorize("hasAnyRole('ROLE_ORGADMIN')")
	public Page<User> findByCriteria(UserCriteria criteria, Pageable request);
	
	@PreAuthorize("hasAnyRole('ROLE_ORGADMIN')")
	public User save(User user);
	
	/**
	 * Deletes the specified user.  Only the LTAdmin and OrgAdmin can do this
	 */
	@PreAuthorize("hasAnyRole('ROLE_ORGADMIN', 'ROLE_LTADMIN')")
	public void delete(User user);

	/**
	 * Single lookup is also ORGADMIN-only, so no other role can read user records here.
	 */
	@PreAuthorize("hasAnyRole('ROLE_ORGADMIN')")
	public User findOne(User user);

	
	/**
	 * Fetches the token to use for Export API Authentication
	 */
	@PreAuthorize("hasAnyRole('ROLE_IMPORT', 'ROLE_ANALYZE', 'ROLE_REPORT', 'ROLE_ORGADMIN')")
	public String getExportApiTokenForCurrentUser();
	

	/**
	 * Generates a new token to use for Export API Authentication
	 */
	@PreAuthorize("hasAnyRole('ROLE_IMPORT', 'ROLE_ANALYZE', 'ROLE_REPORT', 'ROLE_ORGADMIN')")
	public String generateExportApiTokenForCurrentUser();
	
	/**
	 * Accept the user
	 * @param user
	 */
	@PreAuthorize("hasAnyRole('ROLE_ORGADMIN')")
	public User accept(User user);

	/**
	 * Reject the user
	 * @param user
	 */
	@PreAuthorize("hasAnyRole('ROLE_ORGADMIN')")
	public User reject(User user);

	/**
	 * Enable the user
	 * @param user
	 */
	@PreAuthorize("hasAnyRole('ROLE_ORGADMIN')")
	public User enable(User user);
	
	/**
	 * Disable the user
	 * @param user
	 */
	@PreAuthorize("hasAnyRole('ROLE_ORGADMIN')")
	public User disable(User user);

	/**
	 * Reset the user password to the given new password
	 * @param user
	 * @param newPassword 
	 */
	@PreAuthorize("hasAnyRole('ROLE_ORGADMIN')")
	public User resetPassword(User user, NewPassword newPassword);
	
	/**
	 * Reset the user password
	 * @param user
	 */
	@PreAuthorize("hasAnyRole('ROLE_ORGADMIN')")
	public void resetPassword(User user);
	
	/**
	 * Get an example Batch Operation User File
	 */
	@PreAuthorize("hasAnyRole('ROLE_ORGADMIN')")
	public BatchUserFile getBatchUserFileExample();
	

	/**
	 * Get a Batch Operation User File
	 */
	@PreAuthorize("hasAnyRole('ROLE_ORGADMIN')")
	public BatchUserFile getBatchUserFile(BatchUserFile batchFile);
	

	/**
	 * Returns the imported users as BatchUsers, whereas getBatchUserFile returns a file.
	 */
	@PreAuthorize("hasAnyRole('ROLE_ORGADMIN')")
	public BatchUsers importUsers(BatchUserFile batchFile);
	
	
}
