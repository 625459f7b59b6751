/*
 * Three around-advices tied to marker annotations. LogExecutionTime times a method. AuthorizeUser
 * validates the current requestor through the user DAO before the method runs. AuthorizeEntity
 * loads the stored entity matching the first argument and lets the call proceed only if that
 * entity's folder is among the requestor's folders. All three log through the shared getMethodName
 * and logTimeTaken helpers, and the two checks take the requestor from Util.getRequestor. A failed
 * check throws before joinPoint.proceed, so the advised method does not run.
 */
package com.taldetec.ionreporter.services.aop;

import com.taldetec.ionreporter.mgc.services.exceptions.EulaNotAcceptedException;
import com.taldetec.ionreporter.mgc.services.model.Attribute;
import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;
import com.taldetec.ionreporter.mgc.services.model.EULA;
import com.taldetec.ionreporter.mgc.services.model.Specimen;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.audit.ApplicationContextProvider;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.GenericDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.util.FolderAccessMap;
import com.taldetec.ngs.entities.BaseEntity;
import com.taldetec.ngs.mgc.entities.AttributeMaster;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.GRWorkflow;
import com.taldetec.ngs.ver.entities.ReferenceAssembly;
import com.taldetec.ngs.ver.entities.ReferenceFile;
import com.taldetec.ngs.ver.entities.ReportTemplate;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSet;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.CNVBaseline;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FilterChain;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FinalReportTemplate;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.HotspotRegionFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.TargetRegionFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Workflow;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Set;

import org.apache.log4j.Logger;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.beans.factory.annotation.Autowired;

@Aspect
public class Aspects {

	@Autowired
	private UserDAO userDAO;
	
	@Autowired
	private FolderAccessMap folderAccessMap;	

	/**
	 * A named logger rather than a class logger, so the log4j configuration can route the timing
	 * output on its own.
	 */
	private static Logger logger = Logger.getLogger("ExecutionTimeLogger");

	@Around("@annotation(com.taldetec.ionreporter.services.aop.LogExecutionTime)")
	public Object logExecutionTimeAspect(ProceedingJoinPoint joinPoint)
			throws Throwable {
		logger.info("*** Started LogExecutionTimeAspect ***");
		// Timing wraps proceed only on success: if the advised method throws, logTimeTaken is
		// skipped and no time is logged.
		long startTime = Calendar.getInstance().getTimeInMillis();
		Object proceed = joinPoint.proceed();
		logTimeTaken(startTime, joinPoint);
		logger.info("*** Completed LogExecutionTimeAspect ***");
		return proceed;
	}

	@Around("@annotation(com.taldetec.ionreporter.services.aop.AuthorizeUser)")
	public Object authorizeUserAspect(ProceedingJoinPoint joinPoint)
			throws Throwable {

		Method method = getMethodName(joinPoint);
		String methodName = method != null ? method.getName() : "";
		logger.info("*** Started AuthorizeUserAspect while calling "
				+ joinPoint.getTarget().getClass().toString() + "." + methodName
				+ " ****");
		long startTime = Calendar.getInstance().getTimeInMillis();
		/* Performing user validation */
		try {
			// A EulaNotAcceptedException is tolerated only when the advised method is named
			// download (in any case) and its first argument is an EULA, so the agreement itself
			// can be fetched before it is accepted. In every other case it is rethrown. Other
			// exceptions from validateUser propagate unchanged.
			validateUser();
		} catch (EulaNotAcceptedException e) {
			if (method != null && method.getName().equalsIgnoreCase("download")) {
				Object[] args = joinPoint.getArgs();
				if (args != null && args.length > 0) {
					Object actualArg = args[0];
					if (actualArg instanceof EULA) {
						logger.info("Skiping of EulaNotAcceptedException, if this services is getting called for downloading the EULA file.");
					} else {
						logger.error("Trying to download file of type ("
								+ actualArg + ") without accepting EULA.");
						throw e;
					}
				} else {
					throw e;
				}
			} else {
				throw e;
			}

		};
		/* User is valid or only the EULA file is being downloaded, so proceeding with method */
		Object proceed = joinPoint.proceed();
		/* completing execution and calculating total time taken */
		logTimeTaken(startTime, joinPoint);
		logger.info("*** Completed AuthorizeUserAspect "
				+ joinPoint.getTarget().getClass().toString() + "." + methodName
				+ " ****");
		return proceed;
	}

