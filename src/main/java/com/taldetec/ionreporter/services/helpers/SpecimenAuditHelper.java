/*
 * Turns a specimen's raw audit history into readable entries and then into a report.
 * getSpecimenAudit loads the trail rows inside a read-only transaction. It fills each row's
 * details text from templates in the audit properties file through setSpecimenAuditTrailList, then
 * sorts the list in place by the trail's natural ordering. convertSpecimenAuditLogToIonReport
 * takes the specimen and those processed trails and builds an IonFinalReport holding a label/value
 * block for the specimen plus one log entry per trail. The details field is the link between the
 * two: the report keeps only trails whose details are non-null and non-empty, so it expects trails
 * that have already passed through getSpecimenAudit.
 */
package com.taldetec.ionreporter.services.helpers;

import com.taldetec.ionreporter.ir.reports.model.AuditLogInfo;
import com.taldetec.ionreporter.ir.reports.model.ReportLabelValueInfo;
import com.taldetec.ionreporter.reports.events.IonFinalReport;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.audit.ApplicationContextProvider;
import com.taldetec.ngs.dataaccess.audit.SpecimenAuditTrail;
import com.taldetec.ngs.dataaccess.exception.GRAuditException;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.mgc.spring.api.SpecimenAuditDataManager;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.mgc.entities.Specimen;
import com.taldetec.ngs.mgc.entities.SpecimenAttribute;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.util.VersionConstant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("specimenAuditHelper")
public class SpecimenAuditHelper {
	
	/**
	 * Source of the raw per-specimen history rows; Spring injects it, so the helper only works as
	 * a managed bean, not when built with new.
	 */
	@Autowired
	private SpecimenAuditDataManager specimenAuditDataManager;

	/**
	 * Column names matched case-insensitively against getColumnName. Each one selects a branch in
	 * setSpecimenAuditTrailList, and that branch reads templates keyed "specimen." plus the same
	 * name. Because the constants are all distinct, at most one branch matches a given row.
	 */
	private static final String SAMPLE_IMPORTED= "sampleImported";
	private static final String RELATIONSHIP= "relationship";
	private static final String BAR_CODE_PROPERTY_NAME= "barCode";
	private static final String CHIPID_PROPERTY_NAME= "chipId";
	private static final String CHIPTYPE_PROPERTY_NAME= "chipType";
	private static final String DEVICEID_PROPERTY_NAME= "deviceId";
	private static final String LIBRARY_PREPRATION_PROPERTY_NAME= "libraryPreprationMethod";
	private static final String FILENAME_PROPERTY_NAME= "fileName";
	private static final String FILEPATH_PROPERTY_NAME= "filePath";
	private static final String SPECIMEN_ATTRIBUTE_VALUE_PROPERTY_NAME= "value";
	private static final String SPECIMEN_NAME_PROPERTY= "name";
	
	private static final Logger LOGGER = Logger.getLogger(SpecimenAuditHelper.class);
	
