package com.taldetec.ionreporter.services.impl;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

import com.taldetec.ionreporter.mgc.services.UserService;
import com.taldetec.ionreporter.mgc.services.model.NewPassword;
import com.taldetec.ionreporter.mgc.services.model.Role;
import com.taldetec.ionreporter.mgc.services.model.User;
import com.taldetec.ionreporter.mgc.services.model.UserState;
import com.taldetec.ionreporter.mgc.services.model.Visibility;
import com.taldetec.ionreporter.server.TestServer;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;

/** Users of the account job tests, made by the administrator through the user service. */
final class JobUsers {

	static final String PASSWORD = "Secret-2024";

	private JobUsers() {
	}

	/** A user of the administrator's organization with a unique e-mail address. */
	static User user(String name, UserState state, Role... roles) {
		User user = new User();
		user.setFirstName(name);
		user.setLastName("Tester");
		user.setEmail(name.toLowerCase() + System.nanoTime() + "@example.com");
		user.setUserName(user.getEmail());
		user.setState(state);
		user.setVisibilityPreference(Visibility.DEFAULT);
		user.setRoles(new HashSet<Role>(Arrays.asList(roles)));
		return user;
	}

	static User withId(String id) {
		User user = new User();
		user.setId(id);
		return user;
	}

	/** The stored user. */
	static com.taldetec.ngs.mgc.entities.User entity(final String id) {
		return TestServer.inTransaction(new Callable<com.taldetec.ngs.mgc.entities.User>() {
			public com.taldetec.ngs.mgc.entities.User call() throws Exception {
				return TestServer.bean(UserDAO.class).getUserById(id);
			}
		});
	}

	/** Saves a new user as the administrator and gives it the password PASSWORD. */
	static User create(String name, Role... roles) {
		TestServer.signInAsAdmin();
		UserService userService = TestServer.bean(UserService.class);
		User user = userService.save(user(name, UserState.ENABLED, roles));
		NewPassword password = new NewPassword();
		password.setNewPassword(PASSWORD);
		password.setRetypedNewPassword(PASSWORD);
		userService.resetPassword(user, password);
		return user;
	}

	/**
	 * Moves a user to a new organization of its own, where the tests meet no other test's data;
	 * gives the organization's id.
	 */
	static String ownOrganization(final User user) {
		return TestServer.inTransaction(new Callable<String>() {
			public String call() throws Exception {
				UserDAO userDAO = TestServer.bean(UserDAO.class);
				com.taldetec.ngs.mgc.entities.UserGroup organization = new com.taldetec.ngs.mgc.entities.UserGroup();
				organization.setGroupName(user.getFirstName() + " Lab " + System.nanoTime());
				organization.setIsOrganization(true);
				organization.setStatus(com.taldetec.ngs.common.Constants.GenericPublishStatus.ENABLED.getValue());
				organization.setCreatedOn(new java.util.Date());
				userDAO.saveOrUpdate(organization);
				userDAO.getUserById(user.getId()).setOrganizationId(organization.getId());
				return organization.getId();
			}
		});
	}
}