	/**
	 * Looks the method up by the signature's name and parameter types on the type that contains
	 * the join point's source location. Any failure, including a null source location or a lookup
	 * miss, is logged and yields null. The advices then use an empty name, while logTimeTaken
	 * prints the Method's toString or null.
	 */
	private Method getMethodName(ProceedingJoinPoint joinPoint) {
		MethodSignature methodSignature = (MethodSignature) joinPoint
				.getSignature();
		Method method = null;
		try {
			method = joinPoint
					.getSourceLocation()
					.getWithinType()
					.getMethod(methodSignature.getMethod().getName(),
							methodSignature.getMethod().getParameterTypes());
		} catch (Exception e) {
			logger.error("Error retriving method name in Aspect.", e);
			return null;
		}
		return method;
	}

	/**
	 * Wall-clock difference in milliseconds: a start of 1000 and an end of 1250 logs 250
	 * milliseconds.
	 */
	private void logTimeTaken(long startTime, ProceedingJoinPoint joinPoint) {
		long endTime = Calendar.getInstance().getTimeInMillis();
		long timeTaken = endTime - startTime;
		logger.info(" *** " + joinPoint.getTarget().getClass().toString() + "."
				+ getMethodName(joinPoint) + " took " + timeTaken
				+ " milliseconds to execute. *** ");
	}

	/*
	 * Validate the requesting user.
	 */
	private void validateUser() {
		// The requestor's id is checked by userDAO.validateUser. A GRDatabaseException is
		// converted by Util.convertUserValidationException, and the result must be unchecked
		// because this method declares no exceptions.
		AuthenticatedUser requestor = Util.getRequestor();
		try {
			userDAO.validateUser(requestor.getId());
		} catch (GRDatabaseException e) {
			logger.error("User Validation failed for user: "
					+ requestor.getUserName() + ", cause: " + e.getMessage());
			throw Util.convertUserValidationException(e);
		}
	}
	
