/*
 * Converts persistence entities (users, user groups, specimens, attributes, vocabularies, files,
 * payment preferences, audit trails and versions) into service-model objects, resolving related
 * records through DAOs fetched from the Spring application context at call time. Conversions nest:
 * a specimen pulls in its creator and updater users, its organization, its attributes (each with
 * its master, vocabulary and organizations), and per-readset file and metadata objects. Many
 * results also carry the actions the current requestor may perform, derived from role checks and
 * analysis-container queries scoped to the requestor's id, so these calls need an authenticated
 * requestor. Optional trailing flags or ConversionOptions let callers skip actions, child actions,
 * organization, attribute, flag and analysis-status work to cut down lookups. Version helpers map
 * between stored and displayable version strings.
 */
package com.taldetec.ionreporter.services.util;

import com.taldetec.ionreporter.common.services.model.ApplicationVersion;
import com.taldetec.ionreporter.common.services.model.AuditLogEvent;
import com.taldetec.ionreporter.common.services.model.Directory;
import com.taldetec.ionreporter.common.services.model.File;
import com.taldetec.ionreporter.common.services.model.FileValidationStatus;
import com.taldetec.ionreporter.common.services.model.SpecimenFile;
import com.taldetec.ionreporter.ir.reports.model.ReportLabelValueInfo;
import com.taldetec.ionreporter.mgc.services.model.Attribute;
import com.taldetec.ionreporter.mgc.services.model.AttributeAction;
import com.taldetec.ionreporter.mgc.services.model.AttributeKey;
import com.taldetec.ionreporter.mgc.services.model.AttributeStatus;
import com.taldetec.ionreporter.mgc.services.model.AttributeType;
import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;
import com.taldetec.ionreporter.mgc.services.model.BatchSpecimenFile;
import com.taldetec.ionreporter.mgc.services.model.BatchUserFile;
import com.taldetec.ionreporter.mgc.services.model.ControlledVocabulary;
import com.taldetec.ionreporter.mgc.services.model.ControlledVocabularyTerm;
import com.taldetec.ionreporter.mgc.services.model.Department;
import com.taldetec.ionreporter.mgc.services.model.Organization;
import com.taldetec.ionreporter.mgc.services.model.Role;
import com.taldetec.ionreporter.mgc.services.model.Specimen;
import com.taldetec.ionreporter.mgc.services.model.SpecimenAction;
import com.taldetec.ionreporter.mgc.services.model.SpecimenAttribute;
import com.taldetec.ionreporter.mgc.services.model.SpecimenAttributeKey;
import com.taldetec.ionreporter.mgc.services.model.SpecimenMetaData;
import com.taldetec.ionreporter.mgc.services.model.SpecimenReportFile;
import com.taldetec.ionreporter.mgc.services.model.SpecimenStatus;
import com.taldetec.ionreporter.mgc.services.model.UserAction;
import com.taldetec.ionreporter.mgc.services.model.UserFlags;
import com.taldetec.ionreporter.mgc.services.model.UserInformation;
import com.taldetec.ionreporter.mgc.services.model.UserState;
import com.taldetec.ionreporter.mgc.services.model.Visibility;
import com.taldetec.ionreporter.services.model.impl.AuditLogEventImpl;
import com.taldetec.ionreporter.services.model.impl.BamSpecimenFileImpl;
import com.taldetec.ionreporter.services.model.impl.BatchSpecimenFileImpl;
import com.taldetec.ionreporter.services.model.impl.BatchUserFileImpl;
import com.taldetec.ionreporter.services.model.impl.FileImpl;
import com.taldetec.ionreporter.services.model.impl.SpecimenReportFileImpl;
import com.taldetec.ionreporter.services.model.impl.VCFFile;
import com.taldetec.ionreporter.services.model.impl.VcfSpecimenFileImpl;
import com.taldetec.ionreporter.services.security.sso.model.SSOUserImpl;
import com.taldetec.ionreporter.ts.services.model.TSLinkedAccount;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.ConversionOptions;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.common.SConstants;
import com.taldetec.ngs.dataaccess.audit.ApplicationContextProvider;
import com.taldetec.ngs.dataaccess.audit.SpecimenAuditTrail;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.ConsoleEntityFlagDAO;
import com.taldetec.ngs.dataaccess.spring.api.LTCredentialDAO;
import com.taldetec.ngs.dataaccess.spring.api.SpecimenDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.mgc.entities.AttributeMaster;
import com.taldetec.ngs.mgc.entities.IRFile;
import com.taldetec.ngs.mgc.entities.LTCredential;
import com.taldetec.ngs.mgc.entities.PaymentPreference;
import com.taldetec.ngs.mgc.entities.SpecimenReadset;
import com.taldetec.ngs.mgc.entities.SpecimenUploaderDetail;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.mgc.entities.VocabularyDetails;
import com.taldetec.ngs.mgc.util.VersionConstant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VcfSpecimenFile;
import com.pelrotra.iontorrent.ionreporter.payment.services.model.PaymentPreferences;
import com.pelrotra.iontorrent.ionreporter.payment.services.model.RestrictedPaymentPreferences;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.joda.time.DateTime;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * This class contains the conversion methods from persistence entities to the service model objects.
 */

@Component
public class EntityToServiceObject {

    /**
     * Shared class-level logger; conversion failures that are not rethrown as error-code
     * exceptions are reported here, and the returned model object is then simply left partly
     * filled.
     */
    private static Logger logger = Logger.getLogger(EntityToServiceObject.class);

    /**
     * Loaded once when the class is initialised; getAttributeList reads the masking text for
     * garbled attribute values from it and falls back to a fixed default when the key is absent.
     */
    private static final Properties MGC_PROPERTIES = VersionConstant
            .fetchConfig(VersionConstant.MGC_PROPERTY_FILE_NAME);

    /**
     * Builds the lightweight identity object for a user: id, user name, email, names and roles. A
     * null user yields an empty AuthenticatedUser rather than null, and roles stay null, not an
     * empty set, when the entity has no role set.
     */
    public static AuthenticatedUser UserToServiceObjectAuthenticatedUser(User user) {
        AuthenticatedUser authenticatedUser = new AuthenticatedUser();

        Set<Role> roles = null;
        if (user != null) {
            authenticatedUser.setId(user.getId());
            authenticatedUser.setUserName(user.getUserName());
            authenticatedUser.setEmail(user.getEmailId());

            authenticatedUser.setFirstName(user.getFirstName());
            authenticatedUser.setMiddleName(user.getMiddleName());
            authenticatedUser.setLastName(user.getLastName());

            // set role details
            Set<com.taldetec.ngs.mgc.entities.Role> roleSet = user.getRoleSet();
            if (roleSet != null) {
                Iterator<com.taldetec.ngs.mgc.entities.Role> roleIterator = roleSet.iterator();
                // A HashSet collapses duplicates, so two entity roles whose names map to the same
                // model Role produce a single entry.
                roles = new HashSet<Role>();
                while (roleIterator.hasNext()) {
                    com.taldetec.ngs.mgc.entities.Role entityRole = roleIterator
                            .next();
                    roles.add(Util.getModelRole(entityRole.getRoleName()));
                }
            }
            // Set even when the entity had no role set, so callers see null roles in that case and
            // must check before iterating.
            authenticatedUser.setRoles(roles);
        }
        return authenticatedUser;
    }