	/**
	 * REQUIRED joins a transaction the caller already has open, or else starts a read-only one for
	 * the history lookup.
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public List<SpecimenAuditTrail> getSpecimenAudit(String specimenId) {
		LOGGER.info(" Inside getSpecimenAudit(..) specimenId:" + specimenId);
		List<SpecimenAuditTrail> specimenAuditTrails = null;
		try {
			// Only GRAuditException is caught and rewrapped as an error-code exception after
			// logging; any other exception from the data manager propagates unchanged.
			specimenAuditTrails = specimenAuditDataManager.getSpecimenHistory(specimenId);
		} catch (GRAuditException e) {
			LOGGER.error("ANALYSIS_AUDIT_LOG_EXCEPTION :: ", e);
			throw Util.getErrorCodeException(EConstant.AuditExceptions.ANALYSIS_AUDIT_LOG_EXCEPTION.getValue(), LOGGER, e);
		}
		// A null history is returned as null rather than an empty list, so callers must check for
		// null themselves.
		if (specimenAuditTrails != null) {
			for (SpecimenAuditTrail specimenAuditTrail : specimenAuditTrails) {
				// Details are filled before sorting, so the sort is free to reorder rows; the list
				// is changed in place and the same list object is returned.
				setSpecimenAuditTrailList(specimenAuditTrail);
			}
			LOGGER.info("specimenAuditTrails count:" + specimenAuditTrails.size());
			// Ordering comes from SpecimenAuditTrail's own compareTo, which this class relies on
			// but does not define.
			Collections.sort(specimenAuditTrails);
		} else {
			LOGGER.warn("specimenAuditTrails from specimenAuditDataManager.getSpecimenHistory(specimenId) is NULL");
		}
		LOGGER.info(" Exiting getSpecimenAudit(..) ");
		return specimenAuditTrails;
	}
	
	/**
	 * Sets the details text of one trail row from its column name and revision type; rows whose
	 * column matches none of the constants keep the details they arrived with. The properties are
	 * fetched again on every call, so once per row. A null column name or revision type in a
	 * branch that reads it would throw NullPointerException.
	 */
	private void setSpecimenAuditTrailList(SpecimenAuditTrail specimenAuditTrail) {
		LOGGER.info("Entering setSpecimenAuditTrailList");
		Properties property = VersionConstant.fetchConfig(VersionConstant.AUDIT_PROPERTY_FILE_NAME);
		// An imported-sample row gets the template text as it stands, with no format arguments.
		if(specimenAuditTrail.getColumnName().equalsIgnoreCase(SAMPLE_IMPORTED)){
			// A missing template key yields "" rather than null; either way the report later drops
			// the row.
			if ( property.getProperty("specimen.sampleImported") != null )
				specimenAuditTrail.setDetails(property.getProperty("specimen.sampleImported"));
			else
				specimenAuditTrail.setDetails("");
		}
		if(specimenAuditTrail.getColumnName().equalsIgnoreCase(SPECIMEN_NAME_PROPERTY)){
			// For a DEL revision the deleted value is read from getNewValue, and a null or empty
			// value leaves details null so the row is hidden.
			if(specimenAuditTrail.getRevisionType().equalsIgnoreCase("DEL")){
				if(null != specimenAuditTrail.getNewValue() && !specimenAuditTrail.getNewValue().isEmpty()){
					if ( property.getProperty("specimen.name.deleted") != null ) {
						specimenAuditTrail.setDetails(String.format(property.getProperty("specimen.name.deleted"),specimenAuditTrail.getNewValue()));
					} else {
						specimenAuditTrail.setDetails("");
						}
					}
				else{
					specimenAuditTrail.setDetails(null);
				}
			}
			else{
				// Non-delete path. If the old value is null and the new value is non-empty, this
				// is a first-time set formatted with one argument. If both values are present, the
				// update template gets oldValue then newValue, so old "S1" and new "S2" fill the
				// first and second %s with S1 and S2. An empty new value clears details.
				if(specimenAuditTrail.getOldValue()==null)
				{
					if(specimenAuditTrail.getNewValue() != null){
						if(!specimenAuditTrail.getNewValue().isEmpty()){
							if ( property.getProperty("specimen.name") != null ) {
								specimenAuditTrail.setDetails(String.format(property.getProperty("specimen.name"),specimenAuditTrail.getNewValue()));
							} else {
								specimenAuditTrail.setDetails("");
							}
						}
						else
						{
							/* An empty new value produces no audit detail */
							specimenAuditTrail.setDetails(null);
						}
					}
				}
				else if(specimenAuditTrail.getNewValue() != null )					
				{
					if(!specimenAuditTrail.getNewValue().isEmpty()){
						if ( property.getProperty("specimen.name.update") != null ) {
							specimenAuditTrail.setDetails(String.format(property.getProperty("specimen.name.update"),specimenAuditTrail.getOldValue(),specimenAuditTrail.getNewValue()));
						} else {
							specimenAuditTrail.setDetails("");
						}
					}
				else
					specimenAuditTrail.setDetails(null);
				}				
				// With both values null, neither branch above sets anything. This guard forces
				// null so that stale details cannot survive into the report.
				if(specimenAuditTrail.getOldValue() == null && specimenAuditTrail.getNewValue()==null)					
				{
					specimenAuditTrail.setDetails(null);
				}
			}
		}
		// Relationship rows ignore the revision type and always format the container name first
		// and the relationship second.
		if(specimenAuditTrail.getColumnName().equalsIgnoreCase(RELATIONSHIP)){
			if ( property.getProperty("specimen.relationship") != null )
				specimenAuditTrail.setDetails(String.format(property.getProperty("specimen.relationship"),specimenAuditTrail.getContainerName(),specimenAuditTrail.getRelationShip()));
			else
				specimenAuditTrail.setDetails("");
		}
		// Bar code rows follow exactly the same delete, first-set, update and empty-value rules as
		// the name branch above, with templates under the barCode keys.
		if(specimenAuditTrail.getColumnName().equalsIgnoreCase(BAR_CODE_PROPERTY_NAME)){
			if(specimenAuditTrail.getRevisionType().equalsIgnoreCase("DEL")){
				if(null != specimenAuditTrail.getNewValue() && !specimenAuditTrail.getNewValue().isEmpty()){
					if ( property.getProperty("specimen.barCode.deleted") != null ) {
						specimenAuditTrail.setDetails(String.format(property.getProperty("specimen.barCode.deleted"),specimenAuditTrail.getNewValue()));
					} else {
						specimenAuditTrail.setDetails("");
					}
				}
				else{
					specimenAuditTrail.setDetails(null);
				}
			}
			else{
				if(specimenAuditTrail.getOldValue()==null)
				{
					if(specimenAuditTrail.getNewValue() != null){
						if(!specimenAuditTrail.getNewValue().isEmpty()){
							if ( property.getProperty("specimen.barCode") != null ) {
								specimenAuditTrail.setDetails(String.format(property.getProperty("specimen.barCode"),specimenAuditTrail.getNewValue()));
							} else {
								specimenAuditTrail.setDetails("");
							}
						}
						else
						{
							/* An empty new value produces no audit detail */
							specimenAuditTrail.setDetails(null);
						}
					}
				}
				else if(specimenAuditTrail.getNewValue() != null )					
				{
					if(!specimenAuditTrail.getNewValue().isEmpty()){
						if ( property.getProperty("specimen.barCode.update") != null ) {
							specimenAuditTrail.setDetails(String.format(property.getProperty("specimen.barCode.update"),specimenAuditTrail.getOldValue(),specimenAuditTrail.getNewValue()));
						} else {
							specimenAuditTrail.setDetails("");
						}
					}
					else
						specimenAuditTrail.setDetails(null);
				}
				if(specimenAuditTrail.getOldValue() == null && specimenAuditTrail.getNewValue()==null)					
				{
					specimenAuditTrail.setDetails(null);
				}
			}
		}
		// Chip id uses the same decision tree as the name branch, so any change to those rules has
		// to be repeated in each of these copies.
		if(specimenAuditTrail.getColumnName().equalsIgnoreCase(CHIPID_PROPERTY_NAME)){
			if(specimenAuditTrail.getRevisionType().equalsIgnoreCase("DEL")){
				if(null != specimenAuditTrail.getNewValue() && !specimenAuditTrail.getNewValue().isEmpty()){
					if ( property.getProperty("specimen.chipId.deleted") != null ) {
						specimenAuditTrail.setDetails(String.format(property.getProperty("specimen.chipId.deleted"),specimenAuditTrail.getNewValue()));
					} else {
						specimenAuditTrail.setDetails("");
					}
				}
				else{
					specimenAuditTrail.setDetails(null);
				}
			}
			else{
				if(specimenAuditTrail.getOldValue()==null)
				{
					if(specimenAuditTrail.getNewValue() != null){
						if(!specimenAuditTrail.getNewValue().isEmpty()){
							if ( property.getProperty("specimen.chipId") != null ) {
								specimenAuditTrail.setDetails(String.format(property.getProperty("specimen.chipId"),specimenAuditTrail.getNewValue()));
							} else {
								specimenAuditTrail.setDetails("");
							}
						}
						else 						
						{
							/* An empty new value produces no audit detail */
							specimenAuditTrail.setDetails(null);
						}
					}
				}
				else if(specimenAuditTrail.getNewValue() != null )					
				{
					if(!specimenAuditTrail.getNewValue().isEmpty()){
						if ( property.getProperty("specimen.chipId.update") != null ) {
							specimenAuditTrail.setDetails(String.format(property.getProperty("specimen.chipId.update"),specimenAuditTrail.getOldValue(),specimenAuditTrail.getNewValue()));
						} else {
							specimenAuditTrail.setDetails("");
						}
					}
					else
						specimenAuditTrail.setDetails(null);
				}
				if(specimenAuditTrail.getOldValue() == null && specimenAuditTrail.getNewValue()==null)					
				{
					specimenAuditTrail.setDetails(null);
				}
			}
		}
		// Chip type uses the same decision tree as the name branch, with its own .deleted and
		// .update template keys.
		if(specimenAuditTrail.getColumnName().equalsIgnoreCase(CHIPTYPE_PROPERTY_NAME)){
			if(specimenAuditTrail.getRevisionType().equalsIgnoreCase("DEL")){
				if(null != specimenAuditTrail.getNewValue() && !specimenAuditTrail.getNewValue().isEmpty()){
					if ( property.getProperty("specimen.chipType.deleted") != null ) {
						specimenAuditTrail.setDetails(String.format(property.getProperty("specimen.chipType.deleted"),specimenAuditTrail.getNewValue()));
					} else {
						specimenAuditTrail.setDetails("");
					}
				}
				else{
					specimenAuditTrail.setDetails(null);
				}
			}
			else{
				if(specimenAuditTrail.getOldValue()==null)
				{
					if(specimenAuditTrail.getNewValue() != null){
						if(!specimenAuditTrail.getNewValue().isEmpty()){
							if ( property.getProperty("specimen.chipType") != null ) {
								specimenAuditTrail.setDetails(String.format(property.getProperty("specimen.chipType"),specimenAuditTrail.getNewValue()));
							} else {
								specimenAuditTrail.setDetails("");
							}
						}
						else 						
						{
							/* An empty new value produces no audit detail */
							specimenAuditTrail.setDetails(null);
						}
					}
				}
				else if(specimenAuditTrail.getNewValue() != null )					
				{
					if(!specimenAuditTrail.getNewValue().isEmpty()){
						if ( property.getProperty("specimen.chipType.update") != null ) {
							specimenAuditTrail.setDetails(String.format(property.getProperty("specimen.chipType.update"),specimenAuditTrail.getOldValue(),specimenAuditTrail.getNewValue()));
						} else {
							specimenAuditTrail.setDetails("");
						}
					}
					else
						specimenAuditTrail.setDetails(null);
				}
				if(specimenAuditTrail.getOldValue() == null && specimenAuditTrail.getNewValue()==null)					
				{
					specimenAuditTrail.setDetails(null);
				}
			}
		}
		// Device id uses the same decision tree as the name branch; null and empty values clear
		// details in the same cases.
		if(specimenAuditTrail.getColumnName().equalsIgnoreCase(DEVICEID_PROPERTY_NAME)){
			if(specimenAuditTrail.getRevisionType().equalsIgnoreCase("DEL")){
				if(null != specimenAuditTrail.getNewValue() && !specimenAuditTrail.getNewValue().isEmpty()){
					if ( property.getProperty("specimen.deviceId.deleted") != null ) {
						specimenAuditTrail.setDetails(String.format(property.getProperty("specimen.deviceId.deleted"),specimenAuditTrail.getNewValue()));
					} else {
						specimenAuditTrail.setDetails("");
					}
				}
				else{
					specimenAuditTrail.setDetails(null);
				}
			}
			else{
				if(specimenAuditTrail.getOldValue()==null)
				{
					if(specimenAuditTrail.getNewValue() != null){
						if(!specimenAuditTrail.getNewValue().isEmpty()){
							if ( property.getProperty("specimen.deviceId") != null ) {
								specimenAuditTrail.setDetails(String.format(property.getProperty("specimen.deviceId"),specimenAuditTrail.getNewValue()));
							} else {
								specimenAuditTrail.setDetails("");
							}
						}
						else
						{
							/* An empty new value produces no audit detail */
							specimenAuditTrail.setDetails(null);
						}
					}
				}
				else if(specimenAuditTrail.getNewValue() != null )					
				{
					if(!specimenAuditTrail.getNewValue().isEmpty()){
						if ( property.getProperty("specimen.deviceId.update") != null ) {
							specimenAuditTrail.setDetails(String.format(property.getProperty("specimen.deviceId.update"),specimenAuditTrail.getOldValue(),specimenAuditTrail.getNewValue()));
						} else {
							specimenAuditTrail.setDetails("");
						}
					}
					else
						specimenAuditTrail.setDetails(null);
				}
				if(specimenAuditTrail.getOldValue() == null && specimenAuditTrail.getNewValue()==null)					
				{
					specimenAuditTrail.setDetails(null);
				}
			}
		}
		// Library preparation method uses the same decision tree as the name branch, with keys
		// spelled exactly as the constant.
		if(specimenAuditTrail.getColumnName().equalsIgnoreCase(LIBRARY_PREPRATION_PROPERTY_NAME)){
			if(specimenAuditTrail.getRevisionType().equalsIgnoreCase("DEL")){
				if(null != specimenAuditTrail.getNewValue() && !specimenAuditTrail.getNewValue().isEmpty()){
					if ( property.getProperty("specimen.libraryPreprationMethod.deleted") != null ) {
						specimenAuditTrail.setDetails(String.format(property.getProperty("specimen.libraryPreprationMethod.deleted"),specimenAuditTrail.getNewValue()));
					} else {
						specimenAuditTrail.setDetails("");
					}
				}
				else{
					specimenAuditTrail.setDetails(null);
				}
			}
			else{
				if(specimenAuditTrail.getOldValue()==null)
				{
					if(specimenAuditTrail.getNewValue() != null){
						if(!specimenAuditTrail.getNewValue().isEmpty()){
							if ( property.getProperty("specimen.libraryPreprationMethod") != null ) {
								specimenAuditTrail.setDetails(String.format(property.getProperty("specimen.libraryPreprationMethod"),specimenAuditTrail.getNewValue()));
							} else {
								specimenAuditTrail.setDetails("");
							}
						}
						else
						{
							/* An empty new value produces no audit detail */
							specimenAuditTrail.setDetails(null);
						}
					}
				}
				else if(specimenAuditTrail.getNewValue() != null )					
				{
					if(!specimenAuditTrail.getNewValue().isEmpty()){
						if ( property.getProperty("specimen.libraryPreprationMethod.update") != null ) {
							specimenAuditTrail.setDetails(String.format(property.getProperty("specimen.libraryPreprationMethod.update"),specimenAuditTrail.getOldValue(),specimenAuditTrail.getNewValue()));
						} else {
							specimenAuditTrail.setDetails("");
						}
					}
					else
						specimenAuditTrail.setDetails(null);
				}
				if(specimenAuditTrail.getOldValue() == null && specimenAuditTrail.getNewValue()==null)					
				{
					specimenAuditTrail.setDetails(null);
				}
			}
		}
		// Unlike the branches above, file name rows have no null or empty checks. String.format
		// renders a null argument as the text "null", so a delete or update with a missing value
		// still produces visible details.
		if(specimenAuditTrail.getColumnName().equalsIgnoreCase(FILENAME_PROPERTY_NAME)){
			if(specimenAuditTrail.getRevisionType().equalsIgnoreCase("DEL")){
				if ( property.getProperty("specimen.fileName.deleted") != null ) {
					specimenAuditTrail.setDetails(String.format(property.getProperty("specimen.fileName.deleted"),specimenAuditTrail.getNewValue()));
				} else {
					specimenAuditTrail.setDetails("");
				}
			}
			else{
				// An update is chosen only by a non-null old value; a null new value then prints
				// as "null" in the update text.
				if(specimenAuditTrail.getOldValue()==null)
				{
					if ( property.getProperty("specimen.fileName") != null ) {
						specimenAuditTrail.setDetails(String.format(property.getProperty("specimen.fileName"),specimenAuditTrail.getNewValue()));
					} else {
						specimenAuditTrail.setDetails("");
					}
				}
				else
				{
					if ( property.getProperty("specimen.fileName.update") != null ) {
						specimenAuditTrail.setDetails(String.format(property.getProperty("specimen.fileName.update"),specimenAuditTrail.getOldValue(),specimenAuditTrail.getNewValue()));
					} else {
						specimenAuditTrail.setDetails("");
					}
				}

			}
		}
		// File path mirrors file name: delete uses the new value, and a non-null old value selects
		// the two-argument update template.
		if(specimenAuditTrail.getColumnName().equalsIgnoreCase(FILEPATH_PROPERTY_NAME)){
			if(specimenAuditTrail.getRevisionType().equalsIgnoreCase("DEL")){
				if ( property.getProperty("specimen.filePath.deleted") != null ) {
					specimenAuditTrail.setDetails(String.format(property.getProperty("specimen.filePath.deleted"),specimenAuditTrail.getNewValue()));
				} else {
					specimenAuditTrail.setDetails("");
				}
			}
			else{
				if(specimenAuditTrail.getOldValue()==null)
				{
					if ( property.getProperty("specimen.filePath") != null ) {
						specimenAuditTrail.setDetails(String.format(property.getProperty("specimen.filePath"),specimenAuditTrail.getNewValue()));
					} else {
						specimenAuditTrail.setDetails("");
					}
				}
				else
				{
					if ( property.getProperty("specimen.filePath.update") != null ) {
						specimenAuditTrail.setDetails(String.format(property.getProperty("specimen.filePath.update"),specimenAuditTrail.getOldValue(),specimenAuditTrail.getNewValue()));
					} else {
						specimenAuditTrail.setDetails("");
					}
				}

			}
		}
		// Attribute value rows always pass the attribute name as the first format argument, ahead
		// of the values.
		if(specimenAuditTrail.getColumnName().equalsIgnoreCase(SPECIMEN_ATTRIBUTE_VALUE_PROPERTY_NAME)){
			if(specimenAuditTrail.getOldValue()==null)
			{
				// A null new value on a row with no old value is treated as a removal rather than
				// an insert.
				if(specimenAuditTrail.getNewValue() != null){
					if ( property.getProperty("specimen.value") != null ) {
						specimenAuditTrail.setDetails(String.format(property.getProperty("specimen.value"),specimenAuditTrail.getAttributeName(),specimenAuditTrail.getNewValue()));
					} else {
						specimenAuditTrail.setDetails("");
					}
				}
				else
				{
					/* Attribute value set to null is reported as a deletion */
					if ( property.getProperty("specimen.value.deleted") != null ) {
						// The entity must be a Specimen or the cast throws ClassCastException. The
						// revision type is rewritten to DEL only when the template exists, so the
						// report's action column shows a deletion; with no template it keeps its
						// original type.
						specimenAuditTrail.setDetails(String.format(property.getProperty("specimen.value.deleted"),specimenAuditTrail.getAttributeName(),((Specimen)specimenAuditTrail.getEntity()).getName()));
						specimenAuditTrail.setRevisionType("DEL");
					} else
						specimenAuditTrail.setDetails("");
				}
			}
			else
			{
				// Three-argument update: attribute name, old value, new value, in that order; a
				// null new value prints as "null".
				if ( property.getProperty("specimen.value.update") != null ) {
					specimenAuditTrail.setDetails(String.format(property.getProperty("specimen.value.update"),specimenAuditTrail.getAttributeName(),specimenAuditTrail.getOldValue(),specimenAuditTrail.getNewValue()));
				} else {
					specimenAuditTrail.setDetails("");
				}
			}
		}
		LOGGER.info("Exiting setSpecimenAuditTrailList");
	}