	/**
	 * Maps the simple class name of the first argument, compared case-insensitively, to an entity
	 * class and loads that entity by the argument's id. Analysis and CNVBaseline both load
	 * Container, and TargetRegionFile and HotspotRegionFile both load ReferenceFile. A first
	 * argument of any other type leaves baseEntity null, so validateEntity returns false and the
	 * call is rejected as invalid access.
	 */
	@Around("@annotation(com.taldetec.ionreporter.services.aop.AuthorizeEntity)")
	public Object autharizeEntityAspect(ProceedingJoinPoint joinPoint)
			throws Throwable {
		Method method = getMethodName(joinPoint);
		String methodName = method != null ? method.getName() : "";
		logger.info("*** Started autharizeEntityAspect while calling "
				+ joinPoint.getTarget().getClass().toString() + "." + methodName
				+ " ****");
		
		
		Object[] args = joinPoint.getArgs();
		BaseEntity baseEntity = null;
		boolean isvalid=false;
		AuthenticatedUser requestor = Util.getRequestor();
		if(args.length > 0 ) {
			logger.info("*** Started autharizeEntityAspect ***"  + args[0].toString());
			try {
				// The DAO is looked up from the application context on each call rather than
				// injected into this aspect.
				GenericDAO genericDAO = (GenericDAO) ApplicationContextProvider.getBean("genericDAO");
				String entityClassName = args[0].getClass().getSimpleName();
				
				if(entityClassName.equalsIgnoreCase(Attribute.class.getSimpleName())) {
					Attribute ana = (Attribute) args[0];
					baseEntity = (BaseEntity) genericDAO.getById(AttributeMaster.class, ana.getId());
				} else if(entityClassName.equalsIgnoreCase(Specimen.class.getSimpleName())) {
					Specimen spa = (Specimen) args[0];
					baseEntity = (BaseEntity) genericDAO.getById(com.taldetec.ngs.mgc.entities.Specimen.class, spa.getId());
				} else if(entityClassName.equalsIgnoreCase(Analysis.class.getSimpleName())) {
					Analysis ana = (Analysis) args[0];
					baseEntity = (BaseEntity) genericDAO.getById(Container.class, ana.getId());
				} else if(entityClassName.equalsIgnoreCase(FilterChain.class.getSimpleName())) {
					FilterChain fileterChain = (FilterChain) args[0];
					baseEntity = (BaseEntity) genericDAO.getById(com.taldetec.ngs.ver.entities.FilterChain.class, fileterChain.getId());
				} else if(entityClassName.equalsIgnoreCase(Workflow.class.getSimpleName())) {
					Workflow workFlow = (Workflow) args[0];
					baseEntity = (BaseEntity) genericDAO.getById(GRWorkflow.class, workFlow.getId());
				} else if(entityClassName.equalsIgnoreCase(AnnotationSet.class.getSimpleName())) {
					AnnotationSet annotationSet = (AnnotationSet) args[0];
					baseEntity = (BaseEntity) genericDAO.getById(ReferenceAssembly.class, annotationSet.getId());
				} else if(entityClassName.equalsIgnoreCase(CNVBaseline.class.getSimpleName())) {
					CNVBaseline cNVBaseline = (CNVBaseline) args[0];
					baseEntity = (BaseEntity) genericDAO.getById(Container.class, cNVBaseline.getId());
				} else if(entityClassName.equalsIgnoreCase(TargetRegionFile.class.getSimpleName())) {
					TargetRegionFile targetRegionFile = (TargetRegionFile) args[0];
					baseEntity = (BaseEntity) genericDAO.getById(ReferenceFile.class, targetRegionFile.getId());
				} else if(entityClassName.equalsIgnoreCase(FinalReportTemplate.class.getSimpleName())) {
					FinalReportTemplate finalReportTemplate = (FinalReportTemplate) args[0];
					baseEntity = (BaseEntity) genericDAO.getById(ReportTemplate.class, finalReportTemplate.getId());
				} else if(entityClassName.equalsIgnoreCase(HotspotRegionFile.class.getSimpleName())) {
					HotspotRegionFile hotspotRegionFile = (HotspotRegionFile) args[0];
					baseEntity = (BaseEntity) genericDAO.getById(ReferenceFile.class, hotspotRegionFile.getId());
				}
				// The requestor's id is the key into the folder access map used by validateEntity.
				isvalid = validateEntity(baseEntity,requestor.getId());
			} catch (GREntityNotFoundException e) {
				logger.error("Entity " + args[0].getClass() + "is not exists in system.");
				// Both lookup failures become error-code exceptions from Util, one for not found
				// and one for a database error. They stop the call before proceed.
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), logger, null);
			} catch (GRDatabaseException e) {
				logger.error("Entity " + args[0].getClass() + "is not exists in system.");
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, null);
			}
		} 
		if(!isvalid) {
			logger.error("Entity " + args[0].getClass() + "is not valid for currenly logged user.");
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.INVALID_ACCESS_ENTITY.getValue(), logger, null);
		}
		logger.info("*** Completed autharizeEntityAspect ***");
		Object proceed = joinPoint.proceed();
		return proceed;
	}
	
	/**
	 * Grants access when any of the user's folder ids equals the entity's folder id. The loop
	 * continues after a match, which does not change the result. A null entity, an empty folder
	 * set or null folder ids leave it false. For example, folders {f1, f2} with entity folder f2
	 * give true, and entity folder f3 gives false.
	 */
	private boolean validateEntity(BaseEntity baseEntity,String userId) {
		boolean validateCheck = false;
		logger.info("Folder access map : " + folderAccessMap);
		Set<String> folderSet = folderAccessMap.getUserFolderIds(userId);
		logger.info("folderSet : " + folderSet);
		logger.info("baseEntity : " + baseEntity);
		for (String folderId : folderSet) {
			if(folderId != null && baseEntity != null) {
				logger.info("baseEntity.folderId : " + baseEntity.getFolderId());
				if(folderId.equals(baseEntity.getFolderId())) {
					validateCheck = true;
				}
			}
			
		}
		return validateCheck;
	}
}