    /**
     * Full user conversion. Only the first element of skipActions is read; passing true skips the
     * requestor-dependent action list, which callers use when a user is converted as a nested
     * child. Organization and visibility failures are swallowed and logged, while a failure in the
     * EULA check aborts the conversion. A null user gives an empty model user.
     */
    public static com.taldetec.ionreporter.mgc.services.model.User UserToServiceObjectUser(User user,
            boolean... skipActions) {
        boolean skipAction = false;
        // Extra flag elements are ignored; calling with no flag at all means actions are computed.
        if (skipActions != null && skipActions.length > 0) {
            skipAction = skipActions[0];
        }

        com.taldetec.ionreporter.mgc.services.model.User modelUser = new com.taldetec.ionreporter.mgc.services.model.User();
        Set<Role> roles = null;

        // The DAO is fetched from the application context on every call, even when user is null,
        // so the context must be initialised before any conversion runs.
        UserGroupDAO userGropuDAO = (UserGroupDAO) ApplicationContextProvider.getBean("userGroupDAO");

        if (user != null) {
            modelUser.setId(user.getId());
            modelUser.setUserName(user.getUserName());
            modelUser.setEmail(user.getEmailId());

            modelUser.setFirstName(user.getFirstName());
            modelUser.setMiddleName(user.getMiddleName());
            modelUser.setLastName(user.getLastName());
            // Creation date is converted unconditionally, whereas the last login date below is
            // only set when one is stored.
            modelUser.setCreatedOn(Util.getJodaDateTimeFromUtilDate(user.getCreatedOn()));

            if (user.getLastLoginDate() != null) {
                modelUser.setLastLoginDate(Util.getJodaDateTimeFromUtilDate(user.getLastLoginDate()));
            }

            // set action details
            if (!skipAction) {
                // Actions depend on both the target user's status and the current requestor's
                // roles, see getAllowedActionsForUser; sorting keeps the list order stable for
                // clients.
                List<UserAction> userActionList = getAllowedActionsForUser(user);
                Util.sortActionsAlphabatically(userActionList);
                modelUser.setActions(userActionList);
            }
            // Only SSO users get an SSOUserImpl, built from the stored SSO UID and the user name;
            // all others keep no SSO user.
            if (user.isSsoUser()) {
                modelUser.setSsoUser(new SSOUserImpl(user.getSsoUID(), user.getUserName()));
            }
            try {
                UserGroup organization = null;

                // The organization is reloaded by id through the DAO instead of using the group
                // object held by the user, and then converted with its actions computed because no
                // skip flag is passed.
                organization = userGropuDAO.getGroupById(user.getUserGroup().getId());

                modelUser.setOrganization(userGroupToServiceObjectOrganization(organization));
                UserGroup userGroup = user.getUserGroup();
                // Visibility is derived by comparing folder names: a user whose default folder
                // name equals the group's default folder name is PUBLIC, any other name makes them
                // PRIVATE. Example: group folder 'Shared' and user folder 'Shared' gives PUBLIC;
                // user folder 'jdoe' gives PRIVATE.
                if (!(userGroup.getDefaultFolder().getFolderName().equals(user.getDefaultFolder().getFolderName()))) {
                    modelUser.setVisibilityPreference(Visibility.PRIVATE);
                }
                else {
                    modelUser.setVisibilityPreference(Visibility.PUBLIC);
                }
            } catch (Exception ex) {
                // Any failure in this block, including a missing user group or default folder, is
                // only logged; the returned user then lacks the organization or the visibility
                // preference, depending on where it failed.
                logger.error("Failed to get details of organization with exception", ex);
            }
          //set require password change here
            Set<UserFlags> flags= new HashSet<UserFlags>();
            // Flags are rebuilt on every call and accumulate, so PASSWORD_EXPIRED and
            // EULA_REQUIRED can both be present at once.
            if(user.isPasswordExpired()) flags.add(UserFlags.PASSWORD_EXPIRED);
            try {
                // EULA acceptance is checked against the current build id from VersionConstant;
                // unlike the organization block above, any exception here is rethrown unchecked
                // and ends the whole conversion.
                if(!user.isEulaAccepted(VersionConstant.getBuildId())) {
                    flags.add(UserFlags.EULA_REQUIRED);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            modelUser.setFlags(flags);

            if (user.getLanguage() != null) {
                // The stored language string becomes the Locale's language only; no country or
                // variant is set, and without a stored language the locale is left unset.
                modelUser.setLocale(new Locale(user.getLanguage()));
            }

            // set role details
            Set<com.taldetec.ngs.mgc.entities.Role> roleSet = user.getRoleSet();
            if (roleSet != null) {
                Iterator<com.taldetec.ngs.mgc.entities.Role> roleIterator = roleSet.iterator();
                roles = new HashSet<Role>();
                while (roleIterator.hasNext()) {
                    com.taldetec.ngs.mgc.entities.Role entityRole = roleIterator
                            .next();
                    roles.add(Util.getModelRole(entityRole.getRoleName()));
                }
            }
            modelUser.setRoles(roles);

            // set status
            Constants.GenericPublishStatus status = Constants.GenericPublishStatus.valueOf(user.getStatus());
            // The status string is resolved with Enum.valueOf, which needs the exact constant
            // name: a null status throws NullPointerException and an unknown or differently cased
            // one throws IllegalArgumentException, unlike the case-insensitive comparisons in
            // getAllowedActionsForUser. Any constant without a case below leaves the state unset.
            switch (status) {
                case ENABLED:
                    modelUser.setState(UserState.ENABLED);
                    break;
                case DISABLED:
                    modelUser.setState(UserState.DISABLED);
                    break;
                case LOCKED:
                    modelUser.setState(UserState.LOCKED);
                    break;
                case DELETED:
                    modelUser.setState(UserState.DELETED);
                    break;
                case PENDING:
                    modelUser.setState(UserState.PENDING);
                    break;
                case REJECTED:
                    modelUser.setState(UserState.REJECTED);
                    break;
                default:
                    break;
            }

        }

        return modelUser;
    }

    /**
     * The one instance method here, so it is reached through the Spring component rather than
     * statically. A null entity gives an empty TSLinkedAccount. The creator is represented by a
     * model User carrying only its id, with no database lookup.
     */
    public TSLinkedAccount tsLinkedAccountToServiceObjectTSLinkedAccount(
            final com.taldetec.ngs.mgc.entities.TSLinkedAccount tsLinkedAccount) {

        TSLinkedAccount modelTSLinkedAccount = new TSLinkedAccount();
        if (tsLinkedAccount != null) {
            // The stored string goes through composeURL, so a malformed value does not fail the
            // conversion but is replaced by the fixed fallback URL.
            modelTSLinkedAccount.setUrl(composeURL(tsLinkedAccount.getUrl()));
            modelTSLinkedAccount.setId(tsLinkedAccount.getId());
            modelTSLinkedAccount.setName(tsLinkedAccount.getName());
            modelTSLinkedAccount.setUsername(tsLinkedAccount.getUserName());
            // Joda treats a null instant as the current time, so a missing creation date here
            // becomes the moment of conversion rather than null.
            DateTime dateTime = new DateTime(tsLinkedAccount.getCreatedOn());
            modelTSLinkedAccount.setCreatedOn(dateTime);
            com.taldetec.ionreporter.mgc.services.model.User user = new com.taldetec.ionreporter.mgc.services.model.User();

            user.setId(tsLinkedAccount.getCreatedby());
            modelTSLinkedAccount.setCreatedBy(user);
        }
        return modelTSLinkedAccount;
    }

    /**
     * Parses a string into a URL. On MalformedURLException the error is logged and a constant
     * fallback URL is returned; the inner catch cannot fire for that constant. A null input also
     * ends in the fallback, because the URL constructor reports a null spec as
     * MalformedURLException.
     */
    private static URL composeURL(String urlString) {
        URL url = null;
        try {
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            logger.error("Exception " + e.toString() + " while parsing string '" + urlString + "' as url ");
            try {
                url = new URL("http://localhost:8080/");
            } catch (MalformedURLException ex) {
                // the fallback URL is constant and well-formed
            }
        }
        return url;
    }

    /**
     * Computes what the requestor may do with the target user. Every action requires the requestor
     * to be an admin, so non-admins always get an empty list. Status checks compare
     * case-insensitively against the status values.
     */
    private static List<UserAction> getAllowedActionsForUser(final User user) {
        List<UserAction> userActionList = new ArrayList<UserAction>();
        // PENDING users can only be accepted or rejected.
        if (user.getStatus().equalsIgnoreCase(Constants.GenericPublishStatus.PENDING.getValue()) && Util.isRoleAdmin()) {
            userActionList.add(UserAction.ACCEPT);
            userActionList.add(UserAction.REJECT);
        }
        // DISABLED users can be deleted or edited, even when the target is the requestor, because
        // the self check is made only in the branch below.
        if (user.getStatus().equalsIgnoreCase(Constants.GenericPublishStatus.DISABLED.getValue()) && Util.isRoleAdmin()) {
            userActionList.add(UserAction.DELETE);
            userActionList.add(UserAction.EDIT);
        }

        // Any other status: RESET_PASSWORD unless the user signs in through SSO, plus DELETE and
        // EDIT unless the target is the requestor, so an admin cannot delete or edit their own
        // active account here. Example: an admin viewing their own ENABLED non-SSO account gets
        // only RESET_PASSWORD.
        if (!user.getStatus().equalsIgnoreCase(Constants.GenericPublishStatus.PENDING.getValue())
                && !user.getStatus().equalsIgnoreCase(Constants.GenericPublishStatus.DISABLED.getValue())) {
        	 if (Util.isRoleAdmin()){
        		    if (!user.isSsoUser()) {
                        userActionList.add(UserAction.RESET_PASSWORD);
                    }
        		 if (!isLoggedInUser(user)) {
                     userActionList.add(UserAction.DELETE);
                     userActionList.add(UserAction.EDIT);
                 }
        	 }
        }

        return userActionList;
    }

    /**
     * Turns a user group into an Organization or a Department and recursively attaches child
     * departments. A group is an Organization when flagged as one or when its type matches the
     * business type string case-insensitively; it is a Department when its type is null; any other
     * typed group, and a null group, give null. Only the first skipActions element is read.
     */
    public static Organization userGroupToServiceObjectOrganization(UserGroup userGroup, boolean... skipActions) {
        boolean skipAction = false;
        if (skipActions != null && skipActions.length > 0) {
            skipAction = skipActions[0];
        }
        Organization organizationOrDepartment = null;
        if (userGroup != null) {
            if (userGroup.getIsOrganization()
                    || (userGroup.getType() != null && userGroup.getType().equalsIgnoreCase("TaldeTec Ion Torrent Business"))) {
                organizationOrDepartment = new Organization();
                // Only organizations carry the payment flag, and computing it costs one credential
                // lookup per converted organization.
                boolean paymentAccountAvailable = isPaymentAccontAvailable(userGroup);
                organizationOrDepartment.setPaymentAccountAvailable(paymentAccountAvailable);
            }
            else {
                if (userGroup.getType() == null) {
                    // The group name is passed to the constructor and set again below; the parent
                    // stays null here and is assigned by the calling level when this group is
                    // nested.
                    organizationOrDepartment = new Department(userGroup.getGroupName(), null);
                }
            }
            // Returning early keeps typed non-organization groups out of the result, so callers
            // must accept a null organization.
            if (organizationOrDepartment == null) {
                return null;
            }
            // Id and name are set after the type decision, so organizations and departments share
            // this code path.
            organizationOrDepartment.setId(userGroup.getId());
            organizationOrDepartment.setName(userGroup.getGroupName());

            // Only child groups with a null type are nested; each is converted by a recursive
            // call, which for a null-type child builds a Department, hence the cast. Recursion
            // depth follows the group tree, visiting each level once per conversion.
            Set<UserGroup> departments = userGroup.getChildGroups();
            if (departments != null && !departments.isEmpty()) {
                for (UserGroup dept : departments) {
                    if (dept.getType() == null) {
                        Department deptM = (Department) userGroupToServiceObjectOrganization(dept);
                        // The department set is created lazily on the first qualifying child and
                        // set back on the parent after every add; with no qualifying children the
                        // departments stay as the model object initialised them.
                        Set<Department> depts = organizationOrDepartment.getDepartments();
                        if (depts == null) {
                            depts = new HashSet<Department>();
                        }
                        // The back-reference is set before adding, so each Department points at
                        // the exact Organization or Department instance this call returns.
                        deptM.setParent(organizationOrDepartment);
                        depts.add(deptM);
                        organizationOrDepartment.setDepartments(depts);
                    }
                }
            }

        }

        return organizationOrDepartment;
    }

    /**
     * Reports whether the group has a stored LT credential: true for any non-null result, false
     * for a null result and for both lookup exceptions, which are logged only at debug level.
     */
    private static boolean isPaymentAccontAvailable(UserGroup userGroup) {

        LTCredentialDAO ltCredentialDAO = (LTCredentialDAO) ApplicationContextProvider.getBean("ltCredentialDAO");

        try {
            LTCredential credential = ltCredentialDAO.getLTCredentialForOrganization(userGroup.getId());
            if (null == credential) {
                return false;
            }
            else {
                return true;
            }
        } catch (GREntityNotFoundException e) {
            logger.debug("LTcreadientials entity not found. Returning false" + e.getMessage());
            return false;
        } catch (GRDatabaseException e) {
            logger.debug("Failed to get ltCredientials for usergroup" + userGroup.getGroupName());
            logger.debug("LTcreadientials not found. Returning false" + e.getMessage());
            return false;
        }
    }

    /**
     * Converts a specimen entity and, depending on the options, its users, organization,
     * attributes, per-requestor flag and metadata. Only the first options set is read; calling
     * without options converts everything. Failures while loading users, organization or the flag
     * become error-code exceptions, unlike the log-and-continue style of the file conversions.
     */
    @Transactional
    public static Specimen specimenToServiceObjectSpecimen(com.taldetec.ngs.mgc.entities.Specimen specimen,
            Set<ConversionOptions>... conversionOptions) {

        // An empty default lets the contains checks below run without a null test when no options
        // are passed.
        Set<ConversionOptions> options = new HashSet<ConversionOptions>();
        if (conversionOptions != null && conversionOptions.length > 0) {
            options = conversionOptions[0];
        }

        // IGNORE_ACTIONS_CONVERSION controls the specimen's own actions; IGNORE_CHILD_ACTIONS is
        // passed down as the skip flag for nested users, organization and attributes;
        // IGNORE_ANALYSIS_RUNNING_CHECK skips the extra analyzed query in setSpecimenMetaData.
        boolean skipAction = options.contains(ConversionOptions.IGNORE_ACTIONS_CONVERSION);
        boolean skipChildAction = options.contains(ConversionOptions.IGNORE_CHILD_ACTIONS);
        boolean skipAnalysisRunningCheck = options.contains(ConversionOptions.IGNORE_ANALYSIS_RUNNING_CHECK);

        Specimen modelSpecimen = new Specimen();

        // All three DAOs are fetched before the null check, so the application context is needed
        // even for a null specimen, which yields an empty Specimen.
        UserDAO userDAO = (UserDAO) ApplicationContextProvider.getBean("userDAO");
        UserGroupDAO userGropuDAO = (UserGroupDAO) ApplicationContextProvider.getBean("userGroupDAO");
        ConsoleEntityFlagDAO consoleEntityFlagDAO = (ConsoleEntityFlagDAO) ApplicationContextProvider
                .getBean("consoleEntityFlagDAO");

        if (specimen != null) {
            try {
                // Creator and updater ids are resolved to full users; a user that cannot be found
                // aborts the conversion with USER_NOTFOUND instead of leaving the field empty.
                if (specimen.getCreatedBy() != null) {
                    User createdByUser = userDAO.getUserById(specimen.getCreatedBy());
                    modelSpecimen.setCreatedBy(UserToServiceObjectUser(createdByUser, skipChildAction));
                }
                if (null != specimen.getUpdatedBy()) {
                    User updatedByUser = userDAO.getUserById(specimen.getUpdatedBy());
                    modelSpecimen.setLastModifiedBy(UserToServiceObjectUser(updatedByUser, skipChildAction));
                }
            } catch (GRDatabaseException e) {
                logger.error("GRDatabaseException " + e.getMessage());
                throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
            } catch (GREntityNotFoundException e) {
                logger.error("GREntityNotFoundException " + e.getMessage());
                throw Util.getErrorCodeException(EConstant.UserErrorCodeExcpetion.USER_NOTFOUND.getValue(), logger, e);
            }

            // Skipping this avoids one group lookup plus the recursive department conversion.
            if (!options.contains(ConversionOptions.IGNORE_ORGANIZATION_CONVERSION)) {
                try {
                    // A group that cannot be found is reported with the user-group-not-found error
                    // code; a found but typed non-organization group converts to null and leaves
                    // the organization empty.
                    UserGroup org = userGropuDAO.getGroupById(specimen.getOrganizationId());
                    modelSpecimen.setOrganization(userGroupToServiceObjectOrganization(org, skipChildAction));
                } catch (GRDatabaseException e) {
                    logger.error("GRDatabaseException " + e.getMessage());
                    throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
                } catch (GREntityNotFoundException e) {
                    logger.error("GRDatabaseException " + e.getMessage());
                    throw Util.getErrorCodeException(EConstant.UserGroupErrorCodeExcpetion.USERGROUPNOTFOUND_ERROR_CODE.getValue(),
                            logger, e);
                }

            }

            // Id, date and name are set before attributes and metadata are built, since both keep
            // references to this model specimen.
            modelSpecimen.setId(specimen.getId());
            modelSpecimen.setCreatedOn(Util.getJodaDateTimeFromUtilDate(specimen.getCreatedOn()));
            modelSpecimen.setName(specimen.getName());
            // Status is mapped only when present; a null entity status leaves the model status
            // unset and also stops getAllowedActions from adding any action.
            if (null != specimen.getStatus()) {
                modelSpecimen.setStatus(Util.getModelSampleStatus(specimen.getStatus()));
            }

            // Skipping leaves the attribute set unset rather than empty.
            if (!options.contains(ConversionOptions.IGNORE_SPECIMEN_ATTRIBUTE_CONVERSION)) {
                // set attributes
                Set<SpecimenAttribute> specimenAttributes = new HashSet<SpecimenAttribute>();
                // Each attribute is converted with modelSpecimen as its owner, so every converted
                // attribute points back at the object being built here.
                Set<com.taldetec.ngs.mgc.entities.SpecimenAttribute> entities = specimen.getAttributeLI();
                if (null != entities) {
                    for (com.taldetec.ngs.mgc.entities.SpecimenAttribute specimenAttribute : entities) {
                        specimenAttributes.add(specimenAttributeToServiceObjectSpecimenAttribute(specimenAttribute,
                                modelSpecimen, skipChildAction));
                    }
                }
                modelSpecimen.setAttributes(specimenAttributes);
            }
            // Skipping leaves the flagged value at the model's default.
            if (!options.contains(ConversionOptions.IGNORE_FLAGS_CONVERSION)) {

                try {
                    // The flag is per requestor: the DAO is asked whether this specimen id is
                    // flagged for the current authenticated user's id.
                    AuthenticatedUser authenticatedUser = Util.getRequestor();
                    boolean isSampleFlagged = consoleEntityFlagDAO.isConsoleEntityFlagged(
                            com.taldetec.ngs.mgc.entities.Specimen.class, specimen.getId(), authenticatedUser.getId());
                    modelSpecimen.setFlagged(isSampleFlagged);
                } catch (HibernateException e) {
                    // Hibernate runtime failures map to FATAL_ERROR and DAO failures to
                    // GRDATABASE_EXCEPTION; both are thrown to the caller.
                    logger.error("GRDatabaseException " + e.getMessage());
                    throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
                } catch (GRDatabaseException e) {
                    logger.error("GRDatabaseException " + e.getMessage());
                    throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
                }
            }
            // set specimen metadata, files, actions and analysis state

            SpecimenMetaData specimenMetaData = setSpecimenMetaData(modelSpecimen, specimen, skipAction,
                    skipAnalysisRunningCheck);

            // setSpecimenMetaData also fills files, report files, actions and the analyzed flag on
            // modelSpecimen as side effects, so it runs after id and status are set; specimen and
            // metadata end up referencing each other.
            modelSpecimen.setMetadata(specimenMetaData);
        }
        return modelSpecimen;

    }


    /**
     * Builds the specimen's metadata map from its readsets and, as side effects, sets the
     * specimen's files, report files, actions and analyzed flag. Each readset field is accumulated
     * into a comma-separated string of distinct values, which is stored without its trailing comma
     * only when at least one value was found.
     */
    private static SpecimenMetaData setSpecimenMetaData(Specimen modelSpecimen, com.taldetec.ngs.mgc.entities.Specimen specimen, boolean skipAction,
            boolean skipAnalysisRunningCheck) {

        SpecimenMetaData specimenMetaData = new SpecimenMetaData();
        // A set, so files that compare equal are kept once.
        Set<SpecimenFile> files = new HashSet<SpecimenFile>();
        List<SpecimenReportFile> reportfiles = new ArrayList<SpecimenReportFile>();
        // Paths are collected first so each distinct QC file is converted once, even when several
        // readsets share it.
        Set<String> reportFilePaths = new HashSet<String>();

        specimenMetaData.setSpecimen(modelSpecimen);
        // get metadata using SpecimenReadset entity
        Set<SpecimenReadset> readsetLI = specimen.getReadsetLI();
        // Each accumulator starts empty; if it is still empty after the loop, no readset had that
        // field and its key is left out of the metadata.
        String runName = "";
        String barCode = "";
        String templatingKitName = "";
        String flowOrder = "";
        String chipTyp = "";
        String bedFile = "";
        String sequenceKitName = "";
        String runDate = "";
        String chipId = "";
        String deviceId = "";
        String sequencingRuntype = "";
        String libraryPreprationMethod = "";
        String irUploaderVersion = "";
        String torrentSuiteVersion = "";
        String ionReporterVersion = "";
        String runid = "";
        String runFlows = "";
        String analysisDate = "";
        String chipBarcode = "";
        String instrument = "";
        String resultsName = "";
        String notes = "";
        String usernNme = "";
        String controlSequenceKitName = "";
        String runMode = "";
        String samplePrepKitName = "";
        String reversePrimer = "";
        String planName = "";
        String libraryKitName = "";
        String regionFile = "";
        String runType = "";
        String threePrimeAdapter = "";
        String projectName = "";
        // set files and collect distinct metadata values from each readset
        if (readsetLI != null) {
            // For each readset: one file object chosen by path suffix, its QC report path, and
            // each non-null field appended once. Distinctness is tested with String.contains on
            // the accumulated text, so a value already appearing inside it, even as part of a
            // longer value, is not added again. Example: run names 'R1', 'R2', 'R1' build
            // 'R1,R2,', stored as 'R1,R2'; a later 'R' would be skipped because 'R1,R2,' contains
            // it.
            for (SpecimenReadset specimenReadset : readsetLI) {
                // set files list
                files.add(getFileObjectFromSpecimenReadset(specimenReadset, skipAction));

                // set report files list
                reportFilePaths.add(specimenReadset.getInstrumentQCFilePath());

                if ((specimenReadset.getLibraryPreprationMethod() != null)
                        && !libraryPreprationMethod.contains(specimenReadset.getLibraryPreprationMethod())) {
                    libraryPreprationMethod = libraryPreprationMethod + specimenReadset.getLibraryPreprationMethod()
                            + ",";
                }
                if ((specimenReadset.getIrUploaderVersion() != null)
                        && !irUploaderVersion.contains(specimenReadset.getIrUploaderVersion())) {
                    irUploaderVersion = irUploaderVersion + specimenReadset.getIrUploaderVersion() + ",";
                }
                if ((specimenReadset.getTorrentSuiteVersion() != null)
                        && !torrentSuiteVersion.contains(specimenReadset.getTorrentSuiteVersion())) {
                    torrentSuiteVersion = torrentSuiteVersion + specimenReadset.getTorrentSuiteVersion() + ",";
                }
                if ((specimenReadset.getIonReporterVersion() != null)
                        && !ionReporterVersion.contains(specimenReadset.getIonReporterVersion())) {
                    ionReporterVersion = ionReporterVersion + specimenReadset.getIonReporterVersion() + ",";
                }
                if (specimenReadset.getRunid() != null && !runid.contains(specimenReadset.getRunid())) {
                    runid = runid + specimenReadset.getRunid() + ",";
                }
                if (specimenReadset.getRunFlows() != null && !runFlows.contains(specimenReadset.getRunFlows())) {
                    runFlows = runFlows + specimenReadset.getRunFlows() + ",";
                }
                // Dates are formatted with convertDateToString first, and that text is what is
                // compared and stored, so two analysis dates within the same second count as one
                // value.
                if ((specimenReadset.getAnalysisDate() != null)
                        && !analysisDate.contains(convertDateToString(specimenReadset.getAnalysisDate()))) {
                    analysisDate = analysisDate + convertDateToString(specimenReadset.getAnalysisDate()) + ",";
                }

                if (specimenReadset.getChipBarcode() != null && !chipBarcode.contains(specimenReadset.getChipBarcode())) {
                    chipBarcode = chipBarcode + specimenReadset.getChipBarcode() + ",";
                }
                if (specimenReadset.getInstrument() != null && !instrument.contains(specimenReadset.getInstrument())) {
                    instrument = instrument + specimenReadset.getInstrument() + ",";
                }
                if (specimenReadset.getResultsName() != null && !resultsName.contains(specimenReadset.getResultsName())) {
                    resultsName = resultsName + specimenReadset.getResultsName() + ",";
                }
                if (specimenReadset.getNotes() != null && !notes.contains(specimenReadset.getNotes())) {
                    notes = notes + specimenReadset.getNotes() + ",";
                }
                if (specimenReadset.getUsernNme() != null && !usernNme.contains(specimenReadset.getUsernNme())) {
                    usernNme = usernNme + specimenReadset.getUsernNme() + ",";
                }
                if (specimenReadset.getControlSequenceKitName() != null
                        && !controlSequenceKitName.contains(specimenReadset.getControlSequenceKitName())) {
                    controlSequenceKitName = controlSequenceKitName + specimenReadset.getControlSequenceKitName() + ",";
                }
                if (specimenReadset.getRunMode() != null && !runMode.contains(specimenReadset.getRunMode())) {
                    runMode = runMode + specimenReadset.getRunMode() + ",";
                }
                if (specimenReadset.getSamplePrepKitName() != null
                        && !samplePrepKitName.contains(specimenReadset.getSamplePrepKitName())) {
                    samplePrepKitName = samplePrepKitName + specimenReadset.getSamplePrepKitName() + ",";
                }
                if (specimenReadset.getReversePrimer() != null
                        && !reversePrimer.contains(specimenReadset.getReversePrimer())) {
                    reversePrimer = reversePrimer + specimenReadset.getReversePrimer() + ",";
                }
                if (specimenReadset.getPlanName() != null && !planName.contains(specimenReadset.getPlanName())) {
                    planName = planName + specimenReadset.getPlanName() + ",";
                }

                if (specimenReadset.getLibraryKitName() != null
                        && !libraryKitName.contains(specimenReadset.getLibraryKitName())) {
                    libraryKitName = libraryKitName + specimenReadset.getLibraryKitName() + ",";
                }
                if (specimenReadset.getRegionFile() != null && !regionFile.contains(specimenReadset.getRegionFile())) {
                    regionFile = regionFile + specimenReadset.getRegionFile() + ",";
                }

                if (specimenReadset.getRunType() != null && !runType.contains(specimenReadset.getRunType())) {
                    runType = runType + specimenReadset.getRunType() + ",";
                }
                if (specimenReadset.getThreePrimeAdapter() != null
                        && !threePrimeAdapter.contains(specimenReadset.getThreePrimeAdapter())) {
                    threePrimeAdapter = threePrimeAdapter + specimenReadset.getThreePrimeAdapter() + ",";
                }
                if ((specimenReadset.getSequencingRuntype() != null)
                        && !sequencingRuntype.contains(specimenReadset.getSequencingRuntype())) {
                    sequencingRuntype = sequencingRuntype + specimenReadset.getSequencingRuntype() + ",";
                }
                if ((specimenReadset.getRunName() != null) && !runName.contains(specimenReadset.getRunName())) {
                    runName = runName + specimenReadset.getRunName() + ",";
                }
                if ((specimenReadset.getBarCode() != null) && !barCode.contains(specimenReadset.getBarCode())) {
                    barCode = barCode + specimenReadset.getBarCode() + ",";
                }
                if ((specimenReadset.getTemplatingKitName() != null)
                        && !templatingKitName.contains(specimenReadset.getTemplatingKitName())) {
                    templatingKitName = templatingKitName + specimenReadset.getTemplatingKitName() + ",";
                }
                if ((specimenReadset.getFlowOrder() != null) && !flowOrder.contains(specimenReadset.getFlowOrder())) {
                    flowOrder = flowOrder + specimenReadset.getFlowOrder() + ",";
                }
                if ((specimenReadset.getChipType() != null) && !chipTyp.contains(specimenReadset.getChipType())) {
                    chipTyp = chipTyp + specimenReadset.getChipType() + ",";
                }
                if ((specimenReadset.getBedFile() != null) && !bedFile.contains(specimenReadset.getBedFile())) {
                    bedFile = bedFile + specimenReadset.getBedFile() + ",";
                }
                // Run dates are compared and stored in the same formatted text as analysis dates.
                if ((specimenReadset.getRunDate() != null)
                        && !runDate.contains(convertDateToString(specimenReadset.getRunDate()))) {
                    runDate = runDate + convertDateToString(specimenReadset.getRunDate()) + ",";
                }

                if ((specimenReadset.getSequenceKitName() != null)
                        && !sequenceKitName.contains(specimenReadset.getSequenceKitName())) {
                    sequenceKitName = sequenceKitName + specimenReadset.getSequenceKitName() + ",";
                }
                if ((specimenReadset.getChipId() != null) && !chipId.contains(specimenReadset.getChipId())) {
                    chipId = chipId + specimenReadset.getChipId() + ",";
                }
                if ((specimenReadset.getDeviceId() != null) && !deviceId.contains(specimenReadset.getDeviceId())) {
                    deviceId = deviceId + specimenReadset.getDeviceId() + ",";
                }

                // The readset's project is collected under the PROJECT_NAME key below.
                if ((specimenReadset.getProject() != null) && !projectName.contains(specimenReadset.getProject())) {
                	projectName = projectName + specimenReadset.getProject() + ",";
                }
                
                
            }
        }

        // add the collected values, without the trailing comma
        if (runName.length() > 0) {
            // removeLastChar drops the trailing comma added in the loop; the length check
            // guarantees there is one, so substring never gets a negative end.
            specimenMetaData.put(Constants.SpecimenMetaDataKeys.RUN_NAME.getValue(), removeLastChar(runName));
            logger.info("============================runName" + removeLastChar(runName));
        }
        if (barCode.toString().length() > 0) {
            specimenMetaData.put(Constants.SpecimenMetaDataKeys.BARCODE.getValue(), removeLastChar(barCode));
            logger.info("============================barCode" + removeLastChar(barCode));
        }
        if (templatingKitName.length() > 0) {
            specimenMetaData.put(Constants.SpecimenMetaDataKeys.TEMPLATE_KIT_NAME.getValue(),
                    removeLastChar(templatingKitName));
            logger.info("============================templatingKitName" + removeLastChar(templatingKitName));
        }
        if (flowOrder.length() > 0) {
            specimenMetaData.put(Constants.SpecimenMetaDataKeys.FLOW_ORDER.getValue(), removeLastChar(flowOrder));
            logger.info("============================removeLastChar(flowOrder)" + removeLastChar(flowOrder));
        }
        if (bedFile.length() > 0) {
            specimenMetaData.put(Constants.SpecimenMetaDataKeys.BED_FILE.getValue(), removeLastChar(bedFile));
            logger.info("============================removeLastChar(bedFile)" + removeLastChar(bedFile));
        }
        if (chipTyp.length() > 0) {
            specimenMetaData.put(Constants.SpecimenMetaDataKeys.CHIP_TYPE.getValue(), removeLastChar(chipTyp));
            logger.info("============================removeLastChar(chipTyp)" + removeLastChar(chipTyp));
        }
        if (sequenceKitName.length() > 0) {
            specimenMetaData.put(Constants.SpecimenMetaDataKeys.SEQUENCING_KIT.getValue(), removeLastChar(sequenceKitName));
            logger.info("============================removeLastChar(sequenceKitName)" + removeLastChar(sequenceKitName));
        }
        if (runDate.length() > 0) {
            specimenMetaData.put(Constants.SpecimenMetaDataKeys.RUN_DATE.getValue(), removeLastChar(runDate));
            logger.info("============================removeLastChar(runDate)" + removeLastChar(runDate));
        }
        
        if(projectName.length() >0){
        	specimenMetaData.put(Constants.SpecimenMetaDataKeys.PROJECT_NAME.getValue(), removeLastChar(projectName));
        	logger.info("============================Project : " + removeLastChar(projectName));
        }

        if (sequencingRuntype.length() > 0) {
            specimenMetaData.put(Constants.SpecimenMetaDataKeys.SEQUENCING_RUN_TYPE.getValue(),
                    removeLastChar(sequencingRuntype));
            // From here the log lines print the accumulated text with its trailing comma, while
            // the stored values have it removed.
            logger.info("============================sequencingRuntype : " + sequencingRuntype);
        }

        if (libraryPreprationMethod.length() > 0) {
            specimenMetaData.put(Constants.SpecimenMetaDataKeys.LIBRARY_PREPARATION_METHOD.getValue(),
                    removeLastChar(libraryPreprationMethod));
            logger.info("============================libraryPreprationMethod : " + libraryPreprationMethod);
        }

        if (irUploaderVersion.length() > 0) {
            specimenMetaData.put(Constants.SpecimenMetaDataKeys.IR_UPLOADER_VERSION.getValue(),
                    removeLastChar(irUploaderVersion));
            logger.info("============================irUploaderVersion : " + irUploaderVersion);
        }

        if (torrentSuiteVersion.length() > 0) {
            specimenMetaData.put(Constants.SpecimenMetaDataKeys.TORRENT_SUITE_VERSION.getValue(),
                    removeLastChar(torrentSuiteVersion));
            logger.info("============================torrentSuiteVersion : " + torrentSuiteVersion);
        }

        if (ionReporterVersion.length() > 0) {
            specimenMetaData.put(Constants.SpecimenMetaDataKeys.ION_REPORTER_VERSION.getValue(),
                    removeLastChar(ionReporterVersion));
            logger.info("============================ionReporterVersion : " + ionReporterVersion);
        }

        if (runid.length() > 0) {
            specimenMetaData.put(Constants.SpecimenMetaDataKeys.RUN_ID.getValue(), removeLastChar(runid));
            logger.info("============================runid : " + runid);
        }

        if (runFlows.length() > 0) {
            specimenMetaData.put(Constants.SpecimenMetaDataKeys.RUN_FLOWS.getValue(), removeLastChar(runFlows));
            logger.info("============================runFlows : " + runFlows);
        }

        if (analysisDate.length() > 0) {
            specimenMetaData.put(Constants.SpecimenMetaDataKeys.ANALYSIS_DATE.getValue(), removeLastChar(analysisDate));
            logger.info("============================analysisDate : " + analysisDate);
        }
        if (chipBarcode.length() > 0) {
            specimenMetaData.put(Constants.SpecimenMetaDataKeys.CHIP_BARCODE.getValue(), removeLastChar(chipBarcode));
            logger.info("============================chipBarcode : " + chipBarcode);
        }
        if (instrument.length() > 0) {
            specimenMetaData.put(Constants.SpecimenMetaDataKeys.INSTRUMENT.getValue(), removeLastChar(instrument));
            logger.info("============================instrument : " + instrument);
        }

        if (resultsName.length() > 0) {
            specimenMetaData.put(Constants.SpecimenMetaDataKeys.RESULTS_NAME.getValue(), removeLastChar(resultsName));
            logger.info("============================resultsName : " + resultsName);
        }

        if (notes.length() > 0) {
            specimenMetaData.put(Constants.SpecimenMetaDataKeys.NOTES.getValue(), removeLastChar(notes));
            logger.info("============================notes : " + notes);
        }

        if (usernNme.length() > 0) {
            specimenMetaData.put(Constants.SpecimenMetaDataKeys.USERNAME.getValue(), removeLastChar(usernNme));
            logger.info("============================usernNme : " + usernNme);
        }

        if (controlSequenceKitName.length() > 0) {
            specimenMetaData.put(Constants.SpecimenMetaDataKeys.CONTROL_SEQUENCE_KIT_NAME.getValue(),
                    removeLastChar(controlSequenceKitName));
            logger.info("============================controlSequenceKitName : " + controlSequenceKitName);
        }

        if (runMode.length() > 0) {
            specimenMetaData.put(Constants.SpecimenMetaDataKeys.RUNMODE.getValue(), removeLastChar(runMode));
            logger.info("============================runMode : " + runMode);
        }

        if (samplePrepKitName.length() > 0) {
            specimenMetaData.put(Constants.SpecimenMetaDataKeys.SAMPLE_PREP_KIT_NAME.getValue(),
                    removeLastChar(samplePrepKitName));
            logger.info("============================samplePrepKitName : " + samplePrepKitName);
        }

        if (reversePrimer.length() > 0) {
            specimenMetaData.put(Constants.SpecimenMetaDataKeys.REVERSE_PRIMER.getValue(), removeLastChar(reversePrimer));
            logger.info("============================reversePrimer : " + reversePrimer);
        }

        if (planName.length() > 0) {
            specimenMetaData.put(Constants.SpecimenMetaDataKeys.PLAN_NAME.getValue(), removeLastChar(planName));
            logger.info("============================planName : " + planName);
        }

        if (libraryKitName.length() > 0) {
            specimenMetaData.put(Constants.SpecimenMetaDataKeys.LIBRARY_KIT_NAME.getValue(), removeLastChar(libraryKitName));
            logger.info("============================libraryKitName : " + libraryKitName);
        }

        if (regionFile.length() > 0) {
            specimenMetaData.put(Constants.SpecimenMetaDataKeys.REGION_FILE.getValue(), removeLastChar(regionFile));
            logger.info("============================regionFile : " + regionFile);
        }

        if (runType.length() > 0) {
            specimenMetaData.put(Constants.SpecimenMetaDataKeys.RUN_TYPE.getValue(), removeLastChar(runType));
            logger.info("============================runType : " + runType);
        }

        if (threePrimeAdapter.length() > 0) {
            specimenMetaData.put(Constants.SpecimenMetaDataKeys.THREE_PRIME_ADAPTER.getValue(),
                    removeLastChar(threePrimeAdapter));
            logger.info("============================threePrimeAdapter : " + threePrimeAdapter);
        }

        // Files go on the specimen rather than into the metadata map; with no readsets this is an
        // empty set.
        modelSpecimen.setFiles(files);
        // Each distinct QC path becomes a report file. A readset without a QC path adds null to
        // the path set, which converts to a null entry in the report list; a path that does not
        // exist on disk gives a report file with no id, name or length set.
        if (reportFilePaths != null && !reportFilePaths.isEmpty()) {
            for (String reportFilePath : reportFilePaths) {
                reportfiles.add(specimenReadsetToServiceObjectSpecimenReportFile(reportFilePath));

            }
        }
        modelSpecimen.setReportFiles(reportfiles);
        // getAllowedActions also sets the analyzed flag from completed analysis containers; the
        // check below then replaces it with the DAO's answer unless skipped, so the later call
        // decides the final value.
        if (!skipAction) {
            // set action details
            List<SpecimenAction> actionsSet = getAllowedActions(specimen, modelSpecimen);
            Util.sortActionsAlphabatically(actionsSet);
            modelSpecimen.setActions(actionsSet);
        }
        if (!skipAnalysisRunningCheck) {
            try {
                // A ClassCastException escaping here is logged and ignored, keeping the analyzed
                // value set during the action step.
                modelSpecimen.setAnalyzed(isAnalyzedSpecimen(specimen));
            } catch (ClassCastException e) {
                logger.info("UserID not found in request to skipping the step to set isAnalyzed");
            }
        }

        // set role from uploader detail
        Set<SpecimenUploaderDetail> uploaderDetails = specimen.getUploaderDetails();
        // Only one uploader detail is read, the first returned by the set's iterator, so with
        // several details the chosen role depends on the set's iteration order.
        if (uploaderDetails != null && !uploaderDetails.isEmpty()) {
            SpecimenUploaderDetail spud = uploaderDetails.iterator().next();
            if (spud != null) {
                specimenMetaData.put(Constants.SpecimenMetaDataKeys.ROLE.getValue(), spud.getRelationRole());
            }
        }

        return specimenMetaData;
    }

    /**
     * Removes the final character; callers pass only non-empty strings ending in the separator
     * comma, since an empty string would make substring throw.
     */
    private static String removeLastChar(String inputStr) {

        return inputStr.substring(0, inputStr.length() - 1);

    }

    /**
     * Formats a date to the second with a month abbreviation; the same text serves for duplicate
     * checks and for display in the metadata.
     */
    private static String convertDateToString(Date date) {
        return Util.getDateFormatForPDF(date, "MMM-dd-yyyy HH:mm:ss");
    }

    /**
     * Builds the requestor's allowed actions for a specimen and, as a side effect, sets its
     * analyzed flag. isRoleLTAdmin queries the user DAO for the creator on each call, up to three
     * times per specimen here, and each running or completed check loads the requestor's container
     * specimen ids.
     */
    private static List<SpecimenAction> getAllowedActions(final com.taldetec.ngs.mgc.entities.Specimen specimen,
            Specimen modelSpecimen) {
        List<SpecimenAction> actionsSet = new ArrayList<SpecimenAction>();

        if (null != specimen) {
            // Without an id or a status no actions are added and the analyzed flag is not touched
            // here.
            if (null != specimen.getId() && null != specimen.getStatus()) {

                // VIEW_AUDIT_LOG needs an import, analyze or org-admin requestor, a creator who is
                // not an LT admin, and a non-demo specimen.
                if (isAllowedToViewAuditLog(specimen)) {
                    if (!isRoleLTAdmin(specimen)) {
                        if (!specimen.isDemoSpecimen()) {
                            actionsSet.add(SpecimenAction.VIEW_AUDIT_LOG);
                        }
                    }
                }

                // setAnalyzed
                if (isAnalysisCompletedOnSpecimen(specimen)) {
                    // Analyzed means the specimen id is among the requestor's COMPLETED analysis
                    // container specimen ids.
                    modelSpecimen.setAnalyzed(true);
                }
                else {
                    modelSpecimen.setAnalyzed(false);
                }

                // Evaluated once and reused for DELETE and EDIT; it is true unless the specimen id
                // is among the requestor's RUNNING or NOT_STARTED container specimen ids.
                boolean analysisNotRunningOnSpecimen = isAnalysisNotRunningOnSpecimen(specimen);

                // Status checks compare against the SpecimenStatus constant text,
                // case-insensitively. DELETE needs a non-PENDING status, no queued or running
                // analysis, an admin or analyzer requestor, a non-LT-admin creator and a non-demo
                // specimen.
                if (!specimen.getStatus().equalsIgnoreCase(SpecimenStatus.PENDING.toString())) {

                    if (analysisNotRunningOnSpecimen) {

                        if ((Util.isRoleAdmin() || Util.isRoleAnalyzer())) {
                            if (!isRoleLTAdmin(specimen)) {
                                if (!specimen.isDemoSpecimen()) {
                                    actionsSet.add(SpecimenAction.DELETE);
                                }
                            }
                        }

                    }

                }

                // EDIT and LOCK apply only to PUBLISHED specimens.
                if (specimen.getStatus().equalsIgnoreCase(SpecimenStatus.PUBLISHED.toString())) {

                    // Import users may lock and, when no analysis is queued or running, edit
                    // published specimens, but deleting requires admin or analyzer.
                    if ((Util.isRoleAnalyzer() || Util.isRoleImport())) {

                        if (analysisNotRunningOnSpecimen) {
                            if (!isRoleLTAdmin(specimen)) {
                                actionsSet.add(SpecimenAction.EDIT);
                            }
                        }

                        // LOCK is added for analyzer or import roles even while analysis is
                        // running and even when the creator is an LT admin.
                        actionsSet.add(SpecimenAction.LOCK);

                    }

                }
            }
        }
        return actionsSet;
    }

    /**
     * True when the requestor's email equals the user's stored email, compared case-sensitively. A
     * ClassCastException from the requestor lookup is treated as a different user.
     */
    private static boolean isLoggedInUser(final User user) {
        try {
            AuthenticatedUser requestor = Util.getRequestor();
            String email = requestor.getEmail();
            if (!email.equals(user.getEmailId())) {
                return false;
            }
            return true;
        } catch (java.lang.ClassCastException e) {
            return false;
        }

    }

    /**
     * True when the specimen's creator can be loaded and the DAO reports them as an LT admin; a
     * creator that cannot be loaded is logged and treated as not an admin.
     */
    private static boolean isRoleLTAdmin(final com.taldetec.ngs.mgc.entities.Specimen specimen) {
        UserDAO userDAO = (UserDAO) ApplicationContextProvider.getBean("userDAO");
        String createdByUserId = specimen.getCreatedBy();

        User user = null;

        try {
            user = userDAO.getUserById(createdByUserId);
        } catch (GREntityNotFoundException e) {
            logger.info("Specimen created User is not found in database");
            e.printStackTrace();
        } catch (GRDatabaseException e) {
            logger.info("Error while getting Specimen created User from database");
            e.printStackTrace();
        }

        if ((user != null) && (userDAO.isLTAdminUser(user))) {
            return true;
        }
        else {
            return false;
        }

    }

    /**
     * Decided only from the requestor's roles: holding import, analyze or org-admin grants
     * audit-log viewing.
     */
    private static boolean isAllowedToViewAuditLog(final com.taldetec.ngs.mgc.entities.Specimen specimen) {

        AuthenticatedUser requestor = Util.getRequestor();
        Set<Role> roles = requestor.getRoles();
        if (roles.contains(Role.ROLE_IMPORT) || roles.contains(Role.ROLE_ANALYZE) || roles.contains(Role.ROLE_ORGADMIN)) {
            return true;

        }
        return false;

    }

    /**
     * Starts true and turns false only when the specimen id is in the requestor's set of RUNNING
     * or NOT_STARTED container specimen ids, so true means no queued or running analysis was
     * found. Any failure becomes a FATAL_ERROR exception.
     */
    private static boolean isAnalysisNotRunningOnSpecimen(final com.taldetec.ngs.mgc.entities.Specimen specimen) {
        boolean isAnalysisRunning = true;

        try {
            // Containers not yet started count the same as running ones for this check.
            String[] containerStatus = new String[] { Constants.ContainerStatus.RUNNING.getValue(),
                    Constants.ContainerStatus.NOT_STARTED.getValue() };
            Set<String> runningSpecimensIds = getSpecimensIdsForContainerStatus(containerStatus);
            if ((null != runningSpecimensIds) && !runningSpecimensIds.isEmpty()
                    && runningSpecimensIds.contains(specimen.getId())) {
                isAnalysisRunning = false;
            }
            return isAnalysisRunning;
        } catch (Exception e) {
            logger.error("Error while calling webservice for analyzed specimen ids " + e.getMessage(), e);
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
        }

    }

    /**
     * Asks the DAO directly whether this specimen has a COMPLETED container for the requestor,
     * rather than loading the whole id set as isAnalysisCompletedOnSpecimen does. Any failure
     * becomes a FATAL_ERROR exception.
     */
    private static boolean isAnalyzedSpecimen(final com.taldetec.ngs.mgc.entities.Specimen specimen) {
        boolean isAnalysisRunning = false;

        try {
            String[] containerStatus = new String[] { Constants.ContainerStatus.COMPLETED.getValue() };
            SpecimenDAO specimenDAO = (SpecimenDAO) ApplicationContextProvider.getBean("specimenDAO");
            AuthenticatedUser loggedInUser = Util.getRequestor();

            isAnalysisRunning = specimenDAO.isAnalyzedSpecimen(containerStatus, specimen.getId(), loggedInUser.getId());
            return isAnalysisRunning;
        } catch (Exception e) {
            logger.error("Error while calling webservice for analyzed specimen ids " + e.getMessage(), e);
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
        }

    }

    /**
     * Loads every COMPLETED container specimen id for the requestor and tests membership;
     * getAllowedActions uses it to preset the analyzed flag. Any failure becomes a FATAL_ERROR
     * exception.
     */
    private static boolean isAnalysisCompletedOnSpecimen(final com.taldetec.ngs.mgc.entities.Specimen specimen) {
        boolean isAnalysisCompleted = false;

        try {
            String[] containerStatus = new String[] { Constants.ContainerStatus.COMPLETED.getValue() };
            Set<String> runningSpecimensIds = getSpecimensIdsForContainerStatus(containerStatus);
            if ((null != runningSpecimensIds) && !runningSpecimensIds.isEmpty()
                    && runningSpecimensIds.contains(specimen.getId())) {
                isAnalysisCompleted = true;
            }
            return isAnalysisCompleted;
        } catch (Exception e) {
            logger.error("Error while calling webservice for analyzed specimen ids " + e.getMessage(), e);
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
        }

    }

    /**
     * Returns the ids of specimens whose containers are in any of the given statuses, as the DAO
     * reports them for the requestor's id. A null or empty status array, or a null DAO result,
     * gives an empty set; the list is copied into a HashSet so membership tests are fast and
     * duplicate ids disappear.
     */
    public static Set<String> getSpecimensIdsForContainerStatus(final String[] statuses) throws Exception {

        logger.info("Inside getSpecimensIdsForContainerStatus");

        Set<String> result = new HashSet<String>();

        if ((null != statuses) && (statuses.length >= 1)) {

            SpecimenDAO specimenDAO = (SpecimenDAO)ApplicationContextProvider.getBean("specimenDAO");

            AuthenticatedUser loggedInUser = Util.getRequestor();

            List<String> specimensIdsForContainerStatus = specimenDAO.getSpecimensIdsForContainerStatus(statuses,
                    loggedInUser.getId());

            if (specimensIdsForContainerStatus != null) {
                result = new HashSet<String>(specimensIdsForContainerStatus);
            }
        }

        logger.info("Exiting getSpecimensIdsForContainerStatus result size:" + result.size());

        return result;

    }

    /**
     * Chooses the file model by path suffix: '.vcf', matched case-sensitively, selects the VCF
     * conversion and anything else the BAM one, so 'a.VCF' becomes a BAM file. A null file path
     * throws NullPointerException here.
     */
    private static SpecimenFile getFileObjectFromSpecimenReadset(SpecimenReadset specimenReadset,
            boolean... skipActions) {
        boolean skipAction = false;
        if (skipActions != null && skipActions.length > 0) {
            skipAction = skipActions[0];
        }
        SpecimenFile file = null;
        // paths ending in .vcf are VCF files, everything else is treated as BAM
        if (specimenReadset.getFilePath().endsWith(".vcf")) {

            file = (SpecimenFile) specimenReadsetToServiceObjectVCFSpecimenFile(specimenReadset, skipAction);
        }
        else {
            file = specimenReadsetToServiceObjectBamSpecimenFile(specimenReadset, skipAction);
        }
        return file;
    }

    /**
     * Converts one specimen attribute value and links it to an already built model specimen.
     * Returns null when the entity, its attribute master or the specimen is null; the master is
     * converted before the specimen check, so its lookups run even when null is returned.
     */
    public static SpecimenAttribute specimenAttributeToServiceObjectSpecimenAttribute(
            com.taldetec.ngs.mgc.entities.SpecimenAttribute entitySpecimenAttribute, Specimen specimen,
            boolean... skipActions) {

        boolean skipAction = false;
        if (skipActions != null && skipActions.length > 0) {
            skipAction = skipActions[0];
        }

        SpecimenAttribute modelSpecimenAttribute = null;
        if ((entitySpecimenAttribute != null) && (entitySpecimenAttribute.getAttribute() != null)) {
            Attribute attribute = attributeMasterToServiceObjectAttribute(entitySpecimenAttribute.getAttribute(),
                    skipAction);
            if (specimen != null) {
                modelSpecimenAttribute = new SpecimenAttribute(attribute, specimen);
                modelSpecimenAttribute.setId(entitySpecimenAttribute.getId());
                modelSpecimenAttribute.setValue(entitySpecimenAttribute.getValue());

                modelSpecimenAttribute.setAttribute(attribute);
                modelSpecimenAttribute.setSpecimen(specimen);

            }
        }
        return modelSpecimenAttribute;
    }

    /**
     * Converts an attribute master with its vocabulary, key, audit users, organizations, status,
     * type and actions. A null master still gives an empty Attribute. User and organization
     * lookups share one try block, so the first failed lookup skips the remaining ones and is only
     * logged, while the rest of the conversion continues.
     */
    public static Attribute attributeMasterToServiceObjectAttribute(AttributeMaster attributeMaster,
            boolean... skipActions) {

        boolean skipAction = false;
        if (skipActions != null && skipActions.length > 0) {
            skipAction = skipActions[0];
        }

        // A model object is returned in every case, and both DAOs are fetched before the null
        // check.
        Attribute attributeModel = new Attribute();

        // fetch DAO objects from application context
        UserDAO userDAO = (UserDAO) ApplicationContextProvider.getBean("userDAO");
        UserGroupDAO userGropuDAO = (UserGroupDAO) ApplicationContextProvider.getBean("userGroupDAO");

        if (attributeMaster != null) {
            attributeModel.setId(attributeMaster.getId());
            if (attributeMaster.getControlledVocab() != null) {
                attributeModel.setControlledVocabulary(controlledVocabularyToServiceObjectControlledVocabulary(attributeMaster
                        .getControlledVocab()));
            }
            attributeModel.setDescription(attributeMaster.getDescription());
            attributeModel.setDisplayOrder(attributeMaster.getDisplayOrder());
            attributeModel.setFactoryProvided(attributeMaster.getFactoryProvided());
            attributeModel.setName(attributeMaster.getName());

            // The key is set only for the four recognised names; other attributes keep the model's
            // default key.
            AttributeKey attributeKey = getAttributeKey(attributeMaster.getName());
            if (null != attributeKey) {
                attributeModel.setKey(attributeKey);
            }

            try {
                if (attributeMaster.getCreatedOn() != null) {
                    attributeModel.setCreatedOn(Util.getJodaDateTimeFromUtilDate(attributeMaster.getCreatedOn()));
                }
                if (attributeMaster.getCreatedBy() != null) {
                    User user = userDAO.getUserById(attributeMaster.getCreatedBy());
                    attributeModel.setCreatedBy(UserToServiceObjectUser(user, skipAction));
                }
                if (attributeMaster.getUpdatedOn() != null) {
                    attributeModel
                            .setLastModifiedOn(Util.getJodaDateTimeFromUtilDate(attributeMaster.getUpdatedOn()));
                }
                if (attributeMaster.getUpdatedBy() != null) {
                    User lastUpdatedByUser = userDAO.getUserById(attributeMaster.getUpdatedBy());
                    attributeModel.setLastModifiedBy(UserToServiceObjectUser(lastUpdatedByUser, skipAction));
                }
                // The organization id is looked up unconditionally; the owner organization only
                // when an owner id is stored.
                UserGroup org = userGropuDAO.getGroupById(attributeMaster.getOrganizationId());
                attributeModel.setOrganization(userGroupToServiceObjectOrganization(org, skipAction));
                if (attributeMaster.getOwnedOrganizationId() != null) {
                    UserGroup ownedOrg = userGropuDAO.getGroupById(attributeMaster.getOwnedOrganizationId());
                    attributeModel.setOwner(userGroupToServiceObjectOrganization(ownedOrg, skipAction));
                }
            } catch (GRDatabaseException e) {
                logger.error("GRDatabaseException " + e.getMessage());
            } catch (GREntityNotFoundException e) {
                logger.error("GRDatabaseException " + e.getMessage());
            }

            // Stored statuses map case-insensitively; UNPUBLISHED becomes PENDING in the model,
            // and any other unrecognised value leaves the status unset.
            if (attributeMaster.getStatus() != null) {
                if (attributeMaster.getStatus().equalsIgnoreCase(Constants.GenericPublishStatus.PUBLISHED.getValue())) {
                    attributeModel.setStatus(AttributeStatus.PUBLISHED);
                }
                else if (attributeMaster.getStatus().equalsIgnoreCase(Constants.GenericPublishStatus.UNPUBLISHED.getValue())) {
                    attributeModel.setStatus(AttributeStatus.PENDING);
                }
                else if (attributeMaster.getStatus().equalsIgnoreCase(Constants.GenericPublishStatus.DISABLED.getValue())) {
                    attributeModel.setStatus(AttributeStatus.DISABLED);
                }
                else if (attributeMaster.getStatus().equalsIgnoreCase(Constants.GenericPublishStatus.LOCKED.getValue())) {
                    attributeModel.setStatus(AttributeStatus.LOCKED);
                }
                else if (attributeMaster.getStatus().equalsIgnoreCase(Constants.GenericPublishStatus.DELETED.getValue())) {
                    attributeModel.setStatus(AttributeStatus.DELETED);
                }
            }
            if (attributeMaster.getType() != null) {
                attributeModel.setType(getModelAttributeType(attributeMaster.getType()));
            }
            // The garbled flag is carried over so consumers such as getAttributeList can mask the
            // value.
            attributeModel.setValueGarbled(attributeMaster.getValueGarbled());
            // Actions are computed last because they read the master's status and factory flag and
            // the requestor's roles.
            if (!skipAction) {
                List<AttributeAction> actions = getActionsforAttribute(attributeModel, attributeMaster);
                Util.sortActionsAlphabatically(actions);
                attributeModel.setActions(actions);
            }

        }

        return attributeModel;
    }

    /**
     * Case-insensitive mapping from the stored type string to AttributeType; unknown strings give
     * null and a null argument throws NullPointerException, so callers check for null first as
     * attributeMasterToServiceObjectAttribute does.
     */
    public static AttributeType getModelAttributeType(String attributeType) {
        AttributeType modelAttributeType = null;
        if (attributeType.equalsIgnoreCase(SConstants.ATTRIBUTETYPE.BOOLEAN.getValue())) {
            modelAttributeType = AttributeType.BOOLEAN;
        }
        else if (attributeType.equalsIgnoreCase(SConstants.ATTRIBUTETYPE.INTEGER.getValue())) {
            modelAttributeType = AttributeType.INTEGER;
        }
        else if (attributeType.equalsIgnoreCase(SConstants.ATTRIBUTETYPE.FLOAT.getValue())) {
            modelAttributeType = AttributeType.FLOAT;
        }
        else if (attributeType.equalsIgnoreCase(SConstants.ATTRIBUTETYPE.STRING.getValue())) {
            modelAttributeType = AttributeType.STRING;
        }
        else if (attributeType.equalsIgnoreCase(SConstants.ATTRIBUTETYPE.LOV.getValue())) {
            modelAttributeType = AttributeType.LOV;
        }
        else if (attributeType.equalsIgnoreCase(SConstants.ATTRIBUTETYPE.FILE.getValue())) {
            modelAttributeType = AttributeType.FILE;
        }
        return modelAttributeType;
    }

    /**
     * Maps an attribute name, case-insensitively, to one of four specimen attribute keys; null,
     * empty or other names give null. Example: the name matching PERCENTAGE_CELLULARITY maps to
     * PERCENT_CELLULARITY and the sample type name to TYPE.
     */
    private static AttributeKey getAttributeKey(final String name) {
        if (name != null) {
            if (!name.isEmpty()) {
                if (name.equalsIgnoreCase(Constants.AttributeKeyType.GENDER.getValue())) {
                    return SpecimenAttributeKey.GENDER;
                }
                else if (name.equalsIgnoreCase(Constants.AttributeKeyType.CANCER_TYPE.getValue())) {
                    return SpecimenAttributeKey.CANCER_TYPE;
                }
                else if (name.equalsIgnoreCase(Constants.AttributeKeyType.PERCENTAGE_CELLULARITY.getValue())) {
                    return SpecimenAttributeKey.PERCENT_CELLULARITY;
                }
                else if (name.equalsIgnoreCase(Constants.AttributeKeyType.SAMPLE_TYPE.getValue())) {
                    return SpecimenAttributeKey.TYPE;
                }
            }
        }
        return null;
    }

    /**
     * Factory-provided attributes never get actions. For user-provided ones, EDIT needs PUBLISHED
     * status and a requestor role named exactly ROLE_ANALYZE; DELETE needs an admin or analyzer
     * requestor and PUBLISHED or LOCKED status. Example: a LOCKED user attribute viewed by an
     * admin without ROLE_ANALYZE gets only DELETE.
     */
    private static List<AttributeAction> getActionsforAttribute(Attribute attribute,
            AttributeMaster attributeMaster) {

        List<AttributeAction> actions = new ArrayList<AttributeAction>();
        if (!attributeMaster.getFactoryProvided()) { // for user provided attr
            if (attributeMaster.getStatus().equalsIgnoreCase(Constants.GenericPublishStatus.PUBLISHED.getValue())) {
                if (isActionAllowed(Role.ROLE_ANALYZE.name())) {
                    actions.add(AttributeAction.EDIT);
                }
            }

            if (Util.isRoleAnalyzer() || Util.isRoleAdmin()) {
                if (attributeMaster.getStatus().equalsIgnoreCase(Constants.GenericPublishStatus.PUBLISHED.getValue())
                        || attributeMaster.getStatus().equalsIgnoreCase(Constants.GenericPublishStatus.LOCKED.getValue())) {
                    actions.add(AttributeAction.DELETE);
                }
            }
        }
        return actions;
    }

    /**
     * Looks for a requestor role whose enum name equals the given string exactly; an empty role
     * set gives false.
     */
    private static boolean isActionAllowed(String roleName) {
        AuthenticatedUser requestor = Util.getRequestor();
        Set<Role> roles = requestor.getRoles();
        for (Role role : roles) {
            if (role.name().equals(roleName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Converts a vocabulary and its detail rows into terms. With no detail rows the terms stay
     * null, not an empty list; every term references the same model vocabulary instance returned
     * here. A null entity gives an empty vocabulary.
     */
    public static ControlledVocabulary controlledVocabularyToServiceObjectControlledVocabulary(
            com.taldetec.ngs.mgc.entities.ControlledVocabulary controlledVocabulary) {
        ControlledVocabulary controlledVocabularyModel = new ControlledVocabulary();
        List<ControlledVocabularyTerm> controlledVocabularyTerms = null;
        if (controlledVocabulary != null) {
            controlledVocabularyModel.setId(controlledVocabulary.getId());
            controlledVocabularyModel.setDescription(controlledVocabulary.getDescription());
            controlledVocabularyModel.setFactoryProvided(controlledVocabulary.getFactoryProvided());
            controlledVocabularyModel.setName(controlledVocabulary.getName());

            List<VocabularyDetails> vocabularyDetails = controlledVocabulary.getVocabDetailsLI();
            if ((vocabularyDetails != null) && (vocabularyDetails.size() > 0)) {
                controlledVocabularyTerms = new ArrayList<ControlledVocabularyTerm>();
                for (VocabularyDetails vocabularyDetail : vocabularyDetails) {
                    controlledVocabularyTerms.add(vocabularyDetailsToServiceObjectControlledVocabularyTerm(
                            vocabularyDetail, controlledVocabularyModel));
                }
            }
            controlledVocabularyModel.setTerms(controlledVocabularyTerms);

        }
        return controlledVocabularyModel;
    }

    /**
     * Copies one detail row into a term and attaches the given parent vocabulary; a null row
     * yields an empty term with no parent set.
     */
    public static ControlledVocabularyTerm vocabularyDetailsToServiceObjectControlledVocabularyTerm(
            VocabularyDetails vocabularyDetails, ControlledVocabulary controlledVocabularyModel) {
        ControlledVocabularyTerm controlledVocabularyTermModel = new ControlledVocabularyTerm();
        if (vocabularyDetails != null) {

            controlledVocabularyTermModel.setId(vocabularyDetails.getId());
            controlledVocabularyTermModel.setControlledVocabulary(controlledVocabularyModel);
            controlledVocabularyTermModel.setFieldValue(vocabularyDetails.getFieldValue());
            controlledVocabularyTermModel.setFieldType(vocabularyDetails.getFieldType());
            controlledVocabularyTermModel.setFieldOrder(vocabularyDetails.getFieldOrder());
        }
        return controlledVocabularyTermModel;
    }

    /**
     * Uses Util's File implementation and sets only id and name; a null entity is logged and
     * yields that empty instance.
     */
    public static File irFileToServiceObjectFile(IRFile irFile) {
        File file = Util.getFileImplementation();
        if (irFile != null) {
            file.setId(irFile.getId());
            file.setName(irFile.getFileName());

            UserDAO userDAO = ApplicationContextProvider.getApplicationContext().getBean(UserDAO.class);

        }
        else {
            logger.error("IRFile object is null");
        }
        return file;
    }

    /**
     * Like irFileToServiceObjectFile but on FileImpl, additionally mapping the media type through
     * Util and copying the length.
     */
    public static File irFileToServiceObjectFileImpl(IRFile irFile) {
        FileImpl file = new FileImpl();
        if (irFile != null) {
            file.setId(irFile.getId());
            file.setName(irFile.getFileName());
            file.setMediaType(Util.getMediaTypeEnum(irFile.getMediaType()));
            file.setLength(irFile.getLength());

        }
        else {
            logger.error("IRFile object is null");
        }
        return file;
    }

    /**
     * Batch user file with id, name, length and validation status. The status string must name a
     * FileValidationStatus constant exactly: null throws NullPointerException and any other
     * mismatch IllegalArgumentException.
     */
    public static BatchUserFile irFileToServiceObjectBatchUserFile(IRFile irFile) {
        BatchUserFileImpl file = new BatchUserFileImpl();
        if (irFile != null) {
            file.setId(irFile.getId());
            file.setName(irFile.getFileName());
            file.setLength(irFile.getLength());
            file.setStatus(FileValidationStatus.valueOf(irFile.getStatus()));

        }
        else {
            logger.error("IRFile object is null");
        }
        return file;
    }

    /**
     * Builds a VCF specimen file from a readset. With an IRFile, id, name, audit users, dates,
     * length and directory path come from it; without one, name and id come from the readset and
     * the path is the readset path minus its file name. Failed user lookups are only logged. A
     * null readset returns null.
     */
    public static VcfSpecimenFile specimenReadsetToServiceObjectVCFSpecimenFile(SpecimenReadset specimenReadSet,
            boolean... skipActions) {
        boolean skipAction = false;
        if (skipActions != null && skipActions.length > 0) {
            skipAction = skipActions[0];
        }
        VcfSpecimenFile vcfSpecimentFile = null;
        if (specimenReadSet != null) {
            // Length and path are set through the VCFFile type below, so Util's implementation
            // must be a VCFFile or those casts fail.
            vcfSpecimentFile = Util.getVCFSpecimenFileImplementation();
            IRFile irFile = specimenReadSet.getIrFile();
            if (irFile != null) {
                vcfSpecimentFile.setId(irFile.getId());
                vcfSpecimentFile.setName(irFile.getFileName());

                // Resolved by type from the context, unlike the by-name bean lookups used
                // elsewhere in this class.
                UserDAO userDAO = ApplicationContextProvider.getApplicationContext().getBean(UserDAO.class);
                try {
                    if (irFile.getCreatedBy() != null) {
                        User user = userDAO.getUserById(irFile.getCreatedBy());
                        vcfSpecimentFile.setCreatedBy(UserToServiceObjectUser(user, skipAction));
                    }
                    if (irFile.getUpdatedBy() != null) {
                        User lastUpdatedByUser = userDAO.getUserById(irFile.getUpdatedBy());
                        vcfSpecimentFile.setLastModifiedBy(UserToServiceObjectUser(lastUpdatedByUser, skipAction));
                    }
                } catch (GRDatabaseException e) {
                    logger.error(e.getMessage(), e);
                } catch (GREntityNotFoundException e) {
                    logger.error(e.getMessage(), e);
                }
                if (irFile.getCreatedOn() != null) {
                    vcfSpecimentFile.setCreatedOn(Util.getJodaDateTimeFromUtilDate(irFile.getCreatedOn()));
                }
                if (irFile.getUpdatedOn() != null) {
                    vcfSpecimentFile.setLastModifiedOn(Util.getJodaDateTimeFromUtilDate(irFile.getUpdatedOn()));
                }
                ((VCFFile) vcfSpecimentFile).setLength(irFile.getLength());

                ((VCFFile) vcfSpecimentFile).setPath(Util.getLinkedHashSetOfDirectoriesForPath(irFile.getFilePath()));

            }
            else {
                logger.info("IRFile object for SpecimenReadSet is null");
                // Without an IRFile the readset's id becomes the file id, and only name, path and
                // id are set; no audit users, dates or length.
                vcfSpecimentFile.setName(specimenReadSet.getFileName());
                ((VCFFile) vcfSpecimentFile).setPath(Util.getLinkedHashSetOfDirectoriesForPath(excludeFileName(specimenReadSet
                        .getFilePath())));
                vcfSpecimentFile.setId(specimenReadSet.getId());

            }
        }
        else {
            logger.error("SpecimenReadSet object is null");
        }
        return vcfSpecimentFile;
    }

    /**
     * Returns the path up to its last platform separator. Example: with '/' as separator,
     * '/data/run1/a.vcf' gives '/data/run1'. A path with no separator makes lastIndexOf return -1
     * and substring throw StringIndexOutOfBoundsException.
     */
    private static String excludeFileName(final String directoryPath) {
        String directoryPath2 = directoryPath.substring(0, directoryPath.lastIndexOf(java.io.File.separator));
        return directoryPath2;
    }

    /**
     * Describes a QC report file found on local disk: id is the absolute path, name the last path
     * segment, length the size in bytes. A null path gives null; a path that does not exist gives
     * an instance with none of these set.
     */
    public static SpecimenReportFile specimenReadsetToServiceObjectSpecimenReportFile(String reportFilePath) {
        SpecimenReportFileImpl specimenReportFile = null;
        if (reportFilePath != null) {
            specimenReportFile = Util.getSpecimenReportFileImplementation();
            java.io.File reportFile = new java.io.File(reportFilePath);
            if (reportFile.exists()) {
                specimenReportFile.setId(reportFile.getAbsolutePath());
                specimenReportFile.setName(reportFile.getName());
                specimenReportFile.setLength(reportFile.length());

            }

        }
        return specimenReportFile;
    }

    /**
     * Same flow as the VCF conversion but using the BAM implementation; length and path are set
     * through BamSpecimenFileImpl, so Util.getBamSpecimenFileImplementation must return that class
     * or the casts fail.
     */
    public static SpecimenFile specimenReadsetToServiceObjectBamSpecimenFile(SpecimenReadset specimenReadSet,
            boolean... skipActions) {

        boolean skipAction = false;
        if (skipActions != null && skipActions.length > 0) {
            skipAction = skipActions[0];
        }

        SpecimenFile specimentFile = null;
        if (specimenReadSet != null) {
            specimentFile = Util.getBamSpecimenFileImplementation();
            IRFile irFile = specimenReadSet.getIrFile();
            if (irFile != null) {
                specimentFile.setId(irFile.getId());
                specimentFile.setName(irFile.getFileName());

                UserDAO userDAO = ApplicationContextProvider.getApplicationContext().getBean(UserDAO.class);
                try {
                    if (irFile.getCreatedBy() != null) {
                        User user = userDAO.getUserById(irFile.getCreatedBy());
                        specimentFile.setCreatedBy(UserToServiceObjectUser(user, skipAction));
                    }
                    if (irFile.getUpdatedBy() != null) {
                        User lastUpdatedByUser = userDAO.getUserById(irFile.getUpdatedBy());
                        specimentFile.setLastModifiedBy(UserToServiceObjectUser(lastUpdatedByUser, skipAction));
                    }
                } catch (GRDatabaseException e) {
                    logger.error(e.getMessage(), e);
                } catch (GREntityNotFoundException e) {
                    logger.error(e.getMessage(), e);
                }
                if (irFile.getCreatedOn() != null) {
                    specimentFile.setCreatedOn(Util.getJodaDateTimeFromUtilDate(irFile.getCreatedOn()));
                }
                if (irFile.getUpdatedOn() != null) {
                    specimentFile.setLastModifiedOn(Util.getJodaDateTimeFromUtilDate(irFile.getUpdatedOn()));
                }
                ((BamSpecimenFileImpl) specimentFile).setLength(irFile.getLength());

                // Util splits the stored file path into an ordered set of Directory entries,
                // keeping the order of path segments.
                LinkedHashSet<Directory> path = Util.getLinkedHashSetOfDirectoriesForPath(irFile.getFilePath());
                ((BamSpecimenFileImpl) specimentFile).setPath(path);
            }
            else {
                logger.info("IRFile object for SpecimenReadSet is null");
                specimentFile.setName(specimenReadSet.getFileName());
                ((BamSpecimenFileImpl) specimentFile)
                        .setPath(Util.getLinkedHashSetOfDirectoriesForPath(excludeFileName(specimenReadSet
                                .getFilePath())));
                specimentFile.setId(specimenReadSet.getId());

            }
        }
        else {
            logger.error("SpecimenReadSet object is null");
        }
        return specimentFile;
    }

    /**
     * Chooses the implementation by media type: exactly the BAM media type value gives
     * BamSpecimenFileImpl, any other value VcfSpecimenFileImpl, and the same test picks the cast
     * for length, status and path. Nested users are converted with actions computed. A null entity
     * gives null, and a null media type throws NullPointerException.
     */
    public static SpecimenFile irFileToServiceObjectSpecimenFile(IRFile irFile) {
        Object o = null;
        if (irFile != null) {
            if (irFile.getMediaType().equals(Constants.MediaType.BAM.getValue())) {
                o = new BamSpecimenFileImpl();
            }
            else {
                o = new VcfSpecimenFileImpl();
            }
            ((SpecimenFile) o).setId(irFile.getId());
            ((SpecimenFile) o).setName(irFile.getFileName());

            UserDAO userDAO = ApplicationContextProvider.getApplicationContext().getBean(UserDAO.class);
            try {
                if (irFile.getCreatedBy() != null) {
                    User user = userDAO.getUserById(irFile.getCreatedBy());
                    ((SpecimenFile) o).setCreatedBy(UserToServiceObjectUser(user));
                }
                if (irFile.getUpdatedBy() != null) {
                    User lastUpdatedByUser = userDAO.getUserById(irFile.getUpdatedBy());
                    ((SpecimenFile) o).setLastModifiedBy(UserToServiceObjectUser(lastUpdatedByUser));
                }
            } catch (GRDatabaseException e) {
                logger.error(e.getMessage(), e);
            } catch (GREntityNotFoundException e) {
                logger.error(e.getMessage(), e);
            }
            if (irFile.getCreatedOn() != null) {
                ((SpecimenFile) o).setCreatedOn(Util.getJodaDateTimeFromUtilDate(irFile.getCreatedOn()));
            }
            if (irFile.getUpdatedOn() != null) {
                ((SpecimenFile) o).setLastModifiedOn(Util.getJodaDateTimeFromUtilDate(irFile.getUpdatedOn()));
            }
            // A null length is skipped, leaving the implementation's default.
            if (null != irFile.getLength()) {
                if (irFile.getMediaType().equals(Constants.MediaType.BAM.getValue())) {
                    ((BamSpecimenFileImpl) o).setLength(irFile.getLength());
                }
                else {
                    ((VcfSpecimenFileImpl) o).setLength(irFile.getLength());
                }
            }

            // A null or empty status is skipped; otherwise it must match a FileValidationStatus
            // constant name or valueOf throws IllegalArgumentException.
            if (null != irFile.getStatus() && !irFile.getStatus().isEmpty()) {
                if (irFile.getMediaType().equals(Constants.MediaType.BAM.getValue())) {
                    ((BamSpecimenFileImpl) o).setStatus(FileValidationStatus.valueOf(irFile.getStatus()));
                }
                else {
                    ((VcfSpecimenFileImpl) o).setStatus(FileValidationStatus.valueOf(irFile.getStatus()));
                }
            }

            if (irFile.getMediaType().equals(Constants.MediaType.BAM.getValue())) {
                ((BamSpecimenFileImpl) o).setPath(Util.getLinkedHashSetOfDirectoriesForPath(irFile.getFilePath()));
            }
            else {
                ((VcfSpecimenFileImpl) o).setPath(Util.getLinkedHashSetOfDirectoriesForPath(irFile.getFilePath()));
            }

        }
        else {
            logger.error("IRFile object is null");
        }
        return (SpecimenFile) o;
    }

    /**
     * Copies id, purchase order number and dates, then resolves creator and updater in separate
     * try blocks, so a failed creator lookup does not prevent setting the updater. Null or empty
     * user ids are skipped; a null entity gives an empty object.
     */
    public static PaymentPreferences paymentPreferencesToServiceObjectPaymentPreferences(
            PaymentPreference entityPaymentPreference) {

        PaymentPreferences modelPaymentPreferences = new PaymentPreferences();
        if (entityPaymentPreference != null) {
            modelPaymentPreferences.setId(entityPaymentPreference.getId());
            modelPaymentPreferences.setDefaultPurchaseOrderNumber(entityPaymentPreference.getDefaultPurchaseOrder());

            modelPaymentPreferences.setCreatedOn(Util.getJodaDateTimeFromUtilDate(entityPaymentPreference
                    .getCreatedOn()));
            modelPaymentPreferences.setLastModifiedOn(Util.getJodaDateTimeFromUtilDate(entityPaymentPreference
                    .getUpdatedOn()));

            String createdByUserId = entityPaymentPreference.getCreatedBy();
            UserDAO userDAO = ApplicationContextProvider.getApplicationContext().getBean(UserDAO.class);
            try {
                if ((createdByUserId != null) && !createdByUserId.isEmpty()) {
                    modelPaymentPreferences.setCreatedBy(UserToServiceObjectUser(userDAO.getUserById(createdByUserId)));
                }
            } catch (GRDatabaseException e) {
                logger.error("Failed to get user with exception " + e.getMessage(), e);
            } catch (GREntityNotFoundException e) {
                logger.error("Failed to get user with exception " + e.getMessage(), e);
            }
            try {
                String updatedByUserId = entityPaymentPreference.getUpdatedBy();
                if ((updatedByUserId != null) && !updatedByUserId.isEmpty()) {
                    modelPaymentPreferences.setLastModifiedBy(UserToServiceObjectUser(userDAO.getUserById(updatedByUserId)));
                }
            } catch (GRDatabaseException e) {
                logger.error("Failed to get user with exception " + e.getMessage(), e);
            } catch (GREntityNotFoundException e) {
                logger.error("Failed to get user with exception " + e.getMessage(), e);
            }

        }
        else {
            logger.error("PaymentPreferences object is null");
        }
        return modelPaymentPreferences;
    }

    /**
     * Same as paymentPreferencesToServiceObjectPaymentPreferences plus the account user name taken
     * from the LT credential of the preference's organization; when the credential lookup throws,
     * the name is set to null explicitly and conversion continues.
     */
    public static RestrictedPaymentPreferences paymentPreferencesToServiceObjectRestrictedPaymentPreferences(
            PaymentPreference entityPaymentPreference) {

        RestrictedPaymentPreferences modelRestrictedPaymentPreferences = new RestrictedPaymentPreferences();
        if (entityPaymentPreference != null) {
            modelRestrictedPaymentPreferences.setId(entityPaymentPreference.getId());
            modelRestrictedPaymentPreferences.setDefaultPurchaseOrderNumber(entityPaymentPreference
                    .getDefaultPurchaseOrder());

            modelRestrictedPaymentPreferences.setCreatedOn(Util.getJodaDateTimeFromUtilDate(entityPaymentPreference
                    .getCreatedOn()));
            modelRestrictedPaymentPreferences.setLastModifiedOn(Util
                    .getJodaDateTimeFromUtilDate(entityPaymentPreference.getUpdatedOn()));

            try {
                LTCredentialDAO ltCredentialDAO = ApplicationContextProvider.getApplicationContext().getBean(
                        LTCredentialDAO.class);
                LTCredential ltCredential = ltCredentialDAO.getLTCredentialForOrganization(entityPaymentPreference
                        .getOrganization().getId());
                modelRestrictedPaymentPreferences.setAccountUserName(ltCredential.getLtUserName());
            } catch (GREntityNotFoundException e) {
                logger.error("Failed to get LTCredential with exception " + e.getMessage(), e);
                modelRestrictedPaymentPreferences.setAccountUserName(null);
            } catch (GRDatabaseException e) {
                logger.error("Failed to get LTCredential with exception " + e.getMessage(), e);
                modelRestrictedPaymentPreferences.setAccountUserName(null);
            }
            String createdByUserId = entityPaymentPreference.getCreatedBy();
            UserDAO userDAO = ApplicationContextProvider.getApplicationContext().getBean(UserDAO.class);
            try {
                if ((createdByUserId != null) && !createdByUserId.isEmpty()) {
                    modelRestrictedPaymentPreferences.setCreatedBy(UserToServiceObjectUser(userDAO
                            .getUserById(createdByUserId)));
                }
            } catch (GRDatabaseException e) {
                logger.error("Failed to get user with exception " + e.getMessage(), e);
            } catch (GREntityNotFoundException e) {
                logger.error("Failed to get user with exception " + e.getMessage(), e);
            }
            try {
                String updatedByUserId = entityPaymentPreference.getUpdatedBy();
                if ((updatedByUserId != null) && !updatedByUserId.isEmpty()) {
                    modelRestrictedPaymentPreferences.setLastModifiedBy(UserToServiceObjectUser(userDAO
                            .getUserById(updatedByUserId)));
                }
            } catch (GRDatabaseException e) {
                logger.error("Failed to get user with exception " + e.getMessage(), e);
            } catch (GREntityNotFoundException e) {
                logger.error("Failed to get user with exception " + e.getMessage(), e);
            }

        }
        else {
            logger.error("PaymentPreferences object is null");
        }
        return modelRestrictedPaymentPreferences;
    }

    /**
     * Builds the minimal user description used in audit events. The organization id falls back to
     * the user group's id when none is stored on the user; any failure resolving the organization
     * is logged and leaves it unset, while email and names are copied regardless.
     */
    public static UserInformation convertToUserInformation(User user) {
        UserInformation userInformation = new UserInformation();
        UserGroupDAO userGropuDAO = (UserGroupDAO) ApplicationContextProvider.getBean("userGroupDAO");
        try {
            String orgId = user.getOrganizationId();
            if (orgId == null) {
                orgId = user.getUserGroup().getId();
            }
            UserGroup organization = null;
            organization = userGropuDAO.getGroupById(orgId);
            userInformation.setOrganization(userGroupToServiceObjectOrganization(organization));
        } catch (Exception ex) {
            logger.error("Failed to get details of organization with exception", ex);
        }
        userInformation.setEmail(user.getEmailId());
        userInformation.setFirstName(user.getFirstName());
        userInformation.setLastName(user.getLastName());
        userInformation.setMiddleName(user.getMiddleName());
        return userInformation;
    }

    /**
     * Converts one audit trail row into an event. A null row gives null instead of an empty event.
     * The performing user is loaded by login id; a missing user or a database error becomes an
     * error-code exception, so one bad row aborts this conversion.
     */
    public static AuditLogEvent specimenAuditTrailToServiceObjectAuditLogEvent(
            final SpecimenAuditTrail specimenAuditTrail) {

        try {
            logger.info("Inside specimenAuditTrailToServiceObjectAuditLogEvent(..)");

            if (specimenAuditTrail == null) {
                logger.warn(" specimenAuditTrail object is NULL ");
                return null;
            }

            UserDAO userDAO = (UserDAO)ApplicationContextProvider.getBean("userDAO");


            String userLoginId = specimenAuditTrail.getUserLoginId();
            Date auditDate = specimenAuditTrail.getRevisionDate();

            String description = specimenAuditTrail.getDetails();
            String auditMode = specimenAuditTrail.getRevisionType();
            User entityUser = userDAO.getUser(userLoginId);

            AuditLogEventImpl auditLogEvent = new AuditLogEventImpl();

            auditLogEvent.setPerformedBy(convertToUserInformation(entityUser));
            auditLogEvent.setOccurredOn(Util.getJodaDateTimeFromUtilDate(auditDate));
            auditLogEvent.setDescription(description);
            // Util maps the stored revision type text to the event's action.
            auditLogEvent.setAction(Util.getAuditLogEvent(auditMode));

            logger.info("Exiting specimenAuditTrailToServiceObjectAuditLogEvent(..)");

            return auditLogEvent;

        }
        catch (GRDatabaseException grDatabaseException) {

            logger.error("GRDatabaseException " + grDatabaseException.getMessage());
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger,
                    grDatabaseException);
        }
        catch (GREntityNotFoundException grEntityNotFoundException) {
            logger.error("GREntityNotFoundException occured while retrieving user", grEntityNotFoundException);

            throw Util.getErrorCodeException(EConstant.UserErrorCodeExcpetion.USER_NOTFOUND.getValue(), logger,
                    grEntityNotFoundException);
        }

    }

    /**
     * Batch specimen file with id, name, length and validation status; the status follows the same
     * strict valueOf rule as irFileToServiceObjectBatchUserFile.
     */
    public static BatchSpecimenFile irFileToServiceObjectBatchSpecimenFile(final IRFile irFile) {
        BatchSpecimenFileImpl batchFile = new BatchSpecimenFileImpl();
        if (irFile != null) {
            batchFile.setId(irFile.getId());
            batchFile.setName(irFile.getFileName());
            batchFile.setLength(irFile.getLength());
            batchFile.setStatus(FileValidationStatus.valueOf(irFile.getStatus()));
        }
        else {
            logger.error("IRFile object is null");
        }
        return batchFile;
    }


    /**
     * Produces label/value pairs for a report from an already converted model specimen. Attributes
     * without a master get an empty label. Values flagged garbled are replaced by the configured
     * mask before logging and returning, so the stored value never reaches the list. List order
     * follows the attribute set's iteration order; a null specimen gives an empty list.
     */
    public static List<ReportLabelValueInfo> getAttributeList(final Specimen specimen) {
        List<ReportLabelValueInfo> list = new ArrayList<ReportLabelValueInfo>();
        if (null != specimen) {
            logger.info("specimen is not null ....fetching SpecimenAttribute for " + specimen.getName());
            Set<SpecimenAttribute> attributes = specimen.getAttributes();
            if (null != attributes && !attributes.isEmpty()) {
                logger.info("SpecimenAttribute obtained from  " + specimen.getName() + " ==== " + attributes.size());
                for (SpecimenAttribute specimenAttribute : attributes) {
                    ReportLabelValueInfo object = new ReportLabelValueInfo();
                    Attribute attribute = specimenAttribute.getAttribute();
                    String attributeName = (null != attribute) ? specimenAttribute.getAttribute().getName() : "";

                    logger.info("attributeName as label ::: " + attributeName);
                    object.setLabel(attributeName);
                    String attributeValue = specimenAttribute.getValue();
                    // The non-null checks on the master and its Boolean flag come before unboxing,
                    // so attributes without either keep their real value.
                    if (null != attribute && null != attribute.getValueGarbled() && attribute.getValueGarbled()) {
                        logger.info("specimen attribute value is garbled so encrypting the same");
                        attributeValue = MGC_PROPERTIES.getProperty(
                                "pdf.specimen.attribute.garbled.value",
                                "XXXXXXXXXX");
                    }
                    logger.info("attributeValue as value ::: " + attributeValue);
                    object.setValue(attributeValue);
                    list.add(object);
                }
            }
        }
        logger.info("returning ReportLabelValueInfo for attributes in sample " + list.size());
        return list;
    }


    /**
     * Copies the id and maps the stored name to its displayable form; an unrecognised name gives a
     * null display name, and a null version gives an empty object.
     */
    public static ApplicationVersion versionToServiceObjectApplicationVersion(Version version) {

        ApplicationVersion applicationVersion = new ApplicationVersion();
        if (version != null) {
            applicationVersion.setId(version.getId());
            applicationVersion.setName(convertToDisplayableVersion(version.getVersionName()));
            logger.info("id = " + version.getId()+ " , versionName = " + version.getVersionName());
        }else {
            logger.error("Version object is null");
        }
        return applicationVersion;
    }


    /**
     * Maps one of four known stored version names, case-insensitively, to its display string;
     * blank or unknown names give null.
     */
    public static String convertToDisplayableVersion(final String versionName){
        String displayVersion = null;
        if (versionName != null && !versionName.trim().isEmpty()) {
            if (Constants.VersionNumber.IR40.getValue().equalsIgnoreCase(versionName)) {
                displayVersion = Constants.DisplayableVersionNumber.IR40.getValue();
            }
            else if (Constants.VersionNumber.IR42.getValue().equalsIgnoreCase(versionName)) {
                displayVersion = Constants.DisplayableVersionNumber.IR42.getValue();
            }
            else if (Constants.VersionNumber.IR44.getValue().equalsIgnoreCase(versionName)) {
                displayVersion = Constants.DisplayableVersionNumber.IR44.getValue();
            }
            else if (Constants.VersionNumber.IRMGC.getValue().equalsIgnoreCase(versionName)) {
                displayVersion = Constants.DisplayableVersionNumber.IRMGC.getValue();
            }
        }
        return displayVersion;
    }

    /**
     * Inverse of convertToDisplayableVersion: maps a display string, case-insensitively, back to
     * the stored name, so converting a known stored name to display and back returns its canonical
     * stored form. Blank or unknown input gives null.
     */
    public static String convertDisplayableVersionToDbVersionstring(final String displayVersion){
        String versionName = null;
        if (displayVersion != null && !displayVersion.trim().isEmpty()) {
            if (Constants.DisplayableVersionNumber.IR40.getValue().equalsIgnoreCase(displayVersion)) {
                versionName = Constants.VersionNumber.IR40.getValue();
            }
            else if (Constants.DisplayableVersionNumber.IR42.getValue().equalsIgnoreCase(displayVersion)) {
                versionName = Constants.VersionNumber.IR42.getValue();
            }
            else if (Constants.DisplayableVersionNumber.IR44.getValue().equalsIgnoreCase(displayVersion)) {
                versionName = Constants.VersionNumber.IR44.getValue();
            }
            else if (Constants.DisplayableVersionNumber.IRMGC.getValue().equalsIgnoreCase(displayVersion)) {
                versionName = Constants.VersionNumber.IRMGC.getValue();
            }
        }
        return versionName;
    }

}
