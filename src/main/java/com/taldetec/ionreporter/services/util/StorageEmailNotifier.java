/*
 * Once a day, checks each enabled organization's storage and emails its privileged users when
 * usage passes 90 percent of quota. For each organization group it collects the users holding any
 * of four roles and asks the remote API for usage and quota, using the first such user's id. It
 * rounds the ratio up to a whole percent and sends either a warning or a storage-full message to
 * all of those users. Collaborators are held in static fields filled by static setters, so they
 * must be set before the first run.
 */
package com.taldetec.ionreporter.services.util;

import com.taldetec.comergent.service.WrapperRestApi;
import com.taldetec.ionreporter.ir.services.decisionsupport.wrapper.UtilWrapper;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public class StorageEmailNotifier {

	private static final Logger logger = Logger.getLogger(StorageEmailNotifier.class);

	/**
	 * Static, so every instance shares the same collaborators, and a missing one shows up only
	 * when the job runs.
	 */
	private static UserGroupDAO userGroupDAO;

	private static WrapperRestApi wrapperRestApi;

	private static UserDAO userDAO;

	private static UtilWrapper utilWrapper;

	public static void setUserGroupDAO(UserGroupDAO userGroupDAO) {

		StorageEmailNotifier.userGroupDAO = userGroupDAO;
	}

	public static void setWrapperRestApi(WrapperRestApi wrapperRestApi) {

		StorageEmailNotifier.wrapperRestApi = wrapperRestApi;
	}

	public static void setUserDAO(UserDAO userDAO) {

		StorageEmailNotifier.userDAO = userDAO;
	}

	public static void setUtilWrapper(UtilWrapper utilWrapper) {

		StorageEmailNotifier.utilWrapper = utilWrapper;
	}

	public StorageEmailNotifier () {

		logger.info("StorageEmailNotifier bean is initalized ");

	}

	/**
	 * Spring's six-field cron fires at second 0, minute 1, hour 0, which is 00:01 every day.
	 */
	@Scheduled(cron = "0 1 0 * * *")
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public void ScheduleEmailNotifier() {
		try {
			// Restricts the fetch to groups marked as organizations that have enabled publish
			// status.
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("isOrganization", new Boolean(true));
			params.put("status", Constants.GenericPublishStatus.ENABLED.getValue());

			final List<UserGroup> usergroups = userGroupDAO.getUserGroups(params);
			if (null != usergroups && usergroups.size() > 0) {
				for (final UserGroup usergroup : usergroups) {
					// A failure for one organization is caught here and logged, and the loop moves
					// on to the next organization.
					try {
					logger.info("Processing  storage email criteria for Organization " + usergroup.getGroupName());
					final List<String> roles = new ArrayList<String>();
					populateRoles(roles);
					final Set<User> users = userDAO.getOrganizationUsersByRoles(usergroup.getId(), roles);
					if (null != users && !users.isEmpty()) {
						// Which user is picked depends on the set's iteration order.
						final String userId = users.iterator().next().getId();
						final List<Long> orgDataUsageAndQuota = wrapperRestApi.getOrgDataUsageAndQuotaByUser(userId);
						// Index 0 holds usage and index 1 holds quota; a shorter list skips the
						// organization without logging.
						if (null != orgDataUsageAndQuota && orgDataUsageAndQuota.size() > 1) {
							final long usage = orgDataUsageAndQuota.get(0);
							logger.info("Total Space Usage of Organization " + usage);
							final long quota = orgDataUsageAndQuota.get(1);
							logger.info("Space quota of Organization " + quota);
							// Example: usage 905 of quota 1000 gives 90.5, which rounds up to 91
							// and triggers a warning; 900 of 1000 gives exactly 90 and sends
							// nothing.
							final int percent = (int) calculatePercentage(usage, quota);
							logger.info("Total percentage usage of space " + percent);
							if (percent > Integer.parseInt("90")) {
								boolean userExists = false;
								userExists = true;
								final List<String> toList = new ArrayList<String>();
								for (final User user : users) {
									toList.add(user.getEmailId());
								}
								final String toListString = getListAsString(toList);
								logger.info("Storage mail To list :" + toListString);
								// At 100 percent or more the full message goes out; from 91 to 99
								// the warning carries the percentage.
								if (percent >= 100 && userExists) {
									logger.info("sending mail quota is full and over");
									sendStorageFullEmail(toListString, FormatUtils.readableFileSize(quota));
								} else if (userExists) {
									logger.info("sending warning mail");
									sendStorageWarningEmail(toListString, String.valueOf(percent) + "%", FormatUtils.readableFileSize(quota));
								}
							}
						}
					}
					} catch (Exception e) {
						logger.error("Exception occured for Organization " + usergroup.getGroupName(), e);
					}
				}
			}
		} catch (GRDatabaseException e) {
			logger.info("Exception occured " + e.getMessage());
			logger.error(e, e);
		} catch (Exception e) {
			e.printStackTrace();
			logger.info("Exception occured " + e.getMessage());
			logger.error(e, e);
		}

	}

	private static void populateRoles(List<String> roles) {

		roles.add(Constants.User_Roles.SU_ROLE.getValue());
		roles.add(Constants.User_Roles.ADMIN_ROLE.getValue());
		roles.add(Constants.User_Roles.LAB_DIR.getValue());
		roles.add(Constants.User_Roles.LAB_TECH.getValue());
	}

	/**
	 * Divides as doubles, so a zero quota gives Infinity or NaN rather than an exception; the
	 * result is always rounded up.
	 */
	private static double calculatePercentage(long numerator, long denominator) {
		double percent = ((double) numerator / denominator);
		percent = percent * 100;
		return Math.ceil(percent);
	}

	/**
	 * Puts a comma before each entry and then drops the first character, so ["a","b"] becomes
	 * "a,b"; an empty or null list gives an empty string.
	 */
	private static String getListAsString(List<String> list) {
		String listAsString = "";
		if (null != list && list.size() > 0) {
			for (final String s : list) {
				listAsString += "," + s;
			}
			listAsString = listAsString.substring(1, listAsString.length());
		}
		return listAsString;
	}

	/**
	 * Builds an HTML body from message-bundle texts: the warning body filled with the percentage
	 * and quota, then the contact and thank-you paragraphs, each set apart by two line breaks.
	 */
	private static void sendStorageWarningEmail(String toList, String percentage, String storageSpace) {

		String messageBody = "";
		String messageSubject = "";
		messageSubject = Util.getMessage("storage.avalibilty.warn.subject", null, null);
		messageBody = Util.getMessage("storage.avalibilty.warn.body", new Object[] { percentage, storageSpace }, null);
		messageBody = messageBody + "<br><br>" + Util.getMessage("generic.mail.contact", null, null);
		messageBody = messageBody + "<br><br>" + Util.getMessage("generic.mail.thankyou", null, null);
		logger.info("Storage Warn mail body : " + messageBody);
		utilWrapper.sendEmail(null, toList, null, null, messageSubject, messageBody.toString());
	}

	/**
	 * Same layout as the warning mail, but the body takes only the readable quota size.
	 */
	private static void sendStorageFullEmail(String toList, String storageSpace) {

		String messageBody = "";
		String messageSubject = "";

		messageSubject = Util.getMessage("storage.avalibilty.full.subject", null, null);
		messageBody = Util.getMessage("storage.avalibilty.full.body", new Object[] { storageSpace }, null);
		messageBody = messageBody + "<br><br>" + Util.getMessage("generic.mail.contact", null, null);
		messageBody = messageBody + "<br><br>" + Util.getMessage("generic.mail.thankyou", null, null);
		logger.info("Storage Full mail body :" + messageBody);
		utilWrapper.sendEmail(null, toList, null, null, messageSubject, messageBody.toString());
	}

}
