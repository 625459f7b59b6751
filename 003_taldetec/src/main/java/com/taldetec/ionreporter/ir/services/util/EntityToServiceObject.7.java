package com.taldetec.ionreporter.ir.services.util;

import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;
import com.taldetec.ionreporter.mgc.services.model.Role;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.audit.ApplicationContextProvider;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.mgc.entities.SpecimenUploaderDetail;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.GRWorkflow;
import com.taldetec.ngs.ver.entities.GRWorkflowApplicationType;
import com.taldetec.ngs.ver.entities.SharedMetaData;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisAction;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroup;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroupRelationship;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class EntityToServiceObject {
    private static final Logger logger = Logger.getLogger(EntityToServiceObject.class);

    /**
     * Builds the actions the current requestor may take on an analysis, from container stage,
     * status, workflow type and the requestor's roles. Entries appear in the order added. When the
     * stage is null, no list is built at this point.
     */
    private static List<AnalysisAction> getAnalysisActions(Container container, Analysis analysis){
        long startTime = Calendar.getInstance().getTimeInMillis();
        String stage = container.getStage();
        List<AnalysisAction> actions = null;
        if (null != stage) {
            actions = new ArrayList<AnalysisAction>();
            actions.add(AnalysisAction.AUDIT_LOG);
            addDownloadFilteredUnFilteredDataAction(container, actions);
            // Status is compared case-insensitively, while stage is compared with equals below.
            // The status must not be null.
            if (container.getStatus().equalsIgnoreCase(
                    Constants.ContainerStatus.COMPLETED.getValue())) {
                // Metagenomics analyses offer VIEW_METAGENOMICS to analyzer or report roles
                // instead of the variant views.
                if (isMetagenomicsContainer(container)
                        && (com.taldetec.ionreporter.services.util.Util.isRoleAnalyzer() || com.taldetec.ionreporter.services.util.Util.isRoleReport())) {
                    actions.add(AnalysisAction.VIEW_METAGENOMICS);
                }
                // An analyzer gets read-only variant viewing while another user holds the
                // checkout. The stage branches below check contains before adding VIEW_VARIANTS
                // again.
                if (com.taldetec.ionreporter.services.util.Util.isRoleAnalyzer() && isCheckedOutByAnotherUser(container)) {
                    actions.add(AnalysisAction.VIEW_VARIANTS);
                }
            }

            // Delete depends only on the requestor's roles, not on stage or status.
            if(isDeleteAllowed(container))
                actions.add(AnalysisAction.DELETE);

            // Exactly one stage branch applies. A stage matching none of them keeps only the
            // common actions above.
            if (stage.equals(Constants.ContainerStage.ANALYZE_SAMPLE.getValue())) {
                isAbortAction(container, actions);
            } else if (stage.equals(Constants.ContainerStage.REVIEW_VARIANTS.getValue())) {
                if (com.taldetec.ionreporter.services.util.Util.isRoleAnalyzer())
                    addCheckOutOrCheckInAction(container, actions);
                addRenameAction(container, actions);
            } else if (stage.equals(Constants.ContainerStage.SEND_FOR_REPORT_GENERATION.getValue()))  {
                if (container.getStatus().equalsIgnoreCase(Constants.ContainerStatus.COMPLETED.getValue())) {
                    // Send to report generation needs an analyzer role and a non-metagenomics
                    // analysis. Either nobody else holds the checkout, or the checked-out flag is
                    // explicitly false. So a stale checkedOutBy with checkedOut false does not
                    // block it.
                    if (com.taldetec.ionreporter.services.util.Util.isRoleAnalyzer()
                            && !isMetagenomicsContainer(container)
                            && (!isCheckedOutByAnotherUser(container) || (null != container
                            .getCheckedOut() && !container.getCheckedOut())))
                        actions.add(AnalysisAction.SEND_TO_REPORT_GENERATION);
                    if (com.taldetec.ionreporter.services.util.Util.isRoleAnalyzer())
                        addCheckOutOrCheckInAction(container, actions);
                    addRenameAction(container, actions);
                }
            } else if (stage.equals(Constants.ContainerStage.FILTER_VARIANTS
                    .getValue())) {
                // In the report stages the report role gets check-out and check-in handling. It
                // also gets view variants when another user holds the checkout.
                if (com.taldetec.ionreporter.services.util.Util.isRoleReport())
                    addCheckOutOrCheckInAction(container, actions);
                if (com.taldetec.ionreporter.services.util.Util.isRoleReport()&& isCheckedOutByAnotherUser(container)
                        && !isMetagenomicsContainer(container)&& !actions.contains(AnalysisAction.VIEW_VARIANTS)) {
                        actions.add(AnalysisAction.VIEW_VARIANTS);
                }
                addRenameAction(container, actions);
                addSendBackTheAnalysisAction(container, actions);
            } else if (stage.equals(Constants.ContainerStage.CLASSIFY_VARIANTS
                    .getValue())) {
                if (com.taldetec.ionreporter.services.util.Util.isRoleReport())
                    addCheckOutOrCheckInAction(container, actions);
                if (com.taldetec.ionreporter.services.util.Util.isRoleReport()&& isCheckedOutByAnotherUser(container)
                        && !isMetagenomicsContainer(container)&& !actions.contains(AnalysisAction.VIEW_VARIANTS)) {
                    actions.add(AnalysisAction.VIEW_VARIANTS);
                }
                addRenameAction(container, actions);
                addSendBackTheAnalysisAction(container, actions);

            } else if (stage.equals(Constants.ContainerStage.GENERATE_REPORT
                    .getValue())) {
                if (com.taldetec.ionreporter.services.util.Util.isRoleReport() && isCheckedOutByAnotherUser(container)
                        && !isMetagenomicsContainer(container)&& !actions.contains(AnalysisAction.VIEW_VARIANTS)) {
                    actions.add(AnalysisAction.VIEW_VARIANTS);
                }
                addRenameAction(container, actions);
                addSendBackTheAnalysisAction(container, actions);
                // In this stage the check-out action is added after rename and send back, so its
                // place in the list differs from the other report stages.
                if (com.taldetec.ionreporter.services.util.Util.isRoleReport())
                    addCheckOutOrCheckInAction(container, actions);
            } else if (stage.equals(Constants.ContainerStage.PUBLISH_REPORT
                    .getValue())) {
                if (com.taldetec.ionreporter.services.util.Util.isRoleReport())
                    addCheckOutOrCheckInAction(container, actions);

                if (com.taldetec.ionreporter.services.util.Util.isRoleReport() && isCheckedOutByAnotherUser(container) && !isMetagenomicsContainer(container) && !actions.contains(AnalysisAction.VIEW_VARIANTS))
                    actions.add(AnalysisAction.VIEW_VARIANTS);

                addRenameAction(container, actions);
                addSendBackTheAnalysisAction(container, actions);

            } else if (stage.equals(Constants.ContainerStage.REPORT_PUBLISHED
                    .getValue())) {

                // A published report lets analyzer and report roles view variants and the final
                // report, except for metagenomics analyses.
                if ((com.taldetec.ionreporter.services.util.Util.isRoleReport() || com.taldetec.ionreporter.services.util.Util.isRoleAnalyzer()) && !isMetagenomicsContainer(container) && !actions.contains(AnalysisAction.VIEW_VARIANTS)) {
                    actions.add(AnalysisAction.VIEW_VARIANTS);
                }

                if ((com.taldetec.ionreporter.services.util.Util.isRoleAnalyzer() || com.taldetec.ionreporter.services.util.Util.isRoleReport()) && !isMetagenomicsContainer(container)) {
                    actions.add(AnalysisAction.VIEW_FINAL_REPORT);
                }
            }
        }
        // Visualize needs a completed analysis, an analyzer role and a DNA application type. The
        // relationship must be sample-control or trio. Both the application type and the
        // relationship type must be non-null.
        if (container.getStatus().equalsIgnoreCase(
                Constants.ContainerStatus.COMPLETED.getValue())
                && com.taldetec.ionreporter.services.util.Util.isRoleAnalyzer()) {
            boolean isDNAPaired = false;
            boolean isDNATrio = false;
            String applicationType = container.getWorkflowApplicationType()
                    .getApplicationType();
            if (applicationType
                    .equalsIgnoreCase(Constants.GRWorkflowApplicationTypes.DNA
                            .getValue())
                    && container.getRelationshipType().equalsIgnoreCase(
                    Constants.ContainerRelationshipTypes.SAMPLE_CONTROL
                            .getValue()))
                isDNAPaired = true;
            if (applicationType
                    .equalsIgnoreCase(Constants.GRWorkflowApplicationTypes.DNA
                            .getValue())
                    && container.getRelationshipType().equalsIgnoreCase(
                    Constants.ContainerRelationshipTypes.TRIO.getValue())) {
                isDNATrio = true;
            }
            // Visualize is offered only for DNA paired or trio analyses.
            if (isDNAPaired || isDNATrio)
                actions.add(AnalysisAction.VISUALIZE);
        }

        // The log file export is offered for completed and failed analyses regardless of role or
        // stage.
        if (container.getStatus().equalsIgnoreCase(
                Constants.ContainerStatus.COMPLETED.getValue())) {
            actions.add(AnalysisAction.EXPORT_ANALYSIS_LOG_FILE);

            if (isViewQCReportActionAllowed(container)) {
                actions.add(AnalysisAction.VIEW_QC_REPORT);
            }
            // This branch also sets the analysis shared flag as a side effect. When
            // isCopiedContainer is false, the flag is set only if share metadata exists for this
            // analysis id. Otherwise the flag is always set, and sharedBy is resolved from the
            // clone metadata.
            if (!isCopiedContainer(container)) {
                if (com.taldetec.ionreporter.services.util.Util.isRoleAnalyzer()) {
                    actions.add(AnalysisAction.SHARE);
                }
                SharedMetaData sharedMetaData = getSharedMetaDataBasedOnEntity(analysis.getId());
                if(null != sharedMetaData) {
                    analysis.setShared(true);
                }

            } else {
                analysis.setShared(true);
                SharedMetaData sharedMetaData = getSharedMetaDataBasedOnCloneEntity(analysis.getId());
                if(null != sharedMetaData){
                    String sharedByUserId = sharedMetaData.getSharedBy();
                    if(null != sharedByUserId){
                        UserDAO userDAO = (UserDAO) ApplicationContextProvider.getBean("userDAO");
                        User sharedByEntityUser = null;
                        // A failed user lookup is only logged. sharedBy stays unset and the action
                        // list is still returned.
                        try {
                            sharedByEntityUser = userDAO.getUserById(sharedByUserId);
                            com.taldetec.ionreporter.mgc.services.model.User sharedByUser = com.taldetec.ionreporter.services.util.EntityToServiceObject.UserToServiceObjectUser(sharedByEntityUser);
                            analysis.setSharedBy(sharedByUser);
                        } catch (GRDatabaseException e) {
                            logger.info("Failed to get user with id "+sharedByUserId+" with grdb exception ",e);
                        } catch (GREntityNotFoundException e) {
                            logger.info("Failed to get user with id "+sharedByUserId+" with gr entity not found exception ",e);
                        }
                    }
                }
            }
        } else if(container.getStatus().equalsIgnoreCase(
                Constants.ContainerStatus.FAILED.getValue())){
            actions.add(AnalysisAction.EXPORT_ANALYSIS_LOG_FILE);
        }

        // Preview final report is appended after all other actions.
        populateReportActions(actions , container);
        com.taldetec.ionreporter.services.util.Util.logTimeTaken(startTime, EntityToServiceObject.class.getCanonicalName()+ ".getAnalysisActions");
        return actions;
    }

    /**
     * This method used to populate report actions.
     * @param actions the analysis actions
     * @param container the container that contains report.
     */
    private static void populateReportActions(List<AnalysisAction> actions, Container container) {
        logger.info("start populate report actions ");
        // Accepts a null list, which is what the caller holds when the stage is null. The status
        // comparison is written constant-first, so a null status is treated as not completed here.
        if(null != actions && Constants.ContainerStatus.COMPLETED.getValue().equalsIgnoreCase(container.getStatus()) && !isMetagenomicsContainer(container)){
            AuthenticatedUser requestor = com.taldetec.ionreporter.services.util.Util.getRequestor();
            Set<Role> roles = requestor.getRoles();
            // Roles are read from the requestor directly, and a null or empty role set is guarded.
            // The other role loops in this class assume a non-null set.
            if(null != roles && !roles.isEmpty() && roles.contains(Role.ROLE_REPORT)) {
                logger.info("populate PUBLISH_FINAL_REPORT PREVIEW_FINAL_REPORT");
                actions.add(AnalysisAction.PREVIEW_FINAL_REPORT);
            }
        }
        logger.info("end populate report actions ");
    }

    private static boolean isViewAction(Container container){
        if (container.getStatus().equalsIgnoreCase(
                Constants.ContainerStatus.COMPLETED.getValue())) {
            AuthenticatedUser requestor = com.taldetec.ionreporter.services.util.Util.getRequestor();
            Set<Role> roles = requestor.getRoles();

            for(Role role : roles){
                if (role.name().equals(Role.ROLE_ANALYZE.name())
                        || role.name().equals(Role.ROLE_REPORT.name())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isViewActionForLog(Container container){
        AuthenticatedUser requestor = com.taldetec.ionreporter.services.util.Util.getRequestor();
        Set<Role> roles = requestor.getRoles();

        for(Role role : roles){
            if (role.name().equals(Role.ROLE_ANALYZE.name())
                    || role.name().equals(Role.ROLE_IMPORT.name())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The loop does not stop at the first match so that every role of the requestor is logged. The
     * workflow and its application type must be non-null here. This check compares against
     * WorkflowApplicationType, while isMetagenomicsContainer uses GRWorkflowApplicationTypes
     * through the workflow application type.
     */
    private static boolean isViewQCReportActionAllowed(Container container){
        boolean allowedRole = false;
        boolean allowedApplicationType = false;

        //A persona with "ROLE_ANALYZE" or "ROLE_REPORT" has the "View QC Report" option.
        AuthenticatedUser requestor = com.taldetec.ionreporter.services.util.Util.getRequestor();
        Set<Role> roles = requestor.getRoles();
        for(Role role : roles){
            if (role.name().equals(Role.ROLE_ANALYZE.name())
                    || role.name().equals(Role.ROLE_REPORT.name())) {
                allowedRole = true;
            }
            logger.info("User role for "+container.getId()+" is "+role.name());
        }

        //This option is disabled only for Application "METAGENOMICS"
        String applicationType = container.getWorkflow().getApplicationType();
        logger.info("ApplicationType for "+container.getId()+" is "+applicationType);
        if(applicationType.equalsIgnoreCase(Constants.WorkflowApplicationType.METAGENOMICS.getValue())){
            allowedApplicationType = false;
        }else{
            allowedApplicationType = true;
        }

        logger.info("allowedRole = "+allowedRole+" and allowedApplicationType = "+allowedApplicationType+" for "+container.getId());
        if(allowedRole && allowedApplicationType){
            return true;
        }
        return false;
    }

    /*
        Abort action will be allowed only if current stage is Analyze Sample and current status
        is RUNNING
     */
    private static void isAbortAction(Container container,
                                      List<AnalysisAction> actions) {

        // Abort is offered only while running, and only to analyzer or import roles. The caller
        // invokes this only in the analyze-sample stage.
        if (container.getStatus().equalsIgnoreCase(
                Constants.ContainerStatus.RUNNING.getValue())
                && (com.taldetec.ionreporter.services.util.Util.isRoleAnalyzer() || com.taldetec.ionreporter.services.util.Util.isRoleImport())) {
            actions.add(AnalysisAction.ABORT);
        }
    }

    /*
   Final report action will be allowed if current status is completed.
*/
    private static boolean isFinalReportAction(Container container) {
        boolean isNonImportRole = false;
        if (container.getStatus().equalsIgnoreCase(
                Constants.ContainerStatus.COMPLETED.getValue())) {
            AuthenticatedUser requestor = com.taldetec.ionreporter.services.util.Util.getRequestor();
            Set<Role> roles = requestor.getRoles();
            for (Role role : roles) {
                if (!role.name().equals(Role.ROLE_IMPORT.name())) {
                    isNonImportRole = true;
                    break;
                }
            }
            return isNonImportRole;
        }
        return false;
    }

    /*
   Send back the analysis will be allowed only if current stage is Filter Variants, Classify Variants,
   Generate Report, Publish Report and current status is Completed.
*/
    private static void addSendBackTheAnalysisAction(Container container,
                                                     List<AnalysisAction> actions) {
        boolean isReportUser = false;
        if (container.getStatus().equalsIgnoreCase(
                Constants.ContainerStatus.COMPLETED.getValue())) {
            AuthenticatedUser requestor = com.taldetec.ionreporter.services.util.Util.getRequestor();
            Set<Role> roles = requestor.getRoles();
            for (Role role : roles) {
                if (role.name().equals(Role.ROLE_REPORT.name())) {
                    isReportUser = true;
                    break;
                }
            }

            String analyzeRoleUserId = container.getAnalyzeRoleUser();
            logger.info("Analyze role user Id is ::: "+analyzeRoleUserId);
            // A null analyzeRoleUserId fails the equals test but is excluded by the explicit null
            // check. Send back is offered only to a report user who is not the analyze-role user.
            if(isReportUser && !requestor.getId().equals(analyzeRoleUserId) && analyzeRoleUserId != null && !isMetagenomicsContainer(container))
                actions.add(AnalysisAction.SEND_BACK_TO_VARIANT_REVIEW);
        }
    }

    /*
    The rename action is currently not added to the actions.
*/
    private static void addRenameAction(Container container,
                                        List<AnalysisAction> actions) {
        boolean isAnalyzeUser = false;
        AuthenticatedUser requestor = com.taldetec.ionreporter.services.util.Util.getRequestor();
        Set<Role> roles = requestor.getRoles();
        for (Role role : roles) {
            if (role.name().equals(Role.ROLE_ANALYZE.name())) {
                isAnalyzeUser = true;
                break;
            }
        }
        if (isAnalyzeUser
                && container.getStatus().equalsIgnoreCase(
                Constants.ContainerStatus.COMPLETED.getValue())
                ) {
        }
    }

    /**
     * This method adds action of download filtered and un filtered data.
     * @param container the container to download data .
     * @param actions the list of actions.
     */
    private static void addDownloadFilteredUnFilteredDataAction(Container container,
                                                               List<AnalysisAction> actions) {
        if (container.getStatus().equalsIgnoreCase(
                Constants.ContainerStatus.COMPLETED.getValue()) && (com.taldetec.ionreporter.services.util.Util.isRoleAnalyzer() || com.taldetec.ionreporter.services.util.Util.isRoleReport())) {
            actions.add(AnalysisAction.DOWNLOAD_UNFILTERED_DATA);
            if(!isMetagenomicsContainer(container))
                actions.add(AnalysisAction.DOWNLOAD_FILTERED_DATA);
        }
    }

    private static void addCheckOutOrCheckInAction(Container container,
                                                   List<AnalysisAction> actions) {
        // A null checked-out flag counts as not checked out. If the requestor holds the checkout,
        // or nobody does, edit (or view metagenomics) is offered. If another user holds it,
        // nothing is added here.
        if (container.getStatus().equalsIgnoreCase(
                Constants.ContainerStatus.COMPLETED.getValue())) {
            Boolean isCheckedOut = container.getCheckedOut();
            if (null != isCheckedOut && isCheckedOut) {

                if (!isCheckedOutByAnotherUser(container)) {
                    // Metagenomics analyses get VIEW_METAGENOMICS in place of EDIT_VARIANTS. The
                    // contains check avoids a second copy when it was already added for a
                    // completed analysis.
                    if (!isMetagenomicsContainer(container))
                        actions.add(AnalysisAction.EDIT_VARIANTS);
                    else if (!actions.contains(AnalysisAction.VIEW_METAGENOMICS))
                        actions.add(AnalysisAction.VIEW_METAGENOMICS);
                }
            } else {
                if (!isMetagenomicsContainer(container))
                    actions.add(AnalysisAction.EDIT_VARIANTS);
                else if (!actions.contains(AnalysisAction.VIEW_METAGENOMICS))
                    actions.add(AnalysisAction.VIEW_METAGENOMICS);
            }

        }
    }

    /**
     * A null container, workflow, application type or type value all mean not metagenomics. The
     * exit message is logged only on the false path.
     */
    private static boolean isMetagenomicsContainer(Container container){
        logger.info("Inside isMetagenomicsContainer");
        if(null != container){
            GRWorkflow grWorkflow = container.getWorkflow();
            if(null != grWorkflow) {
                logger.info("Workflow found "+grWorkflow.getName());
                GRWorkflowApplicationType grWorkflowApplicationType = grWorkflow.getWorkflowApplicationType();
                if (null != grWorkflowApplicationType) {
                    logger.info("Workflow application type : "+grWorkflowApplicationType.getApplicationType());
                    if(null != grWorkflowApplicationType.getApplicationType()
                            && grWorkflowApplicationType.getApplicationType().equalsIgnoreCase(Constants.GRWorkflowApplicationTypes.METAGENOMICS.getValue())){
                        return true;
                    }
                }
            }
        }
        logger.info("Exit isMetagenomicsContainer");
        return false;
    }

    /**
     * The container argument is not consulted. Any requestor with the analyze or org-admin role
     * may delete.
     */
    public static boolean isDeleteAllowed(Container container)
    {
        logger.info("Checking isDeleteAllowed");

        AuthenticatedUser requestor = com.taldetec.ionreporter.services.util.Util.getRequestor();
        Set<Role> roles = requestor.getRoles();

        for(Role role : roles){
            if (role.name().equals(Role.ROLE_ANALYZE.name())
                    || role.name().equals(Role.ROLE_ORGADMIN.name())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSharedAllowed(Container container)
    {
        logger.error("start isSharedAllowed");
        boolean isShared = false;

        // Sharing needs a completed analysis and an analyzer role. A container with a parent
        // container id is never shareable.
        if (container.getStatus().equalsIgnoreCase(
                Constants.ContainerStatus.COMPLETED.getValue())
                && com.taldetec.ionreporter.services.util.Util.isRoleAnalyzer()) {
            String parentContainerId = container.getParentContainerId();
            if (null == parentContainerId) {
                isShared = true;
            } else {
                isShared = false;
            }
        }
        logger.error("end isSharedAllowed with value :"+isShared);
        return isShared;
    }

    /**
     * No checkout holder means false. A checkout held by the requestor is also false, so only a
     * different user's id returns true.
     */
    private static boolean isCheckedOutByAnotherUser(Container container) {
        String checkedOutBy = container.getCheckedOutBy();
        if (null != checkedOutBy) {
            AuthenticatedUser requestor = com.taldetec.ionreporter.services.util.Util.getRequestor();
            if (requestor.getId().equals(checkedOutBy)) {
                return false;
            }
            return true;
        }
        return false;
    }

    private static com.taldetec.ionreporter.mgc.services.model.User getModelUserById(String userId)
    {
        logger.info("start getModelUserById");
        if(null == userId || userId.isEmpty()){
            logger.info("provided user Id is null or Empty ");
            return null;
        }
        UserDAO userDAO = (UserDAO)ApplicationContextProvider.getBean("userDAO");
        User user = null;
        try
        {
            logger.info("fetching user from DB for "+userId);
            user = userDAO.getUserById(userId);
        }
        catch (GRDatabaseException e)
        {
            throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
        }
        catch (GREntityNotFoundException e)
        {
            throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(EConstant.UserErrorCodeExcpetion.USER_NOTFOUND.getValue(), logger, e);
        }
        logger.info("end getModelUserById");
        return com.taldetec.ionreporter.services.util.EntityToServiceObject.UserToServiceObjectUser(user, true);
    }


    /**
     * Each member overwrites the group type with its own relation. If members carry different
     * relations, the one kept depends on the set's iteration order. Null or empty input returns a
     * group with no type and no members set.
     */
    public static SpecimenGroup SpecimenUploaderDetailToSpecimenGroup(Set<SpecimenUploaderDetail> specimenUploaderDetails) {
        SpecimenGroup specimenGroup = new SpecimenGroup();
        if(null != specimenUploaderDetails && !specimenUploaderDetails.isEmpty()) {
            Set<SpecimenGroupRelationship> specimenGroupRelationships = new HashSet<SpecimenGroupRelationship>();
            for (SpecimenUploaderDetail specimenUploaderDetail : specimenUploaderDetails) {
                specimenGroup.setGroupType(getSpecimenGroupType(specimenUploaderDetail.getRelation()));
                SpecimenGroupRelationship specimenGroupRelationship = new SpecimenGroupRelationship();
                specimenGroupRelationship.setSpecimen(com.taldetec.ionreporter.services.util.EntityToServiceObject.specimenToServiceObjectSpecimen(specimenUploaderDetail.getSpecimen()));
                specimenGroupRelationship.setRole(getSpecimenRelationship(specimenUploaderDetail));
                specimenGroupRelationship.setGroup(specimenGroup);
                specimenGroupRelationships.add(specimenGroupRelationship);
            }
            specimenGroup.setMembers(specimenGroupRelationships);
        }
        return specimenGroup;
    }
}