	/**
	 * Builds the report from already-processed trails. The declared exceptions can come from the
	 * user lookup done for each trail. A null specimen still yields a report, just without a title
	 * or sample rows.
	 */
	public IonFinalReport convertSpecimenAuditLogToIonReport(Specimen specimen, List<SpecimenAuditTrail> specimenAuditTrails) throws GRDatabaseException, GREntityNotFoundException{
		LOGGER.info("Inside convertSpecimenAuditLogToIonReport()");
		IonFinalReport ionReport = new IonFinalReport();
		// The user DAO is fetched by bean name from the application context on every call, not
		// injected, so a context containing a bean named "userDAO" must be available.
		UserDAO userDAO = (UserDAO)ApplicationContextProvider.getBean("userDAO");
		// Raw list of lists; it always ends up holding exactly one inner list, which is empty when
		// the specimen is null.
		List<List> parentList= new ArrayList<List>();
		List<AuditLogInfo> logInfoList =new ArrayList<AuditLogInfo>();
		List<ReportLabelValueInfo> reportLabelValueList=new ArrayList<ReportLabelValueInfo>();
		if(specimen != null){
			ReportLabelValueInfo object= new ReportLabelValueInfo();
			// The first label/value row is always the specimen name, under the label taken from
			// the message key.
			String label = Util.getMessage("pdf.report.sample.name", null, null);
			object.setLabel(label);
			object.setValue(specimen.getName());
			reportLabelValueList.add(object);
			Set<SpecimenAttribute> attributes = specimen.getAttributeLI();
			if(null != attributes && !attributes.isEmpty()){
				LOGGER.info("SpecimenAttribute obtained from "+ specimen.getName()  + " ==== " + attributes.size());
				// The attribute rows follow the set's iteration order, so their order in the
				// report depends on the set implementation behind getAttributeLI.
				for (SpecimenAttribute specimenAttribute : attributes) {
						ReportLabelValueInfo AttributeObject= new ReportLabelValueInfo();
						// An attribute with no attribute definition is labelled with an empty
						// string; the value is copied even when it is null.
						String attributeName = (null!=specimenAttribute.getAttribute()) ? specimenAttribute.getAttribute().getName() : "";
						LOGGER.info("attributeName as label ::: " + attributeName  );
						AttributeObject.setLabel(attributeName);
						String attributeValue = specimenAttribute.getValue();
						LOGGER.info("attributeValue as value ::: " + attributeValue  );
						AttributeObject.setValue(attributeValue);
						reportLabelValueList.add(AttributeObject);
				}
			}
			// The report title is set only here, so a null specimen leaves it at whatever
			// IonFinalReport defaults to.
			ionReport.setReportTitle(specimen.getName());
			LOGGER.info("----------After adding custom attributes size of  reportLabelValueList is "+ reportLabelValueList.size());
		}else{
			LOGGER.info("Specimen is NULL");
		}
		// Added outside the null check, so the sample block exists even when it holds no rows.
		parentList.add(reportLabelValueList);
		LOGGER.info("returning size for parentList ::: " + parentList.size());
		ionReport.setSampleLabelList(parentList);
		// The log list is set only when trails are present; for a null or empty trail list the
		// report's log list is never assigned.
		if(specimenAuditTrails != null && !specimenAuditTrails.isEmpty()){
		for(SpecimenAuditTrail specimenAuditTrail : specimenAuditTrails){
			String userLoginId = specimenAuditTrail.getUserLoginId();
			Date auditDate = specimenAuditTrail.getRevisionDate();
			String description = specimenAuditTrail.getDetails();
			String auditMode = specimenAuditTrail.getRevisionType();
			// The user lookup runs for every trail, including those the description filter below
			// skips, so each row costs a DAO call.
			User entityUser = userDAO.getUser(userLoginId);
			// This filter drops the rows that setSpecimenAuditTrailList left null or set to ""
			// because a template was missing, so those changes never reach the report.
			if(description != null && !description.isEmpty()){
				AuditLogInfo auditLogInfo=new AuditLogInfo();
				// The pattern gives an abbreviated month, two-digit day and four-digit year joined
				// by hyphens, then 24-hour time to the second.
				auditLogInfo.setDate(Util.getDateFormatForPDF(auditDate, "MMM-dd-yyyy HH:mm:ss"));
				auditLogInfo.setDetail(description);
				// The user column is first name, one space, last name, taken from the looked-up
				// user rather than the login id on the trail.
				auditLogInfo.setUser(entityUser.getFirstName() + " " + entityUser.getLastName());
				// The action is the enum name that Util maps from the revision type, so an
				// attribute-value row rewritten to DEL above is shown as that event.
				auditLogInfo.setAction(Util.getAuditLogEvent(auditMode).name());
				logInfoList.add(auditLogInfo);
		 }
		}
		LOGGER.info("Size of logInfoList List is :: "+ logInfoList.size() );
		// The log entries keep the order of the trails passed in, which after getSpecimenAudit is
		// their sorted order.
		ionReport.setLogInfoList(logInfoList);
	}
		LOGGER.info("Exiting convertSpecimenAuditLogToIonReport");
		return ionReport;
	}
}
